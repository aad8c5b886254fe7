/*
 * Builds and animates a scrolling sky. The constructor tiles a strip, recoloured by a style
 * palette, into one static image and places six cloud layers at random positions. update() moves
 * each layer left and respawns it past the right edge once it has left the screen. paint() draws
 * the sky image, fills the area below it with a solid colour, then draws the clouds. Positions and
 * speeds use 14 fraction bits, so 16384 is one pixel.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SkyBackground
{

	/**
	 * Base top in pixels for each cloud type 0 to 3. A layer's top is this value minus 8 plus a
	 * random 0 to 15, so type 0 lands between 10 and 25 px.
	 */
	private static final int[] LAYER_HEIGHTS = new int[]
	{
		18, 43, 64, 93
	};

	private static final byte[] SKY_PALETTES[] = new byte[][]
	{
		{
			113, -85, -59, -88, -49, -37, -60, -31, -26, -115, -67, -48, -74, -40, -31, -46, -22, -20
		}, {
			-29, -122, 76, -13, -78, 81, -5, -56, 83, -21, 
			-100, 78, -9, -67, 82, -31, -38, 74
		}, {
			-102, 0, 0, -53, 84, 46, -28, 126, 69, -77, 42,
			23, -40, 105, 58, -16, -109, 81
		}, {
			-65, 99, 122, -39, -103, -96, -25, -78, -82, -53, 
			-128, -109, -32, -91, -89, -19, -66, -75
		}, {
			113, -85, -59, -88, -49, -37, -60, -31, -26, -115, 
			-67, -48, -74, -40, -31, -46, -22, -20
		}, {
			63, 70, 67, 119, 117, 120, -81, -92, -83, 91, 
			93, 93, -109, -116, -110, -53, -68, -47
		}
	};
	/**
	 * Chosen per style the same way as SKY_PALETTES and handed to each cloud image as its palette.
	 */
	private static final byte[] CLOUD_PALETTE[];

	static 
	{
		CLOUD_PALETTE = (new byte[][]
		{
			{
				0, 0, 0, -116, -66, -44, -76, -38, -28, -44, 
				-22, -20, -36, -14, -12, -4, -2, -4
			}, {
				0, 0, 0, -19, -104, 107, -35, -114, 34, -31, 
				-94, 53, -27, -74, 72, -23, -53, 92
			}, {
				0, 0, 0, -16, -127, -127, -50, 99, 108, -36, 
				-127, 127, -22, -98, -110, -8, -68, -90
			}, {
				0, 0, 0, -36, -61, -24, -28, -47, -19, -20, 
				-32, -14, -12, -17, -9, -4, -2, -4
			}, {
				0, 0, 0, -116, -66, -44, -76, -38, -28, -44, 
				-22, -20, -36, -14, -12, -4, -2, -4
			}, {
				0, 0, 0, -97, 122, -79, 98, -123, -96, 127, 
				-92, -75, -100, -62, -55, -71, -31, -34
			}
		});
	}
	
	public int skyColor;
	private ImageSequence clouds[];
	private int layerX[];
	private int layerY[];
	private int layerSpeed[];
	private int layerType[];
	/**
	 * Shared by every instance and created once, at the first construction's screen width; later
	 * constructions paint over it.
	 */
	private static Image skyImage;

	public SkyBackground(int styleID, boolean boss) 
	{
		ImageSequence skyStrip = new ImageSequence("/skystrip.bin", ImageSequence.COMPACT, SKY_PALETTES[styleID % SKY_PALETTES.length], null);
		if(skyImage == null)
		{
			try 
			{
				skyImage = Image.createImage(GameCanvas.screenWidth, skyStrip.height);
			} 
			catch(Exception ex) { }
		}
		Graphics g = skyImage.getGraphics();
		// Tiles the strip across the width, and the last tile may run past
		// the right edge.
		for(int i = 0; i < GameCanvas.screenWidth; i += skyStrip.width)
		{
			g.drawImage(skyStrip.frames[0], i, 0, Graphics.TOP | Graphics.LEFT);
		}
		// Packs bytes 15 to 17 of the chosen palette into 0xRRGGBB. The & 255 undoes Java's sign
		// extension, so byte -22 becomes 234.
		skyColor = (SKY_PALETTES[styleID % SKY_PALETTES.length][15] & 255) << 16;
		skyColor |= (SKY_PALETTES[styleID % SKY_PALETTES.length][16] & 255) << 8;
		skyColor |= (SKY_PALETTES[styleID % SKY_PALETTES.length][17] & 255) << 0;
		clouds = new ImageSequence[4];
		for(int i = 0; i < 4; i++)
		{
			clouds[i] = new ImageSequence("/cloud" + (i + 1) + ".bin", 0, CLOUD_PALETTE[styleID % CLOUD_PALETTE.length], null);
		}
		layerX = new int[6];
		layerY = new int[6];
		layerSpeed = new int[6];
		layerType = new int[6];

		// Layers 0 to 3 each get a fixed cloud type equal to their index. Layers 4 and 5 take a
		// random type, so one type can appear up to three times.
		for(int i = 0; i < 6; i++)
		{
			if(i >= 4)
			{
				layerType[i] = GameCanvas.random.nextInt() & 3;
			}
			else
			{
				layerType[i] = i;
			}
			layerX[i] = ((GameCanvas.random.nextInt() & 0x7fffffff) % GameCanvas.screenWidth) << 14;
			// The shift binds after the additions, so the whole pixel sum becomes fixed point.
			layerY[i] = LAYER_HEIGHTS[layerType[i]] - 8 + (GameCanvas.random.nextInt() & 0x7fffffff & 0xf) << 14;
			// Higher types drift faster: -13107 is about -0.8 px per tick and -3276 about -0.2.
			if(layerType[i] == 3)
			{
				layerSpeed[i] = -13107;
			}
			else if(layerType[i] == 2)
			{
				layerSpeed[i] = -9830;
			}
			else if(layerType[i] == 1)
			{
				layerSpeed[i] = -6553;
			}
			else
			{
				layerSpeed[i] = -3276;
			}
			// Subtracting the negated random 0 to 2948 adds it, so each layer runs up to about
			// 0.18 px per tick slower than its type's base speed.
			layerSpeed[i] -= -((GameCanvas.random.nextInt() & 0x7fffffff) % 2949);
		}
	}
	
	public final void paint(Graphics g)
	{
		g.setColor(skyColor);
		g.drawImage(skyImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.fillRect(0, skyImage.getHeight(), GameCanvas.screenWidth, GameCanvas.screenHeight - skyImage.getHeight());
		// Drawn from layer 5 down, so layer 0 ends up on top.
		for(int i = 5; i >= 0; i--)
		{
			clouds[layerType[i]].draw(g, 0, layerX[i] >> 14, layerY[i] >> 14);
		}
	}

	public final void update()
	{
		for(int i = 0; i < 6; i++)
		{
			layerX[i] += layerSpeed[i];
			// Respawns only once the cloud has fully passed the left edge.
			if(layerX[i] >> 14 < -clouds[layerType[i]].width)
			{
				if(i >= 4)
				{
					layerType[i] = GameCanvas.random.nextInt() & 3;
				}
				else
				{
					layerType[i] = i;
				}
				// Re-enters 0 to 31 px beyond the right edge, using the same type, height and
				// speed rules as the constructor.
				layerX[i] = GameCanvas.screenWidth + (GameCanvas.random.nextInt() & 0x1f) << 14;
				layerY[i] = LAYER_HEIGHTS[layerType[i]] - 8 + (GameCanvas.random.nextInt() & 0xf) << 14;
				if(layerType[i] == 3)
				{
					layerSpeed[i] = -13107;
				}
				else if(layerType[i] == 2)
				{
					layerSpeed[i] = -9830;
				}
				else if(layerType[i] == 1)
				{
					layerSpeed[i] = -6553;
				}
				else
				{
					layerSpeed[i] = -3276;
				}
				layerSpeed[i] -= -((GameCanvas.random.nextInt() & 0x7fffffff) % 2949);
			}
		}
	}
}
