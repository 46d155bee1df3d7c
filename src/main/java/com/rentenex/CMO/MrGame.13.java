package com.rentenex.CMO;

import android.app.Activity;
import android.view.View;

public class MrGame extends Activity implements Runnable, View.OnTouchListener {
    public static MrGame p_mrgame;
    public static short[] p_indexTable2;

    public static boolean p_inGame;
    public static boolean paskaKasa=false;
    /**
     * dynamic_X_RES and dynamic_Y_RES are declared later, so they are still 0 when this runs and
     * the clip size starts at 0.
     */
    public static int p_clip_x = 0, p_clip_y = 0, p_clip_width = MrGame.dynamic_X_RES, p_clip_height = MrGame.dynamic_Y_RES;
    public static int p_pointer_x;
    public static int p_pointer_y;

    public static class Actor {
        short x, y;
        short drawType, index;
        short type;
        int typeCustomA, typeCustomB; //Use with caution!
        int drawCustomA, drawCustomB; //Use with caution!
        byte state;
        int moveTimer, moveDuration;
        int fp_startX, fp_startY, fp_kx, fp_ky;
        boolean isVisible;
    }
    public static void logic_tryPlaceTrap(int targetCell) {
        int mouseCell = mouse_getCellUnder(map_actors[0]);
        // Tapping the mouse's own cell enters state 5, which later returns to state 4. Occupied
        // cells other than the mouse's are ignored.
        if(targetCell == mouseCell) {
            logic_mouseTeasingReturnState = 4;
            logic_changeState(5);
        } else {
            // Only place trap if empty.
            if(cell_isEmpty(map_cells[targetCell]))
            {
                logic_trapTarget = targetCell;
                logic_changeState(6);
            }
        }
    }
    public static void logic_moveMouse(int targetCell, int mouseCell) {
        boolean empty = cell_isEmpty(map_cells[targetCell]);
        boolean isTrapOrCat = cell_isHole(map_cells[targetCell]);
        boolean adjacent = map_areCellsAdjacent(targetCell, mouseCell);

        if(targetCell == mouseCell) {
            logic_mouseTeasingReturnState = 9;
            logic_changeState(5);
        } else if(adjacent && (isTrapOrCat || empty)) {
            logic_mouseTarget = targetCell;
            logic_changeState(10);
        }
    }
    public static void logic_switchCursor(boolean turnCatcher) {
        // While cursors are hidden, both stay hidden whichever turn it is.
        if(!logic_showCursor) {
            map_actors[1].isVisible = false;
            MouseCursor_isVisible = false;
            return;
        }

        if(turnCatcher) {
            map_actors[1].isVisible = true;

            // In game mode 1, MouseCursor visibility is always the opposite of actor 1's. Other
            // modes leave it unchanged.
            if(session_currentGameMode == 1) {
                MouseCursor_isVisible = false;
            }
        } else {
            map_actors[1].isVisible = false;

            if(session_currentGameMode == 1) {
                MouseCursor_isVisible = true;
            }
        }
    }

    public static void logic_showCursors() {
        logic_showCursor = true;
        // In any state other than 4 or 9, only the flag is set and visibility waits for the next
        // switch.
        if(logic_gameState == 4) {
            logic_switchCursor(true);
        } else if(logic_gameState == 9) {
            logic_switchCursor(false);
        }
    }
    public static void logic_hideCursors() {
        logic_showCursor = false;
        map_actors[1].isVisible = false;
        if(session_currentGameMode == 1) {
            MouseCursor_isVisible = false;
        }
    }

    public static int logic_trapTarget;
    public static int logic_mouseTarget;

    public static int logic_mouseTeasingReturnState;

    public static boolean logic_showCursor;
    public static int logic_gameState, intro_state;
    public static int intro_TimeLeft;
    public static int menu_levelSelected;
    public static int menu_difficultySelected;
    public static int menu_gameModeSelected;
    public static boolean menu_newGameStarted;
    public static int dynamic_X_RES, dynamic_Y_RES;
    public static Cell map_cells[];
    public static int timedelta;
    public static Actor map_actors[];
    public static boolean MouseCursor_isVisible;
    public static int menu_cheeseTopY;
    public static int menu_cheeseBottomY;
    public static int menu_cheeseLeftX;
    public static int menu_cheeseRightX;

