/*
 * Plays a scripted interlude chosen by a scene number from 0 to 4. In it a broom rider crosses the
 * sky, joined by a companion, a flock of bats, a waypoint path or a wizard, and shows talk icons
 * in speech bubbles. The constructor loads the art and sets the start positions for the scene, and
 * update is then called once per tick to move the actors, spawn broom clouds into a local effect
 * list and grow the black letterbox bars. When the scene ends or is skipped, the bars close and
 * update returns false. render paints the sky, the actors, the effects and finally the bars.
 */
import javax.microedition.lcdui.Graphics;

public class Enemy {
   // Flight path for scene 2: x and y in percent of the screen, talk icon, frames to wait there.
   // Each scene has its own copy, because the waits count down in it.
   private int[][] WAYPOINTS = {{-20, 50, -1, 0}, {50, 50, 1, 50}, {-20, 120, -1, 0}, {50, 50, 1, 50},
         {30, -20, -1, 0}, {50, 50, 2, 100}, {140, 50, -1, 0}};
   /**
    * Height in pixels of each black bar at the top and bottom of the screen.
    */
   private int barHeight;
   private ImageSequence batSequence;
   private boolean finished;
   private ImageSequence companionSequence;
   private ImageSequence companionLeft;
   private ImageSequence companionRight;
   /**
    * Fixed-point positions of followers: index 0 is the companion in scenes 0 and 3, and all 20
    * slots are bats in scene 1.
    */
   private int[] xs;
   private int[] ys;
   private int animFrame;
   private int ticks;
   private int bobTimer;
   private int waypointIndex;
   private int bobAngle;
   private int bobAmplitude;
   private SkyBackground sky;
   private int cloudTimer;
   private ActorList effects;
   private int baseY;
   private int stepX;
   private int stepY;
   private ImageSequence broomSequence;
   private ImageSequence broomLeft;
   private ImageSequence broomRight;
   private int x;
   private int y;
   /**
    * In scene 2 this is the point on the waypoint path; x and y are derived from it as the
    * sprite's top-left corner.
    */
   private int centerX;
   private int centerY;
   private int velocityX;
   private int targetX;
   private int targetY;
   private ImageSequence talkBubble;
   private ImageSequence talkIcons;
   /**
    * -1 hides the bubble; any other value is a frame of talkIcons.
    */
   private int talkIcon;
   private int scene;
   private int wizardWait;
   private ImageSequence wizardSequence;
   private int wizardX;
   private int wizardY;
   private int wizardState;

