/*
 * A falling enemy of one of five kinds, each with its own image sheet and motion. Positions and
 * sizes are fixed point with 14 fractional bits, so 1 << 14 is one pixel. init picks the sheet,
 * centers the sprite on x and sets active to 1. update then moves it each frame, may add
 * projectiles to the shared bullets list, and returns false when the enemy should be removed.
 * active 1 means descending, 0 leaving upward, and 2 landed.
 */
import javax.microedition.lcdui.Graphics;

public class FlyingEnemy extends Sprite
{
	private ImageSequence sheet;
	public int phase, active, speed;
	private int direction, frameIndex;
	private ActorList bullets;
	public int kind;
	private int shotTimer;
	
	private StellaActor target;

	public ImageSequence batSheet, fireSheet, headSheet, mimiSheet, pingSheet;
	
	/**
	 * Each spawn adds 32 and phase masks the count to 0..63, so consecutive spawns alternate
	 * between phases 0 and 32.
	 */
	private static int spawnCount = 0;
	
	public FlyingEnemy()
	{
	}
	
	public final void paint(Graphics g)
	{
		sheet.draw(g, frameIndex, posX >> 14, posY >> 14);
	}
	
	public final void init(int x, int y, int kind, StellaActor target, ActorList bullets, ActorList owner)
	{
		super.init(x, y, owner);
		
		this.kind = kind;
		this.target = target;

		this.bullets = bullets;
		frameIndex = 0;
		phase = spawnCount & 0x3F;
		spawnCount += 32;
		if(kind == 1)
		{
			// For kind 1, direction holds the base x that update steers toward the target, not a
			// flag.
			direction = posX;
		}
		else
		{
			direction = GameCanvas.random.nextInt() & 0x1;
		}
		shotTimer = 50 + (GameCanvas.random.nextInt() % 50);
		shotTimer += 25;
		
		if(batSheet == null)
		{
			batSheet = ImageSequence.loadCached("/bat.bin", 0, null);
		}
		if(headSheet == null)
		{
			headSheet = ImageSequence.loadCached("/flyinghead.bin", 0, null);
		}
		if(fireSheet == null)
		{
			fireSheet = ImageSequence.loadCached("/fireblob.bin", 0, null);
		}
		if(kind == 0)
		{
			sheet = batSheet;
		}
		else if(kind == 1)
		{
			sheet = headSheet;
		}
		else if(kind == 2)
		{
			sheet = fireSheet;
		}
		else if(kind == 3)
		{
			if(mimiSheet == null)
			{
				mimiSheet = ImageSequence.loadCached("/mimi.bin", 0, null);
			}
			sheet = mimiSheet;
		}
		else if(kind == 4)
		{
			if(pingSheet == null)
			{
				pingSheet = ImageSequence.loadCached("/pingpong.bin", 0, null);
			}
			sheet = pingSheet;
			
			// Kind 4 is also centered vertically on y.
			posY -= (sheet.height >> 1) << 14;
		}
		
		posX -= (sheet.width >> 1) << 14;

		width = sheet.width << 14;
		height = sheet.height << 14;
		active = 1;
	}
	