    public static boolean session_isGameStarted;
    public static int session_currentGameMode;
    public static boolean isTouchInsideTextBox(){
        int x=p_pointer_x;
        int y=p_pointer_y;
        // All four edges count as inside.
        return x>=menu_cheeseLeftX && x<=menu_cheeseRightX && y>=menu_cheeseTopY && y<=menu_cheeseBottomY;
    }

    public static void logic_onAllLevelsCompleted() {
        // Difficulty 2 is treated as the last one. Lower difficulties restart at level 1 of the
        // next difficulty.
        if(session_getCurrentDifficulty() == 2) {
            // Game completed.
            session_isGameStarted = false;
            game_exit();
        } else {
            // Otherwise, move to the next difficulty.
            menu_levelSelected = 1;
            menu_difficultySelected++;
            // Makes level_selector_handleSelectedLevel use level 1 rather than the cursor's level.
            paskaKasa=true;
            level_selector_handleSelectedLevel();
        }
    }
    public static int lvlsel_topRow;
    public static int CMO_LVL_TOTAL_ROWS;

    public static void level_selector_realInit() {
        final int columns = 4;

        // Calculate total number of rows.
        CMO_LVL_TOTAL_ROWS = 70 / columns;
        if((70 % columns) > 0) {
            CMO_LVL_TOTAL_ROWS++;
        }

        lvlsel_topRow = 0;
        lvlsel_viewOffsetY = 0;
        lvlsel_cursorU = 0;
        lvlsel_cursorV = 0;

        lvlsel_viewOffsetYatDragStart = 0;

        lvlsel_isBeingDragged = false;
        lvlsel_showScrollbar = false;

        lvlsel_animDummy = new Actor();
        actor_init(lvlsel_animDummy);

        // -1 means no pointer is held.
        lvlsel_pointerAtPressY = -1;
    }

    public static void level_selector_init() {
        mrg_resetKeys();

        level_selector_resetBlinking();
        // Pulls the cursor back into the visible rows if it was left outside them.
        level_selector_handleCursorOutsideViewport();
    }

    public static void level_selector_resetBlinking() {
        lvlsel_showArrows = false;
        // Arrows appear 2000 timedelta units after a reset and then blink.
        lvlsel_showArrowsCounter = 2000;
        lvlsel_blinkArrowsCounter = 0;
        lvlsel_blink = true;
    }

    public static void level_selector_logic() {
        // While no pointer is held (-1) or the pointer has not moved vertically since the press,
        // the view follows the slide animation. Any vertical movement switches to dragging.
        if(lvlsel_pointerAtPressY == p_pointer_y || lvlsel_pointerAtPressY == -1) {
            actor_tick(lvlsel_animDummy);

            // Move viewOffset_Y with interpolated value (interpolation over time).
            if(lvlsel_didUseLastIntepolationValue == false || actor_hasFinishedMoving(lvlsel_animDummy) == false) {
                int newOffsetY = lvlsel_animDummy.y;
                lvlsel_viewOffsetY = newOffsetY;
            }

            if(actor_hasFinishedMoving(lvlsel_animDummy)) {
                lvlsel_didUseLastIntepolationValue = true;
            }
        } else {
            // The grid area is the screen height minus 120 and minus the textbox top limit. Each
            // of the 4 visible rows gets a quarter of it.
            final int canvasHeight = dynamic_Y_RES - 120 - emi_getTextboxTopLimit();

            lvlsel_isBeingDragged = true;
            // Moving the pointer up scrolls the list down. Pressing at y=400 and dragging to y=370
            // adds 30 to the offset taken at drag start.
            lvlsel_viewOffsetY = lvlsel_viewOffsetYatDragStart + (lvlsel_pointerAtPressY - p_pointer_y);

            // Constrain pans.
            lvlsel_viewOffsetY = (lvlsel_viewOffsetY >= 0) ? lvlsel_viewOffsetY : 0;
            // The largest offset leaves the last four rows on screen. For example, 18 rows with a
            // 50 px row height give a limit of (18 - 4) * 50 = 700.
            lvlsel_viewOffsetY = (lvlsel_viewOffsetY <= ((CMO_LVL_TOTAL_ROWS - 4) * (canvasHeight / 4))) ? lvlsel_viewOffsetY : ((CMO_LVL_TOTAL_ROWS - 4) * (canvasHeight / 4));
        }
    }

