/*
 * Controls the player character. update() reads canvas.lastKeys each tick to walk her left and
 * right, runs a shooting cycle that adds projectiles to the shared shot list, and steps the other
 * states held in mode. paint() draws the current sprite and any orbiting stars. Mode 0 is walking
 * or idle, 1 shooting, 2 knocked off after a hit, 3 burned on the ground, 4 laughing, and 5
 * walking to 60% of the screen width and then laughing. takeHit() and triggerBonus() change that
 * state between ticks, and update() must run every tick to bring x, y, the stars and hitBox up to
 * date.
 */
import javax.microedition.lcdui.Graphics;

public class StellaActor
{
	public ActorList shots;
	public int x;
	public int y;
	private GameCanvas canvas;
	
	private ImageSequence hitSprite;
	public ImageSequence runSprite;
	private ImageSequence idleSprite;
	private ImageSequence burnSprite;
	private ImageSequence shootSprite;
	public ImageSequence laughSprite;
	private ImageSequence starSprite;
	private ImageSequence backSprite;
	public ImageSequence currentSprite;
	private ImageSequence baseSprite;

	/**
	 * Orbiting star positions, recomputed each update around the sprite centre from starRadius and
	 * starAngle.
	 */
	private int[] starX;
	private int[] starY;

	private int[] starRadius;
	private int[] starSpeed;
	private int[] starAngle;
	private int[] starTimer;
	/**
	 * Each star flips between frames 0 and 1 whenever its starTimer runs out.
	 */
	private int[] starFrame;

	private int starCount;
	/**
	 * Cleared by a type 3 shot and set again only when no fire key is held, so that attack needs a
	 * key release before the cycle can restart.
	 */
	private boolean reloadReady; 
	
	public int frame;
	private int tick;
	public Rect hitBox;
	private boolean doubleShot;
	public int mode; 
	private int speedX;
	private int speedY;
	/**
	 * Horizontal limits for x, set once in the constructor.
	 */
	private int minX;
	private int maxX;
	private int idleTimer;
	private int attackType; 
	/**
	 * Length of one shooting cycle in ticks: 16 normally, 33 after bonus 1.
	 */
	private int fireDelay;
	private int fireCountdown;
	private boolean firing; 
	/**
	 * Ticks of post-hit blinking; while this is non-zero, takeHit ignores hits.
	 */
	public int blinkTimer;
	public boolean starsActive;
	
	public StellaActor(GameCanvas canvas, ActorList shotList, int startY)
	{
		this.canvas = canvas;
		shots = shotList;
		runSprite = ImageSequence.loadCached("/stellawalk.bin", ImageSequence.REVERSED, null);
		backSprite = ImageSequence.loadCached("/stellawalk.bin", 0, null);
		shootSprite = ImageSequence.loadCached("/stellashoot.bin", 0, null);
		hitSprite = ImageSequence.loadCached("/stellahit.bin", 0, null);
		burnSprite = ImageSequence.loadCached("/stellaburn.bin", 0, null);
		laughSprite = ImageSequence.loadCached("/stellalaugh.bin", 0, null);
		idleSprite = ImageSequence.loadCached("/stellaidle.bin", 0, null);
		starSprite = ImageSequence.loadCached("/stars.bin", 0, null);
		mode = 0;
		x = (GameCanvas.screenWidth / 2 - runSprite.width / 2) << 14;
		// Subtraction binds before the shift, so the first frame's bottom edge, after its frameY
		// offset, lands on startY.
		y = startY - runSprite.frames[0].getHeight() - runSprite.frameY[0] << 14;
		hitBox = new Rect();
		speedX = 0;
		speedY = 0;
		idleTimer = 500;
		fireDelay = 16;
		blinkTimer = 0;
		currentSprite = backSprite;
		baseSprite = backSprite;
		frame = 0;
		tick = 0;
		attackType = 0;
		// x may run past each screen edge by half the first frame's width, or by 88 px when the
		// screen is wider than 176. For example, on a 176 px screen with a 30 px frame and frameX
		// 0, x ranges from -15 to 161 px.
		int minMoveX = runSprite.frames[0].getWidth();
		minX = (-runSprite.frameX[0]) << 14;
		int strafeRange = GameCanvas.screenWidth;
		if(strafeRange > 176)
			minMoveX = 176;
		maxX = ((strafeRange - runSprite.frames[0].getWidth()) << 14) + minX;
		minX -= (minMoveX >> 1) << 14;
		maxX += (minMoveX >> 1) << 14;
		starX = new int[5];
		starY = new int[5];
		starRadius = new int[5];
		starSpeed = new int[5];
		starAngle = new int[5];
		starTimer = new int[5];
		starFrame = new int[5];
		starsActive = false;
		reloadReady = true;
		doubleShot = false;
		firing = false;
		starCount = 5;
		// Each star starts on a random orbit: radius 5 to 14 px, angle 0 to 255, and a step of 1
		// to 5 in either direction. Its first frame flip waits 100 to 131 ticks.
		for(int i = 0; i < starCount; i++)
		{
			starX[i] = ((GameCanvas.random.nextInt() & 0x7fffffff) % runSprite.width) << 14;
			starY[i] = ((GameCanvas.random.nextInt() & 0x7fffffff) % runSprite.height) << 14;
			starAngle[i] = GameCanvas.random.nextInt() & 0xff;
			starSpeed[i] = ((GameCanvas.random.nextInt() & 0x7fffffff) % 5) + 1;
			if((GameCanvas.random.nextInt() & 1) == 0)
			{
				starSpeed[i] = -starSpeed[i];
			}
			starRadius[i] = (((GameCanvas.random.nextInt() & 0x7fffffff) % 10) + 5) << 14;
			starFrame[i] = GameCanvas.random.nextInt() & 1;
			starTimer[i] = 100 + (GameCanvas.random.nextInt() & 0x1f);
		}
	}
	
