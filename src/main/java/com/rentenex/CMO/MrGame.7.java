package com.rentenex.CMO;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;

public class MrGame extends Activity
implements Runnable, View.OnTouchListener
{
	//system, graphics, etc.
	public static int dynamic_X_RES;
	public static int dynamic_Y_RES;
	public static int p_pointer_x, p_pointer_y;
	public static Paint p_gfx_paint = new Paint();
	public static int p_clip_x = 0, p_clip_y = 0, p_clip_width = MrGame.dynamic_X_RES, p_clip_height = MrGame.dynamic_Y_RES;

	public static int p_tbTextX, p_tbTextY, p_tbBorderY;

	//texts
	public static String[] p_allTexts = new String[99];



	public static boolean p_em_introMode;



	public static String p_tb_text;
	public static short[] p_tb_lines = new short[200];
	public static int p_tb_changeTime, p_tb_scrollTime, p_tb_scrollHeight, p_tb_origScroll, p_tb_lineCount, smoothtime;
	public static int timedelta, p_tb_timeLeft, p_tb_scroll, p_tb_scrollVelocity, p_em_scroll;
	public static boolean p_tb_showScrollbar;
	public static boolean p_tb_pointerHandleRelease;
	public static int[] p_em_menuStack = new int[5];
	public static int[] p_em_currentMenuElements = new int[12];
	public static int p_em_currentMenuLength, p_em_currentMenuScroll, p_em_currentMenuType, p_em_currentMenuTopic;

	public static int p_em_currentMenuPointer, p_tb_pointerLastY, p_tb_pointerLastYSpeed, p_tb_pointerOrigScroll, p_pointer_lastPress_y;
	public static boolean p_tb_pointerPressedInside, p_em_confirming;

	public static int p_em_maxLines, p_em_cursorY, p_em_stackPos;

	public static short[] p_indexTable2;
public static boolean p_game_menuInited;
public static boolean p_mainGroupsLoaded;
public static boolean p_inGame;
	public static boolean p_lb_fillScreen;
	public static int p_tbCurrentLine, p_tb_inputHandleFlags, p_tbBackupHandleFlags;

	public static byte[] p_options;

	public static byte customization_slideState;
	public static int customization_slideStartTime, customization_slideEndTime;

	public static void customization_slideSlotOut()
	{
		customization_slideStartTime = smoothtime;
		// Both slides last 300 smoothtime units from now. State 0 is sliding out and 1 is sliding
		// in.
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
		// The stack top has to be read before em_popMenu changes it.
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
			// Every key is consumed while a splash menu is showing, even keys not handled above.
			return true;
		}
		return false;
	}
	
	
	public static void customization_launchSlotBrowser( int menuid )
	{
		// Menus 7..10 map to texts 53..56. Any other id opens nothing.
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
		// -1 counts as a customization menu along with the slot menus 7..10.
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
		// Only list menus (types 0 and 5) get a cursor. -1 hides it, and it is also hidden while
		// confirming.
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
		// This is ceiling division so the thumb never rounds to zero. For example, sb_h 400,
		// viewport 300, max 1200 gives 100; with max 1100 it gives 109 + 1.
		int sb_realh = sb_h * viewport / viewportMax + ((sb_h * viewport % viewportMax) == 0 ? 0 : 1);
		
		p_gfx_paint.setAntiAlias( true );
		// Round caps are drawn at the top and bottom of the thumb. The rectangle is shifted by
		// half the cap size so it joins their centres.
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
		// No icons are returned before the main groups are loaded.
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
			// When an icon was drawn, its text is dropped so the label is not painted over it.
			if(p_em_paintSoftkeyIcon1(select_text_index))
				select_text_index = -1;
			if(p_em_paintSoftkeyIcon2(back_text_index ))
				back_text_index = -1;
			
			boolean lsk = false, rsk = false;
			// Pointer presses in the bottom 69 rows highlight the left or right label. There is a
			// dead zone one font height wide on each side of the centre.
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
			// Back text is 5 inside a submenu. At the root it is 8 in game and 7 otherwise.
			back_text = ( p_em_stackPos > 0 ? 5 : ((p_inGame) ? 8 : 7) );
			
			switch(p_em_currentMenuType)
			{
				case 0: //paint vertical menu
					// The caller's clip is saved so it can be restored after drawing the clipped
					// list.
					ocx = p_clip_x;
					ocy = p_clip_y;
					ocw = p_clip_width;
					och = p_clip_height;
					gfx_setClip(0, emi_getTextboxTopLimit(), dynamic_X_RES, (dynamic_Y_RES - 120 - emi_getTextboxTopLimit() + 1));
					
					for (i = 0; i < p_em_currentMenuLength; i++)
					{
						// Each element has four shorts starting at 1383: type, option index,
						// visibility, and text index.
						elementid = (int)p_em_currentMenuElements[i] << 2;
						type_l = p_indexTable2[elementid + 1383];
						type_h = p_indexTable2[elementid + 1 + 1383];
						visibility = p_indexTable2[elementid + 2 + 1383];
						textindex = p_indexTable2[elementid + 3 + 1383];
						text = p_allTexts[textindex];
						color = 0xFAFF6B;
						
						// Type 4 toggles show texts 9 or 10 depending on whether the option equals
						// 1.
						if (type_l == 4)
						{
							text += " : ";
							if (p_options[type_h] == 1)
								text += p_allTexts[9];
							else
								text += p_allTexts[10];
						}
						
						// Visibility 1 greys the entry out, and such an entry never sets the
						// select softkey.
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
					// More remains below while the scroll is under the hidden rows' height in
					// 1/1024 units.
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
						// The scrollbar shows for one frame only. The scroll updates set this flag
						// again while motion continues.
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
						elementid = (int)p_em_currentMenuElements[i] << 2;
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
			
			
			// The pressed image is used only while highlighted and when one exists.
			if(!highlight || imgHl == -1)
				imgHl = img;
			
			gfx_drawImage(imgHl, x, y, align, 0);
			return true;
		}
		return false;
	}
	public static boolean p_em_isPointerOnSoftkeyIcon(int align)
	{
		int w = 0;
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
		// Clearing the timed target keeps the idle branch from jumping back once momentum stops.
		p_tb_scrollHeight = 0;
	}
	
	public static void p_tb_setScroll(int scroll)
	{
		p_tb_scroll = scroll;
		p_tb_clampScroll();
		// This sets the rest position to the clamped value, so the next idle update leaves the
		// scroll where it is.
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
		// Needs p_tb_lineCount > 0; with no lines the index is -1 and this throws.
		int max = p_tb_lines[p_tb_lineCount - 1] << 10;
		return (max);
	}
	
	public static void p_tb_updateSmoothScroll()
	{
		if(p_tb_text != null)
		{
			// A zero scrollTime always takes this branch, so the division by p_tb_scrollTime below
			// never divides by zero.
			if(p_tb_changeTime + p_tb_scrollTime <= smoothtime || p_tb_scrollTime == 0)
			{
				if(p_tb_scrollVelocity != 0)
				{
					p_tb_timeLeft += timedelta;
					// Momentum runs in fixed 10-tick steps, so the decay does not depend on frame
					// rate. Leftover time carries over to the next call.
					while(p_tb_timeLeft > 10)
					{
						p_tb_scroll += p_tb_scrollVelocity;
						p_tb_origScroll = p_tb_scroll;
						// Each step keeps 920/1024 (about 0.9) of the velocity. Once it is within
						// ±10 it snaps to 0, ending the glide.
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
					// With no velocity and no timed scroll running, this holds the rest position.
					// For that to work, every path that moves the scroll must reset origScroll or
					// scrollHeight.
					p_tb_scroll = p_tb_origScroll + p_tb_scrollHeight;
				}
				p_tb_clampScroll();
				for (int i = 0; i < p_tb_lineCount; i++)
				{
					// This reads p_tb_lines[i + 1] even for the last line, so p_tb_lines needs a
					// valid entry after p_tb_lineCount - 1 and p_tb_lineCount must stay below 200.
					if (p_tb_lines[i] <= (p_tb_scroll >> 10) && p_tb_lines[i + 1] > (p_tb_scroll >> 10))
					{
						p_tbCurrentLine = i;
						break;
					}
				}
			}
			else
			{
				// Eased timed scroll over a span T: the offset is mirrored around T/2 so motion
				// speeds up and then slows down. With T=300: dt=75 gives 37/300 of the distance,
				// dt=150 gives exactly half, and dt=300 gives all of it.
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
			// Keys only add momentum when no timed scroll is running. Each direction stops adding
			// at its own limit.
			if(mrg_isKey(131086) && !p_tb_isScrolling() && p_tb_scroll > 0)
				p_tb_addVelocity(-timedelta * 48);
			if(mrg_isKey(131088) && !p_tb_isScrolling() && p_tb_lineCount > 0 && p_tb_scroll < (p_tb_lines[p_tb_lineCount - 1] << 10))
				p_tb_addVelocity(timedelta * 48);
		}
		
		if((p_tb_inputHandleFlags & 2) != 0)
		{
			// Flag bit 4 turns on the arrow hot-spots. A press that began inside the text takes
			// the drag branch instead.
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
				// Dragging the pointer upward scrolls the content down. The pixel delta is shifted
				// into 1/1024 units.
				p_tb_setScroll(p_tb_pointerOrigScroll + ((p_pointer_lastPress_y - p_pointer_y) << 10));
				p_tb_pointerLastYSpeed = p_tb_pointerLastY - p_pointer_y;
				p_tb_pointerLastY = p_pointer_y;
				p_tb_pointerHandleRelease = true;
				p_tb_showScrollbar = true;
			}
			else if(p_tb_pointerHandleRelease)
			{
				// On release, the last per-frame pointer movement becomes the glide velocity in
				// scroll units.
				p_tb_addVelocity(p_tb_pointerLastYSpeed << 10);
				p_tb_pointerHandleRelease = false;
			}
		}
	}
	
}
