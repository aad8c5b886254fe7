/*
 * Moves a falling sprite in 14-bit fixed point, where draw shifts positions right by 14 to get
 * screen units. init picks the image and launch velocity by kind. update then moves the sprite,
 * reflects it off the side walls, adds gravity and bounces it off GameScene.screenBottom. It
 * finally rebuilds the collision bounds from frame 0, inset one unit per side.
 */
import javax.microedition.lcdui.Graphics;

// Bouncing sprites (bbb/bbs) with gravity and wall/floor bounces.
public class BouncingSprite extends Sprite2 {

    // 0 uses bbb, anything else bbs
    public int kind;

    private int velocityX;

    private int velocityY;

    private Sprite sprite;

    /**
     * Shared by all instances: each kind-non-zero spawn flips it, so consecutive ones launch in
     * opposite horizontal directions, the first leftward.
     */
    private static int spawnSign = -1;

    public final void draw(Graphics g) {
        sprite.draw(g, 0, posX>>14, posY>>14);
    }

    // Randomized launch velocity depending on kind.
    public final void init(int posX, int posY, int kind2, ObjectPool objects){
        init(posX, posY, objects);
        kind = kind2;

        if(kind == 0){

            sprite = Sprite.load("/bbb.bin", 0, null);

            // Speed is 16384 plus 0..15 times 1024, so 16384 to 31744 (one to almost two units per
            // frame).
            velocityX = (1<<14)+(((Game.random.nextInt() & 0x7FFFFFFF) & 15)*(1<<10));

            // Randomise direction
            if((Game.random.nextInt() & 0x7FFFFFFF & 1) == 0) velocityX=-velocityX;

            velocityY = 0;

            // Starts fully above the top edge so it falls into view.
            this.posY = -(sprite.height<<14);

        }else{

            sprite = Sprite.load("/bbs.bin", 0, null);

            // Speed is 8192 plus 0..7 times 1024, so 8192 to 15360, before the sign is applied.
            velocityX = (0x1<<13)+(((Game.random.nextInt() & 0x7FFFFFFF) & 7)*(1<<10));
            velocityX *= spawnSign;
            spawnSign = -spawnSign;
            velocityY = (-0x1<<14);
        }

        width = sprite.width<<14;
        height = sprite.height<<14;
    }

    public final boolean update(){

        posX += velocityX;

        // Horizontal wall bounce.
        if(posX <= 0 && velocityX < 0)
            velocityX = -velocityX;
        else if(posX >= Game.screenWidth-sprite.width<<14 && velocityX > 0)
            velocityX =- velocityX;

        // Gravity: 1/20 pixel per frame.
        velocityY += (int)((1f/20f) * (float)(1<<14));

        // Clamp terminal fall speed
        if (velocityY >= (6<<14))
            velocityY = (6<<14);

        posY += velocityY;

        if(posY >= (GameScene.screenBottom<<14)-height){
            posY = (GameScene.screenBottom<<14)-height;

            // Bounce off the floor with a small random boost
            velocityY = -(3<<14);

            // Adds 0..7 times 512 more upward speed, so the rebound ranges from 49152 to 52736.
            velocityY -= (((Game.random.nextInt() & 0x7FFFFFFF) & 7)*512);
        }

        // Bounds shrink the frame by one unit on each side (offset plus 1, size minus 2).
        bounds.left = posX + ((sprite.offsetX[0]+1)<<14);
        bounds.top = posY +((sprite.offsetY[0]+1)<<14);

        bounds.right = bounds.left + ((sprite.frames[0].getWidth()-2)<<14);
        bounds.bottom = bounds.top + ((sprite.frames[0].getHeight()-2)<<14);

        return true;
    }
}
