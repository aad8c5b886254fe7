/*
 * Draws and animates a vertical menu of labels inside a clipped view, 20 px per row, keeping every
 * position in 14-bit fixed point and easing it a fraction of the way to its target on each update.
 * With a cursor (selected not -1), up and down move a wobbling orange bar and scroll to keep the
 * selection centered. Without one, held up and down scroll the list freely and blinking arrows
 * show which way more content remains. Items slide in from off-screen, and fire, once a short
 * cooldown has passed, sends them out again and switches to phase 2; isSettled reports when that
 * exit has finished. update must run once per frame because it reads GameCanvas key state, and it
 * needs GameCanvas.largeFont, the screen size and the sine table already prepared.
 */
import javax.microedition.lcdui.Graphics;

public final class ScrollMenu {
   private int cursorY;
   private int[] currentX;
   private int[] currentY;
   private int viewHeight;
   private int lastLayoutY;
   private boolean canScrollDown;
   private boolean canScrollUp;
   private static ImageSequence downArrow;
   /**
    * Both arrows come from the same cached image; the down arrow is loaded with the INVERTED flag.
    */
   private static ImageSequence upArrow = ImageSequence.loadCached("/up.bin", 0, null);
   /**
    * Phase 1 lays the menu out and accepts up and down; phase 2 follows fire while items leave,
    * and reset() returns to 1.
    */
   private int phase;
   private int viewX;
   private int viewY;
   public int selected;
   /**
    * Frames left before fire is accepted; it starts at 10.
    */
   private int cooldown;
   private static int wobble;
   private static int wobblePhase;
   private static int maxWidth;
   private int[] itemWidths;
   private int cursorTargetY;
   private int[] targetX;
   private int[] targetY;
   private String[] items;
   /**
    * Scroll offset in pixels for free-scroll mode, clamped to 0..contentHeight - viewHeight.
    */
   private int manualScroll;
   private int contentHeight;
   private int viewWidth;

   static {
      downArrow = ImageSequence.loadCached("/up.bin", ImageSequence.INVERTED, null);
   }

   public ScrollMenu(int x, int y, int width, int height, String[] labels, boolean showCursor) {
      this.viewX = x;
      this.viewY = y;
      this.viewWidth = width;
      this.viewHeight = height;
      this.items = labels;
      this.phase = 1;
      this.lastLayoutY = -1;
      this.currentX = new int[labels.length];
      this.currentY = new int[labels.length];
      this.targetX = new int[labels.length];
      this.targetY = new int[labels.length];
      this.itemWidths = new int[labels.length];
      this.canScrollDown = false;
      this.canScrollUp = false;
      this.contentHeight = labels.length * 20;

      for(int i = 0; i < labels.length; ++i) {
         this.itemWidths[i] = GameCanvas.largeFont.measure(labels[i]);
         // Each item starts further left the later it comes, so items arrive one after another: a
         // 50-px item at index 0 starts at -70 px and at index 1 at -90 px.
         this.currentX[i] = -((i + 1) * 20 + this.itemWidths[i]) << 14;
         this.targetX[i] = this.currentX[i];
         // Even items start just above the view and odd ones just below it, then ease to their
         // rows.
         if ((i & 1) == 0) {
            this.currentY[i] = y - GameCanvas.largeFont.lineHeight - 2 << 14;
         } else {
            this.currentY[i] = y + height << 14;
         }

         this.targetY[i] = this.currentY[i];
      }

      // The cursor starts below the screen and slides up to the selection.
      this.cursorY = GameCanvas.screenHeight + 20 << 14;
      this.cursorTargetY = this.cursorY;
      if (showCursor) {
         this.selected = 0;
      } else {
         this.selected = -1;
      }

      // Base width of the highlight bar is 80% of the screen, 140 px on a 176-px screen.
      maxWidth = GameCanvas.screenWidth * 80 / 100;
      this.cooldown = 10;
      // Computes the first layout targets straight away.
      this.update();
   }

