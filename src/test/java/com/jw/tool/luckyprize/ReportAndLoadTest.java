/*
 * Tests the pages that read a drawn activity. The report is opened from the run page and from the
 * setup page. Sharing sends the report through a chooser. The load page lists saved activities and
 * opens one, and delete asks before it removes a file. Importing copies persons and prizes into a
 * new setup page. Most tests save through saveActivity or saveDrawn before launch() and then work
 * through the views of the live activity.
 */
package com.jw.tool.luckyprize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.jw.tool.luckyprize.model.PrizeRound;
import com.jw.tool.luckyprize.model.PrizeStore;
import com.jw.tool.luckyprize.view.NewPageAddPersonFragment;
import com.jw.tool.luckyprize.view.NewPageAddPrizeFragment;
import com.jw.tool.luckyprize.view.ReportAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J9 report, J10 share, J11 load, J12 delete and J13 import. */
public class ReportAndLoadTest extends AppTestBase {

    /**
     * The persons that saveDrawn and the delete test share.
     */
    private static final String[] PERSONS = { "Ann", "Bob", "Cy" };

    /** A saved activity whose two prizes were drawn: "Prize 2" first, then "First prize". */
    private void saveDrawn(String name) {
        // Car is for one winner and TV for two. TV is drawn first, so Cy, who wins Car last, ends
        // up in the newest round.
        PrizeStore store = saveActivity(name, PERSONS, new String[] { "Car", "TV" }, new int[] { 1, 2 });
        PrizeRound tv = new PrizeRound("Prize 2");
        tv.addPrize(store.getPrizes().get(1));
        tv.addPerson(store.getPersons().get(0));
        tv.addPerson(store.getPersons().get(1));
        store.addRound(tv);
        PrizeRound car = new PrizeRound("First prize");
        car.addPrize(store.getPrizes().get(0));
        car.addPerson(store.getPersons().get(2));
        store.addRound(car);
        // saveActivity already wrote the file, so this second save overwrites it with the rounds
        // added.
        store.saveData(RuntimeEnvironment.getApplication());
    }

    private RecyclerView shownList() {
        return list(activity.findViewById(R.id.mainContainer));
    }

    private String rowText(int position, int id) {
        // Reads a text view from a row of the list that is currently shown.
        return ((TextView) row(shownList(), position).findViewById(id)).getText().toString();
    }

    @Test
    public void reportFromTheRunPageListsRoundsNewestFirstAndReturns() {
        // Four persons, with TV for three winners and Car for one.
        saveActivity("Party", new String[] { "Ann", "Bob", "Cy", "Dan" }, new String[] { "Car", "TV" }, new int[] { 1, 3 });
        launch();
        openSaved("Party");
        // Start begins the draw of the last prize, TV. The next-prize button then draws Car.
        click(R.id.new_page_start_btn);
        drawOne();
        click(R.id.run_page_next_prize_btn);
        drawOne();

        click(R.id.run_page_report_btn);
        // The report lists rounds newest first, so row 0 is Car and row 1 is TV.
        assertEquals(2, shownList().getAdapter().getItemCount());
        assertEquals("First prize", rowText(0, R.id.report_page_prize_title));
        assertEquals("Car", rowText(0, R.id.report_page_prize_name));
        assertEquals("TV", rowText(1, R.id.report_page_prize_name));
        GridView winners = row(shownList(), 1).findViewById(R.id.gridview);
        assertEquals(3, winners.getAdapter().getCount());
        // Every one of TV's three winner cards must be laid out inside the row, not just the first
        // line of the grid.
        assertEquals("every winner shows within the row", 3, winners.getChildCount());
        // Store round 0 is the oldest, TV, which is report row 1, so its second winner is grid
        // position 1.
        assertEquals(store().getRounds().get(0).getPersons().get(1).getName(),
                ((TextView) winners.getAdapter().getView(1, null, winners)
                        .findViewById(R.id.report_page_card_winner_name)).getText().toString());
        // A holder bound to another round, as when the list recycles it, shows that round's winners.
        PrizeRound car = store().getRounds().get(1);
        ((ReportAdapter) winners.getAdapter()).setRound(car);
        // After rebinding to Car and a new layout, the grid must shrink from three cards to Car's
        // single winner.
        winners.requestLayout();
        passUntil("Car's winner shown", () -> winners.getChildCount() == 1 && car.getPersons().get(0).getName().equals(
                ((TextView) winners.getChildAt(0).findViewById(R.id.report_page_card_winner_name)).getText().toString()));

        // Back from the report returns to the run page as it was, showing the last prize with
        // restart visible.
        click(R.id.report_page_back_btn);
        assertEquals("First prize", text(R.id.run_page_prize_title));
        assertEquals(View.VISIBLE, view(R.id.run_page_restart_btn).getVisibility());
    }

