package com.rentenex.CMO;

import android.app.Activity;
import android.view.View;

public class MrGame extends Activity implements Runnable, View.OnTouchListener {
/* tb file */
	public static int     dynamic_X_RES;
	public static boolean p_gameDisplay;
	public static boolean p_inGame;
	public static boolean p_lb_fillScreen;
	public static int     p_pointer_x;
	public static int     p_pointer_y;

	public static int p_clip_x = 0;
	public static int p_clip_y = 0;
	public static int p_clip_width  = MrGame.dynamic_X_RES;
	public static int p_clip_height = MrGame.dynamic_Y_RES;

	public static int     tb_maxLines;         // Max lines per page of the box.
	public static int     tb_numLines;         // Real lines used in the box.
	public static int     tb_numPages;         // Pages needed to display the box.
	public static int     tb_lScrollLine;      // Last line the box can scroll to.
	public static boolean tb_loadFinished;     // Is text loaded?
	// Text runs take six entries (start, length, x, y, width, height),
	// style changes take one negative entry.
	public static short[] p_tb_stuff = new short[1200];
	public static int     p_tb_stuffHeight;
	public static int     p_tb_stuffCount;
	public static short[] p_tb_lines  = new short[200];
	public static int     p_tb_lineCount;
	public static int     p_tb_realLineCount;
	public static int     p_tbCurrentLine;
	public static int     p_tb_boxSizeHeight;
	public static int     p_tb_currenBoxId;
	public static int     p_tb_lastVisibleLine;
	public static int     p_tbMaxLineWidth;
	public static int     p_tb_avgLinesPerPage;
	public static int     p_tb_scroll;
	public static String  p_tb_text;
	public static boolean p_tb_oldBehavior;
	// Images take four entries (id, x, y, height).
	public static short[] p_tb_images = new short[80];
	public static int     p_tb_imageCount;
	public static int     p_tb_inputHandleFlags;
	public static int     p_tb_pointerLastY;
	public static int     p_tb_pointerOrigScroll;
	public static boolean p_tb_pointerPressedInside;

	public static boolean p_tbBackupEmulateOld;
	public static int     p_tbBackupFont;
	public static int     p_tbBackupHeight;
	public static int     p_tbBackupId;
	public static String  p_tbBackupString;
	public static int     p_tbBackupWidth;

