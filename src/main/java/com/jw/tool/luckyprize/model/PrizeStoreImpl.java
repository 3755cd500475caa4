/*
 * Keeps the draw data in memory and delegates saving, loading, listing and deleting to
 * ActivityStorage, passing itself to load and save. Setters and most add methods raise dirty when
 * they change data, except while loadFile is running. personsById indexes persons for findPerson
 * and is filled only by addPerson, so a list set through setPersons cannot be searched by id.
 * buildReport turns the rounds and lists into plain text.
 */
package com.jw.tool.luckyprize.model;

import android.content.Context;

import com.jw.tool.luckyprize.R;
import com.jw.tool.luckyprize.storage.ActivityStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrizeStoreImpl implements PrizeStore {
    Logger logger = LoggerFactory.getLogger(PrizeStoreImpl.class);

    private String issueName = "";
    private List<Person> persons = new ArrayList<>();
    private List<Prize> prizes = new ArrayList<>();
    private List<PrizeRound> rounds = new ArrayList<>();
    /**
     * Emptied by reset and clearPersons; a duplicate id keeps the later person in the map, while
     * the list keeps both.
     */
    private HashMap<Integer, Person> personsById = new HashMap<>();
    private ActivityStorage storage = new ActivityStorage();
    private boolean dirty = false;
    /**
     * True only while storage.load runs, so values written back during loading do not set dirty.
     */
    private boolean loading = false;

    @Override
    public void reset() {
        dirty = false;
        issueName = "";
        persons.clear();
        prizes.clear();
        rounds.clear();
        personsById.clear();
    }

    @Override
    public List<String> listSavedNames(Context context) {
        return storage.listNames(context);
    }

    @Override
    public void loadFile(Context context, String name) {
        loading = true;
        storage.load(context, name, this);
        loading = false;
    }

    @Override
    public boolean saveData(Context context) {
        return storage.save(context, this);
    }

    @Override
    public boolean fileExists(Context context, String name) {
        return storage.listNames(context).contains(name);
    }

    @Override
    public boolean deleteFile(Context context, String name) {
        return storage.delete(context, name);
    }

    @Override
    public String getIssueName() {
        return issueName;
    }

    @Override
    public void setIssueName(String name) {
        // An empty name is ignored and the current one stays; a new name that differs only in
        // letter case is stored but does not set dirty.
        if (!name.isEmpty()) {
            if (!loading && !name.equalsIgnoreCase(issueName)) {
                dirty = true;
            }
            issueName = name;
        }
    }

    @Override
    public void clearIssueName() {
        issueName = "";
    }

    @Override
    public void setPersons(List<Person> persons) {
        // A null or empty list is ignored rather than clearing the persons, and personsById is not
        // rebuilt from the new list.
        if (persons != null && persons.size() > 0) {
            if (!loading) {
                dirty = true;
            }
            this.persons = persons;
        }
    }

    @Override
    public List<Person> getPersons() {
        return persons;
    }

    @Override
    public void setPrizes(List<Prize> prizes) {
        // Same rule as setPersons: a null or empty list leaves the prizes unchanged.
        if (prizes != null && prizes.size() > 0) {
            if (!loading) {
                dirty = true;
            }
            this.prizes = prizes;
        }
    }

    @Override
    public List<Prize> getPrizes() {
        return prizes;
    }

    @Override
    public void setRounds(List<PrizeRound> rounds) {
        if (rounds != null && rounds.size() > 0) {
            if (!loading) {
                dirty = true;
            }
            this.rounds = rounds;
        }
    }

    @Override
    public List<PrizeRound> getRounds() {
        return rounds;
    }

    @Override
    public void addRound(PrizeRound round) {
        if (round != null) {
            if (!loading) {
                dirty = true;
            }
            rounds.add(round);
        }
    }

    @Override
    public void clearRounds() {
        // clearRounds, clearPersons, clearPrizes and clearIssueName all leave dirty as it is.
        rounds.clear();
    }

    @Override
    public void clearPersons() {
        persons.clear();
        personsById.clear();
    }

    @Override
    public void addPerson(Person person) {
        // Unlike the other add methods, this does not set dirty.
        persons.add(person);
        logger.debug("PersonIssue, ID = {}", person.getId());
        personsById.put(person.getId(), person);
    }

    @Override
    public void clearPrizes() {
        prizes.clear();
    }

    @Override
    public void addPrize(Prize prize) {
        if (prize != null) {
            if (!loading) {
                dirty = true;
            }
            prizes.add(prize);
        }
    }

    @Override
    public Person findPerson(int drawSeed) {
        return personsById.get(drawSeed);
    }

    @Override
    public String buildReport(Context context) {
        // No rounds means no report at all, even when persons and prizes exist.
        if (rounds.size() == 0) {
            return "";
        }
        StringBuilder inputBuilder = new StringBuilder();
        inputBuilder.append(issueName);
        inputBuilder.append("\n");
        inputBuilder.append("\n");
        inputBuilder.append("<");
        inputBuilder.append(context.getString(R.string.report_page_title));
        inputBuilder.append(">");
        inputBuilder.append("\n");
        // Rounds are listed newest first, each with a header holding its label, the prize names
        // and the report_page_winner_size text formatted with the winner count. Winners follow
        // three names per line, so 7 winners give lines of 3, 3 and 1.
        for (int roundIndex = rounds.size() - 1;roundIndex >= 0;roundIndex--) {
            PrizeRound round = rounds.get(roundIndex);
            inputBuilder.append("[");
            inputBuilder.append(round.getName());
            inputBuilder.append(": ");
            for (Prize prize : round.getPrizes()) {
                inputBuilder.append(prize.getName());
                inputBuilder.append(" ");
            }
            inputBuilder.append(", ");
            inputBuilder.append(String.format(context.getString(R.string.report_page_winner_size), round.getPersons().size()));
            inputBuilder.append("]");
            inputBuilder.append("\n");
            int index = 0;
            for (Person person : round.getPersons()) {
                inputBuilder.append(person.getName());
                inputBuilder.append(" ");
                index++;
                if (index >= 3) {
                    inputBuilder.append("\n");
                    index = 0;
                }
            }
            inputBuilder.append("\n");
            inputBuilder.append("\n");
        }

        inputBuilder.append("<");
        inputBuilder.append(context.getString(R.string.new_page_prize));
        inputBuilder.append(">");
        inputBuilder.append("\n");
        // A second pass over the same rounds, again newest first, lists only each round's label
        // and prize names.
        for (int roundIndex = rounds.size() - 1;roundIndex >= 0;roundIndex--) {
            PrizeRound round = rounds.get(roundIndex);
            inputBuilder.append("[");
            inputBuilder.append(round.getName());
            inputBuilder.append("]");
            inputBuilder.append("\n");
            for (Prize prize : round.getPrizes()) {
                inputBuilder.append(prize.getName());
                inputBuilder.append(" ");
            }
            inputBuilder.append("\n");
            inputBuilder.append("\n");
        }

        inputBuilder.append("<");
        inputBuilder.append(context.getString(R.string.new_page_person));
        inputBuilder.append(">");
        inputBuilder.append("\n");
        // Every person in the list, winner or not, three names per line, with a fresh counter.
        int index = 0;
        for (Person person : persons) {
            inputBuilder.append(person.getName());
            inputBuilder.append(" ");
            index++;
            if (index >= 3) {
                inputBuilder.append("\n");
                index = 0;
            }
        }
        return inputBuilder.toString();
    }
}
