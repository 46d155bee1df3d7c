/*
 * Drives the game from the main menu through two sliding text pages and then the get action. Each
 * step checks the page text, the scroll position or, once the app has ended, the browser intent it
 * started. The last line checks that quote characters are dropped from an address while the rest
 * is kept.
 */
package com.rentenex.CMO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import org.junit.Test;

public class MoreGamesTest extends GameTest {
    @Test
    public void pagesSlideAndGetOpensThePageInTheBrowser() {
        toMainMenu(false);
        select(13);
        // The page text is compared only after both the menu and the slide state have reached
        // their expected values, that is, after the slide has finished.
        assertTrue(until(() -> menu() == 7 && MrGame.customization_slideState == 2, 3000));
        assertEquals(MrGame.p_allTexts[49], MrGame.p_tb_text);
        host.key(KeyEvent.KEYCODE_DPAD_UP); // the text is at its top: nothing
        assertEquals(0, MrGame.p_tb_scroll);

        continueTap(); // next
        assertTrue(until(() -> menu() == 8 && MrGame.customization_slideState == 2, 3000));
        assertEquals(MrGame.p_allTexts[50], MrGame.p_tb_text);

        host.tap(RIGHT_SOFT_X, SOFT_Y); // get
        // The get tap ends the app, so the started activity is read only once host.ended() reports
        // true.
        assertTrue("the app ends", host.waitFor(host::ended, 5000));
        Intent browser = shadowOf(host.game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/games/2", browser.getDataString());
        assertEquals("https://example.com/?q=2", MrGame.customization_stripQuotes("https://example.com/?q=\"2\""));
    }
}
