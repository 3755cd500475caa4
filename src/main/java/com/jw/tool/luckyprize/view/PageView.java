/*
 * Base for full-screen pages. It stores the context, navigator and store, then builds the page by
 * calling createView and initPage from its constructor. getView returns whatever createView put in
 * contentView, and the lifecycle hooks default to doing nothing.
 */
package com.jw.tool.luckyprize.view;

import android.content.Context;
import android.view.View;

import com.jw.tool.luckyprize.PageListener;
import com.jw.tool.luckyprize.model.PrizeStore;

public abstract class PageView implements PageLifecycle {
	protected View contentView;
	protected PageListener navigator;
	protected Context context;
	protected PrizeStore store;
	public PageView(Context context, PageListener navigator, PrizeStore store)
	{
		this.context = context;
		this.navigator = navigator;
		this.store = store;

		// Runs before any subclass constructor body, so subclass fields assigned there are not yet
		// set.
		createView();
		initPage();
	}

	@Override
	public View getView() {
		return contentView;
	}
	protected abstract void createView();
	protected abstract void initPage();
	@Override
	public void onResume() {}
	@Override
	public void onDestroy() {}
	@Override
	public void onBackPressed() {}
}
