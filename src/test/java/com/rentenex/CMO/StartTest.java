/*
 * Follows a fresh start: the sound question appears during the intro, and answering no leaves the
 * sound option at 0. The intro then moves to its second screen without input, and a tap skips it
 * to the main menu. That menu has no Continue entry, since no session exists yet, but shows its
 * other entries.
 */
package com.rentenex.CMO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends GameTest {
    @Test
    public void loadingThenSoundQuestionThenSkippableIntroThenMainMenu() {
        launch();
        assertEquals("Loading", MrGame.p_allTexts[18]);
        assertTrue(MrGame.p_em_introMode && MrGame.p_em_confirming);
        assertEquals("Turn sound on?", MrGame.p_em_confirmText);

        host.tap(RIGHT_SOFT_X, SOFT_Y); // "no"
        assertTrue(until(() -> MrGame.p_gameIntroInited && !MrGame.p_em_confirming, 5000));
        assertEquals(0, MrGame.p_options[0]);
        assertEquals(0, MrGame.intro_state);
        assertTrue("second intro screen", until(() -> MrGame.intro_state == 1, 6000));

        host.tap(240, 400); // skip
        assertTrue(until(() -> !MrGame.p_em_introMode && menu() == 0, 5000));
        assertEquals("no Continue without a session", -1, position(0));
        assertTrue(position(1) >= 0 && position(15) >= 0 && position(4) >= 0);
    }
}
