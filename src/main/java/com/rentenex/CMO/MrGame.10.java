package com.rentenex.CMO;

import android.app.Activity;
import android.view.View;

public class MrGame extends Activity implements Runnable, View.OnTouchListener {

	/** ============= logika ogolna gry ================ */

	public static int logic_trapTarget;

	/** Global timing, used to synchronize animation on all devices. */
	public static int timedelta;

	/** ============= OBIEKTY W GRZE / AKTORZY ===================================== */

	public static int map_cellDistHoriz;

	public static int map_cellDistVert;

	public static int map_cellsCount;

	/** Potencjalnie bezpieczne komorki wzgledem myszy */
	public static int[] safeCells;

	public static int safeCellsCount;

	public static int map_gameFieldX;

	public static int map_gameFieldY;

	/** First image indexes and background color of the current theme. */
	public static int map_themeFirstCell;

	public static int map_themeFirstHighlightedCell;

	public static int map_themeFirstHole;

	public static int map_themeBgColor;

	public static class Cell {
		short index;

		short x, y; // draw coordinates

		short type; // 0 - empty, 1 - hole, 2 - trap

		boolean isInShort; // czy komorka jest w krotszej kolumnie

		boolean isHighlighted;

		int bgImage, hilightImage, overlayImage; // img IDx to image to draw.

		int row, column; // column to 2*pairIndex+isInShort

		int path, safeWays;

		boolean visited;
	}

	public static Cell[] map_cells;

	public static int map_actorsCount;

	/** Holds all the actors. Actor 0 is the mouse. */
	public static Actor[] map_actors;

	public static class Actor {
		short type; // 1 - cursor, 2 - mouse

		short index;

		short x, y;

		short drawType; // 3 - image, 4 - animation

		byte state; // 0 - normal, 1 - moving

		int typeCustomA; // np index komorki, w ktorej aktualnie przebywa mysz

		int typeCustomB;

		/**
		 * Image and anchor for images; anim index (high 16 bits) with frame
		 * (low 16 bits) and remaining frame time for animations.
		 */
		int drawCustomA, drawCustomB;

		/** Fixed point values. */
		int fp_kx, fp_ky, fp_startX, fp_startY;

		int moveTimer, moveDuration;

		boolean isVisible;
	}

	// ================ MOUSE

	public static int[] mouse_emptyAdjacentCells;

	public static void mouse_init(Actor self) {
		actor_init(self);

		self.type = 2;

		mouse_emptyAdjacentCells = new int[6];

		// The tables are nulled at the end, so each call reloads them and adds three more
		// animations. anims_add has already copied the values into its own arrays.
		if (mouse_idleAnimData == null)
			mouse_idleAnimData = p_getFile_int(0, 204, 112, null);

		mouse_animIdle = anims_add(mouse_idleAnimData);

		if (mouse_jumpCellAnimData == null)
			mouse_jumpCellAnimData = p_getFile_int(0, 356, 88, null);

		mouse_animJumpToCell = anims_add(mouse_jumpCellAnimData);

		if (mouse_jumpHoleAnimData == null)
			mouse_jumpHoleAnimData = p_getFile_int(0, 444, 88, null);

		mouse_animJumpToHole = anims_add(mouse_jumpHoleAnimData);

		// free memory
		mouse_idleAnimData = null;
		mouse_jumpCellAnimData = null;
		mouse_jumpHoleAnimData = null;

		mouse_idleAnimData = null;
		mouse_jumpCellAnimData = null;
		mouse_jumpHoleAnimData = null;

		mouse_setIdleLook(self);
	}

	/** Free dynamic memory */
	public static void mouse_free() {
		mouse_emptyAdjacentCells = null;
	}

	public static void mouse_setIdleLook(Actor self) {
		actor_setAnim(self, mouse_animIdle);
	}

	public static void mouse_tick(Actor self) {

	}

