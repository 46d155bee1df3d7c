package com.rentenex.CMO;

import android.app.Activity;
import android.view.View;

public class MrGame extends Activity implements Runnable, View.OnTouchListener {
	// GLOBALS
	public static int dynamic_X_RES;
	public static int dynamic_Y_RES;
	
	public static int session_currentGameMode; // selected game mode

	public static int timedelta; // time delta of the current frame

	public static int smoothtime;

	public static boolean game_isPortrait;

	public static Anim[] anims_array;

	public static int tutorial_currentPopup; // current popup that is shown
	public static boolean[] tutorial_shownArray; // array of flags if tutorial
													// popup has been shown
	public static int[] tutorial_nextTutorArray; // array for next tutorial
													// popup for each tutorial
	public static int[] tutorial_textsArray; // array for strings(message) for
												// each tutorial

	public static int[] p_indexTable3;
	public static boolean p_inGame;
	public static boolean p_gameDisplay;
	public static int p_tbTextX;
	public static int p_tbTextY;
	public static int p_tb_scroll, p_tbFont, p_tb_lineCount;
	public static String[] p_allTexts = new String[99];
	public static short[] p_tb_lines = new short[200];

	public static class Cell {
		int column;
		int row;
		short index;
		short type;

		int bgImage;

		int hilightImage;
		boolean isHighlighted;

		int overlayImage;

		int path;
		int safeWays;

		short x, y;
		boolean isInShort;
		boolean visited;
	}

	public static int[] DecoPainter_decos;

	public static int safeCellsCount;
	public static int cmo_tmpCount;
	public static int[] cmo_tmp;

	public static Actor[] map_actors;
	public static int map_actorsCount;
	public static int map_cellsCount;
	public static Cell[] map_cells;
	public static int map_gameFieldX;
	public static int map_gameFieldY;
	public static int map_gameFieldWidth;
	public static int map_gameFieldHeight;
	public static int map_cellDistHoriz;
	public static int map_cellDistVert;

	public static short[] border_top;
	public static short[] border_bottom;
	public static short[] border_left;
	public static short[] border_right;
	public static int border_vertCount;
	public static int border_horizCount;
	public static int border_leftX;
	public static int border_topY;
	public static int border_rightX;
	public static int border_bottomY;

	public static short[] imageMapperArray;

	public static int MouseCursor_state;
	public static int MouseCursor_blinkTimer; // timer to swich from
												// highlighted to
												// unhighlighted and vise versa
	public static int MouseCursor_dir;
	public static int MouseCursor_blinkCounter; // total ammount of swithes
													// from highlighted and
													// unhighlighted
	public static boolean MouseCursor_blink; // true -> highlight, else -
												// unhighlight
	public static boolean MouseCursor_isVisible;
	public static boolean[] MouseCursor_emptyNeighbours;

	public static int logic_gameState;
	public static boolean logic_isInitialized;
	public static int logic_trapTarget;

	public static int logic_timeLeft;

	/**
	 * Multi-source breadth-first pass from every type-1 cell. Each cell's path becomes its step
	 * count to the nearest type-1 cell, spreading only through empty cells, and 666 stays on cells
	 * never reached. safeWays counts how many processed neighbours had more than one safe way;
	 * seeds start at 2 so their neighbours always count.
	 */
	public static void map_calculateSafeCells() {
		safeCellsCount = 0;
		cmo_tmpCount = 0;
		int i, ncell;
		Cell pcell;
		int dir;

		// path 666 marks a cell that is not reached yet
		for (i = 0; i < map_cellsCount; ++i) {
			map_cells[i].visited = false;
			if (map_cells[i].type == 1) {
				map_cells[i].path = 0;
				map_cells[i].safeWays = 2;
				map_priv_addSafeCell(i);
			} else {
				map_cells[i].path = 666;
				map_cells[i].safeWays = 0;
			}
		}
		while (safeCellsCount > 0) {
			// Take a snapshot of the frontier first: adding cells below writes the same safe list,
			// so each round handles exactly one distance level.
			map_priv_copySafeToTmp();
			map_clearSafeCells();

			for (i = 0; i < cmo_tmpCount; ++i) {
				pcell = map_cells[cmo_tmp[i]];
				if (pcell.path != 666) {
					for (dir = 0; dir < 6; ++dir) {
						ncell = map_getCellInDirection(pcell.index, dir, false);
						if (ncell >= 0) {
							if (map_cells[ncell].path > pcell.path + 1) {
								map_cells[ncell].path = pcell.path + 1;
							}
							if (pcell.safeWays > 1) {
								map_cells[ncell].safeWays++;
							}
							if (cell_isEmpty(map_cells[ncell])
									&& (!map_cells[ncell].visited)) {
								map_priv_addSafeCell(ncell);
								// Marking visited stops a cell being queued twice, which keeps the
								// loop finite.
								map_cells[ncell].visited = true;
							}
						}
					}
				}
			}
		}
	}

