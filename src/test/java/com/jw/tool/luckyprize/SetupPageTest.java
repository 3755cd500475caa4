/*
 * Drives the setup page under Robolectric with the AppTestBase helpers: launch, tap the new
 * button, then type into rows of the person and prize lists, tap their buttons, and check row
 * counts, tab labels, dialogs and what gets saved. The small helpers find the RecyclerView inside
 * each pager page and act on one field of a given row, so every step names a row index. Each test
 * starts from openSetup, so each sees the default rows. Each dialog is closed with ok or press
 * before the next action.
 */
package com.jw.tool.luckyprize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.jw.tool.luckyprize.model.Person;
import com.jw.tool.luckyprize.view.NewPageAddPersonFragment;
import com.jw.tool.luckyprize.view.NewPageAddPrizeFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** J3 persons, J4 prizes, J5 Start and J14 Back on the setup page. */
public class SetupPageTest extends AppTestBase {

    /**
     * Rebuilt on every call, so a row index always refers to the list as it is after the last add
     * or delete.
     */
    private RecyclerView persons() {
        return list(page(NewPageAddPersonFragment.class));
    }

    private RecyclerView prizes() {
        return list(page(NewPageAddPrizeFragment.class));
    }

    private void openSetup() {
        launch();
        click(R.id.newBtn);
    }

    private void person(int row, String name) {
        type(row(persons(), row), R.id.new_page_edit_add_person, name);
    }

    private void prize(int row, String name) {
        type(row(prizes(), row), R.id.new_page_edit_add_prize_name, name);
    }

    /**
     * Reads the prize count as text, so the clamp checks compare strings such as "999".
     */
    private String count(int row) {
        return ((EditText) row(prizes(), row).findViewById(R.id.new_page_edit_add_prize_size)).getText().toString();
    }

    @Test
    public void personsTabCountsAddsDeletesAndRejectsDuplicates() {
        openSetup();
        // The person page starts with five empty rows.
        assertEquals(5, persons().getAdapter().getItemCount());
        person(0, "Ann");
        person(1, "Bob");
        // The label counts only rows with a name, two of the five here.
        waitForLabel(R.id.new_page_view_pager_person_btn, "Persons (2)");

        clickIn(page(NewPageAddPersonFragment.class), R.id.new_page_add_person_btn);
        // One tap of the add button appends five rows, 5 to 10.
        assertEquals(10, persons().getAdapter().getItemCount());
        clickIn(row(persons(), 0), R.id.new_page_del_btn);
        assertEquals(9, persons().getAdapter().getItemCount());
        // Deleting row 0 (Ann) leaves Bob as the only named row, so rows 9 and label 1.
        waitForLabel(R.id.new_page_view_pager_person_btn, "Persons (1)");

        // Leaving a blank row is no duplicate; leaving "bob" beside "Bob" is.
        person(2, "");
        person(1, "bob");
        // The duplicate check runs when the row is left, not while typing, so no dialog yet.
        assertNull(ShadowDialog.getLatestDialog());
        person(3, "Cy");
        assertEquals(activity.getString(R.string.new_page_add_dup_person), dialogMessage());
        ok();
        // Confirming the duplicate dialog clears the offending row, leaving Bob and Cy.
        assertEquals("", ((EditText) row(persons(), 1).findViewById(R.id.new_page_edit_add_person)).getText().toString());
        waitForLabel(R.id.new_page_view_pager_person_btn, "Persons (2)");
    }

