package com.jw.tool.luckyprize.view;

import android.view.View;

/**
 * Calls a host makes on a page; getView2 returns its root view.
 */
public interface PageLifecycle {
	void onResume();
	void onDestroy();
	View getView2();
	void onBackPressed();
}
