/*
 * Callback pair announcing a new prize total or person count.
 */
package com.jw.tool.luckyprize.view;

interface CountListener {

    public void onTotalChanged(int totalPrize);
    public void onPersonCountChanged(int personCount);
}
