package com.rentenex.CMO;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public class MrGame extends Activity implements Runnable, View.OnTouchListener {

	final class MrgDisplay {
	    public int getRotation(Display d) { return d.getRotation(); }
	}
	
	private static class MrgView extends SurfaceView implements SurfaceHolder.Callback  {
        public MrgView(Context context) {
          super(context);
          // The holder is stored in a static field shared by the whole process.
          mSurfaceHolder = getHolder();
          mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
          mSurfaceHolder.setKeepScreenOn(true);
          mSurfaceHolder.addCallback(this);
        }
        
        public void resolutionChanged() {
        }
        
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        	// The size is taken from the layout, then the new size is passed to the game.
        	holder.setSizeFromLayout();
        	p_mrgame.onSizeChanged(width, height);
        }

		public void surfaceDestroyed(SurfaceHolder holder) {
        	p_andstatus.change(64, 64);
        	// The flags below are cleared only after these status calls return.
        	p_andstatus.waitFor(32, 0);
        	surfaceReady = false;
        	// Tells later code the surface must be rebuilt.
        	p_recreateSurface = true;
		}

		public void surfaceCreated(SurfaceHolder holder) {
        	p_andstatus.change(32, 32);
        	surfaceReady = true;
        	MrGame.p_paused = false;
			// No show notification is sent before the activity is inited.
			if (activityInited)
				p_mrgame.showNotify();
		}
    }
	
	public static SurfaceHolder mSurfaceHolder;
	public static boolean activityInited = false;
	public static boolean surfaceReady = false;
	public static boolean p_recreateSurface = false;
	public static MrGame p_mrgame;
    public static AndroidStatus p_andstatus = new AndroidStatus();

	public static boolean p_paused;
	public static int dynamic_X_RES;
	public static int dynamic_Y_RES;
	public static boolean game_isPortrait;
	public static boolean p_game_menuInited;
	public static int p_tbBorderWidth, p_tbBorderHeight, p_tbBorderX, p_tbBorderY;
	public static boolean p_em_confirming;
	public static int[] p_em_menuStack = new int[5];
	public static int p_em_stackPos;
	public static int p_em_scroll;
	public static int p_em_currentMenuTopic;
	public static int p_em_currentMenuType;
	public static int p_em_currentMenuPointer;
	public static boolean p_em_gotoGame;
	public static boolean p_gameDisplay;
	public static boolean repaintAll;
	public static boolean repaintScreen;
	public static int p_pointer_x;
	public static int p_pointer_y;

	public static boolean logic_isInMenu;
	public static Actor logic_mouseHappy;
	public static Actor logic_mouseCrying;
	public static Actor[] map_actors;
	public static int map_actorsCount;

	public static int menu_gameModeSelected;
	public static int menu_difficultySelected;
	public static int menu_levelSelected;
	public static boolean menu_newGameStarted;
	public static boolean menu_isUpArrowVisible;
	public static boolean menu_isDownArrowVisible;

	public static boolean session_isGameStarted;
    
    public static short[] p_indexTable2;
    
    public static String[] p_allTexts = new String[99];
    
	public static boolean game_exitGame;

    public static void emi_logic() {
    	// Set on every call, whatever the current menu is.
    	logic_isInMenu = true;
    	// Current menu id, or 0 when the menu is not inited or the stack is empty (p_em_stackPos <
    	// 0). The same expression is repeated below.
    	if ((p_game_menuInited && p_em_stackPos >= 0 ? p_em_menuStack[p_em_stackPos] : 0) == 6) {
    		level_selector_logic();
    	}
    }

    public static void menu_preMainMenuEntered() {
        // Entry 0's +2 slot gets 0 when a session has started, else 2.
        p_indexTable2[0*4 + 2 + 1383] = (short) (session_isGameStarted? 0:2);
    	p_indexTable2[15*4 + 2 + 1383]=0;
    	p_indexTable2[18*4 + 2 + 1383]=0;
    	p_indexTable2[19*4 + 2 + 1383]=0;
    }

    public static void emi_resetScores() {
    	
    }

	public static void emi_gameAction(int elementID) {
		switch(elementID) {
		
		case 7: {
			persistence_resetAllAndSave();
			p_indexTable2[0*4 + 2 + 1383] = 2;
			break;
		}
		case 0: {
			session_startRecentGame();
			p_em_gotoGame = true;
			break;
		}
		
		// Mode 0 or 1 is recorded, then menu 12 is opened.
		case 1: {
			menu_gameModeSelected = 0;
			em_pushMenu(12);
			break;
		}
		case 15: {
			menu_gameModeSelected = 1;
			em_pushMenu(12);
			break;
		}
		// Ids 17, 18 and 19 set difficulty 0 to 2 and open menu 6, which dispatches to the level
		// selector.
		case 17: {
			menu_difficultySelected = 0;
			em_pushMenu(6);
			break;
		}
		case 18: {
			menu_difficultySelected = 1;
			em_pushMenu(6);
			break;
		}
		case 19: {
			menu_difficultySelected = 2;
			em_pushMenu(6);
			break;
		}
		}
		// Id 9 is checked after the switch; it both leaves the menu and requests game exit. Ids
		// not listed are ignored.
		if (elementID == 9) {
			p_em_gotoGame = true;
			game_exit();
		}
	}
    
	public static void menu_drawBg() {
		gfx_setColor(0x3C6B);
		gfx_fillRect(0, 0, dynamic_X_RES, dynamic_Y_RES);
		gfx_drawImage(35, dynamic_X_RES >> 1, dynamic_Y_RES>>1, 3, 0);
	}

	public static void emi_paintBackground() {
		// When a menu is over a running game, the game is drawn first and darkened, so the menu
		// sits on top.
		if (p_gameDisplay == false && p_inGame) {
			game_painter_drawAll();

			menu_paintDarkenedLayer();
			if (p_em_confirming == false && p_em_currentMenuType != 1) {
				menu_paintCheese(false);
			}
		}else {
			menu_drawBg();
		}
		// Confirm dialogs and type-1 menus get the box sized to the textbox.
		if (p_em_confirming || p_em_currentMenuType == 1) {
			menu_paintCheese(true);
		}
		

		if ((p_game_menuInited && p_em_stackPos >= 0 ? p_em_menuStack[p_em_stackPos] : 0) != 0) {
			int y = (dynamic_Y_RES >> 4) + (gfx_getFontHeight(3)>>1);
			menu_drawTopicBar(y);
			
			
			if (p_em_currentMenuTopic != -1) {
				em_drawTopic();
			}
		}
		
		/* MAIN MENU */
		if ((p_game_menuInited && p_em_stackPos >= 0 ? p_em_menuStack[p_em_stackPos] : 0) == 0) {
			gfx_drawImage(36, dynamic_X_RES >> 1, dynamic_Y_RES>>6, 17, 0);
		}
		
		
		if (p_em_confirming == false && ( p_em_currentMenuType==0 || p_em_currentMenuType == 5)) {
			// p_em_scroll carries 10 fractional bits, so 5120 scrolls the bar up 5 pixels. The bar
			// is centred vertically on the selected row.
			int y = p_em_currentMenuPointer * em_getCurrentMenuElementHeight() - (p_em_scroll >> 10) + emi_getTextboxTopLimit() + (em_getCurrentMenuElementHeight() >> 1);
			int width = em_getSelectWidth(3) - 70;
			int width_2 = width>>1;
			int x1 = (dynamic_X_RES>>1) - width_2;
			int x2 = x1 + width;
			// Keeps the bar 70 pixels from each screen edge. With X = 480 and a width of 300, x1 =
			// 90 and x2 = 390, both inside [70, 410].
			if (x1 < 70)
				x1 = 70;
			if (x2 > dynamic_X_RES-70)
				x2 = dynamic_X_RES-70;
			// If the clamps cross, both ends collapse to their midpoint, so the loop draws no
			// middle pieces and the caps meet.
			if (x1 > x2)
				x1 = x2 = (x1 + x2) >> 1;
			for(int x = x1; x < x2; x++) {
				gfx_drawImage(6, x, y, 3, 0);
			}
			gfx_drawImage(7, x1, y, 10, 0);
			gfx_drawImage(8, x2, y, 6, 0);
		}
	}

	public static void menu_drawTopicBar(int y) {
		final int leftMargin = 8;
		int x1 = leftMargin + 3;
		// The bar runs from 11 to X - 11, with caps at both ends.
		int x2 = dynamic_X_RES - 11;
		for(int x = x1; x < x2; x++) {
			gfx_drawImage(18, x, y, 3, 0);
		}
		gfx_drawImage(19, x1, y, 10, 0);
		gfx_drawImage(20, x2, y, 6, 0);
	}

	public static String emi_getTextBoxText(int textId) {
	StringBuffer buff = new StringBuffer();
	
	switch(textId) {
		case 0: {
			buff.append(stats_getStatsText());
			break;
		}
	}
	
	String c = buff.toString();

	return c;
}


	public static void emi_gameMenu_init(int menuID) {
		if (menuID == 6) {
			level_selector_init();
		}
	}

	public static void emi_gameMenu_paint(int menuID) {
		if (menuID == 6) {
			level_selector_paint();
		}
	}

	public static void emi_gameMenu_keyPressed(int keycode, int menuID) {
		if (menuID == 6) {
			level_selector_keyPressed(keycode);
		}
	}

	public static void emi_gameMenu_keyReleased(int keycode, int menuID) {
		if (menuID == 6) {
			level_selector_keyReleased(keycode);
		}
	}

	public static void menu_startGame() {
		if (menu_gameModeSelected == 0) {
			paskaKasa = false;
			session_startNewSpFromLevel(menu_difficultySelected, menu_levelSelected);
			persistence_saveData();
		}else if (menu_gameModeSelected == 1) {
			paskaKasa = false;
			session_startHotSeat(menu_difficultySelected, menu_levelSelected, true);
			persistence_saveData();
						
		}
		// Set even when the mode is neither 0 nor 1, in which case no session is started.
		menu_newGameStarted = true;
		p_em_gotoGame = true;
	}


	public static int emi_getSoftkeyTextIcon(int textIndex) {
		{
			int icon = -1;
			switch (textIndex) {
				case 2: {
					icon = 27;
					break;
				}
				case 5:
				case 7:
				case 8:
				case 35: {
					icon = 25;
					if (p_inGame && (p_gameDisplay || p_inGame == false))
						icon = 29;
					break;
				}
				case 9: {
					icon = 31;
					break;
				}
				case 10: {
					icon = 33;
					break;
				}
				case 1:
				case 4:
				case 6:
				case 34:
				case 37: {
					icon = 23;
					break;
				}
			}

			return icon;
		}
	}

	public static int emi_getSoftkeyTextIconPressed(int textIndex) {
		{
			// The pressed icon is the next image id, so 25 becomes 26; -1 (no icon) stays -1.
			int icon = emi_getSoftkeyTextIcon(textIndex);
			if (icon >= 0)
				icon += 1;
			return icon;
		}
	}

	public static void emi_paintScrollArrows(boolean drawUpArrow, boolean drawDownArrow) {
		if (p_em_confirming == false && ( p_em_currentMenuType==0 || p_em_currentMenuType == 5)) {
			menu_initializeCheeseBounds();
		}
		
		int x = dynamic_X_RES >> 1;
		// These bounds come from the last bounds or paint call. The main-menu override applies
		// only to drawing; emi_isPointerOnUpArrow still tests menu_cheeseTopY.
		int y1 = menu_cheeseTopY;
		int y2 = menu_cheeseBottomY;
		if ((p_game_menuInited && p_em_stackPos >= 0 ? p_em_menuStack[p_em_stackPos] : 0) == 0) {
			y1 = (dynamic_Y_RES >> 5) + 184 - 35;
		}

		if (drawUpArrow)
			gfx_drawImage(2, dynamic_X_RES >> 1, y1, 17, 0);
		if (drawDownArrow)
			gfx_drawImage(3, dynamic_X_RES >> 1, y2, 33, 0);

		menu_isUpArrowVisible = drawUpArrow;
		menu_isDownArrowVisible = drawDownArrow;
	}

	public static boolean emi_isPointerOnDownArrow() {
		boolean result = false;
		final int MARGIN = 36;
		if (menu_isDownArrowVisible) {
			int x = p_pointer_x, y = p_pointer_y;
			// The hit box is 72 pixels wide, centred, and the 35 pixels above the box bottom, with
			// inclusive edges. It is false whenever the arrow was not drawn last paint.
			int y1 = menu_cheeseBottomY - 35, y2 = menu_cheeseBottomY;
			int x1 = (dynamic_X_RES >> 1) - MARGIN, x2 = (dynamic_X_RES >> 1) + MARGIN;
			if (x >= x1 && x <= x2 && y >= y1 && y <= y2) {
				result = true;
			}
		}
		return result;
	}

	public static boolean emi_isPointerOnUpArrow() {
		boolean result = false;
		if (menu_isUpArrowVisible) {
			int x = p_pointer_x, y = p_pointer_y;

			// The up arrow's box is the 35 pixels below the box top.
			int y1 = menu_cheeseTopY, y2 = menu_cheeseTopY + 35;

			final int MARGIN = 36;
			int x1 = (dynamic_X_RES >> 1) - MARGIN, x2 = (dynamic_X_RES >> 1) + MARGIN;
			if (x >= x1 && x <= x2 && y >= y1 && y <= y2) {
				result = true;
			}
		}
		return result;
	}

	public static void menu_paintDarkenedLayer() {
		gfx_fillScreenWithImage(488);
	}
	
	public static int menu_cheeseLeftX, menu_cheeseRightX, menu_cheeseTopY, menu_cheeseBottomY;
	public static void menu_initializeCheeseBounds() {
		int x = dynamic_X_RES>>3;
		int y = (dynamic_Y_RES >> 5) + 184;
		// The box spans X/8 to 7X/8 and from 184 below Y/32 down to 120 above the bottom, grown by
		// the 45-pixel border. For Y = 800 the top is 164 and the bottom is 725.
		int width = dynamic_X_RES - (dynamic_X_RES>>3) - (dynamic_X_RES>>3);
		int height = (dynamic_Y_RES - 120) - ((dynamic_Y_RES >> 5) + 184);
		
		menu_cheeseLeftX = x - 45;
		menu_cheeseRightX = x + width + 45;
		menu_cheeseTopY = y - 45; 
		menu_cheeseBottomY = y + height + 45; 

	}
	
	public static void menu_paintCheese(boolean fromTextboxsize) {
			int x = p_tbBorderX, y = p_tbBorderY, width = p_tbBorderWidth, height = p_tbBorderHeight;

				if (fromTextboxsize == false) {
					x = dynamic_X_RES>>3;
					y = emi_getTextboxTopLimit();
					width = dynamic_X_RES - (dynamic_X_RES>>3) - (dynamic_X_RES>>3);
					height = (dynamic_Y_RES - 120) - emi_getTextboxTopLimit();					
				}

			menu_cheeseLeftX = x - 45;
			menu_cheeseRightX = x + width + 45;
			menu_cheeseTopY = y - 45; 
			menu_cheeseBottomY = y + height + 45; 

			
			/* FRAME */
			{
				// Middle spans exclude the 171-pixel corners on each side and 128 on top and
				// bottom. sx and sy use the bounds before the shrink below.
				int sx = menu_cheeseLeftX + 171, sy = menu_cheeseTopY + 128, sw = menu_cheeseRightX - menu_cheeseLeftX - 171 - 171, sh = menu_cheeseBottomY - menu_cheeseTopY - 128 - 128;
				
				// A negative span moves each edge by (sw >> 1) + 1, with the shift rounding toward
				// minus infinity. For example, sw = -10 gives -4, so left moves out 4 and right in
				// by 4; sw = -1 gives 0 and leaves the edges unchanged.
				if (sw < 0) {
					menu_cheeseLeftX += (sw >> 1) + 1;
					menu_cheeseRightX -= (sw >> 1) + 1;
					sw = 0;
				}
				
				if (sh < 0) {
					menu_cheeseTopY += (sh >> 1) + 1; 
					menu_cheeseBottomY -= (sh >> 1) + 1;
					sh = 0;
				}
				gfx_drawImage(10, menu_cheeseLeftX, menu_cheeseTopY, 20, 0);
				gfx_drawImage(12, menu_cheeseRightX, menu_cheeseTopY, 24, 0);
				gfx_drawImage(11, menu_cheeseLeftX, menu_cheeseBottomY, 36, 0);
				gfx_drawImage(13, menu_cheeseRightX, menu_cheeseBottomY, 40, 0);
				
				gfx_setColor(0xfcd600);
				gfx_fillRect(sx, sy, sw, sh);
				
				for(int xx = sx; xx < sx + sw; xx++) {
					gfx_drawImage(14, xx, menu_cheeseTopY, 20, 0);
					gfx_drawImage(15, xx, menu_cheeseBottomY, 36, 0);
				}
				for(int yy = sy; yy < sy + sh; yy++) {
					gfx_drawImage(16, menu_cheeseLeftX, yy, 20, 0);
					gfx_drawImage(17, menu_cheeseRightX, yy, 24, 0);
				}
				
				
		}
	}

	public static int tbi_getFont(int textbox, int type) {
		int font = 3;
		// Type 2 uses font 4; every other type uses 3.
		switch(type) {
		case 2:
			font = 4;
			break;
		}
		return font;
	}

	public static int tbi_getFontColor(int textbox, int type) {
		int color = 0xffffff;
		
		if (type == 1)
			color = 0xfaff6b;
		else if (type == 2)
			color = 0xFFFFFF;
		
		return color;
	}

	public static void emi_paintSideScrollArrows(boolean left, boolean right, int element, int y) {
		final int SCROLL_ARROW_Y_OFFSET = 0;
		y = y + (gfx_getFontHeight(3)>>1) + SCROLL_ARROW_Y_OFFSET;
		if (left)
			gfx_drawImage(4, dynamic_X_RES >> 3, y, 10, 0);
		if (right)
			gfx_drawImage(5, dynamic_X_RES - (dynamic_X_RES>>3), y, 6, 0);
	}
	
	public static boolean emi_isPointerOnLeftArrow(int element, int pointerX) {
		boolean selected = false;
			// Only element 5 has side arrows; the hit band is the 72 pixels left of X/8,
			// inclusive.
			if (element == 5) {
				int x = (dynamic_X_RES >> 3);
				int x1 = x - 72;
				int x2 = x;
				if (pointerX >= x1 && pointerX <= x2) {
					selected = true;
				}else
					selected = false;
			}
		return selected;
	}

	public static boolean emi_isPointerOnRightArrow(int element, int pointerX) {
		boolean selected = false;
		// Mirrors the left band: the 72 pixels right of 7X/8.
		if (element == 5) {
			int x = dynamic_X_RES - (dynamic_X_RES>>3);
			int x1 = x;
			int x2 = x + 72;
			if (pointerX >= x1 && pointerX <= x2) {
				selected = true;
			}else
				selected = false;		
		}
		return selected;
	}
	
	public static int emi_getTextboxBorderWidth() {
		return 45;
	}
	public static int emi_getTextboxBorderHeight() {
		return 45;
	}
	
	public static int emi_getTextboxTopLimit() {
		int y = (dynamic_Y_RES>>4) + 4 + ((gfx_getFontHeight(3)) * 2);
		{
			if ((p_game_menuInited && p_em_stackPos >= 0 ? p_em_menuStack[p_em_stackPos] : 0) == 0 && p_em_confirming == false && p_inGame == false) {
				y = (dynamic_Y_RES >> 5) + 184;
			}
			else {
				// True only when in game with the game display shown.
				if (p_inGame && (p_gameDisplay || p_inGame == false)) {
					// Always evaluates to 120.
					y = dynamic_Y_RES - (dynamic_Y_RES - 120);
				}
			}
		}
		return y;
	}


	/* Packed as (width << 16) | height */
	public static int tbi_getImageSize(int textbox, int type) {
		if (type == 2)
		{
			return (96<<16) | 96;
		}else if (type == 3)
		{
			return (82<<16) | 82;
		}
		return 0;
	}

	public static void tbi_drawImage(int textbox, int type, int offsx, int offsy) {
		if (type == 2) {
			// The offsets are half the width and the full height from tbi_getImageSize: 48 and 96
			// here, 41 and 82 below.
			game_painter_drawActor(48 + offsx, 96 + (offsy), logic_mouseHappy.drawType, logic_mouseHappy.drawCustomA,logic_mouseHappy.drawCustomB);
		}else if (type == 3){
			game_painter_drawActor(41 + offsx, 82 + (offsy), logic_mouseCrying.drawType, logic_mouseCrying.drawCustomA,logic_mouseCrying.drawCustomB);
		}
	}

	public static void emi_paintExtendedMenu(int offsy, int menuElement) {
		final int height = emi_getExtendedMenuHeight();
		// Text id comes from the entry's +3 slot.
		int textID = p_indexTable2[menuElement * 4 + 3 + 1383];
		gfx_setColor(0xfaff6b);
		gfx_drawString(3, p_allTexts[textID], dynamic_X_RES >> 1, offsy, 17);
		// A value of 1 in the entry's +2 slot adds markers 17 pixels outside the text. With X =
		// 480 and text width 100, they sit at 173 and 307.
		if (p_indexTable2[menuElement * 4 + 2 + 1383] == 1)
		{
			int width = gfx_stringWidth(3, p_allTexts[textID]);
			final int margin = 17;
			int x = (dynamic_X_RES >> 1) - (width>>1) - margin;
			int y = offsy + (emi_getExtendedMenuHeight()>>1);
			gfx_drawImage(9, x, y, 10, 0);
			gfx_drawImage(9, dynamic_X_RES - x, y, 6, 0);
		}
	}
	
	public static int emi_getExtendedMenuHeight() {
		return gfx_getFontHeight(3);
	}
	
	public static void emi_menuInitCallback(int menuType) {
		if (menuType == 0) {
			menu_preMainMenuEntered();
			p_indexTable2[7*4 + 2 + 1383] = 0;
		}else if (menuType == 2) {
			p_indexTable2[7*4 + 2 + 1383] = 2;
		}
	}

	public static void game_preinit() {
		game_isPortrait = true;
		
		stats_init();
		anims_init();
		tutorial_init();
		slider_init();
		LevelsData_init();
		
		progress_init();
		session_init();
		
		game_painter_init();
		level_selector_realInit();
		logic_preinit();
		mouse_preinit();
	}

	public static void game_free() {
		stats_free();
		anims_free();
		tutorial_free();
		slider_free();
		LevelsData_free();
	}

	public static void game_start() {
		logic_loadGameResources();
		sfx_loadGroup(1);
		game_exitGame = false;
		repaintAll = true;
		map_init();		
		logic_init();
		logic_startLevel();
		
		menu_newGameStarted = false;

		game_painter_borderInit();
	}

	public static void game_unload() {
		game_painter_borderFree();
		map_free();
		logic_free();
		DecoPainter_free();
		logic_unloadGameResources();
		sfx_unloadGroup(1);
		menu_preMainMenuEntered();
	}

	/* Exit to menu/navigator/whatever */
	public static void game_exit() {
		game_exitGame = true;
	}

	public static void game_keyPressed(int keyCode) {
		logic_keyPressed(keyCode);
	}

	public static void game_keyReleased(int keyCode) {
		logic_keyReleased(keyCode);
	}

	/**
	 * Only logic states 4, 5, 6, 9 and 10 count as playing.
	 */
	public static boolean game_isFriggnPlaying() {
		boolean playing;
		switch (logic_gameState) {
			case 4:
			case 5:
			case 6:
			case 9:
			case 10:
				playing = true;
				break;
			default:
				playing = false;
		}
		return playing;
	}


	public static int logic_gameState;


	public static boolean game_logic() {
		// Once exit is requested, no actor or logic tick runs and false is returned.
		if (game_exitGame) {
			return false;
		}
		
		// Actors tick before logic_tick in every frame.
		for(short i = 0; i < map_actorsCount; i++){
			actor_tick(map_actors[i]);
		}

		logic_tick();
		repaintScreen = true;
			
        return true;
    }

	public static void game_paint() {
		game_painter_drawAll();
		// Cleared only after a full draw.
		repaintAll = false;
	}

	public static boolean paskaKasa;

	public static void game_resolutionChanged() {
		// Landscape results only when X > 524 and Y > 620; any other size is portrait.
		game_isPortrait = dynamic_X_RES < dynamic_Y_RES;
		if (dynamic_X_RES > 524 && dynamic_Y_RES > 620) {
			game_isPortrait = false;
		}
		else
			game_isPortrait = true;
		
		map_layoutGamefield();
		
		// Decorations and the border are rebuilt only while in game, after the field layout call.
		if (p_inGame) {
			DecoPainter_free();
			DecoPainter_load(session_getCurrentLevel(), session_getCurrentDifficulty());
			
			
			game_painter_borderFree();	
			game_painter_borderInit();
		}
		if (p_inGame && (p_gameDisplay || p_inGame == false)) {
			mrg_requestIngameMenu();
		}
	}

	public static class Cell {
		int bgImage;
		int column;
		int hilightImage;
		short index;
		boolean isHighlighted;
		boolean isInShort;
		int overlayImage;
		int path;
		int row;
		int safeWays;
		short type;
		boolean visited;
		short x;
		short y;
	}

	public static class LevelData {
		byte[] data;
	}

	public static class Anim {
		int align;
		short[] durations;
		short[] frames;
		short framesCount;
		boolean loops;
	}

	public static class Actor {
		int drawCustomA;
		int drawCustomB;
		short drawType;
		int fp_kx;
		int fp_ky;
		int fp_startX;
		int fp_startY;
		short index;
		boolean isVisible;
		int moveDuration;
		int moveTimer;
		byte state;
		short type;
		int typeCustomA;
		int typeCustomB;
		short x;
		short y;
	}

	static class AndroidStatus {
		public void change(int cmask, int nvals)
		{
		}

		public void waitFor(int wcond, int wvals)
		{
		}

		public void waitAndChange(int wcond, int wvals, int cmask, int nvals)
		{
		}

		public void waitAndChange(int wcond, int wvals, int cmask, int nvals, int freq)
		{
		}

		public void waitAny(int oldvals)
		{
		}
	}

	/**
	 * Positions are relative to start. For start 4, subSequence(1, 3) gives a view from index 5 of
	 * length 2.
	 */
	public static class CharArraySeq implements CharSequence
	{
		public char[] arr;
		public int start;
		public int len;

        public char charAt(int i) { return arr[start+i]; }
		public int length() { return len; }
		public CharSequence subSequence(int xstart, int xend) { return charseq_wrapArray(arr, start+xstart, xend-xstart); }
        public String toString() { return new String(arr, start, len); }
	}

	public static boolean p_inGame;
}
