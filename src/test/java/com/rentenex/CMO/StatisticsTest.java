/*
 * Tests that the statistics screen shows a saved record, and that setting one trap and then ending
 * the game from the in-game menu raises the trap and win counts. assertShows opens the screen,
 * checks each expected line and backs out to the main menu, so each check starts from the same
 * place.
 */
package com.rentenex.CMO;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import org.junit.Test;

public class StatisticsTest extends GameTest {
    void assertShows(String... lines) {
        select(16);
        assertTrue(until(() -> menu() == 11, 3000));
        for (String line : lines)
            assertTrue(line + " in " + MrGame.p_tb_text, MrGame.p_tb_text.contains(line));
        host.key(KeyEvent.KEYCODE_BACK);
        assertTrue(until(() -> menu() == 0, 3000));
    }

    @Test
    public void showsTrapsWinsLossesRatioHotSeatAndRank() throws Exception {
        savedRecord(1, 1, 1, false, 0, 1, 10, 20, 8, 3);
        toMainMenu(false);
        // 20 won of 28 played is 71.4%, shown as 71%.
        assertShows("Rank: Trapper", "Traps set: 10", "Games won: 20", "Games lost: 8", "Win ratio: 71%", "Hot seat matches: 3");

        startFirstLevel(1, 17);
        toCatcherTurn();
        tapCell(freeNeighbours().get(0));
        assertTrue(waitState(11));
        host.tap(RIGHT_SOFT_X, SOFT_Y);
        assertTrue(until(() -> menu() == 2, 3000));
        select(9);
        host.tap(LEFT_SOFT_X, SOFT_Y);
        assertTrue(until(() -> !MrGame.p_inGame && menu() == 0, 5000));
        // After one more win, 21 of 29 is 72.4%, shown as 72%.
        assertShows("Traps set: 11", "Games won: 21", "Win ratio: 72%");
    }
}
