/*
 * Switches the activity's single content area between five page types. Each render empties the
 * container, builds a fresh PageLifecycle view for currentPageType, resumes it and adds its View.
 * Page views get this object as their PageListener and move between pages through onPageChanged,
 * which records the target page, the page it came from and the running flag before re-rendering.
 * All pages share the one PrizeStore created here.
 */
package com.jw.tool.luckyprize;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.jw.tool.luckyprize.model.PrizeStore;
import com.jw.tool.luckyprize.model.PrizeStoreImpl;
import com.jw.tool.luckyprize.util.MessageHandler;
import com.jw.tool.luckyprize.util.UiUtils;
import com.jw.tool.luckyprize.view.LoadPageView;
import com.jw.tool.luckyprize.view.MainPageView;
import com.jw.tool.luckyprize.view.NewPageView;
import com.jw.tool.luckyprize.view.PageLifecycle;
import com.jw.tool.luckyprize.view.ReportPageView;
import com.jw.tool.luckyprize.view.RunView;

public class PageController implements PageListener {

    public enum PageType {MAIN, LOAD, NEW, RUN, REPORT}

    private Context context;
    private ViewGroup container;
    private PageType currentPageType = PageType.MAIN;
    /**
     * Handed only to the REPORT page view.
     */
    private PageType previousPageType = PageType.MAIN;
    private PageLifecycle previousPageView;
    private PageLifecycle pageView;
    private PrizeStore prizeStore;
    /**
     * Handed only to the RUN page view; set on each onPageChanged.
     */
    private boolean running = false;
    private static boolean initialized = false;
    private MessageHandler messageHandler = null;

    /**
     * context must be an Activity, because the network dialog casts it to start the settings
     * screen and to finish.
     */
    PageController(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
        this.prizeStore = new PrizeStoreImpl();
        messageHandler = new MessageHandler();
    }

    public void refresh() {
        renderPage();
    }

    @Override
    public void onPageChanged(PageType pageType, PageType previousType, boolean isRunning) {
        this.currentPageType = pageType;
        this.previousPageType = previousType;
        this.running = isRunning;
        renderPage();
    }

    public void handleBackPress() {
        if (pageView != null) {
            pageView.onBackPressed();
        }
    }

    private void renderPage() {
        if (container != null) {
            container.removeAllViews();
            View view = createPageView();
            if (view != null) {
                container.addView(view);
            }
            // The RUN page skips the connectivity check; every other render repeats it, so the
            // dialog can come back on each page change while offline.
            if (currentPageType != PageType.RUN) {
                showNetworkDialog();
            }
        }
    }

    private void showNetworkDialog() {
        if (!isNetworkAvailable()) {
            UiUtils.showCustomDialog(context, context.getString(R.string.check_network_status), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Either button saves the store and closes the activity; the positive one
                    // first opens the system settings screen.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        ((Activity) context).startActivityForResult(
                                new Intent(Settings.ACTION_SETTINGS), 0);
                    }
                    prizeStore.saveData(context);
                    ((Activity) context).finish();
                }
            }, UiUtils.DialogButtons.BOTH, context.getString(R.string.go_setting), context.getString(R.string.message_box_cancle));
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        // A connection still being set up counts as available; no active network at all gives
        // false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    private View createPageView() {
        View view = null;
        previousPageView = pageView;
        pageView = null;
        switch (currentPageType) {
            case MAIN:
                pageView = new MainPageView(context, this, prizeStore);
                break;
            case NEW:
                pageView = new NewPageView(context, this, prizeStore);
                break;
            case LOAD:
                pageView = new LoadPageView(context, this, prizeStore);
                break;
            case RUN:
                pageView = new RunView(context, this, prizeStore, running);
                break;
            case REPORT:
                pageView = new ReportPageView(context, this, prizeStore, previousPageType);
                break;
        }
        // The old view is destroyed only after its replacement has been built, and the new one is
        // resumed before its View is taken.
        if (pageView != null) {
            if (previousPageView != null) {
                previousPageView.onDestroy();
                previousPageView = null;
            }
            pageView.onResume();
            view = pageView.getView();
        }
        return view;
    }

    public void release() {
    }
}
