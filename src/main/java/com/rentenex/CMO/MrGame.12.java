package com.rentenex.CMO;

import android.app.Activity;
import android.view.View;

public class MrGame extends Activity implements Runnable, View.OnTouchListener
{
	public static String [] p_allTexts = new String[99];

	public static int dynamic_X_RES;
	public static int dynamic_Y_RES;

	/////////////////////////////////////////////////////////////////////////////////////
	/// GAME OPTIONS ////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////////

	public static boolean p_inGame;

	// MrGame general options
	public static byte [] p_options;


	/////////////////////////////////////////////////////////////////////////////////////
	/// TOUCH INTERFACE /////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////////

	public static int p_pointer_x, p_pointer_y;

	public static class Actor {
		/**
		 * The mouse is always map_actors[0] and the catcher cursor always map_actors[1] (see
		 * logic_init). Every fixed index into map_actors below relies on that order.
		 */
		int drawCustomA;
		int drawCustomB;
		short drawType;
		int fp_kx;
		int fp_ky;
		int fp_startX;
		int fp_startY;
		short index;
		boolean isVisible;
		int moveDuration;
		int moveTimer;
		byte state;
		short type;
		int typeCustomA;
		int typeCustomB;
		short x;
		short y;
	}

	// Tutorial popups: shown flags, following tutorial (-1 for none) and text ids
	public static boolean [] tutorial_shownArray;
	public static int [] tutorial_nextTutorArray;
	public static int [] tutorial_textsArray;

	/**
	 * Shows the first unshown tutorial, starting at id. A chain is walked by id++, not through the
	 * stored next id, so chained tutorials must have consecutive ids. If id and every later link
	 * in its chain have been shown, nothing is shown and this returns false. id must be a valid
	 * index.
	 */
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
	
	public static int tutorial_currentPopup;

	public static void tutorial_showTutorial (int id) {
		tutorial_currentPopup = id;
		tutorial_shownArray [tutorial_currentPopup] = true;
		final String tutorialText = p_allTexts [tutorial_textsArray [tutorial_currentPopup]];
		logic_prepareTextBox (tutorialText);
	}

	public static boolean tutorial_tryNextTutorial() {
		// -1 ends the chain, and the caller then leaves the tutorial state.
		final int nextTutor = tutorial_nextTutorArray [tutorial_currentPopup];
		return nextTutor != -1 ? tutorial_tryShowTutorial(nextTutor) : false;
	}
	
	

  public static Actor slider_dummy;
  public static int p_tbBorderY;
  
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
  
   /**
    * The box starts one screen height above its resting place and slides down over 300. Example
    * with Y_RES 800 and p_tbBorderY 100: it starts at y = -700 and ends at 100. The x border is
    * X_RES / 8, so 60 for a width of 480.
    */
   public static void slider_startSlideDown() {
     
    final int X_RES = dynamic_X_RES, Y_RES = dynamic_Y_RES;
    final int tbBorderX = X_RES >> 3;
    final int tbBorderY = p_tbBorderY;
    
    slider_dummy.x = (short) tbBorderX;
    slider_dummy.y = (short) (tbBorderY - Y_RES);
    
    actor_startMovingTo(slider_dummy, tbBorderX, tbBorderY, 300);
    tb_setBorderedLocation(slider_dummy.x, slider_dummy.y);
  }
   
  /**
   * Returns true while the slide is still running.
   */
  public static boolean slider_isIdling() {
        return !actor_hasFinishedMoving(slider_dummy);
   }

	// Game mode: 0 = single player, 1 = hot seat
	public static int session_currentGameMode;
	public static boolean session_isGameStarted;
	public static boolean session_useAutoContinue;
	public static int session_spDifficulty;
	public static int session_htDifficulty;
	public static int session_spLevel;
	public static int session_htLevel;
	public static int session_htMouseWins;
	public static int session_htCatcherWins;
  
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

	/**
	 * With startNew false the hot-seat win counters are kept. This is how session_startRecentGame
	 * resumes a series.
	 */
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