	public final void paint(Graphics g)
	{
		// while blinking after a hit, the sprite is drawn only on every other phase
		if(blinkTimer == 0 || (GameCanvas.frameCounter & 4) == 0 || GameScreen.gameMode == 10)
			currentSprite.draw(g, frame, x >> 14, y >> 14);
		if(starsActive)
		{
			for(int i = 0; i < starCount; i++)
				starSprite.draw(g, starFrame[i], starX[i] >> 14, starY[i] >> 14);
	
		}
		// In the burn state, the second burn frame is drawn at a fixed offset of 22, 24 px on
		// ticks where firing is set.
		if(mode == 3 && firing)
		{
			burnSprite.draw(g, 1, (x >> 14) + 22, (y >> 14) + 24);
		}
	}
	
	/**
	 * Returns true only when a life is taken. Hits are ignored in modes 2 and 3 and while
	 * blinking, and active stars absorb one hit, switching off and giving 150 ticks of blinking
	 * instead.
	 */
	public final boolean takeHit(Sprite event)
	{
		if(mode == 2 || mode == 3)
			return false;
		if(blinkTimer != 0)
			return false;
		if(starsActive)
		{
			blinkTimer = 150;
			starsActive = false;
			return false;
		}
		// Every real hit also drops the double-shot and attack bonuses and restores fireDelay 16.
		GameCanvas.lives--;
		speedX = 0;
		doubleShot = false;
		GameCanvas.comboCount = 0;
		fireDelay = 16;
		attackType = 0;
		boolean burned = false;
		// A type 1 projectile or a kind 2 flying enemy burns her in place; any other source,
		// including null, knocks her off.
		if(event != null && ((event instanceof Projectile) && ((Projectile)event).type == 1))
		{
			burned = true;
		}
		if(event != null && ((event instanceof FlyingEnemy) && ((FlyingEnemy)event).kind == 2))
		{
			burned = true;
		}
		if(burned)
		{
			GameCanvas.vibrate(50, 250);
			mode = 3;
			currentSprite = burnSprite;
			frame = 0;
			tick = 0;
		}
		else
		{
			GameCanvas.vibrate(100, 500);
			mode = 2;
			currentSprite = hitSprite;
			frame = 0;
			// The knock-off launches her upward at 6 px per tick and sideways at 1 to about 1.94
			// px per tick (16384 plus 0 to 15 times 1024), in a random direction.
			speedY = -98304;
			speedX = 16384 + (((GameCanvas.random.nextInt() & 0x7fffffff) & 0xf) * 1024);
			if(((GameCanvas.random.nextInt() & 0x7fffffff) & 1) == 0)
			{
				speedX = -speedX;
			}
		}
		return true;
	}
	
