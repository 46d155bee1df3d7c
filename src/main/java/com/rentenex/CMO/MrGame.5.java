package com.rentenex.CMO;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.ViewAnimator;
import java.lang.reflect.Method;

public class MrGame
extends Activity
implements Runnable, View.OnTouchListener
{
	public static MrGame p_mrgame;

	//Resolution of the screen to be drawn to
    public static int dynamic_X_RES, dynamic_Y_RES;

    public static int p_lastCursorBlink;

    //Android version
    public static int p_android_api_version;
    public static ViewAnimator p_android_viewAnimator;
    public static RelativeLayout p_android_viewGroup;
    public static ImageView p_android_dimView;
    public static ColorDrawable p_android_dimRect;
    public static MrgView p_android_mrgView;
    public static LinearLayout p_android_linearLayout;

    public static EditText p_andtexinput_editText;
    public static TextView p_andtexinput_editCaption;
    public static Button  p_andtexinput_button;
    public static EditorCallback p_andtexinput_editorCallback;
    public static boolean p_andtexinput_doTextinput;

    public static VideoView p_andvideo_videoView;
    public static VideoCallback p_andvideo_videoCallback;
    public static boolean p_andvideo_videoPlaying, p_andvideo_videoCallback_called;

    @SuppressWarnings("deprecation")
	public void createViews()
    {
    	ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

    	p_android_viewGroup = new RelativeLayout(this);

    	p_android_dimView = new ImageView(this);
    	// Returning true consumes every touch, so input does not reach views under the dim layer.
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
    			Method mutateMethod = colorDrawableClass.getDeclaredMethod("mutate", new Class[]{IBinder.class});
    			mutateMethod.invoke(p_android_dimRect);
    		}
    		catch (Exception e) {}

    		// Alpha 164 of 255 makes the black layer about 64% opaque.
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
				// Closing input returns focus to the animator.
				p_andtexinput_doTextinput = false;
				p_android_viewAnimator.requestFocus();
			}
		});
        p_andtexinput_editorCallback = new EditorCallback();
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

		// Child 0 holds the game view and child 1 the video, so switching between them changes
		// which one is shown.
		p_android_viewAnimator.addView(p_android_viewGroup, 0, layoutParams);
		p_android_viewAnimator.addView(p_andvideo_videoView, 1, layoutParams);
    }



    @Override
	protected Dialog onCreateDialog(int id)
	{
		return super.onCreateDialog(id);
	}

    public static int timedelta, smoothtime = 0;

    public static boolean p_game_menuInited = false;
    public static int p_pointer_x = 0, p_pointer_y = 0, p_pointer_drag_y = 0, p_pointer_lastPress_y;
    public static boolean p_pointer_dragged = false, p_pointer_moved = false;
    public static String[] p_allTexts = new String[99];

    public static int[] p_em_menuStack = new int[5];
    public static int p_em_stackPos;
    public static int[] p_em_currentMenuElements = new int[12];
    public static byte[] p_options;
    public static int p_em_currentMenuType, p_em_currentMenuPointer, p_em_currentMenuLength,
               p_em_currentMenuTopic, p_em_currentMenuScroll;
    public static int p_em_confirmElement, p_em_specialStartMenu,
    		   p_em_textboxCurrentLine, p_tb_no_dragLine, p_em_cursorY,
    		   p_em_scroll, p_em_origScroll, p_em_maxLines,
    		   p_em_specialIngameMenu;
    public static String p_em_confirmText;
    public static boolean p_em_scrolled, p_em_gotoGame;
    public static int p_em_scrollVelocity, p_em_scrollTimeLeft;
    public static int tb_numPages, tb_lScrollLine;
    public static int p_tb_inputHandleFlags, p_tb_backupConfirmHandleFlags;
    public static boolean p_em_confirming;
    public static boolean p_inGame = false, p_gameIntroInited = false;
    public static boolean cursorBlink = false;
    public static boolean repaintScreen;
    public static int p_confirmationPage;
    public static short[] p_indexTable2;
    public static boolean p_em_introMode;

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
			// Option 0 starts at 0 and is set to 1 only when element 6 runs.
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
					// Checked again because p_customizationStuff may already have set the flag.
					if(!p_game_menuInited)
					{
						emi_init();
						p_game_menuInited = true;
					}
				}

				// The root menu is pushed first, so backing out of a special start menu returns to
				// it. Each special menu is shown once, then reset to -1.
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
			// The intro starts once, and not while a confirmation box is open.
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
					// A press must move at least 20 pixels before it counts as a drag. After that
					// p_em_scrolled stays true until the key is released, even if the pointer
					// comes back.
					if(dy <= -20 || dy >= 20 || p_em_scrolled)
					{
						//Drags on the list
						if(!p_em_scrolled)
						{
							// The base is captured only on the first drag frame, so the scroll
							// follows the total distance from the press point rather than adding
							// up frame deltas.
							p_em_origScroll = p_em_scroll;
						}

						// Velocity is this frame's change in fixed-point scroll. It keeps the list
						// moving after release.
						p_em_scrollVelocity = (p_em_origScroll + (dy << 10)) - p_em_scroll;

						// Scroll positions are fixed point with 10 fractional bits, so a drag of
						// dy pixels adds dy << 10; for example, 30 px becomes 30720. The upper
						// bound is clamped before the lower one, so a list shorter than
						// p_em_maxLines, whose bound is negative, settles at 0.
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
						// First advance the pointer until its element starts at or below the
						// scroll top. Then pull it back until its bottom fits within the
						// p_em_maxLines visible rows.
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

			    	// Momentum runs in fixed 10 ms steps, and leftover time carries into the next
			    	// frame, so the decay is the same at any frame rate.
			    	while(p_em_scrollTimeLeft > 10)
			    	{
			    		p_em_scroll += p_em_scrollVelocity;
			    		// Multiplying by 920/1024 keeps about 90% per step; for example, 1000
			    		// becomes 898 and then 806. Below 10 in either direction, which is under
			    		// 1/100 px, it snaps to 0 so the loop comes to rest.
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
		// Divides the fixed-point scroll by the element height, then drops the fraction to get the
		// top visible row. With height 20 and scroll 40960 (40 px), this gives 2048 >> 10 = 2.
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
			// The bottom 120 pixels are excluded here; the same margin bounds the confirmation
			// textbox.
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

					// A press exactly on the top limit is rejected by the > 0 test.
					if(pressedElement >= 0 && pressedElement < p_em_currentMenuLength
						&& py - emi_getTextboxTopLimit() > 0)
					{
						// Each element has a 4-short record at eid * 4 + 1383: type_l, type_h,
						// visibility, then a text index into p_allTexts. Only visibility 0 can be
						// selected.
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

				// The textbox line follows the drag relative to the line held when dragging began,
				// clamped to 0 through tb_lScrollLine.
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
		// With no element stored, yes and no just close the box without running an action or
		// restoring input flags.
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
		// Only type_h 1 needs confirmation. While a box is already open, this returns true and
		// passes the action through.
		if(!p_em_confirming && type_h == 1)
		{
			p_em_confirming = true;
			p_em_confirmElement = elementid;
			// Saved so that yes (11) or no (12) can restore the input flags once the box closes.
			p_tb_backupConfirmHandleFlags = p_tb_inputHandleFlags;

			//Fill the element's text into the confirmation text
			p_em_confirmText = txt_stringParam(p_allTexts[3], p_allTexts[p_indexTable2[elementid * 4 + 3 + 1383]], 1);

			// The box is inset by one eighth of the width on each side. At a width of 480, this
			// gives x = 60 and a width of 360.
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
				// Flips 0 and 1. Option 0 also restarts sound, so the change is heard at once.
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
			// The element is re-run while p_em_confirming is still true, so em_confirm returns
			// true and the action runs instead of opening another confirmation. Clearing the flag
			// first would reopen the box.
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

		// The intro groups are unloaded before menu_start loads group 2. Resetting keys afterwards
		// stops the key that ended the intro from acting in the menu.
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
				// Keeps the page within 0 to tb_numPages - 1.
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

					// Wraps around both ends and skips elements whose visibility is not 0. The
					// loop ends only when it reaches a visible element, so a menu needs at least
					// one.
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
					// Type 2 menus always return here, so the back key below is never handled for
					// them.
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
					// On the root menu, back resumes the game (8) when in game and exits the app
					// (4) otherwise. Deeper menus pop (10).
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
			if(!mrg_isKey(k, 196629) && p_em_stackPos >= 0)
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
						p_mrgame.keyPressed(301);
						p_mrgame.keyReleased(301);
						return;
					}
					else
					{
						if(emi_isPointerOnDownArrow())
						{
							p_mrgame.keyPressed(302);
							p_mrgame.keyReleased(302);
							return;
						}
					}
				}
			}

			if(p_pointer_y > dynamic_Y_RES - 1 - 69
				&& (!p_em_pointerSelect() || p_em_confirming))
			{
				// Releases in the bottom strip map to 305 on the left and 306 on the right. A dead
				// zone of one font height on each side of the centre maps to neither.
				if(p_pointer_x < (dynamic_X_RES >> 1) - gfx_getFontHeight(3))
				{
					p_mrgame.keyPressed(305);
				}
				else
				{
					if(p_pointer_x > (dynamic_X_RES >> 1) + gfx_getFontHeight(3))
					{
						p_mrgame.keyPressed(306);
					}
				}

				if(p_tb_inputHandleFlags == 0
					&& p_em_currentMenuType != 2)
					{
						//Press scroll area buttons
						if(p_em_isPointerOnArrow(1))
						{
							p_mrgame.keyPressed(304);
						}

						if(p_em_isPointerOnArrow(0))
						{
							p_mrgame.keyPressed(303);
						}
					}
			}
			else
			{
				if(!p_em_confirming && (p_em_currentMenuType == 0
					|| p_em_currentMenuType == 5) && p_em_pointerSelect())
				{
					p_mrgame.keyPressed(p_indexTable2[18] - 50);
					return;
				}
			}

			if(p_em_currentMenuType == 4)
			{
				p_mrgame.keyPressed(p_indexTable2[18] - 50);
			}
		}

		// Cleared on every release, so the next press starts as a tap until it passes the drag
		// threshold.
		p_em_scrolled = false;
	}

	public static void em_resetStack()
	{
		p_em_stackPos = -1;
	}

}
