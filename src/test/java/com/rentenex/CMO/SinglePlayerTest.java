/*
 * Walks from new game through the easy difficulty into the level selector using taps, drags and
 * keys. Arrow taps slide the grid one row, BACK returns to the difficulty menu, and the cursor
 * wraps between the first and last rows. Locked levels do not start. Entering level 1 shows its
 * title, then a tutorial text, and then reaches state 4.
 */
package com.rentenex.CMO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import org.junit.Test;

public class SinglePlayerTest extends GameTest {
    @Test
    public void newGameDifficultyLevelSelectorAndFirstLevel() {
        toMainMenu(false);
        select(1);
        assertTrue(until(() -> menu() == 12, 3000));
        select(17); // easy
        assertTrue(until(() -> menu() == 6, 3000));
        assertEquals(0, MrGame.menu_difficultySelected);

        // One grid row in pixels, computed as in RulesTest, so the tapped arrow must move the view
        // by exactly this amount.
        int row = (800 - 120 - MrGame.emi_getTextboxTopLimit()) / 4;
        host.tap(240, 705); // the down arrow: the grid and the cursor go one row down
        // The offset is read only after lvlsel_didUseLastInterpolationValue turns true, so the
        // slide has finished before the check.
        assertTrue(until(() -> MrGame.lvlsel_didUseLastInterpolationValue, 3000));
        assertEquals(row, MrGame.lvlsel_viewOffsetY);
        assertEquals(1, MrGame.lvlsel_cursorV);
        host.tap(240, 80); // the up arrow
        assertTrue(until(() -> MrGame.lvlsel_didUseLastInterpolationValue, 3000));
        assertEquals(0, MrGame.lvlsel_viewOffsetY);
        host.key(KeyEvent.KEYCODE_BACK);
        assertTrue("BACK leaves the selector", until(() -> menu() == 12, 3000));
        select(17);
        assertTrue(until(() -> menu() == 6, 3000));

        host.drag(240, 600, 240, 300);
        assertTrue("dragged down the grid", until(() -> MrGame.lvlsel_topRow >= 1
                && MrGame.lvlsel_didUseLastInterpolationValue, 3000)); // the slide to the row has ended
        host.key(KeyEvent.KEYCODE_DPAD_UP); // from the first row to the last
        // The cursor keeps column 0, so row 17 gives level 17 * 4 + 0 + 1 = 69.
        assertEquals(17, MrGame.lvlsel_cursorV);
        assertEquals(69, MrGame.level_selector_getSelectedLevel());
        host.key(KeyEvent.KEYCODE_ENTER);
        assertFalse("level 69 is locked", MrGame.p_inGame);
        host.key(KeyEvent.KEYCODE_DPAD_DOWN); // from the last row to the first
        // Down from row 17 wraps to row 0 and scrolls the grid back to the top, selecting level 1.
        assertEquals(0, MrGame.lvlsel_topRow);
        assertEquals(1, MrGame.level_selector_getSelectedLevel());

        // A first tap on a level only moves the cursor there; the second tap on the same cell is
        // the one that would start it, but level 2 is locked.
        host.tap(195, 181); // level 2: the cursor moves
        assertEquals(2, MrGame.level_selector_getSelectedLevel());
        host.tap(195, 181); // locked: nothing starts
        assertFalse(MrGame.p_inGame);
        assertEquals(6, menu());

        // LEFT moves back to level 1, which is unlocked, and ENTER starts it.
        host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        host.key(KeyEvent.KEYCODE_ENTER);
        assertTrue("level 1 starts", until(() -> MrGame.p_inGame && MrGame.logic_gameState == 1, 10000));
        assertEquals(1, MrGame.session_spLevel);
        assertTrue(MrGame.logic_textBoxText.startsWith("Level 1 of 70"));
        continueTap();
        assertTrue("tutorial", waitState(3));
        assertEquals(MrGame.p_allTexts[95], MrGame.logic_textBoxText);
        continueTap();
        assertTrue(waitState(4));
    }
}
