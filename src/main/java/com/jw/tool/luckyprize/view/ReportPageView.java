/*
 * Shows the store's prize rounds, newest first, as cards. Each card has a grid of persons sized to
 * fit every row, filled by a ReportAdapter that each holder keeps. createView runs from the
 * PageView constructor; it wires the back and share buttons and starts an ad load. Back returns to
 * pageType with REPORT as the source page. Share sends store.buildReport as plain text through a
 * chooser.
 */
package com.jw.tool.luckyprize.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jw.tool.luckyprize.PageController.PageType;
import com.jw.tool.luckyprize.PageListener;
import com.jw.tool.luckyprize.R;
import com.jw.tool.luckyprize.model.PrizeRound;
import com.jw.tool.luckyprize.model.PrizeStore;
import com.jw.tool.luckyprize.util.UiUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportPageView extends PageView{
	Logger logger = LoggerFactory.getLogger(ReportPageView.class);
	/**
	 * Assigned only after super returns, so createView and initPage run before it is set; goBack
	 * reads it later, on user action.
	 */
	private PageType pageType;
	public ReportPageView(Context context, PageListener navigator, PrizeStore store, PageType pageType) {
		super(context, navigator, store);
		this.pageType = pageType;
	}
	@Override
	protected void createView() {

		contentView = LayoutInflater.from(context).inflate(R.layout.report_page, null);

		setupRecycler(contentView);
		View backButton = contentView.findViewById(R.id.report_page_back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goBack();
			}
		});

		View shareButton = contentView.findViewById(R.id.report_page_share_btn);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				share();
			}
		});

		adView = (AdView) contentView.findViewById(R.id.adView);
		Bundle extras = new Bundle();
		// The AdMob network extras carry a G content rating limit.
		extras.putString("max_ad_content_rating", "G");
		// Get an ad request. Optionally populate the ad request builder.
		AdRequest adRequest =
				new AdRequest.Builder()
						.addNetworkExtrasBundle(AdMobAdapter.class, extras).build();

		// Start loading the ad.
		adView.loadAd(adRequest);
	}

	@Override
	protected void initPage() {

	}

	@Override
	public void onBackPressed() {
		goBack();
	}
	@Override
	public void onDestroy() {
		// The null check and reset make a second call do nothing.
		if (adView != null) {
			adView.destroy();
			adView = null;
		}
	}
	private void goBack() {
		// Return to the page that opened the report.
		navigator.onPageChanged(pageType, PageType.REPORT, false);
	}
	/**
	 * Both fields are filled during the super constructor through createView. Giving them
	 * initializers here would overwrite those values once super returns.
	 */
	private ReportRVAdapter adapter;
	private AdView adView;
	private void setupRecycler(View report) {

		// Get the widgets reference from XML layout
		RecyclerView rv = (RecyclerView) report.findViewById(R.id.recycle_view);

		// Set a LinearLayoutManager with default vertical orientation
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

		// Create RecyclerView.Adapter instance

		adapter = new ReportRVAdapter();

		DividerItemDecoration decoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
		decoration.setDrawable(context.getResources().getDrawable(R.drawable.recycler_view_item_separator));

		UiUtils.setupRecyclerView(rv, linearLayoutManager, adapter, decoration);
	}

	public class ReportRVAdapter extends RecyclerView.Adapter {
		public ReportRVAdapter()
		{

		}
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindHolder((ReportRVViewHolder) holder, position);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createHolder(parent, viewType);
		}

		@Override
		public int getItemCount() {
			// Reads the store on every call, so the count follows the store's current rounds.
			return ReportPageView.this.store.getRounds().size();
		}

		public ReportRVViewHolder createHolder(ViewGroup parent, int viewType)
		{
			View itemView = LayoutInflater
					.from(parent.getContext())
					.inflate(R.layout.report_page_rv_item_view, parent, false);

			return new ReportRVViewHolder(itemView);
		}

		public void bindHolder(ReportRVViewHolder holder, int position)
		{
			// Show the latest round first
			int reverseIndex = ReportPageView.this.store.getRounds().size() - 1 - position;
			PrizeRound round = ReportPageView.this.store.getRounds().get(reverseIndex);
			// The column count is capped at max_grid_column_num; the grid gets that many columns and
			// its height holds the rows they give.
			int maxNumOfColumns = context.getResources().getInteger(R.integer.max_grid_column_num);
			int numOfColumns = round.getPersons().size();
			// For example, with a cap of 4: 10 persons give 4 columns and 3 rows, while 3 persons
			// give 3 columns and 1 row.
			if (numOfColumns >= maxNumOfColumns)
			{
				numOfColumns = maxNumOfColumns;
			}
			int numOfRows = calcRows(
					round.getPersons().size(),
					numOfColumns);

			// Each row takes winner_card_height dp, converted to pixels for the current display.
			int heightInDp = context.getResources().getInteger(R.integer.winner_card_height) * numOfRows;
			int height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					heightInDp,
					context.getResources().getDisplayMetrics());

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.height = height;
			holder.grid.setLayoutParams(params);
			holder.grid.setNumColumns(numOfColumns);
			// Only the first prize's name is shown, so every round needs at least one prize.
			holder.prizeName.setText(round.getPrizes().get(0).getName());
			holder.gridAdapter.setRound(round);
			holder.prizeTitle.setText(round.getName());

		}

		/**
		 * Ceiling division: 10 items in 4 columns give 2 full rows plus 1 for the remainder, so 3.
		 * With zero columns it returns the max_grid_column_num value instead of dividing.
		 */
		private int calcRows(int totalNumOfItems, int numOfColumns)
		{
			int remained;
			if (numOfColumns == 0)
			{
				return context.getResources().getInteger(R.integer.max_grid_column_num);
			}

			remained = totalNumOfItems % numOfColumns;
			totalNumOfItems /= numOfColumns;
			if (remained != 0) {
				totalNumOfItems++;
			}
			return totalNumOfItems;
		}

		public class ReportRVViewHolder extends RecyclerView.ViewHolder
		{
			private TextView prizeTitle;
			private TextView prizeName;
			private GridView grid;
			private ReportAdapter gridAdapter;

			public ReportRVViewHolder(View itemView)
			{
				super(itemView);
				prizeTitle = (TextView)itemView.findViewById(R.id.report_page_prize_title);
				prizeName = (TextView)itemView.findViewById(R.id.report_page_prize_name);
				grid = (GridView) itemView.findViewById(R.id.gridview);

				gridAdapter = new ReportAdapter(context);
				grid.setAdapter(gridAdapter); // set adapter when create holder, will be retained.

			}
		}
	}

	private void share() {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, store.buildReport(context));
		sendIntent.setType("text/plain");
		context.startActivity(Intent.createChooser(sendIntent, context.getResources().getText(R.string.app_name)));
	}

}
