/*
 * A prize with a display name and the number of winners drawn for it; the constructor's count
 * replaces the default of 1.
 */
package com.jw.tool.luckyprize.model;

public class Prize {
    private int count = 1;
    private String name = "";

    public Prize(int count) {
        this.count = count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