    public static void level_selector_paint() {
        menu_paintCheese(false);

        level_selector_paintCursorBottom();
        level_selector_paintLevelsGrid();
        level_selector_paintCursorTop();

        int left = -1;
        int middle = 5;

        int level = level_selector_getSelectedLevel();
        if(progress_isLevelUnlocked(level, menu_difficultySelected)) {
            left = 4;
        }

        int bubbleSize = 111;
        if(lvlsel_showScrollbar) {
            final int canvasHeight = dynamic_Y_RES - 120 - emi_getTextboxTopLimit();

            // The scrollbar range is the maximum offset plus the bubble size.
            em_paintScrollbar(lvlsel_viewOffsetY, bubbleSize, ((CMO_LVL_TOTAL_ROWS - 4) * (canvasHeight / 4)) + (bubbleSize));
        }

        em_paintSoftkeys(left, middle);
    }

    public static int level_selector_getLevel(int u, int v)
    {
        // Row-major and 1-based: column 2 of row 3 is 1 + 3 * 4 + 2 = 15.
        return 1 + ((v * 4) + u);
    }
    public static int level_selector_getSelectedLevel() {
        return level_selector_getLevel(lvlsel_cursorU, lvlsel_cursorV);
    }

    public static int lvlsel_cursorV;
    public static int lvlsel_cursorU;

    public static void level_selector_paintCursorBottom() {
        int xLeftOffset = (dynamic_X_RES >> 3);
        // Each side margin is one eighth of the width. At 480 px that is 60 px per margin, a 360
        // px grid and 90 px columns.
        final int canvasWidth = dynamic_X_RES - (dynamic_X_RES >> 3) - (dynamic_X_RES >> 3);
        final int canvasHeight = dynamic_Y_RES - 120 - emi_getTextboxTopLimit();

        int cursorX = xLeftOffset + (lvlsel_cursorU * (canvasWidth / 4)) + ((canvasWidth / 4) >> 1);
        // Cell centre in screen coordinates, shifted up by the scroll offset.
        int cursorY = emi_getTextboxTopLimit() + (lvlsel_cursorV * (canvasHeight / 4)) + ((canvasHeight / 4) >> 1) - lvlsel_viewOffsetY;

        // Make sure to not draw if it will not be visible (i.e. scrolled over).
        if(cursorY >= emi_getTextboxTopLimit() && cursorY <= emi_getTextboxTopLimit() + canvasHeight)
            gfx_drawImage(21, cursorX, cursorY, 3, 0);
    }

    public static boolean lvlsel_blink;
    public static boolean lvlsel_showArrows;
    public static int lvlsel_showArrowsCounter, lvlsel_blinkArrowsCounter;

    public static boolean lvlsel_didUseLastIntepolationValue;

