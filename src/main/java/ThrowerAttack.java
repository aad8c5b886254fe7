/*
 * Raises a thrower out of the ground, plays its animation to launch one bomb projectile, then
 * sinks it back and reports it finished. init loads the shared image sequences once and picks
 * plain or reversed frames; update runs a three-phase state machine each tick and moves the held
 * bomb; paint draws both. Positions use 14 fractional bits.
 */
import javax.microedition.lcdui.Graphics;

public class ThrowerAttack
  extends Sprite
{
  private static ImageSequence throwerSprite;
  private static ImageSequence throwerSpriteAlt;
  private static ImageSequence bombSprite;
  private ImageSequence currentSprite;
  /**
   * Current frame of the thrower animation; the bomb is thrown when it reaches frame 2.
   */
  private int frameIndex;
  private int phase;
  private static final int PHASE_RISING = 0;
  private static final int PHASE_THROWING = 1;
  private static final int PHASE_LOWERING = 2;
  private int yOffset;
  private int bombX;
  private int bombY;
  private int stepTimer;
  private ActorList projectiles;
  public final void paint(Graphics g)
  {
    currentSprite.draw(g, frameIndex, posX >> 14, posY + yOffset >> 14);
    if (frameIndex == 1)
    {
      // The bomb shows only while held at frame 1, switching between two frames every 8 ticks.
      bombSprite.draw(g, GameCanvas.frameCounter >> 3 & 0x1, bombX >> 14, bombY >> 14);
    }
  }

  public final void init(int cx, int cy, ActorList projectilesList, boolean alt, ActorList owner)
  {
    super.init(cx, cy, owner);
    if (throwerSprite == null)
    {
      throwerSprite = ImageSequence.loadCached("/thrower.bin", 0, null);
    }

    if (throwerSpriteAlt == null)
    {
      throwerSpriteAlt = ImageSequence.loadCached("/thrower.bin", ImageSequence.REVERSED, null);
    }

    if (bombSprite == null)
    {
      bombSprite = ImageSequence.loadCached("/bomb.bin", 0, null);
    }

    posY = (GameScreen.groundLevel << 14) - posY; // invert posY
    projectiles = projectilesList;
    if (alt)
    {
      currentSprite = throwerSpriteAlt;
    } else
    {
      currentSprite = throwerSprite;
    }
    yOffset = 0;

    stepTimer = 0;
    frameIndex = 0;
    // Parks the bomb far off screen until the first update places it.
    bombX = -200 << 14;
    bombY = -200 << 14;

    phase = PHASE_RISING;
  }

  public final boolean update()
  {
    switch (phase)
    {
      case PHASE_RISING:
        // At 6553 per tick, reaching -15 pixels (245760) takes 38 ticks; lowering at the same rate
        // takes as long.
        yOffset -= 6553;
        if (yOffset <= -15 << 14)
        {
          phase = PHASE_THROWING;
        }
        break;
      case PHASE_THROWING:
        stepTimer += 1;
        // The animation advances one frame every 15 ticks.
        if (stepTimer >= 15)
        {
          stepTimer = 0;
          frameIndex += 1;
          if (frameIndex == 2)
          {
            Projectile newProjectile = GameScreen.newProjectile(bombX + ((bombSprite.width >> 1) << 14), bombY, 0);
            // Gives age a random value from 1638 to 33382 in steps of 1024, negated below for the
            // reversed sprite.
            newProjectile.age = 1638 + ((GameCanvas.random.nextInt() & 0x1f) * 1024);
            newProjectile.hitPoints = 120;
            if (currentSprite == throwerSpriteAlt)
            {
              newProjectile.age = -newProjectile.age;
            }

            projectiles.add(newProjectile);
          }

          if (frameIndex >= currentSprite.frameCount)
          {
            // Clamps to the last frame so paint keeps a valid index while lowering.
            frameIndex = currentSprite.frameCount - 1;
            phase = PHASE_LOWERING;
          }
        }
        break;
      case PHASE_LOWERING:
        yOffset += 6553;
        if (yOffset >= 0)
        {
          // Returning false lets ActorList.removeDead unlink this sprite.
          return false;
        }
        break;
    }

    // Set the bomb position
    if (currentSprite == throwerSprite)
    {
      // 2 << 16 is 8 pixels and 1 << 15 is 2, so the bomb sits 10 pixels right here, 8 for the
      // reversed sprite, and 96 << 10 puts it 6 pixels up.
      bombX = posX + (2 << 16) + (1 << 15);
      bombY = posY - (96 << 10) + yOffset;
    } else
    {
      bombX = posX + (2 << 16);
      bombY = posY - (96 << 10) + yOffset;
    }

    return true;
  }
}