	public static void map_layoutGamefield() {
		// Cells and actors must exist before they can be positioned.
		if (!logic_isInitialized)
			return;
		
		int tmp;
		int i;
		int screenCellsW = 7;
		int screenCellsH = 9;

		// Square play field from the smaller of the width minus side margins and the height minus
		// top and bottom margins. Example on 480x800: width 448, height 720, both become 448, cell
		// spacing 64 by 49, origin 16, 168.
		map_gameFieldWidth = dynamic_X_RES - 2 * 16;
		map_gameFieldHeight = dynamic_Y_RES - 16 - 2 * 16 - 2 * 16;
		if (map_gameFieldWidth > map_gameFieldHeight) {
			map_gameFieldWidth = map_gameFieldHeight;
		} else {
			map_gameFieldHeight = map_gameFieldWidth;
		}

		map_cellDistHoriz = map_gameFieldWidth / screenCellsW;
		map_cellDistVert = map_gameFieldHeight / screenCellsH;

		map_gameFieldX = (dynamic_X_RES - map_gameFieldWidth) >> 1;
		map_gameFieldY = ((dynamic_Y_RES - 16 - 2 * 16 - map_gameFieldHeight) >> 1) + 16;

		tmp = dynamic_X_RES - 2 * 16;

		tmp = dynamic_Y_RES - 16 - 2 * 16 - 2 * 16;

		for (i = 0; i < map_cellsCount; ++i) {
			cell_selfPosition(map_cells[i]);
		}

		// position mouse (actor 0) and cursor (actor 1)
		int cellIndex;

		cellIndex = map_actors[0].typeCustomA;
		mouse_moveToCell(map_actors[0], cellIndex, false);

		cellIndex = map_actors[1].typeCustomA;
		map_actors[1].x = map_cells[cellIndex].x;
		map_actors[1].y = map_cells[cellIndex].y;
	}

