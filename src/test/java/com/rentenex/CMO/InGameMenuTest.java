/*
 * Opens the in-game menu of four entries by the pause soft key and by back, and checks its
 * entries: Help and back, resuming to the same tip state with its box height kept, Options without
 * element 7, and quitting, which a no leaves in the game and a yes ends.
 */
package com.rentenex.CMO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import org.junit.Test;

public class InGameMenuTest extends GameTest {
    @Test
    public void pauseOrBackOpensItsEntriesWork() {
        toMainMenu(false);
        startFirstLevel(1, 17);
        continueTap();
        assertTrue("the tip", waitState(3));
        // The tip's box height is kept to check that resuming shows the tip in the same box rather
        // than one sized for other text.
        int tipHeight = MrGame.p_tbBorderHeight;

        host.tap(RIGHT_SOFT_X, SOFT_Y); // the pause key
        assertTrue(until(() -> menu() == 2 && !MrGame.p_gameDisplay, 3000));
        assertEquals(4, MrGame.p_em_currentMenuLength);
        select(3);
        assertTrue(until(() -> menu() == 5, 3000));
        host.key(KeyEvent.KEYCODE_BACK);
        assertTrue(until(() -> menu() == 2, 3000));
        select(8);
        assertTrue("back to the game", until(() -> MrGame.p_gameDisplay, 3000));
        assertEquals(3, MrGame.logic_gameState);
        assertEquals("the tip in its own box", tipHeight, MrGame.p_tbBorderHeight);
        toCatcherTurn();

        host.key(KeyEvent.KEYCODE_BACK);
        assertTrue(until(() -> menu() == 2 && !MrGame.p_gameDisplay, 3000));
        select(2);
        assertTrue(until(() -> menu() == 1, 3000));
        // A position of -1 means Options does not list element 7 while a game is on.
        assertEquals("no reset in a game", -1, position(7));
        host.key(KeyEvent.KEYCODE_BACK);
        assertTrue(until(() -> menu() == 2, 3000));

        select(9);
        assertEquals("Quit to main menu?", MrGame.p_em_confirmText);
        host.tap(RIGHT_SOFT_X, SOFT_Y);
        assertTrue(until(() -> !MrGame.p_em_confirming, 3000));
        assertTrue(MrGame.p_inGame);
        // The same entry asked again, now answered yes, is what leaves the game.
        select(9);
        host.tap(LEFT_SOFT_X, SOFT_Y);
        assertTrue(until(() -> !MrGame.p_inGame && menu() == 0, 5000));
    }
}