    public static void level_selector_paintCursorTop() {
        // Wait to show arrows when on a level.
        if(lvlsel_showArrows == false) {

            lvlsel_showArrowsCounter -= timedelta;
            if(lvlsel_showArrowsCounter <= 0) {
                lvlsel_showArrows = true;
                lvlsel_blink = true;
                lvlsel_blinkArrowsCounter = 200;
            }
        } else {
            lvlsel_blinkArrowsCounter -= timedelta;
            if(lvlsel_blinkArrowsCounter <= 0) {
                lvlsel_blink = (lvlsel_blink == false) ? true : false;
                // Adding 200 rather than resetting keeps the overshoot, so the blink period does
                // not drift with uneven frame times.
                lvlsel_blinkArrowsCounter += 200;
            }
        }

        int xLeftOffset = (dynamic_X_RES >> 3);
        final int canvasWidth = dynamic_X_RES - (dynamic_X_RES >> 3) - (dynamic_X_RES >> 3);
        final int canvasHeight = dynamic_Y_RES - 120 - emi_getTextboxTopLimit();
        int cursorX = xLeftOffset + (lvlsel_cursorU * (canvasWidth / 4)) + ((canvasWidth / 4) >> 1);
        int cursorY = emi_getTextboxTopLimit() + (lvlsel_cursorV * (canvasHeight / 4)) + ((canvasHeight / 4) >> 1) - lvlsel_viewOffsetY;

        // Only draw once the arrows are shown and while they blink on.
        if(lvlsel_showArrows && lvlsel_blink) {
            // Make sure we don't draw this guy on top of the scrollbars etc. Remember that we have the view offset.
            if(cursorY >= emi_getTextboxTopLimit() && cursorY <= emi_getTextboxTopLimit() + canvasHeight) {
                // Paint top cursor.
                gfx_drawImage(22, cursorX, cursorY, 3, 0);
            }
        }
    }
    public static void level_selector_paintLevelsGrid() {
        int xLeftOffset = (dynamic_X_RES >> 3);
        final int canvasWidth = dynamic_X_RES - (dynamic_X_RES >> 3) - (dynamic_X_RES >> 3);
        final int canvasHeight = dynamic_Y_RES - 120 - emi_getTextboxTopLimit();

        // Apply viewport clipping.
        gfx_setClip(xLeftOffset, emi_getTextboxTopLimit(), canvasWidth, canvasHeight);

        int columns = 4;
        int levelIndex = 1; // Levels start from 1.
        int unlockedLevels = progress_getUnlockedLevels(menu_difficultySelected);
        for(int i=0; i<CMO_LVL_TOTAL_ROWS; i++) {
            for(int j=0; j<columns; j++) {
                int levelX = xLeftOffset + ((canvasWidth / columns) * j);
                int levelY = emi_getTextboxTopLimit() + ((canvasHeight / 4) * i) - lvlsel_viewOffsetY;

                if(levelIndex <= 70) {
                    // Don't draw rows offscreen.
                    if(levelY >= emi_getTextboxTopLimit() - (canvasHeight / 4) && levelY <= emi_getTextboxTopLimit() + canvasHeight + (canvasHeight / 4)) {
                        // Levels up to the unlocked count use the highlight colour and font 3. The
                        // rest use white and font 4.
                        int color = (levelIndex <= unlockedLevels) ? 0xFAFF6B : 0xFFFFFF;
                        int font =  (levelIndex <= unlockedLevels) ? 3 : 4;
                        int fontHeight = gfx_getFontHeight(font);

                        levelX += (canvasWidth / columns) >> 1;
                        levelY += (canvasHeight / 4) >> 1;
                        // Centres the text vertically in its cell.
                        levelY -= (fontHeight >> 1);

                        // Draw level number.
                        gfx_setColor(color);
                        gfx_drawString(font, "" + levelIndex, levelX, levelY, 17);
                    }
                }

                // Advances even for skipped cells so the numbering stays in step with
                // level_selector_getLevel.
                levelIndex++;
            }
        }

        // Disable viewport clipping, and draw THE ARROWS!
        gfx_setClip(0, 0, dynamic_X_RES, dynamic_Y_RES);

        boolean drawUp = false;
        boolean drawDown = false;
        if(lvlsel_viewOffsetY > 0) {
            drawUp = true;
        }

        if(lvlsel_viewOffsetY < ((CMO_LVL_TOTAL_ROWS - 4) * (canvasHeight / 4))) {
            drawDown = true;
        }

        em_paintScrollArrows(drawUp, drawDown);
    }

    public static boolean lvlsel_showScrollbar;
    public static int lvlsel_viewOffsetY;

    public static boolean level_selector_handleCursorOutsideViewport() {
        boolean changed = false;
        final int canvasHeight = dynamic_Y_RES - 120 - emi_getTextboxTopLimit();

        int cursorY = (lvlsel_cursorV * (canvasHeight / 4)) + ((canvasHeight / 4) >> 1);

        // A cursor above the view moves to the top visible row, and one below it moves to the
        // bottom visible row.
        if(cursorY < lvlsel_viewOffsetY) {
            lvlsel_cursorV = lvlsel_topRow;
            changed = true;
        } else if(cursorY > lvlsel_viewOffsetY + canvasHeight) {
            lvlsel_cursorV = lvlsel_topRow + 4 - 1;
            changed = true;
        }

        return changed;
    }

