/*
 * Callback page views use to ask the controller for another page.
 */
package com.jw.tool.luckyprize;

public interface PageListener {
    void onPageChanged(PageController.PageType pageType, PageController.PageType extraHistory, boolean isRunning);
}