	/**
	 * AI movement, used during gameplay.
	 * 
	 * @return Index of new cell that it moves into. Else -1.
	 */
	public static int mouse_makeMove(Actor self) {
		Cell n;

		// path and safeWays are rebuilt from the current board before every decision.
		map_calculateSafeCells();

		int goIdx = -1;
		for (int dir = 0; dir < 6; dir++) {
			int nIdx = map_getCellInDirection(self.typeCustomA, dir, false);
			if (nIdx >= 0) {
				n = map_cells[nIdx];
				// A hole neighbour always replaces the current choice. An empty neighbour replaces
				// it only with a strictly lower path and either more than one safe way, or a
				// current choice with none. Ties keep the earlier direction, and traps and the
				// mouse's own cell fail cell_isEmpty.
				if (n.type == 1
						|| (cell_isEmpty(n) && (goIdx == -1 || ((n.path < map_cells[goIdx].path) && (n.safeWays > 1 || map_cells[goIdx].safeWays == 0)))))
					goIdx = nIdx;
			}
		}

		// A chosen cell whose path is 666 is reported as no move, the same as having no candidate.
		if (goIdx < 0 || (goIdx >= 0 && map_cells[goIdx].path == 666))
			// i jestes uwieziona
			goIdx = -1;

		return goIdx;
	}

	/** Moves the mouse to a random empty adjacent cell, if there is one. */
	public static void mouse_makeRandomMove(Actor self) {
		int dir, nextCell, idx, target;

		int currCell = self.typeCustomA;

		int emptyCellsCount = 0;

		// Make index table of adjacent cells.
		for (dir = 0; dir < 6; dir++) {
			nextCell = map_getCellInDirection(currCell, dir, false);
			if (nextCell >= 0 && cell_isEmpty(map_cells[nextCell])) {
				mouse_emptyAdjacentCells[emptyCellsCount] = nextCell;
				emptyCellsCount++;
			}
		}

		if (emptyCellsCount > 0) {
			// Needs the table from mouse_init; six slots cover every direction. rand makes this
			// move differ between replays.
			idx = rand() % emptyCellsCount;

			target = mouse_emptyAdjacentCells[idx];
			mouse_moveToCell(self, target, true);
		}
	}

	/** Returns the first empty adjacent cell, or -1. */
	public static int mouse_getEmptyNeighbour(Actor self) {
		int dir, nextCell;

		int currCell = self.typeCustomA;
		int emptyNeighbour = -1;

		for (dir = 0; dir < 6; dir++) {
			nextCell = map_getCellInDirection(currCell, dir, false);
			if (nextCell >= 0 && cell_isEmpty(map_cells[nextCell])) {
				emptyNeighbour = nextCell;
				break;
			}
		}

		return emptyNeighbour;
	}

	/** Mouse starts moving to the given cell. */
	public static void mouse_moveToCell(Actor self, int cellIdx, boolean animated) {
		// The cell is claimed before the jump, so cell_isEmpty treats the target as occupied while
		// the mouse is still in the air.
		self.typeCustomA = cellIdx;

		short targetX = map_cells[cellIdx].x;

		short targetY = map_cells[cellIdx].y;

		// Adjust mouse height to look like it is on the cell.
		targetY += 15;

		if (animated) {
			actor_startMovingTo(self, targetX, targetY, 350);

			if (map_cells[cellIdx].type == 1) {
				actor_setAnim(self, mouse_animJumpToHole);
			} else {
				actor_setAnim(self, mouse_animJumpToCell);
			}

		}

		// Set coordinates immediately. Used for initialisation.
		else {
			self.x = targetX;
			self.y = targetY;
		}

	}

	/** Just jumps without moving. */
	public static void mouse_jumpInPlace(Actor self) {
		actor_setAnim(self, mouse_animJumpToCell);
	}

	/** Returns cell under the mouse. */
	public static int mouse_getCellUnder(Actor self) {
		return self.typeCustomA;
	}

	/** Zwraca true jesli aktor zajmuje dana komorke */
	public static boolean mouse_isAtCell(Actor self, int cell) {
		return (self.typeCustomA == cell);
	}

	/** Animation indexes */
	public static int mouse_animIdle, mouse_animJumpToCell, mouse_animJumpToHole;

	/** Anim data tables */
	public static int[] mouse_idleAnimData, mouse_jumpCellAnimData,
			mouse_jumpHoleAnimData;

	/** =============== ACTOR =========================== */

	/**
	 * Minimal actor init. Afterwards you should make actor_setImage or a
	 * Animation.
	 */
	public static void actor_init(Actor self) {
		self.type = 0;

		self.isVisible = true;

		self.typeCustomA = 0;
		self.typeCustomB = 0;

		self.drawCustomA = 0;
		self.drawCustomB = 0;

		self.x = 0;
		self.y = 0;
	}

