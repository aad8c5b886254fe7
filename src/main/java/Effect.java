/*
 * Runs one short-lived visual effect per instance: init chooses a shared image sequence by type
 * code, or keeps the given text, and update advances it once per call until it returns false to
 * signal removal. Animated effects step frames by wall-clock time, using each frame's code as a
 * millisecond duration. Text effects instead count update calls and drift upward. Both kinds also
 * move by velocityX and velocityY on every update, and paint draws whichever kind is active.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A short-lived sprite: either one pass of an animation or a floating text with a shadow. posX
 * and posY hold its fixed-point x and y, width and height its size.
 */
public class Effect extends Sprite {
   private int frameIndex;
   private long timer;
   private String text;
   /**
    * Loaded lazily by the first init that needs them and shared by every Effect afterwards.
    */
   static ImageSequence explosionSequence;
   static ImageSequence plopSequence;
   static ImageSequence broomCloudSequence;
   public int velocityX;
   public int velocityY;
   private ImageSequence sequence;
   private static Font textFont;

   public final void paint(Graphics g) {
      if(this.text == null) {
         this.sequence.draw(g, this.frameIndex, this.posX >> 14, this.posY >> 14);
      } else {
         g.setFont(textFont);
         // The wobble swings ±4 px (65536) with timer as its phase. The gray copy 1 px down-right
         // is the shadow.
         int wobble = GameCanvas.mulFixed(GameCanvas.sine((int)this.timer), 65536);
         g.setColor(64, 64, 64);
         g.drawString(this.text, (this.posX + wobble >> 14) + 1, (this.posY >> 14) + 1, Graphics.HCENTER | Graphics.TOP);
         g.setColor(252, 208 - GameCanvas.comboCount * 20, 4);
         g.drawString(this.text, this.posX + wobble >> 14, this.posY >> 14, Graphics.HCENTER | Graphics.TOP);
      }
   }

   public final void init(int x, int y, int type, String text, ActorList list) {
      super.init(x, y, list);
      if(explosionSequence == null) {
         explosionSequence = ImageSequence.loadCached("/explosion.bin", 0, null);
      }

      if(plopSequence == null) {
         plopSequence = ImageSequence.loadCached("/plop.bin", 0, null);
      }

      if(type == 4 && broomCloudSequence == null) {
         broomCloudSequence = ImageSequence.loadCached("/broomcloud.bin", 0, null);
      }

      if(type == 1) {
         this.sequence = explosionSequence;
         // Type 1 is centred on the given point: a 32 px wide sequence shifts posX left by 16 <<
         // 14.
         this.posX -= this.sequence.width >> 1 << 14;
         this.posY -= this.sequence.height >> 1 << 14;
      } else if(type == 2) {
         this.sequence = plopSequence;
      } else if(type == 4) {
         this.sequence = broomCloudSequence;
         // The masked random is 0..15, so velocityX ranges from -4915 to -4915 - 15360 = -20275,
         // about 0.3 to 1.24 px per tick to the left.
         this.velocityX = -4915 - (GameCanvas.random.nextInt() & Integer.MAX_VALUE & 15) * 16384 / 16;
      }

      this.text = text;
      this.frameIndex = 0;
      if(this.sequence != null) {
         this.width = this.sequence.width << 14;
         this.height = this.sequence.height << 14;
         // timer holds the absolute millisecond time at which the current frame ends.
         this.timer = System.currentTimeMillis() + this.sequence.frameCodes[this.frameIndex];
      } else {
         // A text effect starts its timer at zero because update and paint use it as a rise
         // counter and wobble phase rather than a clock.
         this.timer = 0L;
      }

   }

   public final boolean update() {
      if(this.text != null) {
         // Text rises while the timer doubles as wobble phase
         if(this.timer < 512L) {
            // Runs while timer is below 512, which is 74 steps of 7, lifting the text about 74 *
            // 6553 >> 14 ≈ 29.6 px in total.
            this.timer += 7L;
            this.posY -= 6553;
         }

         ++this.frameIndex;
         // Text lives 75 updates, or 150 during a bonus round.
         if(GameScreen.bonusRound) {
            if(this.frameIndex > 150) {
               return false;
            }
         } else if(this.frameIndex > 75) {
            return false;
         }
      } else {
         long now = System.currentTimeMillis();
         // At most one frame advances per call, even if several frame durations have passed since
         // the last update.
         if(now >= this.timer) {
            ++this.frameIndex;
            if(this.frameIndex >= this.sequence.frameCount) {
               return false;
            }

            this.timer = now + this.sequence.frameCodes[this.frameIndex];
         }
      }

      // Velocity applies to both kinds, including text.
      this.posX += this.velocityX;
      this.posY += this.velocityY;
      return true;
   }

   static {
      textFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
   }
}
