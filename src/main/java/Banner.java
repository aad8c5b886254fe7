import javax.microedition.lcdui.Graphics;

// ═══════════════════════════════════════════════════════════════
// Banner — the text menu system with smooth scrolling.
// ═══════════════════════════════════════════════════════════════

public final class Banner {

    private int bannerY;           // Y position of the selection highlight bar
    private int[] itemX;           // X position of each menu item (for sliding animation)
    private int[] itemY;           // Y position of each menu item
    private int height;
    private int lastItemTop;       // layout position stored by the last update
    private boolean canScrollDown; // true = more items below (show down arrow)
    private boolean showUpArrow;   // true = more items above (show up arrow)

    private static Sprite downArrow;
    private static Sprite upArrow = Sprite.load("/up.bin", 0, null);

    private int state;             // 1=browsing, 2=exiting
    private int x;
    private int y;
    public int selected;        // currently selected menu item (-1=no selection)
    private int exitDelay;         // frames to wait before FIRE is accepted
    private static int wobble;           // wobble amount of the selection bar
    private static int wobblePhase;     // wobble angle for selection bar animation
    private static int barBaseWidth;    // base width of the selection bar (80% of screen width)
    private int[] textWidths;      // pre-calculated width of each text string

    private int bannerTargetY;     // target Y position of the selection bar
    private int[] targetX;
    private int[] targetY;
    private String[] texts;
    private int scrollOffset;   // scroll position in pixels (for scrolling small menus)
    private int totalHeight;  // total height of all items
    private int width;

    // Load scroll arrow sprites once (static — shared by all Banner instances)
    static {
        downArrow = Sprite.load("/up.bin", 2, null); // frame 2 of /up.bin
    }

    public Banner(int x, int y, int width, int height, String[] texts, boolean selectable) {
        this.x = x; this.y = y; this.width = width; this.height = height;
        this.texts = texts;
        state = 1; lastItemTop = -1;
        itemX = new int[texts.length]; itemY = new int[texts.length];
        targetX = new int[texts.length]; targetY = new int[texts.length];
        textWidths = new int[texts.length]; canScrollDown = false;
        showUpArrow = false; totalHeight = texts.length * 20;

        for (int i = 0; i < texts.length; i++) {
            textWidths[i] = Game.bigFont.width(texts[i]);
            itemX[i] = -((i+1) * 20 + textWidths[i]) << 14;
            targetX[i] = itemX[i];
            if ((i & 1) == 0) itemY[i] = (y - Game.bigFont.lineHeight - 2) << 14;
            else itemY[i] = (y + height) << 14;
            targetY[i] = itemY[i];
        }
        bannerY = Game.logicalHeight + 20 << 14;
        bannerTargetY = bannerY;
        if (selectable) { selected = 0; } else { selected = -1; }
        barBaseWidth = (Game.logicalWidth * 80) / 100;
        exitDelay = 10;
        update();
    }

    // ═════════════════════════════════════════════════════════════
    // DRAW — render all visible menu items
    // ═════════════════════════════════════════════════════════════

    public final void draw(Graphics g) {
        // Draw selection highlight bar behind selected item
        if (selected != -1) {
            g.setColor(255, 100, 0); // orange
            int barW = barBaseWidth - (Game.fixedMul(Game.sinOf(wobblePhase), 1048576 - 933888) >> 14);
            int barY = (bannerY >> 14) + (Game.bigFont.lineHeight + 4) / 2;
            int barH = (Game.bigFont.lineHeight + 4) - (Game.fixedMul(Game.cosOf(wobblePhase), 81920) >> 14);
            g.fillRect(Game.logicalWidth/2 - barW/2, barY - barH/2, barW, barH);
        }
        // Draw blinking scroll arrows if menu is scrollable and nothing is selected
        if (selected == -1 && ((Game.frameCount >> 3) & 1) != 0) {
            if (showUpArrow) upArrow.draw(g, 0, (Game.logicalWidth>>1) - (upArrow.height>>1), y - upArrow.height - 2);
            if (canScrollDown) downArrow.draw(g, 0, (Game.logicalWidth>>1) - (downArrow.height>>1), y + height + 2);
        }
        // Draw all menu items (clipped to menu area)
        g.setClip(x, y, width, height);
        for (int i = 0; i < texts.length; i++) {
            int drawY = itemY[i] >> 14;
            if (drawY > y - Game.bigFont.lineHeight) {
                int tabPos = texts[i].indexOf('\t');
                if (tabPos == -1) {
                    Game.bigFont.draw(g, texts[i], itemX[i] >> 14, drawY, false);
                } else {
                    // Two-column item: left-aligned name, right-aligned value
                    String name = texts[i].substring(0, tabPos);
                    Game.bigFont.draw(g, name, x + (itemX[i] >> 14), drawY, false);
                    String value = texts[i].substring(tabPos + 1);
                    Game.bigFont.draw(g, value, x + (itemX[i] >> 14) + width - Game.bigFont.width(value), drawY, false);
                }
            }
            if (drawY > y + height) break;
        }
        g.setClip(0, 0, 1000, 1000);
    }

