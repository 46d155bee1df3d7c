package com.rentenex.CMO;

import android.app.Activity;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

public class MrGame extends Activity implements Runnable, View.OnTouchListener
{
	public static int smoothtime;
	public static Random rand_randomi;
	public static int[] p_mersenne_data;
	public static int p_mersenne_index;
	public static boolean p_mainGroupsLoaded;
	public static byte[] p_indexTable1; // 8 bit ints
	public static short[] p_indexTable2; // 16 bit ints
	public static String[] p_allTexts = new String[99];
	public static short[] p_tb_lines = new short[200];
	public static int p_tbTextX, p_tbTextY, p_tbBorderX, p_tbBorderY, p_tb_boxSizeHeight; // In pixels
	public static int p_tb_scroll, p_tb_realLineCount, p_tbCurrentLine;
	public static ByteArrayOutputStream p_be_byteStream;
	public static DataOutputStream p_be_dataStream;
	public static ByteArrayInputStream p_bd_byteStream;
	public static DataInputStream p_bd_dataStream;
	public static int	dynamic_X_RES, dynamic_Y_RES, loadingBarX, session_spDifficulty, session_spLevel,
						progress_unlockedEasyLevels, progress_unlockedMediumLevels, progress_unlockedHardLevels,
						stats_trapsSet, stats_gamesWon, stats_gamesLost, stats_multiplierMatchesPlayed, menu_difficultySelected,
						session_htDifficulty, session_htLevel, session_htMouseWins, session_htCatcherWins, tb_lScrollLine, lastLoadingTime, mouseCounter;
	public static int[] statNames, statValues;
	public static boolean session_isGameStarted, session_useAutoContinue;
	public static boolean[] tutorial_shownArray;
	public static int session_currentGameMode;
	
	public static class Actor
	{
		int fp_startX, fp_startY, fp_kx, fp_ky, moveDuration, moveTimer, typeCustomA, typeCustomB, drawCustomA, drawCustomB;
		byte state;
		short x, y, type, drawType, index;
		boolean isVisible;
	}
	
	public static Cell[] map_cells;
	public static Actor[] map_actors;
	public static int[] mouse_idleAnimData, mouse_jumpCellAnimData, mouse_jumpHoleAnimData;
	
