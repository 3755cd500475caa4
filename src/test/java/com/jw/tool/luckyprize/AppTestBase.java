/*
 * Base class for the UI tests. It starts MainActivity under Robolectric on a tall screen so list
 * rows get laid out, and it drives pages through their views and dialogs. The helpers pump the
 * main looper while sleeping for real time, so work from background threads can post its results
 * and be run. launch() must come before any view helper, because activity is null until then.
 * store() reaches the app's live PrizeStore through reflection. saveActivity and openSaved put a
 * saved activity on disk and open it the way a user would.
 */
package com.jw.tool.luckyprize;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jw.tool.luckyprize.model.Person;
import com.jw.tool.luckyprize.model.Prize;
import com.jw.tool.luckyprize.model.PrizeStore;
import com.jw.tool.luckyprize.model.PrizeStoreImpl;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Starts MainActivity as a user would and drives its pages through their views. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public abstract class AppTestBase {
    /**
     * Null until launch() runs. A test may also assign it directly to build the activity without
     * the granted permission.
     */
    protected MainActivity activity;

    protected void launch() {
        // The permission is granted before the activity is created, so no permission request
        // interrupts the start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup() takes the activity through create, start and resume.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    /** Runs what is due on the main looper, letting the worker threads answer in between. */
    protected void idle() {
        // Five rounds of running the looper and sleeping 20 ms give worker threads about 100 ms of
        // real time to post back. The last idle runs whatever they posted during the final sleep.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's clock run in small steps, the worker threads answering, until the condition holds. */
    protected void passUntil(String what, Callable<Boolean> condition) {
        // The deadline uses SystemClock, which idleFor advances, so the 10 s limit counts app
        // time. That is about 200 steps of 50 ms, each also sleeping 10 ms of real time.
        long end = SystemClock.uptimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (SystemClock.uptimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                // Runs every posted task that falls due within the next 50 ms, which lets
                // animations and delayed posts move on.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected void waitForLabel(final int id, final String label) {
        // The label must match exactly, for example "Persons (3)".
        passUntil(label, () -> text(id).equals(label));
    }

    protected boolean shows(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Spins until the roulette stops and the cards are turned. */
    protected void drawOne() {
        // The run page's restart button becomes visible only once the cards are turned, so it
        // marks the end of a draw.
        passUntil("the cards turned", () -> shows(R.id.run_page_restart_btn));
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it.
            Thread.currentThread().interrupt();
        }
    }

    protected <T extends View> T view(int id) {
        // The cast to T is unchecked. A wrong type fails with ClassCastException where the caller
        // uses the view.
        T view = activity.findViewById(id);
        assertNotNull("no view " + id, view);
        return view;
    }

    protected void click(int id) {
        // performClick runs the listener at once. The idle afterwards runs anything the listener
        // posted.
        view(id).performClick();
        idle();
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected void back() {
        activity.onBackPressed();
        idle();
    }

    protected AlertDialog dialog() {
        // The cast fails if the latest dialog is not an AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    protected String dialogMessage() {
        return shadowOf(dialog()).getMessage().toString();
    }

    /** Presses a button of the latest dialog and forgets it, so the next dialog is told apart. */
    protected void press(int which) {
        AlertDialog dialog = dialog();
        dialog.getButton(which).performClick();
        // Clearing the latest dialog means the next dialog() call, or a null check, sees only
        // dialogs shown after this press.
        ShadowDialog.reset();
        idle();
    }

    protected void ok() {
        press(DialogInterface.BUTTON_POSITIVE);
    }

    protected RecyclerView list(View root) {
        // Every list page uses the same recycle_view id, so the caller passes the root view that
        // picks the list.
        return root.findViewById(R.id.recycle_view);
    }

    protected View row(RecyclerView list, int position) {
        // The holder is null for rows that are not laid out, which is why the class uses a tall
        // screen qualifier.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    protected void type(View row, int id, String text) {
        EditText edit = row.findViewById(id);
        // The field takes focus before its text is set, the same order a user's input follows.
        edit.requestFocus();
        edit.setText(text);
        idle();
    }

    protected Button button(View row, int id) {
        return row.findViewById(id);
    }

    protected void clickIn(View row, int id) {
        row.findViewById(id).performClick();
        idle();
    }

    /** The root view of the setup page's fragment of the given class. */
    protected View page(Class<? extends Fragment> type) {
        // Only a fragment whose view is attached to the window is returned. An instance of the
        // same class with a detached view is skipped.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null
                    && fragment.getView().isAttachedToWindow()) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The store that the running app's PageController holds. */
    protected PrizeStore store() {
        try {
            // Reads the private fields pageController and prizeStore by name. Renaming either
            // field makes this fail with an AssertionError.
            Field controllerField = MainActivity.class.getDeclaredField("pageController");
            controllerField.setAccessible(true);
            Object pageController = controllerField.get(activity);
            Field storeField = PageController.class.getDeclaredField("prizeStore");
            storeField.setAccessible(true);
            return (PrizeStore) storeField.get(pageController);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Saves an activity through the app's own store, as the setup page does. */
    protected PrizeStore saveActivity(String name, String[] persons, String[] prizes, int[] counts) {
        // Builds a store separate from the app's own. Person ids are array indexes, and counts[i]
        // belongs to prizes[i].
        PrizeStore store = new PrizeStoreImpl();
        store.setIssueName(name);
        for (int i = 0; i < persons.length; i++) {
            Person person = new Person();
            person.setName(persons[i]);
            person.setId(i);
            store.addPerson(person);
        }
        for (int i = 0; i < prizes.length; i++) {
            Prize prize = new Prize(counts[i]);
            prize.setName(prizes[i]);
            store.addPrize(prize);
        }
        // Uses the application context, so this can run before launch(). The saved file then
        // appears on the Load page.
        store.saveData(RuntimeEnvironment.getApplication());
        return store;
    }

    /** Main page, Load, then the saved activity of that name: the setup page opens with it. */
    protected void openSaved(String name) {
        // Each row's open button is labelled with the activity name, and the name must match
        // exactly.
        click(R.id.loadNtn);
        RecyclerView saved = list(activity.findViewById(R.id.mainContainer));
        for (int i = 0; i < saved.getAdapter().getItemCount(); i++) {
            Button open = button(row(saved, i), R.id.load_page_pre_btn);
            if (open.getText().toString().equals(name)) {
                open.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("not listed: " + name);
    }

    protected File savedFile(String name) {
        // Uses the same name-plus-".json" file in the files directory that saveData writes.
        return new File(activity.getFilesDir(), name + ".json");
    }

    protected String savedJson(String name) {
        try {
            // Reads the whole file and decodes it as UTF-8.
            return new String(Files.readAllBytes(savedFile(name).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