    public static int lvlsel_viewOffsetYatDragStart;

    public static void level_selector_keyPressed(int key) {
        // See if we can make pointer level selection.
        if(mrg_isKey(key, 350)) {
            // Records where the drag started and the offset at that moment.
            lvlsel_pointerAtPressY = p_pointer_y;
            lvlsel_viewOffsetYatDragStart = lvlsel_viewOffsetY;
            lvlsel_showScrollbar = true;
        }
    }

    public static int lvlsel_pointerAtPressY;

    public static void level_selector_keyReleased(int key) {
        // See if we can make pointer level selection.
        if(mrg_isKey(key, 350)) {
            lvlsel_pointerAtPressY = -1;

            // Snaps to the nearest whole row. With a 50 px row height, an offset of 70 gives row 1
            // (remainder 20), and 80 gives row 2 (remainder 30 > 25).
            lvlsel_topRow = lvlsel_viewOffsetY / ((dynamic_Y_RES - 120 - emi_getTextboxTopLimit()) / 4);
            int restFromTopRow = lvlsel_viewOffsetY % ((dynamic_Y_RES - 120 - emi_getTextboxTopLimit()) / 4);
            if (restFromTopRow > ((dynamic_Y_RES - 120 - emi_getTextboxTopLimit()) / 4) >> 1) {
                lvlsel_topRow++;
            }

            lvlsel_showScrollbar = false;

            // Animates the view to the snapped row.
            level_selector_startSlideToCursor();
        }

        // If softkeys need updating.
        boolean softkeyChanged = false;

        // Action key and softkeys.
        boolean hasSelectedLevel = false;
        hasSelectedLevel |= mrg_isPointerOnSoftkey1();
        boolean cancel = false;
        cancel |= mrg_isKey(key, 54);
        cancel |= mrg_isPointerOnSoftkey2();
        softkeyChanged = hasSelectedLevel || cancel;

        if(hasSelectedLevel) {
            level_selector_handleSelectedLevel();
        } else if(cancel) {
            em_popMenu();
        }

        // Reset arrows to only appear when on a level.
        if(softkeyChanged) {
            level_selector_resetBlinking();
            mrg_resetKeys();
        }

        // See if we can make pointer level selection.
        if(mrg_isKey(key, 350) && lvlsel_isBeingDragged == false) {
            int newPointerX = p_pointer_x;
            int newPointerY = p_pointer_y;

            if(emi_isPointerOnDownArrow()) {
                // Arrow taps act only when there is room to scroll, and they move the cursor
                // together with the view.
                if(lvlsel_topRow < CMO_LVL_TOTAL_ROWS - 4) {
                    lvlsel_cursorV++;
                    level_selector_scrollDown();
                }
            } else if(emi_isPointerOnUpArrow()) {
                if(lvlsel_topRow > 0) {
                    lvlsel_cursorV--;
                    level_selector_scrollUp();
                }
            } else {
                // Convert pointer coordinates to our coordiantes.
                final int canvasWidth = dynamic_X_RES - (dynamic_X_RES >> 3) - (dynamic_X_RES >> 3);
                final int canvasHeight = dynamic_Y_RES - 120 - emi_getTextboxTopLimit();
                if(newPointerX >= (dynamic_X_RES >> 3) && newPointerX <= (dynamic_X_RES >> 3) + canvasWidth) {
                    if(newPointerY >= emi_getTextboxTopLimit() && newPointerY <= emi_getTextboxTopLimit() + canvasHeight) {
                        // Converts to grid coordinates, including the scroll offset.
                        newPointerX -= (dynamic_X_RES >> 3);
                        newPointerY -= emi_getTextboxTopLimit();
                        newPointerY += lvlsel_viewOffsetY;
                        int newPointerU = newPointerX / (canvasWidth / 4);
                        int newPointerV = newPointerY / (canvasHeight / 4);

                        // Check that we don't pick on a non-level.
                        int level = level_selector_getLevel(newPointerU, newPointerV);
                        // The last row has grid cells past level 70, so a tap there is ignored.
                        if(level <= 70) {
                            // See if we can pickup a level.
                            if(newPointerU == lvlsel_cursorU && newPointerV == lvlsel_cursorV) {
                                level_selector_handleSelectedLevel();
                            } else {
                                // Move cursor.
                                lvlsel_cursorU = newPointerU;
                                lvlsel_cursorV = newPointerV;
                            }
                        }
                    }
                }
            }
        } else if(mrg_isKey(key, 350)) {
            lvlsel_isBeingDragged = false;
        }
    }

