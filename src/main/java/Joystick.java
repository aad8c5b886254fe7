/*
 * Handles touch input for a virtual pad centred at (53, 286) plus fire and pause buttons. press,
 * drag and release update the knob position and held flags. draw does more than paint: it clamps
 * the knob to a 30-unit circle, picks one of four directions past a 20-unit deadzone, and calls
 * game.startSound/stopSound with direction codes. Input therefore only reaches the game when draw
 * is called. Fire uses code 8, and pause sets Game.pauseRequested.
 */
import javax.microedition.lcdui.Graphics;

// On-screen touch joystick + fire + pause buttons.
public class Joystick {

    public Game game;

    private Sprite fireImage;

    private boolean fireHeld;

    public boolean touched = false;

    private Sprite baseImage;

    private Sprite centerImage;

    private Sprite upImage;

    private Sprite upMenuImage;

    public Sprite currentImage;

    public Sprite directionImages[];

    /**
     * Holds 0 when idle, otherwise a value from directionFrames (2, 1, 5 or 6).
     */
    public int direction = 0;

    public static final int[] directionFrames = { 2, 1, 5, 6, 2 };

    private Sprite pauseImage;

    private boolean pauseHeld;

    public int knobX, knobY;

    public Joystick(Game agame){
        this.directionImages = new Sprite[directionFrames.length];

        this.game = agame;

        // Rest position of the knob equals the pad centre.
        knobX = 53;
        knobY = 286;

        baseImage = Sprite.load("/joystick.bin", 0, null);
        centerImage = Sprite.load("/joystick_center.bin", 0, null);
        currentImage = baseImage;

        directionImages[0]   = Sprite.load("/joystick_left.bin", 0, null);
        upImage              = Sprite.load("/joystick_up.bin", 0, null);
        upMenuImage          = Sprite.load("/joystick_up_menu.bin", 0, null);
        directionImages[1]   = upImage;
        directionImages[2]   = Sprite.load("/joystick_right.bin", 0, null);
        directionImages[3]   = Sprite.load("/joystick_down.bin", 0, null);
        // Index 4 reuses the left image, mirroring directionFrames[4] == directionFrames[0].
        directionImages[4]   = directionImages[0];

        fireImage  = Sprite.load("/fire.bin", 0, null);
        pauseImage = Sprite.load("/pause.bin", 0, null);
    }

    // Radial deadzone mapped to 4 directions, sprite selected from directionImages.
    public final void draw(Graphics g, boolean menuMode, boolean compact) {

        // Constrain inside a circle
        int diffX = knobX - 53;
        // diffX and diffY are taken before clamping, so the direction uses the raw touch offset.
        int diffY = knobY - 286;
        int diffLenSq = diffX*diffX + diffY*diffY;
        if (diffLenSq > 30*30) {
            // Scales the offset back to radius 30; for example, diffX=60, diffY=0 gives diffLen 2
            // and knobX 83.
            double diffLen = Math.sqrt(diffLenSq)/30.0;
            double unitX = ((double)diffX)/diffLen;
            double unitY = ((double)diffY)/diffLen;
            knobX = ((int)unitX) + 53;
            knobY = ((int)unitY) + 286;
        }
        // Only pick a direction once the knob is far enough from center.
        int candidate = 0;
        if (diffLenSq > 20*20) {
            // Horizontal wins only when it strictly exceeds vertical; for example, (25, -10) picks
            // right (code 5), while (15, 15) picks down (code 6).
            if (diffX >= 0) {
                if (diffX > Math.abs(diffY)) {
                    candidate = 2;
                } else if (diffY >= 0) {
                    candidate = 3;
                } else {
                    candidate = 1;
                }
            } else {
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    candidate = 0;
                } else if (diffY >= 0) {
                    candidate = 3;
                } else {
                    candidate = 1;
                }
            }
            // Only a change of direction stops the old sound code and starts the new one, so
            // holding steady causes no repeated calls.
            if (direction != directionFrames[candidate]) {
                // Release the previous direction, if any
                if (direction != 0)
                    game.stopSound(direction);
                direction = directionFrames[candidate];
                currentImage = directionImages[candidate];
                // Press the new direction
                game.startSound(direction);
            }
        } else if (direction != 0) {
            game.stopSound(direction);
            direction = 0;
            if (touched)
                currentImage = centerImage;
            else
                currentImage = baseImage;
        }

        // The up-image swap only shows the next time up is chosen, because currentImage was
        // already set above.
        if(menuMode)
            directionImages[1] = upMenuImage;
        else
            directionImages[1] = upImage;

        // Compact mode always paints the base image, while the direction logic above still runs.
        if (compact) {
            baseImage.draw(g, 0, 0, 234);
        } else {
            currentImage.draw(g, 0, 0, 234);
        }

        if (fireHeld)
            fireImage.draw(g, 0, 0, 234);
        if (pauseHeld)
            pauseImage.draw(g, 0, 0, 234);
    }

    // Returns true when the pad knob grabbed the touch; fire/pause are handled independently.
    public final boolean press(int x,int y) {
        // Start drag
        if ((53-x)*(53-x) + (286-y)*(286-y) < 50*50) {
            touched = true;
            currentImage = centerImage;
            knobX = x;
            knobY = y;
        }else{
            // Fire and Pause can be pressed separately
            if ((186-x)*(186-x) + (286-y)*(286-y) < 25*25) {
                fireHeld = true;
                game.startSound(8);
            }
            if ((120-x)*(120-x) + (297-y)*(297-y) < 14*14) {
                pauseHeld = true;
                Game.pauseRequested = true;
            }
            return false;
        }
        return true;
    }

    public final boolean drag(int x,int y) {
        if (touched) {
            knobX = x;
            knobY = y;
            return true;
        }
        return false;
    }


    // Releases whichever control is active; releasing with no active control is a no-op.
    public final boolean release(int x,int y) {
        // Ignores the coordinates and frees one control per call, in the order pad, fire, pause; a
        // held pause needs a second release if fire was also held.
        if (touched) {
            touched = false;
            currentImage = baseImage;
            // Snaps the knob back to the centre, so the next draw reads a zero offset and stops
            // any direction sound.
            knobX = 53;
            knobY = 286;
            return true;
        } else if (fireHeld) {
            fireHeld = false;
            game.stopSound(8);
            return true;
        } else if (pauseHeld) {
            pauseHeld = false;
            return true;
        }
        return false;
    }
}
