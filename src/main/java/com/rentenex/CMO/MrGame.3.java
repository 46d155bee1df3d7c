package com.rentenex.CMO;

import android.app.Activity;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.View;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Activity that owns the game thread. Touch and lifecycle callbacks only record state in static
 * fields; the loop in run() acts on that state on its own thread.
 */
@SuppressWarnings("unused") public class MrGame extends Activity implements Runnable, View.OnTouchListener {

	public static int p_pointer_lastPress_x, p_pointer_lastPress_y, p_pointer_drag_x, p_pointer_drag_y, p_pointer_x, p_pointer_y;
	public static int p_android_device_width, p_android_device_height;
	
	// For all graphics:
	public static int dynamic_X_RES, dynamic_Y_RES;

	public static boolean p_doPaint = false;

	public static int p_keyBuffer[] = new int[20];
	public static boolean p_keyTypeBuffer[] = new boolean[20];
	public static int p_keyCounter = 0;

	public static int p_fonts_activeFont = -1;
	public static Thread p_thread;

	public static boolean mainTextLoaded;
	public static boolean p_paused;
	public static boolean p_paintFinished;
	public static boolean p_pointer_moved;
	public static boolean p_pointer_dragged;

	
	public static MrGame p_mrgame;
	
	public static boolean p_pointer_moved2 = false;

	public static int p_tb_inputHandleFlags;
	public static String p_tb_text;

	public static int p_tb_scroll;
	public static int p_tb_timeLeft;
	public static int p_tb_changeTime;

	public static Canvas p_activeGraphics;
	
	public static boolean p_inputtingText = false;
	public static boolean p_initializingState = false;
	public static boolean p_em_introMode;
	public static boolean p_em_confirming;
	
	public static int p_tbBackupId, p_tbBackupFont, p_tbBackupWidth, p_tbBackupHeight;
	public static String p_tbBackupString;
	public static boolean p_tbBackupEmulateOld;
	public static int p_tbBackupHandleFlags;

	public static boolean p_newKeyEvent;
	public static boolean repaintScreen;

	public static short[] p_indexTable2;
	public static int[] p_indexTable3;
	public static String[] p_allTexts = new String[99];

	public static boolean repaintAll;
	public static boolean p_inGame;
	public static boolean p_gameDisplay;
	public static boolean p_forcedPaint;
	public static boolean p_lb_fillScreen;
	
	
	public static boolean p_mainGroupsLoaded;
	public static boolean p_processOnSizeChanged;
	public static boolean p_sizeChangedBeforeMainGroupsLoaded;
	public static boolean p_processShowNotifyNextFrame;
	public static boolean p_processHideNotifyNextFrame;
	
	/** SurfaceHolder is only valid after Surface is created */
	public static SurfaceHolder mSurfaceHolder;
	
	public static boolean activityInited = false;
	public static boolean surfaceReady = false;
	
	// Simple class for character sequences wrapped around char arrays
	public static class CharArraySeq implements CharSequence {
		public char[] arr;
		public int start, len;
		public char charAt(int i) {
			return arr[start + i];
		}
		public int length() {
			return len;
		}
		public CharSequence subSequence(int xstart, int xend) {
			return charseq_wrapArray(arr, start + xstart, xend - xstart);
		}
		@Override public String toString() {
			return new String(arr, start, len);
		}
	}
	
	public static CharArraySeq[] p_charseq_pool = new CharArraySeq[16];
	
	/**
	 * Hands out a reusable wrapper from a 16-entry pool. A slot counts as free while its arr is
	 * null. When no slot is free, slot 0 is dropped, the rest shift down, and a new wrapper takes
	 * slot 15.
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
	
	public static int gfx_charArrayWidth(int font, char[] arr, int off, int len) {
		CharSequence seq = charseq_wrapArray(arr, off, len);
		int r = gfx_stringWidth(font, seq);
		if (p_cs_clean_from_pool(seq)) {}
		return r;
	}
	
	public static long p_lastloadtime;
	
	/**
	 * Fires at most once every 50 ms, and only after the main texts are loaded. A negative elapsed
	 * time (the clock went backwards) also lets it through.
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

	public static void mrg_drawLoadingBox() {
		p_lb_fillScreen = true;
		mrg_forcePaintNow();
	}
	
	/**
	 * Only sets flags here. safe_hideNotify runs later on the game thread, at the top of the next
	 * frame.
	 */
	public void hideNotify() {
		p_processHideNotifyNextFrame = true;
		p_paused = true;
	}
	
	public static void safe_hideNotify() {
		if(p_em_introMode && !p_em_confirming && !p_initializingState)
			p_mrgame.keyPressed(p_indexTable2[18] - 50);
		repaintAll = true;
		sfx_pauseAll();
		if(p_gameDisplay && !p_initializingState && !p_inputtingText)
			mrg_requestIngameMenu();
	}
	
	
	public void showNotify() {
		p_processShowNotifyNextFrame = true;
		p_paused = false;
	}
	
