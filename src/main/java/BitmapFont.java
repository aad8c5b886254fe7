/*
 * Draws and measures text either from a glyph image sheet or, when graphicFile is null, from a
 * bold medium proportional system font drawn in gold over a one-pixel dark shadow. For the sheet,
 * a 256-entry byte table maps a character code to its frame index. measure gives the widths that
 * wrap uses to break lines and that draw uses to center text.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class BitmapFont
{
	private ImageSequence sheet;
	public int spacing;
	private int spaceWidth;
	private byte[] charMap;
	
	public int lineHeight;
	
	public Font font;
	
	public BitmapFont(String graphicFile, String letterSet, int spaceWidth, int spacing)
	{
		int i;
		char[] chars;
		
		if(graphicFile != null)
		{
			sheet = ImageSequence.loadCached(graphicFile, 0, null);

			charMap = new byte[256];
			
			if(GameCanvas.debug)
			{
				for(i = 0; i < 256; i++)
				{
					charMap[i] = -1;
				}
			}
			
			// Every letterSet character must be below 256 to index charMap, and its position in
			// letterSet becomes its frame number.
			chars = letterSet.toCharArray();
			for(i = 0; i < chars.length; i++)
			{
				charMap[chars[i]] = (byte)i;
			}
			
			// Copies the entries for 'A' to 'Z' onto 'a' to 'z', so lowercase text draws with the
			// uppercase glyphs.
			System.arraycopy(charMap, 'A', charMap, 'a', 'Z' - 'A' + 1);
	
			this.spaceWidth = spaceWidth;
			this.spacing = spacing;
			lineHeight = sheet.height;
		}
		else
		{
			font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
			lineHeight = font.getHeight();
		}
	}
	
	/**
	 * The scan jumps from one break character (space, '@', '.', newline) to the next and measures
	 * the line so far. While the line fits, the last space and the position just after the last
	 * '@' or '.' are remembered. A line ends at a newline, at the end of text, or on overflow. On
	 * overflow it is cut at the space if one was seen, else after the mark, else at the end of the
	 * overflowing word. E.g. "AB CD" with room for "AB" only: end 2 fits, end 5 does not, so the
	 * line is "AB" and the next starts at 3.
	 */
	public final String[] wrap(String text, int maxWidth)
	{
		int i, j;
		int spaceBreak, markBreak, end, width;
		int lineCount, lineLimit, lineBlock, lineGrow;
		String[] lines;
		char[] chars;
		
		lineCount = 0;
		lineBlock = 10;
		lineLimit = 10;
		lineGrow = lineBlock * 4;
		lines = new String[lineLimit];
		
		chars = text.toCharArray();

		spaceBreak = i = markBreak = end = 0;
		
		while(true)
		{
			while(!(end >= chars.length || chars[end] == ' ' || chars[end] == '@' || chars[end] == '.' || chars[end] == '\n'))
			{
				end++;
			}
			
			
			width = measure(text.substring(i, end));
			
			if(width < maxWidth)
			{
				if(end < chars.length)
				{
					if(chars[end] == ' ')
					{
						spaceBreak = end;
					}
					if(chars[end] == '@' || chars[end] == '.')
					{
						markBreak = end + 1;
					}
					if(chars[end] == '\n')
					{
						spaceBreak = end;
					}
					else
					{
						end++;
						continue;
					}
				}
				else
				{
					spaceBreak = end;
				}
			}

			if(markBreak != i)
			{
				end = markBreak;
			}
			// This test runs after the markBreak test, so a space break wins over a mark break.
			if(spaceBreak != i)
			{
				end = spaceBreak;
			}

			lines[lineCount] = text.substring(i, end);
			
			// Trailing null or empty entries are dropped. If all entries are null or empty, i ends
			// at -1 and the array is kept whole.
			if(end >= chars.length)
			{
				//we've reached the end of the word
				for(i = lines.length - 1; i >= 0; i--)
				{
					if(lines[i] != null && lines[i].compareTo("") != 0)
					{
						break;
					}
				}
				
				if(i >= 0)
				{
					String[] trimmed = new String[i + 1];
					System.arraycopy(lines, 0, trimmed, 0, i + 1);
					lines = trimmed;
				}
				
				break;
			}
			i = end;
			if(chars[i] == ' ' || chars[i] == '\n')
			{
				i++;
			}
			end = spaceBreak = markBreak = i;

			lineCount++;
			// Capacity grows 10, 30, 70, then by 40 each time.
			if(lineCount >= lineLimit)
			{
				if(lineLimit < lineGrow)
				{
					lineBlock <<= 1;
				}
				lineLimit += lineBlock;
				
				j = lines.length;
				String[] grown = new String[lineLimit];
				System.arraycopy(lines, 0, grown, 0, j);
				lines = grown;
			}
		}

		return lines;
	}
	
	public final void draw(Graphics g, String text, int x, int y, boolean center)
	{
		int i;
		char[] chars;
		
		if(text.length() == 0)
		{
			return;
		}
		
		if(center)
		{
			x -= measure(text) >> 1;
		}
		
		if(sheet == null)
		{
			// With the system font, a first character code of 5 or less draws a fixed prompt
			// instead of the text. Codes 2 and 3 are bright only when GameCanvas.canConfirm is
			// set, 4 and 5 only when GameCanvas.canDelete is set, and 0 or 1 draw nothing.
			if(text.charAt(0) <= 5)
			{
				g.setFont(font);

				switch(text.charAt(0))
				{
				case 4:
				case 5:
					int anchor;
					
					anchor = Graphics.TOP | Graphics.LEFT;
					
					if(center)
					{
						anchor = Graphics.TOP | Graphics.HCENTER;
					}

					g.setColor(63, 50, 0);
					g.drawString("", x + 1, y + 1, anchor);
					
					if(GameCanvas.canDelete == false)
					{
						g.setColor(0x7F, 0x64, 0);
					}
					else
					{
						g.setColor(255, 200, 0);
					}
					g.drawString("", x, y, anchor);
					break;
				case 2:
				case 3:
					anchor = Graphics.TOP | Graphics.LEFT;
					
					if(center)
					{
						anchor = Graphics.TOP | Graphics.HCENTER;
					}

					g.setColor(63, 50, 0);
					g.drawString("", x + 1, y + 1, anchor);
					
					if(GameCanvas.canConfirm == false)
					{
						g.setColor(0x7F, 0x64, 0);
					}
					else
					{
						g.setColor(255, 200, 0);
					}
					g.drawString("", x, y, anchor);
					break;
				}
				
				return;
			}
			g.setFont(font);
			g.setColor(63, 50, 0);
			g.drawString(text, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
			g.setColor(255, 200, 0);
			g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
			return;
		}
		
		chars = text.toCharArray();
		
		for(i = 0; i < chars.length; i++)
		{
			int accent = -1;
			char ch = chars[i];
			
			if(chars[i] == ' ')
			{
				x += spaceWidth;
			}
			else
			{
				// Some characters from 0x80 up are drawn as a base glyph plus an accent glyph one
				// pixel higher.
				if(ch >= 0x80)
				{
					int index = "".indexOf(ch);
					
					if(index != -1)
					{
						ch = ("".charAt(index));
	
						accent = ("".charAt(index));
					}
				}
				
				// Only debug builds prefill charMap with -1, so only there is an unmapped
				// character reported and skipped.
				if(GameCanvas.debug && charMap[ch] == -1)
				{
					System.out.println("" + chars[i] + "" + chars[i] + "");
				}
				else
				{
					sheet.draw(g, charMap[ch], x, y);
					if(accent != -1)
					{
						sheet.draw(g, charMap[accent], x, y - 1);
					}
					x += spacing + sheet.frames[charMap[ch]].getWidth() + sheet.frameX[charMap[ch]];
				}
			}
		}
	}
	
	public final int measure(String text)
	{
		int i;
		int width;
		
		if(sheet == null)
		{
			return font.stringWidth(text);
		}
		
		width = 0;
		
		char[] chars = text.toCharArray();
		
		for(i = 0; i < chars.length; i++)
		{
			char ch = chars[i];
			if(chars[i] == ' ')
			{
				width += spaceWidth;
			}
			else
			{
				if(ch >= 0x80)
				{
					int index = "".indexOf(ch);
					
					if(index != -1)
					{
						ch = ("".charAt(index));
					}
				}

				if(GameCanvas.debug && charMap[ch] == -1)
				{
					System.out.println("" + chars[i] + "" + chars[i] + "");
				}
				else
				{
					// Spacing is added for every glyph except one at index 0. E.g. glyph widths 5
					// and 6 with spacing 1 measure 12, while draw advances x by 13.
					width += sheet.frames[charMap[ch]].getWidth() + sheet.frameX[charMap[ch]];
					if(i != 0)
					{
						width += spacing;
					}
				}
			}
		}
		
		return width;
	}
}
