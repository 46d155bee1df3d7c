/*
 * Runs a turn-based board game on Android from one Activity whose state is almost entirely static
 * fields, shared between the UI thread and one game thread. onCreate builds the views and the
 * GameLoop thread, and onResume starts it. run() loads the index tables, texts, images and sounds
 * from /assets/data. It then loops: it applies deferred pause, resume and resize work, advances
 * smoothed time and drains queued key and pointer events. Next it calls menu_logic or game_logic,
 * switching sides whenever one returns false, and paints through the SurfaceHolder when logic
 * asks. In the game a catcher places traps on a 60-cell board while a mouse, steered by a
 * breadth-first distance map or by a second player, tries to reach a hole; levels, progress and
 * statistics are saved to private files.
 */
package com.rentenex.CMO;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;
import android.widget.ViewAnimator;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Random;

/**
 * Nearly every member is static; only the lifecycle and input callbacks use the instance. Static
 * code reaches Activity services such as openFileInput, runOnUiThread and getSystemService through
 * p_mrgame, which onCreate sets on the first creation.
 */
@SuppressWarnings("unused") public class MrGame extends Activity implements Runnable, View.OnTouchListener {

	/** ================= ANIMATIONS ================== */
	public static class Anim {
		// IDx IMGs to display.
		short[] frames;
		// duration of each frame
		short[] durations;
		/**
		 * Number of (image, duration) pairs; anim_tickActorAnim compares the current frame with
		 * framesCount - 1 to detect the last frame.
		 */
		short framesCount;

		/** Alignment used for coordinates calculation. */
		int align;
		/**
		 * When false, the animation stops on its last frame and anim_hasActorAnimFinished reports
		 * it as finished.
		 */
		boolean loops;
	}

	/**
	 * One board cell. cell_init derives column, row and isInShort from index.
	 * map_calculateSafeCells fills visited, path and safeWays. The painter draws bgImage, or
	 * hilightImage while highlighted, with overlayImage on top when it is not -1.
	 */
	public static class Cell {
		/**
		 * Position in map_cells. cell_isEmpty also compares it with map_actors[0].typeCustomA, so
		 * the cell under the mouse never counts as empty.
		 */
		short index;
		// 0 - empty, 1 - hole, 2 - trap
		short type;
		// draw coordinates
		short x;
		/**
		 * Centre of the cell on screen, set by cell_selfPosition from the field origin and the
		 * cell spacing.
		 */
		short y;
		// column to 2*pairIndex+isInShort
		int row, column;
		/**
		 * Used only inside map_calculateSafeCells, so that each empty cell is queued at most once
		 * per search.
		 */
		boolean visited;
		/**
		 * Number of steps to the nearest hole found by map_calculateSafeCells. It is 0 on a hole
		 * and stays 666 while the cell is unreached. mouse_makeMove prefers the neighbour with the
		 * smaller value.
		 */
		int path;
		// czy komorka jest w krotszej kolumnie
		boolean isInShort;
		/**
		 * Chooses hilightImage over bgImage in cell_getImage; the mouse player's blinking and
		 * stopped states set it on free neighbours.
		 */
		boolean isHighlighted;
		// img IDx to image to draw.
		int bgImage, overlayImage;
		/**
		 * Highlighted variant picked with the same random offset as bgImage, so both images stay a
		 * matching pair.
		 */
		int hilightImage;
		/**
		 * Holes start at 2. During the search every neighbour of a cell whose safeWays is above 1
		 * gains one. mouse_makeMove uses it to prefer cells with more than one way out.
		 */
		int safeWays;
	}

	/**
	 * A drawable, movable game object. While state is 1, actor_tick interpolates x and y from the
	 * fixed-point start plus fp_kx and fp_ky times moveTimer. drawType selects how
	 * game_painter_drawActor reads drawCustomA and drawCustomB.
	 */
	public static class Actor {
		// 1 - cursor, 2 - mouse
		short type;
		/**
		 * Not read by the shown logic; actors are identified by their slot in map_actors.
		 */
		short index;
		/**
		 * Screen position in pixels; mouse_moveToCell and cursor_moveToCell set it from a cell
		 * centre, and actor_tick overwrites it during a move.
		 */
		short x;
		short y;
		/**
		 * Invisible actors are skipped by game_painter_drawAll; logic_switchCursor and
		 * logic_hideCursors toggle it for the catcher cursor.
		 */
		boolean isVisible;
		/**
		 * Set from the millis argument of actor_startMovingTo and counted in the same units as
		 * timedelta.
		 */
		int moveDuration; // time to move the actor
		/**
		 * Grows by timedelta each tick. Once it reaches moveDuration it is clamped there and state
		 * goes back to 0.
		 */
		int moveTimer;
		/**
		 * Start position shifted left by 10 bits; the interpolated position is shifted back by 10
		 * after adding the per-millisecond step times moveTimer.
		 */
		int fp_startX, fp_startY;

		/** Fixed point values. */
		int fp_kx, fp_ky;

		/**
		 * Image and anchor for images; anim index (high 16 bits) with frame
		 * (low 16 bits) and remaining frame time for animations.
		 */

		/**
		 * The mouse is always map_actors[0] and the catcher cursor always map_actors[1] (see
		 * logic_init). Every fixed index into map_actors below relies on that order.
		 */
		//Use with caution!
		int drawCustomA, drawCustomB;
		// np index komorki, w ktorej aktualnie przebywa mysz
		//Use with caution!
		int typeCustomA, typeCustomB;
		// 3 - image, 4 - animation
		short drawType; // if type is eg. teetering or blinking, or flashing
								// then this tells how the actor should be really drawn at this point
		// 0 - normal, 1 - moving
		byte state; // some actors have unique states
	}

	/**
	 * Raw bytes of one level as map_loadLevel reads them: the mouse start cell, the trap count and
	 * the hole count, then the trap cells followed by the hole cells.
	 */
	public static class LevelData {
		byte[] data;
	}

		static class AndroidStatus {
			public void change(int mask, int values) {
			}

			public void waitFor(int mask, int values) {
			}

			public void waitAndChange(int wmask, int wvalues, int cmask,
					int cvalues) {
			}

			public void waitAndChange(int wmask, int wvalues, int cmask,
					int cvalues, int maxwait) {
			}

			public void waitAny(int oldvals) {
			}
		}
	
	// Simple class for character sequences wrapped around char arrays


			public static class CharArraySeq implements CharSequence {
				/**
				 * Wrapped array. charseq_wrapArray sets it, and p_cs_clean_from_pool sets it to
				 * null, which marks the pool slot free again.
				 */
				public char[] arr;

				/**
				 * Window into arr: characters start to start + len - 1 form the sequence.
				 */
				public int start, len;

				/**
				 * Index i is relative to start; callers must keep it below len, because the read
				 * goes straight into the shared array.
				 */
				public char charAt(int i) {
					return arr[start + i];
				}

				public int length() {
					return len;
				}

				/**
				 * Returns another pooled wrapper over the same array instead of a copy. It is
				 * valid only while arr is unchanged and its pool slot is not reused.
				 */
				public CharSequence subSequence(int xstart, int xend) {
					return charseq_wrapArray(arr, start + xstart, xend - xstart);
				}

				/**
				 * Copies the window into a new String, so the result stays valid after the wrapper
				 * returns to the pool.
				 */
				public String toString() {
					return new String(arr, start, len);
				}
			}

			/**
			 * The one Paint used for all drawing. gfx_setColor, the font routines and the shape
			 * routines all change it, so style, size and typeface left by one call carry into the
			 * next.
			 */
			public static Paint p_gfx_paint = new Paint();
			public static Canvas p_canvas;

			/**
			 * When true, level_selector_handleSelectedLevel takes the level from
			 * menu_levelSelected instead of the grid cursor. logic_onAllLevelsCompleted sets it
			 * and menu_startGame clears it.
			 */
			public static boolean lvlsel_useMenuLevel = false;
			/**
			 * Bit masks passed to p_andstatus.change and waitFor; they combine as a bit set.
			 */
			public final static int ANDROID_STATUSBIT_INITED = 1;
			public final static int ANDROID_STATUSBIT_NOFOCUS = 2;
			public final static int ANDROID_STATUSBIT_PAUSED = 4;
			public final static int ANDROID_STATUSBIT_INCALL = 8;
			public final static int ANDROID_STATUSBIT_QUITTING = 16;
			public final static int ANDROID_STATUSBIT_SURFACE_AVAILABLE = 32;
			public final static int ANDROID_STATUSBIT_SURFACE_DYING = 64;
			public final static int ANDROID_STATUSBIT_GAMETHREAD_SLEEPING = 4096;
			/**
			 * p_android_thread_start_status goes to READY in onCreate when the thread is created,
			 * and to STARTED in onResume once it has been started.
			 */
			public final static int ANDROID_THREAD_READY = 1;
			public final static int ANDROID_THREAD_STARTED = 2;
			public final static int ANDROID_GAMEVIEW = 0;
			public final static int ANDROID_VIDEOVIEW = 1;
			/**
			 * Values of android_appStatus. onCreate sets STARTED; focus changes move it between
			 * STARTED and BACKGROUNDED; MrgCallStateListener moves it to INCALL and back to
			 * STARTED.
			 */
			public final static int ANDROID_APP_STATUS_PREINIT = 0;
			public final static int ANDROID_APP_STATUS_STARTED = 1;
			public final static int ANDROID_APP_STATUS_INCALL = 2;
			public final static int ANDROID_APP_STATUS_BACKGROUNDED = 3;

  // App status
  //
			public static int android_appStatus = ANDROID_APP_STATUS_PREINIT;
			/**
			 * Set by run() once loading is done. onCreate and onResume branch on it, so a
			 * recreated Activity reuses the running thread and views state instead of starting a
			 * second thread.
			 */
			public static boolean activityInited = false;
			/**
			 * Set and cleared by MrgView's surface callbacks; p_repaintScreen sleeps until it is
			 * true.
			 */
			public static boolean surfaceReady = false;
			// Marks the status so that onResume can start the thread.
			public static int p_android_thread_start_status = 0;
			public static AndroidStatus p_andstatus = new AndroidStatus();

			/**
			 * p_mainGroupsLoaded is set at the end of p_loadMain, and sizeChanged defers its work
			 * until then. p_gp_loaded makes p_loadGlobalPalettes read the palette file only once.
			 */
			public static boolean p_mainGroupsLoaded = false, p_gp_loaded = false;
			/**
			 * Count of playable levels for each difficulty, starting at level 1. progress_gameWon
			 * raises them, and persistence_loadData forces each to at least 1.
			 */
			public static int progress_unlockedEasyLevels,
					progress_unlockedMediumLevels, progress_unlockedHardLevels;

			/**
			 * Seventy entries for each difficulty, created by LevelsData_init and filled on first
			 * use by LevelsData_loadData.
			 */
			public static LevelData[] LevelsData_easyLevels,
					LevelsData_mediumLevels, LevelsData_hardLevels;
			/**
			 * Tells map_loadLevel whether LevelsData_loadData still has to run, and
			 * LevelsData_free whether the data arrays are set.
			 */
			public static boolean LevelData_wasDataLoaded;

			/**
			 * Stores the 24-bit colour and forces the alpha byte to 0xff, so alpha bits passed in
			 * are ignored. For example 0x3C6B reaches the Paint as 0xFF003C6B.
			 */
			public static void gfx_setColor(int color) {
				p_gfx_currentColor = color;
				p_gfx_paint.setColor(0xff000000 | p_gfx_currentColor);
			}

			/**
			 * The three bold faces are equal; fonts 0, 1 and 2 differ only by which field
			 * p_getFont returns.
			 */
			public static Typeface hack_font_b1 = Typeface.create(
					Typeface.SANS_SERIF, Typeface.BOLD);
			public static Typeface hack_font_b2 = Typeface.create(
					Typeface.SANS_SERIF, Typeface.BOLD);
			public static Typeface hack_font_b3 = Typeface.create(
					Typeface.SANS_SERIF, Typeface.BOLD);
			public static Typeface hack_font_sm = Typeface.create(
					Typeface.DEFAULT, Typeface.NORMAL);

			/**
			 * Draws s anchored at (x, y) as align says: bit 1 centres and bit 8 right-aligns
			 * horizontally, bit 2 centres and bit 32 bottom-aligns vertically. Only the low 7 bits
			 * of font pick the face. Fonts 3 and up are bitmap fonts drawn glyph by glyph from
			 * images; lower ones use Canvas.drawText. Antialiasing is on only for this call.
			 */
			public static void gfx_drawString(int font, CharSequence s, int x,
					int y, int align) {
				// A null string is drawn as empty, so callers can pass texts that are not loaded
				// without checking.
				if (s == null)
					s = "";

				switch (font & 127) {
				case 0:
					p_gfx_paint.setTextSize(35);
					p_gfx_paint.setTypeface(hack_font_b1); // assume big 1
					break;
				case 1:
					p_gfx_paint.setTextSize(35);
					p_gfx_paint.setTypeface(hack_font_b2); // assume big 2
					break;
				case 2:
					p_gfx_paint.setTextSize(35);
					p_gfx_paint.setTypeface(hack_font_b3); // assume big 3
					break;
				default: // assume small
					p_gfx_paint.setTextSize(22);
					p_gfx_paint.setTypeface(hack_font_sm);// else assume small
					break;
				}

				p_getFont(font);
				// Size is measured before the shift so the anchor works. For example align 17 (1 |
				// 16) with a 100-pixel string moves x left by 50 and leaves y alone, since neither
				// bit 2 nor bit 32 is set.
				int sw = gfx_stringWidth(font, s);
				int sh = gfx_getFontHeight(font);
				x -= gfx_getAlignX(align, sw);
				y -= gfx_getAlignY(align, sh);

				p_gfx_paint.setAntiAlias(true);

				p_setFont(p_activeGraphics, font & 127);
				if ((font & 127) >= 3) {
					p_bmfont_drawString(font & 127, s, x, y);
				} else {
					// drawText expects the baseline. Subtracting the negative ascent moves it
					// below the requested y, so y acts as the top of the text.
					p_activeGraphics.drawText(s, 0, s.length(), x, y
							- p_gfx_paint.ascent(), p_gfx_paint);
				}

				p_gfx_paint.setAntiAlias(false);
			}

			/**
			 * Returns the pixel width of string in font. Bitmap fonts (3 and up) add up the glyph
			 * advances. System fonts set the size gfx_drawString would use and measure the text
			 * bounds. A null or empty string gives 0.
			 */
			public static int gfx_stringWidth(int font, CharSequence string) {
				int res = 0;

				if ((font & 127) >= 3) {
					res = p_bmfont_stringWidth(font & 127, string);
				} else {
					Typeface fnt = p_getFont(font);
					switch (font & 127) {
					case 0:
						p_gfx_paint.setTextSize(35);
						break;
					case 1:
						p_gfx_paint.setTextSize(35);
						break;
					case 2:
						p_gfx_paint.setTextSize(35);
						break;
					default:
						p_gfx_paint.setTextSize(22);
						break;
					}

					if (string != null && string.length() != 0) {
						// Spaces are measured as '_' so that they count
						// toward the text bounds.
						String tstring = string.toString().replace(' ',
								'_');

						Rect r = new Rect();
						p_gfx_paint.setTypeface(fnt);

						int len = tstring.length();

						// The scratch array only grows, with 16 spare chars, so measuring in a
						// loop rarely allocates.
						if (len > p_sw_tmparr.length)
							p_sw_tmparr = new char[len + 16];

						for (int i = 0; i < len; i++)
							p_sw_tmparr[i] = tstring.charAt(i);

						// getTextBounds gives the inked area. The space-to-underscore swap above
						// keeps leading and trailing spaces from shrinking the width.
						p_gfx_paint.getTextBounds(p_sw_tmparr, 0, len, r);
						res = r.width();
					}
				}

				return res;
			}

			/**
			 * Maps the low 7 bits of a font number to a Typeface: 0 to 2 to the bold faces, 0x10
			 * to the small face, and anything else to null.
			 */
			public static Typeface p_getFont(int font) {
				Typeface res = null;
				switch (font & 127) {
				case 0:
					res = hack_font_b1;
					break;
				case 1:
					res = hack_font_b2;
					break;
				case 2:
					res = hack_font_b3;
					break;
				case 0x10:
					res = hack_font_sm;
					break;
				}

				return res;
			}

			public static Canvas p_activeGraphics;

			/**
			 * Cache keys for p_setFont. paint() resets p_fonts_activeFont to -1 each frame, so the
			 * first text of a frame always sets the typeface again.
			 */
			public static int p_fonts_activeFont = -1, p_fonts_activeFrame = -1;

			public static Canvas p_fonts_activeGraphics = null;

			/**
			 * Sets the paint's typeface only when the canvas, the frame number or the font differs
			 * from the last call, which avoids repeated setTypeface calls inside a frame.
			 */
			public static void p_setFont(Canvas g, int font) {
				font = font & 127;

				if (p_fonts_activeGraphics != g
						|| p_fonts_activeFrame != frameNum
						|| p_fonts_activeFont != font) {
					p_fonts_activeGraphics = g;
					p_fonts_activeFrame = frameNum;
					p_fonts_activeFont = font;

					Typeface fnt = p_getFont(font);

					p_gfx_paint.setTypeface(fnt);
				}
			}

			/**
			 * Sixty cells allocated by map_init, stored as column pairs of 17: a long column of 9
			 * cells followed by a short column of 8.
			 */
			public static Cell[] map_cells;

	/** Holds all the actors. Actor 0 is the mouse. */
			public static Actor[] map_actors;
			// Default sound volume.
			public static byte VC_defaultVolume;
			public static int VC_maxVolume;

			/**
			 * Pairs of (portrait image id, landscape image id) read by game_painter_init; mapImage
			 * searches them when game_isPortrait is false.
			 */
			public static short[] imageMapperArray;

	/** Copy of the safe cells */
			public static int[] safeCellsTmp;
			/**
			 * Number of valid entries in safeCellsTmp, which holds the cells queued in the
			 * previous round of map_calculateSafeCells.
			 */
			public static int safeCellsTmpCount;
			public static boolean p_andtexinput_doTextinput;
			public static String p_andtexinput_defaultText;
			public static int p_andtexinput_inputType = 97, p_andtexinput_maxLength;
			// Id of the video being played.
			public static int p_andvideo_currentVideoId;
			// Keep track of videoView playing state.
			public static boolean p_andvideo_videoPlaying;

	//texts
			public static String[] p_allTexts = new String[99];

			/**
			 * Number of valid readings in p_timebuffer, from 0 up to 4, used by mrp_doTime to
			 * average the frame time.
			 */
			public static int p_timebufferlen;
			/**
			 * repaintScreen asks run() to paint after this frame's logic. repaintAll is set
			 * wherever the whole screen must be redrawn; p_realPaint sets it true on every paint
			 * anyway.
			 */
			public static boolean repaintAll, repaintScreen;

			/**
			 * Always 60 after map_init; used as the wrap modulus in map_getCellInDirection and as
			 * the upper bound of cell loops.
			 */
			public static int map_cellsCount = 0;

	// ================ MOUSE
			public static int[] mouse_emptyAdjacentCells;

			/**
			 * Number of used slots in map_actors; map_addActor appends, so the order of
			 * logic_init's calls fixes each actor's slot.
			 */
			public static int map_actorsCount = 0;

	/** ============= logika ogolna gry ================ */
			// Cell we are placing a trap on
			// Cell the mouse is moving to
			public static int logic_mouseTarget, logic_trapTarget;
			/**
			 * Actors that never go on the board. logic_initTextboxMouseAnims gives them
			 * animations, and tbi_drawImage draws them for inline images of type 2 and 3 in the
			 * game text box.
			 */
			public static Actor logic_mouseHappy, logic_mouseCrying;
			// State in which we continue after the mouse's moment of introspection.
			public static int logic_gameState, logic_afterTrapPlacedState, intro_state = 0;
			/**
			 * map_layoutGamefield returns early until logic_init sets this, because it positions
			 * map_actors[0] and map_actors[1], which logic_init creates first.
			 */
			public static boolean logic_isInitialized;

	/** First image indexes and background color of the current theme. */
			public static int map_themeBgColor, map_themeFirstCell, map_themeFirstHole,
					map_themeFirstHighlightedCell;

	/** ============= OBIEKTY W GRZE / AKTORZY ===================================== */
			public static int map_cellDistHoriz, map_cellDistVert;

			/**
			 * Square play area in pixels computed by map_layoutGamefield; cell positions and the
			 * border are measured from its top-left corner.
			 */
			public static int map_gameFieldX, map_gameFieldY, map_gameFieldWidth, map_gameFieldHeight;

	/** Potencjalnie bezpieczne komorki wzgledem myszy */
			public static int[] safeCells;
			/**
			 * Number of cells queued for the next round of map_calculateSafeCells; the search ends
			 * when a round queues nothing.
			 */
			public static int safeCellsCount = 0;

			/**
			 * Loaded only to build animations in logic_initTextboxMouseAnims and set back to null
			 * right after.
			 */
			public static int[] logic_cryingAnimData;

	// Animations for the happy/crying mouse
			public static int[] logic_happyAnimData;

			/**
			 * Triples of (x, y, image) read from a data file. DecoPainter_load turns x and y from
			 * percentages into pixels, and DecoPainter_paint draws each triple.
			 */
			public static int[] DecoPainter_decos;
			// selected game mode

	// Game mode: 0 = single player, 1 = hot seat
			public static int session_currentGameMode, session_spLevel, session_spDifficulty,
					session_htLevel, session_htDifficulty, session_htMouseWins, session_htCatcherWins;

			/**
			 * Saved by persistence. While false, menu_preMainMenuEntered hides element 0 of the
			 * main menu.
			 */
			public static boolean session_isGameStarted = false, session_useAutoContinue;
			// The remaining time we use for different scenes
			public static int logic_timeLeft, logic_mouseTeasingReturnState;

			/**
			 * Cleared when a board tap acts (logic_hideCursors) and set again by any key press
			 * that is not the pointer key (logic_showCursors).
			 */
			public static boolean logic_showCursor, logic_isInMenu;
			// timer to swich from
			// highlighted to
			// unhighlighted and vise versa
			// total ammount of swithes
			// from highlighted and
			// unhighlighted
			public static int MouseCursor_blinkTimer = 0, MouseCursor_blinkCounter = 0;
			/**
			 * Six flags, one per direction around the mouse, marking neighbours that are empty or
			 * holes. MouseCursor_changeState(1) fills them, and highlighting and arrow turning
			 * only use flagged directions.
			 */
			public static boolean MouseCursor_emptyNeighbours[];
			/**
			 * MouseCursor_dir is the direction 0 to 5 the mouse player's arrow points at.
			 * MouseCursor_state is 0 hidden, 1 blinking, 2 stopped, and -1 only before the first
			 * change.
			 */
			public static int MouseCursor_dir = 0, MouseCursor_state = 0;
			// true -> highlight, else -
			// unhighlight
			public static boolean MouseCursor_isVisible, MouseCursor_blink;
	
	// Pop ups and tutorials shown during a level
			public static boolean logic_useWelcomePopup,
					logic_useMouseTutorial,
					logic_useCatcherTutorial, logic_useMousePopup,
					logic_useCatcherPopup;
			// current popup that is shown
			public static int tutorial_currentPopup = 0;
			// array for strings(message) for
			// each tutorial
			public static int[] tutorial_textsArray;
			/**
			 * Text of the current game text box, kept so that logic_updateTextBox can rebuild the
			 * box after the menu replaced it.
			 */
			public static String logic_textBoxText;
			// array of flags if tutorial
			// popup has been shown

	// Tutorial popups: shown flags, following tutorial (-1 for none) and text ids
			public static boolean[] tutorial_shownArray;
			// array for next tutorial
			// popup for each tutorial
			public static int[] tutorial_nextTutorArray;

			/**
			 * The cheese values are the outer bounds of the last frame drawn by menu_paintCheese
			 * or set by menu_initializeCheeseBounds. The arrow hit tests and isTouchInsideTextBox
			 * compare the pointer with them.
			 */
			public static int menu_difficultySelected = 0, menu_cheeseLeftX,
					menu_cheeseRightX, menu_cheeseTopY, menu_cheeseBottomY;

			/**
			 * Field edges and how many 106-pixel border steps fit along each side, set by
			 * game_painter_borderInit.
			 */
			public static int border_leftX, border_topY, border_rightX, border_bottomY,
					border_vertCount, border_horizCount;
			// Max lines per page of the box.
			// Real lines used in the box.
			// Pages needed to display the box.
			// Last line the box can scroll to.
			public static int tb_numPages, tb_numLines, tb_lScrollLine, tb_maxLines;

			/**
			 * Incremented once per mrp_doTime; p_setFont compares it so that its cache is dropped
			 * each frame.
			 */
			public static int frameNum = 0;

			/**
			 * Cycles 0, 1, 2 on each forced loading paint, which moves the small loading image
			 * between three spots.
			 */
			public static int mouseCounter = 0;

			public static ViewAnimator p_android_viewAnimator;
	
	/** SurfaceHolder is only valid after Surface is created */
			public static SurfaceHolder mSurfaceHolder;

			public static PowerManager.WakeLock mWakeLock;

			/**
			 * Milliseconds left on the current intro screen. emi_introPaint subtracts timedelta
			 * from it and moves on when it reaches 0.
			 */
			public static int intro_TimeLeft;
			/**
			 * game_exitGame makes game_logic return false on the next frame, which sends run()
			 * back to the menu. game_isPortrait selects whether mapImage replaces image ids.
			 */
			public static boolean game_exitGame, mainTextLoaded, game_isPortrait;
			/**
			 * 0 while sliding out, 1 while sliding in, 2 at rest; customization_menu_logic turns
			 * it into customization_slotSlide.
			 */
			public static byte customization_slideState = 0;

    //Android version
			public static int p_android_device_width = 0,
					p_android_device_height = 0, p_android_api_version,
					p_android_device_orientation = 0, p_android_device_rotation;

			/**
			 * Working state for loadImage and the flip and rotate helpers: the source size, the
			 * palette byte and the destination pixel array.
			 */
			public static int p_riPalIndex, p_riXres, p_riYres, p_riDestImage[];

			/**
			 * p_realtime is milliseconds since p_starttime. p_timebuffer keeps the last four such
			 * readings, oldest first, for the frame time average.
			 */
			public static int p_realtime, p_timebuffer[] = new int[4];
			/**
			 * Pointer position at the last press; drag distances and menu scrolling are measured
			 * from it.
			 */
			public static int p_pointer_lastPress_x, p_pointer_lastPress_y;
			public static int p_pointer_drag_x;


			/**
			 * Current clip rectangle. It is kept so code can save it, narrow it and put it back
			 * with gfx_setClip.
			 */
			public static int p_clip_x = 0, p_clip_y = 0, p_clip_width = MrGame.dynamic_X_RES;

			public static int p_gfx_currentColor = 0xffffffff;

			public static char p_sw_tmparr[] = new char[0];

			/**
			 * Offset of the moving block inside the early loading bar; it wraps to 0 once it
			 * passes the bar width.
			 */
			public static int loadingBarX;

			public static int menu_gameModeSelected;
			public static int menu_levelSelected;
			/**
			 * Set by menu_startGame and cleared at the end of game_start; logic_startLevel uses it
			 * to show hot-seat state 0 only for a new game.
			 */
			public static boolean menu_newGameStarted;

			/**
			 * Advances by timedelta only while the game screen shows and gametimePaused is false.
			 */
			public static int gametime;
			public static boolean gametimePaused;

			/**
			 * Invisible actor whose movement slides the game text box down from above the screen;
			 * slider_tick copies its position to the box every frame.
			 */
			public static Actor slider_dummy;

			/**
			 * smoothtime of the last loading repaint; game_loadingCallback spaces repaints at
			 * least 250 ms apart with it.
			 */
			public static int lastLoadingTime;

	// MrGame general options
			public static byte[] p_options;

			public static int p_start, p_lasttime, p_starttime;

			/**
			 * Black view at alpha 164 that swallows all touches; createViews builds it.
			 */
			public static ImageView p_android_dimView;
			public static ColorDrawable p_android_dimRect;

			public static RelativeLayout p_android_viewGroup;
			// Loop count
			public static int[] p_stream_loopCount;

			/**
			 * Used slots in anims_array (capacity 20). anims_add hands out indexes in order, and
			 * only anims_removeAllAnims resets the count.
			 */
			public static int animsCount;
			public static Anim[] anims_array;

			/**
			 * Every loaded bitmap, indexed by slot. An image id maps to its first slot through
			 * p_indexTable2, and transformed copies use the slots that follow.
			 */
			public static Bitmap[] p_allImages = new Bitmap[113 * 6];

			/**
			 * For each slot, the transform code of the copy stored in the next slot, or 0xf on the
			 * slot of the last copy; p_getTransImageNum walks it.
			 */
			static public int[] p_gfx_typetable_fake = new int[113 * 6];
			// uncompressed, 32bpp
			public static int[] p_tempImage2;

			/**
			 * Set to -1 when a sound starts or all sounds stop; nothing in the shown code reads it
			 * back.
			 */
			public static long[] p_soundResumePosition;

			/**
			 * Palettes of 16-bit colours from p_loadGlobalPalettes. Entry 0 of each stays 0, and
			 * loadImage treats index 0 as transparent.
			 */
			public static short[][] p_globalPalettes;

			public static boolean p_tb_oldBehavior;
			// 1: play
			// 8 bit ints
			public static byte p_indexTable1[];
			// 2: sound file
			// 16 bit ints
			public static short p_indexTable2[];
			// 3: playlength
			public static int p_indexTable3[];
			/**
			 * Generator state of 624 words and the read position, used for repeatable per-level
			 * randomness.
			 */
			public static int p_mersenne_data[], p_mersenne_index;
	
	// For all graphics:

	//Resolution of the screen to be drawn to

	//system, graphics, etc.

/* tb file */

	// GLOBALS
			public static int dynamic_X_RES, dynamic_Y_RES;

			/**
			 * Text of the open confirmation box.
			 */
			public static String p_em_confirmText;
			/**
			 * Element whose action runs when the confirmation is accepted, or -1 for
			 * em_invokeCustomConfirmation.
			 */
			public static int p_em_confirmElement;
			/**
			 * Top index of p_em_menuStack, -1 when empty. Both stacks have five slots, so at most
			 * five menus may be open at once.
			 */
			public static int p_em_stackPos;
			//menu stack
			public static int[] p_em_menuStack = new int[5];
			//pointer stack
			public static int[] p_em_pointerStack = new int[5];
			/**
			 * Screen y of the selected row, or -1 when there is no row cursor.
			 */
			public static int p_em_cursorY;
			/**
			 * Rows that fit in the list area, computed by p_em_initCurrentMenu from the row
			 * height.
			 */
			public static int p_em_maxLines;
			/**
			 * p_em_currentMenuPointer is the selected row inside p_em_currentMenuElements;
			 * p_em_currentMenuScroll is the first row kept in view.
			 */
			public static int p_em_currentMenuTopic, p_em_currentMenuType, p_em_currentMenuLength,
					p_em_currentMenuPointer, p_em_currentMenuScroll;
			/**
			 * Element ids of the visible rows of the current menu, at most 12.
			 */
			public static int[] p_em_currentMenuElements = new int[12];
			public static String p_em_currentMenuTextboxString;
			/**
			 * First text line shown for text menus; p_em_pointerScrollTextbox changes it by whole
			 * lines while dragging.
			 */
			public static int p_em_textboxCurrentLine;
			/**
			 * While true, menu keys act on the confirmation box and the menu list is not drawn.
			 */
			public static boolean p_em_confirming, p_em_introMode, p_em_gotoGame;
			/**
			 * p_em_scroll is in pixels shifted left by 10. p_em_scrollVelocity keeps decaying
			 * after a drag ends, and p_em_scrollTimeLeft carries time between frames for the 10 ms
			 * steps.
			 */
			public static int p_em_scroll, p_em_origScroll, p_em_scrollTimeLeft, p_em_scrollVelocity;
			/**
			 * Set once a drag passes 20 pixels, so the release that ends it does not select a row;
			 * every menu key release clears it.
			 */
			public static boolean p_em_scrolled;
			/**
			 * Menus to open instead of the defaults the next time menu_start runs; -1 means none.
			 */
			public static int p_em_specialIngameMenu, p_em_specialStartMenu;
			/**
			 * While true, run() sleeps in 100 ms steps instead of running logic.
			 */
			public static boolean p_paused;
	// Text runs take six entries (start, length, x, y, width, height),
	// style changes take one negative entry.
			public static short p_tb_stuff[] = new short[1200];
			/**
			 * p_tb_stuffCount is the number of shorts used in p_tb_stuff; p_tb_stuffHeight is the
			 * total layout height in pixels.
			 */
			public static int p_tb_stuffCount, p_tb_stuffHeight;
			/**
			 * Top y of each laid-out line, starting with 0; one entry past the last line marks
			 * where the text ends.
			 */
			public static short p_tb_lines[] = new short[200];
			/**
			 * p_tb_lineCount is the number of lines the view may start at; p_tb_realLineCount
			 * counts every line entry.
			 */
			public static int p_tb_lineCount, p_tb_realLineCount,
					p_tb_scrollHeight;
			/**
			 * Source string of the current text box, which the runs in p_tb_stuff index into.
			 * While it is null, p_tb_updateSmoothScroll does nothing.
			 */
			public static String p_tb_text;
	// Images take four entries (id, x, y, height).
			public static short[] p_tb_images = new short[80];
			public static int p_tb_imageCount;