	/**
	 * Applies a bonus by ID and returns the text to show. The text stays empty for power-ups 1, 2,
	 * 3 and 5, and for any unlisted ID, which changes nothing.
	 */
	public final String triggerBonus(int bonusID)
	{
		String bonusText = "";
		switch(bonusID)
		{
			case 5:
				starsActive = true;
				break;
	
			case 2:
				doubleShot = true;
				break;
	
			case 3:
				attackType = 2;
				break;
	
			// Case 1 switches to the paired shot and lengthens the shooting cycle to 33 ticks,
			// whereas case 3 keeps the current fireDelay.
			case 1:
				attackType = 1;
				fireDelay = 33;
				break;
	
			case 4:
				GameCanvas.lives++;
				bonusText = "1 UP!";
				break;
	
			case 13:
				GameCanvas.addScore(30);
				bonusText = "30";
				break;
	
			case 6:
				GameCanvas.addScore(100);
				bonusText = "100";
				break;
	
			case 7:
				GameCanvas.addScore(250);
				bonusText = "250";
				break;
	
			case 8:
				GameCanvas.addScore(300);
				bonusText = "300";
				break;
	
			case 10:
				GameCanvas.addScore(750);
				bonusText = "750";
				break;
	
			case 11:
				GameCanvas.addScore(1000);
				bonusText = "1000";
				break;
	
			case 12:
				GameCanvas.addScore(1250);
				bonusText = "1250";
				break;
		}
		return bonusText;
	}
	
	/**
	 * Number of type 3 shots still in the shot list, recounted at the start of each update.
	 */
	private int hookCount;
	
	/**
	 * Afterwards idleSprite, shootSprite and burnSprite are null, so only states that avoid them,
	 * such as modes 4 and 5, may run.
	 */
	public final void unloadSprites()
	{
		ImageSequence.removeFromCache("/stellaidle.bin");
		idleSprite = null;
		ImageSequence.removeFromCache("/stellashoot.bin");
		shootSprite = null;
		ImageSequence.removeFromCache("/stellaburn.bin");
		burnSprite = null;
		System.gc();
	}
	
	
	/**
	 * Recentres her horizontally and drops the power-ups, but keeps y, mode, lives and the stars.
	 */
	public final void reset()
	{
		x = (GameCanvas.screenWidth / 2 - runSprite.width / 2) << 14;
		speedX = 0;
		doubleShot = false;
		GameCanvas.comboCount = 0;
		fireDelay = 16;
		attackType = 0;
	}
	