	public static void actor_tick(Actor self) {
		// The animation frame advances before the position update.
		if (self.drawType == 4)
			anim_tickActorAnim(self);

		switch (self.state) {
		case 1:
			self.moveTimer += timedelta;

			// Moving is done.
			if (self.moveTimer >= self.moveDuration) {
				self.moveTimer = self.moveDuration;
				self.state = 0;
			}

			// moveTimer is clamped above, so the last tick lands exactly on start plus
			// fp_k*moveDuration.
			int x = ((self.fp_startX + self.fp_kx * self.moveTimer) >> 10);
			int y = ((self.fp_startY + self.fp_ky * self.moveTimer) >> 10);
			self.x = (short) x;
			self.y = (short) y;

			break;
		}

		switch (self.type) {
		case 1:
			cursor_tick(self);
			break;
		case 2:
			mouse_tick(self);
			break;
		}

	}

	public static void actor_setImage(Actor some, int img, int align) {
		some.drawType = 3;
		some.drawCustomA = img;
		some.drawCustomB = align;
	}

	public static void actor_setImage(Actor some, int img) {
		actor_setImage(some, img, 3);
	}

	public static short actor_getImage(Actor some) {
		return (short) some.drawCustomA;
	}

	public static short actor_getImageAnchor(Actor some) {
		return (short) some.drawCustomB;
	}

	public static void actor_setAnim(Actor some, int animIndex) {
		some.drawType = 4;
		some.drawCustomA = (animIndex << 16); // High 16 bits are anim index.
		anim_setFrame(some, 0); // Two low-bytes are current frame in move
		// (starts from 0).
	}

	/**
	 * Motion uses 10-bit fixed point per millisecond. Example: dx 100 over 350 ms gives fp_kx =
	 * 102400/350 = 292, and at the end x moves (292*350)>>10 = 99, a pixel short from truncation.
	 * millis must not be zero.
	 */
	public static void actor_startMovingTo(Actor some, int x, int y, int millis) {
		int dx = x - some.x, dy = y - some.y;

		some.fp_kx = (dx << 10) / millis;
		some.fp_ky = (dy << 10) / millis;

		some.fp_startX = some.x << 10;
		some.fp_startY = some.y << 10;

		some.moveTimer = 0;
		some.moveDuration = millis;

		some.state = 1;
	}

	/** Zwraca true jesli dany aktor jest w spoczynku. */
	public static boolean actor_hasFinishedMoving(Actor some) {
		return (some.state == 0);
	}

	/** ================= ANIMATIONS ================== */

	public static class Anim {
		boolean loops;

		/** Alignment used for coordinates calculation. */
		int align;

		short[] frames; // IDx IMGs to display.

		short[] durations; // duration of each frame

		short framesCount;
	}

	public static int animsCount;

	public static Anim[] anims_array;

	public static void anims_init() {
		animsCount = 0;
		anims_array = new Anim[20];
	}

	public static void anims_removeAllAnims() {
		for (int i = 0; i < animsCount; i++) {
			anims_array[i].frames = null;
			anims_array[i].durations = null;
			anims_array[i] = null;
		}
		animsCount = 0;
	}

	/** Free dynamic memory */
	public static void anims_free() {
		anims_removeAllAnims();
		anims_array = null;
	}

	/**
	 * Creates animation from animation data table.
	 * <ul>
	 * <li><b>0</b> - loopsForever (0 or 1).</li>
	 * <li><b>1</b> - alignment (0 or 1).</li>
	 * <li><b>2..</b> - animation frames. Frame is 2 values in row "ID Length".</li>
	 * </ul>
	 */
	public static short anims_add(int[] animDef) {
		Anim anim = new Anim();
		int start = 2;

		anim.loops = (animDef[0] != 0);
		anim.align = anims_getEmergeAlign(animDef[1]);
		// Shift binds looser than minus, so this is (length - 2) / 2 and an odd trailing value is
		// ignored. Example: 112 values give 55 frames.
		anim.framesCount = (short) (animDef.length - start >> 1);

		anim.frames = new short[anim.framesCount];
		anim.durations = new short[anim.framesCount];

		for (int i = 0; i < anim.framesCount; i++) {
			anim.frames[i] = (short) animDef[i * 2 + start];
			anim.durations[i] = (short) animDef[i * 2 + start + 1];
		}

		return anims_add(anim);
	}

