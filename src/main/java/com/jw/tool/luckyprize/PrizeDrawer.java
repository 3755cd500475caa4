/*
 * Runs a draw one prize at a time, from the last prize in the store's list to the first. Each
 * issueNext builds a PrizeRound for the next prize, fills it with random winners and appends it to
 * the store. rollbackIssue drops the latest round so that prize can be drawn again. Winners are
 * found by drawing a random index and looking it up as a person id.
 */
package com.jw.tool.luckyprize;

import android.content.Context;

import com.jw.tool.luckyprize.model.Person;
import com.jw.tool.luckyprize.model.Prize;
import com.jw.tool.luckyprize.model.PrizeRound;
import com.jw.tool.luckyprize.model.PrizeStore;
import com.jw.tool.luckyprize.util.UiUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrizeDrawer {
    Logger logger = LoggerFactory.getLogger(PrizeDrawer.class);

    private PrizeStore prizeStore;
    private IssueListener issueListener;
    private Context context;
    private boolean hasIssuesLeft = true;
    private Random random = new Random();
    private List<Person> persons;
    private List<Prize> prizes;
    private List<PrizeRound> rounds;
    /**
     * Ids of persons already drawn; a drawn index equals the winner's id, which lets rollbackIssue
     * remove entries by person id.
     */
    private HashSet<Integer> drawnIndexes = new HashSet<>();
    private int issueIndex = -1;

    public PrizeDrawer(Context context, PrizeStore prizeStore) {
        this.context = context;
        this.prizeStore = prizeStore;
        persons = this.prizeStore.getPersons();
        prizes = this.prizeStore.getPrizes();
        // Counts down from the list size: with 3 prizes the rounds use indexes 2, 1 and 0.
        issueIndex = prizes.size();
        rounds = this.prizeStore.getRounds();
    }

    public void setIssueListener(IssueListener listener) {
        issueListener = listener;
    }

    public void rollbackIssue() {
        if (rounds.size() > 0) {
            for (Person person : rounds.remove(rounds.size() - 1).getPersons()) {
                drawnIndexes.remove(person.getId());
            }
            // Stepping back up makes the next issueNext draw the same prize again.
            issueIndex += 1;
            hasIssuesLeft = true;
        }
    }

    public void issueNext() {
        if (!hasIssuesLeft) {
            return;
        }

        issueIndex--;
        Prize prize = prizes.get(issueIndex);
        PrizeRound round = new PrizeRound(UiUtils.getPrizeLabel(context, issueIndex));
        round.addPrize(prize);
        drawWinners(prize, round);
        prizeStore.addRound(round);
        logger.debug("NextIssue: rounds.size = {}, prizes.size = {}", rounds.size(), prizes.size());

        if (rounds.size() >= prizes.size()) {
            hasIssuesLeft = false;
        }
        if (issueListener != null) {
            issueListener.onIssued(issueIndex);
        }
    }

    public boolean hasMoreIssues() {
        return hasIssuesLeft;
    }

    private void drawWinners(Prize prize, PrizeRound round) {
        while (persons.size() > 0) {
            int seed = random.nextInt(persons.size());
            // repeated indexes are only skipped while not every index has been drawn yet
            if (!(drawnIndexes.size() >= persons.size() || !drawnIndexes.contains(seed))) {
                continue;
            }
            // The index is looked up as an id, so an index with no matching person is drawn again.
            // Once the round reaches the prize count the loop stops, and a count below 1 still
            // yields one winner.
            Person person = prizeStore.findPerson(seed);
            if (person == null) {
                continue;
            }
            drawnIndexes.add(seed);
            round.addPerson(person);
            if (prize.getCount() <= round.getPersons().size()) {
                break;
            }
        }
    }

    public interface IssueListener {
        void onIssued(int leftPrizesAfterIssued);
    }
}
