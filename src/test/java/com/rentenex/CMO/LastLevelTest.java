/*
 * Checks what follows a win on level 70: a saved record puts a session at medium level 70, which
 * Continue resumes, and the win leads to hard level 1. After quitting, level 70 of the difficulty
 * for element 19 is chosen in the level selector by keys and won, which returns to the main menu,
 * ends the session and hides Continue.
 */
package com.rentenex.CMO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import org.junit.Test;

public class LastLevelTest extends GameTest {
    /** Level 70 of the chosen difficulty, reached by keys in the level selector, then won. */
    void winLevel70(int difficulty) {
        select(1);
        assertTrue(until(() -> menu() == 12, 3000));
        select(difficulty);
        assertTrue(until(() -> menu() == 6, 3000));
        // The cursor is moved up to row 17 first, then right until the selector gives level 70.
        while (MrGame.lvlsel_cursorV != 17)
            host.key(KeyEvent.KEYCODE_DPAD_UP);
        while (MrGame.level_selector_getSelectedLevel() != 70)
            host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.key(KeyEvent.KEYCODE_ENTER);
        winStartedLevel70();
    }

    void winStartedLevel70() {
        assertTrue(until(() -> MrGame.p_inGame && MrGame.session_spLevel == 70 && MrGame.logic_gameState == 1, 10000));
        toCatcherTurn();
        java.util.List<Integer> free = freeNeighbours();
        // Index 0 is left open for the tap below, and the other free neighbours get traps put
        // straight into the map, so one trap closes the last way.
        for (int i = 1; i < free.size(); i++)
            MrGame.cell_setToRandomTrap(MrGame.map_cells[free.get(i)]); // all ways but one are closed
        tapCell(free.get(0));
        assertTrue(waitState(11));
        assertEquals("no next-level line after level 70", MrGame.p_allTexts[80], MrGame.logic_textBoxText);
        continueTap();
        assertTrue(waitState(13));
        assertEquals("All levels done!", MrGame.logic_textBoxText);
        continueTap();
    }

    @Test
    public void lastLevelLeadsToNextDifficultyOrCompletesTheGame() throws Exception {
        // Each difficulty's count is 70, the session is started at difficulty 1, level 70, and all
        // statistics are 0.
        savedRecord(70, 70, 70, true, 1, 70, 0, 0, 0, 0); // a session at medium level 70
        toMainMenu(false);
        select(0); // Continue
        winStartedLevel70();
        // A win on medium level 70 goes on to hard level 1 in state 1.
        assertTrue("hard level 1", until(() -> MrGame.session_spDifficulty == 2
                && MrGame.session_spLevel == 1 && MrGame.logic_gameState == 1, 10000));

        host.tap(RIGHT_SOFT_X, SOFT_Y); // pause
        assertTrue(until(() -> menu() == 2, 3000));
        select(9);
        host.tap(LEFT_SOFT_X, SOFT_Y); // yes
        assertTrue(until(() -> !MrGame.p_inGame && menu() == 0, 5000));

        winLevel70(19);
        assertTrue("the game is complete", until(() -> !MrGame.p_inGame && menu() == 0, 10000));
        assertFalse(MrGame.session_isGameStarted);
        // Continue, element 0, is no longer listed once the session has ended.
        assertEquals(-1, position(0));
    }
}