	public static int anims_getEmergeAlign(int align) {
		int emergeAlign = 0;
		switch (align) {
		case 0:
			emergeAlign = 3;
			break;
		case 1:
			emergeAlign = 33;
			break;
		}

		return emergeAlign;
	}

	/** Adds animation. It will be global. */
	public static short anims_add(Anim some) {
		// anims_array has 20 slots and no bound check here. Every call takes a new slot until
		// anims_removeAllAnims.
		anims_array[animsCount] = some;
		animsCount++;

		return (short) (animsCount - 1);
	}

	/** Sets actors' "animframe" in his animation. Animation does not restart. */
	public static void anim_setFrame(Actor some, int frame) {
		// drawCustomA keeps the anim index in the high 16 bits and the frame in the low 16. frame
		// must be below that animation's framesCount.
		int animIdx = (some.drawCustomA & 0xffff0000) >> 16;
		some.drawCustomA &= 0xffff0000;
		some.drawCustomA |= 0xffff & frame;

		// Odpalamy wyliczenie czasu.
		some.drawCustomB = anims_array[animIdx].durations[frame];
	}

	public static void anim_tickActorAnim(Actor some) {
		some.drawCustomB -= timedelta;

		// At most one frame advances per tick. Adding the next duration to the leftover keeps the
		// overshoot: 30 left, timedelta 50 gives -20, then an 80 frame starts at 60.
		if (some.drawCustomB <= 0) {
			int animIdx = (some.drawCustomA & 0xffff0000) >> 16;
			int frame = some.drawCustomA & 0xffff;

			if (frame == anims_array[animIdx].framesCount - 1) {
				// Last frame. Reset
				if (anims_array[animIdx].loops)
					frame = 0;
				else {
					// A non-looping animation stops on its last frame with exactly 0 left, which
					// anim_hasActorAnimFinished tests.
					some.drawCustomB = 0;
					return;
				}
			} else {
				// Next frame
				frame++;
			}

			// Set new frame index.
			some.drawCustomA &= 0xffff0000;
			some.drawCustomA |= frame;

			// Odpalamy nowy czas.
			some.drawCustomB += anims_array[animIdx].durations[frame];
		}
	}

	/** Zwraca true jesli dla danego aktora odtwarzana animacja sie skonczyla. */
	public static boolean anim_hasActorAnimFinished(Actor some) {
		int animIdx = (some.drawCustomA & 0xffff0000) >> 16;
		int frame = some.drawCustomA & 0xffff;

		return (frame == anims_array[animIdx].framesCount - 1 && some.drawCustomB == 0);
	}

	/** =============== HELPER ====================================== */

	public static void LevelsData_init() {
		LevelData_wasDataLoaded = false;

		LevelsData_easyLevels = new LevelData[70];
		LevelsData_mediumLevels = new LevelData[70];
		LevelsData_hardLevels = new LevelData[70];

		for (short i = 0; i < 70; i++) {
			LevelsData_easyLevels[i] = new LevelData();
			LevelsData_mediumLevels[i] = new LevelData();
			LevelsData_hardLevels[i] = new LevelData();
		}
	}

	/** Free dynamic memory */
	public static void LevelsData_free() {
		short i;
		// Level bytes exist only after loading. The level arrays themselves must come from
		// LevelsData_init.
		if (LevelData_wasDataLoaded)
			for (i = 0; i < 70; i++) {
				LevelsData_easyLevels[i].data = null;
				LevelsData_mediumLevels[i].data = null;
				LevelsData_hardLevels[i].data = null;
			}

		for (i = 0; i < 70; i++) {
			LevelsData_easyLevels[i] = null;
			LevelsData_mediumLevels[i] = null;
			LevelsData_hardLevels[i] = null;
		}

		LevelsData_easyLevels = null;
		LevelsData_mediumLevels = null;
		LevelsData_hardLevels = null;
	}

