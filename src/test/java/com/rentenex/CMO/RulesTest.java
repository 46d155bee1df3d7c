/*
 * Calls MrGame's static rule methods on the test's own thread and checks the results against
 * values worked out by hand, from the hex field and the mouse's route to a hole up to saving, key
 * input, text layout and menu slots. Each test starts from freshly loaded tables with progress and
 * statistics reset, and any game it initialized is unloaded afterwards. This matters because
 * MrGame keeps all of this state in static fields that would otherwise carry over from one test to
 * the next.
 */
package com.rentenex.CMO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The rules the jobs rest on, through MrGame's own code on the test's thread: the activity is
 * created (so the game has its context and data) but its game thread is not started.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class RulesTest {
    @Before
    public void load() {
        // Progress and statistics are reset after the data loads because they are static fields
        // that would otherwise keep values set by an earlier test.
        Robolectric.buildActivity(MrGame.class).create();
        MrGame.p_loadIndexTables();
        MrGame.p_loadMain();
        MrGame.progress_init();
        MrGame.stats_reset();
    }

    @After
    public void unload() {
        // Unloads only when a game was initialized, so tests that never start a level skip this
        // step.
        if (MrGame.logic_isInitialized)
            MrGame.game_unload();
    }

    /** Starts a level as the game does, in single player (mode 0) or hot seat (mode 1). */
    static void level(int mode, int difficulty, int level) {
        if (mode == 0)
            MrGame.session_startNewSpFromLevel(difficulty, level);
        else
            MrGame.session_startHotSeat(difficulty, level, true);
        MrGame.game_start();
    }

    /**
     * The mouse is actor 0; its typeCustomA is the index of the cell it stands on.
     */
    static int mouse() {
        return MrGame.map_actors[0].typeCustomA;
    }

    /**
     * Clears the map, turns each listed cell into a hole (type 1) and moves the mouse onto
     * mouseCell.
     */
    static void emptyBoard(int mouseCell, int... holes) {
        MrGame.map_clear();
        for (int h : holes)
            MrGame.map_cells[h].type = 1;
        MrGame.mouse_moveToCell(MrGame.map_actors[0], mouseCell, false);
    }

    /**
     * Returns the neighbour in each of the six directions, or -1 where the field's border stops
     * the move and wrap is off.
     */
    static int[] neighbours(int cell, boolean wrap) {
        int[] res = new int[6];
        for (int dir = 0; dir < 6; dir++)
            res[dir] = MrGame.map_getCellInDirection(cell, dir, wrap);
        return res;
    }

    @Test
    public void fieldNeighboursBordersAndWrap() {
        level(0, 0, 1);
        // Columns alternate between 9 and 8 cells (0-8, 9-16, 17-25, and so on), giving 7 columns
        // of 60 cells, so map_getCellIdx(3, 2) is 26 + 2 = 28. Directions run clockwise from 0,
        // which is up: cell 30 has 29 above it, 38 and 39 in the next column, 31 below, and 22 and
        // 21 in the column before. With wrap, up from the top cell gives the last cell of the same
        // column (0 to 8, 9 to 16), and the leftward directions from column 0 give cells of the
        // last column (0 to 51).
        assertArrayEquals("corner, long column", new int[] {-1, -1, 9, 1, -1, -1}, neighbours(0, false));
        assertArrayEquals(new int[] {8, 8, 9, 1, 51, 51}, neighbours(0, true));
        assertArrayEquals("short column top", new int[] {-1, 17, 18, 10, 1, 0}, neighbours(9, false));
        assertEquals(16, MrGame.map_getCellInDirection(9, 0, true));
        assertArrayEquals("last column, last row", new int[] {58, -1, -1, -1, -1, 50}, neighbours(59, false));
        assertEquals(8, MrGame.map_getCellInDirection(59, 2, true));
        assertArrayEquals("inner cell", new int[] {29, 38, 39, 31, 22, 21}, neighbours(30, false));
        assertTrue(MrGame.map_areCellsAdjacent(30, 38));
        assertFalse(MrGame.map_areCellsAdjacent(30, 40));
        assertEquals(28, MrGame.map_getCellIdx(3, 2));
        for (int c = 0; c < 60; c++)
            assertEquals(c, MrGame.map_getCellUnderPosition(MrGame.map_cells[c].x, MrGame.map_cells[c].y));
        assertEquals("outside the field", -1, MrGame.map_getCellUnderPosition(5, 100));
        // Points below the last cell of a column but still above the field's bottom edge must also
        // give -1, for both long and short columns.
        int bottom = MrGame.map_gameFieldY + MrGame.map_gameFieldHeight;
        assertEquals("below an even column's last cell", -1, MrGame.map_getCellUnderPosition(MrGame.map_cells[8].x, bottom));
        assertEquals("below an odd column's last cell", -1, MrGame.map_getCellUnderPosition(MrGame.map_cells[16].x, bottom - 30));
    }

    @Test
    public void mouseTakesItsShortestWayAndIsStuckWhenCutOff() {
        level(0, 0, 1);
        // Hole at 4 (column 0, row 4), mouse at 21 (column 2, row 4). path counts steps to the
        // hole: 0 on the hole, 1 at 12, 2 at 21.
        emptyBoard(21, 4);
        MrGame.map_calculateSafeCells();
        assertEquals(0, MrGame.map_cells[4].path);
        assertEquals(1, MrGame.map_cells[12].path);
        assertEquals(2, MrGame.map_cells[21].path);
        // Cells 12 and 13 are both neighbours of 21 with path 1, so either one is a correct step.
        int move = MrGame.mouse_makeMove(MrGame.map_actors[0]);
        assertTrue("one step nearer the hole: " + move, move == 12 || move == 13);

        MrGame.mouse_moveToCell(MrGame.map_actors[0], 12, false);
        assertEquals("a hole next to it wins", 4, MrGame.mouse_makeMove(MrGame.map_actors[0]));

        emptyBoard(21, 4);
        // Trapping all six neighbours of 21 leaves no move. Freeing 29 then opens one exit, and
        // the mouse takes it even though the way to the hole now leads around the traps.
        for (int n : neighbours(21, false))
            MrGame.map_cells[n].type = 2;
        assertEquals("cut off: no move", -1, MrGame.mouse_makeMove(MrGame.map_actors[0]));
        MrGame.map_cells[29].type = 0; // one way out, round the traps
        assertEquals(29, MrGame.mouse_makeMove(MrGame.map_actors[0]));
    }

    @Test
    public void trapsGoOnEmptyCellsOnlyAndTheMouseCellMakesItJump() {
        level(0, 0, 1);
        // Placement is tried from state 4, the state the UI tests wait for before they tap a cell.
        MrGame.logic_changeState(4);
        assertFalse("the mouse's cell is not empty", MrGame.cell_isEmpty(MrGame.map_cells[mouse()]));
        int trap = 0;
        while (MrGame.map_cells[trap].type != 2)
            trap++;
        MrGame.logic_tryPlaceTrap(trap);
        assertEquals(4, MrGame.logic_gameState);
        assertEquals(0, MrGame.stats_trapsSet);

        // Choosing the mouse's own cell moves to state 5 and records 4 as the state to return to.
        MrGame.logic_tryPlaceTrap(mouse());
        assertEquals(5, MrGame.logic_gameState);
        assertEquals(4, MrGame.logic_mouseTeasingReturnState);

        MrGame.logic_changeState(4);
        int empty = 0;
        while (!MrGame.cell_isEmpty(MrGame.map_cells[empty]) || MrGame.map_areCellsAdjacent(empty, mouse()))
            empty++;
        // A valid placement moves to state 6, turns the cell into a trap, counts it and sets a
        // non-negative logic_mouseTarget for the mouse's reply.
        MrGame.logic_tryPlaceTrap(empty);
        assertEquals(6, MrGame.logic_gameState);
        assertEquals(2, MrGame.map_cells[empty].type);
        assertEquals(1, MrGame.stats_trapsSet);
        assertTrue("the mouse has its answer", MrGame.logic_mouseTarget >= 0);
    }

    @Test
    public void roundStatesInBothModesAndTheLastLevel() {
        level(0, 0, 1);
        MrGame.logic_mouseTarget = MrGame.mouse_getEmptyNeighbour(MrGame.map_actors[0]);
        MrGame.logic_changeState(7);
        assertEquals("single player skips the mouse pop-up", 10, MrGame.logic_gameState);
        // Single player: continuing after a win (11) starts the next level at state 1, while
        // continuing after a loss (12) replays the same level.
        MrGame.logic_changeState(11);
        assertTrue(MrGame.logic_tryContinueSelected());
        assertEquals(2, MrGame.session_spLevel);
        assertEquals(1, MrGame.logic_gameState);
        MrGame.logic_changeState(12);
        MrGame.logic_tryContinueSelected();
        assertEquals("a loss restarts the level", 2, MrGame.session_spLevel);
        // Level 70 is the last level, so continuing after a win there gives state 13 instead of a
        // next level.
        MrGame.session_spLevel = 70;
        MrGame.logic_changeState(11);
        MrGame.logic_tryContinueSelected();
        assertEquals(13, MrGame.logic_gameState);
        MrGame.game_unload();

        MrGame.menu_newGameStarted = true;
        // Hot seat differs from single player: the level opens at state 0, state 7 continues to 8
        // rather than 10, and a finished round shows state 14 before the next level starts.
        // Continuing a lost round at level 70 also leads to state 13.
        level(1, 0, 1);
        assertEquals("hot seat opens with its intro", 0, MrGame.logic_gameState);
        MrGame.logic_tryContinueSelected();
        assertEquals(1, MrGame.logic_gameState);
        MrGame.logic_changeState(7);
        MrGame.logic_tryContinueSelected();
        assertEquals(8, MrGame.logic_gameState);
        MrGame.logic_changeState(11);
        MrGame.logic_tryContinueSelected();
        assertEquals("round over", 14, MrGame.logic_gameState);
        MrGame.logic_tryContinueSelected();
        assertEquals(2, MrGame.session_htLevel);
        MrGame.session_htLevel = 70;
        MrGame.logic_changeState(12);
        MrGame.logic_tryContinueSelected();
        assertEquals(13, MrGame.logic_gameState);
        MrGame.logic_changeState(5);
        assertFalse("no continue while the mouse jumps", MrGame.logic_tryContinueSelected());
    }

    @Test
    public void winningUnlocksTheNextLevelOnly() {
        // Winning level n unlocks n + 1, so winning level 5 gives 6, and a later win on level 3
        // keeps 6. Difficulty 1 keeps its own count of 1, and progress_isLevelUnlocked takes the
        // level first and the difficulty second.
        MrGame.progress_gameWon(0, 5);
        assertEquals(6, MrGame.progress_getUnlockedLevels(0));
        MrGame.progress_gameWon(0, 3);
        assertEquals("never less", 6, MrGame.progress_getUnlockedLevels(0));
        assertEquals(1, MrGame.progress_getUnlockedLevels(1));
        assertTrue(MrGame.progress_isLevelUnlocked(6, 0));
        assertFalse(MrGame.progress_isLevelUnlocked(7, 0));
        assertFalse(MrGame.progress_isLevelUnlocked(2, 2));
    }

    @Test
    public void levelSelectorCursorWrapsAndScrolls() {
        MrGame.level_selector_realInit();
        // One grid row in pixels: 800 minus 120 and the text box top, divided by the four visible
        // rows.
        int row = (800 - 120 - MrGame.emi_getTextboxTopLimit()) / 4;
        // The grid has 4 columns, so three right presses from level 1 reach level 4 and a fourth
        // wraps to level 5 on the next row.
        for (int i = 0; i < 3; i++)
            MrGame.level_selector_handleRight();
        assertEquals(4, MrGame.level_selector_getSelectedLevel());
        MrGame.level_selector_handleRight();
        assertEquals("right wraps to the next row", 5, MrGame.level_selector_getSelectedLevel());
        MrGame.level_selector_handleLeft();
        assertEquals(4, MrGame.level_selector_getSelectedLevel());
        // Down moves the cursor freely over rows 0 to 3; reaching row 4 scrolls topRow to 1 and
        // moves the view by one row height.
        MrGame.level_selector_handleDown();
        MrGame.level_selector_handleDown();
        MrGame.level_selector_handleDown();
        assertEquals(0, MrGame.lvlsel_topRow);
        MrGame.level_selector_handleDown();
        assertEquals("scrolls below the fourth row", 1, MrGame.lvlsel_topRow);
        assertEquals(row, MrGame.lvlsel_viewOffsetY);
        // From row 0, up wraps to row 17, the last of 18 rows (70 levels over 4 columns rounds up
        // to 18). topRow becomes 14, so rows 14 to 17 are shown.
        MrGame.level_selector_scrollToTop();
        MrGame.level_selector_handleUp();
        assertEquals("up from the top wraps to the bottom", 17, MrGame.lvlsel_cursorV);
        assertEquals(14, MrGame.lvlsel_topRow);
        assertTrue(MrGame.level_selector_getSelectedLevel() <= 70);
        // A cell's level is row * 4 + column + 1. Row 16, column 3 is level 68, and the cell below
        // it would be 72, beyond 70, so down wraps to row 0 instead.
        MrGame.lvlsel_cursorU = 3;
        MrGame.lvlsel_cursorV = 16;
        MrGame.level_selector_handleDown(); // 72 is no level
        assertEquals(0, MrGame.lvlsel_cursorV);
        MrGame.lvlsel_cursorU = 1;
        MrGame.lvlsel_cursorV = 17;
        // Row 17, column 1 is level 70; right from there wraps to level 1 rather than moving to
        // the empty cells after it.
        MrGame.level_selector_handleRight(); // from level 70
        assertEquals(1, MrGame.level_selector_getSelectedLevel());
    }

    @Test
    public void statisticsRatioAndRankThresholds() {
        // Each pair straddles a threshold: 100 is rank 0 and 101 is rank 1. A new rank starts one
        // point above each of 100, 500, 1000, 2000, 3500, 5000 and 7000.
        int[] points = {100, 101, 500, 501, 1000, 1001, 2000, 2001, 3500, 3501, 5000, 5001, 7000, 7001};
        int[] ranks = {0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7};
        for (int i = 0; i < points.length; i++)
            assertEquals("points " + points[i], ranks[i], MrGame.stats_getRank(points[i]));
        MrGame.stats_updateStatsArrays();
        assertEquals("no games, no division", 0, MrGame.statValues[3]);
        // Two wins and one loss in mode 0 plus one hot-seat game give 2 won, 1 lost and 1 match.
        // The ratio is 2 wins in 3 games as a whole percentage: 200 / 3 = 66 after integer
        // division.
        MrGame.stats_gameWon(0);
        MrGame.stats_gameWon(0);
        MrGame.stats_gameLost(0);
        MrGame.stats_gameWon(1); // a hot-seat match, not a win
        MrGame.stats_updateStatsArrays();
        assertArrayEquals(new int[] {0, 2, 1, 66, 1}, MrGame.statValues);
    }

    @Test
    public void savedRecordReadsBackFieldByFieldAndAShortOneKeepsTheRest() {
        // Gives each saved field a distinct value, saves, and keeps the raw bytes of file foo for
        // the truncation case below.
        MrGame.progress_unlockedEasyLevels = 7;
        MrGame.progress_unlockedMediumLevels = 3;
        MrGame.progress_unlockedHardLevels = 2;
        MrGame.session_startHotSeat(1, 5, true);
        MrGame.session_htCatcherWins = 4;
        MrGame.session_htMouseWins = 2;
        MrGame.session_spLevel = 9;
        MrGame.stats_trapsSet = 123;
        MrGame.stats_gamesWon = 4;
        MrGame.stats_gamesLost = 5;
        MrGame.stats_multiplayerMatchesPlayed = 6;
        MrGame.tutorial_shownArray[2] = true;
        MrGame.persistence_saveData();
        byte[] record = MrGame.mrg_loadData("foo");

        // Resets the in-memory state so the values checked next can only have come from the file.
        MrGame.progress_init();
        MrGame.session_init();
        MrGame.stats_reset();
        MrGame.tutorial_reset();
        MrGame.persistence_loadData();
        // Expected values in record order: easy, medium and hard unlocks, the started flag, the
        // mode (1 after startHotSeat), hot-seat difficulty and level, single-player level, mouse
        // wins, catcher wins, then the four counters.
        assertArrayEquals(new int[] {7, 3, 2, 1, 1, 1, 5, 9, 2, 4, 123, 4, 5, 6}, new int[] {
            MrGame.progress_unlockedEasyLevels, MrGame.progress_unlockedMediumLevels, MrGame.progress_unlockedHardLevels,
            MrGame.session_isGameStarted ? 1 : 0, MrGame.session_currentGameMode, MrGame.session_htDifficulty,
            MrGame.session_htLevel, MrGame.session_spLevel, MrGame.session_htMouseWins, MrGame.session_htCatcherWins,
            MrGame.stats_trapsSet, MrGame.stats_gamesWon, MrGame.stats_gamesLost, MrGame.stats_multiplayerMatchesPlayed});
        assertTrue(MrGame.tutorial_shownArray[2]);
        assertFalse(MrGame.tutorial_shownArray[0]);

        record[1] = 0; // easy 0 ...
        // The record starts with big-endian shorts, as SavedStateTest reads them. Easy 7 is stored
        // as bytes 0 and 7, so zeroing byte 1 makes it 0, and keeping 4 bytes leaves only the
        // first byte of medium.
        MrGame.mrg_saveData("foo", Arrays.copyOf(record, 4)); // ... and a record cut after medium's first byte
        MrGame.persistence_loadData();
        assertEquals("at least one level", 1, MrGame.progress_unlockedEasyLevels);
        assertEquals("fields after the cut keep their values", 3, MrGame.progress_unlockedMediumLevels);
        assertEquals(123, MrGame.stats_trapsSet);
    }

    @Test
    public void soundToggleFlipsAndIsSavedAndABadFileGivesDefaults() {
        // Action 5 flips byte 0 of the options and writes the whole 3-byte array to ropt each
        // time, so the file tracks every toggle.
        MrGame.p_options = new byte[3];
        MrGame.em_doAction(5, 1);
        assertEquals(1, MrGame.p_options[0]);
        assertArrayEquals(new byte[] {1, 0, 0}, MrGame.mrg_loadData("ropt"));
        MrGame.em_doAction(5, 1);
        assertArrayEquals(new byte[] {0, 0, 0}, MrGame.mrg_loadData("ropt"));

        // A 3-byte file keeps bytes 1 and 2 but clears byte 0. A file of any other length gives
        // all zeros.
        MrGame.mrg_saveData("ropt", new byte[] {1, 1, 1});
        MrGame.p_loadOptions();
        assertArrayEquals("sound is asked again at start", new byte[] {0, 1, 1}, MrGame.p_options);
        MrGame.mrg_saveData("ropt", new byte[] {1, 1});
        MrGame.p_loadOptions();
        assertArrayEquals(new byte[] {0, 0, 0}, MrGame.p_options);
    }

    @Test
    public void keyListsAndTheKeyQueue() {
        // mrg_isKey(code, list) tests a code against a key list: 73, 116 and 355 are in list
        // 196626, but 350 is not. The one-argument form used later reports whether a key from the
        // list is currently down.
        assertTrue(MrGame.mrg_isKey(73, 196626) && MrGame.mrg_isKey(116, 196626) && MrGame.mrg_isKey(355, 196626));
        assertFalse("a tap is not select", MrGame.mrg_isKey(350, 196626));
        assertTrue(MrGame.mrg_isKey(54, 196629) && MrGame.mrg_isKey(356, 196629));
        assertTrue(MrGame.mrg_isKey(69, 131072) && MrGame.mrg_isKey(112, 112));
        assertFalse(MrGame.mrg_isKey(70, 131072));

        MrGame game = MrGame.p_mrgame;
        MrGame.mrg_resetKeys();
        // Codes outside the queue's range, here -51 and 400, leave the counter at 0. 19 presses
        // bring it to 19, and the 20th starts the queue over at 1.
        game.keyPressed(-51);
        game.keyPressed(400);
        assertEquals("out of range codes are dropped", 0, MrGame.p_keyCounter);
        for (int i = 0; i < 19; i++)
            game.keyPressed(1);
        game.keyPressed(1);
        assertEquals("a full queue starts again", 1, MrGame.p_keyCounter);

        MrGame.mrg_resetKeys();
        // Presses and releases are only queued; they take effect when p_runKeyEvents runs, which
        // also empties the queue. A release with no press before it changes nothing.
        game.keyReleased(23); // released without a press
        MrGame.p_runKeyEvents();
        assertFalse(MrGame.p_keys[73]);
        game.keyPressed(23);
        MrGame.p_runKeyEvents();
        assertTrue(MrGame.mrg_isKey(196626));
        game.keyReleased(23);
        MrGame.p_runKeyEvents();
        assertFalse(MrGame.mrg_isKey(196626));
        assertEquals(0, MrGame.p_keyCounter);
    }

    @Test
    public void stringParametersReplaceTheirFirstPlaceOnly() {
        // Each %n marker is replaced once, at its first occurrence, so with one value the second
        // %1 stays as it was. A text without markers comes back unchanged.
        assertEquals("3 of 5", MrGame.txt_stringParam("%1 of %2", new String[] {"3", "5"}));
        assertEquals("x and %1", MrGame.txt_stringParam("%1 and %1", "x", 1));
        assertEquals("none", MrGame.txt_stringParam("none", "x", 1));
        assertEquals("Exit?", MrGame.txt_stringParam(MrGame.p_allTexts[3], "Exit", 1));
    }

    @Test
    public void textBoxBreaksLinesWithinItsWidthAndScrollsByLines() {
        String text = MrGame.p_allTexts[24];
        MrGame.p_tb_make(3, text, 200, 100, false);
        assertTrue(MrGame.p_tb_realLineCount > 10);
        // p_tb_stuff holds runs of six ints, where index 2 plus index 4 of a run must stay within
        // the 200 px width. A negative first int marks a single-int entry: stepping back 5 before
        // the loop adds 6 moves on by one.
        for (int i = 0; i < MrGame.p_tb_stuffCount; i += 6) {
            if (MrGame.p_tb_stuff[i] < 0) {
                i -= 5;
                continue;
            }
            assertTrue("run within the width", MrGame.p_tb_stuff[i + 2] + MrGame.p_tb_stuff[i + 4] <= 200);
        }
        // The start offsets of the lines must rise strictly from one line to the next.
        for (int i = 1; i < MrGame.p_tb_realLineCount; i++)
            assertTrue(MrGame.p_tb_lines[i] > MrGame.p_tb_lines[i - 1]);

        MrGame.p_tbCurrentLine = 0;
        assertTrue(MrGame.p_tb_changeLine(2));
        assertEquals(1, MrGame.p_tbCurrentLine);
        MrGame.p_tbCurrentLine = MrGame.tb_lScrollLine;
        assertFalse("stops at the last line", MrGame.p_tb_changeLine(2));
        assertEquals(MrGame.tb_lScrollLine, MrGame.p_tbCurrentLine);
        MrGame.p_tbCurrentLine = 0;
        assertFalse(MrGame.p_tb_changeLine(4));

        MrGame.p_tb_make(3, "a\nb", 200, 100, false);
        assertEquals("a newline starts a line", 3, MrGame.p_tb_realLineCount);
    }

    @Test
    public void menuElementsInsertAfterAndRemove() {
        // em_addElement(0, 13, 15) places element 13 right after element 15 and shifts the
        // following slots along, keeping 4 last. Removing 13 shifts the rest back and leaves -1 in
        // the freed last slot. The length counts 7 before the insert, one fewer than the filled
        // slots, because Continue is hidden.
        assertEquals(7, MrGame.em_getMenuLength(0)); // Continue hidden, one free slot
        MrGame.em_addElement(0, 13, 15);
        int[] slots = new int[9];
        for (int i = 0; i < 9; i++)
            slots[i] = MrGame.em_getElementIdAtPos(0, i);
        assertArrayEquals("after hot seat, exit kept", new int[] {0, 1, 15, 13, 2, 16, 3, 14, 4}, slots);
        assertEquals(8, MrGame.em_getMenuLength(0));
        MrGame.em_removeElement(0, 13);
        for (int i = 0; i < 9; i++)
            slots[i] = MrGame.em_getElementIdAtPos(0, i);
        assertArrayEquals(new int[] {0, 1, 15, 2, 16, 3, 14, 4, -1}, slots);
    }
}