    @Test
    public void prizesTabLabelsCountsClampsAndRejectsDuplicates() {
        openSetup();
        click(R.id.new_page_view_pager_prize_btn);
        // The prize page starts with three rows; the first is titled "First prize" and later ones
        // are numbered by position.
        assertEquals(3, prizes().getAdapter().getItemCount());
        assertEquals("First prize", ((android.widget.TextView) row(prizes(), 0)
                .findViewById(R.id.new_page_add_prize_number_title)).getText().toString());
        assertEquals("Prize 3", ((android.widget.TextView) row(prizes(), 2)
                .findViewById(R.id.new_page_add_prize_number_title)).getText().toString());

        prize(0, "Car");
        clickIn(row(prizes(), 0), R.id.new_page_prize_size_incre_btn);
        clickIn(row(prizes(), 0), R.id.new_page_prize_size_incre_btn);
        // A count starts at 1, so two increments give 3.
        assertEquals("3", count(0));
        clickIn(row(prizes(), 0), R.id.new_page_prize_size_decre_btn);
        assertEquals("2", count(0));
        clickIn(row(prizes(), 1), R.id.new_page_prize_size_decre_btn);
        assertEquals("the count never goes below 1", "1", count(1));
        prize(1, "TV");
        // A count on a row without a name is left out of the total.
        clickIn(row(prizes(), 2), R.id.new_page_prize_size_incre_btn);
        // Total is Car 2 plus TV 1 = 3; row 2 holds a count of 2 but no name, so it adds nothing.
        waitForLabel(R.id.new_page_view_pager_prize_btn, "Prizes (3)");

        type(row(prizes(), 1), R.id.new_page_edit_add_prize_size, "1500");
        assertEquals(activity.getString(R.string.new_page_max_prize_number), dialogMessage());
        ok();
        // A typed count over the limit shows the dialog and is clamped to 999, making the total 2
        // + 999 = 1001.
        assertEquals("999", count(1));
        waitForLabel(R.id.new_page_view_pager_prize_btn, "Prizes (1001)");

        prize(2, "car");
        prize(0, "Car");
        // Moving on from row 2 compares "car" with "Car" and flags it as a duplicate, ignoring
        // case.
        assertEquals(activity.getString(R.string.new_page_add_dup_prize), dialogMessage());
        ok();
        assertEquals("", ((EditText) row(prizes(), 2).findViewById(R.id.new_page_edit_add_prize_name)).getText().toString());

        clickIn(page(NewPageAddPrizeFragment.class), R.id.new_page_add_prize_btn);
        // The prize add button appends three rows, 3 to 6.
        assertEquals(6, prizes().getAdapter().getItemCount());
        clickIn(row(prizes(), 0), R.id.new_page_del_prize_btn);
        assertEquals(5, prizes().getAdapter().getItemCount());
        // Deleting Car (count 2) leaves only TV at 999.
        waitForLabel(R.id.new_page_view_pager_prize_btn, "Prizes (999)");
        // Titles follow position, so the row that moved up becomes "First prize".
        assertEquals("First prize", ((android.widget.TextView) row(prizes(), 0)
                .findViewById(R.id.new_page_add_prize_number_title)).getText().toString());
    }

    @Test
    public void startChecksThenSavesAndOpensTheRunPage() {
        openSetup();
        click(R.id.new_page_start_btn);
        // With nothing entered, Start stops at the no-data dialog.
        assertEquals(activity.getString(R.string.new_page_no_data), dialogMessage());
        ok();

        person(0, "Ann");
        prize(0, "Car");
        clickIn(row(prizes(), 0), R.id.new_page_prize_size_incre_btn);
        click(R.id.new_page_start_btn);
        assertEquals(activity.getString(R.string.new_page_empty_activity_name), dialogMessage());
        ok();

        ((EditText) view(R.id.new_page_activity_name)).setText("Party");
        waitForLabel(R.id.new_page_view_pager_prize_btn, "Prizes (2)");
        click(R.id.new_page_start_btn);
        // Two prizes against one person triggers the warning before anything is saved.
        assertEquals(activity.getString(R.string.new_page_prize_larger_warning), dialogMessage());
        press(DialogInterface.BUTTON_NEGATIVE);
        // The negative button cancels: no file is written and the setup page stays open.
        assertFalse(savedFile("Party").exists());
        assertNotNull(activity.findViewById(R.id.new_page_start_btn));

        click(R.id.new_page_start_btn);
        // Confirming saves the JSON and opens the run page.
        ok();
        assertNotNull(activity.findViewById(R.id.run_page_prize_title));
        String json = savedJson("Party");
        assertTrue(json, json.contains("\"ActivityName\": \"Party\"") && json.contains("\"Name\": \"Ann\"")
                && json.contains("\"Name\": \"Car\"") && json.contains("\"Size\": 2"));
    }

    @Test
    public void backStoresTheEditsWithoutBlankRowsAndSaves() {
        openSetup();
        ((EditText) view(R.id.new_page_activity_name)).setText("Picnic");
        person(0, "A");
        // Row 1 is left blank between the two named people.
        person(2, "B");
        prize(0, "Cup");
        back();
        // Back returns to the main page and still writes the activity file.
        assertNotNull(activity.findViewById(R.id.newBtn));
        assertTrue(savedFile("Picnic").exists());

        List<Person> saved = store().getPersons();
        assertEquals(2, saved.size());
        assertEquals("A", saved.get(0).getName());
        // The blank row is dropped and B sits second, with id 1.
        assertEquals(1, saved.get(1).getId());
        assertEquals("B", store().findPerson(1).getName());
        assertEquals(1, store().getPrizes().size());
    }
}