	public static int     p_tbBorderHeight;
	public static int     p_tbBorderWidth;
	public static int     p_tbBorderX;
	public static int     p_tbBorderY;
	public static int     p_tbFont;
	public static int     p_tbTextX;
	public static int     p_tbTextY;
	
	
	// Handles keys and pointer presses for the text box.
	// Returns true when a key changed the line.
	public static boolean p_tb_keyPressed(int keyCode) {
		final int HANDLE_KEYS    = 1;
		final int HANDLE_POINTER = 2;
		
		// Bit 1 enables key handling and bit 2 enables pointer handling.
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
			// The bounds are strict, so presses exactly on the border edge are ignored.
			if (p_pointer_x > p_tbBorderX && p_pointer_y > p_tbBorderY &&
				p_pointer_x < p_tbBorderX + p_tbBorderWidth && p_pointer_y < p_tbBorderY + p_tbBorderHeight) {
				
				// Presses on the arrows still record the drag origin but do not mark the press as
				// inside.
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
			// p_tbCurrentLine is used here as the start of the current page. When a line reaches
			// the box height from that start, the line before it begins a new page.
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

		// The time is truncated to int, but the cast difference at the loading-box check still
		// gives the correct low 32-bit elapsed time.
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
		
		p_tb_currenBoxId = tb_id;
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
			// The loading box is redrawn at most every 250 ms, and only when the game screen is
			// not being displayed.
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
				// A newline after a line-start image pushes yy down past the image's bottom.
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
				// The token must be followed by decimal digits and a ':'. If the ':' is missing,
				// charAt runs past the end and throws.
				for (; s.charAt(ix) != ':'; ix++) { // Get the number after the token.
					n *= 10;
					n += s.charAt(ix) - '0';
				}
				ix++;
				
				if (c != '\u0019' && c != '\u001C') { // Set properties.
					if (c == '\u001B') { // Change colour.
						// Colour changes are stored as -(n + 1 + 16383) and font changes as -(n +
						// 1), so tb_drawEx tells them apart by comparing the decoded value against
						// 16383. For example, colour 3 is stored as -16387 and decodes to 3. Font
						// indices must therefore stay below 16383. An index of 0 restores the font
						// or colour that was in effect when drawing started.
						p_tb_stuff[sp++] = (short) -(n + 1 + 16383);
						break;
					}
					p_tb_stuff[sp++] = (short) -(n + 1);
					font = tbi_getFont(tb_id, n);
					spaceW = gfx_stringWidth(font, " ");
					fontY = gfx_getFontHeight(font);
					// The line height follows the new font only if no content has been placed on
					// the line yet.
					if (minx == preAlignMinx) {
						h2 = fontY;
					}
					break;
				}
				
				int sz = tbi_getImageSize(tb_id, n);
				// The image size is packed with the width in the high 16 bits and the height in
				// the low 16 bits.
				int sw = sz >> 16 & 0xFFFF;
				int sh = sz & 0xFFFF;
				
				if (c == '\u0019') { // Image inside the line.
					x = minx;
					minx += sw;
					
					// Only images that fit within the full width w are moved to a new line.
					// Without the w >= sw test, an over-wide image would be retried forever.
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
						// A centered line-start image adds one line entry per font height it
						// spans, so line-based scrolling steps through the image instead of
						// jumping over it.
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
					// Rewinding to the token makes the next pass handle it as a line-start image
					// on a fresh line.
					ix = p;
				}
				break;
			}
				
			case '\u0014': // Left alignment.
			case '\u0015': // Right alignment.
			case '\u0016': // Center alignment.
				separator = true;
				// newAlign is 0 for left, 1 for right and 2 for center.
				newAlign = c - '\u0014';
				if (oldBehaviour && align == 1 && newAlign == 0 && minx > preAlignMinx) {
					newline = true;
				}
				if (align == 2 && newAlign != 2 && minx > preAlignMinx) {
					newline = true;
				}
				break;
				
			case ' ':
				// Spaces at the start of a line add no width, and a run of spaces counts as a
				// single space.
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
				// ix may reach slen, where c2 = -1 marks the end of the text as a word boundary.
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
							// Trailing spaces before a control character or newline are dropped
							// from the run.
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
					// d is the space left on the line, halved and rounded up for centering. For
					// example, maxx 200 and lastSpot 151 give 49, which becomes 25.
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
						// Each run moves down by half its spare height. For example, h2 20 and
						// font height 14 give +3.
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
				// Once the line is below a line-start image, the full width w is available again.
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
		
		// Extra lines are added so the last line reaches below the bottom of the final image.
		while (yy <= imgmaxy) {
			yy += fontY;
			p_tb_lines[line] = (short) yy;
			line++;
		}
		
		p_tb_stuffHeight = yy;
		p_tb_stuffCount = sp;
		p_tb_imageCount = ip;
		p_tb_realLineCount = line;
		
		// This is h divided by the average line height. For example, 300 px over 20 lines gives
		// 15, and h = 90 gives 6.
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
		
		// Scrolling is clamped so the last page still fills the box.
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
						font = tbi_getFont(p_tb_currenBoxId, style);
					}
				}
				else {
					style -= 16383;
					// Change color.
					gfx_setColor(style == 0 ? oldColor : tbi_getFontColor(p_tb_currenBoxId, style));
				}
				i++;
				continue;
			}
			
			iy = p_tb_stuff[i + 3] - frameLine;
			// Entries are laid out in increasing y, so drawing stops at the first one below the
			// limit. Style entries before that point are still applied.
			if (iy >= y2) {
				break;
			}
			
			// Runs cut off at the top are still drawn, and the clip hides the part outside the
			// box.
			if (iy > -p_tb_stuff[i + 5] && iy <= p_tb_boxSizeHeight) {
				iy += boxY;
				ix = boxX + p_tb_stuff[i + 2];
				int p_tmp = p_tb_stuff[i];
				CharSequence str = p_tb_text.subSequence(p_tmp, p_tb_stuff[i + 1] + p_tmp);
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
				tbi_drawImage(p_tb_currenBoxId, p_tb_images[i], ix, iy + boxY);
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
		// This converts a line index into a pixel scroll offset.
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
			// Text shorter than the border is centered vertically.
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
		
		// The border is added back so these fields describe the outer rectangle.
		p_tbBorderX = p_tbBorderX - borderW;
		p_tbBorderY = p_tbBorderY - borderH;
		p_tbBorderWidth = p_tbBorderWidth + (borderW * 2);
		p_tbBorderHeight = p_tbBorderHeight + (borderH * 2);
		p_tbFont = font;
		p_tbCurrentLine = 0;
	}
}
