package com.jw.tool.luckyprize.view;

import android.view.View;

/**
 * Calls a host makes on a page; getView returns its root view.
 */
public interface PageLifecycle {
	void onResume();
	void onDestroy();
	View getView();
	void onBackPressed();
}