	/** Loads level data of all difficulties using the index table. */
	public static void LevelsData_loadData() {
		for (short i = 0; i < 70; i++) {
			// Each level reads three consecutive index table values past offset 67: easy entries
			// 14..83, medium 84..153, hard 154..223. Example: easy level 1 reads values 109 to
			// 111.
			LevelsData_easyLevels[i].data = p_getFile_byte(
					p_indexTable3[(i + 14) * 3 + 0 + 67],
					p_indexTable3[(i + 14) * 3 + 1 + 67],
					p_indexTable3[(i + 14) * 3 + 2 + 67], null);
			LevelsData_mediumLevels[i].data = p_getFile_byte(
					p_indexTable3[(i + 84) * 3 + 0 + 67],
					p_indexTable3[(i + 84) * 3 + 1 + 67],
					p_indexTable3[(i + 84) * 3 + 2 + 67], null);
			LevelsData_hardLevels[i].data = p_getFile_byte(
					p_indexTable3[(i + 154) * 3 + 0 + 67],
					p_indexTable3[(i + 154) * 3 + 1 + 67],
					p_indexTable3[(i + 154) * 3 + 2 + 67], null);
		}

		LevelData_wasDataLoaded = true;
	}

	public static byte[] LevelsData_getData(int level, int difficulty) {
		byte[] data;
		// level is 1-based, 1..70. A difficulty outside 0..2 gives null, which map_loadLevel does
		// not check.
		int idx = level - 1;
		switch (difficulty) {
		case 0:
			data = LevelsData_easyLevels[idx].data;
			break;
		case 1:
			data = LevelsData_mediumLevels[idx].data;
			break;
		case 2:
			data = LevelsData_hardLevels[idx].data;
			break;
		default:
			data = null;
			break;
		}
		return data;
	}

	public static class LevelData {
		byte[] data;
	}

	public static boolean LevelData_wasDataLoaded;

	public static LevelData[] LevelsData_easyLevels, LevelsData_mediumLevels,
			LevelsData_hardLevels;

	public static void cell_init(Cell self, short index) {
		self.index = index;

		self.isHighlighted = false;
		self.x = 0;
		self.y = 0;
		self.type = 0;

		// One mersenneGet draw per cell in index order. Because the seed is the level, images
		// repeat on replay, and any extra draw here changes every later cell's look.
		short imgIdOffset = (short) (mersenneGet() % 3);
		self.bgImage = map_themeFirstCell + imgIdOffset;
		self.hilightImage = map_themeFirstHighlightedCell + imgIdOffset;

		// No overlay now.
		self.overlayImage = -1;

		// Determine column and row by index.
		int PAIR_SIZE = 9 + 8;
		// Example: index 26 is pair 1, offset 9, so short column 3, row 0. 60 cells are three
		// pairs (51) plus one long column, giving columns 0..6 with column 6 long.
		int pairIndex = index / PAIR_SIZE;
		int offset = index % PAIR_SIZE;
		if (offset < 9) {
			self.isInShort = false;
			self.column = pairIndex * 2;
			self.row = offset;
		} else {
			self.isInShort = true;
			self.column = pairIndex * 2 + 1;
			self.row = offset - 9;
		}

		cell_selfPosition(self);
	}

	/** Called by cell_init() to set up cell coordinates. */
	public static void cell_selfPosition(Cell self) {
		int x = (map_cellDistHoriz >> 1) + self.column * map_cellDistHoriz;

		// Odleglosc uzalezniona od tego czy w krotszej czy dluzszej kolumnie
		int y = (self.isInShort ? map_cellDistVert : map_cellDistVert >> 1)
				+ (self.row * map_cellDistVert);

		// Example: with map_cellDistVert 40, long row 0 sits at y 20 and short row 0 at y 40,
		// between long rows 0 and 1.
		self.x = (short) (map_gameFieldX + x);
		self.y = (short) (map_gameFieldY + y);
	}

	public static void cell_setToEmpty(Cell self) {
		self.type = 0;
		self.overlayImage = -1;
	}

	public static void cell_setToHole(Cell self) {
		self.type = 1;
		self.overlayImage = map_themeFirstHole + mersenneGet() % 2;
	}

	public static void cell_setToTrap(Cell self) {
		self.type = 2;
		self.overlayImage = 494 + (mersenneGet() % 3);
	}

	public static void cell_setToRandomTrap(Cell self) {
		self.type = 2;
		// Uses rand, not mersenneGet, so traps placed during play neither depend on nor advance
		// the level seed.
		self.overlayImage = 494 + (rand() % 3);
	}

	/**
	 * Please note that empty not only means an empty type, but also it can't
	 * be occupied by the mouse.
	 */
	public static boolean cell_isEmpty(Cell self) {
		// map_actors[0] must hold the mouse before any cell is queried.
		return self.type == 0
				&& !(map_actors[0].typeCustomA == self.index);
	}