			public static int p_tb_anchorCount;
			/**
			 * True while a press that began inside the box, and not on an arrow, is being dragged.
			 */
			public static boolean p_tb_pointerPressedInside;
			/**
			 * Set while dragging, so that the first frame without the pointer key turns the last
			 * drag step into fling speed.
			 */
			public static boolean p_tb_pointerHandleRelease;
			public static int p_tb_currentBoxId;
			/**
			 * Bit 1 lets keys scroll the box, bit 2 lets the pointer drag it, and bit 4 lets held
			 * arrows scroll it. -1 turns all of them on, and 0 gives input back to the menu or
			 * game.
			 */
			public static int p_tb_inputHandleFlags;
			/**
			 * Pointer y in the previous frame of a drag; its difference to the current y becomes
			 * p_tb_pointerLastYSpeed.
			 */
			public static int p_tb_pointerLastY;
			/**
			 * Scroll value when the drag began; the dragged distance is added to it.
			 */
			public static int p_tb_pointerOrigScroll;
			public static int p_tb_pointerLastYSpeed;
			/**
			 * Scroll position a timed smooth scroll started from; p_tb_updateSmoothScroll adds an
			 * eased share of p_tb_scrollHeight to it.
			 */
			public static int p_tb_origScroll;
			/**
			 * smoothtime when the current timed smooth scroll began.
			 */
			public static int p_tb_changeTime;

			/**
			 * Text ids of the five statistic lines; statValues holds the matching numbers filled
			 * by stats_updateStatsArrays.
			 */
			public static int statNames[];
			public static int statValues[];

			public static int stats_gamesWon;
			public static int stats_gamesLost;

			public static int stats_trapsSet;
			public static int stats_multiplayerMatchesPlayed;

			/**
			 * Page shown in a multi-page confirmation, moved by the up and down keys within 0 to
			 * tb_numPages - 1.
			 */
			public static int p_confirmationPage = 0;

			/**
			 * Copy of the last text box built with backup true. run() rebuilds it with p_tb2_make
			 * when it goes from the ingame menu back to a running game.
			 */
			public static int p_tbBackupId;

			public static int p_tbBackupFont, p_tbBackupWidth, p_tbBackupHeight,
					p_tbBackupHandleFlags;
			public static String p_tbBackupString;
			public static boolean p_tbBackupEmulateOld;

			public static boolean p_inputtingText = false;
			/**
			 * True while run() switches between menu and game, so pause and resume handling does
			 * not push the ingame menu or send intro keys in the middle of it.
			 */
			public static boolean p_initializingState = false;

			/**
			 * Actor whose y is moved to animate scrolling of the level grid; level_selector_logic
			 * copies its y into lvlsel_viewOffsetY.
			 */
			public static Actor lvlsel_animDummy;
			/**
			 * First fully shown grid row, used for key scrolling and as the target of the snap
			 * slide.
			 */
			public static int lvlsel_topRow;
			/**
			 * Pointer y at the press, or -1 while not pressed; a difference to the current y means
			 * a drag.
			 */
			public static int lvlsel_pointerAtPressY;
			/**
			 * Grid scroll in pixels, 0 at the top.
			 */
			public static int lvlsel_viewOffsetY;
			public static int lvlsel_viewOffsetYatDragStart;

			public static boolean lvlsel_isBeingDragged;

			/**
			 * Set once the slide has ended, so later frames stop copying the dummy's y over the
			 * offset.
			 */
			public static boolean lvlsel_didUseLastInterpolationValue;

			public static boolean lvlsel_showArrows;

			public static int lvlsel_showArrowsCounter;

			public static boolean lvlsel_showScrollbar;
			public static boolean lvlsel_blink;
			public static int lvlsel_blinkArrowsCounter;
			/**
			 * Column 0 to 3 and row of the highlighted level; level = 1 + row * 4 + column.
			 */
			public static int lvlsel_cursorU;
			public static int lvlsel_cursorV;

			/**
			 * Guards p_sfx_preinit so the sound tables and SoundPool are built only once.
			 */
			public static boolean preinit_done = false;

			/**
			 * Random piece choice 0 to 3 for each border step, picked once per
			 * game_painter_borderInit.
			 */
			public static short border_top[];
			public static short border_right[];
			public static short border_bottom[];
			public static short border_left[];

			/**
			 * Grid rows needed for 70 levels at four per row: 70 / 4 = 17 with a remainder, so 18.
			 */
			public static int CMO_LVL_TOTAL_ROWS;

			public static int map_difficultyFirstLevel;
			/**
			 * Sixteen reusable CharArraySeq wrappers; a slot is free when its arr is null.
			 */
			public static CharArraySeq p_charseq_pool[] = new CharArraySeq[16];

			/**
			 * Build.MODEL read once when the class loads; AndroidSetDevice matches substrings of
			 * it.
			 */
			public static String AndroidGetModelID = Build.MODEL;

			/**
			 * Device family flags set by AndroidSetDevice; several may be true at once.
			 */
			public static boolean and_droid;
			public static boolean and_galaxy;
			public static boolean and_pulse;
			public static boolean and_behold;
			public static boolean and_nexusOne;
			public static boolean and_incredible;
			public static boolean and_eris;
			public static boolean and_tattoo;
			public static boolean and_myTouch;
			public static boolean and_g1;
			public static boolean and_g2hero;
			// Maps stream slot to Android streamID
			public static int[] p_streams;
			// Stream play length
			public static long[] p_stream_playLength;
			// Stream start time
			public static long[] p_stream_startTime;
			// Maps soundID to resourceId
			public static int[] p_sounds;
			/**
			 * Filled with -256 by p_sfx_preinit.
			 */
			public static int[] p_realsounds;
			// Maps soundID to stream slot
			public static int[] p_realsounds_streamID;

			/**
			 * Created in p_sfx_preinit with up to 18 streams, while the game tracks at most 8 of
			 * them in p_streams.
			 */
			public static SoundPool soundPool;
			// Maps sound index to SoundPool soundID
			public static HashMap<Integer, Integer> soundPoolMap;
			// Keeps track if sounds are loaded or not
			public static HashMap<Integer, Boolean> soundisLoaded;

			/**
			 * p_pointer_moved2 is set by the input callbacks on other threads. p_runKeyEvents
			 * copies it into p_pointer_moved once per frame, so game code sees one steady value
			 * per frame.
			 */
			public static boolean p_pointer_moved = false;
			public static boolean p_pointer_moved2 = false;

	/** Anim data tables */
			public static int mouse_idleAnimData[];
			public static int mouse_jumpCellAnimData[];
			public static int mouse_jumpHoleAnimData[];

	/** Animation indexes */
			public static int mouse_animIdle;
			/**
			 * Indexes into anims_array returned by anims_add in mouse_init.
			 */
			public static int mouse_animJumpToCell;
			public static int mouse_animJumpToHole;

			public static int customization_menuid;

			/**
			 * Horizontal offset of the slot image during a slide. It grows from 0 to the screen
			 * width while sliding out and from minus the width to 0 while sliding in.
			 */
			public static int customization_slotSlide;

			public static int customization_slideEndTime;
			// Is text loaded?
			public static boolean tb_loadFinished;

			public static int customization_slideStartTime;

			/**
			 * Created on the first rand() call with no explicit seed, so unlike mersenneGet its
			 * values differ between runs.
			 */
			public static Random rand_randomi;
			// Waited on until the video callback has run.

			// Video stuff:
			public static volatile boolean p_andvideo_videoCallback_called;

			public static TextView p_andtexinput_editCaption;
			public static EditText p_andtexinput_editText;
			public static Button p_andtexinput_button;
			public static LinearLayout p_android_linearLayout;
			public static String p_andtexinput_okText, p_andtexinput_textCaption;

			/**
			 * True only inside mrg_forcePaintNow, so p_realPaint draws the loading screen instead
			 * of the menu or game.
			 */
			public static boolean p_forcedPaint;

			public static boolean p_newKeyEvent;

			/**
			 * Queue of key events filled by input threads and drained by p_runKeyEvents on the
			 * game thread. Codes are stored plus 50, and p_keyTypeBuffer marks a press (true) or a
			 * release.
			 */
			public static int[] p_keyBuffer = new int[20];
			/**
			 * Held state for each stored code; 450 slots cover raw codes -50 to 399.
			 */
			public static boolean[] p_keys = new boolean[450];
			public static boolean[] p_keyTypeBuffer = new boolean[20];
			public static int p_keyCounter = 0;

			/**
			 * Handshake for p_repaintScreen: set before locking the canvas and consumed by
			 * paint().
			 */
			public static boolean p_doPaint = false;
			/**
			 * mrg_forcePaintNow paints only when the previous paint has completed.
			 */
			public static boolean p_paintFinished;
			/**
			 * True while the game, not the menu, gets logic, input and painting.
			 */
			public static boolean p_gameDisplay;

			public static int p_hacktime = 0;
			public static int p_oldhacktime = 0;

			/**
			 * -1 lets tb_drawEx stop at the box height instead of at a fixed line.
			 */
			public static int p_tb_lastVisibleLine;
			public static int p_tb_avgLinesPerPage;
			/**
			 * Top-left where the text is drawn; it can lie below the border top when the text is
			 * shorter than the box.
			 */
			public static int p_tbTextY;
			// In pixels
			public static int p_tbTextX;
			public static int p_tbFont;

			/**
			 * Line the view is snapped to for key scrolling; p_tb_updateSmoothScroll recomputes it
			 * from the scroll.
			 */
			public static int p_tbCurrentLine;
			public static int p_tbBorderWidth, p_tbBorderHeight, p_tbBorderX, p_tbBorderY, p_tbMaxLineWidth;
			/**
			 * Text line when the current drag began; p_em_pointerScrollTextbox adds the dragged
			 * line count to it.
			 */
			public static int p_tb_no_dragLine;
			/**
			 * Text box scroll in pixels shifted left by 10.
			 */
			public static int p_tb_scroll;
			public static int p_tb_scrollVelocity;
			public static int p_tb_scrollTime;

			/**
			 * Set by scrolling code and cleared after the scrollbar is drawn, so the bar shows
			 * only while the text moves.
			 */
			public static boolean p_tb_showScrollbar;
			/**
			 * Text box input flags saved when a confirmation opens and given back when it closes.
			 */
			public static int p_tb_backupConfirmHandleFlags;
			/**
			 * Time carried between frames, so fling scrolling runs in fixed 10 ms steps.
			 */
			public static int p_tb_timeLeft;

			public static long p_lastloadtime;

			/**
			 * Visible text height of the box, taken from p_tb2_make's h.
			 */
			public static int p_tb_boxSizeHeight;

			public static int p_soundLoadTime;

			/**
			 * Fixed scratch buffer for one image's raw bytes; each image's raw data must fit in
			 * it, at 4 bytes per pixel for true-colour images.
			 */
			public static byte[] p_tempImage1 = new byte[2790222];

			/**
			 * Average milliseconds per frame over the last up to four frames.
			 */
			static public int p_mspf;

	/** Global timing, used to synchronize animation on all devices. */
			// time delta of the current frame
			// Non-fixed framerate!!
			static public int timedelta;

			/**
			 * Whether the arrows were drawn in the last frame; the pointer hit tests only succeed
			 * on visible arrows.
			 */
			public static boolean menu_isDownArrowVisible, menu_isUpArrowVisible;

			/**
			 * Counts forced loading paints; its value mod 3 picks one to three dots.
			 */
			public static int p_loadingBoxCounter = 0;

			public static int p_clip_height = MrGame.dynamic_Y_RES;

			/**
			 * Set by mrg_drawLoadingBox for one forced paint that draws the loading message box;
			 * p_realPaint and p_tb2_make clear it.
			 */
			public static boolean p_lb_fillScreen;

	/* Data files are read as separate files from the assets/data directory */
			public static DataInputStream p_currentFile;

			public static int p_lastCursorBlink;

			/**
			 * Streams used by persistence_saveData to build the save record; set back to null
			 * after use.
			 */
			public static ByteArrayOutputStream p_be_byteStream;
			public static DataOutputStream p_be_dataStream;

			/**
			 * Streams used by persistence_loadData to read the save record.
			 */
			public static ByteArrayInputStream p_bd_byteStream;
			public static DataInputStream p_bd_dataStream;

			public static VideoCallback p_andvideo_videoCallback;
			// Keep a reference to videoView so we can use it elsewhere
			public static VideoView p_andvideo_videoView;

			public static MrgView p_android_mrgView;

			public static EditorCallback p_andtexinput_editorCallback;

			/**
			 * The running Activity, set in onCreate; static code reaches Android services through
			 * it.
			 */
			public static MrGame p_mrgame;
			/**
			 * Game loop thread. p_exitMrgame sets it to null, and run() returns at its next check.
			 */
			public static Thread p_thread;

			public static int p_lastFreeStream;

			/**
			 * Remembers a size change that came before loading finished, so p_loadMain can apply
			 * it afterwards.
			 */
			public static boolean p_sizeChangedBeforeMainGroupsLoaded;

			/**
			 * p_processShowNotifyNextFrame and p_processHideNotifyNextFrame are set by showNotify
			 * and hideNotify on Android threads and handled on the game thread at the next loop
			 * turn.
			 */
			public static boolean p_processShowNotifyNextFrame;

			public static boolean p_processHideNotifyNextFrame;

			public static boolean p_recreateSurface = false;

	/**
	 * Applies a new screen size on the game thread. Before the main groups are loaded it only
	 * records the size, because layout and menu rebuilding need loaded images and texts. Otherwise
	 * it lays out the game again, rebuilds the open menu unless the game or text input is showing,
	 * and reopens a pending confirmation so its box fits the new size.
	 */
	public void sizeChanged(int w, int h) {
		dynamic_X_RES = w;
		dynamic_Y_RES = h;
		repaintAll = true;
		if (p_mainGroupsLoaded == false) {
			p_sizeChangedBeforeMainGroupsLoaded = true;
			return;
		}
		game_resolutionChanged();
		// rebuilding the menu may change the input handle flags, so they are restored afterwards
		int oldHandleFlags = p_tb_inputHandleFlags;
		int oldBackupConfirmHandleFlags = p_tb_backupConfirmHandleFlags;
		if (p_gameDisplay == false && p_inputtingText == false) {
			p_em_initCurrentMenu();
		}
		p_tb_inputHandleFlags = oldHandleFlags;
		// Clearing the flag first lets em_confirm rebuild the confirmation box at the new size.
		if (p_em_confirming) {
			p_em_confirming = false;
			em_confirm(p_em_confirmElement, true);
		}
		// em_confirm saved the flags that were current inside the open confirmation, so the value
		// saved before the rebuild is put back.
		p_tb_backupConfirmHandleFlags = oldBackupConfirmHandleFlags;
	}

	/**
	 * Returns the line height in pixels. For system fonts it is descent minus ascent at the size
	 * gfx_drawString uses; for bitmap fonts it is the byte at p_indexTable1[1548 + font - 3]. The
	 * shared Paint's size and typeface change as a side effect.
	 */
	public static int gfx_getFontHeight(int i_font) {
		i_font &= 127;
		int height;
		if (i_font < 3) {
			switch (i_font & 127) {
			case 0:
				p_gfx_paint.setTextSize(35);
				break;
			case 1:
				p_gfx_paint.setTextSize(35);
				break;
			case 2:
				p_gfx_paint.setTextSize(35);
				break;
			default:
				p_gfx_paint.setTextSize(22);
				break;
			}
			Typeface f = p_getFont(i_font);
			p_gfx_paint.setTypeface(f);

			height = (int) (p_gfx_paint.descent() - p_gfx_paint.ascent());
		} else {
			height = p_indexTable1[1548 + (i_font - 3)];
		}
		return height;
	}

	/**
	 * Returns how far left to move an anchor: half the width when bit 1 is set, the full width
	 * when bit 8 is set, otherwise 0. For example align 3 with width 40 gives 20, and align 24 (8
	 * | 16) gives 40.
	 */
	public static int gfx_getAlignX(int i_align, int i_spritewidth) {
		if ((i_align & 1) != 0) {
			i_spritewidth >>= 1;
		} else if ((i_align & 8) == 0) {
			i_spritewidth = 0;
		}
		return i_spritewidth;
	}

	/**
	 * Same for y: bit 2 gives half the height and bit 32 the full height, so align 33 with height
	 * 30 gives 30.
	 */
	public static int gfx_getAlignY(int i_align, int i_spriteheight) {
		if ((i_align & 2) != 0) {
			i_spriteheight >>= 1;
		} else if ((i_align & 32) == 0) {
			i_spriteheight = 0;
		}
		return i_spriteheight;
	}

	/**
	 * Records the clip so code can restore it later, then replaces the canvas clip with it.
	 */
	public static void gfx_setClip(int x, int y, int width, int height) {
		p_clip_x = x;
		p_clip_y = y;
		p_clip_width = width;
		p_clip_height = height;
		p_resumeClip();
	}

	/**
	 * Region.Op.REPLACE discards any narrower clip, which undoes p_setSubClip.
	 */
	public static void p_resumeClip() {
		p_activeGraphics.clipRect(p_clip_x, p_clip_y, p_clip_x + p_clip_width, p_clip_y + p_clip_height,
				Region.Op.REPLACE);
	}

	/**
	 * Intersects with the current clip instead of replacing it, so a sub-image cannot draw outside
	 * the earlier clip.
	 */
	public static void p_setSubClip(int x, int y, int width, int height) {
		p_activeGraphics.clipRect(x, y, x + width, y + height, Region.Op.INTERSECT);
	}

	public static void gfx_drawLine(int x1, int y1, int x2, int y2) {
		p_activeGraphics.drawLine(x1, y1, x2, y2, p_gfx_paint);
	}

	/**
	 * Swaps the ends so the 1-pixel-high rectangle has a non-negative width; it covers x1 up to
	 * but not including x2.
	 */
	public static void gfx_drawHLine(int x1, int y1, int x2) {
		int temp;
		if (x2 < x1) {
			temp = x1;
			x1 = x2;
			x2 = temp;
		}
		gfx_fillRect(x1, y1, x2 - x1, 1);
	}

	/**
	 * Same as gfx_drawHLine along y: a 1-pixel-wide rectangle from the smaller y, not including
	 * the larger one.
	 */
	public static void gfx_drawVLine(int x1, int y1, int y2) {
		int temp;
		if (y2 < y1) {
			temp = y1;
			y1 = y2;
			y2 = temp;
		}
		gfx_fillRect(x1, y1, 1, y2 - y1);
	}

	/**
	 * Draws the line nine times, shifted by -1 to 1 in x and y, for a roughly 3-pixel antialiased
	 * stroke.
	 */
	public static void gfx_drawThickLineAA(int x1, int y1, int x2, int y2) {
		for (int x = -1; x <= 1; x++) {
			for (int y = -1; y <= 1; y++) {
				p_gfx_paint.setAntiAlias(true);
				gfx_drawLine(x1 + x, y1 + y, x2 + x, y2 + y);
				p_gfx_paint.setAntiAlias(false);
			}
		}
	}

