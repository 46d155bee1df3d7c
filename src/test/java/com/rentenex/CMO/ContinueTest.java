/*
 * Plays one move of level 1 through the GameTest helpers, then checks that after quitting from the
 * in-game menu the main menu offers Continue, which restores level 2 at difficulty 0.
 */
package com.rentenex.CMO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ContinueTest extends GameTest {
    @Test
    public void continueResumesTheLastSession() {
        toMainMenu(false);
        assertEquals(-1, position(0));
        startFirstLevel(1, 17);
        toCatcherTurn();
        tapCell(freeNeighbours().get(0));
        assertTrue(waitState(11));
        continueTap();
        // Tapping continue from state 11 must move the session to level 2 with the game back in
        // state 1.
        assertTrue(until(() -> MrGame.session_spLevel == 2 && MrGame.logic_gameState == 1, 5000));

        host.tap(RIGHT_SOFT_X, SOFT_Y);
        assertTrue(until(() -> menu() == 2, 3000));
        select(9);
        assertTrue(MrGame.p_em_confirming);
        host.tap(RIGHT_SOFT_X, SOFT_Y); // "no": stays
        assertTrue(until(() -> !MrGame.p_em_confirming, 3000));
        assertTrue(MrGame.p_inGame);
        select(9);
        // The left soft key answers yes, so this time the quit goes through.
        host.tap(LEFT_SOFT_X, SOFT_Y);
        assertTrue(until(() -> !MrGame.p_inGame && menu() == 0, 5000));

        assertTrue("Continue shown", position(0) >= 0);
        select(0);
        assertTrue(until(() -> MrGame.p_inGame && MrGame.p_gameDisplay && MrGame.logic_gameState == 1, 10000));
        assertEquals(2, MrGame.session_spLevel);
        assertEquals(0, MrGame.session_spDifficulty);
    }
}