	public static boolean cell_isHole(Cell self) {
		return self.type == 1;
	}

	public static void cell_setHighlight(Cell self, boolean highlight) {
		self.isHighlighted = highlight;
	}

	public static int cell_getImage(Cell self) {
		return (self.isHighlighted) ? self.hilightImage : self.bgImage;
	}

	public static int[] p_indexTable3;

	/** Primary cells and actors table */
	public static void map_init() {
		map_gameFieldX = 0;
		map_gameFieldY = 0;

		map_actorsCount = 0;
		// Room for 5 actors and map_addActor does not check the bound.
		map_actors = new Actor[5];

		// Initialize map cells
		map_cellsCount = 60;
		int shortColumns = (3);
		int i = 7 - shortColumns;

		map_cells = new Cell[map_cellsCount];
		for (short i1 = 0; i1 < map_cells.length; i1++) {
			map_cells[i1] = new Cell();
		}

		// At most 50 safe cells fit and map_priv_addSafeCell does not check the bound. cmo_tmp has
		// the same size, so the copy always fits.
		safeCells = new int[50];
		cmo_tmp = new int[50];

	}

	/** Free memory */
	public static void map_free() {
		for (short i = 0; i < map_actors.length; i++)
			map_actors[i] = null;
		map_actors = null;

		for (short i = 0; i < map_cells.length; i++)
			map_cells[i] = null;
		map_cells = null;

		safeCells = null;
		cmo_tmp = null;
	}

	public static void map_initCells(int theme) {
		map_themeFirstHighlightedCell = -1;

		switch (theme) {
		case 0:
			map_themeFirstCell = 546;
			map_themeFirstHole = 570;
			map_themeBgColor = 0xE2B608;
			break;
		case 1:
			map_themeFirstCell = 574;
			map_themeFirstHole = 599;
			map_themeBgColor = 0x31AC00;
			break;
		case 2:
			map_themeFirstCell = 603;
			map_themeFirstHole = 625;
			map_themeBgColor = 0xD5F3FF;
			break;
		}

		// An unknown theme keeps the earlier first-cell, hole and colour values and leaves
		// highlight at -1.
		switch (theme) {
		case 0:
			map_themeFirstHighlightedCell = 552;
			break;
		case 1:
			map_themeFirstHighlightedCell = 580;
			break;
		case 2:
			map_themeFirstHighlightedCell = 609;
			break;
		}

		// Reset all cells; the same seed gives the same cell images.
		mersenneInit(session_getCurrentLevel());
		for (short i = 0; i < map_cells.length; i++) {
			cell_init(map_cells[i], i);
		}
		mersenneFree();
	}

	public static void map_loadLevel(int level, int difficulty) {
		if (!LevelData_wasDataLoaded)
			LevelsData_loadData();

		byte[] obj = LevelsData_getData(level, difficulty);

		// Layout: mouse cell, trap count, hole count, trap indices, then hole indices. Example
		// {12, 2, 1, 5, 30, 44}: traps on 5 and 30, hole on 44, mouse on 12. Cells not listed keep
		// their previous type.
		int mouseStart = obj[0];
		int trapsCount = obj[1];
		int holesCount = obj[2];
		int trapsStart = 3;
		int holesStart = trapsStart;

		/** Generating the same map is sufficient if seed = currentLevel */
		mersenneInit(session_getCurrentLevel());

		int i;
		for (i = 0; i < trapsCount; i++) {
			int cellIdx = obj[trapsStart + i];
			cell_setToTrap(map_cells[cellIdx]);
			holesStart++;
		}
		for (i = 0; i < holesCount; i++) {
			int cellIdx = obj[holesStart + i];
			cell_setToHole(map_cells[cellIdx]);
		}

		mersenneFree();

		// Move mouse to the right place.
		mouse_moveToCell(map_actors[0] /* mouse! */, mouseStart, false);

		map_calculateSafeCells();
	}

	/** Clears all cells */
	public static void map_clear() {
		int i = 0;
		for (i = 0; i < map_cellsCount; i++) {
			cell_setToEmpty(map_cells[i]);
		}
	}

	public static void map_addActor(Actor some) {
		map_actors[map_actorsCount] = some;
		map_actorsCount++;
	}

	/** Places a random trap on the cell logic_trapTarget. */
	public static void map_addTrap(int cellIdx) {
		cell_setToRandomTrap(map_cells[logic_trapTarget]);
	}

