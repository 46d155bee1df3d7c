/*
 * Opens Help from the main menu and scrolls its text box by the DPAD keys, the on-screen down
 * arrow and a drag, checking that the current line and scroll offset rise from the top. It then
 * goes back and opens element 14 to check how its text ends.
 */
package com.rentenex.CMO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import org.junit.Test;

public class HelpAboutTest extends GameTest {
    @Test
    public void textBoxesScrollByArrowsKeysAndDrag() {
        toMainMenu(false);
        select(3);
        assertTrue(until(() -> menu() == 5, 3000));
        assertTrue("longer than its box", MrGame.p_tb_lineCount > 1);
        host.key(KeyEvent.KEYCODE_DPAD_UP); // already at the top
        assertEquals(0, MrGame.p_tbCurrentLine);

        host.tap(240, 705); // the down arrow
        assertTrue(until(() -> MrGame.p_tb_scroll > 0, 3000));
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(until(() -> MrGame.p_tbCurrentLine >= 2 && !MrGame.p_tb_isScrolling(), 3000));
        int scroll = MrGame.p_tb_scroll;
        // Dragging up by 200 pixels moves the text past where the keys left it.
        host.drag(240, 600, 240, 400);
        assertTrue("dragged further", MrGame.p_tb_scroll > scroll);
        host.key(KeyEvent.KEYCODE_BACK);
        assertTrue(until(() -> menu() == 0, 3000));

        select(14);
        assertTrue(until(() -> menu() == 3, 3000));
        assertTrue(MrGame.p_tb_text.endsWith("\n\nVersion 1.0"));
    }
}