    public static boolean lvlsel_isBeingDragged;

    public static void level_selector_handleSelectedLevel(){
        int level = level_selector_getSelectedLevel();

        // When paskaKasa is set, menu_levelSelected is used instead of the cursor position.
        if(paskaKasa){
            level = menu_levelSelected;
        }
        if(progress_isLevelUnlocked(level, menu_difficultySelected)) {
            // Read before menu_startGame so a difficulty change can be detected afterwards and the
            // theme reloaded.
            int prevDifficulty = session_getCurrentDifficulty();

            menu_levelSelected = level;

            menu_startGame();
            if(p_inGame) {
                // Difficulty upgraded?
                if(menu_difficultySelected != prevDifficulty) {
                    logic_unloadThemeResources();
                    logic_loadThemeResources();
                }
                logic_startLevel();
            }
        }
    }

    public static void level_selector_handleUp() {
        if(lvlsel_cursorV > 0) {
            // Scrolls before leaving the top visible row. From row 0 the cursor wraps to the
            // bottom.
            if(lvlsel_cursorV == lvlsel_topRow) {
                level_selector_scrollUp();
            }
            lvlsel_cursorV--;
        } else {
            level_selector_scrollToBottom();
        }
    }
    public static void level_selector_handleDown() {
        if(lvlsel_cursorV < CMO_LVL_TOTAL_ROWS - 1) {
            // Scrolls before leaving the bottom visible row.
            if(lvlsel_cursorV == lvlsel_topRow + 4 - 1) {
                level_selector_scrollDown();
            }
            lvlsel_cursorV++;

            // No level exists here on the last row, so this steps down again. Because this is
            // already the last row, that call wraps to the top. For example, level 68 at column 3
            // moves down to 72 and then wraps.
            if(level_selector_getSelectedLevel() > 70) {
                level_selector_handleDown();
            }
        } else {
            level_selector_scrollToTop();
        }
    }

    public static void level_selector_handleLeft() {
        if(lvlsel_cursorU > 0) {
            lvlsel_cursorU--;
        } else {
            // From column 0, wraps to the last column of the row above.
            lvlsel_cursorU = 4 - 1;
            level_selector_handleUp();
        }
    }

    public static void level_selector_handleRight() {
        // Note: we want to skip columns without levels.

        int level = level_selector_getSelectedLevel(); // Will return cursor values, not offsets!
        // Cannot move right if we are on the last spot on the last level.
        if(lvlsel_cursorU < 4 - 1 && level != 70) {
            lvlsel_cursorU++;
        } else {
            lvlsel_cursorU = 0;
            level_selector_handleDown();
        }
    }

    public static void level_selector_scrollToTop() {
        lvlsel_topRow = 0;
        lvlsel_cursorV = 0;
        lvlsel_viewOffsetY = 0;
    }
    public static void level_selector_scrollToBottom() {
        lvlsel_cursorV = CMO_LVL_TOTAL_ROWS - 1;
        lvlsel_topRow = CMO_LVL_TOTAL_ROWS - 4;
        // The offset always equals topRow times the row height, and the scroll methods keep both
        // in step.
        lvlsel_viewOffsetY = (lvlsel_topRow * ((dynamic_Y_RES - 120 - emi_getTextboxTopLimit()) / 4));

        // Make sure we return to the last available level, which is often not a 4th item on last row.
        int level = level_selector_getSelectedLevel();
        // Walks the cursor left until it sits on a real level. Column 3 on the last row is level
        // 72, so the cursor steps back to column 1, level 70.
        for(int i=lvlsel_cursorU; i>=0; i--) {
            if(level <= 70) {
                break;
            }
            lvlsel_cursorU--;
            level--;
        }
    }

    public static void level_selector_scrollUp() {
        lvlsel_topRow--;
        lvlsel_viewOffsetY -= (dynamic_Y_RES - 120 - emi_getTextboxTopLimit()) / 4;
    }