   public final void draw(Graphics g) {
      if (this.selected != -1) {
         g.setColor(255, 100, 0);
         // 114688 is 7 × 16384 and 81920 is 5 × 16384, so with sine values near ±16384 the bar's
         // width swings about ±7 px and its height about ±5 px, out of step with each other.
         int w = maxWidth - (GameCanvas.mulFixed(GameCanvas.sine(wobblePhase), 114688) >> 14);
         int y = (this.cursorY >> 14) + (GameCanvas.largeFont.lineHeight + 4) / 2;
         int h = GameCanvas.largeFont.lineHeight + 4 - (GameCanvas.mulFixed(GameCanvas.cosine(wobblePhase), 81920) >> 14);
         g.fillRect(GameCanvas.screenWidth / 2 - w / 2, y - h / 2, w, h);
      }

      // Arrows appear only in free-scroll mode and blink, toggling every 8 frames of
      // GameCanvas.frameCounter.
      if (this.selected == -1 && (GameCanvas.frameCounter >> 3 & 1) != 0) {
         if (this.canScrollUp) {
            upArrow.draw(g, 0, (GameCanvas.screenWidth >> 1) - (upArrow.height >> 1), this.viewY - upArrow.height - 2);
         }

         if (this.canScrollDown) {
            downArrow.draw(g, 0, (GameCanvas.screenWidth >> 1) - (downArrow.height >> 1), this.viewY + this.viewHeight + 2);
         }
      }

      g.setClip(this.viewX, this.viewY, this.viewWidth, this.viewHeight);

      for(int i = 0; i < this.items.length; ++i) {
         int y = this.currentY[i] >> 14;
         // Items entirely above the view are skipped, and the loop stops after the first item
         // whose top lies below the view.
         if (y > this.viewY - GameCanvas.largeFont.lineHeight) {
            int tabIndex = this.items[i].indexOf('\t');
            if (tabIndex == -1) {
               GameCanvas.largeFont.draw(g, this.items[i], this.currentX[i] >> 14, y, false);
            } else {
               String label = this.items[i].substring(0, tabIndex);
               GameCanvas.largeFont.draw(g, label, (this.currentX[i] >> 14) + this.viewX, y, false);
               label = this.items[i].substring(tabIndex + 1);
               GameCanvas.largeFont.draw(g, label, (this.currentX[i] >> 14) + this.viewX + this.viewWidth - GameCanvas.largeFont.measure(label), y, false);
            }
         }

         if (y > this.viewY + this.viewHeight) {
            break;
         }
      }

      // Widens the clip again so later drawing isn't cut to the menu view.
      g.setClip(0, 0, 1000, 1000);
   }

   /**
    * True only in phase 2 once every horizontal position and the cursor have reached their
    * targets; vertical positions aren't compared.
    */
   public final boolean isSettled() {
      if (this.phase != 2) {
         return false;
      } else {
         boolean settled = true;

         for(int i = 0; i < this.currentX.length; ++i) {
            if (this.currentX[i] != this.targetX[i]) {
               settled = false;
            }
         }

         if (this.cursorY != this.cursorTargetY) {
            settled = false;
         }

         return settled;
      }
   }

   public final void reset() {
      this.phase = 1;
   }

