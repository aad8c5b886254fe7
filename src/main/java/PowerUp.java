/*
 * Drops a pickup to the ground, keeps it there for a fixed time, then expires it, blinking before
 * it goes. update moves the item and sets its box; paint draws frame kind - 1 from one sheet that
 * every item shares and that is loaded on first use.
 */
import javax.microedition.lcdui.Graphics;

public class PowerUp extends Sprite
{

    private int timer;
    private int landed;

    static ImageSequence sprite;

    public int kind;

    public final void paint(Graphics g)
    {
        // blink during the last frames before disappearing
        if (
            landed == 0
            || ((GameCanvas.frameCounter >> 4) & 1) == 0
            || timer > 100
        )
        {
            sprite.draw(
                g,
                kind - 1,
                posX >> 14,
                posY >> 14
            );
        }
    }

    public final void init(
        int x, int y, int type, ActorList owner
    )
    {
        super.init(x, y, owner);
        this.kind = type;
        landed = 0;

        if (sprite == null)
        {
            sprite = ImageSequence.loadCached("/powerups.bin", 0, null);
        }

        width = sprite.width << 14;
        height = sprite.height << 14;

        // Centres the item on the given point.
        posX -= width >> 1;
        posY -= height >> 1;
    }

    public final boolean update()
    {
        if (landed == 0)
        {
            posY += 22937;

            if ((posY >= GameScreen.groundLevel - 10 << 14))
            {
                // After landing the item lasts 200 more ticks and update reports false on the
                // 201st. Once timer drops to 100, paint blinks it, 16 frames on and 16 off.
                timer = 200;
                landed = 1;
            }
        }
        else
        {
            if (timer-- <= 0)
            {
                return false;
            }
        }

        this.bounds.left = posX;
        this.bounds.top = posY;
        this.bounds.right = posX + width;
        this.bounds.bottom = posY + height;

        return true;
    }
}
