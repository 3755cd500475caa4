/*
 * Page and scope pair, passed on through UiUtils.setSharedObject.
 */
package com.jw.tool.luckyprize.view;

import com.jw.tool.luckyprize.PageController.PageType;

public class NavigationRequest {
    enum ScopeType { PERSON, PRIZE, BOTH };
    public PageType page;
    public ScopeType scope;
}
