package com.rentenex.CMO;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.os.Build;
import android.os.PowerManager;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.ViewAnimator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.HashMap;
import java.util.Random;

public class MrGame extends Activity implements Runnable, View.OnTouchListener
{
	public static class Anim {
		short[] frames;
		short[] durations;
		short framesCount;
		int align;
		boolean loops;
	}

	public static class Cell {
		short index;
		short type;
		short x;
		short y;
		int row, column;
		boolean visited;
		int path;
		boolean isInShort;
		boolean isHighlighted;
		int bgImage, overlayImage;
		int hilightImage;
		int safeWays;
	}

	public static class Actor {
		short type;
		short index;
		short x;
		short y;
		boolean isVisible;
		int moveDuration; // time to move the actor
		int moveTimer;
		int fp_startX, fp_startY;
		int fp_kx, fp_ky;
		int drawCustomA, drawCustomB;
		int typeCustomA, typeCustomB;
		short drawType; // if type is eg. teetering or blinking, or flashing
								// then this tells how the actor should be really drawn at this point
		byte state; // some actors have unique states
	}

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

			/**
			 * A view of len chars of arr beginning at start. charAt does not check i against len,
			 * so an index past the view reads further into arr.
			 */
			public static class CharArraySeq implements CharSequence {
				public char[] arr;

				public int start, len;

				public char charAt(int i) {
					return arr[start + i];
				}

				public int length() {
					return len;
				}

				/**
				 * Offsets are relative to this view, so the result begins at start + xstart and is
				 * xend - xstart chars long.
				 */
				public CharSequence subSequence(int xstart, int xend) {
					return charseq_wrapArray(arr, start + xstart, xend - xstart);
				}

				/**
				 * Copies the viewed chars into a new String, so later writes to arr do not change
				 * the result.
				 */
				public String toString() {
					return new String(arr, start, len);
				}
			}

			public static Paint p_gfx_paint = new Paint();
			public static Canvas p_canvas;

			public static boolean paskaKasa = false;
			/**
			 * The status bits are distinct powers of two, so several can be combined and tested in
			 * one int mask.
			 */
			public final static int ANDROID_STATUSBIT_INITED = 1;
			public final static int ANDROID_STATUSBIT_NOFOCUS = 2;
			public final static int ANDROID_STATUSBIT_PAUSED = 4;
			public final static int ANDROID_STATUSBIT_INCALL = 8;
			public final static int ANDROID_STATUSBIT_QUITTING = 16;
			public final static int ANDROID_STATUSBIT_SURFACE_AVAILABLE = 32;
			public final static int ANDROID_STATUSBIT_SURFACE_DYING = 64;
			public final static int ANDROID_STATUSBIT_GAMETHREAD_SLEEPING = 4096;
			public final static int ANDROID_THREAD_READY = 1;
			public final static int ANDROID_THREAD_STARTED = 2;
			public final static int ANDROID_GAMEVIEW = 0;
			public final static int ANDROID_VIDEOVIEW = 1;
			/**
			 * The app status values are plain sequential numbers, not bit flags.
			 */
			public final static int ANDROID_APP_STATUS_PREINIT = 0;
			public final static int ANDROID_APP_STATUS_STARTED = 1;
			public final static int ANDROID_APP_STATUS_INCALL = 2;
			public final static int ANDROID_APP_STATUS_BACKGROUNDED = 3;
			public static int android_appStatus = 0;
			public static boolean activityInited = false;
			public static boolean surfaceReady = false;
			public static int p_android_thread_start_status = 0;
			public static AndroidStatus p_andstatus = new AndroidStatus();

			public static boolean p_mainGroupsLoaded = false, p_gp_loaded = false;
			public static int progress_unlockedEasyLevels,
					progress_unlockedMediumLevels, progress_unlockedHardLevels;

			public static LevelData[] LevelsData_easyLevels,
					LevelsData_mediumLevels, LevelsData_hardLevels;
			public static boolean LevelData_wasDataLoaded;

			public static void gfx_setColor(int color) {
				p_gfx_currentColor = color;
				// The top byte is always forced to 0xff, so any alpha the caller passes is ignored
				// and drawing is opaque. p_gfx_currentColor still keeps the value exactly as
				// given.
				p_gfx_paint.setColor(0xff000000 | p_gfx_currentColor);
			}