	public static boolean map_areCellsAdjacent(int cell1, int cell2) {
		int dir;
		int ncell;
		boolean result = false;
		for (dir = 0; dir < 6; ++dir) {
			ncell = map_getCellInDirection(map_cells[cell1].index, dir, false);
			if (ncell == cell2) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Cells are stored column by column in pairs: an even column holds 9 rows, the odd column
	 * after it holds 8, so each pair takes 17 indices. Example: tx 3, ty 2 gives 1 * 17 + 9 + 2 =
	 * 28.
	 */
	public static int map_getCellIdx(int tx, int ty) {
		int i_ty = (tx & 1) != 0 ? 9 : 0; // if it's an odd column, add 9 to
											// index value
		return (tx >> 1) * 17 + i_ty + ty;
	}

	public static int map_getCellUnderPosition(int x, int y) {
		int a, b;
		int result = -1;

		a = x - map_gameFieldX;
		b = y - map_gameFieldY;
		if (a >= 0 && a <= map_gameFieldWidth && b >= 0
				&& b <= map_gameFieldHeight) {

			int ax = a / map_cellDistHoriz;
			// Odd columns sit half a cell lower and hold one fewer cell, so their last row band
			// maps to no cell.
			if ((ax & 1) != 0) {
				b -= (map_cellDistVert >> 1);
				if (b >= map_gameFieldHeight - map_cellDistVert) {
					return -1;
				}
			}

			int ay = b / map_cellDistVert;

			result = map_getCellIdx(ax, ay);
		}
		// A touch on the right or bottom edge can give a column or index past the map; this
		// rejects it.
		if (result > (map_cellsCount - 1) || result < 0) {
			result = -1;
		}

		return result;
	}

	// IMPLEMNTATION
	public static void game_painter_init() {
		imageMapperArray = p_getFile_short(p_indexTable3[67], p_indexTable3[68],
				p_indexTable3[69], null);
	}

	public static short mapImage(int imgId) {
		short result;
		result = (short) imgId;
		if (!game_isPortrait) {
			// images without a landscape mapping are not drawn
			result = -1;
			// The table holds pairs: portrait id, then landscape id.
			for (int i = 0, size = imageMapperArray.length; i < size; i += 2) {
				if (imgId == imageMapperArray[i]) {
					result = imageMapperArray[i + 1];
					break;
				}
			}
		}
		return result;
	}

	public static void game_painter_drawAll() {
		int i;
		Cell pcell;

		game_painter_drawFullScreenBackground();

		game_painter_drawGamefieldBorder();

		DecoPainter_paint();

		for (i = 0; i < map_cells.length; ++i) {
			pcell = map_cells[i];
			gfx_drawImage(mapImage(cell_getImage(pcell)), pcell.x, pcell.y,
					3, 0);
			if (pcell.overlayImage >= 0) { // draw overlay
				int aoffset = 0;
				if (i == logic_trapTarget
						&& logic_gameState == 6) {
					// While the trap drops, its overlay is lifted by about 5.08 px per 7 time
					// units above 300 left. Example: 1000 left gives 700 * 508 / 7 / 100 = 508 px;
					// at 300 or below it rests on the cell.
					aoffset = (logic_timeLeft - 300) * 508
							/ 7 / 100;
					if (aoffset < 0)
						aoffset = 0;
				}
				gfx_drawImage(mapImage(pcell.overlayImage), pcell.x, pcell.y
						- aoffset, 3, 0);
			}
		}
		for (i = 0; i < map_actorsCount; ++i) {
			if (map_actors[i].isVisible && map_actors[i].drawType != 1) {
				game_painter_drawActor(map_actors[i].x, map_actors[i].y,
						map_actors[i].drawType, map_actors[i].drawCustomA,
						map_actors[i].drawCustomB);
			} else
			if (map_actors[i].isVisible && map_actors[i].drawType == 1) { // custom
																			// drawn
																			// actor
				game_painter_customActorDraw(i);
			}
		}
		MouseCursor_paint();

		switch (logic_gameState) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 7:
		case 8:
		case 11:
		case 12:
		case 13:
		case 14: {
			// The HUD and the softkeys below share one condition: shown unless in game without
			// game display.
			if (!p_gameDisplay && p_inGame)
				break;
			game_painter_drawHud();
		}
		}
		if (p_gameDisplay || !p_inGame)
			em_paintSoftkeys(-1, 35);
	}

	public static void game_painter_drawHud() {
		int y, headingID;
		String heading;

		menu_paintDarkenedLayer();
		menu_paintCheese(true);

		gfx_setColor(16777215);
		tb_drawEx(p_tbFont, p_tbTextX, p_tbTextY, p_tb_scroll >> 10);
		// The scroll position carries 10 fractional bits. The down arrow shows while it is above
		// the start of the last line; the line-count test keeps the index from going to -1.
		em_paintScrollArrows(p_tb_scroll > 0, p_tb_lineCount > 0	&& p_tb_scroll < (p_tb_lines[p_tb_lineCount - 1] << 10));
		em_paintSoftkeys(34, -1);

		headingID = game_painter_getHeadingForState(logic_gameState);
		if (headingID >= 0) {
			heading = p_allTexts[headingID];
			y = dynamic_Y_RES >> 4;
			menu_drawTopicBar(y + (gfx_getFontHeight(3) >> 1));

			gfx_drawString(3, heading, dynamic_X_RES >> 1, y,
					17);
		}
	}

	public static int game_painter_getHeadingForState(int state) {
		int heading = -1;
				
		// Chooses the heading from logic_gameState; -1 means no heading. Other values index
		// p_allTexts.
		if (logic_gameState == 1 && session_currentGameMode == 0) {
			switch (session_getCurrentDifficulty()) {
			case 0:
				heading = 31;
				break;
			case 1:
				heading = 32;
				break;
			case 2:
				heading = 33;
				break;
			}
		} else if (logic_gameState == 0) {
			heading = 25;
		} else if (logic_gameState == 3
				|| logic_gameState == 8) {
			heading = 94;
		}

		return heading;
	}

	public static void game_painter_drawActor(int x, int y, short type,
			int cA, int cB) {
		int i, j;

		switch (type) {
			case 0: // rect
				// cA packs width in the high 16 bits and height in the low 16, e.g. (40 << 16) |
				// 20 is a 40x20 rectangle centred on x, y.
				int rectWidth = cA >> 16;
				int rectHeight = cA & 0xffff;
				int rectColor = cB;
				gfx_setColor(rectColor);
				gfx_drawRect(x - (rectWidth >> 1), y - (rectHeight >> 1),
						rectWidth, rectHeight);
				break;

			case 3: // static image
				gfx_drawImage(mapImage(cA), x, y, cB, 0);
				break;

			case 4: // anim
				// cA packs animation id high and frame low; frames below 0 are skipped.
				int animId = cA >> 16;
				int frame = cA & 0xffff;

				i = anims_array[animId].frames[frame];
				j = anims_array[animId].align;
				// A negative frame entry draws nothing for that frame.
				if (i >= 0) {
					gfx_drawImage(mapImage(i), x, y, j, 0);
				}
				break;
		}
	}

	public static void game_painter_drawFullScreenBackground() {
		int bgImage = 563;
		switch (session_getCurrentDifficulty()) {
		case 0:
			bgImage = 620;
			break;
		case 1:
			bgImage = 563;
			break;
		case 2:
			bgImage = 591;
			break;
		}
		gfx_drawImage(bgImage, 0, 0, 20, 0); // fullscreen
												// image
	}

	public static void game_painter_borderInit() {
		int barrier1X, barrier2X, barrier1Y, barrier2Y;// positions of
															// boundaries
		int tmp, i;

		barrier1X = border_leftX = map_gameFieldX;
		barrier2X = border_rightX = map_gameFieldX + map_gameFieldWidth;
		barrier1Y = border_topY = map_gameFieldY;
		barrier2Y = border_bottomY = map_gameFieldY + map_gameFieldHeight;

		tmp = barrier2Y - barrier1Y;
		border_horizCount = (barrier2X - barrier1X);

		// One randomly varied border piece per 106 px of edge, e.g. 448 px gives 4 pieces. This
		// reads the field geometry, so it runs after map_layoutGamefield.
		border_vertCount = tmp / 106;
		border_horizCount = border_horizCount / 106;

		border_top = new short[border_horizCount];
		border_bottom = new short[border_horizCount];
		border_left = new short[border_vertCount];
		border_right = new short[border_vertCount];

		for (i = 0; i < border_horizCount; ++i) {
			// Variant 0..3 is added to the difficulty's base border image when drawing.
			border_top[i] = (short) (rand() % 4);
			border_bottom[i] = (short) (rand() % 4);
		}
		for (i = 0; i < border_vertCount; ++i) {
			border_left[i] = (short) (rand() % 4);
			border_right[i] = (short) (rand() % 4);
		}
	}

	public static void game_painter_borderFree() {
		border_top = null;
		border_bottom = null;
		border_left = null;
		border_right = null;
	}

	public static void game_painter_drawGamefieldBorder() {
		int barrier1X, barrier2X, barrier1Y, barrier2Y;
		int tmpImage = 559;
		int cornerImage = 558;
		int tmp, i;
		// pick border images for the difficulty
		switch (session_getCurrentDifficulty()) {
		case 0:
			tmpImage = 616;
			cornerImage = 615;
			break;
		case 1:
			tmpImage = 559;
			cornerImage = 558;
			break;
		case 2:
			tmpImage = 587;
			cornerImage = 586;
			break;
		}

		barrier1X = border_leftX;
		barrier2X = border_rightX;
		barrier1Y = border_topY;
		barrier2Y = border_bottomY;

		// Pieces are spread evenly between the corners: with 448 px and 4 pieces the spacing is
		// 448 / 5 = 89.
		tmp = (barrier2Y - barrier1Y) / (border_vertCount + 1);
		for (i = 1; i <= border_vertCount; ++i) {
			gfx_drawImage(tmpImage + border_right[i - 1], barrier2X, barrier1Y + i * tmp, 6, 0);
			gfx_drawImage(tmpImage + border_left[i - 1], barrier1X, barrier1Y + i * tmp, 10, 4);
		}

		tmp = (barrier2X - barrier1X) / (border_horizCount + 1);
		for (i = 1; i <= border_horizCount; ++i) {
			gfx_drawImage(tmpImage + border_top[i - 1], barrier1X + i * tmp,
					barrier1Y, 33, 3); // draw top edge
			gfx_drawImage(tmpImage + border_bottom[i - 1], barrier1X + i * tmp,
					barrier2Y, 17, 1); // draw
										// bottom
										// edge
		}
		// draw corners
		// top right corner
		gfx_drawImage(cornerImage, barrier2X, barrier1Y, 3, 0);
		// top left corner
		gfx_drawImage(cornerImage, barrier1X, barrier1Y, 3, 4);
		// bottom right corner
		gfx_drawImage(cornerImage, barrier2X, barrier2Y, 3, 5);
		// bottom left corner
		gfx_drawImage(cornerImage, barrier1X, barrier2Y, 3, 6);
	}

	public static void game_painter_customActorDraw(int id) {
		int r;
		int cell;
		switch (id) {
		case 0: // mouse
			break;
		case 1: // cursor
			// bounce offset 0..28..0 over 800 time units
			r = smoothtime % 800;
			r = r * 28 * 2 / 800;
			if (r > 28)
				r = 28 * 2 - r;
			gfx_drawImage(489, map_actors[1].x,
					map_actors[1].y - r, 33, 0);
			cell = cursor_getCellUnder(map_actors[1]);
			if (cell_isEmpty(map_cells[cell])) {
				// The indicator swaps images at the midpoint of the bounce, e.g. time 200 gives r
				// 14 and image 492.
				gfx_drawImage(r < 28 / 2 ? 493 : 492, map_actors[1].x, map_actors[1].y, 17, 0);
			}

			break;
		}
	}

	public static void DecoPainter_free() {
		DecoPainter_decos = null;
	}

	public static void DecoPainter_load(int level, int difficulty) {
		int startIdx = 5;

		switch (difficulty) {
		case 0:
			startIdx = 8;
			break;
		case 1:
			startIdx = 5;
			break;
		case 2:
			startIdx = 11;
			break;
		}

		// pick one of three deco sets by level
		int randomIndex = level % 3;
		startIdx += randomIndex;

		// Deco file triples follow the image-mapper triple at 67; startIdx 5..13 picks one of
		// nine.
		DecoPainter_decos = p_getFile_int(p_indexTable3[3 * startIdx + 0 + 67],
				p_indexTable3[3 * startIdx + 1 + 67], p_indexTable3[3 * startIdx
						+ 2 + 67], null);
		int size = DecoPainter_decos.length;
		int leftBound = map_gameFieldX - 16;
		int rightBound = dynamic_X_RES - leftBound;

		// Entries are x, y, image. A negative x percent places into the left margin, e.g. -50 with
		// a left bound of 100 gives 50. A positive one places into the right margin, e.g. 50 with
		// 480 px and the same bound gives 430. y is a percent of screen height.
		for (int i = 0; i < size; i += 3) {
			// convert percents to coords
			if (DecoPainter_decos[i] < 0) {
				DecoPainter_decos[i] = DecoPainter_decos[i]
						* leftBound / 100 + leftBound;
			} else {
				DecoPainter_decos[i] = DecoPainter_decos[i]
						* (dynamic_X_RES - rightBound) / 100 + rightBound;
			}
			DecoPainter_decos[i + 1] = DecoPainter_decos[i + 1]
					* (dynamic_Y_RES) / 100;
		}
	}

	public static void DecoPainter_paint() {
		int size = DecoPainter_decos.length;
		int align;
		int x, y, img;

		for (int i = 0; i < size; i += 3) {
			x = DecoPainter_decos[i];
			y = DecoPainter_decos[i + 1];
			img = DecoPainter_decos[i + 2];
			// Left-half decos use the same anchor as the left border pieces, right-half ones that
			// of the right pieces.
			align = x < dynamic_X_RES / 2 ? 10 : 6;
			gfx_drawImage(img, x, y, align, 0);
		}
	}

	public static void audio_playMouseMove() {
		int moveSnd = 5;
		if (session_getCurrentDifficulty() != 0) {
			moveSnd = 9;
		}
		// Picks one of four sounds: 5..8 on difficulty 0, else 9..12.
		audio_playRandomSfx(moveSnd, 4);
	}

	public static void audio_playRandomSfx(int startIdx, int count) {
		int random = rand();
		int sndId = startIdx + random % count;
		sfx_playExt(sndId, 128, 1);
	}
	
	public static void MouseCursor_init() {
		MouseCursor_state = -1;
		MouseCursor_dir = 0;
		MouseCursor_blinkTimer = 0;
		MouseCursor_blinkCounter = 0;
		MouseCursor_blink = false;
		MouseCursor_isVisible = false;

		MouseCursor_emptyNeighbours = new boolean[6];
		
		MouseCursor_changeState(0);
	}

	public static void MouseCursor_free() {
		MouseCursor_emptyNeighbours = null;
	}

	public static void MouseCursor_changeState(int state) {
		MouseCursor_state = state;
		switch (state) {
		case 0: // hidden
			MouseCursor_setNeighboursHighlight(false);
			MouseCursor_isVisible = false;
			break;

		case 1: // blinking
			MouseCursor_blinkCounter = 0;
			MouseCursor_blinkTimer = 200;
			MouseCursor_blink = false;
			// Only empty or hole neighbours can be highlighted or pointed at.
			for (int i = 0; i < 6; ++i) {
				int cell = mouse_getCellUnder(map_actors[0]);
				int ncell = map_getCellInDirection(cell, i, false);
				boolean flag = false;
				if (ncell >= 0
						&& (cell_isEmpty(map_cells[ncell]) || cell_isHole(map_cells[ncell])))
					flag = true;

				MouseCursor_emptyNeighbours[i] = flag;
			}

			int targetCell = MouseCursor_getPointedCell();
			// If the current direction points at a blocked cell, turn to the next open one.
			if (targetCell >= 0
					&& (!cell_isEmpty(map_cells[targetCell] ) && !cell_isHole(map_cells[targetCell] ))) {
				MouseCursor_findValidDirection(1);
			}
			break;
		case 2: // stopped
			MouseCursor_setNeighboursHighlight(true);
			break;
		}

		mrg_resetKeys();
	}

	public static void MouseCursor_tick() {
		switch (MouseCursor_state) {
		case 1:
			MouseCursor_blinkTimer -= timedelta;
			if (MouseCursor_blinkTimer <= 0) {
				MouseCursor_switchBlinking();
			}
			// The highlight toggles every 200 time units; after 9 toggles, about 1800 units, the
			// cursor stops with the neighbours lit.
			if (MouseCursor_blinkCounter >= 9) {
				MouseCursor_changeState(2);
			}
			break;
		}
	}

	public static void MouseCursor_paint() {
		int cell;
		int targetCell;
		int offset;
		int x, y;

		if (MouseCursor_isVisible) {
			int img, align, mirror;
			img = align = -1;
			mirror = 0;
			cell = mouse_getCellUnder(map_actors[0]);
			targetCell = map_getCellInDirection(cell, MouseCursor_dir, false);
			if (targetCell >= 0) {
				x = map_cells[targetCell].x;
				y = map_cells[targetCell].y;
				offset = 15;

				switch (MouseCursor_dir) {
				case 0:
					img = 490;
					align = 17;
					y -= offset;
					break;
				case 1:
					img = 491;
					align = 24;
					break;
				case 2:
					mirror = 5;
					img = 491;
					align = 40;
					break;
				case 3:
					mirror = 5;
					img = 490;
					align = 33;
					break;
				case 4:
					mirror = 6;
					img = 491;
					align = 36;
					break;
				case 5:
					mirror = 4;
					img = 491;	
					align = 20;
					break;
				}
				gfx_drawImage(img, x, y, align, mirror);
			}
		}
	}

	public static void MouseCursor_switchBlinking() {
		MouseCursor_blink = !MouseCursor_blink;
		++MouseCursor_blinkCounter;
		MouseCursor_blinkTimer = 200;
		MouseCursor_setNeighboursHighlight((MouseCursor_blink));
	}

	public static void MouseCursor_setNeighboursHighlight(boolean on) {
		int ncell;
		int cell;
		for (int i = 0; i < 6; ++i) {
			cell = mouse_getCellUnder(map_actors[0]);
			ncell = map_getCellInDirection(cell, i, false);
			if ((ncell >= 0) && (MouseCursor_emptyNeighbours[i])) {
				cell_setHighlight(map_cells[ncell], on);
			}
		}
	}

	public static void MouseCursor_tryMouseMovement(int keyDown) {
		int deltaDir = 0;
		if (mrg_isKey(keyDown, 131078)) {
			deltaDir = 1;
		}
		if (mrg_isKey(keyDown, 131072)) {
			deltaDir = 1;
		}
		// Checked last, so turning -1 wins when both kinds of key are down.
		if (mrg_isKey(keyDown, 131076)) {
			deltaDir = -1;
		}
		if (mrg_isKey(keyDown, 131074)) {
			deltaDir = -1;
		}
		MouseCursor_findValidDirection(deltaDir);
	}

	public static void MouseCursor_findValidDirection(int deltaDir) {
		int count = 0;
		if (deltaDir == 0)
			return;
		do {
			MouseCursor_dir += deltaDir;
			if (MouseCursor_dir < 0)
				MouseCursor_dir += 6;
			if (MouseCursor_dir >= 6)
				MouseCursor_dir -= 6;
			// Six steps of one bring the direction back to its start, so with no valid neighbour
			// it stays unchanged.
			++count;
		} while (!MouseCursor_emptyNeighbours[MouseCursor_dir] && count < 6);
	}

	public static int MouseCursor_getPointedCell() {
		int cell = mouse_getCellUnder(map_actors[0]);
		int targetCell = map_getCellInDirection(cell, MouseCursor_dir, false);
	
		// Off the map, turn to the next open neighbour; -1 is still returned when none exists.
		if (targetCell == -1) {
			MouseCursor_findValidDirection(1);
			targetCell = map_getCellInDirection(cell, MouseCursor_dir, false);
		}

		return targetCell;
	}

	public static boolean MouseCursor_isPlaceTrapPressed(int keyDown) {
		return mrg_isKey(keyDown, 112);
	}

	public static void tutorial_init() {
		tutorial_currentPopup = -1; // no popup is shown now

		tutorial_shownArray = new boolean[4];
			
		for (int i = 0; i < 4; i++) {
			tutorial_shownArray[i] = false;
		}

		tutorial_nextTutorArray = new int[4];
		tutorial_textsArray = new int[4];

		// Message ids for the four popups; -1 in the next array means no follow-up popup.
		tutorial_textsArray[0] = 95;
		tutorial_textsArray[1] = 96;
		tutorial_textsArray[2] = 97;
		tutorial_textsArray[3] = 98;

		tutorial_nextTutorArray[0] = -1;
		tutorial_nextTutorArray[1] = -1;
		tutorial_nextTutorArray[2] = -1;
		tutorial_nextTutorArray[3] = -1;
	}

	public static void tutorial_free() {
		tutorial_shownArray = null;
		tutorial_nextTutorArray = null;
		tutorial_textsArray = null;
	}

	public static void tutorial_reset() {
		tutorial_currentPopup = -1; // no popup is shown now

		// Reuses the arrays, so tutorial_init must have run first.
		for (int i = 0; i < 4; i++) {
			tutorial_shownArray[i] = false;
		}
	}
}
