/*
 * Turns sound on at start, then checks that the select and back sounds play in the menus. It also
 * checks that placing a trap and a catcher's win each play one sound from their range. After sound
 * is turned off in the options, a whole turn on the next level must play no sound at all.
 */
package com.rentenex.CMO;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import org.junit.Test;
import org.robolectric.shadows.ShadowSoundPool;

public class SoundsTest extends GameTest {
    /**
     * True if any of sfx_first to sfx_last, both bounds included, was played.
     */
    static boolean played(ShadowSoundPool pool, int first, int last) {
        for (int n = first; n <= last; n++)
            if (pool.wasResourcePlayed(resource(n)))
                return true;
        return false;
    }

    /**
     * Looks up the id of sfx_n by reflection on R.raw, so a name with no such field fails the test
     * with an AssertionError.
     */
    static int resource(int n) {
        try {
            return R.raw.class.getField("sfx_" + n).getInt(null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void menuAndGameSoundsPlayWhileOnAndNotWhileOff() {
        toMainMenu(true);
        ShadowSoundPool pool = shadowOf(MrGame.soundPool);
        select(2);
        assertTrue(until(() -> menu() == 1, 3000));
        assertTrue("select", pool.wasResourcePlayed(R.raw.sfx_1));
        host.key(KeyEvent.KEYCODE_BACK);
        assertTrue("back", until(() -> pool.wasResourcePlayed(R.raw.sfx_0), 3000));

        startFirstLevel(1, 17);
        toCatcherTurn();
        tapCell(freeNeighbours().get(0));
        assertTrue(waitState(11));
        assertTrue("trap set", played(pool, 13, 15));
        assertTrue("catcher won", played(pool, 16, 18));

        host.tap(RIGHT_SOFT_X, SOFT_Y);
        assertTrue(until(() -> menu() == 2, 3000));
        select(2);
        assertTrue(until(() -> menu() == 1, 3000));
        select(5); // sound off
        assertTrue(until(() -> MrGame.p_options[0] == 0, 3000));
        // Clears the played list after sound is off, so the final check sees only sounds from the
        // steps that follow.
        pool.clearPlayed();
        host.key(KeyEvent.KEYCODE_BACK);
        select(8);
        assertTrue(until(() -> MrGame.p_gameDisplay, 3000));
        continueTap();
        assertTrue(until(() -> MrGame.session_spLevel == 2 && MrGame.logic_gameState == 1, 5000));
        toCatcherTurn();
        tapCell(PlayLevelTest.farthestEmptyCell());
        assertTrue(until(() -> MrGame.logic_gameState == 4 || MrGame.logic_gameState >= 11, 5000));
        assertFalse("nothing while off", played(pool, 0, 20));
    }
}