    @Test
    public void reportFromTheSetupPageNeedsRoundsAndReturnsThere() {
        launch();
        click(R.id.newBtn);
        // A new activity has no rounds, so the report is refused with a dialog.
        click(R.id.new_page_report_btn);
        assertEquals(activity.getString(R.string.new_page_no_prizewinner), dialogMessage());
        ok();

        // Returns to the main page, where openSaved starts.
        back();
        saveDrawn("Party");
        openSaved("Party");
        click(R.id.new_page_report_btn);
        assertEquals(2, shownList().getAdapter().getItemCount());
        // Back from a report opened on the setup page returns to the setup page.
        back();
        assertEquals("Party", text(R.id.new_page_activity_name));
    }

    @Test
    public void shareSendsTheReportTextThroughTheChooser() {
        saveDrawn("Party");
        launch();
        openSaved("Party");
        click(R.id.new_page_report_btn);
        click(R.id.report_page_share_btn);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the ACTION_SEND intent with text/plain in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String report = send.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text must equal the store's own report, which begins with the Car round won
        // by Cy.
        assertEquals(store().buildReport(activity), report);
        assertTrue(report, report.startsWith("Party\n\n<Winners>\n[First prize: Car , 1 winners]\nCy \n"));
    }

    @Test
    public void loadPageListsSavedActivitiesAndOpensOneWithItsData() {
        saveDrawn("Party");
        saveActivity("Picnic", new String[] { "Dan", "Eve" }, new String[] { "Cup" }, new int[] { 1 });
        launch();
        click(R.id.loadNtn);
        // The two saved files give two rows.
        assertEquals(2, shownList().getAdapter().getItemCount());
        click(R.id.load_page_back_btn);
        assertNotNull(activity.findViewById(R.id.newBtn));

        openSaved("Party");
        assertEquals("Party", text(R.id.new_page_activity_name));
        // The person label is updated asynchronously after loading, so the test waits for it.
        waitForLabel(R.id.new_page_view_pager_person_btn, "Persons (3)");
        // The setup lists hold more adapter rows than entries: 8 for the 3 persons and 5 for the 2
        // prizes.
        assertEquals(8, list(page(NewPageAddPersonFragment.class)).getAdapter().getItemCount());
        assertEquals(5, list(page(NewPageAddPrizeFragment.class)).getAdapter().getItemCount());
        assertEquals(2, store().getRounds().size());
        // Round 1 is Car, won by Cy.
        assertEquals("Cy", store().getRounds().get(1).getPersons().get(0).getName());
    }

    private String shownName(int position) {
        return button(row(shownList(), position), R.id.load_page_pre_btn).getText().toString();
    }

    @Test
    public void deleteAsksThenRemovesTheFileAndTheRow() {
        saveActivity("Party", PERSONS, new String[] { "Car" }, new int[] { 1 });
        saveActivity("Picnic", PERSONS, new String[] { "Cup" }, new int[] { 1 });
        launch();
        click(R.id.loadNtn);
        // The list order is not assumed, so the name is read from row 0.
        String first = shownName(0);
        clickIn(row(shownList(), 0), R.id.load_page_del_btn);
        assertEquals(activity.getString(R.string.load_page_del_warning), dialogMessage());
        // The negative button keeps the file.
        press(android.content.DialogInterface.BUTTON_NEGATIVE);
        assertTrue(savedFile(first).exists());

        clickIn(row(shownList(), 0), R.id.load_page_del_btn);
        ok();
        assertFalse(savedFile(first).exists());
        // The row goes away only after later layout passes, so the test waits for it.
        passUntil("one row left", () -> shownList().getChildCount() == 1);

        // A file that is already gone still takes its row away.
        assertTrue(savedFile(shownName(0)).delete());
        clickIn(row(shownList(), 0), R.id.load_page_del_btn);
        ok();
        passUntil("no row left", () -> shownList().getChildCount() == 0);
    }

    @Test
    public void importBringsPersonsAndPrizesWithoutNameOrRounds() {
        launch();
        click(R.id.newBtn);
        // With nothing saved, import only shows a dialog.
        clickIn(page(NewPageAddPersonFragment.class), R.id.new_page_load_person_btn);
        assertEquals(activity.getString(R.string.new_page_no_old_activity), dialogMessage());
        ok();

        saveDrawn("Party");
        clickIn(page(NewPageAddPrizeFragment.class), R.id.new_page_load_prize_btn);
        // When a saved activity exists, import warns first, and OK opens the load page.
        assertEquals(activity.getString(R.string.new_page_load_warning), dialogMessage());
        ok();
        // Back from that load page returns to the setup page.
        click(R.id.load_page_back_btn);
        assertNotNull(activity.findViewById(R.id.new_page_activity_name));

        clickIn(page(NewPageAddPersonFragment.class), R.id.new_page_load_person_btn);
        ok();
        // In import mode the rows hide their delete button.
        assertEquals(View.GONE, row(shownList(), 0).findViewById(R.id.load_page_del_btn).getVisibility());
        clickIn(row(shownList(), 0), R.id.load_page_pre_btn);
        // Import leaves the name empty and brings persons and prizes without the rounds.
        assertEquals("", text(R.id.new_page_activity_name));
        waitForLabel(R.id.new_page_view_pager_person_btn, "Persons (3)");
        waitForLabel(R.id.new_page_view_pager_prize_btn, "Prizes (3)");
        assertEquals(0, store().getRounds().size());
    }
}
