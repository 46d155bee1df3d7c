/*
 * Starts the app from a saved record and checks the loaded unlocks and counters and that Continue
 * is offered. Continue then resumes the single-player session at level 4, and the test wins it by
 * trapping the mouse's free neighbour. Finally it reads the rewritten record file to see the
 * unlock and the trap count move on.
 */
package com.rentenex.CMO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SavedStateTest extends GameTest {
    @Test
    public void progressStatisticsSessionAndTutorialsSurviveARestart() throws Exception {
        savedRecord(4, 2, 1, true, 0, 4, 9, 5, 1, 2);
        RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 24; // no world-readable files
        toMainMenu(false);
        assertEquals(4, MrGame.progress_unlockedEasyLevels);
        assertEquals(2, MrGame.progress_unlockedMediumLevels);
        assertEquals(9, MrGame.stats_trapsSet);
        assertEquals(2, MrGame.stats_multiplayerMatchesPlayed);
        assertTrue("Continue", position(0) >= 0);

        select(0);
        assertTrue(until(() -> MrGame.p_inGame && MrGame.logic_gameState == 1, 10000));
        assertEquals(4, MrGame.session_spLevel);
        continueTap();
        // Continue leads straight to state 4, with no tutorial shown in between.
        assertTrue("the first tutorial was shown before", waitState(4));
        tapCell(freeNeighbours().get(0));
        assertTrue(waitState(11));

        try (DataInputStream in = new DataInputStream(new FileInputStream(new File(host.game.getFilesDir(), "foo")))) {
            // The record starts with three shorts for the easy, medium and hard unlocks, then the
            // started flag. Easy is now 5 because level 4 was won.
            assertEquals(5, in.readShort());
            assertEquals(2, in.readShort());
            assertEquals(1, in.readShort());
            assertTrue(in.readBoolean());
            // Skips 7 bytes of session fields to reach the counters. 10 is the 9 loaded traps plus
            // the one just set.
            in.skipBytes(7);
            assertEquals(10, in.readInt());
            assertEquals(6, in.readInt());
        }
    }
}
