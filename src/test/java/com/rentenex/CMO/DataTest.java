/*
 * Checks the game's data through MrGame's own static loaders, without driving the game by input:
 * setup creates the activity, then loads the index tables, the main data and text groups 1 to 3,
 * and each test reads the static tables these fill. One test walks the menu tree from four roots
 * and checks that listed menus and elements are reached and have texts. Another paints the main
 * menu into a bitmap and counts white pixels in element 15's row. The last loads each level of
 * each difficulty and checks its bytes and that the mouse has a move.
 */
package com.rentenex.CMO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import java.util.HashSet;
import java.util.Set;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The game's data files as MrGame's own code reads them: menus and texts, fonts, levels. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DataTest {
    @Before
    public void load() {
        // Only onCreate is run here; the static loaders that follow fill the tables every test in
        // this class reads.
        Robolectric.buildActivity(MrGame.class).create();
        MrGame.p_loadIndexTables();
        MrGame.p_loadMain();
        // Groups 1, 2 and 3 are loaded in turn; the bound 4 is exclusive.
        for (int g = 1; g < 4; g++)
            MrGame.txt_loadGroup(g);
    }

    /**
     * Each element owns four consecutive entries of p_indexTable2 from 1383 + element * 4, and the
     * one at offset 3 indexes p_allTexts; element 6 reads entry 1383 + 24 + 3 = 1410.
     */
    static String label(int element) {
        return MrGame.p_allTexts[MrGame.p_indexTable2[1383 + element * 4 + 3]];
    }

    /** Walks the menus from the main menu through submenu elements; returns the menus seen. */
    static void walk(int menu, Set<Integer> menus, Set<Integer> elements) {
        // Set.add gives false for a menu already seen, which stops the recursion on cycles and on
        // menus shared by several roots; the results gather in the two sets passed in, as nothing
        // is returned.
        if (!menus.add(menu))
            return;
        // A topic of -1 means the menu has none; any other value must index a non-empty text.
        assertTrue("menu " + menu + " topic", MrGame.em_getMenuTopic(menu) == -1
                || !MrGame.p_allTexts[MrGame.em_getMenuTopic(menu)].isEmpty());
        // Menus of a type other than 0 are recorded but their elements are not walked.
        if (MrGame.em_getMenuType(menu) != 0)
            return;
        for (int pos = 0; pos < MrGame.em_getElementAmount(menu); pos++) {
            int e = MrGame.em_getElementIdAtPos(menu, pos);
            // Negative ids are skipped and not recorded.
            if (e < 0)
                continue;
            elements.add(e);
            assertFalse("element " + e + " has a label", label(e).isEmpty());
            // An element whose first entry is 1 leads to the menu id in its second entry, and the
            // walk descends into it depth first.
            if (MrGame.p_indexTable2[1383 + e * 4] == 1)
                walk(MrGame.p_indexTable2[1383 + e * 4 + 1], menus, elements);
        }
    }

    @Test
    public void menuTreeReachesEveryMenuAndEveryElementHasItsText() {
        MrGame.p_customizationStuff(); // inserts "more games"
        Set<Integer> menus = new HashSet<>(), elements = new HashSet<>();
        // Walking from four roots reaches menus not linked from menu 0; since the sets are shared,
        // a menu met again is checked only once.
        walk(0, menus, elements);
        walk(2, menus, elements);
        walk(12, menus, elements);
        walk(6, menus, elements);
        // Only these ids are required; reaching other menus as well does not fail the test.
        for (int m : new int[] {0, 1, 2, 3, 5, 6, 7, 11, 12})
            assertTrue("menu " + m, menus.contains(m));
        for (int e : new int[] {0, 1, 2, 3, 4, 5, 7, 8, 9, 13, 14, 15, 16, 17, 18, 19})
            assertTrue("element " + e, elements.contains(e));
        // Text 3 is filled at parameter 1 with element 6's label.
        assertEquals("Turn sound on?", MrGame.txt_stringParam(MrGame.p_allTexts[3], label(6), 1));
        assertEquals("statistics text box source", 3, MrGame.em_getElementAmount(11));
        assertTrue(MrGame.emi_getTextBoxText(0).startsWith("\u0016Statistics"));
        // Texts 1 to 98 must be loaded; index 0 and 99 onward are not checked.
        for (int t = 1; t < 99; t++)
            assertTrue("text " + t, MrGame.p_allTexts[t] != null);
    }

    @Test
    public void mainMenuPaintDrawsTheLabelGlyphsInTheirRow() {
        // Intro mode is cleared before menu_start so the main menu's list is what gets painted.
        MrGame.p_em_introMode = false;
        MrGame.menu_start(); // the main menu
        Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // The canvas set here is where menu_paint is expected to draw, so the frame lands in the
        // bitmap.
        MrGame.p_activeGraphics = new Canvas(screen);
        MrGame.menu_paint();

        // position, from GameTest, is element 15's index in the current list; its row starts at
        // the text box top plus that many rows of font 3's height.
        int h = MrGame.gfx_getFontHeight(3), pos = GameTest.position(15);
        int width = MrGame.gfx_stringWidth(3, label(15)), top = MrGame.emi_getTextboxTopLimit() + pos * h;
        // These bounds keep the pixel count meaningful: a tiny font or label could pass with too
        // few pixels.
        assertTrue(width > 60 && h > 20 && pos > 0);
        int inside = 0, outside = 0;
        for (int y = top; y < top + h; y++)
            for (int x = 0; x < 480; x++)
                if (screen.getPixel(x, y) == 0xffffffff) { // the glyphs' fill
                    // The band is centred on x = 240, half the 480-pixel width, with 3 pixels of
                    // slack each side; a label 100 wide gives 187 to 293.
                    if (x >= 240 - width / 2 - 3 && x <= 240 + width / 2 + 3)
                        inside++;
                    else
                        outside++;
                }
        assertTrue("glyph pixels of \"" + label(15) + "\": " + inside, inside > 100);
        // Any pure white pixel in the row outside the band fails, so nothing else in that row may
        // use that colour.
        assertEquals(0, outside);
    }

    @Test
    public void everyLevelIsWithinTheFieldAndPlayable() {
        // Each difficulty 0 to 2 gets a session at level 1 and game_start before its levels are
        // read, and game_unload after level 70.
        for (int difficulty = 0; difficulty < 3; difficulty++) {
            MrGame.session_startNewSpFromLevel(difficulty, 1);
            MrGame.game_start();
            for (int level = 1; level <= 70; level++) {
                byte[] data = MrGame.LevelsData_getData(level, difficulty);
                String name = "difficulty " + difficulty + " level " + level;
                // Bytes 1 and 2 are counts, and the array holds 3 bytes plus both; counts 4 and 5
                // give 12 bytes.
                assertEquals(name, 3 + data[1] + data[2], data.length);
                Set<Integer> cells = new HashSet<>();
                for (int i = 0; i < data.length; i++)
                    if (i != 1 && i != 2) {
                        assertTrue(name, data[i] >= 0 && data[i] < 60);
                        assertTrue(name + ": one use per cell", cells.add((int) data[i]));
                    }
                // The level number is set and the map cleared before each load, so the previous
                // level's cells cannot carry into this check.
                MrGame.session_spLevel = level;
                MrGame.map_clear();
                MrGame.map_loadLevel(level, difficulty);
                // Actor 0 is the mouse and typeCustomA holds its cell, as mouseCell in GameTest
                // also reads it.
                int mouse = MrGame.map_actors[0].typeCustomA;
                for (int dir = 0; dir < 6; dir++) {
                    // A negative result means no cell lies that way and is not a failure.
                    int n = MrGame.map_getCellInDirection(mouse, dir, false);
                    assertFalse(name + ": no hole next to the mouse", n >= 0 && MrGame.cell_isHole(MrGame.map_cells[n]));
                }
                // Only a result of -1 fails; any other move the mouse can make passes.
                assertNotEquals(name + ": a way to a hole", -1, MrGame.mouse_makeMove(MrGame.map_actors[0]));
            }
            MrGame.game_unload();
        }
    }
}
