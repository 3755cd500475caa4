/*
 * Runs the prize-drawing screen: each spin asks a PrizeDrawer to issue the next prize while a
 * roulette animation and sound play, then stops the spin and reveals the last round's winners in a
 * grid. Two handlers carry the steps back to handleMessage: messenger delivers MSG_ISSUE_PRIZE,
 * and scheduler delivers MSG_START_ANIMATION and MSG_FINISH_SPIN, the latter scheduled from
 * onIssued. The started flag blocks a second spin until the reveal, and the finished flag decides
 * whether grid cards show names or face-down cards. Leaving while the round count differs from the
 * prize count asks for confirmation, and the store is saved only when the drawer has no more
 * issues.
 */
package com.jw.tool.luckyprize.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jw.tool.luckyprize.PageController.PageType;
import com.jw.tool.luckyprize.PageListener;
import com.jw.tool.luckyprize.PrizeDrawer;
import com.jw.tool.luckyprize.R;
import com.jw.tool.luckyprize.model.PrizeRound;
import com.jw.tool.luckyprize.model.PrizeStore;
import com.jw.tool.luckyprize.util.MessageHandler;
import com.jw.tool.luckyprize.util.ThreadHandler;
import com.jw.tool.luckyprize.util.UiUtils;
import com.jw.tool.luckyprize.util.UiUtils.DialogButtons;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RunView extends PageView implements Handler.Callback, Animation.AnimationListener,
		PrizeDrawer.IssueListener {

	/**
	 * Message codes passed through messenger and scheduler and dispatched in handleMessage.
	 */
	private final int MSG_ISSUE_PRIZE = 1;
	private final int MSG_START_ANIMATION = 2;
	private final int MSG_FINISH_SPIN = 3;

	/**
	 * Static, so it outlives a single RunView; a view created with isNewRun false reuses the
	 * existing drawer and its drawing state.
	 */
	private static PrizeDrawer prizeDrawer;

	private GridView winnerGrid;
	private Button nextPrizeButton;
	private Button restartButton;
	private TextView nameTextView;
	private ThreadHandler messenger = null;
	private String currentPrizeTitle;

	private RouletteView roulette;
	private MediaPlayer player;
	private LinearLayout animationGroup;
	private TextView prizeTitle;
	
	private WinnerCardAdapter winnerAdapter;

	/**
	 * Item count of the winner grid: the person count of the round being shown, or 0 before any
	 * round.
	 */
	private int winnerCount = 0;
	/**
	 * started is true from startSpin until revealWinners; finished is true while the grid shows
	 * winner names.
	 */
	private boolean started = false;
	private boolean finished = false;

	private boolean isNewRun;
	private MessageHandler scheduler;
	private AdView adView;

	Logger logger = LoggerFactory.getLogger(RunView.class);

	public RunView(Context context, PageListener navigator, PrizeStore store, boolean isNewRun) {
		super(context, navigator, store);

		this.isNewRun = isNewRun;
		messenger = new ThreadHandler(this);
		scheduler = new MessageHandler(this, MSG_START_ANIMATION);

		// A fresh drawer is built for a new run or when none exists yet.
		if (isNewRun || prizeDrawer == null) {
			prizeDrawer = new PrizeDrawer(this.context, this.store);
		}
		
		prizeDrawer.setIssueListener(this);

		// When rounds already exist, the last round is shown as already revealed: with 4 persons
		// in it, winnerCount becomes 4 and the grid shows 4 named cards.
		if (this.store.getRounds() != null && this.store.getRounds().size() > 0) {
			finished = true;
			PrizeRound lastRound = this.store.getRounds().get(this.store.getRounds().size() - 1);
			winnerCount = lastRound.getPersons().size();
			prizeTitle.setText(lastRound.getName());
			nameTextView.setText(lastRound.getPrizes().get(0).getName());
			nextPrizeButton.setText(R.string.run_page_next_prize);
			if (!prizeDrawer.hasMoreIssues()) {
				nextPrizeButton.setVisibility(View.GONE);
			}
			else {
				nextPrizeButton.setVisibility(View.VISIBLE);
			}
			restartButton.setVisibility(View.VISIBLE);
		}
		
		winnerGrid = (GridView) contentView.findViewById(R.id.gridview);
		winnerAdapter = new WinnerCardAdapter();
		winnerGrid.setAdapter(winnerAdapter);
		// Columns depend on winnerCount, so they are set only after it may have been restored
		// above.
		updateGridColumns();
	}

	@Override
	protected void createView() {
		contentView = LayoutInflater.from(context).inflate(R.layout.run_page, null);
		adView = (AdView) contentView.findViewById(R.id.adView);

		prizeTitle = (TextView) contentView.findViewById(R.id.run_page_prize_title);
		nextPrizeButton = (Button) contentView.findViewById(R.id.run_page_next_prize_btn);
		restartButton = (Button) contentView.findViewById(R.id.run_page_restart_btn);
		nameTextView = (TextView) contentView.findViewById(R.id.run_page_prize_name);

		animationGroup = (LinearLayout) contentView.findViewById(R.id.run_page_animation_group);
		roulette = new RouletteView(context);

		FrameLayout container = (FrameLayout) contentView.findViewById(R.id.run_page_animation_container);
		container.addView(roulette);

		contentView.findViewById(R.id.run_page_back_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});


		contentView.findViewById(R.id.run_page_report_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// saveWinners persists only when every prize has been issued, so a partial run is
				// not written here.
				saveWinners();
				navigator.onPageChanged(PageType.REPORT, PageType.RUN, false);
			}
		});

		contentView.findViewById(R.id.run_page_home_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveWinners();
				goHome();
			}
		});
		
		restartButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UiUtils.showDialog(context, context.getString(R.string.run_page_restart_warning), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE){
							// After the rollback, winnerCount 0 empties the grid when startSpin
							// refreshes it, until the next reveal sets the new count.
							prizeDrawer.rollbackIssue();
							winnerCount = 0;
							startSpin();
						}
					}
				}, DialogButtons.BOTH);
			}
		});
		
		nextPrizeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startSpin();
			}
		});
		
		Bundle extras = new Bundle();
		extras.putString("max_ad_content_rating", "G");
		AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
		adView.loadAd(adRequest);
	}

	@Override
	public void initPage() {
	}

	@Override
	public void onResume() {
		if (isNewRun) {
			// A new run starts drawing at once, on its first resume only: one message issues the
			// prize, the other starts the animation.
			isNewRun = false;
			messenger.sendMessage(null, MSG_ISSUE_PRIZE);
			scheduler.sendMessage(null, MSG_START_ANIMATION);
		}
	}

	@Override
	public void onIssued(int count) {
		// The count is not used; the spin is finished 2000 ms after the issue, so the animation
		// runs at least that long after the prize is drawn.
		scheduler.sendMessageDelayed(null, 2000, MSG_FINISH_SPIN);
	}

	@Override
	public boolean handleMessage(Message message) {
		if (message.what == MSG_ISSUE_PRIZE) {
			// The drawer is registered with setIssueListener in the constructor, so its issue
			// reports reach onIssued.
			prizeDrawer.issueNext();
		}
		else if (message.what == MSG_START_ANIMATION) {
			startAnimation();
			// Clearing finished turns every card face-down while the roulette spins.
			finished = false;
			winnerAdapter.notifyDataSetChanged();
		}
		else if (message.what == MSG_FINISH_SPIN) {
			stopAnimation();
			showNextPrize();
		}

		// Every message is reported as handled, including unknown codes.
		return true;
	}

	@Override
	public void onAnimationEnd(Animation animation) {

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onBackPressed() {
		goBack();
	}
	
	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
			adView = null;
		}
		
		// Releasing the player here covers leaving the page mid-spin, before stopAnimation runs.
		if (player != null) {
			player.release();
			player = null;
		}
	}

	private void startSpin() {
		// Ignores taps while a spin is in progress; started is cleared only in revealWinners.
		if (started) {
			return;
		}

		if (prizeDrawer.hasMoreIssues()) {
			started = true;
			winnerAdapter.notifyDataSetChanged();
			nextPrizeButton.setVisibility(View.GONE);
			restartButton.setVisibility(View.GONE);
			// The animation starts at once and the issue follows 500 ms later, so with an
			// immediate onIssued the spin ends about 2500 ms after the tap.
			messenger.sendMessageDelayed(null, 500, MSG_ISSUE_PRIZE);
			scheduler.sendMessage(null, MSG_START_ANIMATION);
		}
		else {
			// With nothing left to draw, the results are saved and a finish dialog is shown
			// instead of spinning.
			saveWinners();
			showFinishMessage();
		}
	}

	private void goBack() {
		confirmLeave();
	}

	private void confirmLeave() {
		// Differing counts mean the drawing is incomplete, e.g. 2 rounds for 3 prizes; confirming
		// discards all rounds before returning to the setup page.
		if (store.getRounds().size() != store.getPrizes().size()) {
			UiUtils.showDialog(context, context.getString(R.string.run_page_msg_abandon), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						store.clearRounds();
						navigator.onPageChanged(PageType.NEW, PageType.RUN, false);
					}
				}
			}, DialogButtons.BOTH);
		}
		else {
			saveWinners();
			navigator.onPageChanged(PageType.NEW, PageType.RUN, false);
		}
	}

	private void goHome() {
		// Unlike confirmLeave, confirming here keeps the rounds in the store.
		if (store.getRounds().size() != store.getPrizes().size()) {
			UiUtils.showDialog(context, context.getString(R.string.run_page_msg_abandon), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						navigator.onPageChanged(PageType.MAIN, PageType.RUN, true);
					}
				}
			}, DialogButtons.BOTH);
		}
		else {
			navigator.onPageChanged(PageType.MAIN, PageType.RUN, true);
		}
	}
	
	private void saveWinners() {
		// Writes the store only after the final prize has been issued.
		if (!prizeDrawer.hasMoreIssues()) {
			store.saveData(context);
		}
	}

	private void showFinishMessage() {
		UiUtils.showDialog(context, context.getString(R.string.run_page_msg_finish), null, DialogButtons.OK);
	}

	private void startAnimation() {
		animationGroup.setVisibility(View.VISIBLE);
		roulette.startSpin(R.drawable.roulette, this);
		
		// Any failure creating or starting the sound, including a null player, is only logged, and
		// the animation runs silently.
		try {
			player = MediaPlayer.create(context, R.raw.roulette);
			player.start();
		} catch (Exception e) {
			logger.debug("Exception = {}", e.getMessage());
		}
	}

	private void stopAnimation() {
		roulette.stopSpin();
		animationGroup.setVisibility(View.GONE);
		
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}

	private void showNextPrize() {
		nextPrizeButton.setText(R.string.run_page_next_prize);

		// The last round is the one just issued; its names are revealed 1000 ms after the title
		// and column count update.
		if (store.getRounds().size() > 0) {
			PrizeRound round = store.getRounds().get(store.getRounds().size() - 1);
			winnerCount = round.getPersons().size();
			currentPrizeTitle = round.getName();
			nameTextView.setText(round.getPrizes().get(0).getName());
			
			updateGridColumns();
			prizeTitle.setText(currentPrizeTitle);
			
			winnerGrid.postDelayed(new Runnable() {

				@Override
				public void run() {
					revealWinners();
				}
			}, 1000);
		}
	}

	private void updateGridColumns() {
		int maxNumOfColumns = context.getResources().getInteger(R.integer.max_grid_column_num);
		// Columns are min(winnerCount, configured maximum): with a maximum of 4, 2 winners give 2
		// columns and 7 give 4.
		if (winnerCount < maxNumOfColumns) {
			winnerGrid.setNumColumns(winnerCount);
		}
		else {
			winnerGrid.setNumColumns(maxNumOfColumns);
		}
	}
	
	private void revealWinners() {
		// Setting finished shows names, and clearing started allows the next spin.
		finished = true;
		started = false;
		winnerAdapter.notifyDataSetChanged();
		
		if (!prizeDrawer.hasMoreIssues()) {
			nextPrizeButton.setVisibility(View.GONE);
		}
		else {
			nextPrizeButton.setVisibility(View.VISIBLE);
		}
		
		// Restart stays available after every reveal, even when no prizes are left.
		restartButton.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Count is winnerCount, which can still hold the previous round's count until the reveal, so
	 * getView indexes the last round only once the names are revealed.
	 */
	public class WinnerCardAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The grid shows one card per winner in the round being displayed.
			return winnerCount;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row;

			if (convertView == null) {
				row = LayoutInflater.from(context).inflate(R.layout.run_page_winner_card_view, parent, false);
			}
			else {
				row = convertView;
			}
			
			TextView nameView = (TextView) row.findViewById(R.id.run_page_winner_name);
			ImageView cardView = (ImageView) row.findViewById(R.id.run_page_winner_card);
			
			if (position % 2 == 0) {
				row.setBackgroundColor(ContextCompat.getColor(context, R.color.color_purple));
			}
			else {
				row.setBackgroundColor(Color.TRANSPARENT);
			}
			
			// Before the reveal every row shows a face-down card instead of the name. Only a revealed
			// count matches the last round, so the names are read from it then alone.
			if (finished) {
				PrizeRound round = store.getRounds().get(store.getRounds().size() - 1);
				nameView.setText(round.getPersons().get(position).getName());
				nameView.setVisibility(View.VISIBLE);
				cardView.setVisibility(View.GONE);
			}
			else {
				nameView.setVisibility(View.GONE);
				cardView.setVisibility(View.VISIBLE);
				cardView.setBackground(context.getResources().getDrawable(R.drawable.border1));
			}

			return row;
		}
	}
}
