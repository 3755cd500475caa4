/*
 * One issued round: a label plus the prizes drawn in it and the persons who won them, in the order
 * they were added.
 */
package com.jw.tool.luckyprize.model;

import java.util.ArrayList;
import java.util.List;

public class PrizeRound {
    private String name;
    private List<Prize> prizes = new ArrayList<>();
    private List<Person> persons = new ArrayList<>();

    public PrizeRound(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addPrize(Prize prize) {
        prizes.add(prize);
    }

    public void setPrizes(List<Prize> prizes) {
        this.prizes = prizes;
    }
    public List<Prize> getPrizes() {
        return prizes;
    }

    /**
     * Stores the given list reference itself, so later addPerson calls write into the caller's
     * list.
     */
    public void setPersons(List<Person> persons) {
        this.persons = persons;
    }

    public List<Person> getPersons() {
        return persons;
    }

    public void addPerson(Person person) {
        persons.add(person);
    }
}
