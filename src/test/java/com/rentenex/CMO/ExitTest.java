/*
 * Drives the exit from the main menu: back raises the exit confirmation and the right soft key
 * declines it, leaving the game running; element 4 then asks again and the left soft key accepts,
 * which ends the process, clears the game thread and writes the options file.
 */
package com.rentenex.CMO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import java.io.File;
import org.junit.Test;

public class ExitTest extends GameTest {
    @Test
    public void exitIsAskedThenSavesOptionsAndEnds() {
        toMainMenu(false);
        File options = new File(host.game.getFilesDir(), "ropt");
        // The options file is absent before exit, so its 3 bytes at the end can only come from the
        // save on exit.
        assertFalse(options.exists());

        host.key(KeyEvent.KEYCODE_BACK); // back on the main menu asks to exit
        assertEquals("Exit?", MrGame.p_em_confirmText);
        host.tap(RIGHT_SOFT_X, SOFT_Y); // no
        assertTrue(until(() -> !MrGame.p_em_confirming, 3000));
        assertFalse(host.ended());

        select(4);
        assertTrue(MrGame.p_em_confirming);
        host.tap(LEFT_SOFT_X, SOFT_Y); // yes
        assertTrue(host.waitFor(host::ended, 5000));
        assertNull(MrGame.p_thread);
        assertEquals(3, options.length());
    }
}