	public static void safe_showNotify() {
		mrg_resetKeys();
		repaintAll = true;
		repaintScreen = true;
		sfx_unpauseAll();
		if(p_em_introMode && !p_em_confirming && !p_initializingState)
			p_mrgame.keyPressed(p_indexTable2[18] - 50);
	}

	public static boolean mrg_isPointerOnSoftkey1() {
		// The soft-key zone is the bottom 69 pixels, left of centre minus twice the height of font
		// 3. mrg_isPointerOnSoftkey2 mirrors it on the right.
		return p_pointer_y > dynamic_Y_RES - 1 - 69 && p_pointer_x < (dynamic_X_RES >> 1) - (gfx_getFontHeight(3) << 1);
	}
	
	public static boolean mrg_isPointerOnSoftkey2() {
		return p_pointer_y > dynamic_Y_RES - 1 - 69 && p_pointer_x > (dynamic_X_RES >> 1) + (gfx_getFontHeight(3) << 1);
	}
	
	
	/* Data files are read as separate files from the assets/data directory */
	public static DataInputStream p_currentFile;
	public static void data_closeFile() {
		if(p_currentFile != null) {
			try {
				p_currentFile.close();
			} catch (Exception e) {
			}
			p_currentFile = null;
		}
	}
	
	public static void data_openFile(String filename, long skipBytes) {
		try {
			mrg_loading(4, (int) skipBytes);
			data_closeFile();
			DataInputStream is = new DataInputStream(p_mrgame.getClass().getResourceAsStream("/assets/data/" + filename));
			// skip() may skip fewer bytes than asked, so it is repeated until the whole offset has
			// been consumed.
			while(skipBytes > 0)
				skipBytes -= is.skip(skipBytes);
			p_currentFile = is;
		} catch (Exception e) {
		}
	}
	
	public static void data_skip(long bytes) throws IOException {
		while(bytes > 0)
			bytes -= p_currentFile.skip(bytes);
	}
	
	public static void data_readToByteArray(int p_start, int len, byte arr[]) throws IOException {
		// read() may return fewer bytes than requested, so reading continues until len bytes have
		// arrived.
		while(len > 0) {
			int x = p_currentFile.read(arr, p_start, len);
			p_start += x;
			len -= x;
		}
	}

	public static void data_readFile(String filename, int p_start, int len, byte arr[]) throws IOException {
		data_openFile(filename, p_start);
		data_readToByteArray(p_start, len, arr);
		data_closeFile();
		mrg_loading(4, 0);
	}
	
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
	

	public static int[] p_getFile_int(int group, int filepos, int filesize, int inttable[]){
		int i= filesize >> 2;
		if(inttable==null || inttable.length < i) inttable = new int[i];
		byte bytetable[] = p_getFile_byte(group, filepos, filesize, null);
		// Reads big-endian ints, so filesize should be a multiple of 4. For example, bytes 00 00
		// 01 02 give 258.
		for(int b = 0; b < filesize; b += 4)
			inttable[b >> 2] = ((bytetable[b+0] & 0xff) << 24)+((bytetable[b+1] & 0xff) << 16)+((bytetable[b+2] & 0xff) << 8)+(bytetable[b+3] & 0xff);
		return inttable;
	}
	
	public static short[] p_getFile_short(int group, int filepos, int filesize,short shorttable[]){
		int i= filesize >> 1;
		if(shorttable==null || shorttable.length < i) shorttable = new short[i];
		
		byte bytetable[] = p_getFile_byte(group, filepos, filesize, null);
		for(int b = 0; b < filesize; b += 2)
			shorttable[b>>1] = (short) (((bytetable[b]& 0xff) << 8)+(bytetable[b+1]& 0xff));
		
		return shorttable;
	}	
	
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

	public static void txt_unloadGroup(int groupIndex) {
		// The text indices of group g run from p_indexTable2[562+g] up to, but not including,
		// p_indexTable2[563+g].
		for(int i = p_indexTable2[groupIndex + 562]; i < p_indexTable2[groupIndex + 1 + 562];		++i)
			p_allTexts[i] = null;
	}

