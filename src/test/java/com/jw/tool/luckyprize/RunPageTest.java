/*
 * Tests the run page. The draw plays a sound with a roulette animation, then shows face-down cards
 * that turn over, issuing prizes from the last to the first. Restart undoes the current prize and
 * draws it again. Leaving before all prizes are drawn asks first and discards the rounds. Leaving
 * after the last prize saves without asking. Every test starts from startRun(), which saves, opens
 * the activity and presses start.
 */
package com.jw.tool.luckyprize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jw.tool.luckyprize.model.PrizeRound;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** J6 draw, J7 restart and J8 leaving the run page. */
public class RunPageTest extends AppTestBase {

    /** Three persons; "Car" for one winner is first, "TV" for two is last, so it is drawn first. */
    private void startRun() {
        // Three persons. Car is for one winner and TV for two; TV is last, so it is drawn first.
        saveActivity("Party", new String[] { "Ann", "Bob", "Cy" }, new String[] { "Car", "TV" }, new int[] { 1, 2 });
        launch();
        openSaved("Party");
        click(R.id.new_page_start_btn);
    }

    private List<PrizeRound> rounds() {
        return store().getRounds();
    }

    /**
     * Collects the winner names on the grid's cards. Each name must be visible, which means the
     * cards are turned.
     */
    private Set<String> shownWinners() {
        GridView grid = view(R.id.gridview);
        Set<String> names = new HashSet<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.run_page_winner_name);
            assertEquals(View.VISIBLE, name.getVisibility());
            names.add(name.getText().toString());
        }
        return names;
    }

    @Test
    public void drawIssuesTheLastPrizeFirstWithDistinctWinnersUntilAllAreIssued() {
        final List<ShadowMediaPlayer> sounds = new ArrayList<>();
        // Media info with a 5000 ms duration lets the shadow player load the sound. The listener
        // records each player the app creates.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        startRun();
        // The sound starts together with the roulette.
        assertEquals(ShadowMediaPlayer.State.STARTED, sounds.get(0).getState());
        assertEquals(View.VISIBLE, view(R.id.run_page_animation_group).getVisibility());
        // The roulette is the container's first child, and it already has a drawable and a running
        // animation.
        ImageView roulette = (ImageView) ((FrameLayout) view(R.id.run_page_animation_container)).getChildAt(0);
        assertNotNull(roulette.getDrawable());
        assertTrue(roulette.getAnimation().hasStarted());

        // Once the animation group is hidden the sound must have ended.
        passUntil("the roulette stopped", () -> !shows(R.id.run_page_animation_group));
        assertEquals(ShadowMediaPlayer.State.END, sounds.get(0).getState());
        assertEquals("Prize 2", text(R.id.run_page_prize_title));
        assertEquals("TV", text(R.id.run_page_prize_name));
        GridView grid = view(R.id.gridview);
        // Two cards for TV's two winners, shown face down: the card is visible and the name
        // hidden.
        assertEquals(2, grid.getChildCount());
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.run_page_winner_card).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.run_page_winner_name).getVisibility());

        drawOne();
        Set<String> first = shownWinners();
        assertEquals(2, first.size());
        assertEquals(View.VISIBLE, view(R.id.run_page_next_prize_btn).getVisibility());

        click(R.id.run_page_next_prize_btn);
        // Next prize issues the Car round, and the test waits until the store holds two rounds.
        passUntil("Car issued", () -> rounds().size() == 2);
        // A redraw of the face-down cards before the reveal, with one winner now instead of two.
        for (int i = 0; i < grid.getCount(); i++) {
            grid.getAdapter().getView(i, null, grid);
        }
        drawOne();
        assertEquals("First prize", text(R.id.run_page_prize_title));
        assertEquals("Car", text(R.id.run_page_prize_name));
        Set<String> second = shownWinners();
        assertEquals(1, second.size());
        // With three persons, Car's winner must be the one who did not win TV.
        assertTrue("nobody wins twice before everyone has won", !first.containsAll(second));
        // The next-prize button hides once no prize is left.
        assertEquals(View.GONE, view(R.id.run_page_next_prize_btn).getVisibility());

        // With every prize drawn, home opens the main page without a dialog. The saved JSON holds
        // both round titles, each key followed by ": ".
        click(R.id.run_page_home_btn);
        assertNotNull(activity.findViewById(R.id.newBtn));
        String json = savedJson("Party");
        assertTrue(json, json.contains("\"PrizeTitle\": \"Prize 2\"") && json.contains("\"PrizeTitle\": \"First prize\""));
    }

    @Test
    public void restartUndoesTheCurrentPrizeAndDrawsItAgain() {
        startRun();
        drawOne();
        // Restart asks first. After OK the TV round is undone and drawn again, so there is still
        // one round.
        click(R.id.run_page_restart_btn);
        assertEquals(activity.getString(R.string.run_page_restart_warning), dialogMessage());
        ok();
        drawOne();
        assertEquals(1, rounds().size());
        assertEquals("Prize 2", text(R.id.run_page_prize_title));
        assertEquals(2, shownWinners().size());
    }

    @Test
    public void backOnAnUnfinishedDrawAsksAndClearsTheRounds() {
        startRun();
        drawOne();
        // Back during an unfinished draw asks first. After OK the rounds are cleared and the setup
        // page opens.
        back();
        assertEquals(activity.getString(R.string.run_page_msg_abandon), dialogMessage());
        ok();
        assertEquals(0, rounds().size());
        assertEquals("Party", text(R.id.new_page_activity_name));
    }

    @Test
    public void homeOnAnUnfinishedDrawAsksAndOpensTheMainPage() {
        startRun();
        drawOne();
        // Home during an unfinished draw asks first, and OK opens the main page.
        click(R.id.run_page_home_btn);
        assertEquals(activity.getString(R.string.run_page_msg_abandon), dialogMessage());
        ok();
        assertNotNull(activity.findViewById(R.id.newBtn));
    }

    @Test
    public void backOnAFinishedDrawSavesAndOpensTheSetupPage() {
        startRun();
        drawOne();
        click(R.id.run_page_next_prize_btn);
        drawOne();
        // After the last prize, back shows no dialog, saves both rounds and opens the setup page.
        back();
        assertNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
        assertEquals("Party", text(R.id.new_page_activity_name));
        assertEquals(2, rounds().size());
        String json = savedJson("Party");
        assertTrue(json, json.contains("\"PrizeTitle\": \"First prize\""));
    }
}
