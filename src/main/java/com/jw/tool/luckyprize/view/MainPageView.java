/*
 * Builds the start page from the main_page layout, which offers a load button and a new button.
 * Each button resets the store, then asks the navigator to switch from MAIN to LOAD or to NEW.
 * With no navigator a tap does nothing. Back finishes the activity that hosts this page.
 */
package com.jw.tool.luckyprize.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.jw.tool.luckyprize.PageController.PageType;
import com.jw.tool.luckyprize.PageListener;
import com.jw.tool.luckyprize.R;
import com.jw.tool.luckyprize.model.PrizeStore;

public class MainPageView extends PageView {
	public MainPageView(Context context, PageListener navigator, PrizeStore store) {
		super(context, navigator, store);
	}
	@Override
	protected void createView() {

		contentView = LayoutInflater.from(context).inflate(R.layout.main_page, null);

		Button loadButton = (Button) contentView.findViewById(R.id.loadNtn);
		Button newButton = (Button) contentView.findViewById(R.id.newBtn);

		loadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (navigator != null)
				{
					// Reset runs before the page change, so the next page starts from a reset
					// store.
					store.reset();
					navigator.onPageChanged(PageType.LOAD, PageType.MAIN, true);
				}
			}
		});

		newButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (navigator != null)
				{
					store.reset();
					navigator.onPageChanged(PageType.NEW, PageType.MAIN, true);
				}
			}
		});

	}

	@Override
	public void onBackPressed() {
		// close the hosting activity.
		((Activity)this.context).finish();
	}

	@Override
	public void initPage() {

	}
}