	public static void txt_loadGroup(int groupIndex) {
		// The group counts as loaded when its first text is present, so a reload happens only
		// after txt_unloadGroup.
		if(p_allTexts[p_indexTable2[groupIndex + 562]] == null) {
			try {
				data_openFile("l", p_indexTable3[0 + groupIndex]);

				for(int i = p_indexTable2[groupIndex + 562]; i < p_indexTable2[groupIndex + 1 + 562]; ++i) {
					int l = p_currentFile.readUnsignedByte();
					// A length byte of 255 is an escape meaning that the real length follows as an
					// unsigned 16-bit value.
					if(l == 255)
						l = p_currentFile.readUnsignedShort();

					// Each stored byte is an index into the character table
					char[] text = new char[l];
					for(int v = 0; v < l; ++v) {
						int k = p_currentFile.readUnsignedByte();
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
	 * Replaces only the first occurrence of "%n". For example, "%1 of %2" with {"3","5"} gives "3
	 * of 5".
	 */
	public static String txt_stringParam(String s, String replacement, int n) {
		String tmp = "%" + n;
		int pos = s.indexOf(tmp);
		if(pos != -1) {
			String reply = s.substring(0, pos) + replacement + s.substring(tmp.length() + pos, s.length());
			s = reply;
		}
		return s;
	}

	public static String txt_stringParam(String s, String strings[]) {
		for(int i = 0; i < strings.length; ++i)
			s = txt_stringParam(s, strings[i], i + 1);
		return s;
	}

	public void pointerMoved(int x, int y) {
		p_pointer_x = x;
		p_pointer_y = y;
		p_pointer_moved2 = true;
	}

	public void pointerDragged(int x, int y) {
		p_pointer_dragged = true;
		// Drag is measured from the last press point and is positive when the finger moves left or
		// up. For example, a press at x=100 dragged to x=60 gives 40.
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

		// A touch inside the screen also queues key 300, which is stored as index 350. Game code
		// can then treat a tap like any other key.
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
	
	public static boolean[] p_keys = new boolean[450];

	public static void mrg_resetKeys() {
		p_keyCounter = 0;
		for(int i = 0; i < 450; ++i)
			p_keys[i] = false;
		p_pointer_x = -1;
		p_pointer_y = -1;
		p_pointer_lastPress_x = -1;
		p_pointer_lastPress_y = -1;
	}

	/**
	 * Accepted codes run from -50 to 399 and are stored shifted by +50 so they index p_keys
	 * directly. For example, -7 becomes 43. Out-of-range codes are dropped silently.
	 */
	public void keyPressed(int keyCode) {
		if(keyCode < -50 | keyCode + 50 >= 450)
			return;

		p_newKeyEvent = true;
		
		// The buffer holds 20 events. When it is nearly full, every queued event and every
		// held-key state is thrown away rather than overflowing the buffer.
		if(p_keyCounter >= 19)
			mrg_resetKeys();
		keyCode += 50;
		p_keyBuffer[p_keyCounter] = keyCode;
		p_keyTypeBuffer[p_keyCounter] = true;
		++p_keyCounter;
	}

	public void keyReleased(int keyCode) {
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
	 * Runs on the game thread and drains the queue in arrival order. A release is dispatched only
	 * if that key is currently down, so a release without a matching press is ignored.
	 */
	public static void p_runKeyEvents() {
		if(p_pointer_moved2) {
			p_pointer_moved2 = false;
			p_pointer_moved = true;
		} else
			p_pointer_moved = false;

		for(int i = 0; i < p_keyCounter; ++i) {
			int keyCode = p_keyBuffer[i];
			
			if(p_keyTypeBuffer[i]) {
				p_keys[keyCode] = true;
				
				// When a text box is handling input, it sees the key first. If it consumes the
				// key, neither the menu nor the game receives it.
				if(p_tb_inputHandleFlags != 0 && p_tb_inputHandleFlags != 0 && p_tb_keyPressed(keyCode)) {}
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
	 * A gameKeyCode of 65536 or more is a list reference, not a key: the high 16 bits are a count
	 * and the low 16 bits a start offset into p_indexTable2. For example, 0x00030010 checks the
	 * stored key indices at entries 16, 17 and 18.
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
	 * Uses the same list encoding as mrg_isKey(int). Here keyCode is compared with each listed
	 * entry instead of being looked up in p_keys.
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
	 * Takes a stored key index, already shifted by +50. Indices 57..66 map to '0'..'9' and 79..104
	 * map to 'a'..'z'. For example, 57 gives 48 and 79 gives 97. Anything else gives -1.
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
		
		// Blocks the caller, polling once a second, until the surface exists. lockCanvas can still
		// return null, and in that case the frame is skipped.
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

		// Draws only when p_repaintScreen requested it, so a stray paint call merely resets the
		// active font.
		if(p_doPaint) {
			p_doPaint = false;
			p_activeGraphics = g;
			p_realPaint();
			p_paintFinished = true;
		}
	}
	
	static public void mrg_forcePaintNow() {
		// p_paintFinished is false while a paint is in progress, so a forced paint requested from
		// inside drawing is ignored.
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
			// Set before graphics load so that mrg_loading callbacks can already run while group 0
			// graphics are read.
			mainTextLoaded = true;
			gfx_loadGroup(0);
			p_mainGroupsLoaded = true;
			// A size change that arrived before the main groups existed was deferred, and it is
			// replayed now.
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
		// Clearing p_thread (see p_exitMrgame) ends the loop. It is rechecked after each step that
		// may call it.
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

			// Checked after the pause loop, so resuming is handled only once p_paused is false.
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
				
				// Leaving the menu for the first time starts a game. Otherwise the game resumes,
				// and any saved text box is rebuilt with its input flags.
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
				// After a repaint, the next frame starts at once without yielding.
				continue;
			} else{
				if(p_thread == null)
				    return;
			}
			try {Thread.yield();} catch (Exception e) {}
		}
	}
	
	public static void p_exitMrgame() {
		// Nulling the thread reference is what stops the main loop. It is done before sound and
		// options are torn down.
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
		// The buffer is sized from available() and filled with a single read call.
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
			fos = p_mrgame.openFileOutput(rmsID, MODE_WORLD_READABLE);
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
}
