/*
 * Drives five kinds of projectile chosen by type, all in 14-bit fixed point. Types 0 and 1 fall to
 * the ground and play a short burst of frames; 2 rises off the top; 3 is a rope that grows upward
 * from its start; 4 floats upward while swaying. init loads the shared sheets once and sets size
 * and start values per type. update moves the item, sets its bounds and reports false when the
 * item is finished; paint draws the frames for its type.
 */
import javax.microedition.lcdui.Graphics;

public class Projectile extends Sprite
{


    /**
     * For type 3 this is the rope brightness; for type 4 it is the sideways speed per tick.
     */
    private int amount;
    private ImageSequence currentSprite;
    private static ImageSequence bombSheet;
    private static ImageSequence dragonSheet;
    private static ImageSequence bulletSheet;
    private static ImageSequence hookSheet;
    private static ImageSequence heartSheet;
    private int ticks;
    private int frameIndex;
    private int landed;
    /**
     * For type 3, the current rope length above posY, in fixed point.
     */
    private int riseHeight;
    /**
     * Rope growth per tick: the first type 3 item computes it with divideFixed of the screen
     * height by 100, and every later one shares it. -1 means it is not yet computed.
     */
    private static int riseSpeed = -1;

    /**
     * Types 0 to 2 add this to posX every tick, and a falling item halves it when it lands; type 3
     * counts its lifetime in it instead.
     */
    public int age;

    public int type;

    public final void paint(Graphics g)
    {
        if (type == 2)
        {
            bulletSheet.draw(
                    g,
                    (ticks >> 3) % 3,
                    posX >> 14,
                    posY >> 14
            );
            return;
        }

        if (type == 3)
        {
            // blink once the hook has been out for a while
            if(!(age < 100 || ((GameCanvas.frameCounter >> 3) & 1) != 0))
            {
                return;
            }

            // The rope sits 28 px right of posX, and the hook image is centred on it just above
            // the rope tip.
            int tx = (posX >> 14) + 28;
            int ty = posY >> 14;


            hookSheet.draw(
                    g,
                    0,
                    tx - (hookSheet.width >> 1),
                    ty - (riseHeight >> 14) - hookSheet.height
            );

            // Three one-pixel lines run from the tip to 8 px below posY: the middle one at full
            // amount in red and green, the two side lines at half that.
            g.setColor(amount, amount, 0);
            g.drawLine(tx, ty - (riseHeight >> 14), tx, ty + 8);
            g.setColor(amount >> 1, amount >> 1, 0);
            tx--;
            g.drawLine(tx, ty - (riseHeight >> 14), tx, ty + 8);
            tx += 2;
            g.drawLine(tx, ty - (riseHeight >> 14), tx, ty + 8);

            return;
        }

        if (type == 4)
        {
            // Sways around posX by the sine of ticks, scaled by 60 << 12.
            int x =
            (
                posX +
                        GameCanvas.mulFixed(
                                GameCanvas.sine(ticks),
                                60 << 12
                        )
            ) >> 14;

            int y = posY >> 14;

            heartSheet.draw(
                    g,
                    (ticks >> 4) & 1,
                    x,
                    y
            );

            return;
        }

        currentSprite.draw(
            g,
            frameIndex,
            posX >> 14,
            posY >> 14
        );
    }

    public final void init(
        int x, int y, int type, ActorList owner
    )
    {
        super.init(x, y, owner);
        this.type = type;

        // The sheets are static and loaded on first use, so all projectiles share them; the heart
        // sheet is loaded only once a type 4 item is made.
        if (bombSheet == null)
        {
            bombSheet = ImageSequence.loadCached("/bomb.bin", 0, null);
        }

        if (dragonSheet == null)
        {
            dragonSheet = ImageSequence.loadCached("/dragonfire.bin", 0, null);
        }

        if (bulletSheet == null)
        {
            bulletSheet = ImageSequence.loadCached("/bullet.bin", 0, null);
        }

        if (hookSheet == null)
        {
            hookSheet = ImageSequence.loadCached("/hookshot.bin", 0, null);
        }

        if (type == 4)
        {
            if (heartSheet == null)
            {
                heartSheet = ImageSequence.loadCached("/hearts.bin", 0, null);
            }
        }

        frameIndex = 0;
        landed = 0;

        if (type == 0)
        {
            currentSprite = bombSheet;
        }
        else
        {
            currentSprite = dragonSheet;
        }

        if (type == 3)
        {
            riseHeight = 0;

            if (riseSpeed == -1)
            {
                riseSpeed = GameCanvas.divideFixed(
                   GameCanvas.screenHeight << 14, 100 << 12);
            }
        }

        // Type 4 is centred on the given point using the bullet sheet's size. Half of them start
        // ticks at 128, a different point in the sine sway. Their drift is 0 to 7 steps of 512 per
        // tick, with a random sign.
        if (type == 4)
        {
            posX -= (bulletSheet.width << 14) / 2;
            posY -= (bulletSheet.height << 14) / 2;

            if ((GameCanvas.random.nextInt() & 1) == 0)
            {
                ticks = 128;
            }

            amount = (512) * (GameCanvas.random.nextInt() & 7);

            if ((GameCanvas.random.nextInt() & 1) == 0)
                amount = -amount;
        }

        // Types 2 to 4 take their size from the bullet sheet. Types 0 and 1 take it from their own
        // sheet and are also centred horizontally.
        if (type >= 2)
        {
            width = bulletSheet.width << 14;
            height = bulletSheet.height << 14;
        }
        else
        {
            width = currentSprite.width << 14;
            height = currentSprite.height << 14;
            posX -= (currentSprite.width >> 1) << 14;
        }

        age = 0;
    }

