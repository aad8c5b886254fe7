/*
 * Plays one-shot animations or shows a rising text popup. initEffect picks a shared sprite for
 * effect codes 1, 2 and 4 and loads each sprite once into a static field. update steps frames by
 * wall-clock delays and returns false when the animation ends. A popup with text instead counts
 * updates and expires after a fixed number of them. draw shows either the current frame or a
 * shadowed text string.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Short-lived one-shot animations (explosion, plop, broom clouds) and floating text popups.
public class EffectSprite extends Sprite2 {

    private Sprite animation;

    static Sprite broomSprite;

    public int velocityX;

    public int velocityY;

    private int frame;

    /**
     * Holds a time in milliseconds for animations, but for text popups it is reused as a counter.
     */
    private long frameDeadline;

    static Sprite explosionSprite;

    static Sprite plopSprite;

    private String text;

    private static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);

    public final void draw(Graphics g) {
        if(text == null){
            animation.draw(g, frame, posX>>14, posY>>14);
        }else{
            g.setFont(font);
            // Horizontal wobble offset driven by the popup's counter.
            int offset = Game.clamp(Game.scale((int)frameDeadline), 1<<16);
            // The shadow is drawn one unit down-right in dark grey before the main text, so the
            // text sits on top of it.
            g.setColor(0x40, 0x40, 0x40);
            g.drawString(text, ((posX+offset)>>14)+1, (posY>>14)+1, Graphics.HCENTER | Graphics.TOP);
            // The green channel falls by 20 per heat level, shifting the popup toward red.
            g.setColor(0xfc, 0xd0-(Game.heat * 20), 0x04);
            g.drawString(text, (posX+offset)>>14, posY>>14, Graphics.HCENTER | Graphics.TOP);
        }
    }

    public final void initEffect(int posX, int posY, int effect, String text, ObjectPool layer){
        super.init(posX, posY, layer);

        if(explosionSprite == null)
            explosionSprite = Sprite.load("/explosion.bin", 0, null);

        if(plopSprite == null)
            plopSprite = Sprite.load("/plop.bin", 0, null);

        // Broom-cloud sprite is only loaded on demand.
        if(effect == 4){
            if(broomSprite == null)
                broomSprite = Sprite.load("/broomcloud.bin", 0, null);
        }

        if(effect == 1){
            animation = explosionSprite;

            // Shifts by half the sprite size so the explosion is centred on the given point.
            this.posX -= (animation.width>>1)<<14;
            this.posY -= (animation.height>>1)<<14;
        }else if(effect == 2)
            animation = plopSprite;
        else if(effect == 4){
            animation = broomSprite;

            // Broom clouds drift leftward at a random speed.
            velocityX = (int)(-0x1333-(((Game.random.nextInt() & 0x7FFFFFFF) & 15)*(1<<14))/16);
        }

        this.text = text;
        frame = 0;

        if(animation != null){
            width = animation.width<<14;
            height = animation.height<<14;

            frameDeadline = System.currentTimeMillis() + (long)animation.delays[frame];
        }else
            frameDeadline = 0;
    }

    public final boolean update() {

        if(text != null){
            // Text popups rise briefly, then expire after a fixed number of updates.
            if(frameDeadline < 512){
                // Adds 7 per update, so rising stops after 74 updates (73*7 = 511 < 512, 74*7 =
                // 518).
                frameDeadline++;
                frameDeadline++;
                frameDeadline++;
                frameDeadline++;
                frameDeadline++;
                frameDeadline++;
                frameDeadline++;
                posY -= (int)(0.1f * 65536);
            }
            // Popups last 76 updates, or 151 in boss mode, counted by frame.
            frame++;

            if(GameScene.bossMode){
                if(frame > 150)
                    return false;
            }else{
                if(frame > 75)
                    return false;
            }
        }else{
            // Advance the animation frame when its delay has elapsed.
            long now = System.currentTimeMillis();
            // Only one frame advances per update, even if several delays have elapsed.
            if(now >= frameDeadline){
                frame++;
                if(frame >= animation.frameCount)
                    return false;

                // The next deadline counts from now rather than from the old deadline, so lateness
                // is not made up.
                frameDeadline = now + (long)animation.delays[frame];
            }
        }

        // Velocities apply to both animations and popups; only broom clouds get a velocity from
        // initEffect.
        posX += velocityX;
        posY += velocityY;

        return true;
    }
}
