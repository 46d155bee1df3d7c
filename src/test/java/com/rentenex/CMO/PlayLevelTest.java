/*
 * Plays easy levels 1 and 2 through the real UI. Level 1 is won by trapping the mouse's only free
 * neighbour, which unlocks level 2 and counts one win. Level 2 is lost on purpose by trapping
 * cells far from the mouse each turn until it escapes, after which continuing restarts the same
 * level rather than moving on.
 */
package com.rentenex.CMO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import org.junit.Test;

public class PlayLevelTest extends GameTest {
    @Test
    public void trapsMouseAnswersWinUnlocksNextAndEscapeRestarts() {
        toMainMenu(false);
        startFirstLevel(1, 17);
        toCatcherTurn();
        assertEquals("easy level 1 leaves one way out", 1, freeNeighbours().size());

        int trap = 0;
        // Finds the first cell that already holds a trap (type 2); placing another trap there must
        // leave the state and the trap count as they were.
        while (MrGame.map_cells[trap].type != 2)
            trap++;
        tapCell(trap); // occupied: refused
        host.tap(240, 120); // outside the field: nothing
        assertEquals(4, MrGame.logic_gameState);
        assertEquals(0, MrGame.stats_trapsSet);

        tapCell(mouseCell()); // the mouse jumps
        assertTrue(until(() -> MrGame.logic_gameState == 5, 3000));
        assertTrue(waitState(4));

        // typeCustomA of actor 1 follows the arrow keys: up then down brings it back to where it
        // started, and SPACE traps the cell it holds.
        int cursor = MrGame.map_actors[1].typeCustomA;
        host.key(KeyEvent.KEYCODE_DPAD_UP);
        assertNotEquals(cursor, MrGame.map_actors[1].typeCustomA);
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(cursor, MrGame.map_actors[1].typeCustomA);
        assertEquals(freeNeighbours().get(0).intValue(), cursor);
        host.key(KeyEvent.KEYCODE_SPACE); // traps the way out: the mouse is cut off
        assertTrue("catcher won", waitState(11));
        assertEquals(2, MrGame.progress_unlockedEasyLevels);
        assertEquals(1, MrGame.stats_gamesWon);
        continueTap();
        assertTrue("next level", until(() -> MrGame.session_spLevel == 2 && MrGame.logic_gameState == 1, 5000));

        toCatcherTurn();
        // Caps the game at 20 turns. Each turn waits until it is the catcher's turn again (state
        // 4) or the round has ended (state 11 or above), so the loop leaves as soon as the mouse
        // escapes.
        for (int turn = 0; turn < 20 && MrGame.logic_gameState == 4; turn++) {
            tapCell(farthestEmptyCell());
            until(() -> MrGame.logic_gameState == 4 || MrGame.logic_gameState >= 11, 5000);
        }
        assertEquals("the mouse escaped", 12, MrGame.logic_gameState);
        assertEquals(1, MrGame.stats_gamesLost);
        continueTap();
        assertTrue("the level restarts", until(() -> MrGame.logic_gameState == 1, 5000));
        assertEquals(2, MrGame.session_spLevel);
    }

    /** An empty cell far from the mouse, so the trap leaves its way to a hole open. */
    static int farthestEmptyCell() {
        // Scans all 60 cells for the empty one with path above 2 that lies farthest from the mouse
        // by squared distance. path counts steps to the nearest hole as map_calculateSafeCells
        // sets it (0 on a hole), so a trap there does not block the mouse's nearest way out. The
        // strict comparison keeps the first cell among ties, and -1 is returned if no cell
        // qualifies.
        int best = -1, bestDist = -1;
        for (int c = 0; c < 60; c++) {
            MrGame.Cell cell = MrGame.map_cells[c];
            int dx = cell.x - MrGame.map_cells[mouseCell()].x, dy = cell.y - MrGame.map_cells[mouseCell()].y;
            if (MrGame.cell_isEmpty(cell) && cell.path > 2 && dx * dx + dy * dy > bestDist) {
                best = c;
                bestDist = dx * dx + dy * dy;
            }
        }
        return best;
    }
}