	public final void update()
	{
		hookCount = 0;
		// Walks the whole shot list through its cursor to count live type 3 shots before deciding
		// whether a new one may be fired.
		shots.resetCursor();
		Projectile projectile;
		while((projectile = (Projectile)shots.poll()) != null)
		{
			if(projectile.type == 3)
				hookCount++;
		}

		tick++;
		if(blinkTimer > 0)
		{
			blinkTimer--;
		}
		if(canvas.lastKeys != 0)
		{
			idleTimer = 500;
		}
		if(mode == 0)
		{
			// Key bit 2 accelerates left with runSprite and bit 4 right with backSprite. With
			// neither held, speed falls by 1 px per tick toward zero and stops there without
			// overshooting.
			if((canvas.lastKeys & 2) != 0)
			{
				// While stage >> 2 is 3 (stage 12 to 15), acceleration drops from 1 px to
				// about 0.07 px per tick. Top speed is 21299, about 1.3 px per tick.
				if(GameCanvas.stage >> 2 == 3)
				{
					speedX -= 1092;
				}
				else
				{
					speedX -= 16384;
	
				}
				if(speedX < -21299)
				{
					speedX = -21299;
				}
				currentSprite = runSprite;
				baseSprite = currentSprite;
				// The animation frame advances every 8 ticks and wraps at the frame count.
				frame = (tick >> 3) % runSprite.frameCount;
			}
			else if((canvas.lastKeys & 4) != 0)
			{
				if(GameCanvas.stage >> 2 == 3)
				{
					speedX += 1092;
				}
				else
				{
					speedX += 16384;
				}
				if(speedX > 21299)
				{
					speedX = 21299;
				}
				currentSprite = backSprite;
				baseSprite = currentSprite;
				frame = (tick >> 3) % runSprite.frameCount;
			}
			else if(speedX > 0)
			{
				if((speedX -= 16384) < 0)
				{
					speedX = 0;
				}
			}
			else if(speedX < 0 && (speedX += 16384) > 0)
			{
				speedX = 0;
			}
		}
		// Firing starts only when a fire key (0x68) is held with no left/right key (6) and
		// gameMode is 4. For attackType 2 there must also be no live type 3 shot, or at most one
		// with the double shot.
		if(mode == 0 && (canvas.lastKeys & 0x68) != 0 && (canvas.lastKeys & 6) == 0 && GameScreen.gameMode == 4 && (attackType != 2 || hookCount < (doubleShot ? 2 : 1)))
		{
	
			speedX = 0;
			currentSprite = shootSprite;
			frame = 0;
			fireCountdown = fireDelay;
			if(GameScreen.bonusRound)
				fireDelay = 16;
	
			mode = 1;
		}
		if((canvas.lastKeys & 0x68) == 0)
			reloadReady = true;
		switch(mode)
		{
			case 1:
				// Pressing left or right cancels the shot cycle at once.
				if((canvas.lastKeys & 6) != 0)
				{
					mode = 0;
					break;
				}
				fireCountdown--;
				// The shot leaves a third of the way into the cycle. With fireDelay 16 the
				// countdown starts at 16 and fires at 10; with 33 it fires at 22.
				if(fireCountdown == (2 * fireDelay) / 3)
				{
					if(GameScreen.bonusRound)
					{
						shots.add(GameScreen.newProjectile(x + ((shootSprite.width >> 1) << 14), y + 131072, 2));
						break;
					}
					switch(attackType)
					{
						case 0:
							if(doubleShot)
							{
								// The double shot fires two shots 5 px either side of centre (81920);
								// otherwise a single shot starts 8 px lower (131072).
								shots.add(GameScreen.newProjectile(x + ((shootSprite.width >> 1) << 14) - 81920, y, 2));
								shots.add(GameScreen.newProjectile(x + ((shootSprite.width >> 1) << 14) + 81920, y, 2));
							}
							else
							{
								shots.add(GameScreen.newProjectile(x + ((shootSprite.width >> 1) << 14), y + 131072, 2));
							}
							break;
	
						// Two shots from the same point, differing only in age: -8192 and 8192.
						case 1:
							Projectile shot = GameScreen.newProjectile(x + ((shootSprite.width >> 1) << 14), y + 131072, 2);
							shot.age = -8192;
							shots.add(shot);
							shot = GameScreen.newProjectile(x + ((shootSprite.width >> 1) << 14), y + 131072, 2);
							shot.age = 8192;
							shots.add(shot);
							break;
	
						case 2:
							// The type 3 shot starts at her left edge x, one frame height lower.
							shots.add(GameScreen.newProjectile(x, y + (runSprite.frames[0].getHeight() << 14), 3));
							reloadReady = false;
							break;
					}
					frame = 1;
				}
				else if(fireCountdown <= fireDelay / 3 && (canvas.lastKeys & 0x28) == 0)
				{
					// Reached once the countdown is at or below a third of fireDelay (5 when it is
					// 16) and neither key bit 0x20 nor 0x08 is held; this ends the cycle and
					// returns her to walking.
					currentSprite = baseSprite;
					tick = 0;
					frame = 2;
					mode = 0;
				}
				// Holding fire restarts the cycle when the countdown runs out, which gives
				// auto-fire, unless a type 3 shot is waiting for the key to be released.
				if(fireCountdown <= 0 && reloadReady)
				{
					frame = 0;
					fireCountdown = fireDelay;
				}
				break;
	
			case 0:
				// Standing still in mode 0 switches to the idle sprite and holds it on frame 0.
				if(speedX == 0)
				{
					currentSprite = idleSprite;
					tick = 0;
					frame = 0;
				}
				break;
	
			case 2:
				// Gravity is about 0.3 px per tick squared. She respawns centred on the ground
				// only after falling past twice the screen height, and only while lives is not
				// negative.
				speedY += 4915;
				if((y >> 14) > GameCanvas.screenHeight * 2 && GameCanvas.lives >= 0)
				{
					// The shifts bind after the subtraction, so this is the centred x: half of
					// screenWidth minus the sprite width.
					x = GameCanvas.screenWidth - runSprite.width >> 1 << 14;
					y = GameScreen.groundLevel - runSprite.frames[0].getHeight() - runSprite.frameY[0] << 14;
					speedY = 0;
					blinkTimer = 150;
					mode = 0;
				}
				break;
	
			case 3:
				// Burned: she stays pinned to the ground while tick advances twice per update,
				// here and at the top. The state therefore ends after about 76 updates, if lives
				// is not negative.
				y = GameScreen.groundLevel - runSprite.frames[0].getHeight() - runSprite.frameY[0] << 14;
				tick++;
				frame = 0;
				// Every 32 tick counts, firing is re-rolled. It can turn on only while bit 0x40 of
				// tick is clear, and then with a 3 in 4 chance.
				if((tick & 0x1f) == 0)
				{
					firing = false;
					if((tick & 0x40) == 0 && ((GameCanvas.random.nextInt() & 0x7fffffff) & 3) > 0)
						firing = true;
				}
				if(tick > 3 * 50 && GameCanvas.lives >= 0)
				{
					blinkTimer = 150;
					mode = 0;
				}
				break;
	
			case 4:
				y = GameScreen.groundLevel - runSprite.frames[0].getHeight() - runSprite.frameY[0] << 14;
				speedX = 0;
				// Every 8 frames, the laugh frame is re-picked at random between 0 and 1.
				if((GameCanvas.frameCounter & 7) == 0)
				{
					if(((GameCanvas.random.nextInt() & 0x7fffffff) & 1) == 0)
					{
						frame = 0;
					}
					else
					{
						frame = 1;
					}
				}
				currentSprite = laughSprite;
				break;
	
			case 5:
				y = GameScreen.groundLevel - runSprite.frames[0].getHeight() - runSprite.frameY[0] << 14;
				speedY = 0;
				// Walks right at about 0.65 px per tick until x reaches 60% of the screen width
				// (105 px on a 176 px screen), then stands and laughs.
				if(x < (GameCanvas.screenWidth * 60) / 100 << 14)
				{
					speedX = 10649;
					currentSprite = backSprite;
					baseSprite = currentSprite;
					frame = (tick >> 3) % runSprite.frameCount;
					break;
				}
				if(x < (GameCanvas.screenWidth * 60) / 100 << 14)
				{
					speedX = -10649;
					currentSprite = runSprite;
					baseSprite = currentSprite;
					frame = (tick >> 3) % runSprite.frameCount;
					break;
				}
				speedX = 0;
				// Brings a leftover walk frame back to 0 before laughing.
				if(frame > 1)
					frame = 0;
				if((GameCanvas.frameCounter & 7) == 0)
				{
					if(((GameCanvas.random.nextInt() & 0x7fffffff) & 1) == 0)
					{
						frame = 0;
					}
					else
					{
						frame = 1;
					}
				}
				currentSprite = laughSprite;
				break;
		}
		x += speedX;
		if(x < minX)
		{
			x = minX;
		}
		else if(x > maxX)
		{
			x = maxX;
		}
		y += speedY;
		// Caps y at 1000 px (0xfa0000 >> 14), so a fall cannot grow without bound.
		if(y > 0xfa0000)
		{
			y = 0xfa0000;
		}
		for(int i = 0; i < starCount; i++)
		{
			starAngle[i] += starSpeed[i];
			// Stars orbit the centre of runSprite's box. Their offsets come from the radius
			// combined by mulFixed with the sine and cosine of the angle.
			starX[i] = x + ((runSprite.width >> 1) << 14) + GameCanvas.mulFixed(starRadius[i], GameCanvas.sine(starAngle[i]));
			starY[i] = y + ((runSprite.height >> 1) << 14) + GameCanvas.mulFixed(starRadius[i], GameCanvas.cosine(starAngle[i]));
			if(--starTimer[i] <= 0)
			{
				starFrame[i] ^= 1;
				// After each flip, the timer reloads at 10 to 41 ticks.
				starTimer[i] = 10 + (GameCanvas.random.nextInt() & 0x1f);
			}
		}
	
		// The hit box is 14 px wide and 18 px tall around the current sprite's centre, reaching 8
		// px above it and 10 px below.
		hitBox.left = x + ((currentSprite.width / 2 - 7) << 14);
		hitBox.top = y + ((currentSprite.height / 2 - 8) << 14);
		hitBox.right = x + ((currentSprite.width / 2 + 7) << 14);
		hitBox.bottom = y + ((currentSprite.height / 2 + 10) << 14);
	}
}