			/**
			 * The three bold faces are created with identical arguments, so fonts 0, 1 and 2
			 * render alike at the same size.
			 */
			public static Typeface hack_font_b1 = Typeface.create(
					Typeface.SANS_SERIF, Typeface.BOLD);
			public static Typeface hack_font_b2 = Typeface.create(
					Typeface.SANS_SERIF, Typeface.BOLD);
			public static Typeface hack_font_b3 = Typeface.create(
					Typeface.SANS_SERIF, Typeface.BOLD);
			public static Typeface hack_font_sm = Typeface.create(
					Typeface.DEFAULT, Typeface.NORMAL);

			public static void gfx_drawString(int font, CharSequence s, int x,
					int y, int align) {
				// A null string is drawn as empty text instead of failing.
				if (s == null)
					s = "";

				// Only the low seven bits of font pick the face and size, and higher bits are
				// ignored. Values 0 to 2 give 35-pixel bold, and every other value gives the
				// 22-pixel small face.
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
				int sw = gfx_stringWidth(font, s);
				int sh = gfx_getFontHeight(font);
				// The measured width and the font height feed the alignment offsets, so the anchor
				// named by align is converted into the position where drawing starts.
				x -= gfx_getAlignX(align, sw);
				y -= gfx_getAlignY(align, sh);

				// Anti-aliasing is switched on only for this one draw and cleared again at the
				// end, because p_gfx_paint is shared by all drawing and other draws expect it off.
				p_gfx_paint.setAntiAlias(true);

				p_setFont(p_activeGraphics, font & 127);
				// Font numbers 3 and up are drawn by the bitmap-font routine, so the Paint size
				// and typeface set above only take effect for fonts 0 to 2.
				if ((font & 127) >= 3) {
					p_bmfont_drawString(font & 127, s, x, y);
				} else {
					// Paint.ascent() is negative, so subtracting it moves the baseline down by the
					// ascent height and makes y the top of the text rather than its baseline.
					p_activeGraphics.drawText(s, 0, s.length(), x, y
							- p_gfx_paint.ascent(), p_gfx_paint);
				}

				p_gfx_paint.setAntiAlias(false);
			}

			/**
			 * In the Paint branch, a null or empty string gives 0. The text sizes set here have to
			 * match those in gfx_drawString, or measured widths will not match drawn text.
			 */
			public static int gfx_stringWidth(int font, CharSequence string) {
				int res = 0;

				if ((font & 127) >= 3) {
					res = p_bmfont_stringWidth(font & 127, string);
				} else {
					// Only masked values 0 to 2 reach this branch, so fnt is always one of the
					// three bold faces and is never null.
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
						String tstring = (String) string.toString().replace(' ',
								'_');

						Rect r = new Rect();
						p_gfx_paint.setTypeface(fnt);

						int len = tstring.length();

						// The shared scratch buffer only ever grows. The 16 extra slots avoid
						// another allocation for a slightly longer string. Its starting length of
						// 0 means the first string measured here allocates it.
						if (len > p_sw_tmparr.length)
							p_sw_tmparr = new char[len + 16];

						for (int i = 0; i < len; i++)
							p_sw_tmparr[i] = tstring.charAt(i);

						// This is the width of the glyphs' tight bounding box, not their advance
						// width.
						p_gfx_paint.getTextBounds(p_sw_tmparr, 0, len, r);
						res = r.width();
					}
				}

