/*
 * Exercises what surrounds play: pausing and resuming the activity lands on the in-game menu, and
 * a ringing call pauses the game and stops frames until the line is idle again. Resizing to
 * 800x1280 and back switches the layout and the cell spacing. Volume keys change the music stream
 * by one step each.
 */
package com.rentenex.CMO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import org.junit.Test;

public class LifecycleTest extends GameTest {
    @Test
    public void leavingCallsSizeChangesAndVolumeKeys() {
        toMainMenu(false);
        assertTrue(MrGame.p_thread.isAlive());
        TelephonyManager tm = (TelephonyManager) host.game.getSystemService(Context.TELEPHONY_SERVICE);
        // The game's call-state listener must be the one registered with the telephony service.
        assertSame(MrGame.p_android_mrgCallStateListener, shadowOf(tm).getListener());
        startFirstLevel(1, 17);
        toCatcherTurn();

        host.pause();
        assertTrue(MrGame.p_paused);
        host.resume();
        assertTrue("in-game menu", until(() -> !MrGame.p_paused && menu() == 2 && !MrGame.p_gameDisplay, 3000));
        select(8);
        assertTrue(until(() -> MrGame.p_gameDisplay, 3000));

        host.call(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(host.waitFor(() -> MrGame.p_paused && MrGame.android_appStatus == MrGame.ANDROID_APP_STATUS_INCALL, 3000));
        // The first 300 ms let a frame in progress finish; only the second window must add no
        // frames.
        host.runFor(300);
        int frames = host.frames;
        host.runFor(300);
        assertEquals("no frames while paused", frames, host.frames);
        host.call(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(until(() -> !MrGame.p_paused && MrGame.android_appStatus == MrGame.ANDROID_APP_STATUS_STARTED
                && host.frames > frames, 3000));

        host.size(800, 1280);
        assertFalse("big screens use the image mapper", MrGame.game_isPortrait);
        // Spacing is whole-number division, 768 / 7 = 109 on the big screen and 448 / 7 = 64 at
        // 480x800.
        assertEquals(768 / 7, MrGame.map_cellDistHoriz);
        assertEquals(606, MrGame.mapImage(603));
        host.size(480, 800);
        assertTrue(MrGame.game_isPortrait);
        assertEquals(448 / 7, MrGame.map_cellDistHoriz);

        AudioManager audio = (AudioManager) host.game.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // The volume is set to 5 just before, so each key is checked against a known value.
        int volume = 5;
        host.key(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        host.key(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
