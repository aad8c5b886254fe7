/*
 * Moves a bat in 14-bit fixed point, where 16384 is one pixel. init picks one of two kinds by
 * variant and sets its starting speeds. update applies horizontal travel that reverses at the
 * screen sides, then gravity and a randomized ground bounce, and finally sets the collision box.
 * paint draws frame 0 at the integer position.
 */
import javax.microedition.lcdui.Graphics;

public class Bat extends Sprite
{

    /**
     * Shared by all small bats: each one takes the current sign and flips it, so the first moves
     * left, the next right, and so on.
     */
    private static int nextDirection = -1;

    private ImageSequence sheet;

    public int variant;

    private int velocityY;
    private int speedX;

    public final void paint(Graphics g)
    {
        sheet.draw(
            g,
            0,
            posX >> 14,
            posY >> 14
        );
    }

    public final void init(
        int x, int y, int type, ActorList owner
    )
    {
        super.init(x, y, owner);
        variant = type;

        if (variant == 0)
        {
            sheet = ImageSequence.loadCached("/bbb.bin", 0, null);

            // 16384 plus 0 to 15 steps of 1024 gives 1 to 1.9375 px per tick, with a random sign
            // applied below.
            speedX = 16384 + ((GameCanvas.random.nextInt() & 0x7fffffff) & 15) * 1024;

            if ((GameCanvas.random.nextInt() & 0x7fffffff & 1) == 0)
                speedX = -speedX;

            velocityY = 0;
            posY = -(sheet.height << 14);
        }

        else
        {
            sheet = ImageSequence.loadCached("/bbs.bin", 0, null);

            speedX = 8192 + ((GameCanvas.random.nextInt() & 0x7fffffff) & 7) * 1024;
            speedX *= nextDirection;

            // alternate the horizontal direction of successive small bats
            nextDirection = -nextDirection;
            velocityY = -65536 >> 2;
        }

        // width and height hold the sheet's size in fixed point.
        width = sheet.width << 14;
        height = sheet.height << 14;
    }

    public final boolean update()
    {
        posX += speedX;

        // Speed flips only while the bat is heading out past an edge, so a bat already beyond it
        // is not flipped again on the next tick. The right limit parses as (screenWidth -
        // sheet.width) << 14, because minus binds tighter than shift.
        if (posX <= 0 && speedX < 0)
        {
            speedX = -speedX;
        }

        else if (posX >= (GameCanvas.screenWidth - sheet.width << 14)
                && speedX > 0)
        {
            speedX = -speedX;
        }

        // Gravity is 819 per tick, and fall speed is capped at 98304, six pixels per tick.
        velocityY += 819;

        if (velocityY >= 98304)
            velocityY = 98304;

        posY += velocityY;

        // bounce off the ground
        if (posY >=
            (GameScreen.groundLevel << 14) - height)
        {
            posY = (GameScreen.groundLevel << 14) - height;
            velocityY = (-49152);

            velocityY -= (
                (GameCanvas.random.nextInt() & 0x7fffffff) & 7
            ) * 512;
        }

        // The collision box is frame 0's rectangle, offset from the position and inset by one
        // pixel on each side.
        this.bounds.left =
                posX + (sheet.frameX[0] + 1 << 14);

        this.bounds.top =
                posY + (sheet.frameY[0] + 1 << 14);

        this.bounds.right =
                this.bounds.left +
                        (sheet.frames[0].getWidth() - 2 << 14);

        this.bounds.bottom =
                this.bounds.top +
                        (sheet.frames[0].getHeight() - 2 << 14);

        return true;
    }
}
