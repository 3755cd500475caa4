/*
 * Builds the setup page where the user names a drawing and edits its persons and prizes on two
 * swipeable tabs, then starts a run, opens the report or returns to the main page. The person and
 * prize fragments share the PrizeStore and report count changes back through CountListener, which
 * keeps the tab button labels and the person and prize counts current. The back path and the start
 * path both call saveState first, so the fragments' lists and the typed name reach the store
 * before any check or navigation. Starting a run also clears old rounds and persists the store. An
 * AdMob banner is loaded with a G content-rating extra and destroyed in onDestroy.
 */
package com.jw.tool.luckyprize.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jw.tool.luckyprize.PageController.PageType;
import com.jw.tool.luckyprize.PageListener;
import com.jw.tool.luckyprize.R;
import com.jw.tool.luckyprize.model.PrizeStore;
import com.jw.tool.luckyprize.util.UiUtils;
import com.jw.tool.luckyprize.util.UiUtils.DialogButtons;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewPageView extends PageView implements CountListener {

	private EditText nameInput;
	private Button prizeButton;
	private Button personButton;
	private ViewPager viewPager;
	private NewPageAddPersonFragment personFragment;
	private NewPageAddPrizeFragment prizeFragment;
	private AdView adView;

	Logger logger = LoggerFactory.getLogger(NewPageView.class);

	/**
	 * These are set only by the fragments' count callbacks, not read from the store here, so each
	 * stays 0 until its fragment reports; the start button compares them to warn when prizes
	 * outnumber persons.
	 */
	private int personCount;
	private int prizeCount;

	public NewPageView(Context context, PageListener navigator, PrizeStore store) {
		super(context, navigator, store);
	}

	@Override
	protected void createView() {
		contentView = LayoutInflater.from(context).inflate(R.layout.new_page, null);
		adView = (AdView) contentView.findViewById(R.id.adView);
		nameInput = (EditText) contentView.findViewById(R.id.new_page_activity_name);
		
		viewPager = (ViewPager) contentView.findViewById(R.id.new_page_view_pager);
		// The cast requires the hosting context to be a FragmentActivity; the adapter hands out
		// the two fragment instances created further down.
		viewPager.setAdapter(new NewPagePagerAdapter(((FragmentActivity) context).getSupportFragmentManager()));
		
		personButton = (Button) contentView.findViewById(R.id.new_page_view_pager_person_btn);
		prizeButton = (Button) contentView.findViewById(R.id.new_page_view_pager_prize_btn);
		// Labels are seeded from the stored list sizes, so with 3 stored persons the person tab
		// reads its title followed by " (3)" before any fragment reports.
		updateButtonLabel(personButton, context.getString(R.string.new_page_person), store.getPersons().size());
		updateButtonLabel(prizeButton, context.getString(R.string.new_page_prize), store.getPrizes().size());
		
		personButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Index 0 is the person page and 1 the prize page, matching
				// NewPagePagerAdapter.getItem.
				viewPager.setCurrentItem(0);
			}
		});

		prizeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(1);
			}
		});

		contentView.findViewById(R.id.new_page_back_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		contentView.findViewById(R.id.new_page_start_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saving first puts the fragments' current lists and the name into the store
				// before the checks below read it.
				saveState();

				// If either list is empty, an OK-only dialog is shown and the page stays open.
				if (store.getPersons().size() == 0 || store.getPrizes().size() == 0) {
					UiUtils.showDialog(context, context.getString(R.string.new_page_no_data), null,
							DialogButtons.OK);
					return;
				}

				if (!validateName()) {
					return;
				}

				// With no navigator, a valid page still does nothing on start.
				if (navigator != null) {
					// With 5 prizes and 3 persons, a confirm dialog appears and only its positive
					// button starts the run; with 3 prizes and 5 persons, the run starts at once.
					if (prizeCount > personCount) {
						UiUtils.showDialog(context, context.getString(R.string.new_page_prize_larger_warning),
								new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if (which == DialogInterface.BUTTON_POSITIVE) {
											startRun();
										}
									}
								}, DialogButtons.BOTH);
					}
					else {
						startRun();
					}
				}
			}

		});

		contentView.findViewById(R.id.new_page_report_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The report opens only once at least one round has been drawn; unlike back and
				// start, this path does not call saveState first.
				if (store.getRounds().size() == 0) {
					UiUtils.showDialog(context, context.getString(R.string.new_page_no_prizewinner), null,
							DialogButtons.OK);
				}
				else {
					navigator.onPageChanged(PageType.REPORT, PageType.NEW, false);
				}
			}
		});
		
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
			}
		});

		// Both fragments get this page as count listener plus the shared store and navigator.
		personFragment = new NewPageAddPersonFragment();
		prizeFragment = new NewPageAddPrizeFragment();

		personFragment.setListener(this);
		personFragment.setStore(store);
		personFragment.setNavigator(navigator);
		
		prizeFragment.setListener(this);
		prizeFragment.setStore(store);
		prizeFragment.setNavigator(navigator);

		Bundle extras = new Bundle();
		extras.putString("max_ad_content_rating", "G"); // G rating for general
		
		AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
		adView.loadAd(adRequest);
	}

	@Override
	protected void initPage() {
		// An empty stored name leaves the input as inflated.
		if (!store.getIssueName().isEmpty())
			nameInput.setText(store.getIssueName());
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	@Override
	public void onPersonCountChanged(int size) {
		personCount = size;
		updateButtonLabel(personButton, context.getString(R.string.new_page_person), size);
	}

	@Override
	public void onTotalChanged(int size) {
		prizeCount = size;
		updateButtonLabel(prizeButton, context.getString(R.string.new_page_prize), size);
	}
	
	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
			adView = null;
		}
	}

	/**
	 * A null button is ignored; otherwise a count of 4 gives the title followed by " (4)".
	 */
	private void updateButtonLabel(Button button, String title, int count) {
		if (button == null) {
			return;
		}

		button.setText(title + " (" + count + ")");
	}

	private boolean validateName() {
		// Only an empty string fails, so a name of spaces passes.
		if (nameInput.getText().toString().isEmpty()) {
			UiUtils.showDialog(context, context.getString(R.string.new_page_empty_activity_name), null,
					DialogButtons.OK);

			return false;
		}

		return true;
	}

	private void goBack() {
		// Fragment edits are pulled into the store before goToMain writes it with saveData.
		saveState();
		goToMain();
	}

	private void saveState() {
		personFragment.savePersons();
		prizeFragment.savePrizes();
		store.setIssueName(nameInput.getText().toString());
	}

	private void goToMain() {
		store.saveData(context);
		navigator.onPageChanged(PageType.MAIN, PageType.NEW, true);
	}

	private void startRun() {
		// Old rounds are cleared so the new run starts with no winners, and the store is saved
		// before leaving for the run page.
		store.clearRounds();
		store.saveData(context);
		navigator.onPageChanged(PageType.RUN, PageType.NEW, true);
	}

	private class NewPagePagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Fixed at two pages; any position other than 0 returns the prize fragment.
		 */
		private int pageCount = 2;

		public NewPagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int pos) {
			if (pos == 0)
				return personFragment;
			else
				return prizeFragment;
		}

		@Override
		public int getCount() {
			return pageCount;
		}
	}
}