   public final void update() {
      int targetScroll;
      if (this.selected != -1) {
         wobblePhase += 9;
         wobble = GameCanvas.mulFixed(GameCanvas.sine(wobblePhase), 114688);
         if (this.contentHeight > this.viewHeight) {
            // Scrolls so the middle of the selected row (selected × 20 + 10) sits mid-view,
            // clamped to the list's range. With 10 items (200 px), a 100-px view and selected 6,
            // the offset is 120 + 10 - 50 = 80.
            targetScroll = 0;
            for(int i = 0; i < this.selected; ++i) {
               targetScroll += 20;
            }

            targetScroll += 10;
            targetScroll -= this.viewHeight / 2;
            if (targetScroll <= 0) {
               targetScroll = 0;
            }

            if (targetScroll >= this.contentHeight - this.viewHeight) {
               targetScroll = this.contentHeight - this.viewHeight;
            }
         } else {
            // A list shorter than the view gets a negative offset that centers it: 3 items (60 px)
            // in a 100-px view give -20, placing the first row 20 px below viewY.
            targetScroll = -(this.viewHeight / 2 - this.contentHeight / 2);
         }

         // Up and down wrap around the list and are ignored once the menu is leaving.
         if ((GameCanvas.pressedKeys & 8) != 0 && this.phase != 2) {
            --this.selected;
            if (this.selected < 0) {
               this.selected = this.items.length - 1;
            }
         }

         if ((GameCanvas.pressedKeys & 16) != 0 && this.phase != 2) {
            ++this.selected;
            if (this.selected >= this.items.length) {
               this.selected = 0;
            }
         }
      } else {
         if (this.contentHeight > this.viewHeight) {
            // Free scrolling reads held keys (lastKeys), moving 2 px per frame while up or down is
            // held.
            if ((GameCanvas.lastKeys & 16) != 0) {
               this.manualScroll += 2;
            } else if ((GameCanvas.lastKeys & 8) != 0) {
               this.manualScroll -= 2;
            }

            if (this.manualScroll <= 0) {
               this.manualScroll = 0;
               this.canScrollUp = false;
            } else {
               this.canScrollUp = true;
            }

            if (this.manualScroll >= this.contentHeight - this.viewHeight) {
               this.manualScroll = this.contentHeight - this.viewHeight;
               this.canScrollDown = false;
            } else {
               this.canScrollDown = true;
            }
         }

         targetScroll = this.manualScroll;
      }

      if (this.cooldown > 0) {
         --this.cooldown;
      }

      // Fire sends odd items above the screen, even items below it and the cursor below too, then
      // enters phase 2 so no new layout overrides these targets.
      if ((GameCanvas.pressedKeys & 32) != 0 && this.cooldown == 0) {
         for(int i = 0; i < this.items.length; ++i) {
            if ((i & 1) == 1) {
               this.targetY[i] = -GameCanvas.largeFont.lineHeight - 2 << 14;
            } else {
               this.targetY[i] = GameCanvas.screenHeight << 14;
            }
         }

         this.cursorTargetY = GameCanvas.screenHeight + 20 << 14;
         this.phase = 2;
      }

      switch(this.phase) {
      case 1:
         // Rows are placed 20 px apart from viewY minus the scroll offset, and plain labels are
         // centered horizontally in the view.
         int layoutY = this.viewY - targetScroll;
         if (layoutY != this.lastLayoutY) {
            for(int i = 0; i < this.items.length; ++i) {
               this.targetY[i] = layoutY << 14;
               layoutY += 20;
            }

            for(int i = 0; i < this.items.length; ++i) {
               if (this.items[i].indexOf('\t') == -1) {
                  this.targetX[i] = this.viewX + (this.viewWidth - this.itemWidths[i] >> 1) << 14;
               } else {
                  this.targetX[i] = this.viewX;
               }
            }

            if (this.selected != -1) {
               // The cursor targets 2 px (32768) above the selected item's current position, not
               // its target, so it follows the item as it moves.
               this.cursorTargetY = this.currentY[this.selected] - 32768;
            }

            this.lastLayoutY = layoutY;
         }
         break;
      default:
         break;
      }

      // Ease every item and the cursor towards their targets (14-bit fixed point)
      for(int idx = 0; idx < this.items.length; ++idx) {
         // Each update moves 1/8 of the remaining distance, so an item 80 px away moves 10 px.
         // Within 2 px it snaps to the target, which lets isSettled become true.
         int dx = this.currentX[idx] - this.targetX[idx];
         if (dx != 0) {
            this.currentX[idx] -= dx >> 3;
         }

         if ((dx > 0 ? dx : -dx) < 32768) {
            this.currentX[idx] = this.targetX[idx];
         }

         int dy = this.currentY[idx] - this.targetY[idx];
         if (dy != 0) {
            this.currentY[idx] -= dy >> 3;
         }

         if ((dy > 0 ? dy : -dy) < 32768) {
            this.currentY[idx] = this.targetY[idx];
         }
      }

      // The cursor eases at 1/16 per update, slower than the items, and also snaps once within 2
      // px.
      int delta = this.cursorY - this.cursorTargetY;
      if (delta != 0) {
         this.cursorY -= delta >> 4;
      }

      if ((delta > 0 ? delta : -delta) < 32768) {
         this.cursorY = this.cursorTargetY;
      }
   }
}
