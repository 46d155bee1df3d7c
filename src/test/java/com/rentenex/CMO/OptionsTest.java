/*
 * Checks through the options menu that each sound toggle flips p_options[0] and writes it at once
 * to the ropt file. It also checks that the reset entry asks before acting: declining keeps the
 * saved progress, while accepting brings unlocked easy levels back to 1, sets the four counters to
 * 0 and hides Continue in the main menu.
 */
package com.rentenex.CMO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

public class OptionsTest extends GameTest {
    /**
     * Reads the whole options file from the app's files directory; byte 0 holds the sound flag,
     * which the test compares with p_options[0] after each toggle.
     */
    byte[] optionsFile() throws Exception {
        return Files.readAllBytes(new File(host.game.getFilesDir(), "ropt").toPath());
    }

    @Test
    public void soundToggleIsKeptAndResetIsAsked() throws Exception {
        // Starts from a saved record with five easy levels unlocked, so Continue is shown at first
        // and the reset has progress to undo.
        savedRecord(5, 1, 1, true, 0, 5, 7, 3, 2, 0);
        toMainMenu(false);
        assertTrue(position(0) >= 0);
        select(2);
        assertTrue(until(() -> menu() == 1, 3000));

        select(5);
        assertTrue(until(() -> MrGame.p_options[0] == 1, 3000));
        assertEquals(1, optionsFile()[0]);
        select(5);
        assertTrue(until(() -> MrGame.p_options[0] == 0, 3000));
        assertEquals(0, optionsFile()[0]);

        select(7);
        assertEquals("Reset progress?", MrGame.p_em_confirmText);
        host.tap(RIGHT_SOFT_X, SOFT_Y); // no
        assertTrue(until(() -> !MrGame.p_em_confirming, 3000));
        assertEquals(5, MrGame.progress_unlockedEasyLevels);
        select(7);
        host.tap(LEFT_SOFT_X, SOFT_Y); // yes
        assertTrue(until(() -> MrGame.progress_unlockedEasyLevels == 1, 3000));
        assertArrayEquals(new int[] {0, 0, 0, 0}, new int[] {MrGame.stats_trapsSet, MrGame.stats_gamesWon,
                MrGame.stats_gamesLost, MrGame.stats_multiplayerMatchesPlayed});
        host.key(android.view.KeyEvent.KEYCODE_BACK);
        assertTrue(until(() -> menu() == 0, 3000));
        assertEquals("Continue hidden", -1, position(0));
    }
}
