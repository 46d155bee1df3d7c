package com.rentenex.CMO;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A job test: launches the game once in its own JVM with the start's display, and drives it by
 * touches and keys at 480x800.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GameTest {
    static final int LEFT_SOFT_X = 50, RIGHT_SOFT_X = 430, SOFT_Y = 770;
    protected GameHost host;

    protected void launch() {
        host = new GameHost(480, 800);
        assertTrue("first frame", host.waitFor(() -> MrGame.activityInited && host.frames > 2, 30000));
    }

    /** Answers the sound question, skips the intro and waits for the main menu. */
    protected void toMainMenu(boolean sound) {
        launch();
        host.tap(sound ? LEFT_SOFT_X : RIGHT_SOFT_X, SOFT_Y);
        assertTrue("intro", until(() -> MrGame.p_gameIntroInited, 5000));
        host.key(android.view.KeyEvent.KEYCODE_ENTER);
        assertTrue("main menu", until(() -> !MrGame.p_em_introMode && menu() == 0, 5000));
    }

    static int menu() {
        return MrGame.p_em_stackPos >= 0 ? MrGame.p_em_menuStack[MrGame.p_em_stackPos] : -1;
    }

    static int position(int element) {
        for (int i = 0; i < MrGame.p_em_currentMenuLength; i++)
            if (MrGame.p_em_currentMenuElements[i] == element)
                return i;
        return -1;
    }

    /** Taps a list menu's element where the menu draws it. */
    protected void select(int element) {
        int h = MrGame.em_getCurrentMenuElementHeight();
        int pos = position(element);
        assertTrue("element " + element + " listed", pos >= 0);
        host.tap(240, MrGame.emi_getTextboxTopLimit() + pos * h + h / 2 - (MrGame.p_em_scroll >> 10));
    }

    protected void continueTap() {
        host.tap(LEFT_SOFT_X, SOFT_Y);
    }

    /**
     * Waits for cond, then for the game to finish the frame that made it true: a state change
     * clears the key queue at its end, so input given before that would be lost.
     */
    protected boolean until(java.util.function.BooleanSupplier cond, long ms) {
        return host.waitFor(cond, ms) && host.settle();
    }

    protected boolean waitState(int state) {
        return until(() -> MrGame.logic_gameState == state, 5000);
    }

    /** From the main menu: game mode element (1 single, 15 hot seat), difficulty element, level 1. */
    protected void startFirstLevel(int mode, int difficulty) {
        select(mode);
        assertTrue(until(() -> menu() == 12, 3000));
        select(difficulty);
        assertTrue(until(() -> menu() == 6, 3000));
        host.tap(105, 181);
        assertTrue("level started", until(() -> MrGame.p_inGame && MrGame.p_gameDisplay && MrGame.logic_gameState >= 0, 10000));
    }

    /** Continues through the pop-ups until the catcher may set a trap. */
    protected void toCatcherTurn() {
        for (int i = 0; i < 6 && MrGame.logic_gameState != 4; i++)
            continueTap();
        assertTrue("catcher's turn", waitState(4));
    }

    protected void tapCell(int cell) {
        host.tap(MrGame.map_cells[cell].x, MrGame.map_cells[cell].y);
    }

    static int mouseCell() {
        return MrGame.map_actors[0].typeCustomA;
    }

    /** The empty neighbours of the mouse. */
    static java.util.List<Integer> freeNeighbours() {
        java.util.List<Integer> res = new java.util.ArrayList<>();
        for (int dir = 0; dir < 6; dir++) {
            int n = MrGame.map_getCellInDirection(mouseCell(), dir, false);
            if (n >= 0 && MrGame.cell_isEmpty(MrGame.map_cells[n]))
                res.add(n);
        }
        return res;
    }

    /** Writes the saved record (file "foo") that the game reads at start, before launch. */
    static void savedRecord(int easy, int medium, int hard, boolean started, int spDifficulty, int spLevel,
            int traps, int won, int lost, int hotSeat) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        d.writeShort(easy);
        d.writeShort(medium);
        d.writeShort(hard);
        d.writeBoolean(started);
        d.write(new byte[] {0, (byte) spDifficulty, (byte) spLevel, 0, 1, 0, 0});
        d.writeInt(traps);
        d.writeInt(won);
        d.writeInt(lost);
        d.writeInt(hotSeat);
        d.write(new byte[] {0, 1, 0, 0, 0}); // auto-continue, tutorials: the first one shown
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "foo"))) {
            out.write(bytes.toByteArray());
        }
    }
}
