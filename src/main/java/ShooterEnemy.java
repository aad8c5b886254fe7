/*
 * A ground enemy that walks horizontally and fires projectiles into the shared bullets list
 * according to pattern; positions use 14 fractional bits. update notes which side of baseX and of
 * the target the enemy is on before moving, and a change of that sign after the move triggers
 * firing. While shootTimer is nonzero the enemy stands still and is drawn with the shooting sheet.
 */
import javax.microedition.lcdui.Graphics;

public class ShooterEnemy extends Sprite
{
	private int frameIndex, shootTimer, facingLeft, baseX;

	static ImageSequence sheetForward, sheetBackward, sheetShoot;

	private ActorList bullets;
	private StellaActor target;
	
	private int pattern;
	
	public ShooterEnemy()
	{
	}
	
	public final void paint(Graphics g)
	{
		if(shootTimer == 0)
		{
			if(facingLeft == 0)
			{
				sheetForward.draw(g, frameIndex, posX >> 14, posY >> 14);
			}
			else
			{
				sheetBackward.draw(g, frameIndex, posX >> 14, posY >> 14);
			}
		}
		else
		{
			sheetShoot.draw(g, frameIndex, posX >> 14, posY >> 14);
		}
	}
	
	public final void init(int dir, int vpos, int pattern, ActorList bullets, StellaActor target, ActorList owner)
	{
		// The net vertical offset is +2 * 160 * 1024, that is 20 pixels below vpos.
		super.init(dir, vpos - 160 * 1024 * 1, owner);
		posY += 160 * 1024 * 3;
		
		this.pattern = pattern;
		this.bullets = bullets;
		this.target = target;
		if(sheetForward == null)
		{
			sheetForward = ImageSequence.loadCached("/df.bin", 0, null);
		}
		if(sheetBackward == null)
		{
			sheetBackward = ImageSequence.loadCached("/df.bin", ImageSequence.REVERSED, null);
		}
		if(sheetShoot == null)
		{
			sheetShoot = ImageSequence.loadCached("/dh.bin", 0, null);
		}
		
		
		if(dir < 0)
		{
			facingLeft = 1;
		}
		else
		{
			facingLeft = 0;
		}
		// Patterns 3 and 4 use baseX = -1 to mean not yet fired. The other patterns pick a trigger
		// x between 44% of the screen width left of center and 29% right of it.
		if(pattern == 3 || pattern == 4)
		{
			baseX = -1;
		}
		else
		{
			baseX = GameCanvas.screenWidth >> 1;
			if((GameCanvas.random.nextInt() & 0x1) == 0)
			{
				baseX -= (GameCanvas.screenWidth * ((GameCanvas.random.nextInt() & 0x7FFFFFFF) % 45)) / 100;
			}
			else
			{
				baseX += (GameCanvas.screenWidth * ((GameCanvas.random.nextInt() & 0x7FFFFFFF) % 30)) / 100;
			}
			baseX <<= 14;
		}
		shootTimer = 0;
		if(pattern == 2)
		{
			// Pattern 2 adds a drop of 0 to 29 pixels, and update returns before setting bounds or
			// firing.
			posY += ((GameCanvas.random.nextInt() & 0x7FFFFFFF) % 30) << 14;
		}
		width = sheetForward.width << 14;
		height = sheetForward.height << 14;
	}
	
	public final boolean update()
	{
		int i;
		int j = 0;

		Projectile p;
		
		// Sign bits of the distances; a change means baseX or the target was crossed
		i = (posX - baseX) & 0x80000000;
		if(target != null)
		{
			j = (posX - target.x) & 0x80000000;
		}

		if(shootTimer == 0)
		{
			// 14745 is about 0.9 pixel per frame; with facingLeft 0 the enemy walks toward smaller
			// x.
			if(facingLeft == 0)
			{
				posX -= 14745;
				if(posX < (-sheetForward.width << 14))
				{
					return false;
				}
			}
			else
			{
				posX += 14745;
				if(posX > (GameCanvas.screenWidth << 14))
				{
					return false;
				}
			}
		}
		
		frameIndex = (GameCanvas.frameCounter >> 3) & 1;
		
		if(pattern == 2)
		{
			return true;
		}
		
		
		bounds.left = posX + (((sheetForward.frameX[0] + 1) << 14));
		bounds.top = posY + (((sheetForward.frameY[0] + 1) << 14));
		bounds.right = bounds.left + ((sheetForward.frames[0].getWidth() - 2) << 14);
		bounds.bottom = bounds.top + ((sheetForward.frames[0].getHeight() - 2) << 14);

		switch(pattern)
		{
		case 0:
			if(((posX - baseX) & 0x80000000) != i)
			{
				p = GameScreen.newProjectile(posX + (width / 2), bounds.bottom, 0);
				p.hitPoints = 120;
				bullets.add(p);
			}
			break;
		case 1:
			if(shootTimer <= 0)
			{
				if(((posX - baseX) & 0x80000000) != i)
				{
					shootTimer = 50;
				}
			}
			else
			{
				shootTimer--;
				// Starting from 50, the timer fires at 48, 32, 16 and 0, four shots in all, and
				// then walking resumes.
				if((shootTimer & 0xF) == 0)
				{
					p = GameScreen.newProjectile(posX + (width / 2), bounds.bottom, 1);
					p.hitPoints = 120;
					bullets.add(p);
				}
			}
			break;
		case 3:
			// target must be non-null for patterns 3 and 4. Pattern 3 fires once when passing the
			// target's x, and pattern 4 starts a single burst the same way.
			if(baseX == -1 && ((posX - target.x) & 0x80000000) != j)
			{
				p = GameScreen.newProjectile(posX + (width / 2), bounds.bottom, 0);
				p.hitPoints = 120;
				bullets.add(p);
				baseX = 0;
			}
			break;
		case 4:
			if(shootTimer <= 0)
			{
				if(((posX - target.x) & 0x80000000) != j)
				{
					if(baseX != 0)
					{
						shootTimer = 50;
						baseX = 0;
					}
				}
			}
			else
			{
				shootTimer--;
				if((shootTimer & 0xF) == 0)
				{
					p = GameScreen.newProjectile(posX + (width / 2), bounds.bottom, 1);
					p.hitPoints = 120;
					bullets.add(p);
				}
			}
			break;
		}
			
			
		return true;
	}
}
