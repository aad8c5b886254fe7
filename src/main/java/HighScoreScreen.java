/*
 * Holds an eight-place score table seeded with defaults, replaces it from the stored record when
 * one exists, and shows it through a ScrollMenu that rebuildList recreates after each change.
 * addScore inserts a score, rewrites the whole record in the format the constructor parses, then
 * rebuilds the list.
 */
import javax.microedition.lcdui.Graphics;

public class HighScoreScreen
{
	private static String recordName = "";
	private int[] scores = {800, 700, 600, 500, 400, 300, 200, 100};
	private String[] names = {"STELLA", "MIMI", "STELLA", "MIMI", "STELLA", "MIMI", "STELLA", "MIMI"};
	private static ScrollMenu list;
	
	public HighScoreScreen()
	{
		int i, j, k;
		byte[] bytes;

		bytes = GameCanvas.loadRecord(recordName);
		
		if(bytes != null)
		{
			k = 0;
			
			// Records are stored as name~score~ pairs, score digits least significant first
			for(i = 0; i < bytes.length; )
			{
				// The record must hold at most eight pairs to fit the arrays.
				names[k] = "";
			
				while(i < bytes.length && bytes[i] != '~')
				{
					names[k] += (char)bytes[i++];
				}
	
				i++;
				
				j = 1;
				scores[k] = 0;

				while(i < bytes.length && bytes[i] != '~')
				{
					// E.g. the stored digits "021" give 0*1 + 2*10 + 1*100 = 120.
					scores[k] += (bytes[i++] - '0') * j;
					j *= 10;
				}
	
				i++;
				k++;
			}
		}
		
		rebuildList();
	}
	
	public final void rebuildList()
	{
		int i;
		String[] words = new String[names.length];

		for(i = 0; i < names.length; i++)
		{
			// Rows read like "1. STELLA\t800".
			words[i] = (i + 1) + ". " + names[i] + "\t" + scores[i];
		}
		
		i = ((GameCanvas.screenHeight * 5 / 100) + GameScreen.font.getHeight() + 10);
		list = new ScrollMenu(GameCanvas.screenWidth * 2 / 100, i, GameCanvas.screenWidth * 96 / 100, GameCanvas.screenHeight - i - 20, words, false);
	}
	
	public final boolean isHighScore(int score)
	{
		int k;
		
		for(k = 0; k < scores.length; k++)
		{
			// The score must be strictly greater than some entry; ties do not qualify.
			if(score > scores[k])
			{
				return true;
			}
		}
		
		return false;
	}

	public final void paint(Graphics g)
	{
		list.draw(g);
	}

	public final void addScore(String name, int score)
	{
		int i, k, l, pos;
		String[] scoreStrings;
		byte[] bytes;
		
		pos = 0;
		
		for(k = 0; k < scores.length; k++)
		{
			// This is the first entry the new score beats. Entries from there down shift one
			// place, and the last entry falls off.
			if(score > scores[k])
			{
				pos = k;
				break;
			}
		}
		
		for(k = scores.length - 1; k >= pos + 1; k--)
		{
			names[k] = names[k - 1];
			scores[k] = scores[k - 1];
		}
		
		scores[pos] = score; 
		names[pos] = name;
		
		i = 0;
		scoreStrings = new String[scores.length];
		
		for(k = 0; k < scores.length; k++)
		{
			scoreStrings[k] = "";

			l = scores[k];
			
			// Digits are written least significant first to match the parser, so 120 becomes
			// "021".
			while(l > 0)
			{
				scoreStrings[k] += (char)('0' + (l % 10));
				l /= 10;
			}
			
			// Each field takes one extra byte for its '~' separator.
			i += scoreStrings[k].length() + 1;
		}
		
		for(k = 0; k < names.length; k++)
		{
			i += names[k].length() + 1;
		}
		
		bytes = new byte[i];
		
		i = 0;
		
		for(k = 0; k < names.length; k++)
		{
			for(l = 0; l < names[k].length(); l++)
			{
				bytes[i++] = (byte)names[k].charAt(l);
			}
			
			bytes[i++] = '~';
			
			for(l = 0; l < scoreStrings[k].length(); l++)
			{
				bytes[i++] = (byte)scoreStrings[k].charAt(l);
			}
			
			bytes[i++] = '~';
		}
		
		GameCanvas.saveRecord(recordName, bytes);
		rebuildList();
	}
	
	public final boolean update()
	{
		list.update();
		
		if(list.isSettled())
		{
			list.reset();
			// Once the list settles it is reset for next time, and false tells the caller this
			// screen is done.
			return false;
		}
		
		return true;
	}
}
