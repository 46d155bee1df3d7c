/*
 * Plays the two-player mode from level 1: continue taps step through the intro and pop-ups to the
 * catcher's turn, where a trap beside the mouse wins the round and bumps the catcher's wins and
 * the match count. The round-over state leads to level 2, whose text shows the running score.
 * There the catcher traps a far cell, the game passes to the mouse player, a tap on a cell not
 * next to the mouse is refused, and the DPAD turns the arrow while SPACE makes the mouse jump.
 */
package com.rentenex.CMO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import org.junit.Test;

public class HotSeatTest extends GameTest {
    @Test
    public void playersTakeTurnsWinsCountAndRoundOverLeadsOn() {
        toMainMenu(false);
        startFirstLevel(15, 17);
        assertEquals("hot-seat intro", 0, MrGame.logic_gameState);
        continueTap();
        assertTrue(waitState(1));
        continueTap();
        assertTrue("catcher's pop-up", waitState(2));
        assertEquals(MrGame.p_allTexts[76], MrGame.logic_textBoxText);
        toCatcherTurn();

        tapCell(freeNeighbours().get(0)); // the mouse is cut off
        assertTrue(waitState(11));
        assertEquals(1, MrGame.session_htCatcherWins);
        assertEquals(1, MrGame.stats_multiplayerMatchesPlayed);
        continueTap();
        assertTrue("round over", waitState(14));
        continueTap();
        // After the round is over the session moves to level 2 and back to state 1, whose text
        // carries the score.
        assertTrue(until(() -> MrGame.session_htLevel == 2 && MrGame.logic_gameState == 1, 5000));
        assertTrue(MrGame.logic_textBoxText.contains("Catcher wins: 1"));

        toCatcherTurn();
        tapCell(PlayLevelTest.farthestEmptyCell());
        assertTrue("mouse's pop-up", waitState(7));
        continueTap();
        assertTrue("mouse tutorial", waitState(8));
        continueTap();
        assertTrue("mouse player's turn", waitState(9));

        int mouse = mouseCell();
        // The farthest empty cell is not a neighbour, so the tap changes neither the state nor the
        // mouse's cell.
        tapCell(PlayLevelTest.farthestEmptyCell()); // not next to the mouse: refused
        assertEquals(9, MrGame.logic_gameState);
        assertEquals(mouse, mouseCell());

        host.key(KeyEvent.KEYCODE_DPAD_RIGHT); // turns the arrow
        // The pointed cell is read after the arrow has turned, and the jump must land on it; the
        // state after may be 2 or 12.
        int target = MrGame.MouseCursor_getPointedCell();
        host.key(KeyEvent.KEYCODE_SPACE);
        assertTrue("the mouse jumps where the arrow points", until(() -> mouseCell() == target
                && (MrGame.logic_gameState == 2 || MrGame.logic_gameState == 12), 5000));
    }
}
