package com.rentenex.CMO;

import android.app.Activity;
import android.view.View;

public class MrGame extends Activity implements Runnable, View.OnTouchListener
{
    public static int p_em_origScroll;
    public static int p_em_scroll;
    public static boolean p_em_scrolled;
    public static int p_em_textboxCurrentLine;

    public static int p_tbTextX;
    public static int p_tbTextY;
    public static int p_tbFont;

    public static int p_em_maxLines;
    public static boolean p_inGame;
    public static int customization_menuid;
    public static int customization_slotSlide;
    public static byte customization_slideState;
    public static int customization_slideStartTime;
    public static int customization_slideEndTime;

    public static int smoothtime;
    
    public static short[] p_indexTable2;
    public static byte[] p_options;
    public static String[] p_allTexts = new String[99];
    
    public static int[] p_em_menuStack = new int[5]; //menu stack
    public static int[] p_em_pointerStack = new int[5]; //pointer stack
    
    public static int p_em_currentMenuType;
    public static int p_em_currentMenuTopic;
    public static int p_em_currentMenuLength;
    public static int p_em_stackPos;
    public static int p_em_currentMenuPointer;
    public static int p_em_currentMenuScroll;
    public static int []p_em_currentMenuElements = new int[12];
    public static String p_em_currentMenuTextboxString;
    
    public static boolean p_game_menuInited;
    
    public static boolean p_em_gotoGame;
    
    public static int p_tb_lineCount;

	public static int p_tb_scroll;

    public static short[] p_tb_lines = new short[200];
    
    public static int p_pointer_x;
    public static int p_pointer_y;
    
    public static int dynamic_X_RES;
    public static int dynamic_Y_RES;

    // menu ids map through the table at 1370 to entries in the menu data at 1305;
    // element data starts at 1383 with 4 values per element
    public static int em_getMenuType(int menuId)
    {
    	// The top bit of the type word is the flag read by em_isCustomizationActive, so callers
    	// get only the low 15 bits.
    	int menuindex = p_indexTable2[1370 + menuId];
    	
    	return (short) ((p_indexTable2[1305 + menuindex + 0]) & 0x7FFF); // mask out the highest bit
    }
    