    public static void level_selector_scrollDown() {
        lvlsel_topRow++;
        lvlsel_viewOffsetY += (dynamic_Y_RES - 120 - emi_getTextboxTopLimit()) / 4;
    }
    public static Actor lvlsel_animDummy;

    public static void level_selector_startSlideToCursor() {
        lvlsel_animDummy.x = 0;
        // Narrowed to short, the type of Actor.y.
        lvlsel_animDummy.y = (short)lvlsel_viewOffsetY;
        lvlsel_didUseLastIntepolationValue = false;
        // The slide to the top row takes a fixed time.
        actor_startMovingTo(lvlsel_animDummy, 0, lvlsel_topRow * ((dynamic_Y_RES - 120 - emi_getTextboxTopLimit()) / 4), 200);
    }
    public static void emi_introStart() {
        // Load saved data.
        persistence_loadData();

        // Start with the first intro screen.
        intro_changeState(0);
    }

    public static void emi_introPaint() {
        // Advance when the current screen's time runs out.
        intro_TimeLeft -= timedelta;
        // State 0 moves to state 1 after its time. When state 1 expires it sends a key press, and
        // the timer is not reset here.
        if(intro_TimeLeft <= 0) {
            switch(intro_state) {
                case 0: {
                    intro_changeState(1);
                    break;
                }
                case 1: {
                    p_mrgame.keyPressed(p_indexTable2[18] - 50);
                    break;
                }
            }
        }

        switch(intro_state) {
            case 0: {
                horizGradient(0, 0, dynamic_X_RES, dynamic_Y_RES, 0x96e3ff, 0x11a7dd, dynamic_Y_RES >> 2);
                int logo_ImageIndex = 483;

                gfx_drawImage(logo_ImageIndex, dynamic_X_RES >> 1, dynamic_Y_RES >> 1, 3, 0);
                break;
            }
            case 1: {
                menu_drawBg();

                int pbhLogoImageIndex = 37;

                gfx_drawImage(pbhLogoImageIndex, dynamic_X_RES >> 1, (dynamic_Y_RES >> 1) + 62, 3, 0);

                pbhLogoImageIndex = 36;
                gfx_drawImage(pbhLogoImageIndex, dynamic_X_RES >> 1, dynamic_Y_RES >> 6, 17, 0);
                break;
            }
        }
    }

    public static void intro_changeState(int new_state) {
        intro_state = new_state;

        // Set initial timer value.
        intro_TimeLeft = 3000;

        // Some custom instructions for specific screens.
        switch(intro_state) {
            case 1: {
                sfx_playExt(4, 128, 1);
                break;
            }
        }
    }
    public static void gfx_fillScreenWithImage(int img) {
        int imgWidth = gfx_getImageWidth(img);
        int imgHeight = gfx_getImageHeight(img);

        // Tiles from the origin, so the last tile may overflow the edge. Image width and height
        // must be positive or the loops never end.
        for(int y=0; y<dynamic_Y_RES; y+=imgHeight) {
            for(int x=0; x<dynamic_X_RES; x+=imgWidth) {
                gfx_drawImage(img, x, y, 20, 0);
            }
        }
    }
    public static void gfx_fillAreaWithImage(int img, int x, int y, int width, int height) {
        int orig_x, orig_y, orig_cw, orig_ch;

        // Saves the clip held in p_clip_* so it can be restored after tiling.
        orig_x = p_clip_x;
        orig_y = p_clip_y;
        orig_cw = p_clip_width;
        orig_ch = p_clip_height;
        gfx_setClip(x, y, width, height);

        int imgWidth = gfx_getImageWidth(img);
        int imgHeight = gfx_getImageHeight(img);

        for(int i=y; i<y+height; i+=imgHeight) {
            for(int j=x; j<x+width; j+=imgWidth) {
                gfx_drawImage(img, j, i, 20, 0);
            }
        }

        gfx_setClip(orig_x, orig_y, orig_cw, orig_ch);
    }

    public static void emi_init() {
        menu_newGameStarted = false;
        menu_difficultySelected = 0;
        menu_gameModeSelected = 0;
        menu_preMainMenuEntered();
    }
}