	public static boolean p_tb_changeLine(int direction)
	{
		boolean ret = true;
		
		// Moving up while resting between lines first realigns to the current line instead of
		// stepping. Any other direction value falls through to rescrolling to the current line.
		if(direction == 4 && (p_tb_scroll & ((1 << 10) - 1)) != 0 && !p_tb_isScrolling())
		{
			int misalignment;
			
			// Scroll positions are fixed point with 10 fraction bits (line offset << 10). For
			// example, a line at 40 is 40960, so a scroll of 41000 gives a misalignment of 40 and
			// a 250 ms scroll of -40 back to the line start.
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
				// Reaching the end without overflowing the box means the rest already fits, so
				// there is no scroll and the result is false.
				if(i >= p_tb_realLineCount) break;
				if(p_tb_lines[i] - p_tb_lines[p_tbCurrentLine] > p_tb_boxSizeHeight || i > tb_lScrollLine) 
				{
					// Back off to the last line that still fits. If that is the current line, step
					// one anyway so paging always moves.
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
			// At the first line there is nothing to page back to, so the result is false.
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
				// If the line just above the old top is already more than a box height away, still
				// move up one line.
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
		// The border moves by the same delta as the text, keeping their offset. For example, text
		// (10,10) and border (6,6) moved to (20,15) give a border at (16,11).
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
		
		// A font's glyph codes lie between its table offset and the next font's, so font + 1 must
		// also have an entry. Font ids start at 3 in these tables.
		for(i = 0;i < p_indexTable2[font + 1 - 3 + 43] - p_indexTable2[font - 3 + 43];i++)
			if(p_indexTable2[p_indexTable2[font - 3 + 43] + i + 46] == c) return i;
		// Unknown characters fall back to glyph index 0.
		return 0;
	}
	
	public static int p_bmfont_stringWidth(int font, CharSequence s)
	{
		int i, ci, w;
		
		w = 0;
		// A null string measures 0; p_bmfont_drawString has no such check.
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
			// An image index of 0 means the glyph has no image, but the pen still advances.
			if(ind > 0) gfx_drawImage(ind - 1, x + p_indexTable1[p_indexTable2[font - 3 + 37] + ci + 516], y + p_indexTable1[p_indexTable2[font - 3 + 40] + ci + 1032], 20, 0);
			x += p_indexTable1[p_indexTable2[font - 3 + 34] + ci + 0];
		}
	}
	
	// Mersenne Twister pseudo-random number generator
	public static void mersenneInit()
	{
		// Seeded in whole seconds, so two inits within the same second repeat the same sequence.
		mersenneInit((int)(System.currentTimeMillis() / 1000l));
	}
	
	public static void mersenneInit(int seed)
	{
		p_mersenne_data = new int[624];
		p_mersenne_data[0] = seed & 0xFFFFFFFF;
		// Leaves p_mersenne_index at 624, so the first mersenneGet regenerates the whole state
		// block before returning a value.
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
	
	/**
	 * Needs mersenneInit first; after mersenneFree the state array is null.
	 */
	public static int mersenneGet()
	{
		int y, kk;
		int[] mag = {0x0, 0x9908b0df};
		
		if(p_mersenne_index >= 624)
		{
			for(kk = 0;kk < 227;kk++)
			{
				y = (p_mersenne_data[kk] & 0x8000000) | (p_mersenne_data[kk + 1] & 0x7fffffff);
				// Shift binds tighter than ^, so this is data[kk + 397] ^ (y >> 1) ^ mag[y & 1].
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
		// Shifts bind tighter than &, so each mask applies to the shifted value.
		y ^= y << 7 & 0x9d2c5680;
		y ^= y << 15 & 0xefc60000;
		y ^= y >> 18;
		return y;
	}
	
	public static int rand()
	{
		if(rand_randomi == null) rand_randomi = new Random();
		// Clearing the sign bit keeps results in 0..2^31-1.
		return rand_randomi.nextInt() & 0x7fffffff;
	}
	
	/**
	 * Draws numBlocks horizontal bands from top to bottom, with the colour stepping linearly from
	 * col1 to col2.
	 */
	public static void horizGradient(int x, int y, int w, int h, int col1, int col2, int numBlocks)
	{
		int r1, g1, b1, r2, g2, b2, dr, dg, db, ddy, yi, yi2;
		
		// Fully off-screen or negative-size areas draw nothing; rows below the screen are cut off
		// by the loop test.
		if(x >= dynamic_X_RES || x + w < 0 || y >= dynamic_Y_RES || y + h < 0 || w < 0 || h < 0) return;
		// Positions and channels carry 8 fraction bits, and numBlocks must be nonzero. For
		// example, h=100 and numBlocks=4 give ddy=6400 (25 px), and each band is 26 px tall so
		// truncation leaves no gaps.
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
			// With 8.8 channels, red's integer part lands at bits 16..23 after << 8, green's is
			// already at 8..15, and blue needs >> 8.
			gfx_setColor(((r1 << 8) & 0xFF0000) | (g1 & 0xFF00) | ((b1 >> 8) & 0xFF));
			gfx_fillRect(x, yi >> 8, w, yi2);
			r1 += dr;
			g1 += dg;
			b1 += db;
		}
	}
	
	public static void	game_loadingCallback(int callerID, int objectid)
	{
		// If smoothtime went backwards, the stamp is rewound so the next call repaints.
		if(lastLoadingTime > smoothtime) lastLoadingTime = smoothtime - 1000;
		// Limits forced repaints during loading to one per 250 ms of smoothtime.
		if(smoothtime - lastLoadingTime > 250)
		{
			mrg_forcePaintNow();
			lastLoadingTime = smoothtime;
		}
	}
	
	public static void game_forcedPaint()
	{
		int loadingBarW, loadingBarH, loadingBarT, loadingBarLeft, loadingBarY, loadingDelta;
		
		// Cycles 0, 1, 2 per paint; any out-of-range value restarts at 0.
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
			// Image 1 takes one of three positions relative to image 0, chosen by mouseCounter.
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
			// The red block is clipped to the bar, so it can run past the right edge before
			// wrapping.
			gfx_setClip(loadingBarLeft, loadingBarY, loadingBarW, loadingBarH);
			gfx_setColor(0xFF0000);
			gfx_fillRect(loadingBarX + loadingBarLeft, loadingBarY, dynamic_X_RES >> 4, loadingBarH);
			gfx_setClip(0, 0, dynamic_X_RES, dynamic_Y_RES);
			// The block steps X_RES/16 per paint and wraps after passing the bar width. For
			// example, X_RES 480 gives a 320 px bar and 30 px steps.
			loadingBarX += dynamic_X_RES >> 4;
			if(loadingBarX > loadingBarW) loadingBarX = 0;
		}
	}
	
	public static void stats_init()
	{
		// Zeroes the counters, so any stats already loaded are lost.
		stats_reset();
		statNames = new int[5];
		// Text ids for each stat; their order must match statValues in stats_updateStatsArrays.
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
		stats_multiplierMatchesPlayed = 0;
	}
	
	public static void stats_trapPlaced()
	{
		stats_trapsSet++;
	}
	
	public static void stats_gameWon(int gameMode)
	{
		// Mode 0 counts wins and losses, mode 1 counts a match either way, and other modes are not
		// counted.
		if(gameMode == 0) stats_gamesWon++;
		else if(gameMode == 1) stats_multiplierMatchesPlayed++;
	}
	
	public static void stats_gameLost(int gameMode)
	{
		if(gameMode == 0) stats_gamesLost++;
		else if(gameMode == 1) stats_multiplierMatchesPlayed++;
	}
	
	public static void stats_multiplierGameEnded()
	{
		stats_multiplierMatchesPlayed++;
	}
	
	public static void stats_updateStatsArrays()
	{
		int totalGames, ratio;
		
		totalGames = stats_gamesWon + stats_gamesLost;
		// Integer percent, truncated, so 2 wins and 1 loss give 66. With no games the ratio is 0,
		// avoiding division by zero.
		ratio = (totalGames == 0) ? 0 : ((stats_gamesWon * 100) / totalGames);
		statValues[0] = stats_trapsSet;
		statValues[1] = stats_gamesWon;
		statValues[2] = stats_gamesLost;
		statValues[3] = ratio;
		statValues[4] = stats_multiplierMatchesPlayed;
	}
	
	public static String stats_getStatsText()
	{
		StringBuffer buff;
		int i, points, rank, rankText;
		String stat;
		
		stats_updateStatsArrays();
		buff = new StringBuffer();
		points = stats_trapsSet * 1;
		// Traps score 1, wins 25 and losses 5. For example, 10 traps, 20 wins and 8 losses give
		// 550, which is rank 2 and text 68.
		points += stats_gamesWon * 25;
		points += stats_gamesLost * 5;
		buff.append(p_allTexts[65]);
		rank = stats_getRank(points);
		// Rank texts run from 66 to 73, one for each rank 0..7.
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
		
		// Thresholds are strict: 100 points is rank 0 and 101 is rank 1.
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
		
		// Winning a level unlocks the next one; the count never decreases.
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
		// An unknown difficulty yields 0, so only levels <= 0 pass.
		return (level <= unlockedLevels);
	}
	
	public static void persistence_saveData()
	{	
		byte[] data;
		
		try
		{
			p_be_byteStream = new ByteArrayOutputStream();
			p_be_dataStream = new DataOutputStream(p_be_byteStream);
			// Field order and widths must match persistence_loadData exactly. Session values are
			// written as single bytes, so values above 127 read back negative. Any exception drops
			// the whole save silently.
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
			p_be_dataStream.writeInt(stats_multiplierMatchesPlayed);
			p_be_dataStream.writeBoolean(session_useAutoContinue);
			// tutorial_shownArray must hold at least 4 entries.
			for(int i=0; i<4; i++) {
				p_be_dataStream.writeBoolean(tutorial_shownArray[i]);
			}
			
			data = p_be_byteStream.toByteArray();
			p_be_byteStream = null;
			p_be_dataStream = null;
			// Must be the same record name as in persistence_loadData.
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
				// If the record is short or unreadable, fields read before the failure keep their
				// loaded values and the rest keep their current ones.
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
				stats_multiplierMatchesPlayed = p_bd_dataStream.readInt();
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
		// Also applies when no record exists, so each difficulty always has at least one level.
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
		// The cursor keeps its cell index in typeCustomA.
		isInShort = map_cells[currentCellIndex].isInShort;
		// Up/down is checked last, so it overrides left/right when both are pressed. The direction
		// index also depends on the current cell's isInShort flag.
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
		// With forceMouseAdjacency, the cursor moves only if the target is the cell of
		// map_actors[0] or one of its six neighbours. Negative neighbour indices are skipped.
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
}
