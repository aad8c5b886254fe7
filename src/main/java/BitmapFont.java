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
			
			chars = letterSet.toCharArray();
			for(i = 0; i < chars.length; i++)
			{
				charMap[chars[i]] = (byte)i;
			}
			
			System.arraycopy(charMap, 'A', charMap, 'a', 'Z' - 'A' + 1);
	
			this.spaceWidth = spaceWidth;
			this.spacing = spacing;
			lineHeight = sheet.height;
		}
		else
		{
			font = javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_PROPORTIONAL, javax.microedition.lcdui.Font.STYLE_BOLD, javax.microedition.lcdui.Font.SIZE_MEDIUM);
			lineHeight = font.getHeight();
		}
	}
	
	public final String[] wrap(String word, int maxWidth)
	{
		int i, j;
		int b, d, c, m;
		int wordCount, wordLimit, wordBlock, wordGrow;
		String[] r;
		char[] chars;
		
		wordCount = 0;
		wordBlock = 10;
		wordLimit = 10;
		wordGrow = wordBlock * 4;
		r = new String[wordLimit];
		
		chars = word.toCharArray();

		b = i = d = c = 0;
		
		while(true)
		{
			while(!(c >= chars.length || chars[c] == ' ' || chars[c] == '@' || chars[c] == '.' || chars[c] == '\n'))
			{
				c++;
			}
			
			
			m = measure(word.substring(i, c));
			
			if(m < maxWidth)
			{
				if(c < chars.length)
				{
					if(chars[c] == ' ')
					{
						b = c;
					}
					if(chars[c] == '@' || chars[c] == '.')
					{
						d = c + 1;
					}
					if(chars[c] == '\n')
					{
						b = c;
					}
					else
					{
						c++;
						continue;
					}
				}
				else
				{
					b = c;
				}
			}

			if(d != i)
			{
				c = d;
			}
			if(b != i)
			{
				c = b;
			}

			r[wordCount] = word.substring(i, c);
			
			if(c >= chars.length)
			{
				//we've reached the end of the word
				for(i = r.length - 1; i >= 0; i--)
				{
					if(r[i] != null && r[i].compareTo("") != 0)
					{
						break;
					}
				}
				
				if(i >= 0)
				{
					String[] trimmed = new String[i + 1];
					System.arraycopy(r, 0, trimmed, 0, i + 1);
					r = trimmed;
				}
				
				break;
			}
			i = c;
			if(chars[i] == ' ' || chars[i] == '\n')
			{
				i++;
			}
			c = b = d = i;

			wordCount++;
			if(wordCount >= wordLimit)
			{
				if(wordLimit < wordGrow)
				{
					wordBlock <<= 1;
				}
				wordLimit += wordBlock;
				
				j = r.length;
				String[] grown = new String[wordLimit];
				System.arraycopy(r, 0, grown, 0, j);
				r = grown;
			}
		}

		return r;
	}
	
	public final void draw(Graphics g, String word, int x, int y, boolean center)
	{
		int i;
		char[] chars;
		
		if(word.length() == 0)
		{
			return;
		}
		
		if(center)
		{
			x -= measure(word) >> 1;
		}
		
		if(sheet == null)
		{
			if(word.charAt(0) <= 5)
			{
				g.setFont(font);

				switch(word.charAt(0))
				{
				case 4:
				case 5:
					int anchor;
					
					anchor = javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT;
					
					if(center)
					{
						anchor = javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.HCENTER;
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
					anchor = javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT;
					
					if(center)
					{
						anchor = javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.HCENTER;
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
			g.drawString(word, x + 1, y + 1, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
			g.setColor(255, 200, 0);
			g.drawString(word, x, y, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
			return;
		}
		
		chars = word.toCharArray();
		
		for(i = 0; i < chars.length; i++)
		{
			int c2 = -1;
			char c3 = (char)chars[i];
			
			if(chars[i] == ' ')
			{
				x += spaceWidth;
			}
			else
			{
				if(c3 >= 0x80)
				{
					int index = "".indexOf(c3);
					
					if(index != -1)
					{
						c3 = ("".charAt(index));
	
						c2 = ("".charAt(index));
					}
				}
				
				if(GameCanvas.debug && charMap[c3] == -1)
				{
					System.out.println("" + chars[i] + "" + chars[i] + "");
				}
				else
				{
					sheet.draw(g, charMap[c3], x, y);
					if(c2 != -1)
					{
						sheet.draw(g, charMap[c2], x, y - 1);
					}
					x += spacing + sheet.frames[charMap[c3]].getWidth() + sheet.frameX[charMap[c3]];
				}
			}
		}
	}
	
	public final int measure(String word)
	{
		int i;
		int c;
		
		if(sheet == null)
		{
			return font.stringWidth(word);
		}
		
		c = 0;
		
		char[] chars = word.toCharArray();
		
		for(i = 0; i < chars.length; i++)
		{
			char c3 = (char)chars[i];
			if(chars[i] == ' ')
			{
				c += spaceWidth;
			}
			else
			{
				if(c3 >= 0x80)
				{
					int index = "".indexOf(c3);
					
					if(index != -1)
					{
						c3 = ("".charAt(index));
					}
				}

				if(GameCanvas.debug && charMap[c3] == -1)
				{
					System.out.println("" + chars[i] + "" + chars[i] + "");
				}
				else
				{
					c += sheet.frames[charMap[c3]].getWidth() + sheet.frameX[charMap[c3]];
					if(i != 0)
					{
						c += spacing;
					}
				}
			}
		}
		
		return c;
	}
}
