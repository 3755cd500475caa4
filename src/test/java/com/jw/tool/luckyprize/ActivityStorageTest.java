/*
 * Checks how an activity is stored and reported, using a store built in memory with
 * PrizeStoreImpl. It covers the JSON keys of a saved file and reading that file back into a new
 * store. It also covers saves that must write nothing, listing saved names from the files
 * directory, and the plain-text report built from the drawn rounds. Every test except the listing
 * test starts from drawn(). The listing test creates its own empty files.
 */
package com.jw.tool.luckyprize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jw.tool.luckyprize.model.Person;
import com.jw.tool.luckyprize.model.Prize;
import com.jw.tool.luckyprize.model.PrizeRound;
import com.jw.tool.luckyprize.model.PrizeStore;
import com.jw.tool.luckyprize.model.PrizeStoreImpl;
import com.jw.tool.luckyprize.storage.ActivityStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

/** The activity files and the report text that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ActivityStorageTest {

    /**
     * Robolectric's application context. Saves go to its files directory, and the fileList() check
     * below relies on that directory starting empty in each test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a bare person with only a name and id set. drawn() passes the array index as the id.
     */
    private static Person person(String name, int id) {
        Person person = new Person();
        person.setName(name);
        person.setId(id);
        return person;
    }

    /** Party: Ann, Bob, Cy and Dan; "Car" for one and "TV" for four, TV drawn first. */
    private static PrizeStore drawn() {
        // Rounds are kept in the order they are added. Round 0 is therefore TV, won by all four
        // persons, and round 1 is Car.
        PrizeStore store = new PrizeStoreImpl();
        store.setIssueName("Party");
        String[] names = { "Ann", "Bob", "Cy", "Dan" };
        for (int i = 0; i < names.length; i++) {
            store.addPerson(person(names[i], i));
        }
        Prize car = new Prize(1);
        car.setName("Car");
        Prize tv = new Prize(4);
        tv.setName("TV");
        store.addPrize(car);
        store.addPrize(tv);
        PrizeRound tvRound = new PrizeRound("Prize 2");
        tvRound.addPrize(tv);
        for (Person person : store.getPersons()) {
            tvRound.addPerson(person);
        }
        store.addRound(tvRound);
        PrizeRound carRound = new PrizeRound("First prize");
        carRound.addPrize(car);
        // Index 3 is Dan. He wins Car as well as TV, so the same person may appear in two rounds.
        carRound.addPerson(store.getPersons().get(3));
        store.addRound(carRound);
        return store;
    }

    @Test
    public void savedFileUsesTheFileFormatKeysAndLoadsBack() throws IOException {
        assertTrue(new ActivityStorage().save(context, drawn()));
        JsonObject json;
        // The file is the issue name plus ".json", placed directly in the files directory.
        try (FileReader reader = new FileReader(new File(context.getFilesDir(), "Party.json"))) {
            json = JsonParser.parseReader(reader).getAsJsonObject();
        }
        assertEquals("Party", json.get("ActivityName").getAsString());
        // The Persons array keeps the order the persons were added, so index 1 is Bob.
        assertEquals("Bob", json.getAsJsonArray("Persons").get(1).getAsJsonObject().get("Name").getAsString());
        JsonObject tv = json.getAsJsonArray("Prizes").get(1).getAsJsonObject();
        assertEquals("TV", tv.get("Name").getAsString());
        // A prize's count is written under the key "Size". TV was built with new Prize(4).
        assertEquals(4, tv.get("Size").getAsInt());
        // PrizeWinner holds the rounds in the order they were added, so index 1 is the Car round.
        JsonObject round = json.getAsJsonArray("PrizeWinner").get(1).getAsJsonObject();
        assertEquals("First prize", round.get("PrizeTitle").getAsString());
        assertEquals("Car", round.getAsJsonArray("Prizes").get(0).getAsJsonObject().get("Name").getAsString());
        assertEquals("Dan", round.getAsJsonArray("Winners").get(0).getAsJsonObject().get("Name").getAsString());

        PrizeStore loaded = new PrizeStoreImpl();
        // fileExists takes the activity name without the ".json" extension.
        assertTrue(loaded.fileExists(context, "Party"));
        assertFalse(loaded.fileExists(context, "Picnic"));
        loaded.loadFile(context, "Party");
        assertEquals("Party", loaded.getIssueName());
        assertEquals(4, loaded.getPersons().size());
        // getCount returns the number given to the Prize constructor, which is 4 for TV.
        assertEquals(4, loaded.getPrizes().get(1).getCount());
        assertEquals(2, loaded.getRounds().size());
        assertEquals("TV", loaded.getRounds().get(0).getPrizes().get(0).getName());
        // Round 0 keeps its winners in the order they were added, Ann, Bob, Cy, Dan, so index 2 is
        // Cy.
        assertEquals("Cy", loaded.getRounds().get(0).getPersons().get(2).getName());
    }

    @Test
    public void saveSaysWhenNoFileIsWritten() {
        PrizeStore store = drawn();
        // The slashes name a folder that does not exist. The write fails, and saveData reports
        // false instead of throwing.
        store.setIssueName("no/such/folder");
        assertFalse("a failed write", store.saveData(context));
        // With the name cleared, saveData also refuses to save.
        store.clearIssueName();
        assertFalse("no name", store.saveData(context));
        // Neither attempt may leave a file behind.
        assertEquals(0, context.fileList().length);
    }

    @Test
    public void listsJsonFilesOfAnyCaseWithoutTheExtension() throws IOException {
        // Only names ending in ".json", in any letter case, are listed. Just that final extension
        // is cut off, so "a.b.json" gives "a.b" and "X.JSON" gives "X". "notes.txt" and "noext"
        // are skipped.
        for (String name : new String[] { "a.b.json", "X.JSON", "notes.txt", "noext" }) {
            assertTrue(new File(context.getFilesDir(), name).createNewFile());
        }
        // Compared as sets because the order of listNames is not asserted.
        assertEquals(new HashSet<>(Arrays.asList("a.b", "X")),
                new HashSet<>(new ActivityStorage().listNames(context)));
    }

    @Test
    public void reportListsWinnersThenPrizesNewestFirstThenEveryPerson() {
        // Rounds appear newest first, so Car, added last, comes before TV. Each name is followed
        // by a space, and a line ends after every third name: TV's four winners give "Ann Bob Cy
        // \nDan \n\n". The persons section has no trailing newline.
        assertEquals("Party\n\n<Winners>\n"
                + "[First prize: Car , 1 winners]\nDan \n\n"
                + "[Prize 2: TV , 4 winners]\nAnn Bob Cy \nDan \n\n"
                + "<Prizes>\n"
                + "[First prize]\nCar \n\n"
                + "[Prize 2]\nTV \n\n"
                + "<Persons>\n"
                + "Ann Bob Cy \nDan ", drawn().buildReport(context));

        // drawn() returns a fresh store each call, so clearing its rounds here does not affect the
        // store used above.
        PrizeStore undrawn = drawn();
        undrawn.clearRounds();
        // With no rounds the report is empty, even though the name, persons and prizes are still
        // set.
        assertEquals("", undrawn.buildReport(context));
    }
}
