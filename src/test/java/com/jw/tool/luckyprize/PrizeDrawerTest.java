/*
 * Tests the draw rules on PrizeDrawer directly, against a store built in memory with no pages
 * shown. Prizes are issued from the last one to the first, and each round gets a title from its
 * prize's position. The issue listener receives the number of prizes left. Nobody wins twice until
 * everyone has won, and a rollback frees a round's winners. Winners are chosen at random, so the
 * random tests repeat 30 times to make a broken rule likely to show.
 */
package com.jw.tool.luckyprize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.jw.tool.luckyprize.model.Person;
import com.jw.tool.luckyprize.model.Prize;
import com.jw.tool.luckyprize.model.PrizeRound;
import com.jw.tool.luckyprize.model.PrizeStore;
import com.jw.tool.luckyprize.model.PrizeStoreImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The draw rules: prize order, no repeat winner until everyone has won, rollback. */
@RunWith(RobolectricTestRunner.class)
public class PrizeDrawerTest {

    /**
     * Persons are named P0 and up, with their index as id. There is one prize per count, named
     * Prize0 and up.
     */
    private PrizeStore store(int persons, int... counts) {
        PrizeStore store = new PrizeStoreImpl();
        for (int i = 0; i < persons; i++) {
            Person person = new Person();
            person.setName("P" + i);
            person.setId(i);
            store.addPerson(person);
        }
        for (int i = 0; i < counts.length; i++) {
            Prize prize = new Prize(counts[i]);
            prize.setName("Prize" + i);
            store.addPrize(prize);
        }
        return store;
    }

    private static Set<String> winners(PrizeRound round) {
        Set<String> names = new HashSet<>();
        for (Person person : round.getPersons()) {
            names.add(person.getName());
        }
        return names;
    }

    @Test
    public void issuesFromTheLastPrizeToTheFirstThenStops() {
        PrizeStore store = store(5, 1, 1, 1);
        PrizeDrawer drawer = new PrizeDrawer(RuntimeEnvironment.getApplication(), store);
        final List<Integer> left = new ArrayList<>();
        // After each issue the listener receives the number of prizes still to draw.
        drawer.setIssueListener(left::add);
        for (int i = 0; i < 4; i++) {
            // Four calls for three prizes: the fourth must add no round.
            drawer.issueNext();
        }
        assertEquals(3, store.getRounds().size());
        // Round 0 holds the last prize, Prize2. Titles count from 1, so the three prizes give
        // "Prize 3", then "Prize 2", then "First prize".
        assertEquals("Prize2", store.getRounds().get(0).getPrizes().get(0).getName());
        assertEquals("Prize 3", store.getRounds().get(0).getName());
        assertEquals("Prize 2", store.getRounds().get(1).getName());
        assertEquals("First prize", store.getRounds().get(2).getName());
        assertEquals("[2, 1, 0]", left.toString());
        assertFalse(drawer.hasMoreIssues());
    }

    @Test
    public void nobodyWinsTwiceUntilEveryoneHasWon() {
        for (int run = 0; run < 30; run++) {
            // Three persons and two prizes of two winners each. The first round takes two persons,
            // leaving one who has not won.
            PrizeStore store = store(3, 2, 2);
            PrizeDrawer drawer = new PrizeDrawer(RuntimeEnvironment.getApplication(), store);
            drawer.issueNext();
            drawer.issueNext();
            Set<String> first = winners(store.getRounds().get(0));
            assertEquals(2, first.size());
            // The one person left wins first in the second round; after that anyone may win.
            assertFalse(first.contains(store.getRounds().get(1).getPersons().get(0).getName()));
            // The second round still fills both places, the second one from a person who has
            // already won.
            assertEquals(2, store.getRounds().get(1).getPersons().size());
        }
    }

    @Test
    public void rollbackUndoesTheRoundAndFreesItsWinners() {
        for (int run = 0; run < 30; run++) {
            // Two persons and one winner per prize, so after two issues both persons have won.
            PrizeStore store = store(2, 1, 1);
            PrizeDrawer drawer = new PrizeDrawer(RuntimeEnvironment.getApplication(), store);
            drawer.issueNext();
            drawer.issueNext();
            assertFalse(drawer.hasMoreIssues());
            // Rollback removes the last round, First prize, and returns its winner to the persons
            // who have not won.
            drawer.rollbackIssue();
            assertTrue(drawer.hasMoreIssues());
            assertEquals(1, store.getRounds().size());
            drawer.issueNext();
            assertEquals("First prize", store.getRounds().get(1).getName());
            // The redrawn round must pick the person who has not won, so its winner differs from
            // round 0's.
            assertNotEquals(winners(store.getRounds().get(0)), winners(store.getRounds().get(1)));
        }
    }
}
