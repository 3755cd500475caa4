/*
 * Holds the draw data shared by all pages: an issue name and the entrant, prize and round lists.
 * It also saves, loads, lists and deletes named saves and builds a text report.
 */
package com.jw.tool.luckyprize.model;

import android.content.Context;

import java.util.List;

public interface PrizeStore {

    // used for save and load
    void reset();
    List<String> listSavedNames(Context context);
    void loadFile(Context context, String name);
    boolean saveData(Context context);
    boolean fileExists(Context context, String name);
    boolean deleteFile(Context context, String name);

    // used for main logic
    String getIssueName();
    void setIssueName(String issueName);
    void clearIssueName();
    void setPersons(List<Person> persons);
    List<Person> getPersons();
    void setPrizes(List<Prize> prizes);
    List<Prize> getPrizes();
    void setRounds(List<PrizeRound> rounds);
    List<PrizeRound> getRounds();
    void addRound(PrizeRound round);
    void clearRounds();
    void clearPersons();
    void addPerson(Person person);
    void clearPrizes();
    void addPrize(Prize prize);

    /**
     * PrizeDrawer passes a random index here and treats a null result as a miss that it draws
     * again.
     */
    Person findPerson(int drawSeed);
    String buildReport(Context context);
}