    /** true when all items have finished their exit animation */
    public final boolean isSettled() {
        if (state != 2) return false;
        boolean allDone = true;
        for (int i = 0; i < itemX.length; i++)
            if (itemX[i] != targetX[i]) allDone = false;
        if (bannerY != bannerTargetY) allDone = false;
        return allDone;
    }

    public final void reset() { state = 1; }

    // ═════════════════════════════════════════════════════════════
    // UPDATE — called once per frame
    // ═════════════════════════════════════════════════════════════

    public final void update() {
        int scrollTarget;
        if (selected != -1) {
            wobblePhase += 9; // spin the selection bar animation
            wobble = (Game.fixedMul(Game.sinOf(wobblePhase), 1048576 - 933888));
            // Calculate where the selected item is so we can scroll to it
            int selY = 0;
            if (totalHeight > height) {
                for (int i = 0; i < selected; i++) selY += 20;
                selY += 10;
                scrollTarget = selY - height/2;
                if (scrollTarget <= 0) scrollTarget = 0;
                if (scrollTarget >= totalHeight - height) scrollTarget = totalHeight - height;
            } else {
                scrollTarget = -(height/2 - totalHeight/2);
            }
            // Handle UP/DOWN navigation
            if ((Game.newKeys & 8) != 0 && state != 2) {
                selected--;
                if (selected < 0) selected = texts.length - 1; // wrap to bottom
            }
            if ((Game.newKeys & 16) != 0 && state != 2) {
                selected++;
                if (selected >= texts.length) selected = 0; // wrap to top
            }
        } else {
            // No item selected — handle scrolling through items
            if (totalHeight > height) {
                if ((Game.prevKeys & 16) != 0) scrollOffset += 2;
                else if ((Game.prevKeys & 8) != 0) scrollOffset -= 2;
                if (scrollOffset <= 0) { scrollOffset = 0; showUpArrow = false; }
                else showUpArrow = true;
                if (scrollOffset >= totalHeight - height) { scrollOffset = totalHeight - height; canScrollDown = false; }
                else canScrollDown = true;
            }
            scrollTarget = scrollOffset;
        }
        // ── Delay timer: wait briefly before accepting FIRE ──
        if (exitDelay > 0) exitDelay--;
        // ── User pressed FIRE: trigger exit animation ──
        if ((Game.newKeys & 32) != 0 && exitDelay == 0) {
            for (int i = 0; i < texts.length; i++) {
                if ((i & 1) == 1) targetY[i] = ((-Game.bigFont.lineHeight) - 2) << 14;
                else targetY[i] = Game.logicalHeight << 14;
            }
            bannerTargetY = Game.logicalHeight + 20 << 14;
            state = 2;
        }
        // ── Update item targets based on state ──
        switch (state) {
        case 1: // browsing: set targets so items fly into place
            int drawY = y - scrollTarget;
            if (drawY != lastItemTop) {
                for (int i = 0; i < texts.length; i++) { targetY[i] = drawY << 14; drawY += 20; }
                // Center-align items that have no tab (no right column)
                for (int i = 0; i < texts.length; i++)
                    if (texts[i].indexOf('\t') == -1)
                        targetX[i] = x + (width - textWidths[i] >> 1) << 14;
                    else targetX[i] = x;
                if (selected != -1) {
                    bannerTargetY = itemY[selected] - 32768;
                }
                lastItemTop = drawY;
            }
        }
        // ── Animate each item toward its target (ease-out, 1/8 of remaining distance per frame) ──
        for (int i = 0; i < texts.length; i++) {
            int deltaX = itemX[i] - targetX[i];
            if (deltaX != 0) itemX[i] -= deltaX >> 3; // move 1/8 of the gap per frame
            int absX = deltaX > 0 ? deltaX : -deltaX;
            if (absX < 32768) itemX[i] = targetX[i]; // close enough — snap to target
            int deltaY = itemY[i] - targetY[i];
            if (deltaY != 0) itemY[i] -= deltaY >> 3;
            int absY = deltaY > 0 ? deltaY : -deltaY;
            if (absY < 32768) itemY[i] = targetY[i];
        }
        int deltaBannerY = bannerY - bannerTargetY;
        if (deltaBannerY != 0) bannerY -= deltaBannerY >> 4;
        int absBanner = deltaBannerY > 0 ? deltaBannerY : -deltaBannerY;
        if (absBanner < 32768) bannerY = bannerTargetY;
    }

}