	public final boolean update()
	{
		Projectile shot;
		
		if(kind == 0)
		{
			frameIndex = (GameCanvas.frameCounter >> 3) & 1;

			shotTimer--;
			// Outside heroMode 1 the countdown is held at 66, so shots fire only in heroMode 1 and
			// from stage 4 on.
			if(GameScreen.heroMode != 1)
			{
				shotTimer = 66;
			}
			
			if(shotTimer == 0 && GameCanvas.stage >= 4)
			{
				shot = GameScreen.newProjectile(posX + (width / 2), bounds.bottom, 1);
				shot.hitPoints = 120;
				bullets.add(shot);
			}
			
			if(active == 1)
			{
				if(direction == 0)
				{
					posX += 2 * GameCanvas.sine(phase + 64);
				}
				else
				{
					posX -= 2 * GameCanvas.sine(phase + 64);
				}
				// phase steps 6 per frame and wraps at 64, flipping direction about every 11
				// frames. At the wrap, x below 16 pixels (262144) forces direction 0, and x past
				// screenWidth minus 16 minus the bat width forces direction 1.
				phase += 6;
				if(phase >= 64)
				{
					phase -= 64;
					direction^=1;

					if(posX < ((1024 * 4) * 64))
					{
						direction = 0;
					}
					if(posX > ((GameCanvas.screenWidth - 16 - batSheet.width) << 14))
					{
						direction = 1;
					}
				}

				if(GameScreen.heroMode != 1)
				{
					// 11468 is about 0.7 pixel per frame; in heroMode 1 it is 8192, half a pixel.
					posY += 11468;
				}
				else
				{
					posY += ((160 * 1024) / 20);
				}

				// On reaching the ground it turns to leave, with a new shot delay and a random
				// horizontal direction.
				if(posY >= (GameScreen.groundLevel - batSheet.height) << 14)
				{
					active = 0;
					shotTimer = 50 + ((GameCanvas.random.nextInt() & 0x7FFFFFFF) % 50);
					direction = (GameCanvas.random.nextInt() & 0x7FFFFFFF) & 0x1;
				}
			}
			else
			{
				if(direction == 0)
				{
					posX += ((160 * 1024) / 20);
				}
				else
				{
					posX -= ((160 * 1024) / 20);
				}
				if(GameScreen.heroMode != 1)
				{
					posY -= 29491;
				}
				else
				{
					posY -= ((160 * 1024) / 10);
				}
				if(posY < -height)
				{
					return false;
				}
			}
		}
		else if(kind == 1)
		{
			shotTimer--;
			if(GameScreen.heroMode != 1)
			{
				shotTimer = 66;
			}
			
			if(shotTimer == 0 && GameCanvas.stage >= 4)
			{
				shot = GameScreen.newProjectile(posX + (width / 2), bounds.bottom, 0);
				shot.hitPoints = 120;
				bullets.add(shot);
			}
			
			if(active == 1)
			{
				frameIndex = (GameCanvas.frameCounter >> 3) & 1;
				
				posY += (160 * 1024) / 25;

				// Compares sprite centers. The base x moves 6553 (about 0.4 pixel) per frame
				// toward the target's run sprite center, and posX adds a sine wobble around it.
				int oldX = target.x + ((target.runSprite.width >> 1) << 14);
				int thisX = posX + (width >> 1);
				int diff = (oldX - thisX);
				
				if(diff > 0)
				{
					direction += ((160 * 1024) / 25);
				}
				else if(diff < 0)
				{
					direction -= ((160 * 1024) / 25);
				}
				
				phase += 9;
	
				posX = direction + GameCanvas.mulFixed(GameCanvas.sine(phase), 131072);
	
				if(posY >= (GameScreen.groundLevel - headSheet.height) << 14)
				{
					shotTimer = 50 + ((GameCanvas.random.nextInt() & 0x7FFFFFFF) % 50);
					active = 0;
				}
			}
			else
			{
				posY -= 18022;
				if(posY < -height)
				{
					return false;
				}
			}
		}
		else if(kind == 2)
		{
			if(active == 1)
			{
				frameIndex = (GameCanvas.frameCounter >> 3) & 1;
				posY += 14745;

				// After landing, frames advance every 4 ticks. Each run past the last frame counts
				// a loop in phase and replays the last three frames, and the seventh run removes
				// the enemy.
				if(posY >= (GameScreen.groundLevel - sheet.height) << 14)
				{
					phase = 0;
					frameIndex = 1;
					active = 2;
				}
			}
			else
			{
				if((GameCanvas.frameCounter & 3) == 0)
				{
					frameIndex++;
					if(frameIndex >= sheet.frameCount)
					{
						phase++;
						if(phase > 6)
						{
							return false;
						}
						frameIndex -= 3;
					}
				}
			}
		}
		else if(kind == 3)
		{
			if(active == 1)
			{
				if(((GameCanvas.frameCounter >> 3) & 1) == 0)
				{
					frameIndex = 2;
				}
				else
				{
					frameIndex = ((GameCanvas.frameCounter >> 4) & 1) == 0 ? 1 : 0;
				}
				posY += (160 * 1024) / 20;

				// Kind 3 lands 28 pixels above groundLevel and stays there; update never removes
				// it.
				if(posY >= (GameScreen.groundLevel - 28) << 14)
				{
					frameIndex = 3;
					active = 2;
				}
			}
			else
			{
				if((GameCanvas.frameCounter & 7) == 0)
				{
					if((GameCanvas.random.nextInt() & 0x7FFFFFFF & 0x1) == 0)
					{
						frameIndex = 4;
					}
					else
					{
						frameIndex = 3;
					}
				}
			}
		}
		else if(kind == 4)
		{
			frameIndex = (GameCanvas.frameCounter >> 1) % 3;
			
			posY += speed;
			
			if(posY > GameCanvas.screenHeight << 14 || posY < -(sheet.height << 14))
			{
				return false;
			}
		}
		
		// The collision box is the current frame inset by 2 pixels on each side.
		bounds.left = posX + (((sheet.frameX[frameIndex] + 2) << 14));
		bounds.top = posY + (((sheet.frameY[frameIndex] + 2) << 14));
		bounds.right = bounds.left + ((sheet.frames[frameIndex].getWidth() - 4) << 14);
		bounds.bottom = bounds.top + ((sheet.frames[frameIndex].getHeight() - 4) << 14);
		
		return true;
	}
}