    public final boolean update()
    {
        if (type == 2)
        {
            ticks++;

            // Rises 39321 / 16384, about 2.4 px per tick, while age adds sideways drift. Leaving
            // the top clears GameCanvas.comboCount.
            posY -= 39321;
            posX += age;

            if (posY < -height)
            {
                GameCanvas.comboCount = 0;
                return false;
            }

            // The box is frame 0's rectangle, widened by one pixel above and one below.
            this.bounds.left =
                posX + (bulletSheet.frameX[0] << 14);

            this.bounds.top =
                posY +
                    ((bulletSheet.frameY[0] - 1) << 14);

            this.bounds.right =
                this.bounds.left +
                    (bulletSheet.frames[0].getWidth() << 14);

            this.bounds.bottom =
                this.bounds.top +
                    (bulletSheet.frames[0].getHeight() +
                     2 << 14);

            return true;
        }


        if (type == 3)
        {
            // The post-increment means the check sees ages 0 to 149 and lets them pass, so the
            // rope lasts 150 ticks and the 151st reports false.
            if (age++ >= 150)
                return false;

            ticks = (ticks + 5) & 127;

            // pulsing rope brightness
            amount =
            (
                (
                    GameCanvas.mulFixed(
                            GameCanvas.sine(ticks),
                            128 << 14)
                        >> 14)
            ) + 127;

            // The tip rises until it is 28 << 12 = 7 px from the top of the screen. It is then
            // pinned there, and comboCount is cleared.
            if (posY - riseHeight > 28 << 12)
            {
                riseHeight += riseSpeed;
            }
            else
            {
                GameCanvas.comboCount = 0;
                riseHeight = posY - (28 << 12);
            }

            // A thin box runs from x + 27 px to x + 29 px around the rope drawn at x + 28,
            // spanning from the tip down to posY.
            this.bounds.left = posX + (108 << 12);
            this.bounds.top = posY - riseHeight;
            this.bounds.right = posX + (116 << 12);
            this.bounds.bottom = posY;

            return true;
        }


        if (type == 4)
        {
            posY -= 9830;
            posX += amount;
            ticks++;

            if (posY < -height)
                return false;

            return true;
        }

        if (landed == 0)
        {
            // Falls 18022 per tick, about 1.1 px. Type 0 flips between frames 0 and 1 every 8
            // ticks; the other types cycle frames 0 to 2.
            posY += 18022;
            posX += age;
            ticks ++;

            if (type == 0)
            {
                frameIndex = (ticks >> 3) & 1;
            }
            else
            {
                frameIndex = (ticks >> 3) % 3;
            }

            // Landing snaps the sprite's bottom to groundLevel and restarts ticks for the burst
            // frames.
            if (posY >= (GameScreen.groundLevel -
                    currentSprite.height) << 14)
            {
                posY = (GameScreen.groundLevel -
                        currentSprite.height) << 14;

                age >>= 1;

                landed = 1;
                ticks = 0;
            }

            // The box is frame 0's rectangle, inset by 2 px on each side.
            this.bounds.left = posX +
                    ((currentSprite.frameX[0] + 2) << 14);

            this.bounds.top = posY +
                    ((currentSprite.frameY[0] + 2) << 14);

            this.bounds.right =
                this.bounds.left +
                    (currentSprite.frames[0].getWidth() - 4 << 14);

            this.bounds.bottom =
                    this.bounds.top +
                    (currentSprite.frames[0].getHeight() - 4 << 14);
        }
        else
        {
            // explosion frames after landing; no longer collides
            ticks ++;
            posX += age;

            // Type 0 alternates frames 2 and 3 every 16 ticks and ends when ticks reaches 48.
            // Other types show frames 3 and 4 for 8 ticks each and end at 16.
            if (type == 0)
            {
                frameIndex = 2 + ((ticks >> 4) & 1);

                if ((ticks >> 4) >= 3)
                {
                    return false;
                }
            }
            else
            {
                frameIndex = 3 + ((ticks >> 3) & 1);

                if ((ticks >> 3) >= 2)
                {
                    return false;
                }
            }

            // -25 << 16 is -100 px in this 14-bit scale, so the box collapses to a single point
            // far off screen.
            this.bounds.left = -25 << 16;
            this.bounds.top = -25 << 16;
            this.bounds.right = -25 << 16;
            this.bounds.bottom = -25 << 16;
        }

        return true;
    }
}