	/**
	 * Returns -1 when the mode is neither 0 nor 1. The same holds for
	 * session_getCurrentDifficulty.
	 */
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

	/**
	 * Wins are counted only in hot seat. In single player, progress goes through progress_gameWon
	 * instead.
	 */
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
		paskaKasa = false;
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
        p_options[2] = (byte)1;
        mrg_saveOptions();
        session_useAutoContinue = false;
        persistence_saveData();
        logic_isInitialized = false;

		cursor_free();
		MouseCursor_free();
        mouse_free();
		anims_removeAllAnims();
	}

	// Animations for the happy/crying mouse
	public static int [] logic_happyAnimData;
	public static int [] logic_cryingAnimData;
	public static Actor logic_mouseHappy;
	public static Actor logic_mouseCrying;

	/**
	 * Because both fields are cleared after anims_add, every call loads both files again. Only the
	 * happy animation has its first entry forced to 1.
	 */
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
    
    /**
     * Difficulty picks the theme group: 0 to 6, 1 to 4, 2 to 5. Unloading uses the same table with
     * the current difficulty. The difficulty must not change between loading and unloading, or the
     * wrong group is freed.
     */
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

	/**
	 * Saves data before building the level. Difficulty picks the tile image: 0 to 2, 1 to 0, 2 to
	 * 1. The map is cleared after the decorations load and before the level loads.
	 */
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
            // Single player goes straight to the automatic mouse move (10) after the trap. Hot
            // seat hands control to the mouse player (9).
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
        
        // State 0 is the hot-seat intro and is used only for a freshly started hot-seat game.
        if(menu_newGameStarted && session_currentGameMode == 1) {
            logic_changeState( 0 );
        }
        else {
            logic_changeState( 1 );
        }
	}

	public static int logic_afterTrapPlacedState; // State in which we continue after the mouse's moment of introspection.
	
	// Pop ups and tutorials shown during a level
	public static boolean logic_useWelcomePopup;
	public static boolean logic_useCatcherPopup;
	public static boolean logic_useMousePopup;
	public static boolean logic_useCatcherTutorial;
	public static boolean logic_useMouseTutorial;

	public static int logic_gameState;
	public static boolean logic_isInitialized;
	public static int logic_trapTarget; // Cell we are placing a trap on
	public static int logic_mouseTarget; // Cell the mouse is moving to
	public static int logic_mouseTeasingReturnState;

	public static int logic_timeLeft; // The remaining time we use for different scenes

	public static boolean logic_isInMenu;
	public static boolean paskaKasa;
	public static boolean menu_newGameStarted;

	/**
	 * States: 0 hot-seat intro, 1 welcome, 2 catcher popup, 3 catcher tutorials, 4 catcher places
	 * trap, 5 mouse jump, 6 trap placed, 7 mouse popup, 8 mouse tutorials, 9 mouse player moves,
	 * 10 mouse moves, 11 catcher won, 12 mouse won, 13 all levels done, 14 hot-seat round over. A
	 * skipped state calls this method again from inside the switch, so cleanup and mrg_resetKeys
	 * run once per nested call.
	 */
	public static void logic_changeState (int s) 
	{
		// Store the old state if of any use
		int oldState = logic_gameState;
		
		// Clean up tasks
		switch (oldState) {
			// Leaving state 9 puts the mouse player's cursor back to state 0.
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
							// Single-player intro parameters are the level and the level count,
							// 70.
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
						String mouseIntoText = p_allTexts[76];
						logic_prepareTextBox (mouseIntoText);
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
					// When the jump animation ends, logic_tick switches to
					// logic_mouseTeasingReturnState.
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
						String mouseTut = p_allTexts[77];
						logic_prepareTextBox (mouseTut);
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
					// Counted down only after the mouse has finished moving. Then state 12 follows
					// if the target is a hole, otherwise the next round starts at state 2.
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
						// Below the last level, one of texts 81 to 84 is appended.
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
					StringBuffer handiText = new StringBuffer();
					if(session_currentGameMode == 0) {
						handiText.append( p_allTexts[ 85 ] );

						final int baseId = 85 + 1;
						// One of texts 86 to 91 is appended.
						final int randomId = baseId + rand() % 6;
						handiText.append( p_allTexts[randomId] );
					}
					else {
						handiText.append( p_allTexts[ 79 ] );
					}
					logic_prepareTextBox( handiText.toString() );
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

	public static int timedelta; // Non-fixed framerate!!

	public static void logic_keyPressed (int key)
	{
		switch (logic_gameState) {
			// The catcher cursor can be steered in these states, but only state 4 places a trap.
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
		// Any key except 350 shows the cursors again. Pointer releases hide them after a cell is
		// clicked.
		if (mrg_isKey(key, 350)) {resetCursorTimer = false;}
		if (resetCursorTimer) {logic_showCursors();}
			
	}

	

	public static boolean logic_showCursor;
	public static boolean MouseCursor_isVisible;

	public static void logic_keyReleased (int key)
	{
		// Pause and continue keys
		{
			boolean go = false;

			// Pause
			go |= mrg_isKey(key, 350) && mrg_isPointerOnSoftkey2();
			// Outside a game, key 54 only continues.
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
		
		// -1 means no cell was clicked. That happens for non-pointer keys or pointer positions
		// outside the map.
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

	/**
	 * States 5 and 13 cannot be paused.
	 */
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

			// Single player has no mouse tutorials and goes directly to the automatic move.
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
					// After the last mouse tutorial, play continues in the trap follow-up state
					// chosen in logic_startLevel.
					if (!retval) { logic_changeState( logic_afterTrapPlacedState ); }
				}
				break;
				
			
				
			case 11:
			{
                    // Level 70 is the last level: reaching it in either mode leads to state 13. A
                    // single-player win advances straight to the next level. A hot-seat win goes
                    // through state 14, which advances the level.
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
				// A single-player loss restarts the same level.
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
			
			// Returns false when this state has no continue action, so the caller can try other
			// handling.
			default: 
			return false;

		}
		
		return true;
	}

    public static Cell [] map_cells;
	
	public static Actor [] map_actors;

	public static boolean logic_tick() {

		slider_tick();
		
		// Returning from the menu lays out the current text again without hiding the catcher
		// cursor. This is done once per return.
		if (logic_isInMenu) {
			if (logic_gameState == 2 || logic_gameState == 7 || logic_gameState == 1 || logic_gameState == 0 || logic_gameState == 12 || logic_gameState == 11 ||logic_gameState == 14 || logic_gameState == 13 ) { // Update texts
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
					// The countdown is clamped at 0 so a large timedelta cannot leave it negative.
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

	public static String logic_textBoxText;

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

	public static void logic_prepareCheeseTextBox( String text , boolean addPic ) {
		 
			// The text is kept so logic_updateTextBox can lay it out again later.
			logic_textBoxText = text;
			
			 int borderX , borderY , txtWidth , txtHeight;
			
			int fontId = 3;
		
			int resX = dynamic_X_RES;
			int resY = dynamic_Y_RES;
			
			
			
			// The side borders are X_RES / 8 and the height is twice the distance from the top
			// limit to mid-screen, so the box is centred vertically. Example at 480x800 with top
			// limit 100: width 360, height 600.
			borderX = resX >> 3;
			borderY = emi_getTextboxTopLimit() << 0;
			
			txtWidth = resX - borderX - borderX;
			txtHeight = ( ( (resY>>1) - borderY) << 1 );
			
    		p_tb_makeBordered( fontId, text , borderX, borderY, txtWidth, txtHeight, 0, 0, 15, true);
    		p_tb_handleInput(-1, true);
		
			slider_startSlideDown();
		
			// Only a fresh box (addPic true) hides the catcher cursor. The mouse player's cursor
			// is hidden every time.
			if ( addPic ) {
				map_actors[1].isVisible = false;
			}
			MouseCursor_isVisible = false;
    
}
     
}