	/**
	 * Returns index of the cell adjacent in the given direction, or -1 if
	 * there is none. With loop the map wraps around at its borders.
	 */
	public static int map_getCellInDirection(int cellIdx, int dir, boolean loop) {
		int target = -1;
		int col = map_cells[cellIdx].column;
		int row = map_cells[cellIdx].row;
		boolean isInShort = map_cells[cellIdx].isInShort;
		// last column, last row of long column, last row of short column
		int X = 6;
		int Ya = 8;
		int Yb = 7;

		if (!loop) {
			// Long columns block the diagonals at their first and last rows. Short rows 0 and 7
			// still reach their long neighbours diagonally, so only straight up or down is blocked
			// there. Columns 0 and 6 are long.
			if (((col == 0) && (dir == 5 || dir == 4))
					|| ((col == X) && (dir == 1 || dir == 2))
					|| ((row == 0 && isInShort) && (dir == 0))
					|| ((row == Yb && isInShort) && (dir == 3))
					|| ((row == 0 && !isInShort) && (dir == 5
							|| dir == 0 || dir == 1))
					|| ((row == Ya && !isInShort) && (dir == 4
							|| dir == 3 || dir == 2))) {
				// out of border...
				return -1;
			}
		} else {
			boolean isBorder = true;
			int targetRow = -1;
			int targetCol = -1;

			if ((col == 0) && (dir == 5 || dir == 4)) {
				targetRow = row;
				targetCol = 6;
			} else if ((col == X)
					&& (dir == 1 || dir == 2)) {
				targetRow = row;
				targetCol = 0;
			} else if ((row == 0 && isInShort) && (dir == 0)) {
				targetRow = 7;
				targetCol = col;
			} else if ((row == Yb && isInShort) && (dir == 3)) {
				targetRow = 0;
				targetCol = col;
			} else if ((row == 0 && !isInShort) && (dir == 5
					|| dir == 0 || dir == 1)) {
				targetRow = 8;
				targetCol = col;
			} else if ((row == Ya && !isInShort) && (dir == 4
					|| dir == 3 || dir == 2)) {
				targetRow = 0;
				targetCol = col;
			} else {
				isBorder = false;
			}

			if (isBorder) {
				target = map_getCellIdx(targetCol, targetRow);
				return target;
			}
		}

		// Column pairs span 17 indices, a long column of 9 then a short one of 8. So -1/+1 move
		// up/down, +8/+9 reach the next column half a row up/down, and -9/-8 reach the previous
		// column half a row up/down. Directions run clockwise from 0 = up.
		switch (dir) {
		case 0:
			target = cellIdx - 1;
			break;
		case 1:
			target = cellIdx + 8;
			break;
		case 2:
			target = cellIdx + 9;
			break;
		case 3:
			target = cellIdx + 1;
			break;
		case 4:
			target = cellIdx - 8;
			break;
		case 5:
			target = cellIdx - 9;
			break;
		}

		if (loop) {
			if (target < 0)
				target += map_cellsCount;
			if (target >= map_cellsCount)
				target -= map_cellsCount;
		}
		// Out of the border.
		else if (target < 0 || target >= map_cellsCount) {
			target = -1;

		}

		return target;
	}

	/** Fills the map with random holes and traps. */
	public static void map_generateMap(int randSeed) {
		for (int i = 0; i < map_cellsCount; i++) {
			// About 1 cell in 8 becomes a hole and 7 in 120 a trap.
			boolean exit = (rand() % 8 == 0);
			boolean trap = (!exit && rand() % 15 == 0);

			if (exit)
				cell_setToHole(map_cells[i]);
			else if (trap)
				cell_setToTrap(map_cells[i]);
			else
				cell_setToEmpty(map_cells[i]);
		}
	}

	/** Copy of the safe cells */
	public static int[] cmo_tmp;

	public static int cmo_tmpCount;

	public static void map_priv_addSafeCell(int cellIdx) {
		safeCells[safeCellsCount] = cellIdx;
		safeCellsCount++;
	}

	public static void map_clearSafeCells() {
		safeCellsCount = 0;
	}

	public static void map_priv_copySafeToTmp() {
		cmo_tmpCount = safeCellsCount;
		for (int i = 0; i < safeCellsCount; i++)
			cmo_tmp[i] = safeCells[i];
	}
}