				return res;
			}

			/**
			 * For any masked value other than 0, 1, 2 and 0x10 this returns null, so callers
			 * passing other font numbers get no typeface.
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
			 * Starting at -1 makes the first p_setFont call always set the typeface, since masked
			 * font numbers are never negative.
			 */
			public static int p_fonts_activeFont = -1, p_fonts_activeFrame = -1;

			public static Canvas p_fonts_activeGraphics = null;

			/**
			 * The typeface is set only when the canvas, the frame number or the font differs from
			 * the last call. A new frameNum forces this at least once per frame even if nothing
			 * else changed.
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

			public static int smoothtime;

			public static Cell[] map_cells;
			public static Actor[] map_actors;

			public static byte VC_defaultVolume;
			public static int VC_maxVolume;

			public static short[] imageMapperArray;

			public static int[] cmo_tmp;
			public static int cmo_tmpCount;

			public static String p_android_toastMsg;
			public static boolean p_andtexinput_doTextinput;
			public static String p_andtexinput_defaultText;
			public static int p_andtexinput_inputType = 97, p_andtexinput_maxLength;

			public static int p_andvideo_currentVideoId;
			public static boolean p_andvideo_videoPlaying;

			public static String[] p_allTexts = new String[99];


			public static int p_timebufferlen;
			public static boolean repaintAll, repaintScreen;

			public static int map_cellsCount = 0;
			public static int[] mouse_emptyAdjacentCells;

			public static int map_actorsCount = 0;
			public static int logic_mouseTarget, logic_trapTarget;
			public static Actor logic_mouseHappy, logic_mouseCrying;
			public static int logic_gameState, logic_afterTrapPlacedState, intro_state = 0;
			public static boolean logic_isInitialized;

			public static int map_themeBgColor, map_themeFirstCell, map_themeFirstHole,
					map_themeFirstHighlightedCell;

			public static int map_cellDistHoriz, map_cellDistVert;

			public static int map_gameFieldX, map_gameFieldY, map_gameFieldWidth, map_gameFieldHeight;

			public static int[] safeCells;
			public static int safeCellsCount = 0;

			public static int[] logic_cryingAnimData;

			public static int[] logic_happyAnimData;

			public static int[] DecoPainter_decos;

			public static int session_currentGameMode, session_spLevel, session_spDifficulty,
					session_htLevel, session_htDifficulty, session_htMouseWins, session_htCatcherWins;

			public static boolean session_isGameStarted = false, session_useAutoContinue;

			public static int logic_timeLeft, logic_mouseTeasingReturnState;

			public static boolean logic_showCursor, logic_isInMenu;
			public static int MouseCursor_blinkTimer = 0, MouseCursor_blinkCounter = 0;
			public static boolean MouseCursor_emptyNeighbours[];
			public static int MouseCursor_dir = 0, MouseCursor_state = 0;
			public static boolean MouseCursor_isVisible, MouseCursor_blink, cursorBlink;

			public static boolean logic_useWelcomePopup,
					logic_useMouseTutorial,
					logic_useCatcherTutorial, logic_useMousePopup,
					logic_useCatcherPopup;
			public static int tutorial_currentPopup = 0;
			public static int[] tutorial_textsArray;
			public static String logic_textBoxText;
			public static boolean[] tutorial_shownArray;

			public static int[] tutorial_nextTutorArray;

			public static int menu_difficultySelected = 0, menu_cheeseLeftX,
					menu_cheeseRightX, menu_cheeseTopY, menu_cheeseBottomY;

			public static int border_leftX, border_topY, border_rightX, border_bottomY,
					border_vertCount, border_horizCount;
			public static boolean p_game_menuInited;

			public static int tb_numPages, tb_numLines, tb_lScrollLine, tb_maxLines;

			public static int frameNum = 0;

			public static int mouseCounter = 0;

			public static ViewAnimator p_android_viewAnimator;
			public static SurfaceHolder mSurfaceHolder;

			public static PowerManager.WakeLock mWakeLock;

			public static int intro_TimeLeft;
			public static boolean p_gameIntroInited,
					game_exitGame, mainTextLoaded,
					game_isPortrait;
			public static byte customization_slideState = 0;

			public static int p_android_device_width = 0,
					p_android_device_height = 0, p_android_api_version,
					p_android_device_orientation = 0, p_android_device_rotation;

			public static int p_riPalIndex, p_riXres, p_riYres, p_riDestImage[];

			public static int p_realtime, p_timebuffer[] = new int[4];
			public static int p_pointer_x;

			public static int p_pointer_y;
			public static int p_pointer_lastPress_x, p_pointer_lastPress_y;
			public static int p_pointer_drag_x, p_pointer_drag_y;


			/**
			 * Static fields are initialized in textual order, and dynamic_X_RES is declared
			 * further down, so this reads its default of 0. p_clip_width therefore starts at 0 and
			 * does not follow later changes to dynamic_X_RES.
			 */
			public static int p_clip_x = 0, p_clip_y = 0, p_clip_width = MrGame.dynamic_X_RES;


			public static int p_gfx_currentColor = 0xffffffff;

			public static char p_sw_tmparr[] = new char[0];

			public static int loadingBarX;

			public static int menu_gameModeSelected;
			public static int menu_levelSelected;
			public static boolean menu_newGameStarted;

			public static int gametime;
			public static boolean gametimePaused;

			public static Actor slider_dummy;

			public static int lastLoadingTime;

			public static byte[] p_options;

			public static int p_start, p_lasttime, p_starttime;

			public static ImageView p_android_dimView;
			public static ColorDrawable p_android_dimRect;

			public static RelativeLayout p_android_viewGroup;

			public static int[] p_stream_loopCount;

			public static int animsCount;
			public static Anim[] anims_array;

			public static Bitmap[] p_allImages = new Bitmap[113 * 6];


			/**
			 * Same length as p_allImages.
			 */
			static public int[] p_gfx_typetable_fake = new int[113 * 6];
			public static int[] p_tempImage2;

			public static long[] p_soundResumePosition;

			public static short[][] p_globalPalettes;

			public static boolean p_tb_oldBehavior;

			public static byte p_indexTable1[];
			public static short p_indexTable2[];
			public static int p_indexTable3[];
			public static int p_mersenne_data[], p_mersenne_index;

			public static int dynamic_X_RES, dynamic_Y_RES;

			public static String p_em_confirmText;
			public static int p_em_confirmElement;
			public static int p_em_stackPos;
			/**
			 * The menu stack and the pointer stack both hold 5 entries, so menus nested deeper
			 * than five levels have no slot.
			 */
			public static int[] p_em_menuStack = new int[5];
			public static int[] p_em_pointerStack = new int[5];
			public static int p_em_cursorY;
			public static int p_em_maxLines;
			public static int p_em_currentMenuTopic, p_em_currentMenuType, p_em_currentMenuLength,
					p_em_currentMenuPointer, p_em_currentMenuScroll;
			public static int[] p_em_currentMenuElements = new int[12];
			public static String p_em_currentMenuTextboxString;
			public static int p_em_textboxCurrentLine;
			public static boolean p_em_confirming, p_em_introMode, p_em_gotoGame;
			public static int p_em_scroll, p_em_origScroll, p_em_scrollTimeLeft, p_em_scrollVelocity;
			public static boolean p_em_scrolled;
			public static int p_em_specialIngameMenu, p_em_specialStartMenu;
			public static boolean p_paused;

			public static short p_tb_stuff[] = new short[1200];
			public static int p_tb_stuffCount, p_tb_stuffHeight;
			public static short p_tb_lines[] = new short[200];
			public static int p_tb_lineCount, p_tb_realLineCount,
					p_tb_scrollHeight;
			public static String p_tb_text;
			public static short[] p_tb_images = new short[80];
			public static int p_tb_imageCount;

			public static int p_tb_anchorCount;
			public static boolean p_tb_pointerPressedInside;
			public static boolean p_tb_pointerHandleRelease;
			public static int p_tb_currenBoxId;
			public static int p_tb_inputHandleFlags;
			public static int p_tb_pointerLastY;
			public static int p_tb_pointerOrigScroll;
			public static int p_tb_pointerLastYSpeed;
			public static int p_tb_origScroll;
			public static int p_tb_changeTime;

			public static int statNames[];
			public static int statValues[];

			public static int stats_gamesWon;
			public static int stats_gamesLost;

			public static int stats_trapsSet;
			public static int stats_multiplierMatchesPlayed;

			public static int p_confirmationPage = 0;

			public static int p_tbBackupId;

			public static int p_tbBackupFont, p_tbBackupWidth, p_tbBackupHeight,
					p_tbBackupHandleFlags;
			public static String p_tbBackupString;
			public static boolean p_tbBackupEmulateOld;

			public static boolean p_inputtingText = false;
			public static boolean p_initializingState = false;

			public static Actor lvlsel_animDummy;
			public static int lvlsel_topRow;
			public static int lvlsel_pointerAtPressY;
			public static int lvlsel_viewOffsetY;
			public static int lvlsel_viewOffsetYatDragStart;

			public static boolean lvlsel_isBeingDragged;

			public static boolean lvlsel_didUseLastIntepolationValue;

			public static boolean lvlsel_showArrows;

			public static int lvlsel_showArrowsCounter;

			public static boolean lvlsel_showScrollbar;
			public static boolean lvlsel_blink;
			public static int lvlsel_blinkArrowsCounter;
			public static int lvlsel_cursorU;
			public static int lvlsel_cursorV;

			public static boolean preinit_done = false;

			public static short border_top[];
			public static short border_right[];
			public static short border_bottom[];
			public static short border_left[];

			public static int CMO_LVL_TOTAL_ROWS;

			public static int map_difficultyFirstLevel;
			/**
			 * All 16 pool slots start out null.
			 */
			public static CharArraySeq p_charseq_pool[] = new CharArraySeq[16];

			/**
			 * Build.MODEL is read once, when the class is initialized.
			 */
			public static String AndroidGetModelID = Build.MODEL;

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

			public static int[] p_streams;
			public static long[] p_stream_playLength;
			public static long[] p_stream_startTime;

			public static int[] p_sounds;
			public static int[] p_realsounds;
			public static int[] p_realsounds_streamID;

			public static SoundPool soundPool;
			public static HashMap<Integer, Integer> soundPoolMap;
			public static HashMap<Integer, Boolean> soundisLoaded;

			public static boolean p_pointer_moved = false;
			public static boolean p_pointer_moved2 = false;
			public static boolean p_pointer_dragged;

			public static int mouse_idleAnimData[];
			public static int mouse_jumpCellAnimData[];
			public static int mouse_jumpHoleAnimData[];
			public static int mouse_animIdle;
			public static int mouse_animJumpToCell;
			public static int mouse_animJumpToHole;

			public static int customization_menuid;

			public static int customization_slotSlide;

			public static int customization_slideEndTime;

			public static boolean tb_loadFinished;

			public static int customization_slideStartTime;

			public static Random rand_randomi;

			// Video stuff:
			public static boolean p_andvideo_videoCallback_called;

			public static TextView p_andtexinput_editCaption;
			public static EditText p_andtexinput_editText;
			public static Button p_andtexinput_button;
			public static LinearLayout p_android_linearLayout;
			public static String p_andtexinput_okText, p_andtexinput_textCaption;

			public static boolean p_forcedPaint;

			public static boolean p_newKeyEvent;

			public static int[] p_keyBuffer = new int[20];
			public static boolean[] p_keys = new boolean[450];
			public static boolean[] p_keyTypeBuffer = new boolean[20];
			public static int p_keyCounter = 0;

			public static boolean p_doPaint = false;
			public static boolean p_paintFinished;
			public static boolean p_gameDisplay;
			public static boolean p_inGame;

			public static int p_hacktime = 0;
			public static int p_oldhacktime = 0;

			public static int p_tb_lastVisibleLine;
			public static int p_tb_avgLinesPerPage;
			public static int p_tbTextY;
			public static int p_tbTextX;
			public static int p_tbFont;


			public static int p_tbCurrentLine;
			public static int p_tbBorderWidth, p_tbBorderHeight, p_tbBorderX, p_tbBorderY, p_tbMaxLineWidth;
			public static int p_tb_no_dragLine;
			public static int p_tb_scroll;
			public static int p_tb_scrollVelocity;
			public static int p_tb_scrollTime;

			public static boolean p_tb_showScrollbar;
			public static int p_tb_backupConfirmHandleFlags;
			public static int p_tb_timeLeft;

			public static long p_lastloadtime;

			public static int p_tb_boxSizeHeight;

			public static int p_soundLoadTime;

			/**
			 * About 2.8 MB is allocated once, when the class is initialized, whether or not it is
			 * used.
			 */
			public static byte[] p_tempImage1 = new byte[2790222];

			static public int p_mspf;
			static public int timedelta;


			public static boolean menu_isDownArrowVisible, menu_isUpArrowVisible;

			public static int p_loadingBoxCounter = 0;

			/**
			 * dynamic_Y_RES has no initializer, so this copies its default of 0 once at class
			 * initialization and is not updated when that field changes later.
			 */
			public static int p_clip_height = MrGame.dynamic_Y_RES;

			public static boolean p_lb_fillScreen;

			public static DataInputStream p_currentFile;

			public static int p_lastCursorBlink;

			public static ByteArrayOutputStream p_be_byteStream;
			public static DataOutputStream p_be_dataStream;

			public static ByteArrayInputStream p_bd_byteStream;
			public static DataInputStream p_bd_dataStream;

			public static VideoCallback p_andvideo_videoCallback;

			public static VideoView p_andvideo_videoView;

			public static MrgView p_android_mrgView;

			public static EditorCallback p_andtexinput_editorCallback;
			public static MrgCallStateListener p_android_mrgCallStateListener;

			public static MrGame p_mrgame;
			public static Thread p_thread;

			public static int p_lastFreeStream;

			public static boolean p_processOnSizeChanged;

			public static boolean p_sizeChangedBeforeMainGroupsLoaded;

			public static boolean p_processShowNotifyNextFrame;

			public static boolean p_processHideNotifyNextFrame;

			public static boolean p_recreateSurface = false;
}
