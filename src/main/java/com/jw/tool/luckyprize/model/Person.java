/*
 * Entrant in a draw: a display name, empty by default, and an integer id that the store and the
 * drawer use as lookup key.
 */
package com.jw.tool.luckyprize.model;

public class Person {
    private String name = "";
    private int id;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