    public static boolean em_isCustomizationActive()
    {
        // Falls back to menu 0 while the menu system is not inited or the stack is empty, then
        // tests the top bit of that menu's type word.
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
    	
    	// The raw type word is compared here, so a menu with its top bit set counts as neither
    	// type and yields 0.
    	if(menutype == 0 || menutype == 5)
    	{
    		for(int i = 3; i < p_indexTable2[1305 + menuindex + 2] + 3; ++i)
    		{
    			int x = p_indexTable2[1305 + menuindex + i];

    			if(x != -1)
    			{
    				// An element whose third value is 2 is hidden, and -1 marks an empty slot.
    				// Both are skipped by the counters here and by the element list built in
    				// p_em_initCurrentMenu.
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
    
    /**
     * Returns the id of the index-th visible element, skipping entries as em_getMenuLength does,
     * or -1 when index is past the end.
     */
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
    	p_em_currentMenuType = (short) (p_indexTable2[1305 + menuindex + 0] & 0x7fff);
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
    		// Guarded so a zero height never divides. Non-splash menus recompute this value below.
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
    		// p_em_scroll is fixed point with 10 fraction bits and scrolls just far enough to show
    		// the pointer on the last visible line. Example: pointer 7, 5 lines of 20 px give
    		// (7-5+1)*20 = 60 px, stored as 61440.
    		p_em_scroll = ((p_em_currentMenuPointer-p_em_maxLines+1)*menuelementheight) << 10;
    	}

    	// Clamp the first visible row so the pointer stays within [scroll, scroll + maxLines - 1].
    	// With pointer 7 and 5 lines the scroll becomes at least 3.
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
	    					// The array has 12 entries and this index is not bounded, so a menu
	    					// must have at most 12 visible elements.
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
	        	
	        	// If the pointer lands on an element whose state is not 0, move it to the first
	        	// state-0 element. When no such element exists, the pointer is kept.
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
	            
	            // Text menus reuse the count slot as the text source. 1 takes p_allTexts, 3 asks
	            // emi_getTextBoxText for ids below 256, and any other value leaves the box empty.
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
	            
				// The box starts an eighth of the width from the left and is three quarters wide.
				// A 480 px screen gives x 60 and width 360. Its height leaves 120 px free at the
				// bottom.
				p_tb_makeBordered(3, p_em_textboxText,
						dynamic_X_RES >> 3, emi_getTextboxTopLimit(), dynamic_X_RES
								- (dynamic_X_RES >> 3)
								- (dynamic_X_RES >> 3), dynamic_Y_RES
								- 120 - emi_getTextboxTopLimit(), 0,
						0, 15, false);
				
	        	p_tb_handleInput(-1, false);
	        	
	            p_em_textboxCurrentLine = 0;
	            // The whole textbox counts as one element.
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
            // Save the pointer before the push so em_popMenu can restore it. The stack has 5
            // entries and no bound check, so nesting deeper than 5 menus overflows it.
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
            	// At the top menu outside a game this acts like selecting element 4.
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
    	// Requires p_em_stackPos > 0, as em_back checks. Decrement first, so the pointer saved for
    	// the menu below is restored.
    	p_em_stackPos--;
        
        p_em_currentMenuPointer = p_em_pointerStack[p_em_stackPos];
        
        p_em_initCurrentMenu();
    }
    
    public static int em_getElementPosition(int menuid, int elementid)
    {
    	int menuindex = p_indexTable2[1370 + menuid];
    	
        // Scans the raw slots, empty ones included, so the result is a slot index and not a
        // visible position. Returns -1 when the element is absent.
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
    	
        // Shifts slots right within the fixed count and overwrites the last slot. That slot must
        // be empty (-1), or an id is lost. The count does not change.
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
        
        // Inserting before the slot that follows afterElement places the new element directly
        // after it.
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
        // Shifts left over the removed slot and marks the last slot -1. The slot count stays the
        // same.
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
            // em_getSelectWidth measures the element at the current pointer, so the pointer is
            // stepped through every element and then restored.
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

        // The arrow row is the bottom 69 px (y > Y - 70). With a 480 px wide screen and font
        // height 20, left hits x 221..229, right hits 251..259 and up/down hit 231..249. Points
        // exactly on a boundary hit nothing.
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
        		// Up and down split the row at its middle. On an 800 px screen the row starts at
        		// 731 and the split is 765, which hits neither arrow.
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
        // State 2 means no slide is running, so the offset is 0.
        customization_slideState = 2;
    }
    
    	
	public static boolean customization_isKeyPressed(int keyCode, int menuid) 
	{
		boolean ret = true;
		
        // Menu 4 consumes every key, even one that matches no action.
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
        // Scroll keys keep the textbox within its lines. Line offsets are shifted by 10 to match
        // the fixed-point scroll.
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
            // The slot changes once, when an outgoing slide (state 0) ends.
            if(customization_slideState == 0 && smoothtime >= customization_slideEndTime)
            {
            	customization_nextSlot();
            }
        	
            // Checked before the switch, so the frame that reaches the end time uses state 2 and a
            // zero offset.
            if(smoothtime >= customization_slideEndTime)
            {
            	customization_slideState = 2;
            }

            switch(customization_slideState)
            {
            case 0:
                // State 0 moves from 0 to the full width, and state 1 moves from minus the width
                // to 0. Example: width 480, start 1000, end 1500 and time 1250 give 240 and -240.
                // The slot image is drawn at X/2 minus this value.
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
        // Recorded even when the menu is not a slot splash.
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
    			url = url.substring(0, i) + url.substring(i+1, url.length()-i-1);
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
		// Menus 7 to 10 map to images 484 to 487. customization_makeIfSlotSplash gives them texts
		// 49 to 52.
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
			// The left soft key uses text 47, or 48 on menu 10. The right one is 46 on all four
			// splash menus.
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
	
}