	/**
	 * Closes the path back to the first point and fills it; the shared Paint is left in FILL
	 * style.
	 */
	public static void gfx_fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		Path p = new Path();
		p.moveTo(x1, y1);
		p.lineTo(x2, y2);
		p.lineTo(x3, y3);
		p.lineTo(x1, y1);
		p_gfx_paint.setStyle(Paint.Style.FILL);
		p_activeGraphics.drawPath(p, p_gfx_paint);
	}

	/**
	 * Hands the three vertices, six coordinates, to Canvas.drawVertices in TRIANGLES mode; the
	 * shared Paint is left in STROKE style.
	 */
	public static void gfx_drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		float[] vert = { x1, y1, x2, y2, x3, y3 };
		p_gfx_paint.setStyle(Paint.Style.STROKE);
		p_activeGraphics.drawVertices(Canvas.VertexMode.TRIANGLES, 6, vert, 0, null, 0, null, 0, null, 0, 0,
				p_gfx_paint);
	}

	public static void gfx_drawArc(int x, int y, int width, int height, int arc_a, int arc_b) {
	}

	public static void gfx_fillArc(int x, int y, int width, int height, int arc_a, int arc_b) {
	}

	/**
	 * The radius values are used directly as the oval's width and height, so it spans x to x +
	 * radius_x and y to y + radius_y.
	 */
	public static void gfx_fillEllipse(int x, int y, int radius_x, int radius_y) {
		RectF r = new RectF();
		r.top = y;
		r.bottom = y + radius_y;
		r.left = x;
		r.right = x + radius_x;
		p_gfx_paint.setStyle(Paint.Style.FILL);
		p_activeGraphics.drawOval(r, p_gfx_paint);
	}

	public static void gfx_drawEllipse(int x, int y, int radius_x, int radius_y) {
		RectF r = new RectF();
		r.top = y;
		r.bottom = y + radius_y;
		r.left = x;
		r.right = x + radius_x;
		p_gfx_paint.setStyle(Paint.Style.STROKE);
		p_activeGraphics.drawOval(r, p_gfx_paint);
	}

	public static void gfx_drawRoundRect(int x, int y, int width, int height, int arc_width, int arc_height) {
		p_gfx_paint.setStyle(Paint.Style.STROKE);
		p_activeGraphics.drawRect(x, y, x + width, y + height, p_gfx_paint); // TODO: round this out
	}

	public static void gfx_fillRoundRect(int x, int y, int width, int height, int arc_width, int arc_height) {
		p_gfx_paint.setStyle(Paint.Style.FILL);
		p_activeGraphics.drawRect(x, y, x + width, y + height, p_gfx_paint); // TODO: round this out
	}

	public static void gfx_drawRect(int x, int y, int width, int height) {
		p_gfx_paint.setStyle(Paint.Style.STROKE);
		p_activeGraphics.drawRect(x, y, x + width, y + height, p_gfx_paint);
	}

	public static void gfx_fillRect(int x, int y, int width, int height) {
		p_gfx_paint.setStyle(Paint.Style.FILL);
		p_activeGraphics.drawRect(x, y, x + width, y + height, p_gfx_paint);
	}

	public static int gfx_getColor() {
		return p_gfx_currentColor;
	}

	/**
	 * Reads file p once: a count byte, then for each palette a size byte and size - 1 big-endian
	 * shorts that fill entries 1 onward. Entry 0 stays 0, which loadImage treats as transparent. A
	 * read error leaves p_gp_loaded false, so a later call tries again.
	 */
	public static void p_loadGlobalPalettes() {
		if (p_gp_loaded)
			return;
		try {
			data_openFile("p", 0);
			int numpalettes = p_currentFile.readUnsignedByte();
			p_globalPalettes = new short[numpalettes][];
			for (int i = 0; i < numpalettes; i++) {
				int palsize = p_currentFile.readUnsignedByte();
				p_globalPalettes[i] = new short[palsize];
				for (int j = 1; j < palsize; j++) {
					p_globalPalettes[i][j] = p_currentFile.readShort();
				}
			}
			p_gp_loaded = true;
		} catch (Exception e) {
		}
	}

	public static void p_freeGlobalPalettes() {
		p_gp_loaded = false;
		p_globalPalettes = null;
	}

	/**
	 * Copies p_tempImage2 into p_riDestImage mirrored. de walks the destination: xd is +1 or -1
	 * per pixel, and yd adjusts at each row end. With ixf only and width 4, de starts at 3, steps
	 * down to -1 over a row, and yd = 8 moves it to 7, the last pixel of the second row.
	 */
	public static void p_flip(boolean ixf, boolean iyf) {
		int xd = 1, yd = 0, de = 0, sr = 0;
		if (ixf == true) {
			xd = -1;
			de += p_riXres - 1;
			if (iyf == false) {
				yd = p_riXres * 2;
			}
		}
		if (iyf == true) {
			de += p_riXres * (p_riYres - 1);
			if (ixf == false) {
				yd = -p_riXres * 2;
			}
		}
		for (int yy = 0; yy < p_riYres; yy++) {
			for (int xx = 0; xx < p_riXres; xx++) {
				p_riDestImage[de] = p_tempImage2[sr];
				de += xd;
				sr++;
			}
			de += yd;
		}
	}

	/**
	 * Writes each source row as a destination column, so the result is p_riYres wide and p_riXres
	 * tall. With no flags xd = yres moves down one destination row per source pixel, and yd = 1 -
	 * xres * yres jumps to the top of the next column; the flags start at other corners and
	 * reverse the steps.
	 */
	public static void p_rotate(boolean ixf, boolean iyf) {
		int xd = p_riYres, yd = -p_riXres * p_riYres + 1, de = 0, sr = 0;
		if (ixf == true && iyf == true) {
			xd = -p_riYres;
			yd = p_riYres * p_riXres - 1;
			de += p_riXres * p_riYres - 1;
		} else if (ixf == true) {
			yd = -p_riYres * p_riXres - 1;
			de += p_riYres - 1;
		} else if (iyf == true) {
			yd = p_riYres * p_riXres + 1;
			xd = -p_riYres;
			de += p_riYres * (p_riXres - 1);
		}
		for (int yy = 0; yy < p_riYres; yy++) {
			for (int xx = 0; xx < p_riXres; xx++) {
				p_riDestImage[de] = p_tempImage2[sr];
				de += xd;
				sr++;
			}
			de += yd;
		}
	}

	/**
	 * Builds a transformed copy of the image in p_tempImage2 for code mod and returns true when
	 * width and height swap (codes 1, 3, 6 and 7). Codes 2, 4 and 5 are flips that keep the size;
	 * 0 and other codes leave p_riDestImage as allocated.
	 */
	public static boolean p_makeModifiedImage(int mod) throws Exception {
		boolean swapped = false;
		switch (mod) {
		case 0x00:
			break;
		case 0x01:
			p_rotate(true, false);
			swapped = true;
			break;
		case 0x02:
			p_flip(true, true);
			break;
		case 0x03:
			p_rotate(false, true);
			swapped = true;
			break;
		case 0x04:
			p_flip(true, false);
			break;
		case 0x05:
			p_flip(false, true);
			break;
		case 0x06:
			p_rotate(false, false);
			swapped = true;
			break;
		case 0x07:
			p_rotate(true, true);
			swapped = true;
			break;
		}
		return (swapped);
	}

	/**
	 * Maps an image id to a bitmap slot. The base slot is p_indexTable2[651 + id]. For a transform
	 * it walks the following slots until p_gfx_typetable_fake matches the transform and returns
	 * the slot after the match; if the 0xf end marker comes first, it returns the marker's slot.
	 */
	public static int p_getTransImageNum(int imagenum, int transform) {
		int transimagenum = p_indexTable2[imagenum + 651];
		if (transform != 0) {
			int type;
			do {
				type = p_gfx_typetable_fake[transimagenum];
				if (type == 0xf) {
					return (transimagenum);
				}
				transimagenum++;
			} while (type != transform);
		}
		return (transimagenum);
	}

	/**
	 * Height of the untransformed bitmap, or 0 when its slot is not loaded.
	 */
	public static int gfx_getImageHeight(int imagenum) {
		int slot = p_getTransImageNum(imagenum, 0);
		return (p_allImages[slot] == null ? 0 : p_allImages[slot].getHeight());
	}

	/**
	 * Width of the untransformed bitmap, or 0 when its slot is not loaded.
	 */
	public static int gfx_getImageWidth(int imagenum) {
		int slot = p_getTransImageNum(imagenum, 0);
		return (p_allImages[slot] == null ? 0 : p_allImages[slot].getWidth());
	}

	/**
	 * Loads every image of group groupnum from file g<groupnum>, filling slots from
	 * p_indexTable2[643 + group] up to the next group's first slot. Only the first slot is
	 * checked, so a group loads once until gfx_unloadGroup clears it. mrg_loading keeps the
	 * loading screen moving between images.
	 */
	public static void gfx_loadGroup(int groupnum) {
		int in = p_indexTable2[groupnum + 643];
		p_loadGlobalPalettes();
		if (p_allImages[in] == null) {
			try {
				data_openFile("g" + groupnum, 0);
				while (in < p_indexTable2[groupnum + 1 + 643]) {
					mrg_loading(2, in);
					in = loadImage(in);
				}
				data_closeFile();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Drops the bitmap references of the group so they can be collected; slot ranges come from the
	 * same table as gfx_loadGroup.
	 */
	public static void gfx_unloadGroup(int groupnum) {
		int in = p_indexTable2[groupnum + 643];
		while (in < p_indexTable2[groupnum + 1 + 643]) {
			p_allImages[in] = null;
			++in;
		}
	}
	
	/**
	 * Reads one image at the current file position into slot index and returns the next free slot.
	 * The header holds width, height and a palette byte; 0xff means 4 bytes per pixel, otherwise
	 * one palette index per pixel. A byte whose low 4 bits count transform codes follows, and each
	 * code adds a transformed copy in the next slot. Errors are swallowed, leaving slots null.
	 */
	public static int loadImage(int index) {
		try {
			int xres, yres, palindex, numtotalpixels, z, param, nummodifiers, i;
			xres = p_currentFile.readUnsignedShort();
			yres = p_currentFile.readUnsignedShort();
			palindex = p_currentFile.readUnsignedByte();
			// A true-colour image has 4 bytes per pixel, a palette image one, e.g. 10 by 10 pixels
			// give 400 or 100 bytes.
			numtotalpixels = (xres * yres) * (palindex == 0xff ? 4 : 1);
			data_readToByteArray(0, numtotalpixels, p_tempImage1);
			boolean processAlpha = false;

			p_tempImage2 = new int[xres * yres]; // uncompressed, 32bpp
			p_riXres = xres;
			p_riYres = yres;
			p_riPalIndex = palindex;
			p_riDestImage = p_tempImage2;
			{
				int p, color;
				if (palindex == 0xff) {
					processAlpha = true;
					for (z = 0; z < xres * yres; z++) {
						// Bytes come as B, G, R, A for each pixel (offsets 0 to 3) and are
						// combined into 0xAARRGGBB.
						p_tempImage2[z] = (p_tempImage1[z * 4 + 3] << 24 & 0xff000000)
								| (p_tempImage1[z * 4 + 2] << 16 & 0x00ff0000)
								| (p_tempImage1[z * 4 + 1] << 8 & 0x0000ff00)
								| (p_tempImage1[z * 4 + 0] & 0x000000ff);
					}
				} else {
					for (z = 0; z < xres * yres; z++) {
						p = p_tempImage1[z] & 0xff;
						// Palette colours are 16-bit 5-6-5 values, and the shifts widen each
						// channel to 8 bits. For example 0xF800 gives red 0xF8 with green and blue
						// 0, and 0x07E0 gives green 0xFC.
						int color16 = p_globalPalettes[palindex][p];
						
						color = 0;
						// Palette index 0 is transparent: the pixel becomes 0, alpha included, and
						// the ARGB_8888 format is forced.
						if (p != 0) {
							color = (color16 << 3) & 0xf8;
							color |= (color16 << 5) & 0xfc00;
							color |= (color16 << 8) & 0xf80000;
							color |= 0xff << 24;
						} else {
							processAlpha = true;
						}
						p_tempImage2[z] = color;
					}
				}
			}
			Bitmap.Config format;
			// RGB_565 is used when no pixel is transparent, which halves the memory; any
			// transparency needs ARGB_8888.
			if (processAlpha) {
				format = Bitmap.Config.ARGB_8888; 
			} else {
				format = Bitmap.Config.RGB_565;
			}
			p_allImages[index] = Bitmap.createBitmap(p_tempImage2, xres, yres, format);

			// The low nibble counts the transformed copies that follow; the high nibble is not
			// read here.
			param = p_currentFile.readByte();
			nummodifiers = param & 0x0f;
			if (nummodifiers > 0) {
				for (i = 0; i < nummodifiers; i++) {
					int mod;
					boolean swapped;
					// Fresh destination for each copy; xres * yres pixels also fit the swapped
					// shape.
					p_riDestImage = new int[xres * yres];
					mod = p_currentFile.readByte();
					swapped = p_makeModifiedImage(mod);
					if (swapped == false) {
						p_allImages[index + 1] = Bitmap.createBitmap(p_riDestImage, xres, yres, format);
					} else {
						p_allImages[index + 1] = Bitmap.createBitmap(p_riDestImage, yres, xres, format);
					}
					p_gfx_typetable_fake[index] = mod;
					index++;
					p_riDestImage = null;
				}
				// Marks the slot of the last copy as the end for p_getTransImageNum.
				p_gfx_typetable_fake[index] = 0xf;
			}
		} catch (Exception e) {
		}
		p_tempImage2 = null;
		// Next free slot: one past the base image when there were no copies, else one past the
		// last copy.
		return index + 1;
	}

	/**
	 * Reads the window for this entry from imageData, four shorts per entry (width, height, x and
	 * y inside the image), and draws that part.
	 */
	public static void gfx_drawSubImage(int xp, int yp, int a, int image, int transform, short[] imageData) {
		int i = transform << 2;
		gfx_drawSubImage(image, xp, yp, a, imageData[i++], imageData[i++], imageData[i++], imageData[i]);
	}

	/**
	 * Draws the sx by sy window of image whose top-left lies at (cz, cd) inside the image,
	 * anchored at (xp, yp) by a. Windows fully off screen are skipped. Otherwise the clip is
	 * narrowed to the window, the whole image is drawn shifted by (-cz, -cd), and the saved clip
	 * is restored.
	 */
	public static void gfx_drawSubImage(int image, int xp, int yp, int a, int sx, int sy, int cz, int cd) {
		xp -= gfx_getAlignX(a, sx);
		yp -= gfx_getAlignY(a, sy);

		if (xp >= dynamic_X_RES || yp >= dynamic_Y_RES || xp + sx < 0 || yp + sy < 0) {
			return;
		}
		p_setSubClip(xp, yp, sx, sy);
		gfx_drawImage(image, xp - cz, yp - cd, 0, 0);
		p_resumeClip();
	}

	/**
	 * Draws imageindex anchored at (xp, yp) with alignment a, using the stored copy for transform.
	 * For transforms that swap width and height, the anchor uses the swapped sizes, since those
	 * copies were stored turned. Missing or recycled bitmaps are skipped.
	 */
	public static void gfx_drawImage(int imageindex, int xp, int yp, int a, int transform) {
		Bitmap b;
		int w, h;
		w = gfx_getImageWidth(imageindex);
		h = gfx_getImageHeight(imageindex);
		if (transform == 1 || transform == 3 || transform == 6 || transform == 7) {
			int temp;
			temp = w;
			w = h;
			h = temp;
		}
		xp -= gfx_getAlignX(a, w);
		yp -= gfx_getAlignY(a, h);
		b = p_allImages[p_getTransImageNum(imageindex, transform)];
		if(b != null && b.isRecycled() == false) {
			p_activeGraphics.drawBitmap(b, xp, yp, p_gfx_paint);
		}
	}

	/**
	 * Sets the time origin; all later times are ints of milliseconds since p_starttime, which
	 * keeps them small enough for int arithmetic.
	 */
	public static void mrp_initTime() {
		p_starttime = (int) System.currentTimeMillis();
		smoothtime = 0;
		p_realtime = 0;
		p_lasttime = 0;
		mrg_resetTime();
	}

	/**
	 * Restarts frame counting and game time. smoothtime is set to the real elapsed time, so the
	 * next timedelta starts small.
	 */
	public static void mrg_resetTime() {
		frameNum = 0;
		p_timebufferlen = 0;
		timedelta = 0;
		gametime = 0;
		gametimePaused = false;
		smoothtime = (int) System.currentTimeMillis() - p_starttime;
		for (int i = 0; i < 4; i++) {
			p_timebuffer[i] = 0;
		}
		cursorBlink = true;
		p_lastCursorBlink = 0;
	}

	/**
	 * Advances smoothed time once per frame. p_mspf averages the last up to four frame intervals;
	 * smoothtime moves by it plus a quarter of its lag behind real time, and timedelta is the
	 * distance smoothtime moved. With readings 0, 16, 33, 50 p_mspf is 50 / 3 = 16; a smoothtime
	 * of 45 becomes 61, then 61 + (-11 >> 2) = 58, so timedelta is 13.
	 */
	public static void mrp_doTime() {
		frameNum++;
		p_lasttime = smoothtime;
		p_realtime = (int) System.currentTimeMillis() - p_starttime;

		int dif = p_realtime - p_lasttime;

		for (int i = 0; i < 3; i++) {
			p_timebuffer[i] = p_timebuffer[i + 1];
		}
		p_timebuffer[3] = p_realtime;
		if (p_timebufferlen < 4) {
			p_timebufferlen++;
		}
		if (p_timebufferlen > 1) {
			p_mspf = ((p_realtime - p_timebuffer[4 - p_timebufferlen]) / (p_timebufferlen - 1));
		} else {
			p_mspf = 0;
		}
		timedelta = smoothtime;
		smoothtime += p_mspf;
		smoothtime += (p_realtime - smoothtime) >> 2;
		timedelta = smoothtime - timedelta;

		// a jump of more than a second is replaced by a small fixed step
		if (dif < -1000 || dif > 1000) {
			timedelta = 10;
		}
		// Negative steps are dropped, so animations and timers never run backwards.
		if (timedelta < 0) {
			timedelta = 0;
		}
		// Game time runs only while the game screen shows and is not paused.
		if (p_gameDisplay == true) {
			if (gametimePaused == false) {
				gametime += timedelta;
			}
		}
		// Toggles the text cursor blink every 300 ms of smoothed time.
		if (smoothtime - p_lastCursorBlink > 300) {
			cursorBlink = !cursorBlink;
			p_lastCursorBlink = smoothtime;
		}
	}

	/**
	 * Loads the three option bytes saved as ropt, or makes a zeroed set when the file is missing
	 * or has another size. Option 0 is then set to 0 in every case, and sfx_playExt stays silent
	 * while it is 0.
	 */
	public static void p_loadOptions() {
		p_options = mrg_loadData("ropt");
		if (p_options == null || p_options.length != 3) {
			if (p_options != null) {
				p_options = null;
			}
			p_options = new byte[3];
			for (int i = 0; i < 3; i++) {
				p_options[i] = 0;
			}
			p_options[0] = 1;
		}
		p_options[0] = 0;
	}

	/**
	 * Saves the three option bytes under the name ropt that p_loadOptions reads.
	 */
	public static void mrg_saveOptions() {
		mrg_saveData("ropt", p_options);
	}

	/**
	 * Reads file i: 1571 bytes into p_indexTable1, 1986 big-endian shorts into p_indexTable2 and
	 * 739 ints into p_indexTable3. Nearly every loader and the menu system index these tables at
	 * fixed offsets, so run() calls this first. A read error leaves the tables partly filled.
	 */
	public static void p_loadIndexTables() {
		try {
			data_openFile("i", 0);
			p_indexTable1 = new byte[1571];
			data_readToByteArray(0, 1571, p_indexTable1);
			p_indexTable2 = new short[1986];
			int j;
			for (j = 0; j < 1986; j++) {
				p_indexTable2[j] = p_currentFile.readShort();
			}
			p_indexTable3 = new int[739];
			for (j = 0; j < 739; j++) {
				p_indexTable3[j] = p_currentFile.readInt();
			}
			data_closeFile();
		} catch (Exception e) {
		}
	}

	/**
	 * Frees a pooled wrapper by setting its array to null, which makes the slot reusable; returns
	 * false when c is not a pooled wrapper.
	 */
	public static boolean p_cs_clean_from_pool(Object c) {
		boolean result = false;
		for (int i = 0; i < 16; i++) {
			if (p_charseq_pool[i] == c) {
				result = true;
				p_charseq_pool[i].arr = null;
				break;
			}
		}
		return (result);
	}

	/**
	 * Picks what this paint draws: the loading box or the loading screen during a forced paint,
	 * else the menu or the game. Each time repaintAll becomes true and the clip is reset to the
	 * whole screen.
	 */
	public static void p_realPaint() {
		repaintAll = true;
		if (repaintAll) {
			gfx_setClip(0, 0, dynamic_X_RES, dynamic_Y_RES);
		}
		if (p_forcedPaint) {
			if (p_lb_fillScreen) {
				String cmostatus;
				int cmostatuslen;

				cmostatus = p_allTexts[18];
				// Appends one to three dots, cycling with each forced paint.
				for (int i = 0; i < p_loadingBoxCounter % 3 + 1; i++) {
					cmostatus = cmostatus + ".";
				}
				p_loadingBoxCounter++;
				// The box width is the text plus three dots, widened by a quarter, so it stays
				// fixed while the dots cycle; for example a 200-pixel text gives 250.
				cmostatuslen = gfx_stringWidth(0, p_allTexts[18] + "...");
				cmostatuslen += cmostatuslen >> 2;

				int stringHeight = 35;
				// Box top lies 17 pixels plus one text height above the centre, and the box is two
				// text heights (70 pixels) tall.
				int yp = (dynamic_Y_RES >> 1) - 17 - stringHeight;
				gfx_setColor(0); // black
				// A black copy shifted by (-1, +2) under the grey box gives a drop shadow.
				gfx_fillRect((dynamic_X_RES >> 1) - (cmostatuslen >> 1) - 1, yp + 2, cmostatuslen, stringHeight * 2);
				gfx_setColor(0x777777);
				gfx_fillRect((dynamic_X_RES >> 1) - (cmostatuslen >> 1), yp, cmostatuslen, stringHeight * 2);
				gfx_setColor(0xffffff); // white
				gfx_drawRect((dynamic_X_RES >> 1) - (cmostatuslen >> 1), yp, cmostatuslen, stringHeight * 2);

				gfx_drawString(0, cmostatus, (dynamic_X_RES >> 1)
						- (gfx_stringWidth(0, p_allTexts[18] + "...") >> 1), dynamic_Y_RES >> 1, 36);
				p_lb_fillScreen = false;
			} else {
				game_forcedPaint();
			}
		} else if (p_gameDisplay == false) {
			menu_paint();
		} else {
			game_paint();
		}
	}
	
	/**
	 * Returns a pooled CharArraySeq over arr without copying. The pool of 16 is created on first
	 * use, and the last free slot found is taken. When all are taken, slot 0's wrapper is dropped
	 * from the pool and a new one is added at the end, so callers should free wrappers with
	 * p_cs_clean_from_pool.
	 */
	public static CharSequence charseq_wrapArray(char[] arr, int start, int len) {
		CharArraySeq cs = null;
		if(p_charseq_pool[0] == null)
			for(int i = 0; i < 16; ++i)
				p_charseq_pool[i] = new CharArraySeq();
		for(int i = 0; i < 16; ++i)
			if(p_charseq_pool[i].arr == null)
				cs = p_charseq_pool[i];
		if(cs == null) {
			for(int i = 0; i < 15; ++i)
				p_charseq_pool[i] = p_charseq_pool[i + 1];
			p_charseq_pool[15] = cs = new CharArraySeq();
		}
		cs.arr = arr; cs.start = start; cs.len = len;
		return cs;
	}
	
	/**
	 * Measures a range of chars through a temporary pooled wrapper and frees the slot again.
	 */
	public static int gfx_charArrayWidth(int font, char[] arr, int off, int len) {
		CharSequence seq = charseq_wrapArray(arr, off, len);
		int r = gfx_stringWidth(font, seq);
		p_cs_clean_from_pool(seq);
		return r;
	}
	
	/**
	 * Called from loaders. At most every 50 ms, and only once the main texts exist, it advances
	 * time and lets game_loadingCallback repaint the loading screen. A negative difference, from a
	 * clock set back, also triggers an update.
	 */
	public static void mrg_loading(int callerID, int objectid) {
		long t = System.currentTimeMillis() - p_lastloadtime;
		if(t < 0 || t >= 50)
			if(mainTextLoaded)
			{
				mrp_doTime();
				game_loadingCallback(callerID, objectid);
				repaintAll = true;
				p_lastloadtime = System.currentTimeMillis();
			}
	}

	/**
	 * Requests one forced paint that shows the small loading box over the current screen.
	 */
	public static void mrg_drawLoadingBox() {
		p_lb_fillScreen = true;
		mrg_forcePaintNow();
	}
	
	/**
	 * Runs on Android callback threads, so it only raises flags; run() does the work in
	 * safe_hideNotify on the game thread.
	 */
	public void hideNotify() {
		p_processHideNotifyNextFrame = true;
		p_paused = true;
	}
	
	/**
	 * During the intro it queues the key whose stored code is p_indexTable2[18], the key a tap on
	 * a menu row also sends. It then pauses sounds and opens the ingame menu when the game screen
	 * was showing.
	 */
	public static void safe_hideNotify() {
		if(p_em_introMode && !p_em_confirming && !p_initializingState)
			keyPressed(p_indexTable2[18] - 50);
		repaintAll = true;
		sfx_pauseAll();
		if(p_gameDisplay && !p_initializingState && !p_inputtingText)
			mrg_requestIngameMenu();
	}

	/**
	 * Runs on Android threads; it only raises flags that run() handles in safe_showNotify.
	 */
	public void showNotify() {
		p_processShowNotifyNextFrame = true;
		p_paused = false;
	}
	
	/**
	 * Clears held keys so nothing stays pressed across the pause, forces a full repaint and
	 * resumes sounds.
	 */
	public static void safe_showNotify() {
		mrg_resetKeys();
		repaintAll = true;
		repaintScreen = true;
		sfx_unpauseAll();
		if(p_em_introMode && !p_em_confirming && !p_initializingState)
			keyPressed(p_indexTable2[18] - 50);
	}

	/**
	 * Left softkey area: the bottom 69 pixel rows, left of the centre minus two font-3 heights;
	 * with a 35-pixel font that ends 70 pixels left of centre.
	 */
	public static boolean mrg_isPointerOnSoftkey1() {
		return p_pointer_y > dynamic_Y_RES - 1 - 69 && p_pointer_x < (dynamic_X_RES >> 1) - (gfx_getFontHeight(3) << 1);
	}
	
	/**
	 * Right softkey area: the same 69 rows, right of the centre plus two font-3 heights.
	 */
	public static boolean mrg_isPointerOnSoftkey2() {
		return p_pointer_y > dynamic_Y_RES - 1 - 69 && p_pointer_x > (dynamic_X_RES >> 1) + (gfx_getFontHeight(3) << 1);
	}
	/**
	 * Closes and forgets the current file; close errors are ignored.
	 */
	public static void data_closeFile() {
		if(p_currentFile != null) {
			try {
				p_currentFile.close();
			} catch (Exception e) {
			}
			p_currentFile = null;
		}
	}
	
	/**
	 * Opens /assets/data/<filename> through the class loader as the one current file, closing any
	 * earlier one, and skips skipBytes. Errors are swallowed; reads after a failed open throw, and
	 * the callers catch that.
	 */
	public static void data_openFile(String filename, long skipBytes) {
		try {
			mrg_loading(4, (int) skipBytes);
			data_closeFile();
			DataInputStream is = new DataInputStream(p_mrgame.getClass().getResourceAsStream("/assets/data/" + filename));
			// skip may skip fewer bytes than asked, so it loops until the whole count is skipped.
			while(skipBytes > 0)
				skipBytes -= is.skip(skipBytes);
			p_currentFile = is;
		} catch (Exception e) {
		}
	}
	
	/**
	 * Skips bytes in the current file, looping because one skip may cover fewer bytes than asked.
	 */
	public static void data_skip(long bytes) throws IOException {
		while(bytes > 0)
			bytes -= p_currentFile.skip(bytes);
	}
	
	/**
	 * read may return fewer bytes than asked, so it loops until len bytes are in arr from p_start
	 * on.
	 */
	public static void data_readToByteArray(int p_start, int len, byte arr[]) throws IOException {
		while(len > 0) {
			int x = p_currentFile.read(arr, p_start, len);
			p_start += x;
			len -= x;
		}
	}

	/**
	 * Opens filename skipping p_start bytes and uses p_start again as the array offset, so arr
	 * must hold at least p_start + len bytes.
	 */
	public static void data_readFile(String filename, int p_start, int len, byte arr[]) throws IOException {
		data_openFile(filename, p_start);
		data_readToByteArray(p_start, len, arr);
		data_closeFile();
		mrg_loading(4, 0);
	}
	
	/**
	 * Reads filesize bytes at filepos of file b<group>, reusing bytetable when it is large enough.
	 * After an error the returned array may be only partly filled.
	 */
	public static byte[] p_getFile_byte(int group, int filepos, int filesize, byte bytetable[]){	
		if(bytetable == null || bytetable.length < filesize) bytetable = new byte[filesize];
		try {
			data_openFile("b"+group,filepos);
			data_readToByteArray(0,filesize,bytetable);
			data_closeFile();		
		} catch (Exception e) {
		}
		return bytetable;
	}

	/**
	 * Turns big-endian groups of 4 bytes into ints; for example bytes 00 00 01 2C give 300.
	 * filesize should be a multiple of 4.
	 */
	public static int[] p_getFile_int(int group, int filepos, int filesize, int inttable[]){
		int i= filesize >> 2;
		if(inttable==null || inttable.length < i) inttable = new int[i];
		byte bytetable[] = p_getFile_byte(group, filepos, filesize, null);
		for(int b = 0; b < filesize; b += 4)
			inttable[b >> 2] = ((bytetable[b+0] & 0xff) << 24)+((bytetable[b+1] & 0xff) << 16)+((bytetable[b+2] & 0xff) << 8)+(bytetable[b+3] & 0xff);
		return inttable;
	}
	
	/**
	 * Turns big-endian groups of 2 bytes into shorts; for example FF FE gives -2.
	 */
	public static short[] p_getFile_short(int group, int filepos, int filesize,short shorttable[]){
		int i= filesize >> 1;
		if(shorttable==null || shorttable.length < i) shorttable = new short[i];
		
		byte bytetable[] = p_getFile_byte(group, filepos, filesize, null);
		for(int b = 0; b < filesize; b += 2)
			shorttable[b>>1] = (short) (((bytetable[b]& 0xff) << 8)+(bytetable[b+1]& 0xff));
		
		return shorttable;
	}	
	
	/**
	 * Same as p_getFile_byte, reading from file v<group>.
	 */
	public static byte[] p_getvideoFile_byte(int group, int filepos, int filesize, byte bytetable[]) {	
		if(bytetable == null || bytetable.length < filesize) bytetable = new byte[filesize];
		try {
			data_openFile("v"+group,filepos);
			data_readToByteArray(0,filesize,bytetable);
			data_closeFile();		
		} catch (Exception e) {
		}
		return bytetable;
	}

	/**
	 * Sets the texts of the group to null; its id range runs from p_indexTable2[562 + group] up to
	 * the next group's first id.
	 */
	public static void txt_unloadGroup(int groupIndex) {
		for(int i = p_indexTable2[groupIndex + 562]; i < p_indexTable2[groupIndex + 1 + 562];		++i)
			p_allTexts[i] = null;
	}

	/**
	 * Loads a text group once, checked by its first entry, from file l at offset
	 * p_indexTable3[group]. Each text is a length byte, where 255 means a 2-byte length follows,
	 * and then one byte per character.
	 */
	public static void txt_loadGroup(int groupIndex) {
		if(p_allTexts[p_indexTable2[groupIndex + 562]] == null) {
			try {
				data_openFile("l", p_indexTable3[0 + groupIndex]);

				for(int i = p_indexTable2[groupIndex + 562]; i < p_indexTable2[groupIndex + 1 + 562]; ++i) {
					int l = p_currentFile.readUnsignedByte();
					if(l == 255)
						l = p_currentFile.readUnsignedShort();

					// Each stored byte is an index into the character table
					char[] text = new char[l];
					for(int v = 0; v < l; ++v) {
						int k = p_currentFile.readUnsignedByte();
						// The character table starts at p_indexTable2[567], so a stored byte k
						// becomes the char value found at 567 + k.
						text[v] = (char) p_indexTable2[567 + k];
					}

					p_allTexts[i] = new String(text);
				}

				data_closeFile();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Replaces only the first %n in s. For example s = Level %1 of %2, replacement 5 and n = 1
	 * give Level 5 of %2.
	 */
	public static String txt_stringParam(String s, String replacement, int n) {
		String tmp = "%" + n;
		int pos = s.indexOf(tmp);
		if(pos != -1) {
			s = s.substring(0, pos) + replacement + s.substring(tmp.length() + pos, s.length());
		}
		return s;
	}

	/**
	 * Fills %1, %2 and so on from strings, in order.
	 */
	public static String txt_stringParam(String s, String strings[]) {
		for(int i = 0; i < strings.length; ++i)
			s = txt_stringParam(s, strings[i], i + 1);
		return s;
	}

	/**
	 * Records a hover position and marks the pointer as moved for this frame.
	 */
	public void pointerMoved(int x, int y) {
		p_pointer_x = x;
		p_pointer_y = y;
		p_pointer_moved2 = true;
	}

	/**
	 * Drag offsets are the press position minus the current one, so dragging upward gives a
	 * positive p_pointer_drag_y.
	 */
	public void pointerDragged(int x, int y) {
		p_pointer_dragged = true;
		p_pointer_drag_x = -x + p_pointer_lastPress_x;
		p_pointer_drag_y = -y + p_pointer_lastPress_y;

		p_pointer_x = x;
		p_pointer_y = y;
		p_pointer_moved2 = true;
	}

	// NOTE: Must make sure mouse press is also registered as key press
	public void pointerPressed(int x, int y) {
		p_pointer_x = x;
		p_pointer_y = y;
		p_pointer_lastPress_x = p_pointer_x;
		p_pointer_lastPress_y = p_pointer_y;
		p_pointer_moved2 = true;
		p_pointer_drag_y = 0;
		p_pointer_drag_x = 0;

		if(p_pointer_x >= 0 && p_pointer_x < dynamic_X_RES && p_pointer_y >= 0 && p_pointer_y < dynamic_Y_RES)
			keyPressed(300);
	}

	// NOTE: Must make sure mouse release is also registered as key release
	public void pointerReleased(int x, int y) {
		p_pointer_x = x;
		p_pointer_y = y;
		p_pointer_moved2 = true;
		p_pointer_dragged = false;
		p_pointer_drag_y = 0;
		p_pointer_drag_x = 0;

		if(p_pointer_x >= 0 && p_pointer_x < dynamic_X_RES && p_pointer_y >= 0 && p_pointer_y < dynamic_Y_RES)
			keyReleased(300);
	}

	/**
	 * Drops queued events and held keys and moves the pointer to -1, -1, so no hit test matches
	 * until the next touch. It is synchronized with the queueing methods.
	 */
	public static synchronized void mrg_resetKeys() {
		p_keyCounter = 0;
		for(int i = 0; i < 450; ++i)
			p_keys[i] = false;
		p_pointer_x = -1;
		p_pointer_y = -1;
		p_pointer_lastPress_x = -1;
		p_pointer_lastPress_y = -1;
	}

	/**
	 * Queues a press from any thread. Codes outside -50 to 399 are ignored, and stored codes are
	 * shifted by +50 so they index p_keys. When 19 events are already queued, the whole queue and
	 * all held keys are discarded first.
	 */
	public static synchronized void keyPressed(int keyCode) {
		if(keyCode < -50 | keyCode + 50 >= 450)
			return;

		p_newKeyEvent = true;
		
		if(p_keyCounter >= 19)
			mrg_resetKeys();
		keyCode += 50;
		p_keyBuffer[p_keyCounter] = keyCode;
		p_keyTypeBuffer[p_keyCounter] = true;
		++p_keyCounter;
	}

	/**
	 * Queues a release with the same range check and overflow rule as keyPressed.
	 */
	public static synchronized void keyReleased(int keyCode) {
		if(keyCode < -50 | keyCode + 50 >= 450)
			return;

		p_newKeyEvent = true;
		
		if(p_keyCounter >= 19)
			mrg_resetKeys();
		keyCode += 50;
		p_keyBuffer[p_keyCounter] = keyCode;
		p_keyTypeBuffer[p_keyCounter] = false;
		++p_keyCounter;
	}

	/**
	 * Drains the queue on the game thread once per frame. A press marks the key held and goes to
	 * the text box first when it takes input, else to the menu or the game. A release is passed on
	 * only if that key was held, so releases after mrg_resetKeys are ignored.
	 */
	public static synchronized void p_runKeyEvents() {
		if(p_pointer_moved2) {
			p_pointer_moved2 = false;
			p_pointer_moved = true;
		} else
			p_pointer_moved = false;

		for(int i = 0; i < p_keyCounter; ++i) {
			int keyCode = p_keyBuffer[i];
			
			if(p_keyTypeBuffer[i]) {
				p_keys[keyCode] = true;
				
				// When p_tb_keyPressed returns true the key scrolled the text and is not passed
				// on.
				if(p_tb_inputHandleFlags != 0 && p_tb_keyPressed(keyCode)) {}
				else if(!p_gameDisplay)
					menu_keyPressed(keyCode);
				else
					game_keyPressed(keyCode);
			} else if(p_keys[keyCode]) {
				p_keys[keyCode] = false;
				if(!p_gameDisplay)
					menu_keyReleased(keyCode);
				else
					game_keyReleased(keyCode);
			}
		}

		p_keyCounter = 0;
	}

	/**
	 * Tests whether a key is held. Values of 65536 or more pack a count in the high 16 bits and a
	 * p_indexTable2 offset in the low 16, and any listed code being held counts. For example (2 <<
	 * 16) | 100 checks the codes at p_indexTable2[100] and [101].
	 */
	public static boolean mrg_isKey(int gameKeyCode) {
		if(gameKeyCode >= 65536) {
			for(int i = 0; i < gameKeyCode >> 16; ++i) {
				int keyCode = p_indexTable2[(0xffff & gameKeyCode) + i];
				if(keyCode < 450 && p_keys[keyCode])
					return true;
			}
		} else if(gameKeyCode < 450)
			return p_keys[gameKeyCode];

		return false;
	}

	/**
	 * Tests whether keyCode equals gameKeyCode or, for a packed value, one of the codes it lists.
	 */
	public static boolean mrg_isKey(int keyCode, int gameKeyCode) {
		if(gameKeyCode >= 65536) {
			for(int i = 0; i < gameKeyCode >> 16; ++i)
				if(p_indexTable2[(0xffff & gameKeyCode) + i] == keyCode)
					return true;

			return false;
		}

		return keyCode == gameKeyCode;
	}

	/**
	 * Maps stored codes 57 to 66 to the chars 0 to 9 and 79 to 104 to a to z, returning -1
	 * otherwise. For example 60 gives 48 + 3, the char 3.
	 */
	public static int p_mrg_keyAlphanumeric(int keyCode) {
		keyCode -= 57;
		if(keyCode >= 0 && keyCode <= 9)
			return 48 + keyCode;

		keyCode -= 22;
		if(keyCode >= 0 && keyCode <= 25)
			return 97 + keyCode;

		return -1;
	}

	public void p_repaintScreen() {
		p_paintFinished = false;
		p_doPaint = true;
		
		while(!surfaceReady) {
			try {Thread.sleep(1000);} catch(Exception e) {}
		}
		
		if (surfaceReady) {
			Canvas canvas = mSurfaceHolder.lockCanvas(null);
			if(canvas != null){
				paint(canvas);
				mSurfaceHolder.unlockCanvasAndPost(canvas);
			}
		}
	}
	
	public void paint(Canvas g) {
		
		p_fonts_activeFont = -1;

		if(p_doPaint) {
			p_doPaint = false;
			p_activeGraphics = g;
			p_realPaint();
			p_paintFinished = true;
		}
	}
	
	static public void mrg_forcePaintNow() {
		if(p_paintFinished) {
			repaintScreen = false;
			p_forcedPaint = true;
			p_mrgame.p_repaintScreen();
			p_forcedPaint = false;
			repaintAll = true;
		}
	}
	
	public static boolean mrg_launchBrowser(String url) {
		boolean result=false;
		try {			
			AndroidLaunchBrowser(url);
			result=true;
	    } catch (Exception e) {
	    }
	    return result;
	}
	
	public static void p_loadMain() {
		if(!mainTextLoaded){
			p_sfx_preinit();
			mrp_initTime();
			p_loadOptions();
			sfx_loadGroup(0);
			menu_preinit();
			game_preinit();
			txt_loadGroup(0);
			mainTextLoaded = true;
			gfx_loadGroup(0);
			p_mainGroupsLoaded = true;
			if(p_sizeChangedBeforeMainGroupsLoaded)
				{
				p_mrgame.sizeChanged(dynamic_X_RES, dynamic_Y_RES);
				p_sizeChangedBeforeMainGroupsLoaded = false;
				}
		}
	}

	public void run() {
		p_processHideNotifyNextFrame = false;
		p_processShowNotifyNextFrame = false;
		mainTextLoaded = false;
		p_paintFinished = true;
		p_tb_inputHandleFlags = 0;
		p_tb_initSmoothScroll(0, 0);
		p_tb_scroll = 0;
		p_tb_timeLeft = 0;
		p_tb_changeTime = 0;
		p_tb_text = null;
		p_loadIndexTables();
		p_bmfont_init();
		p_inGame = false;
		p_gameDisplay = false;
		p_forcedPaint = false;
		repaintScreen = false;
		repaintAll=true;
		p_loadMain();
		
		p_inGame = false;
		p_gameDisplay = false;
		p_forcedPaint = false;
		repaintScreen = false;
		repaintAll = true;
		p_lb_fillScreen = false;
		p_paused = false;
		
		activityInited = true;

		menu_start();
		mrg_resetKeys();
		while(p_thread != null) {
			if(p_processHideNotifyNextFrame) {
				p_processHideNotifyNextFrame = false;
				safe_hideNotify();
				}

			while(p_paused) {
				try {
					Thread.sleep(100);
				} catch (Exception e) {
				}
				if(p_thread == null)
					return;
				
				mrp_refresh();
			}

			mrp_refresh();			

			if(p_processShowNotifyNextFrame) {
				p_processShowNotifyNextFrame = false;
				safe_showNotify();
			}

			if(p_processOnSizeChanged) {
				p_processOnSizeChanged = false;
				p_mrgame.sizeChanged(p_android_device_width, p_android_device_height);
			}

			mrp_doTime();

			p_runKeyEvents();

			if(p_thread == null)
				return;

			if(p_tb_inputHandleFlags != 0)
				p_tb_inputHandlerLogic();

			if(p_gameDisplay){
				if(!game_logic()){
					p_initializingState = true;
					if(p_thread == null)
					    return;
					game_unload();
					mrg_resetTime();
					p_inGame = p_gameDisplay = false;
					repaintAll=true;
					repaintScreen = false;
					menu_start();
					mrg_resetKeys();
					p_initializingState = false;
				}
			}else if(!menu_logic())
			{
				p_initializingState = true;
				if(p_thread == null)
				    return;
				repaintScreen = false;
				repaintAll=true;
				p_gameDisplay = true;
				
				if(!p_inGame) {
					menu_unload();
					mrg_resetTime();
					p_inGame = true;
					game_start();
				} else if(p_tbBackupString != null) {
					p_tb2_make(p_tbBackupId, p_tbBackupFont, p_tbBackupString, p_tbBackupWidth, p_tbBackupHeight, false, p_tbBackupEmulateOld);
					p_tb_inputHandleFlags = p_tbBackupHandleFlags;
				}

				mrg_resetKeys();
				sfx_unpauseAll();
				p_initializingState = false;
			}
			if(p_thread == null)
				return;
			p_tb_updateSmoothScroll();
			
			if(repaintScreen) {
				p_mrgame.p_repaintScreen();
				repaintScreen = false;
				continue;
			} else{
				if(p_thread == null)
				    return;
			}
			try {Thread.yield();} catch (Exception e) {}
		}
	}
	
	public static void p_exitMrgame() {
		p_thread = null;
		sfx_stopAll();
		mrg_saveOptions();
		p_bmfont_free();
	}
	
	public static void mrg_exitApp() {
		p_exitMrgame();
		p_mrgame.android_exitApp();
	}
	
	public static void mrg_requestIngameMenuPauseSound(boolean pause) {
		if (pause) sfx_pauseAll();
		p_gameDisplay = false;
		repaintAll=true;
		menu_start();
	}

	public static void mrg_requestIngameMenu() {
		mrg_requestIngameMenuPauseSound(true);
	}

	public static byte[] mrg_loadData(String rmsID) {
		FileInputStream fis;
		byte [] data=null;
		try {
			fis = p_mrgame.openFileInput(rmsID);
		} catch (FileNotFoundException e) {
			// Just no data saved yet!
			return data;
		}
		int available;
		try {
			available = fis.available();
		} catch (IOException e) {
			return data;
		}
		data = new byte[available];
		try {
		    fis.read(data);
		    fis.close();
		}catch(Exception e) {
			e.printStackTrace();
			data=null;
		}
		return data;
	}

	public static boolean mrg_saveData(String rmsID, byte[] data) {
		boolean result=true;
		FileOutputStream fos;
		try {
			fos = p_mrgame.openFileOutput(rmsID, MODE_PRIVATE);
		} catch (FileNotFoundException e) {
			return false;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(data, 0, data.length);
		byte[] bs = baos.toByteArray();

		//Save data to file
		try {
			fos.write(bs);
			fos.flush();
		    fos.close();
		}catch(Exception e) {
			e.printStackTrace();
			result=false;
			try { fos.close(); } catch (IOException e2) {}
		}
		return result;
	}

	public static void mrg_eraseData(String rmsID) {
		try {
			p_mrgame.deleteFile(rmsID);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
  public static String p_android_toastMsg = null;

  public static MrgCallStateListener p_android_mrgCallStateListener = null;

  public static boolean p_processOnSizeChanged = false;

  public static void p_resetRecordStore() {
    String[] files;
    try {
      files = p_mrgame.fileList();

      if (files.length > 0) {
        // some records found, delete all
        //
        for (int r = 0; r < files.length; r++) {
          if (!p_mrgame.deleteFile(files[r])) {
            // Deletion failures are ignored.
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void AndroidVibrate(long time) {
    Vibrator vibrator = (Vibrator) p_mrgame.getSystemService(VIBRATOR_SERVICE);
    vibrator.vibrate(time);
  }

  public static boolean AndroidLaunchBrowser(String url) {
    Intent browserIntent_ = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    p_mrgame.startActivity(browserIntent_);
    return true;
  }

  // Function to retrieve JAD property values.
  //
  public static String AndroidGetJADProperty (String input) {
    Context context = p_mrgame.getApplicationContext();
    Resources resources = context.getResources();

    // Replace minus with underscore.
    String s = input.replace('-', '_');

    int _id = resources.getIdentifier(p_mrgame.getPackageName()+":string/"+s,null,null);
    return resources.getString(_id);
  }

  // Set device variables based on device model string.
  //
  public static void AndroidSetDevice() {

    and_g1          = false;
    and_myTouch     = false;
    and_droid       = false;
    and_nexusOne    = false;
    and_eris        = false;
    and_behold      = false;
    and_galaxy      = false;
    and_tattoo      = false;
    and_pulse       = false;
    and_g2hero      = false;
    and_incredible  = false;

    if ( AndroidGetModelID.contains("G1") || AndroidGetModelID.contains("Dream"))                           { and_g1         = true; }
    if ( AndroidGetModelID.contains("myTouch") || AndroidGetModelID.contains("Magic") || AndroidGetModelID.contains("Sapphire")) { and_myTouch    = true; }
    if ( AndroidGetModelID.contains("G2") || AndroidGetModelID.contains("Hero"))                            { and_g2hero     = true; }
    if ( AndroidGetModelID.contains("Eris"))                                                                { and_eris       = true; }
    if ( AndroidGetModelID.contains("Tattoo"))                                                              { and_tattoo     = true; }
    if ( AndroidGetModelID.contains("Pulse"))                                                               { and_pulse      = true; }
    if ( AndroidGetModelID.contains("Droid") || AndroidGetModelID.contains("Milestone"))                    { and_droid      = true; }
    if ( AndroidGetModelID.contains("Behold"))                                                              { and_behold     = true; }
    if ( AndroidGetModelID.contains("I7500") || AndroidGetModelID.contains("Galaxy"))                       { and_galaxy     = true; }
    if ( AndroidGetModelID.contains("Nexus"))                                                               { and_nexusOne   = true; }
    if ( AndroidGetModelID.contains("Incredible") || AndroidGetModelID.contains("ADR6300"))                 { and_incredible = true; }
  }

  final class MrgDisplay {
    public int getRotation(Display d) {
      return d.getRotation();
    }
  }

  // Function for retrieving playLength.
  //
  public static int sfx_getPlayLength (int index) {
    return p_indexTable3[index+25];
  }

  public static void p_sfx_preinit()
  {
    if (preinit_done == true) return;

    //------------------------------------------------------------------------
    // Initialize sound related variables.
    //------------------------------------------------------------------------

    VC_defaultVolume = 16;

    p_sounds = new int[21];
    p_realsounds = new int[21];
    p_realsounds_streamID = new int[21];
    p_soundResumePosition = new long[21];

    p_streams = new int[8];
    p_stream_startTime = new long[8];
    p_stream_playLength = new long[8];
    p_stream_loopCount = new int[8];

    // Reset variables.
    for (int i = 0; i < 21; i++)
    {
      p_sounds[i] = 0;
      p_realsounds[i] = -256;
      p_realsounds_streamID[i] = 0;

      p_soundResumePosition[i] = 0L;
    }

    // Reset stream variables.
    for (int i = 0; i < 8; i++)
    {
      p_streams[i] = -255;
      p_stream_loopCount[i] = 0;
      p_stream_startTime[i] = 0;
      p_stream_playLength[i] = 0;
    }

    p_lastFreeStream = 0;

    // Initialize Android soundPool related variables.
    soundPool = new SoundPool(18, AudioManager.STREAM_MUSIC, 0);
    soundPoolMap = new HashMap<Integer, Integer>();
    soundisLoaded = new HashMap<Integer, Boolean>();

    // Map SFX resources.
    //
    Field[] sfx_fields = R.raw.class.getFields();
    // Loop through all fields in the R.raw class.
    for (Field field : sfx_fields)
    {
      // Find any fields that begin with sfx_ and read resource identifier.
      if (field.getName().length() > 3 && field.getName().substring(0,4).equals("sfx_")) {
        // Get index. (Remove sfx_)
        //
        String sfx_resid_name = field.getName().substring (4);
        int sfx_resid = Integer.valueOf(sfx_resid_name).intValue();

        // Get resource identifier for sound and store in p_sounds
        try {
          p_sounds[sfx_resid] = field.getInt(null);
        } catch (Exception e) {
        }
      }
    }

    p_soundLoadTime = (int) System.currentTimeMillis();

    preinit_done = true;
  }

  public static void p_sfx_free()
  {
    soundPool.release();
    p_sounds = null;
    p_realsounds = null;
    p_streams = null;
    p_soundResumePosition = null;
  }

  // Load a group of sounds into the sound pool.
  //
  public static void sfx_loadGroup(int index)
  {
    if (preinit_done == false) {
      p_sfx_preinit();
    }

    int soundFile = p_indexTable2[index+1282];
    int soundFileCount = p_indexTable2[index+1280];

    for (int id = soundFile; id < soundFile+soundFileCount; id++) {
      mrg_loading(3, id);

      int realid = p_indexTable2[id+1284];

      try {
        soundPoolMap.put(realid, soundPool.load(p_mrgame.getBaseContext(), p_sounds[realid], 1));
        soundisLoaded.put(soundPoolMap.get(realid), true);
      } catch(Exception ex) {
        ex.printStackTrace();
        throw new RuntimeException(ex);
      }
    }
  }

  // Unload sound from memory.
  //
  public static void sfx_unloadGroup(int index)
  {
    int soundFile = p_indexTable2[index+1282];
    int soundFileCount = p_indexTable2[index+1280];

    for (int id = soundFile; id < soundFile+soundFileCount; id++) {
      if (p_indexTable1[id+1550] != 0){
        int realid = p_indexTable2[id+1284];

        if (soundPoolMap.containsKey(realid))
        {
          if (soundisLoaded.containsKey(soundPoolMap.get(realid)))
          {
            soundisLoaded.remove(soundPoolMap.get(realid));
          }
          soundPool.unload(soundPoolMap.get(realid));
          soundPoolMap.remove(realid);
        }
      }
    }
  }

  // Play sfx_ with default volume.
  //
  public static void sfx_playExt (int index, int priority, int loopCount)
  {
    sfx_playExt_withVolume (index, priority, loopCount, VC_defaultVolume, VC_defaultVolume);
  }

  // Play sfx_ with custom volume.
  //
  public static void sfx_playExt_withVolume (int index, int priority, int loopCount, int volume)
  {
    sfx_playExt_withVolume (index, priority, loopCount, volume, volume);
  }

  // Play sfx_ with custom LeftRight volume.
  //
  public static void sfx_playExt_withVolume (int index, int priority, int loopCount, int volumeLeft, int volumeRight)
  {
    // Check if sounds is enabled and that we have a play state based on index.
    if (p_options[0] == 0 || p_indexTable1[index+1550] == 0) return;

    // Byte check volume
    if (volumeLeft > 50)    {volumeLeft=50;}
    else if (volumeLeft<0)  {volumeLeft=0;}
    if (volumeRight > 50)   {volumeRight=50;}
    else if (volumeRight<0) {volumeRight=0;}

    float volLeft = 0.02f * (volumeLeft);
    float volRight = 0.02f * (volumeRight);

    // Check if sound resources is valid.
    //
    int i;
    int soundResource = p_indexTable2[index+1284];

    if (p_sounds[soundResource] == 0) {
      // nothing to play
      return;
    }

    p_soundResumePosition[soundResource] = -1;

    try
    {
      // Find next available stream.
      for (i = 0; i < 8; i++) {

        if (p_streams[i] != -255) {
          // get system time, then calculate with stream start time and play length
          long systemTime = System.currentTimeMillis();
          long calculatedTime = p_stream_startTime[i] + ( p_stream_playLength[i] * (p_stream_loopCount[i]) );

          if (systemTime >= calculatedTime && p_stream_loopCount[i] != 0) {
            // Free stream
            p_streams[i] = -255;
          }
        }

        if (p_streams[i] == -255) {
          // Play on stream number, if the sound is loaded.
          //
          if (soundisLoaded.containsKey(soundPoolMap.get(soundResource)) && soundisLoaded.get(soundPoolMap.get(soundResource)) == true) {
            if (loopCount == 0) {
              // Loop forever.
              p_streams[i] = soundPool.play(soundPoolMap.get(soundResource), volLeft, volRight, 1, -1, 1.0f);
            } else if (loopCount == 1) {
              p_streams[i] = soundPool.play(soundPoolMap.get(soundResource), volLeft, volRight, 1, 0, 1.0f);
            } else {
              p_streams[i] = soundPool.play(soundPoolMap.get(soundResource), volLeft, volRight, 1, (loopCount)-1, 1.0f);
            }

            p_realsounds_streamID[soundResource] = i;

            // Reset time and loopCount for stream
            p_stream_startTime[i] = System.currentTimeMillis();
            p_stream_playLength[i] = p_indexTable3[index+25];
            p_stream_loopCount[i] = loopCount;
          }
          break;
        }
      }
    } catch (Exception e) {e.printStackTrace();}
  }

  // Stop playing a sound.
  //
  public static void sfx_stop (int index)
  {
    int soundResource = p_indexTable2[index+1284];
    int stream_index = p_realsounds_streamID[soundResource];
    int idx = p_streams[stream_index];

    if (p_sounds[soundResource] == 0 || idx == -255) {
      // Not playing.
      return;
    }

    // Stop and flush sound.
    soundPool.setLoop(idx, 0);
    soundPool.setVolume(idx, 0.0f, 0.0f);

    // Update status.
    //
    p_streams[stream_index] = -255;
  }

  // Stop all sounds.
  //
  public static void sfx_stopAll()
  {
    int idx;
    try
    {
      if (p_sounds == null) return;

      // Stop all sounds and flush.
      //
      for (int i = 0; i < 8; i++)
      {
        // Reset sound resume positions.
        p_soundResumePosition[i] = -1;

        // Check if sound is playing.
        if (p_streams[i] == -255) continue;

        // Stop and flush sound.
        idx = p_streams[i];
        if (soundPool != null) {
          soundPool.setLoop(idx, 0);
          soundPool.setVolume(idx, 0.0f, 0.0f);
        }

        // Update status.
        p_streams[i] = -255;
      }
    } catch (Exception e) {
    }
  }

  // Pause all sounds.
  //
  public static void sfx_pauseAll()
  {
    if (p_sounds == null) return;
    if (soundPool == null) return;
    if (p_streams == null) return;

    for (int i = 0; i < 8; i++)
    {
      // Check if sound is playing.
      if (p_streams[i] != -255) {
        soundPool.pause(p_streams[i]);
      }
    }
  }

  // Resume all sounds.
  //
  public static void sfx_unpauseAll()
  {
    if (p_sounds == null) return;
    if (soundPool == null) return;
    if (p_streams == null) return;

    for (int i = 0; i < 8; i++)
    {
      // Check if sound is playing.
      if (p_streams[i] != -255) {
        soundPool.resume(p_streams[i]);
      }
    }
  }

  // Set default volume.
  //
  public static void sfx_setDefaultVolume(int volume)
  {
    // Check if volume range is 0-50.
    //
    if (volume > 50) {volume = 50;}
    else if (volume < 0) {volume = 0;}

    VC_defaultVolume = (byte) (volume);
  }

  // Set volume status for a sound.
  //
  public static void sfx_setVolume(int index, int volume)
  {
    sfx_setVolume(index, volume, volume);
  }

  // Set LeftRight volume status for a sound.
  //
  public static void sfx_setVolume(int index, int volumeLeft, int volumeRight)
  {
    try
    {
      // Byte check volume
      if (volumeLeft > 50)    {volumeLeft=50;}
      else if (volumeLeft<0)  {volumeLeft=0;}
      if (volumeRight > 50)   {volumeRight=50;}
      else if (volumeRight<0) {volumeRight=0;}

      float volLeft = 0.02f * (volumeLeft);
      float volRight = 0.02f * (volumeRight);

      int idx;
      int soundResource = p_indexTable2[index+1284];
      idx = p_streams[p_realsounds_streamID[soundResource]];

      if (p_sounds[soundResource] == 0 || idx == -255) {
        // Not playing.
        return;
      }

      // Set effective gain
      soundPool.setVolume(idx, volLeft, volRight);
    } catch (Exception e) {
    }
  }

  //
  // Video
  //

  // Plays a video through the UI thread and waits until it has finished.
  public static void video_play(int index)
  {
    p_andvideo_currentVideoId = index;
    p_andvideo_videoPlaying = true;
    p_andvideo_videoCallback_called = false;

    // Start the video content using the UI thread.
    p_mrgame.runOnUiThread(p_andvideo_videoCallback);
    while (p_andvideo_videoCallback_called == false) {
      mrp_refresh();
    }
    while (p_andvideo_videoView.isPlaying() == false) {
      mrp_refresh();
    }
    while (p_andvideo_videoView.getCurrentPosition() < p_andvideo_videoView.getDuration()) {
      mrp_refresh();
    }
    p_andvideo_videoPlaying = false;
    p_mrgame.runOnUiThread(p_andvideo_videoCallback);
  }

  public static void mrg_toast(String msg)
  {
    if (msg == null) return;
    if (msg.length() == 0) return;
    p_android_toastMsg = msg;
    Runnable p_toast = new Runnable() {
      public void run() {
        Toast tst = Toast.makeText(p_mrgame.getApplicationContext(), p_android_toastMsg, Toast.LENGTH_LONG);
        tst.show();
        return;
      }
    };
    p_mrgame.runOnUiThread(p_toast);
  }

  public static boolean p_sys_android_netAvailable() {
    ConnectivityManager cm = (ConnectivityManager) p_mrgame.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (cm != null) {
      NetworkInfo netInfo = cm.getActiveNetworkInfo();
      if (netInfo != null && netInfo.isConnected()) return true;
    }

    return false;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  public static void mrp_refresh() {}

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    float mX = event.getRawX();
    float mY = event.getRawY();

    if (mX < 0 || mY < 0 || mX >= dynamic_X_RES || mY >= dynamic_Y_RES)
    {
      if (mX >= dynamic_X_RES) mX = dynamic_X_RES-1;
      if (mY >= dynamic_Y_RES) mY = dynamic_Y_RES-1;
      if (mX < 0) mX = 0;
      if (mY < 0) mY = 0;

      pointerDragged ((int)(mX), (int)(mY));
      pointerReleased ((int)(mX), (int)(mY));
      return true;
    }

    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        pointerPressed ((int)(mX), (int)(mY));
        break;
      case MotionEvent.ACTION_UP:
        pointerReleased ((int)(mX), (int)(mY));
        break;
      case MotionEvent.ACTION_MOVE:
        pointerDragged ((int)(mX), (int)(mY));
        break;
      default:
        return false;
    }
    return true;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent msg) { keyPressed(keyCode); return true; }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent msg) {
    keyReleased(keyCode);
    // Volume keys.
    AudioManager mgr = (AudioManager)p_mrgame.getSystemService(Context.AUDIO_SERVICE);
    if(keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
      mgr.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
    } else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
      mgr.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
    }
    return true;
  }

  public void android_exitApp() {
    freeAccelerometer();
    android.os.Process.killProcess(android.os.Process.myPid());
  }

  @Override
  public void onPause() {
    super.onPause();

    if (isFinishing()) {
      android_exitApp();
    } else {
      p_paused = true;

      if ((p_android_thread_start_status == ANDROID_THREAD_STARTED) && (android_appStatus >= ANDROID_APP_STATUS_STARTED))
      {
        p_mrgame.hideNotify();
      }
    }

    p_andstatus.change(ANDROID_STATUSBIT_PAUSED,ANDROID_STATUSBIT_PAUSED);
  }

  @Override
  public void onResume() {
    super.onResume();

    if(p_paused) {
      p_mrgame.showNotify();
    }

    p_paused = false;

    if (activityInited)
    {
      setContentView(p_android_viewAnimator);
    }
    else
    {
      if (p_android_thread_start_status == ANDROID_THREAD_READY) {
        // Start the main thread.
        p_thread.start();
        p_android_thread_start_status = ANDROID_THREAD_STARTED;
      }
    }
  }

  // Function called every time focus switches.
  //
  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    // Call superclass.
    super.onWindowFocusChanged(hasFocus);

    // Update global status variable.
    p_andstatus.change(ANDROID_STATUSBIT_NOFOCUS,hasFocus?0:ANDROID_STATUSBIT_NOFOCUS);

    if (hasFocus) {
      // Focus gained.
      //
      if (ANDROID_APP_STATUS_BACKGROUNDED == android_appStatus) {
        android_appStatus = ANDROID_APP_STATUS_STARTED;
      }
    } else {
      // Focus lost.
      //
      if (ANDROID_APP_STATUS_STARTED == android_appStatus) {
        android_appStatus = ANDROID_APP_STATUS_BACKGROUNDED;
      }
    }
  }

  public void onSizeChanged(int newWidth, int newHeight) {
    if (newWidth != p_android_device_width || newHeight != p_android_device_height) {

      System.out.println("onSizeChanged() - Previous values: w = "+p_android_device_width+", h = "+p_android_device_height);
      System.out.println("===============================================================");
      p_android_device_width = newWidth;
      p_android_device_height = newHeight;

      p_processOnSizeChanged = true;
    }
  }

  public void getViewSize() {
    WindowManager w = getWindowManager();
    Display d = w.getDefaultDisplay();

    if(p_android_api_version >= 8)
    {
      try
      {
        MrgDisplay mrgDisp = new MrgDisplay();
        p_android_device_rotation = mrgDisp.getRotation(d);
      }
      catch(Exception e)
      {
      }
    }

    p_android_device_width = d.getWidth();
    p_android_device_height = d.getHeight();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    setContentView(p_android_viewAnimator);

    if (!p_andtexinput_doTextinput) {
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (activityInited)
    {
      p_android_api_version = Build.VERSION.SDK_INT;
      p_andtexinput_doTextinput = false;
      createViews();

      initAccelerometer();
      p_android_viewAnimator.setDisplayedChild(ANDROID_GAMEVIEW);

      // Store & check device info.
      getViewSize();

      dynamic_X_RES = p_android_device_width;
      dynamic_Y_RES = p_android_device_height;

      p_android_device_orientation = 1;

      AndroidSetDevice();
    }
    else
    {
      p_android_api_version = Build.VERSION.SDK_INT;
      p_andtexinput_doTextinput = false;
      createViews();

      initAccelerometer();

      p_android_viewAnimator.setDisplayedChild(ANDROID_GAMEVIEW);
      setContentView(p_android_viewAnimator);

      // Store & check device info.
      getViewSize();

      dynamic_X_RES = p_android_device_width;
      dynamic_Y_RES = p_android_device_height;

      p_android_device_orientation = 1;

      // Listen for call state changes.
      TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
      assert (tm != null);

      p_android_mrgCallStateListener = new MrgCallStateListener();
      tm.listen(p_android_mrgCallStateListener, PhoneStateListener.LISTEN_CALL_STATE);

      p_mrgame = this;
      p_thread = new Thread(p_mrgame, "GameLoop");
      p_android_thread_start_status = ANDROID_THREAD_READY;

      android_appStatus = ANDROID_APP_STATUS_STARTED;
      p_andstatus.change(ANDROID_STATUSBIT_INITED,ANDROID_STATUSBIT_INITED);
    }
  }

  public void initAccelerometer() {}
  public void registerAccelerometer() {}
  public void freeAccelerometer() {}

    @SuppressWarnings("deprecation")
	public void createViews()
    {
    	ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

    	p_android_viewGroup = new RelativeLayout(this);

    	p_android_dimView = new ImageView(this);
    	p_android_dimView.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent ev)
			{
				return true;
			}
		});
    	p_android_dimView.setLayoutParams(layoutParams);
    	p_android_dimRect = new ColorDrawable(Color.BLACK);
    	p_android_dimView.setImageDrawable(p_android_dimRect);
    	if(p_android_api_version >= 3)
    	{
    		try
    		{
	    		//Look up and call mutate on the dim drawable through reflection, any failure is ignored
    			Class<?> colorDrawableClass = Class.forName("android.graphics.drawable.ColorDrawable");
    			Method mutateMethod = colorDrawableClass.getDeclaredMethod("mutate", new Class[]{});
    			mutateMethod.invoke(p_android_dimRect);
    		}
    		catch (Exception e) {}

    		p_android_dimRect.setAlpha(164);
    	}
    	else
    	{
    		p_android_dimRect.setAlpha(164);
    	}

		p_android_mrgView = new MrgView(this);
		p_android_mrgView.setOnTouchListener(this);

		p_android_linearLayout = new LinearLayout(this);

		p_andtexinput_editText = new EditText(this);
		p_andtexinput_editText.setSingleLine();
		p_andtexinput_editCaption = new TextView(this);
		p_andtexinput_button = new Button(this);
		p_andtexinput_button.setOnClickListener(new android.view.View.OnClickListener()
		{
			public void onClick(View v)
			{
				if(p_android_api_version >= 3)
				{
				}
				p_andtexinput_doTextinput = false;
				p_android_viewAnimator.requestFocus();
			}
		});
        p_andtexinput_editorCallback = new EditorCallback();
        p_andtexinput_editText.setOnEditorActionListener(p_andtexinput_editorCallback);
    	p_andtexinput_doTextinput = false;

    	LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1.0F);
    	p_android_linearLayout.setLayoutParams(linearLayoutParams);
    	p_android_linearLayout.setOrientation(LinearLayout.VERTICAL);
    	p_android_linearLayout.setGravity(Gravity.CENTER);

    	p_andvideo_videoView = new VideoView(this);
    	p_andvideo_videoCallback = new VideoCallback();
    	p_andvideo_videoPlaying = false;
    	p_andvideo_videoCallback_called = false;

    	p_android_viewAnimator = new ViewAnimator(this);
    	p_android_viewAnimator.setLayoutParams(layoutParams);

    	p_android_linearLayout.addView(p_andtexinput_editCaption);
		p_android_linearLayout.addView(p_andtexinput_editText);
		p_android_linearLayout.addView(p_andtexinput_button);

		p_android_viewGroup.addView(p_android_mrgView);

		p_android_viewAnimator.addView(p_android_viewGroup, ANDROID_GAMEVIEW, layoutParams);
		p_android_viewAnimator.addView(p_andvideo_videoView, ANDROID_VIDEOVIEW, layoutParams);
    }

    @Override
	protected Dialog onCreateDialog(int id)
	{
		return super.onCreateDialog(id);
	}

    public static int smoothtime = 0;

    public static boolean p_game_menuInited = false;

	/////////////////////////////////////////////////////////////////////////////////////
	/// TOUCH INTERFACE /////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////////
    public static int p_pointer_x = 0, p_pointer_y = 0, p_pointer_drag_y = 0;
    public static boolean p_pointer_dragged = false;

	/////////////////////////////////////////////////////////////////////////////////////
	/// GAME OPTIONS ////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////////
    public static boolean p_inGame = false, p_gameIntroInited = false;
    public static boolean cursorBlink = false;

	public static void em_setElementType(int eid, int type_l, int type_h)
	{
		p_indexTable2[eid * 4 + 1383] = (short) type_l;
		p_indexTable2[eid * 4 + 1 + 1383] = (short) type_h;
	}

	public static void p_em_free()
	{
	}

	public static void menu_preinit()
	{
		p_em_introMode = true;
		p_em_specialStartMenu = -1;
		p_gameIntroInited = false;
		p_game_menuInited = false;
		p_em_currentMenuTopic = -1;
		p_em_specialIngameMenu = -1;
		p_em_cursorY = -1;
		p_em_confirming = false;

		customization_preinit();

		p_em_scroll = 0;
		p_em_origScroll = 0;
		p_em_scrolled = false;
		p_em_scrollVelocity = 0;
		p_em_scrollTimeLeft = 0;
	}

	public static void em_setSpecialStartMenu(int menuid)
	{
		p_em_specialStartMenu = menuid;
	}

	public static void em_setSpecialIngameMenu(int menuid)
	{
		p_em_specialIngameMenu = menuid;
	}

	public static void menu_start()
	{
		if(p_em_introMode)
		{
			gfx_loadGroup(1);
			txt_loadGroup(1);
			p_options[0] = 0;
			em_confirm(6);
		}
		else
		{
			//Initialize menu state
			p_em_gotoGame = false;
			em_resetStack();

			//Go to appropriate menu
			if(p_inGame)
			{
				//If ingame, show the ingame menu and pause all sounds
				if(p_em_specialIngameMenu != -1)
				{
					em_pushMenu(p_em_specialIngameMenu);
					p_em_specialIngameMenu = -1;
				}
				else
				{
					em_pushMenu(2);
				}

				sfx_pauseAll();
			}
			else
			{
				gfx_loadGroup(2);
				txt_loadGroup(2);

				//Else show main menu
				if(!p_game_menuInited)
				{
					p_customizationStuff();
					if(!p_game_menuInited)
					{
						emi_init();
						p_game_menuInited = true;
					}
				}

				em_pushMenu(0);
				if(p_em_specialStartMenu != -1)
				{
					em_pushMenu(p_em_specialStartMenu);
					p_em_specialStartMenu = -1;
				}
			}
		}
	}

	public static void menu_unload()
	{
		gfx_unloadGroup(2);
		txt_unloadGroup(2);
		p_em_confirmText = null;
	}

	//Update the logic of the game menu, should be called before drawing (if it should be drawn), returns false if game callback should be called, otherwise true
	public static boolean menu_logic() 
	{
		if(p_em_introMode)
		{
			if(!p_gameIntroInited && !p_em_confirming)
			{
				emi_introStart();
				p_gameIntroInited = true;
			}

			repaintScreen = true;
		}
		else
		{
			if(p_em_gotoGame)
			{
				return false;
			}
			else
			{
				if(mrg_isKey(350))
				{
					int scrollElementHeight = gfx_getFontHeight(3) + 0;
					if(p_em_currentMenuType == 5)
					{
						scrollElementHeight = emi_getExtendedMenuHeight();
					}

					int dy = p_pointer_lastPress_y - p_pointer_y;
					if(dy <= -20 || dy >= 20 || p_em_scrolled)
					{
						//Drags on the list
						if(!p_em_scrolled)
						{
							p_em_origScroll = p_em_scroll;
						}

						p_em_scrollVelocity = (p_em_origScroll + (dy << 10)) - p_em_scroll;

						p_em_scroll = p_em_origScroll + (dy << 10);
						if(p_em_scroll > (((p_em_currentMenuLength - p_em_maxLines) * scrollElementHeight) << 10))
						{
							p_em_scroll = (((p_em_currentMenuLength - p_em_maxLines) * scrollElementHeight) << 10);
						}

						if(p_em_scroll < 0)
						{
							p_em_scroll = 0;
						}

						p_em_scrolled = true;
					}

					if(p_em_scrolled)
					{
						while((p_em_currentMenuPointer * scrollElementHeight << 10) < p_em_scroll)
						{
							p_em_currentMenuPointer++;
						}

						while(((p_em_currentMenuPointer + 1) * scrollElementHeight << 10) - p_em_scroll
								> (p_em_maxLines * scrollElementHeight << 10))
						{
							p_em_currentMenuPointer--;
						}
					}
					else
					{
						p_em_pointerSelect();
					}
				}
				else
				{
					if(p_pointer_moved)
					{
						//If the pointer presses a menu item, select it
						p_em_pointerSelect();
					}
				}

				if(!p_em_scrolled && !mrg_isKey(350) && p_em_scrollVelocity != 0)
				{
					//Continue dragging with drag velocity until it goes slow enough and stop dragging
					p_em_scrollTimeLeft += timedelta;

			    	while(p_em_scrollTimeLeft > 10)
			    	{
			    		p_em_scroll += p_em_scrollVelocity;
			    		p_em_scrollVelocity = (p_em_scrollVelocity * 920) >> 10;
			    		if(p_em_scrollVelocity > -10 && p_em_scrollVelocity < 10)
			    		{
			    			p_em_scrollVelocity = 0;
			    		}

			    		int scrollElementHeight = gfx_getFontHeight(3) + 0;
						if(p_em_currentMenuType == 5)
						{
							scrollElementHeight = emi_getExtendedMenuHeight();
						}

						if(p_em_scroll > (((p_em_currentMenuLength - p_em_maxLines) * scrollElementHeight) << 10))
						{
							p_em_scroll = (((p_em_currentMenuLength - p_em_maxLines) * scrollElementHeight) << 10);
						}

						if(p_em_scroll < 0)
						{
							p_em_scroll = 0;
						}

			    		p_em_scrollTimeLeft -= 10;
			    	}
				}

				//Scroll the textbox lines by dragging the pointer
				p_em_pointerScrollTextbox();

				//Keep the selected element within the visible lines
				while(p_em_currentMenuScroll > p_em_currentMenuPointer)
				{
					p_em_currentMenuScroll--;
				}

				while(p_em_currentMenuScroll + p_em_maxLines <= p_em_currentMenuPointer)
				{
					p_em_currentMenuScroll++;
				}

				p_em_updateCursorY();

				//Extended menu logic
				emi_logic();
				//Custom menu logic
				customization_menu_logic();

				repaintScreen = true;
			}
		}

		return true;
	}

	public static void p_em_validatePointerScroll()
	{
		int oTopPos = (p_em_scroll / em_getCurrentMenuElementHeight()) >> 10;
		int oBotPos = oTopPos + p_em_maxLines;
		if(p_em_currentMenuPointer <= oTopPos)
		{
			p_em_scroll = (p_em_currentMenuPointer * em_getCurrentMenuElementHeight()) << 10;
		}

		if(p_em_currentMenuPointer >= oBotPos)
		{
			p_em_scroll = ((p_em_currentMenuPointer - p_em_maxLines + 1) * em_getCurrentMenuElementHeight()) << 10;
		}
	}

	public static boolean p_em_pointerSelect()
	{
		boolean rVal = false;
		int px = p_pointer_x, py = p_pointer_y;
		if(px >= 0 && px < dynamic_X_RES)
		{
			if(py >= emi_getTextboxTopLimit() && py < dynamic_Y_RES - 120)
			{
				//Get menu element list height
				int menuelementheight = gfx_getFontHeight(3) + 0;
				if(p_em_currentMenuType == 5)
				{
					menuelementheight = emi_getExtendedMenuHeight();
				}

				//If a pointer press occured below the top of a menu element, select it
				if(py + menuelementheight >= emi_getTextboxTopLimit())
				{
					//Add the scrolled part to the pressed point
					py += p_em_scroll >> 10;

					//Number of menu elements from the top of the list to the pressed position
					int pressedElement = (py - emi_getTextboxTopLimit()) / menuelementheight;

					if(pressedElement >= 0 && pressedElement < p_em_currentMenuLength
						&& py - emi_getTextboxTopLimit() > 0)
					{
						int elementVisibility = p_indexTable2[p_em_currentMenuElements[pressedElement] * 4 + 2 + 1383];

						if(elementVisibility == 0)
						{
							p_em_currentMenuPointer = pressedElement;
							rVal = true;
						}
					}
				}
			}
		}

		return rVal;
	}

	public static void p_em_pointerScrollTextbox()
	{
		if(!p_pointer_dragged)
		{
			p_tb_no_dragLine = p_em_textboxCurrentLine;
		}
		else
		{
			if(p_em_currentMenuType == 1)
			{
				int lines = p_pointer_drag_y / gfx_getFontHeight(3);

				p_em_textboxCurrentLine = p_tb_no_dragLine + lines;

				if(p_em_textboxCurrentLine < 0)
				{
					p_em_textboxCurrentLine = 0;
					p_tb_no_dragLine = 0;
				}

				if(p_em_textboxCurrentLine > tb_lScrollLine)
				{
					p_em_textboxCurrentLine = tb_lScrollLine;
					p_tb_no_dragLine = tb_lScrollLine;
				}
			}
		}
	}

	public static void em_invokeCustomConfirmation(String text)
	{
		p_em_confirming = true;
		p_em_confirmText = text;
		p_em_confirmElement = -1;
	}

	public static boolean em_hasElementConfirmation(int elId)
	{
		if((p_indexTable2[elId * 4 + 1383] == 3
		   || p_indexTable2[elId * 4 + 1383] == 2)
		   && p_indexTable2[elId * 4 + 1 + 1383] == 1)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	//Asks confirmation for given element, doesn't do anything if it isn't needed, returns false if needed, otherwise true
	public static boolean em_confirm(int elementid)
	{
		return em_confirm(elementid, false);
	}

	public static boolean em_confirm(int elementid, boolean sizeChanged)
	{
		boolean rVal = false;
		int type_h = p_indexTable2[elementid * 4 + 1 + 1383];
		if(!p_em_confirming && type_h == 1)
		{
			p_em_confirming = true;
			p_em_confirmElement = elementid;
			p_tb_backupConfirmHandleFlags = p_tb_inputHandleFlags;

			//Fill the element's text into the confirmation text
			p_em_confirmText = txt_stringParam(p_allTexts[3], p_allTexts[p_indexTable2[elementid * 4 + 3 + 1383]], 1);

			p_tb_makeBordered(3, "\u0016" + p_em_confirmText, dynamic_X_RES >> 3,
					emi_getTextboxTopLimit(), dynamic_X_RES - (dynamic_X_RES >> 3) - (dynamic_X_RES >> 3),
					dynamic_Y_RES - 120 - emi_getTextboxTopLimit(),
					emi_getTextboxBorderWidth(), emi_getTextboxBorderHeight(), 15, false);

			p_tb_handleInput(-1, false);
			p_confirmationPage = 0;
		}
		else
		{
			rVal = true;
		}

		return rVal;
	}

	public static void em_doAction(int elementid, int action)
	{
		int type_l, type_h;
		type_l = p_indexTable2[elementid * 4 + 1383];
		type_h = p_indexTable2[elementid * 4 + 1 + 1383];
		if(customization_doAction(elementid, action))
		{
			//Submenu element
			if(type_l == 1 && action == 1)
			{
				em_pushMenu(type_h);
			}

			//Toggled option
			if(type_l == 4 && action == 1)
			{
				p_options[type_h] = (byte) (1 - p_options[type_h]);

				mrg_saveOptions();
				if(type_h == 0)
				{
					sfx_stopAll();
					sfx_playExt(3, 128, 1);
				}
			}

			if(type_l == 2 && action == 1)
			{
				if(em_confirm(elementid))
				{
					p_em_runkoAction(elementid);
				}
			}

			if(type_l == 3 && action == 1)
			{
				//Game specific action
				if(em_confirm(elementid))
				{
					emi_gameAction(elementid);
				}
			}
		}
	}

	public static void p_em_runkoAction(int elementid)
	{
		if(elementid == 8)
		{
			p_em_gotoGame = true;
		}

		if(elementid == 4)
		{
			mrg_exitApp();
		}

		if(elementid == 10)
		{
			em_popMenu();
		}

		if(elementid == 11)
		{
			if(p_em_confirmElement != -1)
			{
				em_doAction(p_em_confirmElement, 1);
				p_em_confirming = false;
				p_tb_handleInput(p_tb_backupConfirmHandleFlags, false);
			}
			else
			{
				p_em_confirming = false;
			}
		}

		if(elementid == 12)
		{
			p_em_confirming = false;

			if(p_em_confirmElement != -1)
			{
				p_tb_handleInput(p_tb_backupConfirmHandleFlags, false);
			}
		}

		if(elementid == 7)
		{
			p_resetRecordStore();
		}

		if(elementid == 6)
		{
			p_options[0] = 1;
		}
	}

	public static void p_em_exitIntro()
	{
		p_em_introMode = false;

		gfx_unloadGroup(1);
		txt_unloadGroup(1);

		menu_start();
		mrg_resetKeys();
	}

	public static void menu_keyPressed(int k)
	{
		if(p_em_gotoGame)
		{
			return;
		}

		if(p_em_confirming)
		{
			//Confirmation box
			if(mrg_isKey(k, 196626))
			{
				sfx_playExt(1, 128, 1);
				em_doAction(11, 1);
			}

			if(mrg_isKey(k, 196629))
			{
				sfx_playExt(1, 128, 1);
				em_doAction(12, 1);
			}

			if(mrg_isKey(k, 131086))
			{
				if(--p_confirmationPage < 0)
				{
					p_confirmationPage = 0;
				}
			}

			if(mrg_isKey(k, 131088))
			{
				if(++p_confirmationPage >= tb_numPages - 1)
				{
					p_confirmationPage = tb_numPages - 1;
				}
			}
		}
		else
		{
			if(p_em_introMode)
			{
				if(p_gameIntroInited)
				{
					if(mrg_isKey(k, 262170))
					{
						p_em_exitIntro();
					}
				}
			}
			else
			{
				switch(p_em_currentMenuType)
				{
				case 0:
				case 5:
					//Move pointer according to what key is pressed
					int moveDelta = 0;
					if(mrg_isKey(k, 131086))
					{
						moveDelta = -1;
					}

					if(mrg_isKey(k, 131088))
					{
						moveDelta = 1;
					}

					while(moveDelta != 0)
					{
						cursorBlink = true;
						p_lastCursorBlink = smoothtime;
						int moveElementsUp = moveDelta;

						p_em_currentMenuPointer += moveElementsUp;
						//Move to last element if went before the first one and vice versa
						if(p_em_currentMenuPointer < 0)
						{
							p_em_currentMenuPointer = p_em_currentMenuLength - 1;
						}

						if(p_em_currentMenuPointer >= p_em_currentMenuLength)
						{
							p_em_currentMenuPointer = 0;
						}

						p_em_validatePointerScroll();

						//If element is invisible, continue
						int elementVisibility = p_indexTable2[p_em_currentMenuElements[p_em_currentMenuPointer] * 4 + 2 + 1383];
						if(elementVisibility == 0)
						{
							moveDelta = 0;
						}
					}

					//If enter is pressed, simulate element being pressed
					int elementid = p_em_currentMenuElements[p_em_currentMenuPointer];

					if(mrg_isKey(k, 196626) || mrg_isKey(k, 131102) || mrg_isKey(k, 131104))
					{
						int action = 1;
						if(mrg_isKey(k, 196626))
						{
							sfx_playExt(1, 128, 1);
						}
						else
						{
							if(mrg_isKey(k, 131102))
							{
								action = 2;
							}
							else
							{
								if(mrg_isKey(k, 131104))
								{
									action = 3;
								}
							}
						}
						em_doAction(elementid, action);
					}
					break;

				case 1:
					//Customization may consume the key
					if(customization_isKeyPressed(k,
							p_game_menuInited && p_em_stackPos >= 0 ? p_em_menuStack[p_em_stackPos] : 0))
					{
						return;
					}
					break;

				case 2:
					if(p_em_stackPos >= 0)
					{
						emi_gameMenu_keyPressed(k, p_em_menuStack[p_em_stackPos]);
					}
					// Type 2 menus always return here: they take the back key on its release.
					if(!mrg_isKey(k, 131086) && !mrg_isKey(k, 131088))
					{
						return;
					}

					cursorBlink = true;
					p_lastCursorBlink = smoothtime;
					
					return;

				default:break;
				}

				if(mrg_isKey(k, 196629))
				{
					sfx_playExt(0, 128, 1);
					if(p_em_stackPos == 0)
					{
						if(p_inGame)
						{
							em_doAction(8, 1);
						}
						else
						{
							em_doAction(4, 1);
						}
					}
					else
					{
						em_doAction(10, 1);
					}
				}
			}
		}
	}

	public static void menu_keyReleased(int k)
	{
		if(p_em_currentMenuType == 2)
		{
			if(p_em_stackPos >= 0)
			{
				emi_gameMenu_keyReleased(k, p_em_menuStack[p_em_stackPos]);
			}
		}

		if(!p_em_scrolled && mrg_isKey(k, 350))
		{
			if(p_tb_inputHandleFlags == 0)
			{
				if((p_em_currentMenuType == 0
						|| p_em_currentMenuType == 5)
						&& p_em_currentMenuType != 2)
				{
					//Press scroll area buttons
					if(emi_isPointerOnUpArrow())
					{
						keyPressed(301);
						keyReleased(301);
						return;
					}
					else
					{
						if(emi_isPointerOnDownArrow())
						{
							keyPressed(302);
							keyReleased(302);
							return;
						}
					}
				}
			}

			if(p_pointer_y > dynamic_Y_RES - 1 - 69
				&& (!p_em_pointerSelect() || p_em_confirming))
			{
				if(p_pointer_x < (dynamic_X_RES >> 1) - gfx_getFontHeight(3))
				{
					keyPressed(305);
				}
				else
				{
					if(p_pointer_x > (dynamic_X_RES >> 1) + gfx_getFontHeight(3))
					{
						keyPressed(306);
					}
				}

				if(p_tb_inputHandleFlags == 0
					&& p_em_currentMenuType != 2)
					{
						//Press scroll area buttons
						if(p_em_isPointerOnArrow(1))
						{
							keyPressed(304);
						}

						if(p_em_isPointerOnArrow(0))
						{
							keyPressed(303);
						}
					}
			}
			else
			{
				if(!p_em_confirming && (p_em_currentMenuType == 0
					|| p_em_currentMenuType == 5) && p_em_pointerSelect())
				{
					keyPressed(p_indexTable2[18] - 50);
					return;
				}
			}

			if(p_em_currentMenuType == 4)
			{
				keyPressed(p_indexTable2[18] - 50);
			}
		}

		p_em_scrolled = false;
	}

	public static void em_resetStack()
	{
		p_em_stackPos = -1;
	}

    // menu ids map through the table at 1370 to entries in the menu data at 1305;
    // element data starts at 1383 with 4 values per element
    public static int em_getMenuType(int menuId)
    {
    	int menuindex = p_indexTable2[1370 + menuId];
    	
    	return (p_indexTable2[1305 + menuindex + 0]) & 0x7FFF; // mask out the highest bit
    }
    
    public static boolean em_isCustomizationActive()
    {
        return ((p_indexTable2[1305 + p_indexTable2[1370 + (p_game_menuInited ? (p_em_stackPos >= 0 ? p_em_menuStack[p_em_stackPos] : 0) : 0)] + 0]) & 0x8000) != 0;
    }
    
    public static String em_getCurrentMenuText()
    {
    	return p_em_currentMenuTextboxString;
    }

    // counts the elements of the menu that are not hidden
    public static int em_getMenuLength(int menuId)
    {
    	int menuindex = p_indexTable2[1370 + menuId];
    	short menutype = p_indexTable2[1305 + menuindex + 0];
    	int num = 0;
    	
    	if(menutype == 0 || menutype == 5)
    	{
    		for(int i = 3; i < p_indexTable2[1305 + menuindex + 2] + 3; ++i)
    		{
    			int x = p_indexTable2[1305 + menuindex + i];

    			if(x != -1)
    			{
    				if(p_indexTable2[1383 + (x * 4) + 2] != 2)
    				{
    					num++;
    				}
    			}
    		}
    	}
    	
    	return num;
    }
    
    public static int em_getMenuTopic(int menuId)
    {
    	int menuindex = p_indexTable2[1370 + menuId];
    	
    	return p_indexTable2[1305 + menuindex + 1];
    }
    
    public static int em_getMenuElementFromMenu(int menuId, int index)
    {
    	int menuindex = p_indexTable2[1370 + menuId];
    	int menutype = p_indexTable2[1305 + menuindex + 0];
    	int num = 0;
    	
    	for(int i = 3; i < p_indexTable2[1305 + menuindex + 2] + 3; ++i)
		{
			short x = p_indexTable2[1305 + menuindex + i];

			if(x != -1)
			{
				if(p_indexTable2[1383 + (x * 4) + 2] != 2)
				{
					if(num == index)
						return x;
					
					num++;
				}
			}
		}
    	
    	return -1;
    }
    
    public static void p_em_initCurrentMenu()
    {
    	// Current Menu
    	int menuid = p_em_menuStack[p_em_stackPos];
    	int menuindex = p_indexTable2[1370 + menuid];

    	// -1) init the menu
    	p_em_currentMenuType = p_indexTable2[1305 + menuindex + 0] & 0x7fff;
    	p_em_currentMenuTopic = p_indexTable2[1305 + menuindex + 1];
    	p_em_currentMenuLength = 0;
    	p_em_currentMenuScroll = 0;
    	
    	// 0) reset the textbox input
    	p_tb_handleInput(0, false);
    	
    	// 0.1) check which kind of menu type it is
    	int menuelementheight = 0;
    	menuelementheight += gfx_getFontHeight(3);
    	if(p_em_currentMenuType == 5)
    	{
    		menuelementheight = emi_getExtendedMenuHeight();
    	}
    	
    	if(menuelementheight != 0)
    	{
    		p_em_maxLines = (dynamic_Y_RES-120-emi_getTextboxTopLimit()) / menuelementheight;
    	}
    	p_em_origScroll = 0;
    	p_em_scroll = 0;
    	p_em_scrolled = false;
    	
    	if(p_em_currentMenuPointer >= p_em_maxLines)
    	{
    		menuelementheight = 0;
    		menuelementheight += gfx_getFontHeight(3);
    		if(p_em_currentMenuType == 5)
    		{
    			menuelementheight = emi_getExtendedMenuHeight();
    		}
    		p_em_scroll = ((p_em_currentMenuPointer-p_em_maxLines+1)*menuelementheight) << 10;
    	}

    	if(p_em_currentMenuScroll > p_em_currentMenuPointer)
    	{
    		p_em_currentMenuScroll = p_em_currentMenuPointer;
    	}
    	if(p_em_currentMenuScroll <= p_em_currentMenuPointer-p_em_maxLines)
    	{
    		p_em_currentMenuScroll = (p_em_currentMenuPointer-p_em_maxLines)+1;
    	}
    	
    	// is it maybe a slot menu?
    	if(customization_isMakeSplash(menuid))
		{
    		emi_menuInitCallback(menuid);
		}
    	else
    	{
	    	if(p_em_currentMenuType == 5)
	    	{
	    		p_em_maxLines = (dynamic_Y_RES-120-emi_getTextboxTopLimit()) / emi_getExtendedMenuHeight();
	    	}
	    	else 
	    	{
	    		p_em_maxLines = (dynamic_Y_RES-120-emi_getTextboxTopLimit()) / (gfx_getFontHeight(3));
	    	}
	    	
	    	//Logic for element menus (type 0 or 5)
	        if (p_em_currentMenuType == 0 || p_em_currentMenuType == 5) 
	        {
	        	int firstOk = -1;
	        	
	        	for(int i = 3; i < p_indexTable2[1305 + menuindex + 2] + 3; ++i)
	    		{
	    			int x = p_indexTable2[1305 + menuindex + i];

	    			if(x != -1)
	    			{
	    				if(p_indexTable2[1383 + (x * 4) + 2] != 2)
	    				{
	    					p_em_currentMenuElements[p_em_currentMenuLength] = x;

	    					if(firstOk == -1)
	    					{
	    						if(p_indexTable2[1383 + (x * 4) + 2] == 0)
	    						{
	    							firstOk = p_em_currentMenuLength;
	    						}
	    					}
	    					p_em_currentMenuLength++;
	    				}
	    			}
	    		}
	        	
	        	if(p_indexTable2[1383 + (p_em_currentMenuElements[p_em_currentMenuPointer] * 4) + 2] != 0
	        			&& firstOk > -1)
	        	{
	        		p_em_currentMenuPointer = firstOk;
	        	}
	        } 
	        //Logic for text menus
	        else if (p_em_currentMenuType == 1) 
	        {
	            String p_em_textboxText = "";
	            
	            int type = p_indexTable2[1305 + menuindex + 2];
	            int text_id = p_indexTable2[1305 + menuindex + 3];
	            switch (type) 
	            {
		            case 1: 
		                p_em_textboxText = p_allTexts[text_id];
		                if(menuid == 3) 
		                {
		                    p_em_textboxText += "\n\n" + p_allTexts[39];
		                }
		                break;
		            case 3:
		            	if(text_id < 256)
		            	{
		            		p_em_textboxText = emi_getTextBoxText(text_id);
		            	}
		                break;
	            }
	            
				p_tb_makeBordered(3, p_em_textboxText,
						dynamic_X_RES >> 3, emi_getTextboxTopLimit(), dynamic_X_RES
								- (dynamic_X_RES >> 3)
								- (dynamic_X_RES >> 3), dynamic_Y_RES
								- 120 - emi_getTextboxTopLimit(), 0,
						0, 15, false);
				
	        	p_tb_handleInput(-1, false);
	        	
	            p_em_textboxCurrentLine = 0;
	            p_em_currentMenuLength++;
	        }
	        else if(p_em_currentMenuType == 2)
	        {
	        	emi_gameMenu_init(menuid);
	        }
        
        	emi_menuInitCallback(menuid);
        
        	p_em_updateCursorY();
		}
    }
    
    public static void em_storeActiveElement(int id)
    {
    	if(p_em_stackPos >= 0)
        {
            p_em_pointerStack[p_em_stackPos] = id;
        }
    }
    
    public static void em_pushMenu(int menuid)
    {
        // store current pointer position in the current menu
        if(p_em_stackPos >= 0)
        {
            p_em_pointerStack[p_em_stackPos] = p_em_currentMenuPointer;
        }

        // put the menuid on the stack
        p_em_stackPos++;
        p_em_menuStack[p_em_stackPos] = menuid;

        //select new menu and store pointer position
        p_em_currentMenuPointer = 0;
        
        p_em_initCurrentMenu();
    }
    
    public static void em_selectItem(int elId)
    {
        em_doAction(elId, 1);
    }
    
    public static void em_back()
    {
        if (p_em_stackPos > 0) // there is something to go back to in this menu stack
        {
            em_popMenu();
        } 
        else // at the top menu
        {
            if (!p_inGame) // not in game
            {
            	em_doAction(4, 1);
            } 
            else // in game
            {
                p_em_gotoGame = true;
            }
        }
    }
    
    public static void em_popMenu()
    {
    	p_em_stackPos--;
        
        p_em_currentMenuPointer = p_em_pointerStack[p_em_stackPos];
        
        p_em_initCurrentMenu();
    }
    
    public static int em_getElementPosition(int menuid, int elementid)
    {
    	int menuindex = p_indexTable2[1370 + menuid];
    	
        for (int i = 0; i < p_indexTable2[1305 + menuindex + 2]; i++)
        {
            if (p_indexTable2[1305 + menuindex + 3 + i] == elementid)
            {
                return i;
            }
        }
        return -1;
    }
    
    public static int em_getElementAmount(int menuid)
    {
        return p_indexTable2[1305 + p_indexTable2[1370 + menuid] + 2];
    }
    
    public static int em_getElementIdAtPos(int menuid, int pos)
    {
    	int mid = p_indexTable2[1370 + menuid];
    	
        return p_indexTable2[1305 + mid + 3 + pos];
    }
    
    public static void em_insertElementToPosition(int menuid, int elementid, int pos)
    {
    	int menuindex = p_indexTable2[1370 + menuid];
    	
        for (int i = p_indexTable2[1305 + menuindex + 2] - 1; i > pos; i--)
        {
        	p_indexTable2[1305 + menuindex + 3 + i] = p_indexTable2[1305 + menuindex + 3 + i - 1];
        }
        p_indexTable2[1305 + menuindex + 3 + pos] = (short) elementid;
    }
    
    public static void em_insertElement(int menuid, int elementid, int beforeElement)
    {
        int pos = em_getElementPosition(menuid, beforeElement);
        
        em_insertElementToPosition(menuid, elementid, pos);
    }
    
    public static void em_addElement(int menuid, int elementid, int afterElement)
    {
        int pos = em_getElementPosition(menuid, afterElement);
        int menuindex = p_indexTable2[1370 + menuid];
        
        em_insertElement(menuid, elementid, p_indexTable2[1305 + menuindex + 3 + pos + 1]);
    }
    
    public static void em_replaceElement(int menuId, int newId, int oldId)
    {
    	int pos = em_getElementPosition(menuId, oldId);

    	p_indexTable2[1305 + p_indexTable2[1370 + menuId] + 3 + pos] = (short) newId;
    }
    
    public static void em_removeElement(int menuid, int elementid)
    {
        int pos = em_getElementPosition(menuid, elementid);
        int menuindex = p_indexTable2[1370 + menuid];
        int menulen = p_indexTable2[1305 + menuindex + 2];
        for (int i = pos; i < menulen-1; i++)
        {
        	p_indexTable2[1305 + menuindex + 3 + i] = p_indexTable2[1305 + menuindex + 3 + i + 1];
        }
        p_indexTable2[1305 + menuindex + 3 + menulen - 1] = -1;
    }
    
    public static int em_getCurrentMenuElementHeight()
    {
    	int menuelementheight = 0;

        if(p_em_currentMenuType == 0
                || p_em_currentMenuType == 5)
        {
            menuelementheight = 0;
            menuelementheight += gfx_getFontHeight(3);

            if(p_em_currentMenuType == 5)
            {
            	menuelementheight = emi_getExtendedMenuHeight();
            }
        }
        
        return menuelementheight;
    }
    
    public static int em_getCurrentMenuHeight()
    {
    	int h = 0;

        if(p_em_currentMenuType == 0
                || p_em_currentMenuType == 5)
        {
            int menuelementheight = 0;
            menuelementheight += gfx_getFontHeight(3);

            if(p_em_currentMenuType == 5)
            {
            	menuelementheight = emi_getExtendedMenuHeight();
            }

            h = p_em_currentMenuLength * menuelementheight;
            if(h > dynamic_Y_RES-120-emi_getTextboxTopLimit())
            {
            	h = dynamic_Y_RES-120-emi_getTextboxTopLimit();
            }
        }
        
        return h;
    }
    
    public static int em_getCurrentMenuWidth()
    {
        int w = 0;

        if(p_em_currentMenuType == 0
                || p_em_currentMenuType == 5)
        {
            int oldPointer = p_em_currentMenuPointer;

            int len = 0;
            for(int i = 0; i < p_em_currentMenuLength; ++i)
            {
                p_em_currentMenuPointer = i;
                len = em_getSelectWidth(3);
                if(len > w) w = len;
            }
            p_em_currentMenuPointer = oldPointer;
        }

        return w;
    }
    
    public static int em_getSelectWidth(int font)
    {
    	int elId = p_em_currentMenuElements[p_em_currentMenuPointer] * 4;
    	int optIdx = p_indexTable2[1383 + 1 + elId];
        StringBuffer sb = new StringBuffer();
        sb.append(p_allTexts[p_indexTable2[1383 + 3 + elId]]);
        
        // boolean elements show their on/off state
        if (p_indexTable2[1383 + 0 + elId] == 4) 
        {
            sb.append(" : ");
            sb.append(p_options[optIdx] != 0 ? p_allTexts[9] : p_allTexts[10]);
            return gfx_stringWidth(font, sb.toString());
        }
        
        return gfx_stringWidth(font, sb.toString());
    }
    
    // 0 = left, 1 = right, 2 = up, 3 = down
    public static boolean p_em_isPointerOnArrow(int arrowIndex)
    {
    	boolean al = false;
        boolean ar = false;
        boolean au = false;
        boolean ad = false;

        if(p_pointer_y > dynamic_Y_RES-1 - 69 ) // make sure we are on the arrow row
        {
            // left arrow
        	if(p_pointer_x < ((dynamic_X_RES)>>1) - (gfx_getFontHeight(3)>>1)
        			&& p_pointer_x > ((dynamic_X_RES)>>1) - (gfx_getFontHeight(3)))
            {
                al = true;
            }

            // right arrow
        	if(p_pointer_x > ((dynamic_X_RES)>>1) + (gfx_getFontHeight(3)>>1)
        			&& p_pointer_x < ((dynamic_X_RES)>>1) + (gfx_getFontHeight(3)))
            {
                ar = true;
            }
        }

        if(p_pointer_y > dynamic_Y_RES-1 - 69) // make sure we are on the arrow row
        {
            // up and down arrows
        	if(p_pointer_x > ((dynamic_X_RES)>>1) - (gfx_getFontHeight(3)>>1) && p_pointer_x < ((dynamic_X_RES)>>1) + (gfx_getFontHeight(3)>>1))
            {
        		if(p_pointer_y < (dynamic_Y_RES+(dynamic_Y_RES-1-69))>>1)
                {
                    au = true;
                }
                else if(p_pointer_y > (dynamic_Y_RES+(dynamic_Y_RES-1-69))>>1)
                {
                    ad = true;
                }
            }
        }

        switch(arrowIndex)
        {
            case 0: // left
            {
                return al;
            } 

            case 1: // right
            {
                return ar;
            } 

            case 2: // up
            {
                return au;
            } 

            case 3: // down
            {
                return ad;
            } 

            default:
            {
                return false;
            } 
        }
    }

    public static void customization_preinit() 
    {
        customization_menuid = -1;
        customization_slideState = 2;
    }

	public static boolean customization_isKeyPressed(int keyCode, int menuid) 
	{
		boolean ret = true;
		
        if(menuid == 4)
        {
        	// someone pressed a key
        	customization_keyPressedPurchaseSplash(keyCode,
        			(p_game_menuInited ? (p_em_stackPos >= 0 ? p_em_menuStack[p_em_stackPos] : 0) : 0));
        	return ret;
        }

        if(customization_keyPressedIfSlotSplash(keyCode, menuid))
        {
            return ret;
        }

		return false;
	}

	public static boolean customization_doAction(int elementid, int action) 
	{
        return true;
    }
	
	public static void customization_keyPressedPurchaseSplash(int k,
            int menuId) {
        if (mrg_isKey(k, 131088)) {
            if (p_tb_lineCount > 0
                    && p_tb_scroll < (p_tb_lines[p_tb_lineCount - 1] << 10)) {
                p_tb_changeLine(2);
            }
        } else if (mrg_isKey(k, 131086)) {
            if (p_tb_scroll > 0) {
                p_tb_changeLine(4);
            }
        } else if (mrg_isKey(k, 196629)) {
            if (menuId == 4) {
                em_popMenu(); // OK goes back
            }
        } else if (mrg_isKey(k, 196626)) {
        	customization_launchPurchase(menuId);
        }
    }
	
	public static void customization_launchPurchase(int menuId) {
	}
	
	public static void customization_init() {
	}
	
	public static void customization_menu_logic() {
        // menu logic
        if(customization_slideState != 2 && customization_isSuperGMGMenu(p_game_menuInited
                ? (p_em_stackPos >= 0 ? p_em_menuStack[p_em_stackPos] : 0)
                : 0))
        {
            if(customization_slideState == 0 && smoothtime >= customization_slideEndTime)
            {
            	customization_nextSlot();
            }
        	
            if(smoothtime >= customization_slideEndTime)
            {
            	customization_slideState = 2;
            }

            switch(customization_slideState)
            {
            case 0:
                customization_slotSlide = (dynamic_X_RES *(smoothtime-customization_slideStartTime))/(customization_slideEndTime-customization_slideStartTime);
                break;
                
            case 1:
                customization_slotSlide = -(dynamic_X_RES *(customization_slideEndTime-smoothtime))/(customization_slideEndTime-customization_slideStartTime);
                break;

            case 2:
                customization_slotSlide = 0;
                break;
            }
        }
	}
	
	public static boolean customization_isMakeSplash(int menuid)
	{
        customization_menuid = menuid;

        if(customization_makeIfSlotSplash(menuid))
        {
            return true;
        }

		return false;
	}
	
	public static void customization_makeSplash(String text)
	{
		int tbFont = 3;

		p_tb_makeBordered(tbFont, text,
					0 + (dynamic_X_RES>>3),
					0 + emi_getTextboxTopLimit(),
					dynamic_X_RES - (dynamic_X_RES>>3) - (dynamic_X_RES>>3),
					dynamic_Y_RES - 120 - emi_getTextboxTopLimit(),
					0,
					0,
					15,
					true);
		
		emi_menuInitCallback(p_game_menuInited
        							? (p_em_stackPos >= 0 ? p_em_menuStack[p_em_stackPos] : 0)
        							: 0);
				
	    p_tb_handleInput(-1, false);
	}
	
	public static boolean customization_isDrawSplash(int menuid) {
        if(menuid == 4)
        {
        	customization_drawSplash(1);
        	return true;
        }

        if(customization_drawIfSlotSplash(menuid))
        {
            return true;
        }
		
		return false;
	}
	
	public static void customization_drawSplash(int splashMode)
	{
		int left = -1;
		int right = -1;

		emi_paintBackground();

		gfx_setColor(0xFAFF6B);
		tb_drawEx(p_tbFont, p_tbTextX, p_tbTextY, p_tb_scroll >> 10);
		
		//paint soft keys
		if(splashMode == 1)
		{
			right = 5;
		}
		else if(splashMode == 3)
		{
			left = 20;
		}
		else if(splashMode == 2)
		{
			left = 20;
		}
		
		em_paintSoftkeys(left, right);

        em_paintScrollArrows(p_tb_scroll > 0, p_tb_lineCount > 0
				&& p_tb_scroll < (p_tb_lines[p_tb_lineCount - 1] << 10));
	}
	
	public static String customization_stripQuotes(String url)
	{
		for(int i = 0; i < url.length(); ++i)
    	{
    		char ch = url.charAt(i);
    		
    		if(ch == '\"')
    		{
    			// strip the quote
    			url = url.substring(0, i) + url.substring(i+1);
    		}
    	}
		
		return url;
	}
	
	public static void customization_launchBrowserWithCustomUrl(String url)
	{
		// strip quotes off
		url = customization_stripQuotes(url);
		
		//now put in the url
		mrg_launchBrowser(url);
		
		// and quit the app
		mrg_exitApp();
	}
	
	public static String customization_getPurchaseText() {
		return "";
	}
	
	public static String customization_getPurchaseSplashText() {
		return customization_getPurchaseText();
	}
	
	public static boolean customization_isSlotSplashImageMenu(int menuid) {
		return menuid == 7 || menuid == 8 || menuid == 9 || menuid == 10;
	}
	
	public static int customization_getSlotSplashImageId(int menuid) {
		return menuid == 7 ? 484 :
				   (menuid == 8 ? 485 :
				   (menuid == 9 ? 486 :
				   (menuid == 10 ? 487 : -1)));
	}
	
	public static boolean customization_makeIfSlotSplash(int menuid)
	{
		if(customization_isSlotSplashImageMenu(menuid))
		{
			String text = "";
			switch(menuid)
			{
			case 7:
				text = p_allTexts[49];
				break;
				
			case 8:
				text = p_allTexts[50];
				break;
				
			case 9:
				text = p_allTexts[51];
				break;
				
			case 10:
				text = p_allTexts[52];
				break;
			}

			int tbFont = 4;
			int width = 0;
			int lh = gfx_getFontHeight(tbFont);
			int height = 0;
			int y = 0;
			
			width = dynamic_X_RES;

			// y below the slot image
			y = (dynamic_Y_RES>>5) + 311;

			height = (dynamic_Y_RES-y) - (gfx_getFontHeight(3));
			
			// don't allow tiny heights
			if(height < lh)
			{
				height = lh;
			}
			
			// Adjust y if too low
			if(y + height + lh > dynamic_Y_RES + (dynamic_Y_RES>>5))
			{
				y -= lh;
			}
			
			// go
			p_tb_makeBordered(tbFont, text,
					0,
					y,
					width,
					height,
					0,
					0,
					0,
					true);
			
			if(menuid == 7)
			{
				customization_slideSlotIn();
			}
			else if(menuid == 8)
			{
				customization_slideSlotIn();
			}
			else if(menuid == 9)
			{
				customization_slideSlotIn();
			}
			else if(menuid == 10)
			{
				customization_slideSlotIn();
			}
			
			p_tb_handleInput(-1, false);
			return true;
		}

		return false;
	}
	
	public static boolean customization_drawIfSlotSplash(int menuid)
	{
		if(customization_isSlotSplashImageMenu(menuid))
		{
			emi_paintBackground();
			gfx_drawImage(customization_getSlotSplashImageId(menuid),
					(dynamic_X_RES>>1) - customization_slotSlide, (dynamic_Y_RES>>5) + 155,
					3, 0);
			
			gfx_setColor(0xFAFF6B);
			tb_drawEx(p_tbFont, p_tbTextX, p_tbTextY, p_tb_scroll >> 10);

			em_paintScrollArrows(p_tb_scroll > 0, p_tb_lineCount > 0
					&& p_tb_scroll < (p_tb_lines[p_tb_lineCount - 1] << 10));
			
			//paint soft keys
			gfx_setColor(0xFAFF6B);
			int left = 47;
			if(menuid == 10)
			{
				left = 48;
			}
			int right = -1;
			if(menuid == 7)
			{
				right = 46;
			}
			if(menuid == 8)
			{
				right = 46;
			}
			if(menuid == 9)
			{
				right = 46;
			}
			if(menuid == 10)
			{
				right = 46;
			}
			em_paintSoftkeys(left, right);
			return true;
		}
		return false;
	}

	public static void customization_slideSlotOut()
	{
		customization_slideStartTime = smoothtime;
		customization_slideEndTime   = smoothtime + 300;
		customization_slideState = 0;
	}
	
	public static void customization_slideSlotIn()
	{
		customization_slideStartTime = smoothtime;
		customization_slideEndTime   = smoothtime + 300;
		customization_slideState = 1;
	}

	public static void customization_nextSlot()
	{
		int sm = ((p_game_menuInited && (p_em_stackPos >= 0)) ? p_em_menuStack[p_em_stackPos] : 0);
		
		em_popMenu();
		
		// slot menus are 7..10; move on to the next one
		sm = (sm-7 + 1);
		if( sm < 4 )
		{
			em_pushMenu( sm + 7 );
		}
		
		if( sm == 4 )
		{
			customization_slideState = 2;
		}
	}

	public static boolean customization_keyPressedIfSlotSplash( int k, int sm )
	{

		if( customization_isSlotSplashImageMenu( sm ) )
		{
			if( mrg_isKey(k, 196626) || mrg_isKey(k, 131102))
			{
				if( customization_slideState == 2 )
				{
					customization_slideSlotOut();
				} else
				if( customization_slideState == 1 )
				{
				}
			} else
			if( mrg_isKey(k, 196629) )
			{
				customization_launchSlotBrowser(sm);
				em_popMenu();
			} else
			if( mrg_isKey(k, 131088) )
			{
				if( p_tb_lineCount > 0 && p_tb_scroll < (p_tb_lines[p_tb_lineCount - 1] << 10) )
					p_tb_changeLine(2);
			} else
			if( mrg_isKey(k, 131086) )
			{
				if( p_tb_scroll > 0 )
					p_tb_changeLine(4);
			}
			return true;
		}
		return false;
	}

	public static void customization_launchSlotBrowser( int menuid )
	{
		if( menuid == 7 )
			customization_launchBrowserWithCustomUrl( p_allTexts[53] );
		else
		if( menuid == 8 )
			customization_launchBrowserWithCustomUrl( p_allTexts[54] );
		else
		if( menuid == 9 )
			customization_launchBrowserWithCustomUrl( p_allTexts[55] );
		else
		if( menuid == 10 )
			customization_launchBrowserWithCustomUrl( p_allTexts[56] );
	}

	public static boolean customization_isCustomizationMenu( int currentMenuId )
	{
		return customization_isSuperGMGMenu( currentMenuId );
	}

	public static boolean customization_isSuperGMGMenu( int currentMenuId )
	{
		if( currentMenuId == -1 ||
			currentMenuId == 7  ||
			currentMenuId == 8  ||
			currentMenuId == 9  ||
			currentMenuId == 10 )
		{
			return true;
		}
		return false;
	}

	public static void p_customizationStuff()
	{
		em_addElement(0, 13, 15);

		customization_init();
	}

	public static void p_em_updateCursorY()
	{
		int menuelementheight;
		if (p_em_currentMenuType == 0 || p_em_currentMenuType == 5)
		{
			menuelementheight = 0;
			if(p_em_currentMenuType!=5)
				menuelementheight += gfx_getFontHeight(3);
			else
				menuelementheight = emi_getExtendedMenuHeight();
			
			p_em_cursorY = emi_getTextboxTopLimit() + (p_em_currentMenuPointer - p_em_currentMenuScroll) * menuelementheight;
		}
		else
			p_em_cursorY = -1;
		if(p_em_confirming)
			p_em_cursorY = -1;
	}
	
	public static void em_paintScrollArrows(boolean up, boolean down)
	{
		if(!p_lb_fillScreen)
			emi_paintScrollArrows( up, down);
	}
	
	public static void em_paintScrollbar(int scroll, int viewport, int viewportMax)
	{
		gfx_setColor(0xFCD600);
		
		int sb_h = dynamic_Y_RES - 120 - emi_getTextboxTopLimit() - dynamic_X_RES / 24;
		int sb_y = sb_h * scroll / viewportMax;
		int sb_realh = sb_h * viewport / viewportMax + ((sb_h * viewport % viewportMax) == 0 ? 0 : 1);
		
		p_gfx_paint.setAntiAlias( true );
		gfx_fillEllipse(dynamic_X_RES - dynamic_X_RES / 20 ,
		                emi_getTextboxTopLimit() + sb_y,
		                dynamic_X_RES / 24,
		                dynamic_X_RES / 24);
		p_gfx_paint.setAntiAlias( false );
		
		p_gfx_paint.setAntiAlias( true );
		gfx_fillEllipse(dynamic_X_RES - dynamic_X_RES / 20 ,
		                emi_getTextboxTopLimit() + sb_y + sb_realh,
		                dynamic_X_RES / 24,
		                dynamic_X_RES / 24);
		p_gfx_paint.setAntiAlias( false );
		
		gfx_fillRect    ( dynamic_X_RES - dynamic_X_RES / 20,
		                  emi_getTextboxTopLimit() + sb_y + (dynamic_X_RES / 24 >> 1),
		                  dynamic_X_RES / 24,
		                  sb_realh);
	}

	public static int p_em_getSoftkeyTextIconPressed(int textIndex)
	{
		return emi_getSoftkeyTextIconPressed(textIndex);
	}
	
	public static int p_em_getSoftkeyTextIcon(int textIndex)
	{
		if(!p_mainGroupsLoaded)
			return -1;

		int icon = emi_getSoftkeyTextIcon(textIndex);
		
		if(icon == -1)
			return -1;
		return icon;
	}
	
	public static void em_paintSoftkeys(int select_text_index, int back_text_index)
	{
		if( !p_lb_fillScreen )
		{
			if(p_em_paintSoftkeyIcon1(select_text_index))
				select_text_index = -1;
			if(p_em_paintSoftkeyIcon2(back_text_index ))
				back_text_index = -1;
			
			boolean lsk = false, rsk = false;
			if( p_pointer_y > dynamic_Y_RES-1 - 69 &&
			    p_pointer_y < dynamic_Y_RES )
			{
				if( p_pointer_x < (dynamic_X_RES >> 1) - gfx_getFontHeight(3) )
				{
					lsk = true;
				} else
				if( p_pointer_x > (dynamic_X_RES >> 1) + gfx_getFontHeight(3) )
				{
					rsk = true;
				}
			}
			
			gfx_setColor( 0xFFFFFF  );
			if( lsk )
				gfx_setColor( 0xFAFF6B );
			
			if(select_text_index != -1)
				gfx_drawString(3, p_allTexts[select_text_index], (dynamic_X_RES >> 6) + 0 , dynamic_Y_RES-1 - 0, 32 | 4);

			gfx_setColor( 0xFFFFFF  );
			if( rsk )
				gfx_setColor( 0xFAFF6B );
			
			if(back_text_index != -1)
				gfx_drawString(3, p_allTexts[back_text_index], dynamic_X_RES - (dynamic_X_RES >> 6) + 0, dynamic_Y_RES-1 - 0, 32 | 8);
		}
	}

	/***************************************************
	
	GRAPHICS
	
	****************************************************/

	public static void em_drawTopic()
	{
		gfx_setColor(0xFAFF6B);
		gfx_drawString(3, p_allTexts[p_em_currentMenuTopic], (dynamic_X_RES >> 1) , (dynamic_Y_RES >> 4) , 16 | 1);
	}

	public static void menu_paint()
	{
		int ocx, ocy, ocw, och, i;
				
		gfx_setClip(0, 0, dynamic_X_RES, dynamic_Y_RES);
		
		if(p_em_confirming)
		{
			emi_paintBackground();

			int y = p_tbTextY;
			
			gfx_setColor(0xFAFF6B);
			tb_drawEx(3, p_tbTextX, y, p_tb_scroll >> 10);
			
			em_paintScrollArrows(p_tb_scroll > 0, p_tb_lineCount > 0 && p_tb_scroll < (p_tb_lines[p_tb_lineCount - 1] << 10));
			
			em_paintSoftkeys(1, 2);
		}
		else if(p_em_introMode)
		{
			emi_introPaint();
			em_paintSoftkeys(37, -1);
		}
		else if( !customization_isDrawSplash(( p_game_menuInited && (p_em_stackPos >= 0) ? p_em_menuStack[p_em_stackPos] : 0)))
		{
			emi_paintBackground();
			
			int elementid, type_l, type_h, visibility, color, textindex;
			int select_text = -1, back_text = -1;
			boolean scrollup, scrolldown;
			String text;
			int y = emi_getTextboxTopLimit();
			y -= (p_em_scroll >> 10);
			back_text = ( p_em_stackPos > 0 ? 5 : ((p_inGame) ? 8 : 7) );
			
			switch(p_em_currentMenuType)
			{
				case 0: //paint vertical menu
					ocx = p_clip_x;
					ocy = p_clip_y;
					ocw = p_clip_width;
					och = p_clip_height;
					gfx_setClip(0, emi_getTextboxTopLimit(), dynamic_X_RES, (dynamic_Y_RES - 120 - emi_getTextboxTopLimit() + 1));
					
					for (i = 0; i < p_em_currentMenuLength; i++)
					{
						elementid = p_em_currentMenuElements[i] << 2;
						type_l = p_indexTable2[elementid + 1383];
						type_h = p_indexTable2[elementid + 1 + 1383];
						visibility = p_indexTable2[elementid + 2 + 1383];
						textindex = p_indexTable2[elementid + 3 + 1383];
						text = p_allTexts[textindex];
						color = 0xFAFF6B;
						
						if (type_l == 4)
						{
							text += " : ";
							if (p_options[type_h] == 1)
								text += p_allTexts[9];
							else
								text += p_allTexts[10];
						}
						
						if (visibility == 1)
							color = 0x555555;
						else if (i == p_em_currentMenuPointer)
						{
							color = 0xFAFF6B;
							if (type_l == 4)
								select_text = 6;
							else if (type_l == 5)
							{
								if (p_options[type_h] != 0)
									select_text = 10;
								else
									select_text = 9;
							}
							else
								select_text =  4;
						}

						gfx_setColor(color);
						gfx_drawString(3, text, dynamic_X_RES >> 1, y, 16 | 1);
						
						y += gfx_getFontHeight(3) + 0;
					}
					gfx_setClip(ocx, ocy, ocw, och);
					
					scrollup = p_em_scroll > 0;
					scrolldown = p_em_scroll < ((p_em_currentMenuLength - p_em_maxLines) * em_getCurrentMenuElementHeight() << 10) - 1;
					
					em_paintScrollArrows(scrollup, scrolldown);
					em_paintSoftkeys(select_text, back_text);
				break;
				
				case 1: //paint textbox
					gfx_setColor(0xFAFF6B);
					tb_drawEx(3, dynamic_X_RES >> 3, p_tbBorderY, p_tb_scroll >> 10);
					
					if(p_tb_showScrollbar)
					{
						em_paintScrollbar(p_tb_scroll, (dynamic_Y_RES - 120 - emi_getTextboxTopLimit()) << 10, ((dynamic_Y_RES - 120 - emi_getTextboxTopLimit()) << 10) + p_tb_getScrollHeight());
						p_tb_showScrollbar = false;
					}
					
					em_paintScrollArrows(p_tb_scroll > 0, p_tb_lineCount > 0 && p_tb_scroll < (p_tb_lines[p_tb_lineCount - 1] << 10));
					em_paintSoftkeys(select_text, back_text);
				break;
				
				case 5: ///EXTENDED MENU
					ocx = p_clip_x;
					ocy = p_clip_y;
					ocw = p_clip_width;
					och = p_clip_height;
					
					gfx_setClip(0, emi_getTextboxTopLimit(), dynamic_X_RES, (dynamic_Y_RES - 120 - emi_getTextboxTopLimit() + 1));
					
					for (i = 0; i < p_em_currentMenuLength; i++)
					{
						elementid = p_em_currentMenuElements[i] << 2;
						type_l = p_indexTable2[elementid + 1383];
						type_h = p_indexTable2[elementid + 1 + 1383];
						visibility = p_indexTable2[elementid + 2 + 1383];
						textindex = p_indexTable2[elementid + 3 + 1383];
						
						if (visibility != 1)
						{
							if (i == p_em_currentMenuPointer)
							{
								if(type_l == 4 || type_l == 5)
								{
									select_text = 6;
								} else {
									select_text = 4;
								}
							}
						}
						
						emi_paintExtendedMenu(y, (elementid >> 2));

						y += emi_getExtendedMenuHeight();
					}
					gfx_setClip(ocx, ocy, ocw, och);
					
					scrollup = p_em_scroll > 0;
					scrolldown = p_em_scroll < ((p_em_currentMenuLength - p_em_maxLines) * em_getCurrentMenuElementHeight() << 10) - 1;
					
					em_paintScrollArrows(scrollup, scrolldown);
					em_paintSoftkeys(select_text, back_text);
				break;
				
				case 2: //GAME MENU
					emi_gameMenu_paint(p_em_menuStack[p_em_stackPos]);
				break;
			}
		}
	}

	public static boolean p_em_paintSoftkeyIcon1(int textIndex)
	{
		return p_em_paintSoftkeyIcon(true, textIndex);
	}
	
	public static boolean p_em_paintSoftkeyIcon2(int textIndex)
	{
		return p_em_paintSoftkeyIcon(false, textIndex);
	}
	
	public static boolean p_em_paintSoftkeyIcon(boolean isLeftSoftkey, int textIndex)
	{
		int img, imgHl, align, x, y, dx, dy;
		boolean highlight;
		
		img = p_em_getSoftkeyTextIcon(textIndex);
		if ( img != -1 )
		{
			align = (isLeftSoftkey ? 32 | 4 : 32 | 8);
			
			imgHl = p_em_getSoftkeyTextIconPressed(textIndex);
			highlight = false;
			if (mrg_isKey( 350))
				highlight = p_em_isPointerOnSoftkeyIcon(align);
			
			dx = 2;
			dy = 2;
			
			x = dx;
			y = dy;
			
			if((align&0xd) == 8)
				x = dynamic_X_RES - dx;
			if((align&0x32) == 32)
				y = dynamic_Y_RES - dy;

			if(!highlight || imgHl == -1)
				imgHl = img;
			
			gfx_drawImage(imgHl, x, y, align, 0);
			return true;
		}
		return false;
	}
	public static boolean p_em_isPointerOnSoftkeyIcon(int align)
	{
		int w = (dynamic_X_RES >> 1) - (gfx_getFontHeight(3) << 1);
		int h = dynamic_Y_RES - (dynamic_Y_RES-1 - 69);
		int x, y, px, py;
		
		if((align&0xd) == 4)
			x = 0;
		else
			x = dynamic_X_RES - w;
		if((align&0x32) == 16)
			y = 0;
		else
			y = dynamic_Y_RES - h;
		
		px = p_pointer_x;
		py = p_pointer_y;
		if (px >= x && py >= y && px < x + w && py < y + h)
			return true;
		return false;
	}

	/***************************************************
	
	TEXTBOX
	
	***************************************************/
	public static boolean p_tb_isScrolling()
	{
		return p_tb_changeTime + p_tb_scrollTime > smoothtime;
	}
	
	public static void p_tb_initSmoothScroll(int time, int scrollHeight)
	{
		p_tb_origScroll = p_tb_scroll;
		p_tb_changeTime = smoothtime;
		p_tb_scrollHeight = scrollHeight;
		p_tb_scrollTime = time;
		p_tb_scrollVelocity = 0;
	}
	
	public static void p_tb_addVelocity(int velocity)
	{
		p_tb_scrollVelocity += velocity;
		p_tb_scrollHeight = 0;
	}
	
	public static void p_tb_setScroll(int scroll)
	{
		p_tb_scroll = scroll;
		p_tb_clampScroll();
		p_tb_origScroll = p_tb_scroll;
		p_tb_scrollHeight = 0;
	}
	
	public static void p_tb_clampScroll()
	{
		if (p_tb_scroll < 0) {
			p_tb_scroll = 0;
		} else if (p_tb_lineCount > 0 && p_tb_scroll > (p_tb_lines[p_tb_lineCount - 1] << 10)) {
			p_tb_scroll = p_tb_lines[p_tb_lineCount - 1] << 10;
		}
	}
	
	public static int p_tb_getScrollHeight()
	{
		int max = p_tb_lines[p_tb_lineCount - 1] << 10;
		return (max);
	}
	
	public static void p_tb_updateSmoothScroll()
	{
		if(p_tb_text != null)
		{
			if(p_tb_changeTime + p_tb_scrollTime <= smoothtime || p_tb_scrollTime == 0)
			{
				if(p_tb_scrollVelocity != 0)
				{
					p_tb_timeLeft += timedelta;
					while(p_tb_timeLeft > 10)
					{
						p_tb_scroll += p_tb_scrollVelocity;
						p_tb_origScroll = p_tb_scroll;
						p_tb_scrollVelocity = (p_tb_scrollVelocity * 920) >> 10;
						if(p_tb_scrollVelocity > -10 && p_tb_scrollVelocity < 10)
							p_tb_scrollVelocity = 0;
						p_tb_clampScroll();
						p_tb_timeLeft -= 10;
					}
					p_tb_showScrollbar = true;
				}
				else
				{
					p_tb_scroll = p_tb_origScroll + p_tb_scrollHeight;
				}
				p_tb_clampScroll();
				for (int i = 0; i < p_tb_lineCount; i++)
				{
					if (p_tb_lines[i] <= (p_tb_scroll >> 10) && p_tb_lines[i + 1] > (p_tb_scroll >> 10))
					{
						p_tbCurrentLine = i;
						break;
					}
				}
			}
			else
			{
				int dt = smoothtime - p_tb_changeTime;
				dt -= p_tb_scrollTime >> 1;
				int i = (dt < 0 ? -dt : dt);
				int ndt = (p_tb_scrollTime >> 1) - i;
				ndt *= ndt;
				ndt /= (p_tb_scrollTime >> 1);
				ndt = (p_tb_scrollTime >> 1) - ndt;
				if(dt < 0)
					ndt = -ndt;
				dt = ndt;
				dt += p_tb_scrollTime >> 1;
				p_tb_scroll = p_tb_origScroll + (p_tb_scrollHeight * dt) / p_tb_scrollTime;
				
				p_tb_showScrollbar = true;
			}
		}
	}
	
	public static void tb_skipSmoothScroll()
	{
		p_tb_scrollTime = 0;
		p_tb_updateSmoothScroll();
	}
	
	public static void p_tb_handleInput(int flags, boolean backup)
	{
		if(backup)
			p_tbBackupHandleFlags = flags;
		p_tb_inputHandleFlags = flags;
	}
	
	public static void p_tb_inputHandlerLogic()
	{
		if((p_tb_inputHandleFlags & 1) != 0)
		{
			if(mrg_isKey(131086) && !p_tb_isScrolling() && p_tb_scroll > 0)
				p_tb_addVelocity(-timedelta * 48);
			if(mrg_isKey(131088) && !p_tb_isScrolling() && p_tb_lineCount > 0 && p_tb_scroll < (p_tb_lines[p_tb_lineCount - 1] << 10))
				p_tb_addVelocity(timedelta * 48);
		}
		
		if((p_tb_inputHandleFlags & 2) != 0)
		{
			if((p_tb_inputHandleFlags & 4) != 0 && mrg_isKey( 350) && (emi_isPointerOnUpArrow() || emi_isPointerOnDownArrow()) && !p_tb_pointerPressedInside)
			{
				if(emi_isPointerOnUpArrow() && p_tb_scroll > 0)
					p_tb_addVelocity(-timedelta * 48);
				if(emi_isPointerOnDownArrow() && p_tb_lineCount > 0 && p_tb_scroll < (p_tb_lines[p_tb_lineCount - 1] << 10))
					p_tb_addVelocity(timedelta * 48);
				
				p_tb_pointerPressedInside = false;
			}
			else if(mrg_isKey( 350) && p_tb_pointerPressedInside)
			{
				p_tb_setScroll(p_tb_pointerOrigScroll + ((p_pointer_lastPress_y - p_pointer_y) << 10));
				p_tb_pointerLastYSpeed = p_tb_pointerLastY - p_pointer_y;
				p_tb_pointerLastY = p_pointer_y;
				p_tb_pointerHandleRelease = true;
				p_tb_showScrollbar = true;
			}
			else if(p_tb_pointerHandleRelease)
			{
				p_tb_addVelocity(p_tb_pointerLastYSpeed << 10);
				p_tb_pointerHandleRelease = false;
			}
		}
	}

	// Handles keys and pointer presses for the text box.
	// Returns true when a key changed the line.
	public static boolean p_tb_keyPressed(int keyCode) {
		final int HANDLE_KEYS    = 1;
		final int HANDLE_POINTER = 2;
		
		if ((p_tb_inputHandleFlags & HANDLE_KEYS) == HANDLE_KEYS) {
			if (mrg_isKey(keyCode, 131086)) {
				p_tb_changeLine(4);
				return true;
			}
			if (mrg_isKey(keyCode, 131088)) {
				p_tb_changeLine(2);
				return true;
			}
		}
		
		if ((p_tb_inputHandleFlags & HANDLE_POINTER) == HANDLE_POINTER && mrg_isKey(keyCode, 350)) { // Dragging.
			p_tb_pointerPressedInside = false;
			if (p_pointer_x > p_tbBorderX && p_pointer_y > p_tbBorderY &&
				p_pointer_x < p_tbBorderX + p_tbBorderWidth && p_pointer_y < p_tbBorderY + p_tbBorderHeight) {
				
				if (!emi_isPointerOnDownArrow() && !emi_isPointerOnUpArrow()) {
					p_tb_pointerPressedInside = true;
				}
				
				p_tb_pointerOrigScroll = p_tb_scroll;
				p_tb_pointerLastY = p_pointer_y;
			}
		}
		
		return false;
	}
	
	public static void p_tb_make(int font, String s, int w, int h, boolean backup) {
		p_tb2_make(-1, font, s, w - 2, h, backup, true);
		tb_maxLines = h / gfx_getFontHeight(font);
		if (tb_maxLines < 1) { tb_maxLines = 1; }
		
		tb_numLines = p_tb_realLineCount;
		
		tb_numPages = 1;
		for (int i = 1; i < p_tb_realLineCount; ++i) {
			if (p_tb_lines[i] - p_tb_lines[p_tbCurrentLine] >= p_tb_boxSizeHeight) {
				p_tbCurrentLine = i - 1;
				tb_numPages++;
			}
		}
		
		tb_lScrollLine = p_tb_lineCount - 1;
	}
	
	public static void p_tb2_make(int tb_id, int font, String s, int w, int h, boolean backup, boolean oldBehaviour) {
		p_tbCurrentLine = 0;
		p_tb_realLineCount = 0;
		p_tb_scroll = 0;
		p_tb_initSmoothScroll(0, 0);

		int startTime = (int) System.currentTimeMillis();
		boolean loading_box = false;
		// Mark the text box as not ready while its text is laid out.
		tb_loadFinished = false;
		
		if (backup) {
			p_tbBackupId       = tb_id;
			p_tbBackupFont     = font;
			p_tbBackupWidth    = w;
			p_tbBackupHeight   = h;
			p_tbBackupString   = s;
			p_tbBackupEmulateOld = oldBehaviour;
		}
		
		p_tb_currentBoxId = tb_id;
		p_tb_oldBehavior = oldBehaviour;
		
		p_tb_text = null;
		p_tb_text = s;
		
		// Clean up.
		p_tb_boxSizeHeight    = h;
		p_tb_stuffCount = 0;
		p_tb_lineCount  = 0;
		p_tbMaxLineWidth = 0;
		p_tb_lastVisibleLine = -1;
		
		int sp = 0;
		int ix = 0;
		int x = 0;
		int yy = 0;
		int fontY = gfx_getFontHeight(font);
		int spaceW = gfx_stringWidth(font, " ");
		int h2 = 0;
		int align;
		if (oldBehaviour) {
			align = 2;
		} else {
			align = 0;
		}
		p_tb_lines[0] = 0;
		int line = 1;
		int minx = 0;
		int maxx = w;
		int ip = 0;
		int imgminx = minx;
		int imgmaxx = maxx;
		int imgmaxy = -1;
		int lineStartImg = 0;
		int alignStartImg = 0;
		int width = 0;
		int lineStart = 0;
		boolean separator = false;
		int alignStart = 0;
		int preAlignMinx = 0;
		int lastSpot = 0;
		int newAlign = align;
		int slen = s.length();
		while (ix < slen) {
			if ((!p_inGame || !p_gameDisplay && p_inGame) && (int) (System.currentTimeMillis() - startTime) > 250
					&& !loading_box) {
				mrg_drawLoadingBox();
				startTime = (int) System.currentTimeMillis();
			}
			int c = s.charAt(ix++);
			boolean newline = false;
			boolean lineBreak = false;
			
			switch (c) {
			case '\n': // New line.
				if (yy < imgmaxy - h2) {
					yy = imgmaxy - h2;
				}
				imgmaxy = -1;
				newline = true;
				lineBreak = newline;
				break;
				
			case '\u0013': // Change font.
			case '\u0019': // Image inside the line.
			case '\u001B': // Change colour.
			case '\u001C': // Image at line start.
			{
				int p = ix - 1;
				int n = 0;
				for (; s.charAt(ix) != ':'; ix++) { // Get the number after the token.
					n *= 10;
					n += s.charAt(ix) - '0';
				}
				ix++;
				
				if (c != '\u0019' && c != '\u001C') { // Set properties.
					if (c == '\u001B') { // Change colour.
						p_tb_stuff[sp++] = (short) -(n + 1 + 16383);
						break;
					}
					p_tb_stuff[sp++] = (short) -(n + 1);
					font = tbi_getFont(tb_id, n);
					spaceW = gfx_stringWidth(font, " ");
					fontY = gfx_getFontHeight(font);
					if (minx == preAlignMinx) {
						h2 = fontY;
					}
					break;
				}
				
				int sz = tbi_getImageSize(tb_id, n);
				int sw = sz >> 16 & 0xFFFF;
				int sh = sz & 0xFFFF;
				
				if (c == '\u0019') { // Image inside the line.
					x = minx;
					minx += sw;
					
					if (minx > maxx && w >= sw) {
						// Go back to the token and try again in a new line.
						ix = p;
						newline = true;
						minx -= sw;
					} else {
						p_tb_images[ip++] = (short) n;
						p_tb_images[ip++] = (short) x;
						p_tb_images[ip++] = (short) yy;
						p_tb_images[ip++] = (short) sh;
						if (h2 < sh) {
							h2 = sh;
						}
						lastSpot = minx;
						if (ix == slen) {
							newline = true;
						}
					}
				} else if (minx == 0) { // Image at line start.
					switch (align) {
					case 0: // left
						x = 0;
						imgminx = sw + 0;
						minx = imgminx;
						break;
						
					case 1: // right
						x = w - sw;
						imgmaxx = x + 0;
						maxx = imgmaxx;
						break;
						
					case 2: // centered
						x = (w - sw) / 2;
						h2 = sh;
						newline = true;
						lineBreak = newline;
						for (int j = fontY; j < sh; j += fontY) {
							p_tb_lines[line] = (short) (yy + j);
							line++;
						}
						break;
						
					default:
						break;
					}
					
					preAlignMinx = minx;
					imgmaxy = yy + sh + 2;
					p_tb_images[ip++] = (short) n;
					p_tb_images[ip++] = (short) x;
					p_tb_images[ip++] = (short) yy;
					p_tb_images[ip++] = (short) sh;
					lineStartImg = ip;
					alignStartImg = ip;
				} else { // ...in a line with preceding content.
					newline = true;
					lineBreak = newline;
					ix = p;
				}
				break;
			}
				
			case '\u0014': // Left alignment.
			case '\u0015': // Right alignment.
			case '\u0016': // Center alignment.
				separator = true;
				newAlign = c - '\u0014';
				if (oldBehaviour && align == 1 && newAlign == 0 && minx > preAlignMinx) {
					newline = true;
				}
				if (align == 2 && newAlign != 2 && minx > preAlignMinx) {
					newline = true;
				}
				break;
				
			case ' ':
				if (minx > preAlignMinx) {
					minx += spaceW; // Advance one space.
				}
				
				// Remove excess spaces.
				for (; ix < slen && s.charAt(ix) == ' '; ix++) {}
				
				break;
				
			default: // Fill next box.
			{
				int p = --ix;
				int lastSpace = -1;
				int maxWidth = maxx - minx;
				boolean spaceOnLastEnd = false;
				int imgw = imgmaxx - imgminx;
				for (; ix <= slen; ++ix) {
					int c2 = (ix == slen ? -1 : s.charAt(ix));
					if (c2 == ' ' || c2 == '\n' || c2 == '\t' || c2 >= '\u0013' && c2 <= '\u001C' || c2 == -1) {
						int tw = gfx_stringWidth(font, s.substring(p, ix));
						if (tw > maxWidth) {
							if (lastSpace >= 0) { // Break after the last word that fitted.
								ix = lastSpace;
								if (c2 == ' ' && tw - width < imgw) {
									spaceOnLastEnd = true;
								}
								break;
							}
							if (maxWidth < imgw && tw < imgw) { // Fits in a full line.
								ix = p;
								newline = true;
								break;
							}
							// The word doesn't fit at all: cut it.
							ix = p + 1;
							tw = gfx_stringWidth(font, s.substring(p, ix));
							int fitW = tw;
							for (; tw < maxWidth; tw = gfx_stringWidth(font, s.substring(p, ix))) {
								ix++;
								fitW = tw;
							}
							width = fitW;
							ix--;
							if (p == ix) {
								if (tw < imgw) {
									newline = true;
									break;
								}
								ix++;
								width = gfx_stringWidth(font, s.substring(p, ix));
							}
							break;
						}
						lastSpace = ix;
						width = tw;
						if (c2 != ' ') {
							for (; s.charAt(ix - 1) == ' '; ix--) {}
							if (ix > p) {
								width = gfx_stringWidth(font, s.substring(p, ix));
								break;
							}
							width = 0;
							break;
						}
					}
				}
				
				if (!newline) {
					x = minx;
					minx += width;
					lastSpot = minx;
					
					p_tb_stuff[sp++] = (short) p;
					p_tb_stuff[sp++] = (short) (ix - p);
					p_tb_stuff[sp++] = (short) x;
					p_tb_stuff[sp++] = (short) yy;
					p_tb_stuff[sp++] = (short) width;
					p_tb_stuff[sp++] = (short) fontY;
					
					if (spaceOnLastEnd) {
						newline = true;
					}
					if (h2 < fontY) { h2 = fontY; }
				}
				break;
			}
			}
			
			if (ix == slen) {
				newline = true;
			}
			
			if (separator || newline) {
				if (p_tbMaxLineWidth < minx) {
					p_tbMaxLineWidth = minx;
				}
				
				if (align != 0) {
					int d = maxx - lastSpot;
					if (align == 2) {
						d = (d + 1) / 2;
					}
					
					// Align objects behind that were already done.
					while (alignStart < sp) {
						if (p_tb_stuff[alignStart] >= 0) {
							p_tb_stuff[alignStart + 2] += d;
							alignStart += 6;
							continue;
						}
						alignStart++;
					}
					
					for (; alignStartImg < ip; alignStartImg += 4) {
						p_tb_images[alignStartImg + 1] += d;
					}
					
					if (align == 1) { 
						p_tbMaxLineWidth = maxx;
						minx = preAlignMinx;
						maxx = minx + d;
					} else {
						if (newAlign == 1) {
							minx = lastSpot;
						} else {
							minx = preAlignMinx;
							maxx -= lastSpot;
						}
					}
				}
				else {
					alignStart = sp;
					alignStartImg = ip;
				}
				preAlignMinx = minx;
				separator = false;
				align = newAlign;
			}
			
			if (newline) {
				// Center the line's content vertically.
				while (lineStart < sp) {
					if (p_tb_stuff[lineStart] >= 0) {
						p_tb_stuff[lineStart + 3] += ((h2 - p_tb_stuff[lineStart + 5]) / 2);
						lineStart += 6;
						continue;
					}
					lineStart++;
				}
				for (; lineStartImg < ip; lineStartImg += 4) {
					p_tb_images[lineStartImg + 2] += ((h2 - p_tb_images[lineStartImg + 3]) / 2);
				}
				
				yy += h2;
				if (lineBreak) {
					yy += 0;
				}
				h2 = fontY;
				if (yy > imgmaxy) {
					minx = 0;
					maxx = w;
					imgminx = 0;
					imgmaxx = w;
				} else {
					minx = imgminx;
					maxx = imgmaxx;
				}
				
				preAlignMinx = minx;
				lastSpot = minx;
				p_tb_lines[line] = (short) yy;
				line++;
			}
		}
		
		while (yy <= imgmaxy) {
			yy += fontY;
			p_tb_lines[line] = (short) yy;
			line++;
		}
		
		p_tb_stuffHeight = yy;
		p_tb_stuffCount = sp;
		p_tb_imageCount = ip;
		p_tb_realLineCount = line;
		
		p_tb_avgLinesPerPage = p_tb_stuffHeight > 0 ? h / (p_tb_stuffHeight / p_tb_realLineCount) : 0;
		
		// Find the last line that can start a full page.
		while (line > 1) {
			line--;
			if (p_tb_lines[p_tb_realLineCount - 1] - p_tb_lines[line - 1] > h) {
				line++;
				break;
			}
		}
		p_tb_lineCount = line;
		
		// All data now has the correct positioning, height and width at this point.
		tb_loadFinished = true;
		
		p_lb_fillScreen = false;
	}

	public static void tb_drawEx(int font, int boxX, int boxY, int scroll) {
		if (!tb_loadFinished) { return; }

		int oldColor = gfx_getColor();
		int oldFont = font;
		int oldClipX = p_clip_x;
		int oldClipY = p_clip_y;
		int oldClipW = p_clip_width;
		int oldClipH = p_clip_height;
		int oldClipX2 = oldClipX + oldClipW;
		int oldClipY2 = oldClipY + oldClipH;
		
		// Clip to the intersection of the old clip and the text area.
		int newClipX1 = 0;
		int newClipY1 = boxY - 1;
		int newClipX2 = newClipX1 + dynamic_X_RES;
		int newClipY2 = p_tbBorderHeight + newClipY1 - ((p_tbTextY - p_tbBorderY) << 1) + 2 + 3;
		
		if (newClipX1 <= oldClipX) newClipX1 = oldClipX;
		if (newClipY1 <= oldClipY) newClipY1 = oldClipY;
		if (newClipX2 >= oldClipX2) newClipX2 = oldClipX2;
		if (newClipY2 >= oldClipY2) newClipY2 = oldClipY2;
		
		gfx_setClip(newClipX1, newClipY1, newClipX2 - newClipX1, newClipY2 - newClipY1);
		
		int frameLine = scroll;
		int y2;
		if (p_tb_lastVisibleLine >= 0) {
			y2 = p_tb_lines[p_tb_lastVisibleLine];
		} else {
			y2 = p_tb_boxSizeHeight + 1;
		}
		
		int maxFrameLine = p_tb_stuffHeight - p_tb_boxSizeHeight;
		if (maxFrameLine > 0 && frameLine > maxFrameLine) {
			frameLine = maxFrameLine;
		}
		
		int i, ix, iy;
		for (i = 0; i < p_tb_stuffCount;) {
			if (p_tb_stuff[i] < 0) {
				int style = -p_tb_stuff[i] - 1;
				if (style < 16383) {
					// Change fonts.
					if (style == 0) {
						font = oldFont;
					} else {
						font = tbi_getFont(p_tb_currentBoxId, style);
					}
				}
				else {
					style -= 16383;
					// Change color.
					gfx_setColor(style == 0 ? oldColor : tbi_getFontColor(p_tb_currentBoxId, style));
				}
				i++;
				continue;
			}
			
			iy = p_tb_stuff[i + 3] - frameLine;
			if (iy >= y2) {
				break;
			}
			
			if (iy > -p_tb_stuff[i + 5] && iy <= p_tb_boxSizeHeight) {
				iy += boxY;
				ix = boxX + p_tb_stuff[i + 2];
				int start = p_tb_stuff[i];
				CharSequence str = p_tb_text.subSequence(start, p_tb_stuff[i + 1] + start);
				gfx_drawString(font, str, ix, iy + 0, 20);
				p_cs_clean_from_pool(str);
			} else if (iy >= 0) {
				break;
			}
			i += 6;
		}
		
		for (i = 0; i < p_tb_imageCount; i += 4) {
			iy = p_tb_images[i + 2] - frameLine;
			if (iy >= y2) {
				break;
			}
			
			if (iy >= -p_tb_images[i + 3] && iy < p_tb_boxSizeHeight) {
				ix = boxX + p_tb_images[i + 1];
				tbi_drawImage(p_tb_currentBoxId, p_tb_images[i], ix, iy + boxY);
			} else if (iy >= 0) {
				break;
			}
		}
		
		// Restore the previous clip and color.
		gfx_setClip(oldClipX, oldClipY, oldClipW, oldClipH);
		gfx_setColor(oldColor);
		
		return;
	}
	
	public static void tb_draw(int font, int boxX, int boxY, int firstLine) {
		int scroll = p_tb_lines[firstLine];
		tb_drawEx(font, boxX, boxY, scroll);
	}
	
	public static void p_tb_makeBordered(int font, String text, int bX, int bY, int bW, int bH, int borderW, int borderH, int crop, boolean backup) {
		p_tb_make(font, text, bW - (borderW * 2), bH - (borderH * 2), backup);
		
		p_tbBorderX = bX + borderW;
		p_tbBorderY = bY + borderH;
		p_tbBorderWidth = bW - (borderW * 2);
		p_tbBorderHeight = bH - (borderH * 2);
		p_tbTextX = p_tbBorderX;
		p_tbTextY = p_tbBorderY;
		
		int textH = p_tb_stuffHeight;
		
		if (textH < p_tbBorderHeight) {
			p_tbTextY += (p_tbBorderHeight - textH) >> 1;
		}
		
		// Fit the text box border to its text
		// (vertically only if there is one page).
		if (crop != 0) {
			if (tb_numPages == 1) {
				int spaceLeft = bH - (borderH * 2) - textH;
				if ((crop & 4) != 0 && (crop & 8) != 0) {
					p_tbBorderY += (spaceLeft >> 1);
					p_tbBorderHeight -= spaceLeft;
				} else if ((crop & 4) != 0) {
					p_tbTextY = p_tbBorderY + p_tbBorderHeight - textH;
					p_tbBorderY = p_tbTextY;
					p_tbBorderHeight = textH;
				} else if ((crop & 8) != 0) {
					p_tbTextY = p_tbBorderY;
					p_tbBorderHeight = textH;
				}
			}
			
			int spaceLeftX = bW - (borderW * 2) - p_tbMaxLineWidth;
			
			if ((crop & 1) != 0 && (crop & 2) != 0) {
				p_tbBorderX += (spaceLeftX >> 1);
				p_tbBorderWidth -= spaceLeftX;
			} else if ((crop & 1) != 0) {
				p_tbBorderX += (spaceLeftX >> 1);
				p_tbBorderWidth -= (spaceLeftX >> 1);
			} else if ((crop & 2) != 0) {
				p_tbBorderWidth -= (spaceLeftX >> 1);
			}
		}
		
		p_tbBorderX = p_tbBorderX - borderW;
		p_tbBorderY = p_tbBorderY - borderH;
		p_tbBorderWidth = p_tbBorderWidth + (borderW * 2);
		p_tbBorderHeight = p_tbBorderHeight + (borderH * 2);
		p_tbFont = font;
		p_tbCurrentLine = 0;
	}

	public static boolean p_tb_changeLine(int direction)
	{
		boolean ret = true;
		
		if(direction == 4 && (p_tb_scroll & ((1 << 10) - 1)) != 0 && !p_tb_isScrolling())
		{
			int misalignment;
			
			misalignment = p_tb_scroll - (p_tb_lines[p_tbCurrentLine] << 10);
			p_tb_initSmoothScroll(250, -misalignment);
		}
		else if(direction == 2 && ++p_tbCurrentLine > tb_lScrollLine)
		{
			p_tbCurrentLine = tb_lScrollLine;
			ret = false;
		}
		else if(direction == 4 && --p_tbCurrentLine < 0)
		{
			p_tbCurrentLine = 0;
			ret = false;
		}
		else
			p_tb_initSmoothScroll(250, (p_tb_lines[p_tbCurrentLine] << 10) - p_tb_scroll);
		return ret;
	}
	
	public static boolean p_tb_changePage(int direction)
	{
		boolean ok = false;
		int i;
		
		if(direction == 1)
		{
			for(i = p_tbCurrentLine + 1;;i++)
			{
				if(i >= p_tb_realLineCount) break;
				if(p_tb_lines[i] - p_tb_lines[p_tbCurrentLine] > p_tb_boxSizeHeight || i > tb_lScrollLine) 
				{
					i--;
					if(p_tbCurrentLine != i)
						p_tbCurrentLine = i;
					else
						p_tbCurrentLine++;
					p_tb_initSmoothScroll(500, (p_tb_lines[p_tbCurrentLine] << 10) - p_tb_scroll);
					return true;
				}
			}
		}
		if(direction == 3)
		{
			if(p_tbCurrentLine != 0)
			{
				i = p_tbCurrentLine;
				for(;;)
				{
					if(p_tbCurrentLine <= 0)
					{
						p_tbCurrentLine = 0;
						p_tb_initSmoothScroll(500, (p_tb_lines[p_tbCurrentLine] << 10) - p_tb_scroll);
						return true;
					}
					p_tbCurrentLine--;
					if(p_tb_lines[i] - p_tb_lines[p_tbCurrentLine] > p_tb_boxSizeHeight) break;
				}
				p_tbCurrentLine++;
				if(i == p_tbCurrentLine) p_tbCurrentLine--;
				p_tb_initSmoothScroll(500, (p_tb_lines[p_tbCurrentLine] << 10) - p_tb_scroll);
				ok = true;
			}
		}
		return ok;
	}
	
	public static void tb_setBorderedLocation(int x, int y)
	{
		int dx, dy;
		
		dx = x - p_tbTextX;
		dy = y - p_tbTextY;
		p_tbTextX = x;
		p_tbTextY = y;
		p_tbBorderX += dx;
		p_tbBorderY += dy;
	}
	
	public static void p_bmfont_init()
	{
	}
	
	public static void p_bmfont_free()
	{
	}
	
	public static int p_bmfont_characterIndex_slow(int font, char c)
	{
		int i;
		
		for(i = 0;i < p_indexTable2[font + 1 - 3 + 43] - p_indexTable2[font - 3 + 43];i++)
			if(p_indexTable2[p_indexTable2[font - 3 + 43] + i + 46] == c) return i;
		return 0;
	}
	
	public static int p_bmfont_stringWidth(int font, CharSequence s)
	{
		int i, ci, w;
		
		w = 0;
		if(s == null) return w;
		for(i = 0;i < s.length();i++)
		{
			ci = p_bmfont_characterIndex_slow(font, s.charAt(i));
			w += p_indexTable1[p_indexTable2[font - 3 + 34] + ci + 0];
		}
		return w;
	}
	
	public static int p_bmfont_getxoff(int font, int ci)
	{
		return p_indexTable1[p_indexTable2[font - 3 + 37] + ci + 516];
	}
	
	public static int p_bmfont_getyoff(int font, int ci)
	{
		return p_indexTable1[p_indexTable2[font - 3 + 40] + ci + 1032];
	}
	
	public static int p_bmfont_getImage(int font, int ci)
	{
		return p_indexTable2[p_indexTable2[font - 3 + 1467] + ci + 1470];
	}
	
	public static void p_bmfont_drawString(int font, CharSequence s, int x, int y)
	{
		int ii, ci, ind;
		char c;
		
		for(ii = 0;ii < s.length();ii++)
		{
			c = s.charAt(ii);
			ci = p_bmfont_characterIndex_slow(font, c);
			ind = p_indexTable2[p_indexTable2[font - 3 + 1467] + ci + 1470];
			if(ind > 0) gfx_drawImage(ind - 1, x + p_indexTable1[p_indexTable2[font - 3 + 37] + ci + 516], y + p_indexTable1[p_indexTable2[font - 3 + 40] + ci + 1032], 20, 0);
			x += p_indexTable1[p_indexTable2[font - 3 + 34] + ci + 0];
		}
	}
	
	// Mersenne Twister pseudo-random number generator
	public static void mersenneInit()
	{
		mersenneInit((int)(System.currentTimeMillis() / 1000l));
	}
	
	public static void mersenneInit(int seed)
	{
		p_mersenne_data = new int[624];
		p_mersenne_data[0] = seed & 0xFFFFFFFF;
		for(p_mersenne_index = 1;p_mersenne_index < 624;p_mersenne_index++)
		{
			p_mersenne_data[p_mersenne_index] = (1812433253 * (p_mersenne_data[p_mersenne_index - 1] ^ (p_mersenne_data[p_mersenne_index - 1] >> 30)) + p_mersenne_index);
			p_mersenne_data[p_mersenne_index] &= 0xFFFFFFFF;
		}
	}
	
	public static void mersenneFree()
	{
		p_mersenne_data = null;
	}
	
	public static int mersenneGet()
	{
		int y, kk;
		int[] mag = {0x0, 0x9908b0df};
		
		if(p_mersenne_index >= 624)
		{
			for(kk = 0;kk < 227;kk++)
			{
				y = (p_mersenne_data[kk] & 0x8000000) | (p_mersenne_data[kk + 1] & 0x7fffffff);
				p_mersenne_data[kk] = p_mersenne_data[kk + 397] ^ y >> 1 ^ mag[y & 1];
			}
			for(;kk < 623;kk++)
			{
				y = (p_mersenne_data[kk] & 0x8000000) | (p_mersenne_data[kk + 1] & 0x7fffffff);
				p_mersenne_data[kk] = p_mersenne_data[kk - 227] ^ y >> 1 ^ mag[y & 1];
			}
			y = (p_mersenne_data[623] & 0x8000000) | (p_mersenne_data[0] & 0x7fffffff);
			p_mersenne_data[623] = p_mersenne_data[396] ^ y >> 1 ^ mag[y & 1];
			p_mersenne_index = 0;
		}
		y = p_mersenne_data[p_mersenne_index++];
		y ^= y >> 11;
		y ^= y << 7 & 0x9d2c5680;
		y ^= y << 15 & 0xefc60000;
		y ^= y >> 18;
		return y;
	}
	
	public static int rand()
	{
		if(rand_randomi == null) rand_randomi = new Random();
		return rand_randomi.nextInt() & 0x7fffffff;
	}
	
	public static void horizGradient(int x, int y, int w, int h, int col1, int col2, int numBlocks)
	{
		int r1, g1, b1, r2, g2, b2, dr, dg, db, ddy, yi, yi2;
		
		if(x >= dynamic_X_RES || x + w < 0 || y >= dynamic_Y_RES || y + h < 0 || w < 0 || h < 0) return;
		ddy = (h << 8) / numBlocks;
		yi2 = (ddy >> 8) + 1;
		r1 = (col1 >> 16) & 0xFF;
		g1 = (col1 >> 8) & 0xFF;
		b1 = col1 & 0xFF;
		r2 = (col2 >> 16) & 0xFF;
		g2 = (col2 >> 8) & 0xFF;
		b2 = col2 & 0xFF;
		dr = ((r2 - r1) << 8) / numBlocks;
		dg = ((g2 - g1) << 8) / numBlocks;
		db = ((b2 - b1) << 8) / numBlocks;
		r1 <<= 8;
		g1 <<= 8;
		b1 <<= 8;
		for(yi = y << 8;yi < (y + h) << 8 && (yi >> 8) < dynamic_Y_RES;yi += ddy)
		{
			gfx_setColor(((r1 << 8) & 0xFF0000) | (g1 & 0xFF00) | ((b1 >> 8) & 0xFF));
			gfx_fillRect(x, yi >> 8, w, yi2);
			r1 += dr;
			g1 += dg;
			b1 += db;
		}
	}
	
	public static void	game_loadingCallback(int callerID, int objectid)
	{
		if(lastLoadingTime > smoothtime) lastLoadingTime = smoothtime - 1000;
		if(smoothtime - lastLoadingTime > 250)
		{
			mrg_forcePaintNow();
			lastLoadingTime = smoothtime;
		}
	}
	
	public static void game_forcedPaint()
	{
		int loadingBarW, loadingBarH, loadingBarT, loadingBarLeft, loadingBarY, loadingDelta;
		
		if(mouseCounter >= 0 && mouseCounter < 3)
		{
			mouseCounter++;
			if(mouseCounter >= 3) mouseCounter = 0;
		}
		else
			mouseCounter = 0;
		if(!p_mainGroupsLoaded)
		{
			gfx_setColor(0x3C6B);
			gfx_fillRect(0, 0, dynamic_X_RES, dynamic_Y_RES);
		}
		else
		{
			menu_drawBg();
			gfx_setColor(0xFAFF6B);
			gfx_drawString(3, p_allTexts[18], dynamic_X_RES >> 1, (dynamic_Y_RES >> 1) - 20, 33);
		}
		if(p_mainGroupsLoaded)
		{
			int x,y;
			
			x = (dynamic_X_RES >> 1) - 129;
			y = dynamic_Y_RES >> 1;
			gfx_drawImage(0,x, y, 20,0);
			switch(mouseCounter)
			{
				case 0:
					x += 76;
					y += 48;
					break;
				case 1:
					x += 186;
					y += 49;
					break;
				case 2:
					x += 120;
					y += 74;
					break;
			}
			gfx_drawImage(1, x, y, 33,0);
		}
		else
		{
			loadingBarW = (dynamic_X_RES << 1) / 3;
			loadingBarT = 2;
			loadingBarH = ((dynamic_Y_RES >> 5) < 10) ? 10 : (dynamic_Y_RES >> 5);
			loadingDelta = smoothtime >> 3;
			loadingBarH = loadingBarT << 4;
			loadingBarLeft = (dynamic_X_RES >> 1) - (loadingBarW >> 1);
			loadingBarY = (dynamic_Y_RES >> 1) + 20;
			loadingBarH = 32;
			loadingBarT = 2;
			gfx_setColor(0xFFFFFF);
			gfx_fillRect(loadingBarLeft - loadingBarT, loadingBarY - loadingBarT, loadingBarW + (loadingBarT << 1), loadingBarH + (loadingBarT << 1));
			gfx_setClip(loadingBarLeft, loadingBarY, loadingBarW, loadingBarH);
			gfx_setColor(0xFF0000);
			gfx_fillRect(loadingBarX + loadingBarLeft, loadingBarY, dynamic_X_RES >> 4, loadingBarH);
			gfx_setClip(0, 0, dynamic_X_RES, dynamic_Y_RES);
			loadingBarX += dynamic_X_RES >> 4;
			if(loadingBarX > loadingBarW) loadingBarX = 0;
		}
	}
	
	public static void stats_init()
	{
		stats_reset();
		statNames = new int[5];
		statNames[0] = 60;
		statNames[1] = 61;
		statNames[2] = 62;
		statNames[3] = 63;
		statNames[4] = 64;
		statValues = new int[5];
		statValues[0] = 0;
		statValues[1] = 0;
		statValues[2] = 0;
		statValues[3] = 0;
		statValues[4] = 0;
	}
	
	public static void stats_free()
	{
		statNames = null;
		statValues = null;
	}

	public static void stats_reset()
	{
		stats_trapsSet = 0;
		stats_gamesWon = 0;
		stats_gamesLost = 0;
		stats_multiplayerMatchesPlayed = 0;
	}
	
	public static void stats_trapPlaced()
	{
		stats_trapsSet++;
	}
	
	public static void stats_gameWon(int gameMode)
	{
		if(gameMode == 0) stats_gamesWon++;
		else if(gameMode == 1) stats_multiplayerMatchesPlayed++;
	}
	
	public static void stats_gameLost(int gameMode)
	{
		if(gameMode == 0) stats_gamesLost++;
		else if(gameMode == 1) stats_multiplayerMatchesPlayed++;
	}
	
	public static void stats_multiplayerGameEnded()
	{
		stats_multiplayerMatchesPlayed++;
	}
	
	public static void stats_updateStatsArrays()
	{
		int totalGames, ratio;
		
		totalGames = stats_gamesWon + stats_gamesLost;
		ratio = (totalGames == 0) ? 0 : ((stats_gamesWon * 100) / totalGames);
		statValues[0] = stats_trapsSet;
		statValues[1] = stats_gamesWon;
		statValues[2] = stats_gamesLost;
		statValues[3] = ratio;
		statValues[4] = stats_multiplayerMatchesPlayed;
	}
	
	public static String stats_getStatsText()
	{
		StringBuffer buff;
		int i, points, rank, rankText;
		String stat;
		
		stats_updateStatsArrays();
		buff = new StringBuffer();
		points = stats_trapsSet * 1;
		points += stats_gamesWon * 25;
		points += stats_gamesLost * 5;
		buff.append(p_allTexts[65]);
		rank = stats_getRank(points);
		rankText = rank + 66;
		buff.append(p_allTexts[rankText]);
		for(i = 0;i < 5;i++)
		{
			stat = txt_stringParam(p_allTexts[statNames[i]], "" + statValues[i], 1);
			buff.append(stat);
			buff.append("\n");
		}
		return buff.toString();
	}
	
	public static int stats_getRank(int points)
	{
		int rank = 0;
		
		if		(points > 7000) rank = 7;
		else	if(points > 5000) rank = 6;
		else	if(points > 3500) rank = 5;
		else	if(points > 2000) rank = 4;
		else	if(points > 1000) rank = 3;
		else	if(points > 500) rank = 2;
		else	if(points > 100) rank = 1;
		return rank;
	}
	
	public static void progress_init()
	{
		progress_unlockedEasyLevels = 1;
		progress_unlockedMediumLevels = 1;
		progress_unlockedHardLevels = 1;
	}
	
	public static void progress_gameWon(int difficulty, int level)
	{
		int unlockedLevel;
		
		unlockedLevel = level + 1;
		switch(difficulty)
		{
			case 0:
			{
				if(unlockedLevel > progress_unlockedEasyLevels) progress_unlockedEasyLevels = unlockedLevel;
				break;
			}
			case 1:
			{
				if(unlockedLevel > progress_unlockedMediumLevels) progress_unlockedMediumLevels = unlockedLevel;
				break;
			}
			case 2:
			{
				if(unlockedLevel > progress_unlockedHardLevels) progress_unlockedHardLevels = unlockedLevel;
				break;
			}
		}
	}

	public static int progress_getUnlockedLevels(int difficulty)
	{
		int unlockedLevels = 0;
		
		switch(difficulty)
		{	
			case 0:
			{
				unlockedLevels = progress_unlockedEasyLevels;
				break;
			}
			case 1:
			{
				unlockedLevels = progress_unlockedMediumLevels;
				break;
			}
			case 2:
			{
				unlockedLevels = progress_unlockedHardLevels;
				break;
			}
		}
		return unlockedLevels;
	}
	
	public static boolean progress_isLevelUnlocked(int level, int difficulty)
	{
		int unlockedLevels;
		
		unlockedLevels = progress_getUnlockedLevels(difficulty);
		return (level <= unlockedLevels);
	}
	
	public static void persistence_saveData()
	{	
		byte[] data;
		
		try
		{
			p_be_byteStream = new ByteArrayOutputStream();
			p_be_dataStream = new DataOutputStream(p_be_byteStream);
			p_be_dataStream.writeShort(progress_unlockedEasyLevels);
			p_be_dataStream.writeShort(progress_unlockedMediumLevels);
			p_be_dataStream.writeShort(progress_unlockedHardLevels);
			p_be_dataStream.writeBoolean(session_isGameStarted);
			p_be_dataStream.writeByte(session_currentGameMode);
			p_be_dataStream.writeByte(session_spDifficulty);
			p_be_dataStream.writeByte(session_spLevel);
			p_be_dataStream.writeByte(session_htDifficulty);
			p_be_dataStream.writeByte(session_htLevel);
			p_be_dataStream.writeByte(session_htMouseWins);
			p_be_dataStream.writeByte(session_htCatcherWins);
			p_be_dataStream.writeInt(stats_trapsSet);
			p_be_dataStream.writeInt(stats_gamesWon);
			p_be_dataStream.writeInt(stats_gamesLost);
			p_be_dataStream.writeInt(stats_multiplayerMatchesPlayed);
			p_be_dataStream.writeBoolean(session_useAutoContinue);
			for(int i=0; i<4; i++) {
				p_be_dataStream.writeBoolean(tutorial_shownArray[i]);
			}
			
			data = p_be_byteStream.toByteArray();
			p_be_byteStream = null;
			p_be_dataStream = null;
			mrg_saveData("foo", data);
		}
		catch(Exception e)
		{
		}
	}
	
	public static void persistence_loadData()
	{
		byte[] data;
		
		data = mrg_loadData("foo");
		if(data != null)
		{
			try
			{
				p_bd_byteStream = new ByteArrayInputStream(data);
				p_bd_dataStream = new DataInputStream(p_bd_byteStream);
				progress_unlockedEasyLevels = p_bd_dataStream.readShort();
				progress_unlockedMediumLevels = p_bd_dataStream.readShort();
				progress_unlockedHardLevels = p_bd_dataStream.readShort();
				session_isGameStarted = p_bd_dataStream.readBoolean();
				session_currentGameMode = p_bd_dataStream.readByte();
				session_spDifficulty = p_bd_dataStream.readByte();
				session_spLevel = p_bd_dataStream.readByte();
				session_htDifficulty = p_bd_dataStream.readByte();
				session_htLevel = p_bd_dataStream.readByte();
				session_htMouseWins = p_bd_dataStream.readByte();
				session_htCatcherWins = p_bd_dataStream.readByte();
				stats_trapsSet = p_bd_dataStream.readInt();
				stats_gamesWon = p_bd_dataStream.readInt();
				stats_gamesLost = p_bd_dataStream.readInt();
				stats_multiplayerMatchesPlayed = p_bd_dataStream.readInt();
				session_useAutoContinue = p_bd_dataStream.readBoolean();
				for(int i=0; i<4; i++) {
					tutorial_shownArray[i] = p_bd_dataStream.readBoolean();
				}
				
				p_bd_byteStream = null;
				p_bd_dataStream = null;
			}
			catch(Exception e)
			{
			}
		}
		if(progress_unlockedEasyLevels <= 0) progress_unlockedEasyLevels = 1;
		if(progress_unlockedMediumLevels <= 0) progress_unlockedMediumLevels = 1;
		if(progress_unlockedHardLevels <= 0) progress_unlockedHardLevels = 1;
	}
	
	public static void persistence_resetAllAndSave()
	{
		session_isGameStarted = false;
		progress_init();
		stats_reset();
		tutorial_reset();
		persistence_saveData();
	}
	
	// Cursor actor
	public static void cursor_init(Actor self)
	{
		actor_init(self);
		self.type = 1;
		self.drawType = 1;
	}
	
	public static void cursor_free()
	{
	}
	
	public static void cursor_tick(Actor self)
	{	
	}
	
	public static boolean cursor_isPlaceTrapPressed(int keyCode)
	{
		return mrg_isKey(keyCode,112);
	}
	
	public static void cursor_tryCatcherMovement(Actor self, int keyCode)
	{
		int moveDirection, currentCellIndex;
		boolean isInShort;
		
		moveDirection = -1;
		//allow navigation RIGHT/LEFT
		if(mrg_isKey(keyCode,131072))
		{
			moveDirection = 0;
		}
		if(mrg_isKey(keyCode,131074))
		{
			moveDirection = 3;
		}
		//DOWN/UP (shorty/taller) navigation
		currentCellIndex = self.typeCustomA;
		isInShort = map_cells[currentCellIndex].isInShort;
		if(mrg_isKey(keyCode,131076))
		{
			if(isInShort)
			{
				moveDirection = 5;
			}
			else
			{
				moveDirection = 4;
			}
		}
		else if(mrg_isKey(keyCode,131078))
		{
			if(isInShort)
			{
				moveDirection = 1;
			}
			else
			{
				moveDirection = 2;
			}
		}
		
		if(moveDirection >= 0)
		{
			cursor_moveInDirection(self,moveDirection,false);
		}
	}
	
	public static void cursor_moveToCell(Actor self, int cellIdx)
	{
		self.typeCustomA = cellIdx;
		self.x = map_cells[cellIdx].x;
		self.y = map_cells[cellIdx].y;
	}
	
	public static void cursor_moveInDirection(Actor self, int direction, boolean forceMouseAdjacency)
	{
		int target, dir, nIdx;
		boolean canMove;
		
		target = map_getCellInDirection(self.typeCustomA, direction, true);
		canMove = false;
		if(forceMouseAdjacency)
		{
			canMove |= mouse_isAtCell(map_actors[0],target);
			for(dir=0;dir<6;dir++)
			{
				nIdx = map_getCellInDirection(target, dir, false);
				if(nIdx >= 0) canMove |= mouse_isAtCell(map_actors[0],nIdx);
			}
		}
		else
			canMove = true;
		if(canMove)
		{
			cursor_moveToCell(self,target);
		}
	}
	
	public static int cursor_getCellUnder(Actor self)
	{
		return self.typeCustomA;
	}
	
	public static void mouse_preinit() 
	{
		mouse_idleAnimData = null;
		mouse_jumpCellAnimData = null;
		mouse_jumpHoleAnimData = null;
	}

	public static void mouse_init(Actor self) {
		actor_init(self);

		self.type = 2;

		mouse_emptyAdjacentCells = new int[6];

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

		map_calculateSafeCells();

		int goIdx = -1;
		for (int dir = 0; dir < 6; dir++) {
			int nIdx = map_getCellInDirection(self.typeCustomA, dir, false);
			if (nIdx >= 0) {
				n = map_cells[nIdx];
				if (n.type == 1
						|| (cell_isEmpty(n) && (goIdx == -1 || ((n.path < map_cells[goIdx].path) && (n.safeWays > 1 || map_cells[goIdx].safeWays == 0)))))
					goIdx = nIdx;
			}
		}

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
		anims_array[animsCount] = some;
		animsCount++;

		return (short) (animsCount - 1);
	}

	/** Sets actors' "animframe" in his animation. Animation does not restart. */
	public static void anim_setFrame(Actor some, int frame) {
		int animIdx = (some.drawCustomA & 0xffff0000) >> 16;
		some.drawCustomA &= 0xffff0000;
		some.drawCustomA |= 0xffff & frame;

		// Odpalamy wyliczenie czasu.
		some.drawCustomB = anims_array[animIdx].durations[frame];
	}

	public static void anim_tickActorAnim(Actor some) {
		some.drawCustomB -= timedelta;

		if (some.drawCustomB <= 0) {
			int animIdx = (some.drawCustomA & 0xffff0000) >> 16;
			int frame = some.drawCustomA & 0xffff;

			if (frame == anims_array[animIdx].framesCount - 1) {
				// Last frame. Reset
				if (anims_array[animIdx].loops)
					frame = 0;
				else {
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

	public static void cell_init(Cell self, short index) {
		self.index = index;

		self.isHighlighted = false;
		self.x = 0;
		self.y = 0;
		self.type = 0;

		short imgIdOffset = (short) (mersenneGet() % 3);
		self.bgImage = map_themeFirstCell + imgIdOffset;
		self.hilightImage = map_themeFirstHighlightedCell + imgIdOffset;

		// No overlay now.
		self.overlayImage = -1;

		// Determine column and row by index.
		int PAIR_SIZE = 9 + 8;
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
		self.overlayImage = 494 + (rand() % 3);
	}

	/**
	 * Please note that empty not only means an empty type, but also it can't
	 * be occupied by the mouse.
	 */
	public static boolean cell_isEmpty(Cell self) {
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

	/** Primary cells and actors table */
	public static void map_init() {
		map_gameFieldX = 0;
		map_gameFieldY = 0;

		map_actorsCount = 0;
		map_actors = new Actor[5];

		// Initialize map cells
		map_cellsCount = 60;

		map_cells = new Cell[map_cellsCount];
		for (short i = 0; i < map_cells.length; i++) {
			map_cells[i] = new Cell();
		}

		// At most 50 safe cells fit and map_priv_addSafeCell does not check the bound. safeCellsTmp has
		// the same size, so the copy always fits.
		safeCells = new int[50];
		safeCellsTmp = new int[50];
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
		safeCellsTmp = null;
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

	public static void map_priv_addSafeCell(int cellIdx) {
		safeCells[safeCellsCount] = cellIdx;
		safeCellsCount++;
	}

	public static void map_clearSafeCells() {
		safeCellsCount = 0;
	}

	public static void map_priv_copySafeToTmp() {
		safeCellsTmpCount = safeCellsCount;
		for (int i = 0; i < safeCellsCount; i++)
			safeCellsTmp[i] = safeCells[i];
	}

	public static void map_calculateSafeCells() {
		safeCellsCount = 0;
		safeCellsTmpCount = 0;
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
			map_priv_copySafeToTmp();
			map_clearSafeCells();

			for (i = 0; i < safeCellsTmpCount; ++i) {
				pcell = map_cells[safeCellsTmp[i]];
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
								map_cells[ncell].visited = true;
							}
						}
					}
				}
			}
		}
	}

	public static void map_layoutGamefield() {
		if (!logic_isInitialized)
			return;
		
		int i;
		int screenCellsW = 7;
		int screenCellsH = 9;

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
				&& b < 9 * map_cellDistVert) {

			int ax = a / map_cellDistHoriz;
			if ((ax & 1) != 0) {
				b -= (map_cellDistVert >> 1);
				if (b >= 8 * map_cellDistVert) {
					return -1;
				}
			}

			int ay = b / map_cellDistVert;

			result = map_getCellIdx(ax, ay);
		}
		// A touch on the right edge can give a column or index past the map; this rejects it.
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
				int animId = cA >> 16;
				int frame = cA & 0xffff;

				i = anims_array[animId].frames[frame];
				j = anims_array[animId].align;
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

		border_vertCount = tmp / 106;
		border_horizCount = border_horizCount / 106;

		border_top = new short[border_horizCount];
		border_bottom = new short[border_horizCount];
		border_left = new short[border_vertCount];
		border_right = new short[border_vertCount];

		for (i = 0; i < border_horizCount; ++i) {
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
		int borderImage = 559;
		int cornerImage = 558;
		int tmp, i;
		// pick border images for the difficulty
		switch (session_getCurrentDifficulty()) {
		case 0:
			borderImage = 616;
			cornerImage = 615;
			break;
		case 1:
			borderImage = 559;
			cornerImage = 558;
			break;
		case 2:
			borderImage = 587;
			cornerImage = 586;
			break;
		}

		barrier1X = border_leftX;
		barrier2X = border_rightX;
		barrier1Y = border_topY;
		barrier2Y = border_bottomY;

		tmp = (barrier2Y - barrier1Y) / (border_vertCount + 1);
		for (i = 1; i <= border_vertCount; ++i) {
			gfx_drawImage(borderImage + border_right[i - 1], barrier2X, barrier1Y + i * tmp, 6, 0);
			gfx_drawImage(borderImage + border_left[i - 1], barrier1X, barrier1Y + i * tmp, 10, 4);
		}

		tmp = (barrier2X - barrier1X) / (border_horizCount + 1);
		for (i = 1; i <= border_horizCount; ++i) {
			gfx_drawImage(borderImage + border_top[i - 1], barrier1X + i * tmp,
					barrier1Y, 33, 3); // draw top edge
			gfx_drawImage(borderImage + border_bottom[i - 1], barrier1X + i * tmp,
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

		DecoPainter_decos = p_getFile_int(p_indexTable3[3 * startIdx + 0 + 67],
				p_indexTable3[3 * startIdx + 1 + 67], p_indexTable3[3 * startIdx
						+ 2 + 67], null);
		int size = DecoPainter_decos.length;
		int leftBound = map_gameFieldX - 16;
		int rightBound = dynamic_X_RES - leftBound;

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
			align = x < dynamic_X_RES / 2 ? 10 : 6;
			gfx_drawImage(img, x, y, align, 0);
		}
	}

	public static void audio_playMouseMove() {
		int moveSnd = 5;
		if (session_getCurrentDifficulty() != 0) {
			moveSnd = 9;
		}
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
			++count;
		} while (!MouseCursor_emptyNeighbours[MouseCursor_dir] && count < 6);
	}

	public static int MouseCursor_getPointedCell() {
		int cell = mouse_getCellUnder(map_actors[0]);
		int targetCell = map_getCellInDirection(cell, MouseCursor_dir, false);
	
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

		for (int i = 0; i < 4; i++) {
			tutorial_shownArray[i] = false;
		}
	}

	public static boolean tutorial_tryShowTutorial (int id) {
		int next = -1;
		if (!tutorial_shownArray[id]) {
			next = id;
		}
		else {
			while (tutorial_nextTutorArray [id] != -1) {
				id++;
				if (!tutorial_shownArray[id]) {
					next = id;
					break;
				}
			}
		}

		if (next != -1) {
			tutorial_showTutorial (next);
		}

		return next != -1;
	}

	public static void tutorial_showTutorial (int id) {
		tutorial_currentPopup = id;
		tutorial_shownArray [tutorial_currentPopup] = true;
		final String tutorialText = p_allTexts [tutorial_textsArray [tutorial_currentPopup]];
		logic_prepareTextBox (tutorialText);
	}

	public static boolean tutorial_tryNextTutorial() {
		final int nextTutor = tutorial_nextTutorArray [tutorial_currentPopup];
		return nextTutor != -1 ? tutorial_tryShowTutorial(nextTutor) : false;
	}
  
public static void slider_init() {
    slider_dummy = new Actor();
    actor_init(slider_dummy );
}

public static void slider_free() {
    slider_dummy = null;
}

  public static void slider_tick  () {
    actor_tick( slider_dummy );
    tb_setBorderedLocation(slider_dummy.x, slider_dummy.y);
  }
  
   public static void slider_startSlideDown() {
     
    final int X_RES = dynamic_X_RES, Y_RES = dynamic_Y_RES;
    final int tbBorderX = X_RES >> 3;
    final int tbBorderY = p_tbBorderY;
    
    slider_dummy.x = (short) tbBorderX;
    slider_dummy.y = (short) (tbBorderY - Y_RES);
    
    actor_startMovingTo(slider_dummy, tbBorderX, tbBorderY, 300);
    tb_setBorderedLocation(slider_dummy.x, slider_dummy.y);
  }
   
  public static boolean slider_isIdling() {
        return !actor_hasFinishedMoving(slider_dummy);
   }
  
	public static void session_init() {
		session_isGameStarted = false;
		session_useAutoContinue = false;
		session_spDifficulty = 0;
		session_htDifficulty = 0;
		session_spLevel = 1;
		session_htLevel = 1;
		session_currentGameMode = 0;
		session_htMouseWins = 0;
		session_htCatcherWins = 0;
	}
	
	public static void session_startNewSp (int difficulty) {
		session_startNewSpFromLevel (difficulty, 1);
	}

	public static void session_startRecentGame() {
		if (session_currentGameMode == 0) {
			session_startNewSpFromLevel (session_spDifficulty, session_spLevel);
		} else if (session_currentGameMode == 1) {
			session_startHotSeat(session_htDifficulty, session_htLevel, false);
		}
	}

	public static void session_startNewSpFromLevel (int difficulty, int level) {
		session_currentGameMode = 0;
		session_isGameStarted = true;
		session_spDifficulty = difficulty;
		session_spLevel = level;
	}

	public static void session_startHotSeat (int difficulty, int level, boolean startNew) {
		session_isGameStarted = true;
		session_currentGameMode = 1;
		session_htDifficulty = difficulty;
		session_htLevel = level;
		if (startNew) {
			session_htMouseWins = 0;
			session_htCatcherWins = 0;
		}
	}

	public static void session_nextLevel() {
		if (session_currentGameMode == 0) {
			session_spLevel++;
		} else if (session_currentGameMode == 1) {
			session_htLevel++;
		}
	}

	public static int session_getCurrentLevel() {
		int currentLevel = -1;
		if (session_currentGameMode == 0) {
			currentLevel = session_spLevel;
		} else if (session_currentGameMode == 1) {
			currentLevel = session_htLevel;
		}
		return currentLevel;
	}

	public static int session_getCurrentDifficulty() {
		int currentDifficulty = -1;
		if (session_currentGameMode == 0) {
			currentDifficulty = session_spDifficulty;
		} else if (session_currentGameMode == 1) {
			currentDifficulty = session_htDifficulty;
		}
		return currentDifficulty;
	}

	public static void session_catcherWon() {
		if (session_currentGameMode == 1) {
			session_htCatcherWins++;
		}
	}

	public static void session_mouseWon() {
		if (session_currentGameMode == 1) {
			session_htMouseWins++;
		}
	}
	
	public static void logic_preinit() {
		logic_happyAnimData = null;
		logic_cryingAnimData = null;
		logic_isInMenu = false;
		lvlsel_useMenuLevel = false;
	}
	
	public static void logic_init()
	{
		session_useAutoContinue = true;
		
		logic_useWelcomePopup = true;
        logic_useCatcherPopup = true;
        logic_useMousePopup = true;
		
		logic_afterTrapPlacedState = -1;
		logic_isInitialized = false;
		logic_gameState = -1;
		logic_trapTarget = 0;
		logic_mouseTarget = 0;
		logic_timeLeft = 0;
		logic_showCursor = true;

		logic_textBoxText = null;

		// Create mouse
		Actor mouse = new Actor(); 
		mouse_init (mouse);
		map_addActor (mouse);

		// Create cursor
		Actor cursor =  new Actor();
		cursor_init (cursor);
		map_addActor (cursor);

        if(session_currentGameMode == 1) {
		    Actor mouseCursor = new Actor();
		    cursor_init(mouseCursor);
		    map_addActor(mouseCursor);
		
		    mouseCursor.isVisible = false;
        }
		MouseCursor_init();

		logic_initTextboxMouseAnims();
		logic_isInitialized = true;

		// Initialize layout		
		map_layoutGamefield();
	}

    public static void logic_free() {
        p_options[2] = 1;
        mrg_saveOptions();
        session_useAutoContinue = false;
        persistence_saveData();
        logic_isInitialized = false;

		cursor_free();
		MouseCursor_free();
        mouse_free();
		anims_removeAllAnims();
	}

	public static void logic_initTextboxMouseAnims() {
        if(logic_happyAnimData == null) {
	        logic_happyAnimData = p_getFile_int( 0, 356, 88, null);
	        logic_happyAnimData[0] = 1;
        }

        if(logic_cryingAnimData == null) {
        	logic_cryingAnimData = p_getFile_int(0, 316, 40, null);
        }

		final int happyAnimId = anims_add(logic_happyAnimData);
		final int cryingAnimId = anims_add(logic_cryingAnimData);
		
		logic_happyAnimData = null;
		logic_cryingAnimData = null;
	    
		logic_mouseHappy = new Actor();
		logic_mouseCrying = new Actor();

		actor_init(logic_mouseHappy);
		actor_init(logic_mouseCrying);

		actor_setAnim (logic_mouseHappy, happyAnimId);
		actor_setAnim (logic_mouseCrying, cryingAnimId);
	}

    public static void logic_loadGameResources() {
        txt_loadGroup(3);
        gfx_loadGroup(3);
        
        logic_loadThemeResources();
    }
    
    public static void logic_loadThemeResources() {
        switch(session_getCurrentDifficulty()) {
            case 0:
                gfx_loadGroup(6);
                break;
            case 1:
                gfx_loadGroup(4);
                break;
            case 2:
                gfx_loadGroup(5);
                break;
        }    
    }

    public static void logic_unloadGameResources()
    {
        txt_unloadGroup(3);
        gfx_unloadGroup(3);
        
        logic_unloadThemeResources();
    }

    public static void logic_unloadThemeResources() {
        switch(session_getCurrentDifficulty()) {
            case 0:
                gfx_unloadGroup(6);
                break;
            case 1:
                gfx_unloadGroup(4);
                break;
            case 2:
                gfx_unloadGroup(5);
                break;
        }    
    }

	public static void logic_startLevel() {
		persistence_saveData();
        
		// Unpack maps
		int tileimg = 0;
		switch(session_getCurrentDifficulty()) {
			case 0: tileimg = 2; break;
            case 1: tileimg = 0; break;
            case 2: tileimg = 1; break;
		}
		map_initCells(tileimg);
		DecoPainter_load (session_getCurrentLevel(), session_getCurrentDifficulty());
		map_clear();
		map_loadLevel(session_getCurrentLevel(), session_getCurrentDifficulty());

		// TUTORIALS
		if (session_currentGameMode == 0) {
            logic_useWelcomePopup = true;
            logic_useCatcherPopup = false;
            logic_useMousePopup = false;
            logic_afterTrapPlacedState = 10;
            logic_useMouseTutorial = false;
            logic_useCatcherTutorial = true;
        }
        else if(session_currentGameMode == 1) {
            logic_useWelcomePopup = true;
            logic_useCatcherPopup = true;
            logic_useMousePopup = true;
            logic_afterTrapPlacedState = 9;
            logic_useCatcherTutorial = true;
            logic_useMouseTutorial = true;
        }
		// Position cursor on an empty cell next to the mouse
		final int rndEmptyCell = mouse_getEmptyNeighbour( map_actors [ 0 ] );
		cursor_moveToCell( map_actors [ 1 ], rndEmptyCell );
        
        if(menu_newGameStarted && session_currentGameMode == 1) {
            logic_changeState( 0 );
        }
        else {
            logic_changeState( 1 );
        }
	}

	public static void logic_changeState (int s) 
	{
		// Store the old state if of any use
		int oldState = logic_gameState;
		
		// Clean up tasks
		switch (oldState) {
			case 9:
				MouseCursor_changeState( 0 );
				break;
			default:
				break; // Do nothing
		}

		// Set new state
		logic_gameState = s; 
		
		p_tb_handleInput( 0 , true);

		// Prepare new state
		switch (s) {

			case 0:
				{
					logic_prepareTextBox (p_allTexts[26]);
				}
				break;

			case 1:
				{
	
					// Mouse idles
					mouse_setIdleLook( map_actors [ 0 ] );
					
					// Show the welcome popup
					if (!logic_useWelcomePopup) { logic_changeState (2); } else {
						if(session_currentGameMode == 0) {
							String [] params = {  "" + session_getCurrentLevel(), "" + 70 };
							String intro = null;

							intro = txt_stringParam ( p_allTexts [ 74 ] , params );	

							logic_prepareTextBox (intro);
						}
						else if(session_currentGameMode == 1) {
							String [] params = { "" + session_getCurrentLevel(), "" + session_htCatcherWins, "" + session_htMouseWins };
							String intro = txt_stringParam ( p_allTexts [ 75 ] , params );
							logic_prepareTextBox (intro);
						}
					}
				}
				break;
				
				case 2:
				{
					mouse_setIdleLook( map_actors [ 0 ] );
					
					if(!logic_useCatcherPopup) { logic_changeState(3); } else {
						String catcherTurnText = p_allTexts[76];
						logic_prepareTextBox (catcherTurnText);
					}
				}
				break;

			case 3:
				{
					// Show tips for Cat & Mouse
					if (!logic_useCatcherTutorial) { logic_changeState(4); } else {
						
						boolean showedTutorial = tutorial_tryShowTutorial( 0 );
						if(!showedTutorial) {
							logic_changeState(4);
						}
					}
				}
				break;
				
			case 4:
				{
					logic_switchCursor(true);
				}
				break;

			case 5:
				{
					mouse_jumpInPlace( map_actors [ 0 ] );
					audio_playMouseMove();
				}
				break;

			case 6:
				{
					// Init time & map states
					logic_timeLeft = 400;

					// Start teasing
					map_addTrap(logic_trapTarget);

					stats_trapPlaced();

					// Mouse picks its move
					logic_mouseTarget = mouse_makeMove( map_actors [ 0 ] );
					
					audio_playRandomSfx( 13, 3 );
				}
				break;

			case 7:
				{
					if(!logic_useMousePopup) {logic_changeState(8);} else {
						String mouseTurnText = p_allTexts[77];
						logic_prepareTextBox (mouseTurnText);
					}
				}
				break;
				
			case 8:
				{
					// Show tips
					if (!logic_useMouseTutorial) { logic_changeState(logic_afterTrapPlacedState); } else {
						
						final boolean showedTutorial = tutorial_tryShowTutorial(2);
						if(!showedTutorial){
							logic_changeState(9);
						};
					}
				}
				break;

			case 9:
				{
					logic_switchCursor(false);
					MouseCursor_changeState( 1 );
				}
				break;

			case 10:
				{
					logic_timeLeft = 200;

					audio_playMouseMove();
					mouse_moveToCell( map_actors [ 0 ] , logic_mouseTarget , true );
				}
				break;

			case 11:
				{
					// Play happy sound
					audio_playRandomSfx( 16, 3 );

					// Change the mouse actor's image
					actor_setImage (map_actors[0], 501, 33);

					// Update statistics
					stats_gameWon(session_currentGameMode);
					if(session_currentGameMode == 0) progress_gameWon (session_spDifficulty, session_spLevel);
					if(session_currentGameMode == 1) session_catcherWon();
					persistence_saveData();
					
					// Show the result text
					StringBuffer winningText = new StringBuffer();
					if(session_currentGameMode == 0) {
						winningText.append( p_allTexts[80] );
						if(session_getCurrentLevel() != 70) {
							final int baseId = 80+1;
							final int randomId = baseId + rand() % 4;
							winningText.append( p_allTexts[randomId] );
						}
					}
					else {
						winningText.append( p_allTexts[78] );
					}
					logic_prepareTextBox( winningText.toString() );
				}
				break;

			case 12:
				{
					// Play happy sound
					audio_playRandomSfx( 19, 2 );

					// Update statistics
					stats_gameLost(session_currentGameMode);
					session_mouseWon();
					persistence_saveData();
					
					// Show the result text
					StringBuffer losingText = new StringBuffer();
					if(session_currentGameMode == 0) {
						losingText.append( p_allTexts[ 85 ] );

						final int baseId = 85 + 1;
						final int randomId = baseId + rand() % 6;
						losingText.append( p_allTexts[randomId] );
					}
					else {
						losingText.append( p_allTexts[ 79 ] );
					}
					logic_prepareTextBox( losingText.toString() );
				}
				break;

			case 13:
				{
					final int textId = 93;
					final String completedText = p_allTexts [ textId ];
					logic_prepareTextBox( completedText );
				}	
				break;
				
			case 14:
			    {
				    final int textId = 92;
				    final String completedText = p_allTexts [ textId ];
				    logic_prepareTextBox( completedText );
			    }
			    
				default:
					break;
		}

		mrg_resetKeys();
	}

	public static void logic_keyPressed (int key)
	{
		switch (logic_gameState) {
			case 4:
			case 5:
			case 6:
			case 10:
				cursor_tryCatcherMovement(map_actors[1], key);
				break;
		}

		switch (logic_gameState) {
			
			case 4:
				{
					final boolean placePressed = cursor_isPlaceTrapPressed(key);
					if (placePressed) {
						final int selectedCell = cursor_getCellUnder(map_actors[1]);
						logic_tryPlaceTrap (selectedCell);
					}
				}
				break;
				
			case 9:
				{
					MouseCursor_tryMouseMovement (key);
					
					final boolean actPressed = MouseCursor_isPlaceTrapPressed (key);
					if (actPressed) {
						final int cursorCell = MouseCursor_getPointedCell();
						final int mouseCell = mouse_getCellUnder (map_actors [ 0 ]);
						logic_moveMouse (cursorCell, mouseCell);
					}
				}
				break;
		}

		boolean resetCursorTimer = true;
		if (mrg_isKey(key, 350)) {resetCursorTimer = false;}
		if (resetCursorTimer) {logic_showCursors();}
	}

	public static void logic_keyReleased (int key)
	{
		// Pause and continue keys
		{
			boolean go = false;

			// Pause
			go |= mrg_isKey(key, 350) && mrg_isPointerOnSoftkey2();
			go |= p_inGame && mrg_isKey (key, 54);
			if (go) {
				if (logic_tryPauseSelected()) {return;}
			}

			// Continue
			go = false;
			go |= mrg_isKey(key, 350) && mrg_isPointerOnSoftkey1();
			go |= mrg_isKey(key, 350) && isTouchInsideTextBox();
			go |= mrg_isKey(key, 54);
			if (go) {
				if (logic_tryContinueSelected()) {return;}
			}
		}
		
		int clickedCell = -1;

		// Find out clicked locations
		switch (logic_gameState) {
			case 9:
			case 4:
				if (mrg_isKey(key, 350)) {
					clickedCell = map_getCellUnderPosition(p_pointer_x, p_pointer_y);
				}
				break;

			default:
				break;
		}

		switch (logic_gameState) {
			case 4:
				{
					if (clickedCell >= 0) {
						logic_tryPlaceTrap(clickedCell);
						logic_hideCursors();
					}
				}
				break;

			case 9:
				{
					if( clickedCell >= 0 ) {
						final int mouseCell = mouse_getCellUnder(map_actors[0]);
						logic_moveMouse(clickedCell, mouseCell);
						logic_hideCursors();	
					}
				}
				break;
		}
	}

	public static boolean logic_tryPauseSelected() {
		switch ( logic_gameState )
		{
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 14:
				{
					mrg_requestIngameMenu();
					mrg_resetKeys();
					return true;
				}
		}

		return false;
	}

	public static boolean logic_tryContinueSelected() {
		switch ( logic_gameState )
		{
			case 0:
				logic_changeState(1);
				break;

			case 1:
				logic_changeState(2);
				break;

			case 2:
				logic_changeState(3);
				break;

			case 7:
				if (session_currentGameMode == 0) {
					logic_changeState(10);
				}
				else {
					logic_changeState(8);
				}
				break;
				
			case 3:
				{
					final boolean retval = tutorial_tryNextTutorial();
					if (!retval) { logic_changeState( 4 ); }
				}
				break;
				
			case 8:
				{
					final boolean retval = tutorial_tryNextTutorial();
					if (!retval) { logic_changeState( logic_afterTrapPlacedState ); }
				}
				break;

			case 11:
			{
                    if(session_currentGameMode != 0 && session_currentGameMode != 1) {
                        logic_changeState(14);
                    }
                    else if((session_spLevel == 70 && session_currentGameMode == 0) || (session_htLevel == 70 && session_currentGameMode == 1)) {
                        logic_changeState (13);
                    }
					else if(session_currentGameMode == 0) {
						session_nextLevel();
						logic_startLevel();
	                }
					else if(session_currentGameMode == 1) {
						logic_changeState (14);
					}	
			}
			
			break;

			case 12:
			{
				if(session_currentGameMode == 0) {
					logic_startLevel();
				}
            	else if ( session_currentGameMode == 1 ) {
		            if(session_htLevel == 70 ) {logic_changeState(13);}
		            else {logic_changeState(14);}
	            } 
			}
			
			break;
			
			case 13:
			{
				logic_onAllLevelsCompleted();
			}
			break;
			
			case 14: {
		
				session_nextLevel();
				logic_startLevel();
			}
			break;
			
			default: 
			return false;
		}
		
		return true;
	}

	public static boolean logic_tick() {

		slider_tick();
		
		if (logic_isInMenu) {
			if (logic_gameState == 2 || logic_gameState == 7 || logic_gameState == 1 || logic_gameState == 0 || logic_gameState == 12 || logic_gameState == 11 ||logic_gameState == 14 || logic_gameState == 13 || logic_gameState == 3 || logic_gameState == 8 ) { // Update texts
				logic_updateTextBox();
			}
			logic_isInMenu = false;
		}

		switch (logic_gameState) {
			case 5:
				{
					final boolean finished = anim_hasActorAnimFinished( map_actors [ 0 ] );
					if (finished) {
						logic_changeState (logic_mouseTeasingReturnState);
					}
				}
				break;

			case 6:
				{
					logic_timeLeft -= timedelta;
					if (logic_timeLeft <=  0) {
						logic_timeLeft = 0;
						if (logic_mouseTarget >= 0) { 
							logic_changeState (7);
						}
						else { 
						
							logic_changeState (11); 
						}
					}
				}
				break;
				
			case 9:
			{
				MouseCursor_tick();
			}
			break;

			case 10:
				{	
					final boolean finished = actor_hasFinishedMoving( map_actors [ 0 ] );
					if (finished) {
						logic_timeLeft -= timedelta;
						if (logic_timeLeft <=  0) {
							logic_timeLeft = 0;
							if ( cell_isHole( map_cells [ logic_mouseTarget ] ) ) { 
								
								logic_changeState (12); 
							}
							else { 
								
									logic_changeState (2); 
							}
						}
					}
				}
				break;

			case 11:
				{
					anim_tickActorAnim (logic_mouseCrying);
				}
				break;
				
				case 12:
				{
					anim_tickActorAnim (logic_mouseHappy);
				}
				break;
		}
		
		return true;
	}

	public static void logic_updateTextBox()
	{
		if (logic_textBoxText != null) {
			logic_updateTextBox(logic_textBoxText);
		}
	}

	public static void logic_prepareTextBox(String text) {
		
    	logic_prepareCheeseTextBox ( text , true );
	}

	public static void logic_updateTextBox(String text) {
			logic_prepareCheeseTextBox ( text , false);
	}

	public static void logic_prepareCheeseTextBox( String text , boolean isNewBox ) {
		 
			logic_textBoxText = text;
			
			 int borderX , borderY , txtWidth , txtHeight;
			
			int fontId = 3;
		
			int resX = dynamic_X_RES;
			int resY = dynamic_Y_RES;

			borderX = resX >> 3;
			borderY = emi_getTextboxTopLimit();
			
			txtWidth = resX - borderX - borderX;
			txtHeight = ( ( (resY>>1) - borderY) << 1 );
			
    		p_tb_makeBordered( fontId, text , borderX, borderY, txtWidth, txtHeight, 0, 0, 15, true);
    		p_tb_handleInput(-1, true);
		
			slider_startSlideDown();
		
			// Only a fresh box (isNewBox true) hides the catcher cursor. The mouse player's cursor
			// is hidden every time.
			if ( isNewBox ) {
				map_actors[1].isVisible = false;
			}
			MouseCursor_isVisible = false;
}

    public static void logic_tryPlaceTrap(int targetCell) {
        int mouseCell = mouse_getCellUnder(map_actors[0]);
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
        boolean isHole = cell_isHole(map_cells[targetCell]);
        boolean adjacent = map_areCellsAdjacent(targetCell, mouseCell);

        if(targetCell == mouseCell) {
            logic_mouseTeasingReturnState = 9;
            logic_changeState(5);
        } else if(adjacent && (isHole || empty)) {
            logic_mouseTarget = targetCell;
            logic_changeState(10);
        }
    }
    public static void logic_switchCursor(boolean turnCatcher) {
        if(!logic_showCursor) {
            map_actors[1].isVisible = false;
            MouseCursor_isVisible = false;
            return;
        }

        if(turnCatcher) {
            map_actors[1].isVisible = true;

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
    public static boolean isTouchInsideTextBox(){
        int x=p_pointer_x;
        int y=p_pointer_y;
        return x>=menu_cheeseLeftX && x<=menu_cheeseRightX && y>=menu_cheeseTopY && y<=menu_cheeseBottomY;
    }

    public static void logic_onAllLevelsCompleted() {
        if(session_getCurrentDifficulty() == 2) {
            // Game completed.
            session_isGameStarted = false;
            game_exit();
        } else {
            // Otherwise, move to the session's next difficulty, in the session's mode.
            menu_levelSelected = 1;
            menu_difficultySelected = session_getCurrentDifficulty() + 1;
            menu_gameModeSelected = session_currentGameMode;
            lvlsel_useMenuLevel=true;
            level_selector_handleSelectedLevel();
        }
    }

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

        lvlsel_pointerAtPressY = -1;
    }

    public static void level_selector_init() {
        mrg_resetKeys();

        level_selector_resetBlinking();
        level_selector_handleCursorOutsideViewport();
    }

    public static void level_selector_resetBlinking() {
        lvlsel_showArrows = false;
        lvlsel_showArrowsCounter = 2000;
        lvlsel_blinkArrowsCounter = 0;
        lvlsel_blink = true;
    }

    public static void level_selector_logic() {
        if(lvlsel_pointerAtPressY == p_pointer_y || lvlsel_pointerAtPressY == -1) {
            actor_tick(lvlsel_animDummy);

            // Move viewOffset_Y with interpolated value (interpolation over time).
            if(lvlsel_didUseLastInterpolationValue == false || actor_hasFinishedMoving(lvlsel_animDummy) == false) {
                int newOffsetY = lvlsel_animDummy.y;
                lvlsel_viewOffsetY = newOffsetY;
            }

            if(actor_hasFinishedMoving(lvlsel_animDummy)) {
                lvlsel_didUseLastInterpolationValue = true;
            }
        } else {
            final int canvasHeight = dynamic_Y_RES - 120 - emi_getTextboxTopLimit();

            lvlsel_isBeingDragged = true;
            lvlsel_viewOffsetY = lvlsel_viewOffsetYatDragStart + (lvlsel_pointerAtPressY - p_pointer_y);

            // Constrain pans.
            lvlsel_viewOffsetY = (lvlsel_viewOffsetY >= 0) ? lvlsel_viewOffsetY : 0;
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

            em_paintScrollbar(lvlsel_viewOffsetY, bubbleSize, ((CMO_LVL_TOTAL_ROWS - 4) * (canvasHeight / 4)) + (bubbleSize));
        }

        em_paintSoftkeys(left, middle);
    }

    public static int level_selector_getLevel(int u, int v)
    {
        return 1 + ((v * 4) + u);
    }
    public static int level_selector_getSelectedLevel() {
        return level_selector_getLevel(lvlsel_cursorU, lvlsel_cursorV);
    }

    public static void level_selector_paintCursorBottom() {
        int xLeftOffset = (dynamic_X_RES >> 3);
        final int canvasWidth = dynamic_X_RES - (dynamic_X_RES >> 3) - (dynamic_X_RES >> 3);
        final int canvasHeight = dynamic_Y_RES - 120 - emi_getTextboxTopLimit();

        int cursorX = xLeftOffset + (lvlsel_cursorU * (canvasWidth / 4)) + ((canvasWidth / 4) >> 1);
        int cursorY = emi_getTextboxTopLimit() + (lvlsel_cursorV * (canvasHeight / 4)) + ((canvasHeight / 4) >> 1) - lvlsel_viewOffsetY;

        // Make sure to not draw if it will not be visible (i.e. scrolled over).
        if(cursorY >= emi_getTextboxTopLimit() && cursorY <= emi_getTextboxTopLimit() + canvasHeight)
            gfx_drawImage(21, cursorX, cursorY, 3, 0);
    }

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
                        int color = (levelIndex <= unlockedLevels) ? 0xFAFF6B : 0xFFFFFF;
                        int font =  (levelIndex <= unlockedLevels) ? 3 : 4;
                        int fontHeight = gfx_getFontHeight(font);

                        levelX += (canvasWidth / columns) >> 1;
                        levelY += (canvasHeight / 4) >> 1;
                        levelY -= (fontHeight >> 1);

                        // Draw level number.
                        gfx_setColor(color);
                        gfx_drawString(font, "" + levelIndex, levelX, levelY, 17);
                    }
                }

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

    public static boolean level_selector_handleCursorOutsideViewport() {
        boolean changed = false;
        final int canvasHeight = dynamic_Y_RES - 120 - emi_getTextboxTopLimit();

        int cursorY = (lvlsel_cursorV * (canvasHeight / 4)) + ((canvasHeight / 4) >> 1);

        if(cursorY < lvlsel_viewOffsetY) {
            lvlsel_cursorV = lvlsel_topRow;
            changed = true;
        } else if(cursorY > lvlsel_viewOffsetY + canvasHeight) {
            lvlsel_cursorV = lvlsel_topRow + 4 - 1;
            changed = true;
        }

        return changed;
    }

    public static void level_selector_keyPressed(int key) {
        // See if we can make pointer level selection.
        if(mrg_isKey(key, 350)) {
            lvlsel_pointerAtPressY = p_pointer_y;
            lvlsel_viewOffsetYatDragStart = lvlsel_viewOffsetY;
            lvlsel_showScrollbar = true;
        }

        // The menus' up, down, left, right and select keys move the cursor or pick the level.
        boolean moved = true;
        if(mrg_isKey(key, 131086)) level_selector_handleUp();
        else if(mrg_isKey(key, 131088)) level_selector_handleDown();
        else if(mrg_isKey(key, 131102)) level_selector_handleLeft();
        else if(mrg_isKey(key, 131104)) level_selector_handleRight();
        else if(mrg_isKey(key, 196626)) level_selector_handleSelectedLevel();
        else moved = false;
        if(moved) level_selector_resetBlinking();
    }

    public static void level_selector_keyReleased(int key) {
        // See if we can make pointer level selection.
        if(mrg_isKey(key, 350)) {
            lvlsel_pointerAtPressY = -1;

            lvlsel_topRow = lvlsel_viewOffsetY / ((dynamic_Y_RES - 120 - emi_getTextboxTopLimit()) / 4);
            int restFromTopRow = lvlsel_viewOffsetY % ((dynamic_Y_RES - 120 - emi_getTextboxTopLimit()) / 4);
            if (restFromTopRow > ((dynamic_Y_RES - 120 - emi_getTextboxTopLimit()) / 4) >> 1) {
                lvlsel_topRow++;
            }

            lvlsel_showScrollbar = false;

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
                if(lvlsel_topRow < CMO_LVL_TOTAL_ROWS - 4) {
                    lvlsel_cursorV++;
                    level_selector_scrollDown();
                    level_selector_startSlideToCursor();
                }
            } else if(emi_isPointerOnUpArrow()) {
                if(lvlsel_topRow > 0) {
                    lvlsel_cursorV--;
                    level_selector_scrollUp();
                    level_selector_startSlideToCursor();
                }
            } else {
                // Convert pointer coordinates to our coordiantes.
                final int canvasWidth = dynamic_X_RES - (dynamic_X_RES >> 3) - (dynamic_X_RES >> 3);
                final int canvasHeight = dynamic_Y_RES - 120 - emi_getTextboxTopLimit();
                if(newPointerX >= (dynamic_X_RES >> 3) && newPointerX <= (dynamic_X_RES >> 3) + canvasWidth) {
                    if(newPointerY >= emi_getTextboxTopLimit() && newPointerY <= emi_getTextboxTopLimit() + canvasHeight) {
                        newPointerX -= (dynamic_X_RES >> 3);
                        newPointerY -= emi_getTextboxTopLimit();
                        newPointerY += lvlsel_viewOffsetY;
                        int newPointerU = newPointerX / (canvasWidth / 4);
                        int newPointerV = newPointerY / (canvasHeight / 4);

                        // Check that we don't pick on a non-level.
                        int level = level_selector_getLevel(newPointerU, newPointerV);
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

    public static void level_selector_handleSelectedLevel(){
        int level = level_selector_getSelectedLevel();

        // When lvlsel_useMenuLevel is set, menu_levelSelected is used instead of the cursor position.
        if(lvlsel_useMenuLevel){
            level = menu_levelSelected;
        }
        if(progress_isLevelUnlocked(level, menu_difficultySelected)) {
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
            if(lvlsel_cursorV == lvlsel_topRow + 4 - 1) {
                level_selector_scrollDown();
            }
            lvlsel_cursorV++;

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
        lvlsel_viewOffsetY = (lvlsel_topRow * ((dynamic_Y_RES - 120 - emi_getTextboxTopLimit()) / 4));

        // Make sure we return to the last available level, which is often not a 4th item on last row.
        int level = level_selector_getSelectedLevel();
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

    public static void level_selector_startSlideToCursor() {
        lvlsel_animDummy.x = 0;
        lvlsel_animDummy.y = (short)lvlsel_viewOffsetY;
        lvlsel_didUseLastInterpolationValue = false;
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
        if(intro_TimeLeft <= 0) {
            switch(intro_state) {
                case 0: {
                    intro_changeState(1);
                    break;
                }
                case 1: {
                    keyPressed(p_indexTable2[18] - 50);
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

        for(int y=0; y<dynamic_Y_RES; y+=imgHeight) {
            for(int x=0; x<dynamic_X_RES; x+=imgWidth) {
                gfx_drawImage(img, x, y, 20, 0);
            }
        }
    }
    public static void gfx_fillAreaWithImage(int img, int x, int y, int width, int height) {
        int orig_x, orig_y, orig_cw, orig_ch;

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

	private static class MrgView extends SurfaceView implements SurfaceHolder.Callback  {
        public MrgView(Context context) {
          super(context);
          mSurfaceHolder = getHolder();
          mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
          mSurfaceHolder.setKeepScreenOn(true);
          mSurfaceHolder.addCallback(this);
        }
        
        public void resolutionChanged() {
        }
        
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        	holder.setSizeFromLayout();
        	p_mrgame.onSizeChanged(width, height);
        }

		public void surfaceDestroyed(SurfaceHolder holder) {
        	p_andstatus.change(ANDROID_STATUSBIT_SURFACE_DYING, ANDROID_STATUSBIT_SURFACE_DYING);
        	p_andstatus.waitFor(ANDROID_STATUSBIT_SURFACE_AVAILABLE, 0);
        	surfaceReady = false;
        	p_recreateSurface = true;
		}

		public void surfaceCreated(SurfaceHolder holder) {
        	p_andstatus.change(ANDROID_STATUSBIT_SURFACE_AVAILABLE, ANDROID_STATUSBIT_SURFACE_AVAILABLE);
        	surfaceReady = true;
        	MrGame.p_paused = false;
			if (activityInited)
				p_mrgame.showNotify();
		}
    }

	/**
	 * Pauses the game while a call rings or is answered, and resumes it when the call ends.
	 */
	private static class MrgCallStateListener extends PhoneStateListener {
		public void onCallStateChanged(int state, String incomingNumber) {
			if (state != TelephonyManager.CALL_STATE_IDLE) {
				android_appStatus = ANDROID_APP_STATUS_INCALL;
				p_andstatus.change(ANDROID_STATUSBIT_INCALL, ANDROID_STATUSBIT_INCALL);
				p_mrgame.hideNotify();
			} else if (android_appStatus == ANDROID_APP_STATUS_INCALL) {
				android_appStatus = ANDROID_APP_STATUS_STARTED;
				p_andstatus.change(ANDROID_STATUSBIT_INCALL, 0);
				p_mrgame.showNotify();
			}
		}
	}

	/**
	 * Run on the UI thread by video_play: shows and starts the video view while a video plays,
	 * and the game view again afterwards.
	 */
	private static class VideoCallback implements Runnable {
		public void run() {
			if (p_andvideo_videoPlaying) {
				p_android_viewAnimator.setDisplayedChild(ANDROID_VIDEOVIEW);
				p_andvideo_videoView.start();
				p_andvideo_videoCallback_called = true;
			} else {
				p_android_viewAnimator.setDisplayedChild(ANDROID_GAMEVIEW);
			}
		}
	}

	/**
	 * The edit text's action key ends text input, as the button does.
	 */
	private static class EditorCallback implements TextView.OnEditorActionListener {
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			p_andtexinput_doTextinput = false;
			p_android_viewAnimator.requestFocus();
			return true;
		}
	}

    public static void emi_logic() {
    	logic_isInMenu = true;
    	if ((p_game_menuInited && p_em_stackPos >= 0 ? p_em_menuStack[p_em_stackPos] : 0) == 6) {
    		level_selector_logic();
    	}
    }

    public static void menu_preMainMenuEntered() {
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
		if (p_gameDisplay == false && p_inGame) {
			game_painter_drawAll();

			menu_paintDarkenedLayer();
			if (p_em_confirming == false && p_em_currentMenuType != 1) {
				menu_paintCheese(false);
			}
		}else {
			menu_drawBg();
		}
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
			int y = p_em_currentMenuPointer * em_getCurrentMenuElementHeight() - (p_em_scroll >> 10) + emi_getTextboxTopLimit() + (em_getCurrentMenuElementHeight() >> 1);
			int width = em_getSelectWidth(3) - 70;
			int width_2 = width>>1;
			int x1 = (dynamic_X_RES>>1) - width_2;
			int x2 = x1 + width;
			if (x1 < 70)
				x1 = 70;
			if (x2 > dynamic_X_RES-70)
				x2 = dynamic_X_RES-70;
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
			lvlsel_useMenuLevel = false;
			session_startNewSpFromLevel(menu_difficultySelected, menu_levelSelected);
			persistence_saveData();
		}else if (menu_gameModeSelected == 1) {
			lvlsel_useMenuLevel = false;
			session_startHotSeat(menu_difficultySelected, menu_levelSelected, true);
			persistence_saveData();
		}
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
	public static void menu_initializeCheeseBounds() {
		int x = dynamic_X_RES>>3;
		int y = (dynamic_Y_RES >> 5) + 184;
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
				int sx = menu_cheeseLeftX + 171, sy = menu_cheeseTopY + 128, sw = menu_cheeseRightX - menu_cheeseLeftX - 171 - 171, sh = menu_cheeseBottomY - menu_cheeseTopY - 128 - 128;
				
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
				if (p_inGame && (p_gameDisplay || p_inGame == false)) {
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
			game_painter_drawActor(48 + offsx, 96 + (offsy), logic_mouseHappy.drawType, logic_mouseHappy.drawCustomA,logic_mouseHappy.drawCustomB);
		}else if (type == 3){
			game_painter_drawActor(41 + offsx, 82 + (offsy), logic_mouseCrying.drawType, logic_mouseCrying.drawCustomA,logic_mouseCrying.drawCustomB);
		}
	}

	public static void emi_paintExtendedMenu(int offsy, int menuElement) {
		final int height = emi_getExtendedMenuHeight();
		int textID = p_indexTable2[menuElement * 4 + 3 + 1383];
		gfx_setColor(0xfaff6b);
		gfx_drawString(3, p_allTexts[textID], dynamic_X_RES >> 1, offsy, 17);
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

	public static boolean game_logic() {
		if (game_exitGame) {
			return false;
		}
		
		for(short i = 0; i < map_actorsCount; i++){
			actor_tick(map_actors[i]);
		}

		logic_tick();
		repaintScreen = true;
			
        return true;
    }

	public static void game_paint() {
		game_painter_drawAll();
		repaintAll = false;
	}

	public static void game_resolutionChanged() {
		game_isPortrait = dynamic_X_RES < dynamic_Y_RES;
		if (dynamic_X_RES > 524 && dynamic_Y_RES > 620) {
			game_isPortrait = false;
		}
		else
			game_isPortrait = true;
		
		map_layoutGamefield();
		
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
}
