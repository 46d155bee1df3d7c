/*
 * Drives the main menu by soft keys, DPAD keys, ENTER, back and touch, checking the pointed
 * element, the OK icon while held and after release, wrap-around, a tap below the list, and
 * scrolling once a 480x480 screen makes the list longer than the lines shown.
 */
package com.rentenex.CMO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import org.junit.Test;

public class MenusTest extends GameTest {
    static int pointed() {
        // The pointer indexes the current list, so this gives the element id, not its position.
        return MrGame.p_em_currentMenuElements[MrGame.p_em_currentMenuPointer];
    }

    /** A pixel of a soft-key icon as the data holds it, clear of its word. */
    static int iconPixel(int image) {
        // The icon's image is found in p_indexTable2 from entry 651, so images 23 and 24 use
        // entries 674 and 675.
        return MrGame.p_allImages[MrGame.p_indexTable2[651 + image]].getPixel(18, 22);
    }

    @Test
    public void keysAndTouchMoveSelectScrollAndGoBack() {
        toMainMenu(false);
        assertEquals(1, pointed()); // Continue is hidden, so Single player comes first
        // press settles without releasing, so the shot shows the held icon.
        host.press(LEFT_SOFT_X, SOFT_Y);
        assertEquals("held: the pressed OK icon", iconPixel(24), host.shot().getPixel(20, 770));
        host.release(LEFT_SOFT_X, SOFT_Y);
        assertTrue("OK selects", until(() -> menu() == 12, 3000));
        assertEquals("up: the normal OK icon", iconPixel(23), host.shot().getPixel(20, 770));
        host.key(KeyEvent.KEYCODE_BACK);
        assertTrue(until(() -> menu() == 0, 3000));
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(15, pointed());
        host.key(KeyEvent.KEYCODE_DPAD_UP);
        host.key(KeyEvent.KEYCODE_DPAD_UP);
        // Down from element 1 gives 15; two ups go back past the first entry and wrap to element
        // 4.
        assertEquals("wraps to the last entry", 4, pointed());

        select(2);
        assertTrue("touch opens Options", until(() -> menu() == 1, 3000));
        host.tap(RIGHT_SOFT_X, SOFT_Y);
        assertTrue("the back soft key", until(() -> menu() == 0, 3000));

        while (pointed() != 3)
            host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        host.key(KeyEvent.KEYCODE_ENTER);
        assertTrue("ENTER opens Help", until(() -> menu() == 5, 3000));
        host.key(KeyEvent.KEYCODE_BACK);
        assertTrue(until(() -> menu() == 0, 3000));

        // A tap at y 650 is below the last entry, so the menu stays at 0.
        host.tap(240, 650); // below the entries: nothing
        assertEquals(0, menu());

        host.size(480, 480); // now the list is longer than the screen
        assertEquals(5, MrGame.p_em_maxLines);
        host.drag(240, 330, 240, 230);
        // With 8 entries and 5 lines the most is 3 rows, and p_em_scroll keeps 10 fractional bits;
        // rows 60 high give 3 * 60 << 10 = 184320.
        assertEquals("dragged to the end", (8 - 5) * MrGame.em_getCurrentMenuElementHeight() << 10, MrGame.p_em_scroll);
        int pointer = MrGame.p_em_currentMenuPointer;
        host.tap(240, 170); // the up arrow
        // Tapping the up arrow moves the pointer up by one and leaves the main menu open.
        assertTrue(until(() -> MrGame.p_em_currentMenuPointer == pointer - 1, 3000));
        assertEquals(0, menu());
    }
}