   public Enemy(int scene) {
      this.scene = scene;
      this.ticks = 0;
      this.barHeight = 0;
      this.broomRight = ImageSequence.loadCached("/stellabroom.bin", 0, null);
      this.broomLeft = ImageSequence.loadCached("/stellabroom.bin", ImageSequence.REVERSED, null);
      // The companion art faces the other way from the broom art, so the reversed copy is used for
      // flying right.
      this.companionRight = ImageSequence.loadCached("/df.bin", ImageSequence.REVERSED, null);
      this.companionLeft = ImageSequence.loadCached("/df.bin", 0, null);
      if(this.scene == 4) {
         this.wizardSequence = ImageSequence.loadCached("/wizardfly.bin", 0, null);
      }

      this.batSequence = ImageSequence.loadCached("/bat.bin", 0, null);
      this.talkBubble = ImageSequence.loadCached("/talk.bin", 0, null);
      this.talkIcons = ImageSequence.loadCached("/talkicons.bin", 0, null);
      this.broomSequence = this.broomRight;
      this.companionSequence = this.companionRight;
      this.effects = new ActorList();
      this.sky = new SkyBackground(GameCanvas.stage / 5, false);
      this.xs = new int[20];
      this.ys = new int[20];
      this.talkIcon = -1;

      int index;
      for(index = 0; index < 20; ++index) {
         // -16384000 is -1000 px << 14, which parks unused followers far off-screen.
         this.xs[index] = -16384000;
         this.ys[index] = -16384000;
      }

      // Positions are 18.14 fixed point
      switch(this.scene) {
      case 0:
         this.x = -(this.broomLeft.width * 4) << 14;
         this.y = 0;
         this.baseY = GameCanvas.screenHeight * 40 / 100 << 14;
         this.velocityX = 16384;
         break;
      case 1:
         // Precedence makes this (-width - 100) << 14, so a 40 px broom starts 140 px left of the
         // screen.
         this.x = -this.broomLeft.width - 100 << 14;
         // Starts 100 px below its 80 % line and then climbs 0.5 px per tick while flying right.
         this.y = GameCanvas.screenHeight * 80 / 100 - this.broomSequence.height + 100 << 14;
         this.velocityX = 16384;
         break;
      case 2:
         this.x = -16384000;
         this.y = -16384000;
         // The first waypoint (-20 %, 50 %) is only the starting point, so the path begins with
         // index 1 as the target.
         this.centerX = GameCanvas.screenWidth * WAYPOINTS[0][0] / 100 << 14;
         this.centerY = GameCanvas.screenHeight * WAYPOINTS[0][1] / 100 << 14;
         this.waypointIndex = 1;
         this.targetX = GameCanvas.screenWidth * WAYPOINTS[this.waypointIndex][0] / 100 << 14;
         this.targetY = GameCanvas.screenHeight * WAYPOINTS[this.waypointIndex][1] / 100 << 14;
         // 2457600 is 150 << 14, so each step is 1/150 of the remaining gap and a leg takes about
         // 150 ticks.
         this.stepX = GameCanvas.divideFixed(this.centerX - this.targetX, 2457600);
         this.stepY = GameCanvas.divideFixed(this.centerY - this.targetY, 2457600);
         break;
      case 3:
         this.x = -this.broomLeft.width - 100 << 14;
         this.y = 0;
         this.baseY = GameCanvas.screenHeight * 60 / 100 << 14;
         this.velocityX = 16384;
         // The scene 3 companion enters 200 px past the right edge and drifts left at 34406, about
         // 2.1 px per tick.
         this.xs[0] = GameCanvas.screenWidth + 200 << 14;
         this.ys[0] = GameCanvas.screenHeight * 20 / 100 << 14;
         break;
      case 4:
         this.x = -this.broomLeft.width << 14;
         this.y = 0;
         this.baseY = GameCanvas.screenHeight * 40 / 100 << 14;
         this.velocityX = 16384;
         this.wizardY = GameCanvas.screenHeight * 30 / 100 << 14;
         this.wizardX = -this.wizardSequence.width * 2 << 14;
         this.wizardState = 0;
         break;
      default:
         break;
      }

      GameCanvas.instance.scheduleNextTick();
      this.finished = false;
   }

   public final void render(Graphics g) {
      this.sky.paint(g);
      int screenX = this.x >> 14;
      int screenY = this.y >> 14;
      this.broomSequence.draw(g, this.animFrame, screenX, screenY);
      if(this.talkIcon >= 0) {
         // The bubble sits above the sprite's top-left corner, and the icon is inset 7 px across
         // and 6 px down inside it.
         this.talkBubble.draw(g, 0, screenX - 4, screenY - this.talkBubble.height + 4);
         this.talkIcons.draw(g, this.talkIcon, screenX + 3, screenY - this.talkBubble.height + 10);
      }

      this.effects.drawAll(g);
      switch(this.scene) {
      case 0:
         int companionY = (this.baseY >> 14) + this.broomSequence.height / 2;
         // Each frame index flips between 0 and 1 every 8 ticks; the offsets 3, 6 and 9 keep the
         // companions out of step.
         this.companionSequence.draw(g, GameCanvas.frameCounter + 3 >> 3 & 1, this.xs[0] >> 14, companionY);
         // After the turn, two extra companions fly 32 px further right, 20 px above and 20 px
         // below the first.
         if(this.velocityX < 0) {
            this.companionSequence.draw(g, GameCanvas.frameCounter + 6 >> 3 & 1, (this.xs[0] >> 14) + 32, companionY - 20);
            this.companionSequence.draw(g, GameCanvas.frameCounter + 9 >> 3 & 1, (this.xs[0] >> 14) + 32, companionY + 20);
         }
         break;
      case 1:
         // All 20 bats show only on the return leg; on the way in only the first one is drawn.
         int count = this.velocityX < 0?20:1;

         for(int index = 0; index < count; ++index) {
            this.batSequence.draw(g, GameCanvas.frameCounter + index * 3 >> 2 & 1, this.xs[index] >> 14, this.ys[index] >> 14);
         }

         break;
      case 3:
         this.companionLeft.draw(g, GameCanvas.frameCounter + 6 >> 3 & 1, this.xs[0] >> 14, this.ys[0] >> 14);
         break;
      case 4:
         this.wizardSequence.draw(g, GameCanvas.frameCounter >> 2 & 1, this.wizardX >> 14, this.wizardY >> 14);
         if(this.wizardState == 1) {
            int wizardScreenX = this.wizardX >> 14;
            int wizardScreenY = this.wizardY >> 14;
            this.talkBubble.draw(g, 0, wizardScreenX - 4, wizardScreenY - this.talkBubble.height + 4);
            this.talkIcons.draw(g, 1, wizardScreenX + 3, wizardScreenY - this.talkBubble.height + 10);
         }
         break;
      case 2:
      default:
         break;
      }

      // The bars are drawn last so they cover the scene.
      g.setColor(0);
      g.fillRect(0, 0, GameCanvas.screenWidth, this.barHeight);
      g.fillRect(0, GameCanvas.screenHeight - this.barHeight, GameCanvas.screenWidth, this.barHeight);
   }

