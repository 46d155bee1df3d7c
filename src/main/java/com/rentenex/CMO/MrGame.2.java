package com.rentenex.CMO;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.view.View;
import java.io.DataInputStream;

public class MrGame extends Activity implements Runnable, View.OnTouchListener {
	public static boolean repaintAll;
	public static int p_tb_inputHandleFlags;
	public static int p_tb_backupConfirmHandleFlags;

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
		if (p_em_confirming) {
			p_em_confirming = false;
			// The confirmation is reopened so it is laid out for the new size; the backup flags
			// are restored only after that.
			em_confirm(p_em_confirmElement, true);
		}
		p_tb_backupConfirmHandleFlags = oldBackupConfirmHandleFlags;
	}

	public static int dynamic_X_RES;
	public static int dynamic_Y_RES;

	public static int p_gfx_currentColor = -1;

	/**
	 * These run in textual order, when the resolution fields still hold 0, so the clip is empty
	 * until gfx_setClip is first called.
	 */
	public static int p_clip_x = 0, p_clip_y = 0, p_clip_width = dynamic_X_RES, p_clip_height = dynamic_Y_RES;

	public static int gfx_getFontHeight(int i_font) {
		// Bit 7 is stripped, so a font id with it set measures the same as without it.
		i_font &= 127;
		int height;
		// Fonts 0 to 2 are measured from the Paint, all at 35px; higher ids read their height from
		// index table 1.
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

	public static int gfx_getAlignX(int i_align, int i_spritewidth) {
		// Bit 1 centres, giving half the width (40 gives 20); bit 8 gives the full width;
		// otherwise 0 (left edge).
		if ((i_align & 1) != 0) {
			i_spritewidth >>= 1;
		} else if ((i_align & 8) == 0) {
			i_spritewidth = 0;
		}
		return i_spritewidth;
	}

	public static int gfx_getAlignY(int i_align, int i_spriteheight) {
		// Bit 2 centres vertically and bit 32 anchors the bottom, in the same way as
		// gfx_getAlignX.
		if ((i_align & 2) != 0) {
			i_spriteheight >>= 1;
		} else if ((i_align & 32) == 0) {
			i_spriteheight = 0;
		}
		return i_spriteheight;
	}

	public static void gfx_setClip(int x, int y, int width, int height) {
		p_clip_x = x;
		p_clip_y = y;
		p_clip_width = width;
		p_clip_height = height;
		p_resumeClip();
	}

	public static void p_resumeClip() {
		p_activeGraphics.clipRect(p_clip_x, p_clip_y, p_clip_x + p_clip_width, p_clip_y + p_clip_height,
				Region.Op.REPLACE);
	}

	public static void p_setSubClip(int x, int y, int width, int height) {
		p_activeGraphics.clipRect(x, y, x + width, y + height, Region.Op.INTERSECT);
	}

	public static void gfx_drawLine(int x1, int y1, int x2, int y2) {
		p_activeGraphics.drawLine(x1, y1, x2, y2, p_gfx_paint);
	}

	public static void gfx_drawHLine(int x1, int y1, int x2) {
		int temp;
		// The ends are swapped so the width is never negative; equal ends give a zero-width
		// rectangle.
		if (x2 < x1) {
			temp = x1;
			x1 = x2;
			x2 = temp;
		}
		gfx_fillRect(x1, y1, x2 - x1, 1);
	}

	public static void gfx_drawVLine(int x1, int y1, int y2) {
		int temp;
		if (y2 < y1) {
			temp = y1;
			y1 = y2;
			y2 = temp;
		}
		gfx_fillRect(x1, y1, 1, y2 - y1);
	}

	public static void gfx_drawThickLineAA(int x1, int y1, int x2, int y2) {
		for (int x = -1; x <= 1; x++) {
			for (int y = -1; y <= 1; y++) {
				// Nine offset passes in a 3x3 grid thicken the line; anti-aliasing is turned off
				// after each pass so other drawing stays aliased.
				p_gfx_paint.setAntiAlias(true);
				gfx_drawLine(x1 + x, y1 + y, x2 + x, y2 + y);
				p_gfx_paint.setAntiAlias(false);
			}
		}
	}

	public static void gfx_fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		Path p = new Path();
		p.moveTo(x1, y1);
		p.lineTo(x2, y2);
		p.lineTo(x3, y3);
		p.lineTo(x1, y1);
		p_gfx_paint.setStyle(Paint.Style.FILL);
		p_activeGraphics.drawPath(p, p_gfx_paint);
	}

	public static void gfx_drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		float[] vert = { x1, y1, x2, y2, x3, y3 };
		p_gfx_paint.setStyle(Paint.Style.STROKE);
		// The count 6 is the number of floats in vert, not the number of points.
		p_activeGraphics.drawVertices(Canvas.VertexMode.TRIANGLES, 6, vert, 0, null, 0, null, 0, null, 0, 0,
				p_gfx_paint);
	}

	public static void gfx_drawArc(int x, int y, int width, int height, int arc_a, int arc_b) {
	}

	public static void gfx_fillArc(int x, int y, int width, int height, int arc_a, int arc_b) {
	}

	public static void gfx_fillEllipse(int x, int y, int radius_x, int radius_y) {
		RectF r = new RectF();
		// radius_x and radius_y are used as the full width and height of the bounding box,
		// starting at (x, y).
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

	public static boolean p_gp_loaded = false;
	public static short[][] p_globalPalettes;

	public static void p_p_loadGlobalPalettes() {
		if (p_gp_loaded)
			return;
		try {
			data_openFile("p", 0);
			int numpalettes = p_currentFile.readUnsignedByte();
			p_globalPalettes = new short[numpalettes][];
			for (int i = 0; i < numpalettes; i++) {
				int palsize = p_currentFile.readUnsignedByte();
				p_globalPalettes[i] = new short[palsize];
				// Entry 0 of each palette is not read and stays 0; loadImage treats pixel value 0
				// as transparent and never looks it up.
				for (int j = 1; j < palsize; j++) {
					p_globalPalettes[i][j] = p_currentFile.readShort();
				}
			}
			// Set only after a full read, so a failed read is retried on the next call.
			p_gp_loaded = true;
		} catch (Exception e) {
		}
	}

	public static void p_freeGlobalPalettes() {
		p_gp_loaded = false;
		p_globalPalettes = null;
	}

	public static DataInputStream p_currentFile;

	public static byte[] p_tempImage1 = new byte[2790222];
	public static int[] p_tempImage2; // uncompressed, 32bpp
	public static int[] p_riDestImage;
	public static int p_riXres;
	public static int p_riYres;
	public static int p_riPalIndex;

	public static Bitmap p_allImages[] = new Bitmap[678];
	public static int[] p_gfx_typetable_fake = new int[678];

	public static void p_flip(boolean ixf, boolean iyf) {
		// A horizontal flip writes each row backwards from its last pixel; after a row, de is one
		// before the row start, so +2*xres reaches the next row's end. With both flips, yd stays 0
		// and the image is written fully reversed.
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

	public static void p_rotate(boolean ixf, boolean iyf) {
		// The destination is yres wide and xres tall. With no flags, source (x, y) lands at x*yres
		// + y. ixf gives x*yres + (yres-1-y), iyf gives (xres-1-x)*yres + y, and both give
		// (xres-1-x)*yres + (yres-1-y).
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
	 * Returns true when the result has width and height swapped. These are mods 1, 3, 6 and 7, the
	 * same set gfx_drawImage swaps.
	 */
	public static boolean p_makeModifiedImage(int mod) throws Exception {
		boolean flippi = false;
		switch (mod) {
		case 0x00:
			break;
		case 0x01:
			p_rotate(true, false);
			flippi = true;
			break;
		case 0x02:
			p_flip(true, true);
			break;
		case 0x03:
			p_rotate(false, true);
			flippi = true;
			break;
		case 0x04:
			p_flip(true, false);
			break;
		case 0x05:
			p_flip(false, true);
			break;
		case 0x06:
			p_rotate(false, false);
			flippi = true;
			break;
		case 0x07:
			p_rotate(true, true);
			flippi = true;
			break;
		}
		return (flippi);
	}

	public static int p_getTransImageNum(int imagenum, int transform) {
		// Entry i of the type table names the transform of image i+1, and 0xf marks a base's last
		// variant. If the scan reaches 0xf, it returns that last index instead of a match.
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

	public static int gfx_getImageHeight(int imagenum) {
		int p_getTransImageNum = p_getTransImageNum(imagenum, 0);
		return (p_allImages[p_getTransImageNum] == null ? 0 : p_allImages[p_getTransImageNum].getHeight());
	}

	public static int gfx_getImageWidth(int imagenum) {
		int p_getTransImageNum = p_getTransImageNum(imagenum, 0);
		return (p_allImages[p_getTransImageNum] == null ? 0 : p_allImages[p_getTransImageNum].getWidth());
	}

	public static void gfx_loadGroup(int groupnum) {
		// Group g owns image slots from entry g+643 up to, but not including, entry g+644. The
		// group counts as loaded when its first slot is non-null.
		int in = p_indexTable2[groupnum + 643];
		p_p_loadGlobalPalettes();
		if (p_allImages[in] == null) {
			try {
				data_openFile("g" + groupnum, 0);
				// loadImage returns the next free slot, past any variants, so each loop step
				// consumes one stored image.
				while (in < p_indexTable2[groupnum + 1 + 643]) {
					mrg_loading(2, in);
					in = loadImage(in);
				}
				data_closeFile();
			} catch (Exception e) {
			}
		}
	}

	public static void gfx_unloadGroup(int groupnum) {
		int in = p_indexTable2[groupnum + 643];
		while (in < p_indexTable2[groupnum + 1 + 643]) {
			p_allImages[in] = null;
			++in;
		}
	}
	
	public static int loadImage(int index) {
		try {
			int xres, yres, palindex, numtotalpixels, z, param, nummodifiers, i;
			int i_flipped;
			xres = p_currentFile.readUnsignedShort();
			yres = p_currentFile.readUnsignedShort();
			palindex = p_currentFile.readUnsignedByte();
			// Palette index 0xff means raw 4-byte pixels; otherwise there is one palette byte per
			// pixel. p_tempImage1 bounds the largest image.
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
						// Raw bytes are stored B, G, R, A.
						p_tempImage2[z] = (p_tempImage1[z * 4 + 3] << 24 & 0xff000000)
								| (p_tempImage1[z * 4 + 2] << 16 & 0x00ff0000)
								| (p_tempImage1[z * 4 + 1] << 8 & 0x0000ff00)
								| (p_tempImage1[z * 4 + 0] & 0x000000ff);
					}
				} else {
					for (z = 0; z < xres * yres; z++) {
						p = p_tempImage1[z] & 0xff;
						int color16 = (color = p_globalPalettes[palindex][p]);
						
						color = 0;
						if (p != 0) {
							// The 16-bit 5-6-5 entry is widened to opaque ARGB with zeroed low
							// bits, e.g. 0xFFFF becomes 0xFFF8FCF8.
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
			// Any transparency, or any raw 4-byte image, needs ARGB_8888; otherwise RGB_565 is
			// used.
			if (processAlpha) {
				format = Bitmap.Config.ARGB_8888; 
			} else {
				format = Bitmap.Config.RGB_565;
			}
			p_allImages[index] = Bitmap.createBitmap(p_tempImage2, xres, yres, format);

			i_flipped = xres * yres;
			param = p_currentFile.readByte();
			// The low nibble gives the variant count, 0 to 15. Each variant goes into the next
			// slot, with its transform recorded one slot earlier.
			nummodifiers = param & 0x0f;
			if (nummodifiers > 0) {
				for (i = 0; i < nummodifiers; i++) {
					int mod;
					boolean xor;
					p_riDestImage = new int[xres * yres];
					mod = p_currentFile.readByte();
					xor = p_makeModifiedImage(mod);
					if (xor == false) {
						p_allImages[index + 1] = Bitmap.createBitmap(p_riDestImage, xres, yres, format);
					} else {
						p_allImages[index + 1] = Bitmap.createBitmap(p_riDestImage, yres, xres, format);
					}
					p_gfx_typetable_fake[index] = mod;
					index++;
					p_riDestImage = null;
				}
				p_gfx_typetable_fake[index] = 0xf;
			}
		} catch (Exception e) {
		}
		p_tempImage2 = null;
		// A read failure still advances by one slot.
		return index + 1;
	}

	public static void gfx_drawSubImage(int xp, int yp, int a, int image, int transform, short[] imageData) {
		// imageData holds 4 shorts per frame: width, height, and the source offset x and y.
		int i = transform << 2;
		gfx_drawSubImage(image, xp, yp, a, imageData[i++], imageData[i++], imageData[i++], imageData[i]);
	}

	public static void gfx_drawSubImage(int image, int xp, int yp, int a, int sx, int sy, int cz, int cd) {
		xp -= gfx_getAlignX(a, sx);
		yp -= gfx_getAlignY(a, sy);

		if (xp >= dynamic_X_RES || yp >= dynamic_Y_RES || xp + sx < 0 || yp + sy < 0) {
			return;
		}
		// The clip exposes only the frame; the whole image is drawn shifted by the source offset.
		// The full clip is then restored.
		p_setSubClip(xp, yp, sx, sy);
		gfx_drawImage(image, xp - cz, yp - cd, 0, 0);
		p_resumeClip();
	}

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

	public static int p_starttime, p_realtime, p_lasttime, p_mspf, gametime, timedelta, frameNum, p_timebufferlen, smoothtime;
	public static boolean gametimePaused, cursorBlink;
	public static int p_timebuffer[] = new int[4], p_lastCursorBlink;

	public static void mrp_initTime() {
		p_starttime = (int) System.currentTimeMillis();
		smoothtime = 0;
		p_realtime = 0;
		p_lasttime = 0;
		mrg_resetTime();
	}

	public static void mrg_resetTime() {
		frameNum = 0;
		p_timebufferlen = 0;
		timedelta = 0;
		gametime = 0;
		gametimePaused = false;
		// Resyncing to the current time keeps the first delta after a reset small.
		smoothtime = (int) System.currentTimeMillis() - p_starttime;
		for (int i = 0; i < 4; i++) {
			p_timebuffer[i] = 0;
		}
		cursorBlink = true;
		p_lastCursorBlink = 0;
	}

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
			// Average frame time over up to 4 samples, e.g. stamps 0, 16, 33, 50 give 50/3 = 16.
			p_mspf = ((p_realtime - p_timebuffer[4 - p_timebufferlen]) / (p_timebufferlen - 1));
		} else {
			p_mspf = 0;
		}
		timedelta = smoothtime;
		smoothtime += p_mspf;
		// After advancing by one average frame, a quarter of the remaining gap is closed. For
		// example, smooth 100, mspf 16 and real 120 give 116 + 1 = 117, so timedelta is 17.
		smoothtime += (p_realtime - smoothtime) >> 2;
		timedelta = smoothtime - timedelta;

		// a jump of more than a second is replaced by a small fixed step
		if (dif < -1000 || dif > 1000) {
			timedelta = 10;
		}
		if (timedelta < 0) {
			timedelta = 0;
		}
		if (p_gameDisplay == true) {
			if (gametimePaused == false) {
				gametime += timedelta;
			}
		}
		// The cursor toggles every 300 ms of smoothed time.
		if (smoothtime - p_lastCursorBlink > 300) {
			cursorBlink = !cursorBlink;
			p_lastCursorBlink = smoothtime;
		}
	}

	public static byte[] p_options;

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
		// Option 0 always ends up 0, whatever was stored or defaulted.
		p_options[0] = 0;
	}

	public static void mrg_saveOptions() {
		mrg_saveData("ropt", p_options);
	}

	public static boolean p_mainGroupsLoaded, p_sizeChangedBeforeMainGroupsLoaded;

	public static void p_loadIndexTables() {
		try {
			data_openFile("i", 0);
			// The file holds, in this order, 1571 bytes, 1986 shorts, then 1739 ints.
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

	public static byte[] p_indexTable1;
	public static short[] p_indexTable2;
	public static int[] p_indexTable3;
	public static Canvas p_activeGraphics;
	public static Paint p_gfx_paint = new Paint();

	public static CharArraySeq p_charseq_pool[] = new CharArraySeq[16];

	public static boolean p_cs_clean_from_pool(Object c) {
		boolean result = false;
		for (int i = 0; i < 16; i++) {
			// Matches by identity, and clears only the first matching slot's array.
			if (p_charseq_pool[i] == c) {
				result = true;
				p_charseq_pool[i].arr = null;
				break;
			}
		}
		return (result);
	}

	public static boolean p_inputtingText = false;
	public static boolean p_forcedPaint;
	public static boolean p_gameDisplay;
	public static boolean p_lb_fillScreen;
	public static int p_loadingBoxCounter;

	public static void p_realPaint() {
		// Forced on, so every paint resets the clip to the full screen.
		repaintAll = true;
		if (repaintAll) {
			gfx_setClip(0, 0, dynamic_X_RES, dynamic_Y_RES);
		}
		if (p_forcedPaint) {
			if (p_lb_fillScreen) {
				String cmostatus;
				int cmostatuslen;

				cmostatus = p_allTexts[18];
				// One to three dots are shown, cycling each forced paint.
				for (int i = 0; i < p_loadingBoxCounter % 3 + 1; i++) {
					cmostatus = (String) (cmostatus + ".");
				}
				p_loadingBoxCounter++;
				// Measured with three dots so the box keeps its width while the dots animate. It
				// is then widened by a quarter, e.g. 200 becomes 250.
				cmostatuslen = gfx_stringWidth(0, p_allTexts[18] + "...");
				cmostatuslen += cmostatuslen >> 2;

				int stringHeight = 35;
				int yp = (dynamic_Y_RES >> 1) - 17 - stringHeight;
				gfx_setColor(0); // black
				// Drawn one pixel left and two pixels down as a shadow behind the grey box.
				gfx_fillRect((dynamic_X_RES >> 1) - (cmostatuslen >> 1) - 1, yp + 2, cmostatuslen, stringHeight * 2);
				gfx_setColor(0x777777);
				gfx_fillRect((dynamic_X_RES >> 1) - (cmostatuslen >> 1), yp, cmostatuslen, stringHeight * 2);
				gfx_setColor(0xffffff); // white
				gfx_drawRect((dynamic_X_RES >> 1) - (cmostatuslen >> 1), yp, cmostatuslen, stringHeight * 2);

				gfx_drawString(0, cmostatus, (dynamic_X_RES >> 1)
						- (gfx_stringWidth(0, p_allTexts[18] + "...") >> 1), dynamic_Y_RES >> 1, 36);
				// The box is drawn once per request; the next forced paint goes to
				// game_forcedPaint.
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

	public static boolean p_em_confirming;
	public static int p_em_confirmElement;

	public static String[] p_allTexts = new String[99];

}