   public final boolean update() {
      this.sky.update();
      this.effects.removeDead();
      --this.cloudTimer;
      Effect cloud;
      if(this.cloudTimer <= 0) {
         cloud = null;
         if(this.velocityX > 0) {
            // The cloud spawns 8 px (131072) behind and 25 px (409600) below the broom; when
            // flying left it goes at the trailing right edge less 10 px, and its drift is flipped
            // to match.
            cloud = GameScreen.newFloatingText(this.x - 131072, this.y + 409600, 4, null);
         } else {
            cloud = GameScreen.newFloatingText(this.x + (this.broomSequence.width - 10 << 14), this.y + 409600, 4, null);
            cloud.velocityX = -cloud.velocityX;
         }

         this.effects.add(cloud);
         // The next cloud follows after 0 to 15 ticks.
         this.cloudTimer = (GameCanvas.random.nextInt() & Integer.MAX_VALUE) % 16;
      }

      // Sampled before this tick's movement, so the talk windows test the previous position.
      int screenX = this.x >> 14;
      switch(this.scene) {
      case 0:
         --this.bobTimer;
         if(this.bobTimer <= 0) {
            // A new bob every 100 to 199 ticks, with an amplitude of 8 to 15 px.
            this.bobTimer = 100 + (GameCanvas.random.nextInt() & Integer.MAX_VALUE) % 100;
            int amplitude = 8 + (GameCanvas.random.nextInt() & Integer.MAX_VALUE) % 8;
            this.bobAmplitude = amplitude << 14;
         }

         this.bobAngle += 4;
         this.y = this.baseY + GameCanvas.mulFixed(GameCanvas.sine(this.bobAngle), this.bobAmplitude);
         this.x += this.velocityX;
         this.xs[0] = this.x + (this.broomSequence.width << 14);
         this.talkIcon = -1;
         if(this.velocityX > 0) {
            if(screenX > GameCanvas.screenWidth * 10 / 100 && screenX <= GameCanvas.screenWidth * 50 / 100) {
               this.talkIcon = 4;
            }
         } else if(screenX > GameCanvas.screenWidth * 40 / 100 && screenX <= GameCanvas.screenWidth * 70 / 100) {
            this.talkIcon = 0;
         }

         if(this.velocityX > 0 && this.x >= GameCanvas.screenWidth + 20 << 14) {
            // Turn around at the right edge
            this.broomSequence = this.broomLeft;
            this.companionSequence = this.companionLeft;
            // 16384 - 37683 = -21299, so the broom heads back at about 1.3 px per tick.
            this.velocityX -= 37683;
         } else if(this.velocityX < 0 && this.x < -(this.broomSequence.width * 2 << 14)) {
            // The scene ends once the broom is two sprite widths past the left edge.
            this.finished = true;
         }
         break;
      case 1:
         this.bobAngle += 6;
         this.x += this.velocityX;
         this.talkIcon = -1;
         if(this.velocityX > 0) {
            this.y -= 8192;
            if(screenX > GameCanvas.screenWidth * 10 / 100 && screenX <= GameCanvas.screenWidth * 50 / 100) {
               this.talkIcon = 6;
            }
         } else {
            this.y += 8192;
            if(screenX > GameCanvas.screenWidth * 40 / 100 && screenX <= GameCanvas.screenWidth * 70 / 100) {
               this.talkIcon = 5;
            }
         }

         // Arrange the bats in a widening wedge of diagonal rows
         int depth = 0;
         int offsetY = 0;
         int offsetX = 0;
         int rowSize = 1;
         int remaining = rowSize;
         int angle = this.bobAngle;

         for(int index = 0; index < 20; ++index) {
            // Each bat sits 50 px ahead plus its row depth and slot offset, with sine and cosine
            // wobbles scaled by 8 px (131072) and 6 px (98304).
            this.xs[index] = this.x + (50 + depth + offsetX << 14) + GameCanvas.mulFixed(GameCanvas.sine(angle), 131072);
            this.ys[index] = this.y + (0 - depth + offsetY << 14) + GameCanvas.mulFixed(GameCanvas.cosine((angle + remaining) * 3), 98304);
            angle += 7;
            // A row with rowSize r holds r + 1 bats, because the test happens before the
            // decrement: rows of 2, 4, 6 and 8 fill all 20 slots. Each new row sits 20 px further
            // back and up, and starts rowSize / 2 * 20 px up-left.
            if(remaining-- <= 0) {
               rowSize += 2;
               remaining = rowSize;
               depth += 20;
               offsetX = -(rowSize / 2 * 20);
               offsetY = -(rowSize / 2 * 20);
            } else {
               offsetX += 20;
               offsetY += 20;
            }
         }

         if(this.x >= GameCanvas.screenWidth + 20 << 14) {
            this.broomSequence = this.broomLeft;
            this.companionSequence = this.companionLeft;
            // 16384 - 40960 = -24576, so the flock returns at 1.5 px per tick.
            this.velocityX -= 40960;
         } else if(this.velocityX < 0 && this.x < -this.broomSequence.width * 2 << 14) {
            this.finished = true;
         }
         break;
      case 2:
         int arrived = 1;
         // 32768 is a tolerance of 2 px per axis; each axis stops stepping on its own.
         if(Math.abs(this.centerX - this.targetX) > 32768) {
            this.centerX -= this.stepX;
            if(this.stepX < 0) {
               this.broomSequence = this.broomRight;
               // Set to just ±1 as a facing flag, which picks the side where clouds spawn.
               this.velocityX = 1;
            } else {
               this.broomSequence = this.broomLeft;
               this.velocityX = -1;
            }
            arrived = 0;
         }

         if(Math.abs(this.centerY - this.targetY) > 32768) {
            this.centerY -= this.stepY;
            arrived = 0;
         }

         if(arrived != 0) {
            this.talkIcon = WAYPOINTS[this.waypointIndex][2];
            // The wait count is decremented inside this instance's WAYPOINTS, so a wait of 50
            // holds the broom for 51 ticks.
            if(WAYPOINTS[this.waypointIndex][3]-- <= 0) {
               ++this.waypointIndex;
               if(this.waypointIndex >= WAYPOINTS.length) {
                  // Path done, continue as scene 0 flying off to the left
                  this.scene = 0;
                  this.broomSequence = this.broomLeft;
                  this.companionSequence = this.companionLeft;
                  // velocityX is ±1 here, so it becomes about -2 px per tick and the scene 0
                  // branch carries the broom off to the left and ends the scene. The path's baseY
                  // is kept as the centre of the bob.
                  this.velocityX -= 32768;
               } else {
                  this.targetX = GameCanvas.screenWidth * WAYPOINTS[this.waypointIndex][0] / 100 << 14;
                  this.targetY = GameCanvas.screenHeight * WAYPOINTS[this.waypointIndex][1] / 100 << 14;
                  this.stepX = GameCanvas.divideFixed(this.centerX - this.targetX, 2457600);
                  this.stepY = GameCanvas.divideFixed(this.centerY - this.targetY, 2457600);
                  this.talkIcon = -1;
               }
            }
         }

         // Converts the path point into the top-left corner used for drawing.
         this.x = this.centerX - (this.broomSequence.width >> 1 << 14);
         this.baseY = this.centerY - (this.broomSequence.height >> 1 << 14);
         --this.bobTimer;
         if(this.bobTimer <= 0) {
            this.bobTimer = 100 + (GameCanvas.random.nextInt() & Integer.MAX_VALUE) % 100;
            int amplitude = 8 + (GameCanvas.random.nextInt() & Integer.MAX_VALUE) % 8;
            this.bobAmplitude = amplitude << 14;
         }

         this.bobAngle += 4;
         this.y = this.baseY + GameCanvas.mulFixed(GameCanvas.sine(this.bobAngle), this.bobAmplitude);
         break;
      case 3:
         // About 1.3 px per tick to the right; bobAmplitude is never set in scene 3, so y stays at
         // baseY.
         this.x += 21299;
         this.bobAngle += 4;
         this.y = this.baseY + GameCanvas.mulFixed(GameCanvas.sine(this.bobAngle), this.bobAmplitude);
         this.xs[0] -= 34406;
         this.talkIcon = -1;
         if(screenX > GameCanvas.screenWidth * 40 / 100 && screenX <= GameCanvas.screenWidth * 80 / 100) {
            this.talkIcon = 1;
         }

         if(this.x > GameCanvas.screenWidth << 14) {
            this.finished = true;
         }
         break;
      case 4:
         // Wizard state 0 flies in at about 0.6 px per tick until it reaches 20 % of the width,
         // state 1 hovers with icon 1, and state 2 sends both the wizard and the broom off to the
         // right.
         if(this.wizardState == 0) {
            this.wizardX += 9830;
            if(this.wizardX >= GameCanvas.screenWidth * 20 / 100 << 14) {
               this.wizardState = 1;
            }

            // This is reset every tick of state 0, so the hover always starts from a full count of
            // 100, which lasts 101 ticks.
            this.wizardWait = 100;
         } else if(this.wizardState == 1) {
            if(this.wizardWait-- <= 0) {
               this.wizardState = 2;
            }
         } else if(this.wizardState == 2) {
            this.wizardX += 31129;
            this.x += 32768;
            this.talkIcon = -1;
            if(screenX > GameCanvas.screenWidth * 10 / 100 && screenX <= GameCanvas.screenWidth * 50 / 100) {
               this.talkIcon = 5;
            }

            if(this.x > GameCanvas.screenWidth << 14) {
               this.finished = true;
            }
         }

         this.bobAngle += 4;
         this.y = this.baseY + GameCanvas.mulFixed(GameCanvas.sine(this.bobAngle), this.bobAmplitude);
         break;
      default:
         break;
      }

      // The broom cycles through frames 0 to 2, advancing every 8 ticks.
      this.animFrame = (GameCanvas.frameCounter >> 3) % 3;
      ++this.ticks;
      // Key bit 32 skips the scene, but only after 100 ticks so an early press is ignored.
      if((GameCanvas.pressedKeys & 32) != 0 && this.ticks > 100) {
         this.finished = true;
      }

      // Letterbox bars grow in while playing and close the scene when finished
      if(!this.finished) {
         // The bars grow 2 px on every fourth frame until they reach 15 % of the screen height.
         if(this.barHeight < GameCanvas.screenHeight * 15 / 100 && (GameCanvas.frameCounter & 3) == 0) {
            this.barHeight += 2;
         }
      } else {
         // When finished, both bars grow 3 px per tick; once each covers 75 % they overlap the
         // whole screen and update reports the scene over.
         if(this.barHeight >= GameCanvas.screenHeight * 75 / 100) {
            return false;
         }

         this.barHeight += 3;
      }

      return true;
   }
}
