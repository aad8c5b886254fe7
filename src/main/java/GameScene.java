import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameScene {
    private static final String[] backgroundPaths = {
        "/castle.bin", "/forest.bin", "/volcano.bin",
        "/ice.bin", "/city.bin", "/castle.bin"
    };

    // Bytes written over /castle.bin at offset 15 for the last world's backdrop
    private static final byte[] levelPatch = {
        -116, -104, -124, -60, -90, -123, -71, -102, 124, -64, -56,
        107, 0, -20, 67, -31, -42, 122, 96, 122, -123
    };

    // Resources preloaded while the loading bar is shown
    private static final String[] resourcePaths = {
        "X/stellawalk.bin",
        "/stellawalk.bin",
        "/stellashoot.bin",
        "/stellahit.bin",
        "/stellaburn.bin",
        "/stellalaugh.bin",
        "/stellaidle.bin",
        "/stars.bin",
        "/bullet.bin",
        "/hookshot.bin",
        "/df.bin",
        "X/df.bin",
        "/dh.bin",
        "/dragonfire.bin",
        "/bat.bin",
        "/flyinghead.bin",
        "/fireblob.bin",
        "/explosion.bin",
        "/bbb.bin",
        "/bbs.bin",
        "/wizard.bin",
        "/bomb.bin",
        "/plop.bin",
        "/powerups.bin",
        "/thrower.bin",
        "X/thrower.bin",
        "/walkingground.bin",
        "/stage.bin",
        "/numbers.bin",
        "/complete.bin",
        "/game.bin",
        "/over.bin",
        "/levelindicator.bin",
        "X/levelindicator.bin",
        "/wizardfly.bin",
        "X/wizardfly.bin",
        "/stick.bin",
        "/spider.bin",
        "/chest.bin"
    };

    private String[] menuItems;
    private String[] extendedMenuItems;

    // Spider frames used while a hit spider blinks
    private static final int[] blinkFrames = {
        0, 2
    };

    private String bannerText;
    private String endLabel;
    private String gameOverLabel;
    private String completeLabel;
    private String centerText;
    private String titleText;
    public boolean drawn;
    // State entered once the current fade finishes
    private int pendingState;
    private Banner levelBanner;
    private long levelStartTime;
    private Sprite skylineLeft;
    private Sprite skylineRight;
    private int skylineY;
    private Sprite completeSprite;
    private int spawnSlot;
    private int[][] screenPos;
    private int levelNumber;
    private int displayedScore;
    private ObjectPool projectilePool;
    private ObjectPool arrowPool;
    private static ObjectPool effectPool;
    private ObjectPool bouncingPool;
    private ObjectPool tokenPool;
    private static ObjectPool pickupPool;
    private ObjectPool wispPool;
    private Sprite stickSprite;
    private int loopCount;
    private Bounds platformRef;
    private int spawnTimer;
    private int speedX;
    private int speedY;
    private int fireCooldown;
    private Sprite gameOverSprite;
    private Sprite flyLeftSprite;
    private Sprite flyRightSprite;
    private int frameIndex;
    private int difficulty;
    private int hitCount;
    private Sprite currentSprite;
    private int playerX;
    private int playerY;
    private int trailX;
    private int trailY;
    private int animTick;
    public static int phase;
    private Vector eventQueue;
    private int shotsLeft;
    private int shotSide;
    private int playerOrigX;
    private int playerOrigY;
    private int fireballY;
    private int fireballX;
    private int fireballSpeed;
    private Sprite starSprite;
    private int flameX;
    private int flameY;
    private int flameZ;
    private int beamTimer;
    private String pendingText;
    private Sprite outroSprite;
    // Enemies still alive per spawn group
    private byte[] levelBytes;
    private ObjectPool shotList;
    private ObjectPool pickupList;
    private boolean introDone;
    private ObjectPool effectList;
    private Sprite chestSprite;
    public static int screenBottom;
    private int waitTimer;
    private boolean introStarted;
    private Credits creditsScreen;
    private Sprite introSprite;
    // Item dropped when a spawn group is cleared
    private byte[] levelFlags;
    private int worldIndex;
    private int bannerOffset;
    private int lastScorePct;
    private byte[][] levelRows;
    private Sprite levelIndicatorSprite;
    private Sprite levelIndicatorAlt;
    private int indicatorY;
    private long startTime;
    private boolean titleDrawn;
    private long timerValue;
    private Arrow finalArrow;
    public static boolean bossMode;
    private int bossTimer;
    private int hitRatio;
    private int levelCount;
    private Sprite numberSprite;
    private Sprite overSprite;
    private Banner menuBanner;
    private Player player;
    private ObjectPool shotPoolList;
    private ObjectPool tokenList;
    private int lastScore = -1;
    private int hudTopY;
    private Sprite scoreWindowLeft;
    private Sprite scoreWindowRight;
    private int bannerDelay;
    private int fadeOffset;
    private Background background;
    private int levelDelay;
    private int spawnCode;
    private int bossPhase;
    private int bossMaxHits;
    private int[] bossHitFlash;
    private Sprite spiderSprite;
    private int[] bossX;
    private int[] bossY;
    private int[] bossTargetY;
    private Sprite logoSprite;
    public static int screenState;
    private int[][] targetPos;
    public static Font menuFont;
    private boolean transitionDone;
    private boolean useBackdrop;
    private int flashTimer;
    private boolean flashOn;
    private Sprite chestRef;
    private boolean[] bossReady;
    private int[] bossLandX;
    private int[] bossLandY;
    private Sprite groundSprite;

    static {
        menuFont = Font.getFont(64, 1, 16);
    }

    public GameScene() {
        titleText = GameCanvas.strings[20];
        gameOverLabel = GameCanvas.strings[21];
        endLabel = GameCanvas.strings[22];
        completeLabel = GameCanvas.strings[23];
        bannerText = GameCanvas.strings[28];

        introDone = false;

        menuItems = new String[]{
            GameCanvas.strings[29], GameCanvas.strings[30]
        };
        extendedMenuItems = new String[]{
            GameCanvas.strings[29], GameCanvas.strings[30], GameCanvas.strings[31], GameCanvas.strings[32], GameCanvas.strings[33]
        };

        this.centerText = GameCanvas.strings[34];

        titleDrawn = false;
        introStarted = false;
        lastScorePct = -1;
        screenPos = new int[2][2];
        targetPos = new int[2][2];

        transitionDone = false;

        pendingText = null;
        shotPoolList = new ObjectPool();
        shotList = new ObjectPool();
        tokenList = new ObjectPool();
        effectList = new ObjectPool();

        arrowPool = new ObjectPool();
        bouncingPool = new ObjectPool();
        wispPool = new ObjectPool();
        projectilePool = new ObjectPool();
        pickupPool = new ObjectPool();
        tokenPool = new ObjectPool();
        effectPool = new ObjectPool();

        introSprite = Sprite.load("/mimiintro.bin", 4, null);
        groundSprite = Sprite.load("/walkingground.bin", 4, null);
        logoSprite = Sprite.load("/stage.bin", 0, null);
        pickupList = new ObjectPool();

        this.loadLevel();
        screenBottom = GameCanvas.screenHeight - groundSprite.height - scoreWindowLeft.height;
        levelBytes = new byte[32];
        levelFlags = new byte[32];
        finalArrow = null;
        phase = 1;
        GameCanvas.random.setSeed(1234L);

        GameCanvas.instance.loadResources(resourcePaths);
        screenState = 0;
        startTime = System.currentTimeMillis();
        GameCanvas.instance.resetInput();
    }

    public final void spawnEnemies(int enemyType, int count, byte priority, byte spacing, int startX) {
        levelBytes[spacing] = 0;
        int offset = ((GameCanvas.random.nextInt() & 0xff) % 3 - 1) * 16;
        int carry = 0;
        int width = GameCanvas.screenWidth;
        if (width > 176) {
            width = 176;
        }
        switch (enemyType) {
            case 1:
            case 8: {
                int bulletX;
                if (startX < 0) {
                    bulletX = -655360;
                } else {
                    bulletX = GameCanvas.screenWidth << 14;
                }
                for (int i = 0; i < count; i++) {
                    Projectile bullet;
                    if (this.projectilePool.head != null) {
                        bullet = (Projectile) this.projectilePool.head;
                        this.projectilePool.head = this.projectilePool.head.next;
                    } else {
                        bullet = new Projectile();
                    }
                    bullet.init(bulletX, 0, enemyType == 1 ? 0 : 3, this.shotList, this.player, this.projectilePool);
                    bullet.group = spacing;
                    bullet.health = priority;
                    bullet.points = 60;
                    ++levelBytes[spacing];
                    if (bulletX < 0) {
                        bulletX -= 655360;
                    } else {
                        bulletX += 655360;
                    }
                    this.shotList.add(bullet);
                }
                break;
            }
            case 2:
            case 9: {
                int bulletX;
                if (startX < 0) {
                    bulletX = -655360;
                } else {
                    bulletX = GameCanvas.screenWidth << 14;
                }
                for (int i = 0; i < count; i++) {
                    Projectile bullet;
                    if (this.projectilePool.head != null) {
                        bullet = (Projectile) this.projectilePool.head;
                        this.projectilePool.head = this.projectilePool.head.next;
                    } else {
                        bullet = new Projectile();
                    }
                    bullet.init(bulletX, 0, enemyType == 2 ? 1 : 4, this.shotList, this.player, this.projectilePool);
                    bullet.group = spacing;
                    bullet.health = priority;
                    bullet.points = 65;
                    ++levelBytes[spacing];
                    if (bulletX < 0) {
                        bulletX -= 655360;
                    } else {
                        bulletX += 655360;
                    }
                    this.shotList.add(bullet);
                }
                break;
            }
            case 3: {
                int defaultY = 111;
                if (worldIndex == 2) {
                    defaultY = 108;
                } else if (worldIndex == 3) {
                    defaultY = 103;
                } else if (worldIndex == 4) {
                    defaultY = 120;
                }
                Wisp wisp;
                if (this.wispPool.head != null) {
                    wisp = (Wisp) this.wispPool.head;
                    this.wispPool.head = this.wispPool.head.next;
                } else {
                    wisp = new Wisp();
                }
                if (startX < 0) {
                    wisp.init((GameCanvas.screenWidth >> 1) - 91 << 14, defaultY << 14, this.shotList, false, this.wispPool);
                } else {
                    wisp.init((GameCanvas.screenWidth >> 1) + 60 << 14, defaultY << 14, this.shotList, true, this.wispPool);
                }
                wisp.group = spacing;
                wisp.points = 75;
                wisp.health = priority;
                ++levelBytes[spacing];
                this.pickupList.add(wisp);
                break;
            }
            case 4:
                // Straight down
                for (int i = 0; i < count; i++) {
                    Arrow straightDart;
                    if (this.arrowPool.head != null) {
                        straightDart = (Arrow) this.arrowPool.head;
                        this.arrowPool.head = this.arrowPool.head.next;
                    } else {
                        straightDart = new Arrow();
                    }
                    straightDart.init(width * startX / 100 << 14, -20 * (i + 1) << 14, 0, this.player, this.shotList, this.arrowPool);
                    straightDart.group = spacing;
                    straightDart.points = 20;
                    straightDart.health = priority;
                    ++levelBytes[spacing];
                    this.shotList.add(straightDart);
                }
                break;
            case 5:
                for (int i = 0; i < count; i++) {
                    Arrow straightDart2;
                    if (this.arrowPool.head != null) {
                        straightDart2 = (Arrow) this.arrowPool.head;
                        this.arrowPool.head = this.arrowPool.head.next;
                    } else {
                        straightDart2 = new Arrow();
                    }
                    straightDart2.init(width * startX / 100 + carry << 14, -20 * (i + 1) << 14, 1, this.player, this.shotList, this.arrowPool);
                    straightDart2.group = spacing;
                    straightDart2.points = 15;
                    straightDart2.health = priority;
                    ++levelBytes[spacing];
                    carry += offset; // incremental dx for consecutive darts
                    this.shotList.add(straightDart2);
                }
                break;
            case 6: {
                // Pairs fanning out to both sides, each pair higher up
                int fanY = -20;
                for (int i = 0; i < count; i++) {
                    Arrow fanDart;
                    if (this.arrowPool.head != null) {
                        fanDart = (Arrow) this.arrowPool.head;
                        this.arrowPool.head = this.arrowPool.head.next;
                    } else {
                        fanDart = new Arrow();
                    }
                    fanDart.init(width * startX / 100 + ((i & 1) == 1 ? carry : -carry) << 14, fanY << 14, 2, this.player, this.shotList, this.arrowPool);
                    fanDart.group = spacing;
                    fanDart.points = 20;
                    fanDart.health = priority;
                    ++levelBytes[spacing];
                    if ((i & 1) == 0) {
                        carry += 16;
                        fanY -= 20;
                    }
                    this.shotList.add(fanDart);
                }
                break;
            }
            case 7:
                for (int i = 0; i < count; i++) {
                    Bouncer bobomb;
                    if (this.bouncingPool.head != null) {
                        bobomb = (Bouncer) this.bouncingPool.head;
                        this.bouncingPool.head = this.bouncingPool.head.next;
                    } else {
                        bobomb = new Bouncer();
                    }
                    bobomb.init(width * startX / 100 << 14, -327680, 0, this.bouncingPool);
                    bobomb.group = spacing;
                    bobomb.points = 50;
                    bobomb.health = priority;
                    ++levelBytes[spacing];
                    this.shotList.add(bobomb);
                }
                break;
            default:
                if (GameCanvas.debug) {
                    System.out.println("Spawning unknown enemy!");
                }
                break;
        }
    }

    public final void paint(Graphics g) {
        if (screenState == 11) {
            g.setColor(0);
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            GameCanvas.font.drawString(g, this.centerText, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 - 30, true);
            this.introDone = true;
            return;
        }
        // Title splash and loading bar
        if (screenState == 0) {
            if (!this.titleDrawn) {
                g.setColor(0);
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                this.introSprite.draw(g, 0, (GameCanvas.screenWidth >> 1) - (this.introSprite.width >> 1), (GameCanvas.screenHeight >> 1) - (this.introSprite.height >> 1));
                GameCanvas.font.drawString(g, this.centerText, GameCanvas.screenWidth / 2, GameCanvas.screenHeight * 7 / 8 - GameCanvas.font.height, true);
                this.titleDrawn = true;
            } else if (!this.introStarted) {
                this.introStarted = true; // run once: populate free lists with all entity types
                for (int i = 0; i < 20; ++i) {
                    this.arrowPool.add(new Arrow());
                    pickupPool.add(new Spark());
                    effectPool.add(new Effect());
                }
                for (int i = 0; i < 8; ++i) {
                    this.bouncingPool.add(new Bouncer());
                    this.wispPool.add(new Wisp());
                    this.projectilePool.add(new Projectile());
                    this.tokenPool.add(new Token());
                }
            }
            if (GameCanvas.loadProgress != this.lastScorePct) {
                int barWidth = GameCanvas.screenWidth * 80 / 100;
                int barHeight = 5;
                int barX = GameCanvas.screenWidth * 10 / 100;
                int scrollY = GameCanvas.screenHeight * 7 / 8 + 5;
                g.setColor(251, 137, 33);
                g.fillRect(barX, scrollY, barWidth * GameCanvas.loadProgress / 100, barHeight);
                g.setColor(252, 202, 28);
                g.drawRect(barX, scrollY, barWidth, barHeight);
                this.lastScorePct = GameCanvas.loadProgress;
            }
            return;
        }
        if (screenState == 14) {
            this.creditsScreen.draw(g);
            return;
        }
        // Background, flickering in the last world
        if (!this.useBackdrop) {
            this.background.draw(g);
        } else {
            if (this.flashTimer-- <= 0) {
                this.flashTimer = (GameCanvas.random.nextInt() & Integer.MAX_VALUE) % 25;
                this.flashOn = (GameCanvas.random.nextInt() & Integer.MAX_VALUE & 0x1) == 0x0;
            }
            if (this.flashOn) {
                switch (GameCanvas.random.nextInt() & Integer.MAX_VALUE & 0x3) {
                    case 0: {
                        g.setColor(255, 255, 255);
                        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        break;
                    }
                    case 1: {
                        g.setColor(100, 100, 100);
                        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        break;
                    }
                    default: {
                        this.background.draw(g);
                        break;
                    }
                }
            } else {
                this.background.draw(g);
            }
        }
        this.scoreWindowLeft.draw(g, 0, (GameCanvas.screenWidth >> 1) - this.scoreWindowLeft.width, this.hudTopY);
        this.scoreWindowRight.draw(g, 0, GameCanvas.screenWidth >> 1, this.hudTopY);
        this.drawn = true;
        this.groundSprite.draw(g, 0, 0, this.hudTopY - this.groundSprite.height);
        this.pickupList.draw(g);
        if (!bossMode) {
            this.skylineLeft.draw(g, 0, (GameCanvas.screenWidth >> 1) - this.skylineLeft.width, this.skylineY);
            this.skylineRight.draw(g, 0, GameCanvas.screenWidth >> 1, this.skylineY);
        }
        String hudLeft = "\u0001 " + ((GameCanvas.lives > 0) ? GameCanvas.lives : 0);
        int xText = 12;
        int s = GameCanvas.screenHeight - GameCanvas.font.height - 5;
        GameCanvas.font.drawString(g, hudLeft, xText, s, false);
        String hudRight = "" + this.displayedScore;
        int xRes = GameCanvas.font.stringWidth(hudRight);
        GameCanvas.font.drawString(g, hudRight, GameCanvas.screenWidth - xText - xRes, s, false);
        // Stage number sliding in and out
        if (screenState == 1 || screenState == 2 || screenState == 3) {
            this.player.draw(g);
            this.logoSprite.draw(g, 0, this.screenPos[0][0] >> 14, this.screenPos[0][1] >> 14);
            if (GameCanvas.level < 9) {
                int marxInt = this.numberSprite.width;
                this.numberSprite.draw(g, GameCanvas.level + 1, (this.screenPos[1][0] >> 14) - marxInt / 2, this.screenPos[1][1] >> 14);
            } else {
                this.numberSprite.draw(g, (GameCanvas.level + 1) / 10, (this.screenPos[1][0] >> 14) - this.numberSprite.frames[0].getWidth(), this.screenPos[1][1] >> 14);
                this.numberSprite.draw(g, (GameCanvas.level + 1) % 10, this.screenPos[1][0] >> 14, this.screenPos[1][1] >> 14);
            }
            int wallYText = this.indicatorY >> 14;
            this.levelIndicatorSprite.draw(g, 0, GameCanvas.screenWidth / 2 - this.levelIndicatorSprite.width, wallYText);
            this.levelIndicatorAlt.draw(g, 0, GameCanvas.screenWidth / 2, wallYText);
            if (levelNumber < this.levelCount) {
                String level = "" + (levelNumber / 4 + 1) + "-" + (levelNumber % 4 + 1);
                GameCanvas.levelFont.drawString(g, level, GameCanvas.screenWidth / 2, wallYText + 10, true);
            }
            return;
        }
        int volcY = this.indicatorY >> 14;
        this.levelIndicatorSprite.draw(g, 0, GameCanvas.screenWidth / 2 - this.levelIndicatorSprite.width, volcY);
        this.levelIndicatorAlt.draw(g, 0, GameCanvas.screenWidth / 2, volcY);
        String dragonLevelLabel;
        if (bossMode) {
            dragonLevelLabel = "";
            // Countdown blinks while it is at most 3
            if (((GameCanvas.frameCount >> 3 & 1) == 0 || this.hitRatio > 3) && this.hitRatio >= 0) {
                dragonLevelLabel = dragonLevelLabel + this.hitRatio;
            }
        } else {
            dragonLevelLabel = "" + (levelNumber / 4 + 1) + "-" + (levelNumber % 4 + 1);
        }
        if (levelNumber < this.levelCount) {
            GameCanvas.levelFont.drawString(g, dragonLevelLabel, GameCanvas.screenWidth / 2, volcY + 10, true);
        }
        if (phase != 1) {
            if (fireballX > 0) {
                int middleX = this.fireballX >> 14;
                int middleY = GameCanvas.frameCount >> 3 & 0x1;
                starSprite.draw(g, middleY, middleX - 6 - 3 + (this.animTick * 8 >> 14), flameX);
                starSprite.draw(g, middleY, middleX - 3 + (this.animTick * 9 >> 14), flameY);
                starSprite.draw(g, middleY, middleX + 6 - 3 + (this.animTick * 7 >> 14), flameZ);
                int topY = this.fireballY >> 14;
                if (topY > 0) {
                    for (int i = 0; i < 3; ++i) {
                        int randNum = GameCanvas.random.nextInt() & 0x7FFFFFFF;
                        int zbackX = (randNum & 0x7F) + 127;
                        g.setColor(zbackX, zbackX, zbackX);
                        int linePosition = middleX - 10 + (randNum >> 6) % 20;
                        g.drawLine(linePosition, 0, linePosition, topY);
                    }
                }
            }
            this.currentSprite.draw(g, this.frameIndex, this.playerX >> 14, this.playerY >> 14);
        }
        if (bossMode) {
            g.setColor(16777215);
            for (int len2 = 0; len2 < 5; ++len2) {
                int i = (this.bossX[len2] >> 14) + (this.spiderSprite.width >> 1);
                g.drawLine(i, -1, i, (this.bossY[len2] >> 14) + 10);
                int topY = GameCanvas.frameCount >> 3 & 0x1;
                if (this.bossReady[len2]) {
                    topY = 1;
                }
                if (this.bossHitFlash[len2] > 0) {
                    --this.bossHitFlash[len2];
                    topY = blinkFrames[this.bossHitFlash[len2] >> 2 & 0x1];
                }
                this.spiderSprite.draw(g, topY, this.bossX[len2] >> 14, this.bossY[len2] >> 14);
                int midY = 0;
                if (this.bossLandY[len2] < screenBottom - this.chestRef.height << 14) {
                    midY = 2 + (GameCanvas.frameCount >> 2 & 0x1);
                }
                if (this.bossReady[len2]) {
                    midY = 1;
                }
                this.chestRef.draw(g, midY, this.bossLandX[len2] >> 14, this.bossLandY[len2] >> 14);
            }
        }
        this.shotPoolList.draw(g);
        if (bossMode) {
            this.effectList.draw(g);
        }
        this.player.draw(g);
        this.shotList.draw(g);
        this.tokenList.draw(g);
        if (!bossMode) {
            this.effectList.draw(g);
        }
        if (screenState == 10) {
            this.menuBanner.draw(g);
        }
        // The label strings are compared by identity as markers
        if (this.pendingText != null) {
            if (this.pendingText == this.completeLabel) {
                this.logoSprite.draw(g, 0, (this.screenPos[0][0] >> 14) - this.logoSprite.width / 2, this.screenPos[0][1] >> 14);
                this.completeSprite.draw(g, 0, (this.screenPos[0][0] >> 14) - this.completeSprite.width / 2, (this.screenPos[0][1] >> 14) + this.logoSprite.height + 4);
            } else if (this.pendingText == this.gameOverLabel) {
                this.chestSprite.draw(g, 0, this.screenPos[0][0] >> 14, this.screenPos[0][1] >> 14);
                this.overSprite.draw(g, 0, this.screenPos[1][0] >> 14, this.screenPos[1][1] >> 14);
            } else {
                GameCanvas.font.drawString(g, this.pendingText, this.screenPos[0][0] >> 14, this.screenPos[0][1] >> 14, false);
            }
        }
        if (screenState == 20) {
            g.setColor(0);
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            this.outroSprite.draw(g, 0, (GameCanvas.screenWidth >> 1) - (this.outroSprite.width >> 1), (GameCanvas.screenHeight >> 1) - (this.outroSprite.height >> 1));
        }
        this.bannerOffset = this.fadeOffset;
        if (this.fadeOffset > 0) {
            g.setColor(0);
            g.fillRect(0, 0, GameCanvas.screenWidth, this.fadeOffset);
            g.fillRect(0, GameCanvas.screenHeight - this.fadeOffset, GameCanvas.screenWidth, this.fadeOffset);
            if (screenState == 15) {
                this.levelBanner.draw(g);
            }
        }
    }

    public static final Effect newFloatText(int x, int y, int monsterType, String text) {
        Effect head;
        if (effectPool.head != null) {
            head = (Effect) effectPool.head;
            effectPool.head = effectPool.head.next;
        } else {
            head = new Effect();
        }
        head.init(x, y, monsterType, text, effectPool);
        return head;
    }

    public static final Spark newSpark(int x, int y, int type) {
        Spark head;
        if (pickupPool.head != null) {
            head = (Spark) pickupPool.head;
            pickupPool.head = pickupPool.head.next;
        } else {
            head = new Spark();
        }
        head.init(x, y, type, pickupPool);
        return head;
    }

    /**
     * Parse the current level from /levels.bin. Format: [levelCount], then
     * one non-zero row count per level, then 6 bytes per spawn row. Only the
     * current level's rows are kept in memory.
     */
    private void loadLevel() {
        int worldIdx;
        this.levelRows = null;
        try {
            InputStream stream = GameMIDlet.openResource("/levels.bin");
            this.levelCount = stream.read();
            byte[] worldLevelCounts = new byte[this.levelCount];
            for (int j = 0; j < this.levelCount; ++j) {
                int value;
                do {
                    value = stream.read();
                } while (value <= 0);
                worldLevelCounts[j] = (byte) (value & 0xFF);
            }
            worldIdx = 0;
            for (int j = 0; j < GameCanvas.level; ++j) {
                worldIdx += worldLevelCounts[j] * 6;
            }
            while (worldIdx > 0) {
                if (stream.read() != -1) {
                    --worldIdx;
                }
            }
            this.levelRows = new byte[worldLevelCounts[GameCanvas.level]][6];
            for (int fieldIdx = 0; fieldIdx < worldLevelCounts[GameCanvas.level]; ++fieldIdx) {
                for (int bi = 0; bi < 6; ++bi) {
                    this.levelRows[fieldIdx][bi] = (byte) (stream.read() & 0xFF);
                }
            }
            stream.close();
        } catch (Exception ex) {
            if (GameCanvas.debug) {
                System.out.println("Error loading level data!");
            }
        }
        this.worldIndex = GameCanvas.level / 4;
        if (this.worldIndex == 5) {
            byte[] wBase = Sprite.loadData("/castle.bin");
            System.arraycopy(levelPatch, 0, wBase, 15, levelPatch.length);
            this.skylineLeft = new Sprite("/castle.bin", 0, wBase, null);
            this.skylineRight = new Sprite("/castle.bin", 1, wBase, null);
            this.useBackdrop = true;
        } else {
            this.useBackdrop = false;
            this.skylineLeft = Sprite.load(backgroundPaths[this.worldIndex % backgroundPaths.length], 0, null);
            this.skylineRight = Sprite.load(backgroundPaths[this.worldIndex % backgroundPaths.length], 1, null);
        }
        this.scoreWindowLeft = Sprite.load("/scorewindow.bin", 4, null);
        this.scoreWindowRight = Sprite.load("/scorewindow.bin", 5, null);
        this.hudTopY = GameCanvas.screenHeight - this.scoreWindowLeft.height;
        this.skylineY = this.hudTopY - this.groundSprite.height - this.skylineLeft.height;
        this.background = new Background(this.worldIndex, false);
        // STAGE and number start off-screen; targets center them
        this.screenPos[0][0] = -this.logoSprite.width << 14;
        this.screenPos[0][1] = GameCanvas.screenHeight * 50 / 100 - this.logoSprite.height << 14;
        this.targetPos[0][0] = GameCanvas.screenWidth / 2 - this.logoSprite.width / 2 << 14;
        this.targetPos[0][1] = this.screenPos[0][1];
        this.screenPos[1][0] = GameCanvas.screenWidth << 14;
        this.screenPos[1][1] = GameCanvas.screenHeight * 50 / 100 << 14;
        this.targetPos[1][0] = GameCanvas.screenWidth / 2 << 14;
        this.targetPos[1][1] = this.screenPos[1][1];
        this.spawnCode = 0;
        this.pendingText = null;
        this.levelDelay = this.levelRows[this.spawnCode][0] * 25;
        if (this.player != null) {
            this.player.state = 0;
        }
    }

    public final int update() {
        int temp;
        if (screenState == 0) {
            if (!GameCanvas.loading && System.currentTimeMillis() - this.startTime > 3000L) {
                this.player = new Player(GameCanvas.instance, this.shotPoolList, screenBottom);
                this.numberSprite = Sprite.load("/numbers.bin", 0, null);
                this.completeSprite = Sprite.load("/complete.bin", 0, null);
                this.chestSprite = Sprite.load("/game.bin", 0, null);
                this.overSprite = Sprite.load("/over.bin", 0, null);
                this.levelIndicatorSprite = Sprite.load("/levelindicator.bin", 0, null);
                this.levelIndicatorAlt = Sprite.load("/levelindicator.bin", 1, null);
                this.indicatorY = 81920;
                this.flyRightSprite = Sprite.load("/wizardfly.bin", 0, null);
                this.flyLeftSprite = Sprite.load("/wizardfly.bin", 1, null);
                this.gameOverSprite = Sprite.load("/wizard.bin", 0, null);
                this.stickSprite = Sprite.load("/stick.bin", 0, null);
                this.starSprite = Sprite.load("/stars.bin", 0, null);
                this.playerX = -3276800;
                this.playerY = -3276800;
                this.frameIndex = 0;
                this.currentSprite = this.flyRightSprite;
                phase = 1;
                this.eventQueue = new Vector();
                this.shotSide = 0;
                this.fireballX = -1000;
                this.platformRef = new Bounds();
                this.difficulty = 2;
                this.spiderSprite = Sprite.load("/spider.bin", 0, null);
                this.chestRef = Sprite.load("/chest.bin", 0, null);
                this.bossX = new int[5];
                this.bossY = new int[5];
                this.bossTargetY = new int[5];
                this.bossLandX = new int[5];
                this.bossLandY = new int[5];
                this.bossReady = new boolean[5];
                this.bossHitFlash = new int[5];
                bossMode = false;
                this.levelBanner = new Banner(GameCanvas.screenWidth * 10 / 100, GameCanvas.screenHeight / 3, GameCanvas.screenWidth * 90 / 100, GameCanvas.screenHeight, GameCanvas.font.wrapText(bannerText, GameCanvas.screenWidth * 80 / 100), false);
                this.fadeOffset = GameCanvas.screenHeight / 2;
                this.bannerOffset = GameCanvas.screenHeight / 2;
                screenState = 17;
                this.pendingState = 1;
                GameCanvas.instance.resetInput();
            }
            return 1;
        }
        if (screenState != 10) {
            this.background.update();
            this.player.update();
            this.shotPoolList.update();
            this.shotList.update();
            this.pickupList.update();
            this.effectList.update();
            this.tokenList.update();
        }
        switch (screenState) {
            case 1: {
                // stage number slides in
                this.updateCamera();
                if (this.transitionDone) {
                    GameCanvas.combo = 0;
                    this.levelNumber = GameCanvas.level;
                    this.levelStartTime = System.currentTimeMillis();
                    GameCanvas.playSound(GameCanvas.soundStart, 1, 0);
                    screenState = 2;
                }
                break;
            }
            case 2: {
                // stage number held until fire or timeout
                this.updateCamera();
                if ((GameCanvas.keys & 0x20) == 0x0 && System.currentTimeMillis() - this.levelStartTime <= 3000L) {
                    break;
                }
                this.targetPos[0][1] = -655360;
                this.targetPos[1][1] = GameCanvas.screenHeight << 14;
                screenState = 3;
                break;
            }
            case 3: {
                this.updateCamera();
                if (this.transitionDone) {
                    GameCanvas.instance.resetInput();
                    screenState = 4;
                    GameCanvas.menuRequested = false;
                }
                break;
            }
            case 4: {
                // playing
                if (GameCanvas.menuRequested || GameCanvas.instance.hidden) {
                    GameCanvas.menuRequested = false;
                    if (GameCanvas.cheatsEnabled) {
                        this.menuBanner = new Banner(0, GameCanvas.screenHeight * 20 / 100, GameCanvas.screenWidth, GameCanvas.screenHeight * 60 / 100, this.extendedMenuItems, true);
                    } else {
                        this.menuBanner = new Banner(0, GameCanvas.screenHeight * 20 / 100, GameCanvas.screenWidth, GameCanvas.screenHeight * 60 / 100, this.menuItems, true);
                    }
                    screenState = 10;
                }
                if ((temp = GameCanvas.score - this.displayedScore >> 3) == 0) {
                    this.displayedScore = GameCanvas.score;
                } else {
                    this.displayedScore += temp;
                }
                if (bossMode) {
                    int landingY = 245760;
                    --this.bossTimer;
                    if (this.bossTimer <= 0) {
                        this.bossTimer = 50;
                        --this.hitRatio;
                        if (this.hitRatio == 0) {
                            for (int idx = 0; idx < 5; ++idx) {
                                this.bossTargetY[idx] = -this.spiderSprite.height << 14;
                                this.bossReady[idx] = false;
                            }
                        }
                        if (this.hitRatio < -4 && this.bossTimer == 50) {
                            this.player.animation = this.player.idleAnimation;
                            this.player.animTime = 0;
                            this.player.state = 4;
                            int idx = 5 + (this.hitRatio + 4);
                            if (idx >= 0) {
                                // Score the remaining chests one by one, more for higher ones
                                int pointValue = 500;
                                if (this.bossLandY[idx] < screenBottom - this.chestRef.height << 14) {
                                    int dropHeight = screenBottom - this.chestRef.height - 15;
                                    int relDrop = this.bossLandY[idx] - landingY >> 14;
                                    pointValue = 400 * relDrop / dropHeight;
                                    while (pointValue % 5 != 0) {
                                        ++pointValue;
                                    }
                                }
                                GameCanvas.addScore(pointValue);
                                int dropX = this.bossLandX[idx] + (this.chestRef.width >> 1 << 14);
                                int dropY = this.bossLandY[idx] + (this.chestRef.height >> 1 << 14);
                                this.bossLandY[idx] = -3276800;
                                GameCanvas.playSound(GameCanvas.soundBonus, 1, 0);
                                this.effectList.add(newFloatText(dropX, dropY, 1, null));
                                this.effectList.add(newFloatText(dropX, dropY, 3, "" + pointValue));
                            } else if (idx <= -3) {
                                if (idx == -5) {
                                    this.fadeOffset = 0;
                                    this.bannerOffset = 0;
                                    screenState = 18;
                                    this.pendingState = 16;
                                }
                                break;
                            }
                        }
                    }
                    // Spiders move faster on later levels
                    int speedBonus = GameCanvas.mul(819, GameCanvas.level << 14);
                    for (int i = 0; i < 5; ++i) {
                        if (this.bossY[i] < this.bossTargetY[i]) {
                            this.bossY[i] += 11468 + speedBonus;
                            if (this.bossY[i] > this.bossTargetY[i]) {
                                this.bossY[i] = this.bossTargetY[i];
                            }
                            if (this.bossY[i] >= this.bossLandY[i] - landingY) {
                                this.bossY[i] = this.bossLandY[i] - landingY;
                                this.bossTargetY[i] = this.bossY[i];
                                this.bossReady[i] = true;
                            }
                        } else if (this.bossY[i] > this.bossTargetY[i]) {
                            this.bossY[i] -= 19660 + speedBonus;
                            if (this.hitRatio > 0) {
                                if (this.bossY[i] < this.bossTargetY[i]) {
                                    this.bossY[i] = this.bossTargetY[i];
                                }
                                if (this.bossReady[i]) {
                                    this.bossLandY[i] = this.bossY[i] + landingY;
                                }
                            }
                        }
                    }
                    --this.bossMaxHits;
                    if (this.bossMaxHits <= 0 && this.hitRatio > 0) {
                        ++this.bossPhase;
                        if (this.bossPhase >= 5) {
                            this.bossPhase = 0;
                        }
                        if (this.bossReady[this.bossPhase]) {
                            this.bossTargetY[this.bossPhase] -= 163840;
                            if (this.bossTargetY[this.bossPhase] < 0) {
                                this.bossTargetY[this.bossPhase] = 0;
                            }
                        } else {
                            this.bossTargetY[this.bossPhase] += 409600;
                        }
                        this.bossMaxHits = 20 - Math.min(15, GameCanvas.level);
                    }
                    for (int i = 0; i < 5; ++i) {
                        if (this.hitRatio > 0) {
                            this.platformRef.left = this.bossX[i] + (this.spiderSprite.width >> 1 << 14) - 131072;
                            this.platformRef.right = this.platformRef.left + 262144;
                            this.platformRef.top = this.bossY[i] + (this.spiderSprite.height >> 1 << 14) - 81920;
                            this.platformRef.bottom = this.platformRef.top + 163840;
                            Entity node = this.shotPoolList.findColliding(this.platformRef);
                            if (node != null) {
                                this.bossReady[i] = false;
                                this.bossTargetY[i] = this.bossY[i] - 409600;
                                if (this.bossTargetY[i] < 0) {
                                    this.bossTargetY[i] = 0;
                                }
                                this.bossHitFlash[i] = 50;
                                this.shotPoolList.remove(node);
                            }
                            if (!this.bossReady[i] && this.bossLandY[i] < screenBottom - this.chestRef.height << 14 && this.hitRatio > 0) {
                                this.bossLandY[i] += 2457;
                            }
                        }
                    }
                    break;
                }
                if (phase != 1) {
                    this.platformRef.left = this.fireballX - 163840;
                    this.platformRef.right = this.fireballX + 163840;
                    this.platformRef.top = 0;
                    this.platformRef.bottom = this.fireballY;
                    if (this.platformRef.intersects(this.player.bounds) && (this.player.hit((Entity) null) && phase != 10)) {
                        this.fireballX = -1000;
                        phase = 10;
                    }
                    this.platformRef.left = this.playerX + (this.currentSprite.width >> 1 << 14) - 163840;
                    this.platformRef.right = this.platformRef.left + 327680;
                    this.platformRef.top = this.playerY + (this.currentSprite.height >> 1 << 14) - 163840;
                    this.platformRef.bottom = this.platformRef.top + 327680;
                    if (this.shotList.head != null && this.shotList.head.intersects(this.platformRef) && (this.shotList.head instanceof Arrow && ((Arrow) this.shotList.head).speed < 0)) {
                        this.eventQueue.insertElementAt(new Integer(15), 0);
                        while (this.shotList.head != null) {
                            this.shotList.remove(this.shotList.head);
                        }
                    }
                    Entity node2;
                    if (phase == 16 && (node2 = this.shotPoolList.findColliding(this.platformRef)) != null) {
                        this.speedY = -81920;
                        ++this.hitCount;
                        if (this.hitCount >= 3) {
                            this.hitCount = 0;
                            this.eventQueue.removeAllElements();
                            --this.difficulty;
                            phase = 18;
                        }
                        this.shotPoolList.remove(node2);
                        int effectX = node2.bounds.left + node2.bounds.right >> 1;
                        int effectY = (node2.bounds.top + node2.bounds.bottom >> 1) - 409600;
                        GameCanvas.playSound(GameCanvas.soundExplosion, 1, 0);
                        for (int i = 0; i < 5; ++i) {
                            Effect newFloatText = newFloatText(effectX, effectY, 4, null);
                            newFloatText.velocityX = (GameCanvas.random.nextInt() & 0x7FFFFFFF) % 32768 - 16384;
                            newFloatText.velocityY = (GameCanvas.random.nextInt() & 0x7FFFFFFF) % 32768 - 16384;
                            this.effectList.add(newFloatText);
                        }
                    }
                    this.updatePlayer();
                }
                // Extra life every 5000 points
                if (this.lastScore != this.displayedScore) {
                    if (this.lastScore / 5000 != this.displayedScore / 5000) {
                        int effectX = this.player.bounds.left + this.player.bounds.right >> 1;
                        int effectY = this.player.bounds.top + this.player.bounds.bottom >> 1;
                        this.effectList.add(newFloatText(effectX, effectY, 3, "1 UP!"));
                        GameCanvas.playSound(GameCanvas.soundBonus, 1, 0);
                        ++GameCanvas.lives;
                    }
                    this.lastScore = this.displayedScore;
                }
                int delX = -1;
                int delY = -1;
                byte delPriority = -1;
                Entity touched = this.shotList.findColliding(this.player.bounds);
                if (touched != null) {
                    if (this.player.hit(touched)) {
                        GameCanvas.playSound(GameCanvas.soundHurt, 1, 0);
                        if (touched instanceof Spark) {
                            int effectX = touched.bounds.left + touched.bounds.right >> 1;
                            int effectY = touched.bounds.top + touched.bounds.bottom >> 1;
                            this.effectList.add(newFloatText(effectX, effectY, 1, null));
                        } else if (touched instanceof Bouncer && ((Bouncer) touched).size == 0) {
                            delX = touched.x;
                            delY = touched.y;
                            delPriority = touched.group;
                        }
                    }
                    this.shotList.remove(touched);
                    if (phase != 1 && phase != 10) {
                        this.fireballX = -1000;
                        phase = 10;
                    }
                }
                // At most one shot hits an enemy per frame
                this.shotPoolList.resetIterator();
                Entity objectNode15;
                while ((objectNode15 = this.shotPoolList.nextItem()) != null) {
                    Entity objectNode16 = this.shotList.findColliding(objectNode15.bounds);
                    if (objectNode16 == null || objectNode16 instanceof Spark) {
                        continue;
                    }
                    --objectNode16.health;
                    if (objectNode16.health > 0 && ((Spark) objectNode15).type != 3) {
                        if (objectNode16 instanceof Arrow && ((Arrow) objectNode16).type == 4) {
                            Arrow arrow4 = (Arrow) objectNode16;
                            arrow4.speed = -arrow4.speed;
                            arrow4.speed *= 2;
                        }
                        this.shotPoolList.remove(objectNode15);
                    } else {
                        this.shotList.remove(objectNode16);
                        GameCanvas.addScore(objectNode16.points * (GameCanvas.combo + 1));
                        int effectX = objectNode16.bounds.left + objectNode16.bounds.right >> 1;
                        int effectY = objectNode16.bounds.top + objectNode16.bounds.bottom >> 1;
                        GameCanvas.playSound(GameCanvas.soundExplosion, 1, 0);
                        this.effectList.add(newFloatText(effectX, effectY, 3, "" + (objectNode16.points * (GameCanvas.combo + 1))));
                        --this.levelBytes[objectNode16.group];
                        if (objectNode16 instanceof Bouncer && ((Bouncer) objectNode16).size == 0) {
                            delX = objectNode16.x;
                            delY = objectNode16.y;
                            delPriority = objectNode16.group;
                        } else {
                            this.effectList.add(newFloatText(effectX, effectY, 1, null));
                            if (this.levelBytes[objectNode16.group] == 0 && this.levelFlags[objectNode16.group] != 0) {
                                Token specialHead;
                                if (this.tokenPool.head != null) {
                                    specialHead = (Token) this.tokenPool.head;
                                    this.tokenPool.head = this.tokenPool.head.next;
                                } else {
                                    specialHead = new Token();
                                }
                                specialHead.init(objectNode16.x + (objectNode16.width >> 1), objectNode16.y + (objectNode16.height >> 1), this.levelFlags[objectNode16.group], this.tokenPool);
                                this.tokenList.add(specialHead);
                            }
                        }
                        this.shotPoolList.remove(objectNode15);
                        if (GameCanvas.combo < 9) {
                            ++GameCanvas.combo;
                        }
                    }
                    break;
                }
                // A large bouncer splits into two small ones
                if (delX != -1) {
                    this.effectList.add(newFloatText(delX, delY, 2, null));
                    for (int i = 0; i < 2; ++i) {
                        Bouncer head;
                        if (this.bouncingPool.head != null) {
                            head = (Bouncer) this.bouncingPool.head;
                            this.bouncingPool.head = this.bouncingPool.head.next;
                        } else {
                            head = new Bouncer();
                        }
                        head.init(delX, delY, 1, this.bouncingPool);
                        head.group = delPriority;
                        head.points = 60;
                        this.shotList.add(head);
                        ++this.levelBytes[delPriority];
                    }
                }
                Entity token = this.tokenList.findColliding(this.player.bounds);
                if (token != null) {
                    GameCanvas.playSound(GameCanvas.soundBonus, 1, 0);
                    int effectX = token.bounds.left + token.bounds.right >> 1;
                    int effectY = token.bounds.top + token.bounds.bottom >> 1;
                    this.effectList.add(newFloatText(effectX, effectY, 3, this.player.applyPowerup(((Token) token).type)));
                    this.tokenList.remove(token);
                }
                if (GameCanvas.lives < 0) {
                    this.screenPos[0][0] = GameCanvas.screenWidth / 2 - this.chestSprite.width / 2 << 14;
                    this.screenPos[0][1] = -this.chestSprite.height << 14;
                    this.targetPos[0][0] = this.screenPos[0][0];
                    this.targetPos[0][1] = GameCanvas.screenHeight / 2 - this.chestSprite.height << 14;
                    this.screenPos[1][0] = GameCanvas.screenWidth / 2 - this.overSprite.width / 2 << 14;
                    this.screenPos[1][1] = GameCanvas.screenHeight << 14;
                    this.targetPos[1][0] = this.screenPos[1][0];
                    this.targetPos[1][1] = GameCanvas.screenHeight / 2 << 14;
                    this.pendingText = this.gameOverLabel;
                    this.timerValue = 100L;
                    GameCanvas.playSound(GameCanvas.soundGameOver, 1, 0);
                    screenState = 8;
                    break;
                }
                if (this.levelDelay > 0) {
                    --this.levelDelay;
                    break;
                }
                if (this.spawnCode < this.levelRows.length && this.levelRows[this.spawnCode][1] != 10) {
                    // Type 0 waits until all enemies are gone
                    if (this.levelRows[this.spawnCode][1] == 0) {
                        if (this.shotList.isEmpty()) {
                            ++this.spawnCode;
                        }
                        break;
                    }
                    this.spawnSlot = this.spawnSlot + 1 & 0x1F;
                    this.spawnEnemies(this.levelRows[this.spawnCode][1], this.levelRows[this.spawnCode][2], this.levelRows[this.spawnCode][3], (byte) this.spawnSlot, this.levelRows[this.spawnCode][5]);
                    this.levelFlags[this.spawnSlot] = this.levelRows[this.spawnCode][4];
                    ++this.spawnCode;
                    if (this.spawnCode < this.levelRows.length) {
                        this.levelDelay = this.levelRows[this.spawnCode][0] * 25;
                    }
                    break;
                }
                if (this.shotList.isEmpty() && this.player.state != 2 && this.player.state != 3) {
                    if (GameCanvas.level == this.levelCount - 1) {
                        if (phase == 1) {
                            phase = 2;
                        }
                        break;
                    }
                    screenState = 5;
                }
                break;
            }
            case 5: {
                // level complete
                GameCanvas.playSound(GameCanvas.soundComplete, 1, 0);
                while (this.tokenList.head != null) {
                    this.tokenList.remove(this.tokenList.head);
                }
                while (this.shotPoolList.head != null) {
                    this.shotPoolList.remove(this.shotPoolList.head);
                }
                this.player.powerLevel = 0;
                GameCanvas.combo = 0;
                ++GameCanvas.level;
                if (GameCanvas.level >= this.levelCount) {
                    this.player.startEnding();
                    if (this.arrowPool.head != null) {
                        this.finalArrow = (Arrow) this.arrowPool.head;
                        this.arrowPool.head = this.arrowPool.head.next;
                    } else {
                        this.finalArrow = new Arrow();
                    }
                    this.finalArrow.init(327680, -655360, 3, this.player, this.shotList, this.arrowPool);
                    this.shotList.add(this.finalArrow);
                    this.player.state = 5;
                    screenState = 6;
                    break;
                }
                this.pendingText = this.completeLabel;
                this.screenPos[0][0] = GameCanvas.screenWidth / 2 << 14;
                this.screenPos[0][1] = -this.completeSprite.height - this.logoSprite.height - 5 << 14;
                this.targetPos[0][0] = this.screenPos[0][0];
                this.targetPos[0][1] = GameCanvas.screenHeight * 25 / 100 << 14;
                this.player.animation = this.player.idleAnimation;
                this.player.animTime = 0;
                this.player.state = 4;
                screenState = 9;
                if (this.spawnCode < this.levelRows.length && this.levelRows[this.spawnCode][1] == 10) {
                    screenState = 19;
                }
                break;
            }
            case 6: {
                if (this.finalArrow.state == 2) {
                    this.timerValue = System.currentTimeMillis();
                    this.pendingText = null;
                    screenState = 7;
                    this.waitTimer = 100;
                }
                break;
            }
            case 7: {
                if (this.waitTimer-- <= 0) {
                    this.shotPoolList.add(newSpark(this.finalArrow.x + this.finalArrow.width / 2, this.finalArrow.y + this.finalArrow.height / 2, 4));
                    this.waitTimer = 25 + (GameCanvas.random.nextInt() & Integer.MAX_VALUE) % 30;
                }
                if (this.pendingText == null) {
                    if (System.currentTimeMillis() - this.timerValue > 10000L) {
                        this.screenPos[0][0] = GameCanvas.screenWidth - GameCanvas.font.stringWidth(this.endLabel) >> 1 << 14;
                        this.screenPos[0][1] = -491520;
                        this.targetPos[0][0] = this.screenPos[0][0];
                        this.targetPos[0][1] = GameCanvas.screenHeight * 25 / 100 << 14;
                        this.pendingText = this.endLabel;
                    }
                    break;
                }
                this.updateCamera();
                if (this.transitionDone && (GameCanvas.keys & 0x20) != 0x0) {
                    GameCanvas.gameEnded = true;
                    this.fadeOffset = 0;
                    this.bannerOffset = 0;
                    this.outroSprite = Sprite.load("/mimioutro.bin", 0, null);
                    this.pendingState = 20;
                    screenState = 18;
                }
                break;
            }
            case 8: {
                // game over
                if (this.timerValue != 0L) {
                    --this.timerValue;
                    break;
                }
                this.updateCamera();
                if (this.transitionDone && (GameCanvas.keys & 0x20) != 0x0) {
                    GameCanvas.gameEnded = true;
                    this.fadeOffset = 0;
                    this.bannerOffset = 0;
                    this.pendingState = 11;
                    screenState = 18;
                }
                break;
            }
            case 9: {
                this.updateCamera();
                if (this.transitionDone && (GameCanvas.keys & 0x20) != 0x0) {
                    screenState = 12;
                }
                break;
            }
            case 10: {
                // in-game menu
                this.menuBanner.update();
                if (this.menuBanner.isFinished()) {
                    screenState = 4;
                    if (this.menuBanner.selected == 1) {
                        while (this.shotPoolList.head != null) {
                            this.shotPoolList.remove(this.shotPoolList.head);
                        }
                        while (this.shotList.head != null) {
                            this.shotList.remove(this.shotList.head);
                        }
                        while (this.pickupList.head != null) {
                            this.pickupList.remove(this.pickupList.head);
                        }
                        this.fadeOffset = 0;
                        this.bannerOffset = 0;
                        this.pendingState = 11;
                        screenState = 18;
                    } else if (this.menuBanner.selected == 2) {
                        while (this.shotList.head != null) {
                            this.shotList.remove(this.shotList.head);
                        }
                        while (this.pickupList.head != null) {
                            this.pickupList.remove(this.pickupList.head);
                        }
                        screenState = 5;
                    } else if (this.menuBanner.selected == 3) {
                        ++GameCanvas.lives;
                    } else if (this.menuBanner.selected == 4) {
                        this.player.invincible = true;
                    }
                    this.menuBanner = null;
                }
                break;
            }
            case 11: {
                if (this.introDone) {
                    return 0;
                }
                break;
            }
            case 12: {
                if (GameCanvas.level / 4 != this.worldIndex) {
                    this.player.resetPosition();
                    this.creditsScreen = new Credits(GameCanvas.level / 4 - 1);
                    GameCanvas.instance.resetInput();
                    screenState = 14;
                    break;
                }
                this.loadLevel();
                screenState = 1;
                break;
            }
            case 14: {
                if (!this.creditsScreen.update()) {
                    this.loadLevel();
                    screenState = 1;
                }
                break;
            }
            case 15: {
                // banner before the spider stage, then set it up
                this.levelBanner.update();
                if (this.bannerDelay-- > 0 && !this.levelBanner.isFinished()) {
                    break;
                }
                GameCanvas.playSound(GameCanvas.soundStart, 1, 0);
                this.bossMaxHits = 0;
                this.bossPhase = 5;
                temp = GameCanvas.screenWidth / 6;
                int n18 = temp;
                for (int i = 0; i < 5; ++i) {
                    this.bossX[i] = n18 - (this.spiderSprite.width >> 1) << 14;
                    this.bossY[i] = -this.spiderSprite.height << 14;
                    this.bossTargetY[i] = 0;
                    this.bossLandY[i] = screenBottom - this.chestRef.height << 14;
                    this.bossLandX[i] = n18 - (this.chestRef.width >> 1) << 14;
                    this.bossReady[i] = false;
                    this.bossHitFlash[i] = 0;
                    n18 += temp;
                }
                while (this.shotPoolList.head != null) {
                    this.shotPoolList.remove(this.shotPoolList.head);
                }
                this.player.state = 0;
                this.player.x = GameCanvas.screenWidth / 2 - this.player.sprite.width / 2 << 14;
                this.hitRatio = 15;
                GameCanvas.combo = 0;
                this.bossTimer = 50;
                bossMode = true;
                screenState = 17;
                this.pendingState = 4;
                GameCanvas.menuRequested = false;
                break;
            }
            case 16: {
                // spider stage over
                this.player.state = 0;
                ++this.spawnCode;
                bossMode = false;
                screenState = 17;
                this.pendingState = 12;
                break;
            }
            case 17: {
                // fade in
                if (this.bannerOffset > 0) {
                    this.fadeOffset -= 4;
                    break;
                }
                screenState = this.pendingState;
                break;
            }
            case 18: {
                // fade out
                if (this.bannerOffset < GameCanvas.screenHeight >> 1) {
                    this.fadeOffset += 3;
                    break;
                }
                screenState = this.pendingState;
                break;
            }
            case 19: {
                this.updateCamera();
                if (this.transitionDone && (GameCanvas.keys & 0x20) != 0x0) {
                    this.pendingText = null;
                    this.levelBanner.reset();
                    while (this.shotPoolList.head != null) {
                        this.shotPoolList.remove(this.shotPoolList.head);
                    }
                    this.fadeOffset = 0;
                    this.bannerOffset = 0;
                    this.bannerDelay = 150;
                    this.pendingState = 15;
                    screenState = 18;
                }
                break;
            }
            case 20: {
                // outro picture
                if (this.bannerOffset > 0) {
                    this.fadeOffset -= 4;
                }
                if ((GameCanvas.keys & 0x20) != 0x0) {
                    GameCanvas.gameEnded = true;
                    screenState = 11;
                }
                break;
            }
            default:
                break;
        }
        return 1;
    }

    public final void updatePlayer() {
        if (phase != 1 && this.indicatorY > -(this.levelIndicatorAlt.height << 14)) {
            this.indicatorY -= 4915;
        }
        boolean b = false;
        switch (phase) {
            case 2: {
                this.playerX = -(this.currentSprite.width * 2) << 14;
                this.playerY = 0;
                this.speedX = 22937;
                phase = 4;
                this.eventQueue.addElement(new Integer(3));
                this.eventQueue.addElement(new Integer(3));
                this.eventQueue.addElement(new Integer(5));
                this.eventQueue.addElement(new Integer(3));
                this.eventQueue.addElement(new Integer(3));
                this.eventQueue.addElement(new Integer(3));
                this.eventQueue.addElement(new Integer(7));
                this.eventQueue.addElement(new Integer(10));
                break;
            }
            case 3: {
                this.currentSprite = this.gameOverSprite;
                this.frameIndex = 3;
                --this.spawnTimer;
                if (this.spawnTimer <= 0) {
                    b = true;
                }
                break;
            }
            case 4: {
                this.currentSprite = this.flyRightSprite;
                this.frameIndex = GameCanvas.frameCount >> 2 & 0x1;
                this.playerX += this.speedX;
                if (this.playerX >= GameCanvas.screenWidth << 14) {
                    b = true;
                }
                break;
            }
            case 5: {
                this.currentSprite = this.flyLeftSprite;
                this.frameIndex = GameCanvas.frameCount >> 2 & 0x1;
                this.playerX -= this.speedX;
                if (this.playerX < -(this.currentSprite.width << 14)) {
                    b = true;
                }
                break;
            }
            case 9: {
                // move towards the chosen spot
                this.currentSprite = this.gameOverSprite;
                this.frameIndex = 2;
                b = true;
                if (Math.abs(this.playerX - this.playerOrigX) > 16384) {
                    this.playerX += this.speedX;
                    b = false;
                }
                if (Math.abs(this.playerY - this.playerOrigY) > 16384) {
                    this.playerY += this.speedY;
                    b = false;
                }
                break;
            }
            case 10: {
                this.currentSprite = this.gameOverSprite;
                this.frameIndex = 2 + (GameCanvas.frameCount >> 3 & 0x1);
                this.playerY = this.playerOrigY + GameCanvas.mul(GameCanvas.sin(this.animTick), 114688);
                this.animTick += 2;
                if (this.animTick >= 400) {
                    b = true;
                }
                break;
            }
            case 11: {
                // figure-eight flight dropping arrows
                this.currentSprite = this.gameOverSprite;
                if (this.spawnTimer > 0) {
                    --this.spawnTimer;
                    this.frameIndex = 4;
                } else {
                    this.frameIndex = 2;
                }
                if (this.trailY < 327680) {
                    this.trailY += 819;
                }
                if (this.trailX < GameCanvas.screenWidth / 3 + 20 << 14) {
                    this.trailX += 13107;
                }
                this.playerY = this.playerOrigY + GameCanvas.mul(GameCanvas.sin(this.animTick * 2), this.trailY);
                this.playerX = this.playerOrigX + GameCanvas.mul(GameCanvas.sin(this.animTick), this.trailX);
                this.animTick += 2;
                if (this.animTick >= 256) {
                    this.animTick -= 256;
                    ++this.loopCount;
                    if (this.loopCount > 10) {
                        b = true;
                    }
                }
                if (this.loopCount >= 1 && this.fireCooldown-- <= 0) {
                    this.spawnTimer = 25;
                    int n3 = this.playerX + (this.currentSprite.width >> 1 << 14);
                    int playerY14 = this.playerY + (this.currentSprite.height >> 1 << 14);
                    Arrow arrow3;
                    if (this.arrowPool.head != null) {
                        arrow3 = (Arrow) this.arrowPool.head;
                        this.arrowPool.head = this.arrowPool.head.next;
                    } else {
                        arrow3 = new Arrow();
                    }
                    if (this.difficulty == 0) {
                        if ((GameCanvas.random.nextInt() & Integer.MAX_VALUE & 0x1) == 0x0) {
                            arrow3.init(n3, playerY14, 1, this.player, this.shotList, this.arrowPool);
                        } else {
                            arrow3.init(n3, playerY14, 2, this.player, this.shotList, this.arrowPool);
                        }
                        this.fireCooldown = 18;
                    } else if (this.difficulty == 1) {
                        arrow3.init(n3, playerY14, 1, this.player, this.shotList, this.arrowPool);
                        this.fireCooldown = 34;
                    } else {
                        arrow3.init(n3, playerY14, 2, this.player, this.shotList, this.arrowPool);
                        this.fireCooldown = 49;
                    }
                    arrow3.x -= arrow3.width >> 1;
                    arrow3.y -= arrow3.height >> 1;
                    arrow3.points = 5;
                    this.shotList.add(arrow3);
                }
                break;
            }
            case 12: {
                // sway and shoot from alternating sides
                this.currentSprite = this.gameOverSprite;
                this.frameIndex = 4;
                if (this.spawnTimer > 0) {
                    --this.spawnTimer;
                }
                int n4 = 13;
                if (this.difficulty == 0) {
                    n4 = 27;
                } else if (this.difficulty == 1) {
                    n4 = 19;
                }
                this.playerX = this.playerOrigX + GameCanvas.mul(GameCanvas.sin(this.animTick), n4 << 14);
                this.playerY = this.playerOrigY + GameCanvas.mul(GameCanvas.cos(this.animTick * 2), 114688);
                this.animTick += 3;
                if ((GameCanvas.frameCount & 0x1F) == 0x0 && this.shotsLeft > 0 && this.spawnTimer <= 0) {
                    int centerX = this.playerX + (this.currentSprite.width >> 1 << 14);
                    int n5;
                    if (this.shotSide == 0) {
                        n5 = centerX + 491520;
                    } else {
                        n5 = centerX - 491520;
                    }
                    this.shotSide ^= 1;
                    int n6 = this.playerY - 81920;
                    Effect newFloatText2 = newFloatText(n5, n6, 2, null);
                    newFloatText2.x -= newFloatText2.width / 2;
                    newFloatText2.y -= newFloatText2.height / 2;
                    this.effectList.add(newFloatText2);
                    Arrow head2;
                    if (this.arrowPool.head != null) {
                        head2 = (Arrow) this.arrowPool.head;
                        this.arrowPool.head = this.arrowPool.head.next;
                    } else {
                        head2 = new Arrow();
                    }
                    head2.init(n5, n6, 0, this.player, this.shotList, this.arrowPool);
                    head2.x -= head2.width / 2;
                    head2.y -= head2.height / 2;
                    head2.drift = -64;
                    head2.group = 13;
                    ++this.levelBytes[13];
                    head2.points = 20;
                    head2.health = 1;
                    this.shotList.add(head2);
                    --this.shotsLeft;
                }
                if (this.shotsLeft <= 0 && this.shotList.isEmpty()) {
                    this.eventQueue.addElement(new Integer(7));
                    b = true;
                }
                break;
            }
            case 13: {
                // fire beam down at the player's position
                this.playerY = this.playerOrigY + GameCanvas.mul(GameCanvas.cos(this.animTick * 2), 65536);
                ++this.animTick;
                if ((GameCanvas.frameCount & 0x7) == 0x0) {
                    Effect newFloatText3 = newFloatText(this.fireballX - 131072, screenBottom - 8 << 14, 4, null);
                    newFloatText3.velocityY = -13107 - (GameCanvas.random.nextInt() & Integer.MAX_VALUE & 0xF) * 16384 / 8;
                    if ((GameCanvas.random.nextInt() & Integer.MAX_VALUE & 0x1) == 0x0) {
                        newFloatText3.velocityX = -newFloatText3.velocityX;
                    }
                    newFloatText3.velocityX >>= 1;
                    this.effectList.add(newFloatText3);
                }
                --this.flameX;
                if (this.flameX < screenBottom - 20) {
                    this.flameX = screenBottom;
                }
                --this.flameY;
                if (this.flameY < screenBottom - 30) {
                    this.flameY = screenBottom;
                }
                --this.flameZ;
                if (this.flameZ < screenBottom - 20) {
                    this.flameZ = screenBottom;
                }
                if (this.beamTimer <= 0) {
                    if (this.spawnTimer > 0) {
                        --this.spawnTimer;
                        break;
                    }
                    if (this.frameIndex < 7) {
                        ++this.frameIndex;
                        this.spawnTimer = 12;
                        if (this.difficulty == 0) {
                            this.spawnTimer = 10;
                            break;
                        }
                        if (this.difficulty == 1) {
                            this.spawnTimer = 8;
                        }
                        break;
                    }
                    if (this.fireballY < screenBottom << 14) {
                        this.fireballY += this.fireballSpeed;
                        break;
                    }
                    this.fireballY = screenBottom << 14;
                    this.beamTimer = 50;
                    if (this.difficulty == 0) {
                        this.beamTimer = 25;
                    } else if (this.difficulty == 1) {
                        this.beamTimer = 33;
                    }
                    this.frameIndex = 4;
                    break;
                }
                --this.beamTimer;
                if (this.beamTimer <= 0) {
                    this.fireballX = -1000;
                    this.fireballY = 0;
                    b = true;
                }
                break;
            }
            case 14: {
                if (this.spawnTimer > 0) {
                    --this.spawnTimer;
                } else if (this.frameIndex < 7) {
                    ++this.frameIndex;
                    if (this.frameIndex == 6) {
                        int n7 = this.playerX + ((this.currentSprite.width >> 1) + 10 << 14);
                        int playerY15 = this.playerY + (this.currentSprite.height >> 1 << 14);
                        Arrow arrow4;
                        if (this.arrowPool.head != null) {
                            arrow4 = (Arrow) this.arrowPool.head;
                            this.arrowPool.head = this.arrowPool.head.next;
                        } else {
                            arrow4 = new Arrow();
                        }
                        arrow4.init(n7, playerY15, 4, this.player, this.shotList, this.arrowPool);
                        arrow4.speed = 29491;
                        arrow4.health = 127;
                        this.shotList.add(arrow4);
                    }
                    this.spawnTimer = 6;
                } else {
                    this.frameIndex = 4;
                    this.spawnTimer = 1500;
                }
                this.playerY = this.playerOrigY + GameCanvas.mul(GameCanvas.cos(this.animTick * 2), 65536);
                if (this.playerOrigY < 491520) {
                    this.playerOrigY += 9830;
                }
                ++this.animTick;
                if (this.shotList.head == null && this.frameIndex == 4) {
                    b = true;
                }
                break;
            }
            case 15: {
                // knocked back after being hit
                ++this.animTick;
                this.playerX += this.speedX;
                this.playerY += this.speedY;
                if (this.speedY < 0) {
                    this.speedY += 2457;
                }
                if (this.spawnTimer > 0) {
                    --this.spawnTimer;
                    break;
                }
                b = true;
                break;
            }
            case 16: {
                this.animTick += 3;
                this.playerOrigY += this.speedY;
                this.playerX = this.playerOrigX + GameCanvas.mul(GameCanvas.sin(this.animTick), 131072);
                this.playerY = this.playerOrigY + GameCanvas.mul(GameCanvas.cos(this.animTick), 65536);
                if (this.speedY < 0) {
                    this.speedY += 6553;
                } else {
                    this.speedY = 0;
                    if (this.playerOrigY < 491520) {
                        this.playerOrigY += 11468;
                    }
                }
                this.currentSprite = this.gameOverSprite;
                this.frameIndex = 0 + (GameCanvas.frameCount >> 3 & 0x1);
                --this.spawnTimer;
                if (this.spawnTimer <= 0) {
                    b = true;
                }
                break;
            }
            case 17: {
                // defeated: bounce off to the right
                if (this.spawnTimer > 0) {
                    --this.spawnTimer;
                    if (this.spawnTimer <= 0) {
                        GameCanvas.addScore(2500);
                    }
                    break;
                }
                this.frameIndex = GameCanvas.frameCount >> 3 & 0x3;
                this.playerX += this.speedX;
                this.playerY += this.speedY;
                if (this.playerY > screenBottom - this.currentSprite.height << 14) {
                    if (this.animTick > 2) {
                        --this.animTick;
                    }
                    this.playerY = screenBottom - this.currentSprite.height << 14;
                    this.speedY = -this.animTick << 14;
                    this.speedX = 13107;
                }
                this.speedY += 2457;
                if (this.speedY > 81920) {
                    this.speedY = 81920;
                }
                if (this.playerX > GameCanvas.screenWidth << 14) {
                    phase = 1;
                    screenState = 5;
                }
                break;
            }
            case 18: {
                this.playerY += this.speedY;
                if (this.playerY < this.currentSprite.width * 2 * 16384) {
                    this.eventQueue.removeAllElements();
                    b = true;
                    if (this.difficulty < 0) {
                        this.useBackdrop = false;
                        GameCanvas.playSound(GameCanvas.soundComplete, 1, 0);
                        this.eventQueue.addElement(new Integer(17));
                    }
                }
                break;
            }
            default:
                break;
        }
        if (b) {
            // Default attack cycle, refilled whenever the queue runs out
            if (this.eventQueue.isEmpty()) {
                this.eventQueue.addElement(new Integer(7));
                this.eventQueue.addElement(new Integer(8));
                this.eventQueue.addElement(new Integer(12));
                this.eventQueue.addElement(new Integer(7));
                this.eventQueue.addElement(new Integer(11));
                this.eventQueue.addElement(new Integer(7));
                this.eventQueue.addElement(new Integer(3));
                int value = 4;
                if (this.difficulty == 1) {
                    value = 5;
                } else if (this.difficulty == 0) {
                    value = 6;
                }
                for (int n14 = 0; n14 < value; ++n14) {
                    this.eventQueue.addElement(new Integer(8));
                    this.eventQueue.addElement(new Integer(13));
                }
                for (int n15 = 0; n15 < 6; ++n15) {
                    this.eventQueue.addElement(new Integer(8));
                    this.eventQueue.addElement(new Integer(14));
                }
            }
            int next = ((Integer) this.eventQueue.elementAt(0)).intValue();
            this.eventQueue.removeElementAt(0);
            this.fireballX = -1000;
            switch (next) {
                case 3: {
                    this.spawnTimer = 50;
                    break;
                }
                case 6: {
                    this.playerOrigX = (this.player.bounds.left + this.player.bounds.right >> 1) - (this.currentSprite.width >> 1 << 14);
                    this.playerOrigY = 163840;
                    int n10 = 50;
                    if (this.difficulty == 0) {
                        n10 /= 3;
                    } else if (this.difficulty == 1) {
                        n10 /= 2;
                    }
                    this.speedX = GameCanvas.div(this.playerOrigX - this.playerX, n10 << 14);
                    this.speedY = GameCanvas.div(this.playerOrigY - this.playerY, n10 << 14);
                    next = 9;
                    break;
                }
                case 7: {
                    this.playerOrigX = (GameCanvas.screenWidth >> 1 << 14) - (this.currentSprite.width >> 1 << 14);
                    this.playerOrigY = 327680;
                    int i7 = 100;
                    if (this.difficulty == 0) {
                        i7 /= 3;
                    } else if (this.difficulty == 1) {
                        i7 /= 2;
                    }
                    this.speedX = GameCanvas.div(this.playerOrigX - this.playerX, i7 << 14);
                    this.speedY = GameCanvas.div(this.playerOrigY - this.playerY, i7 << 14);
                    next = 9;
                    break;
                }
                case 8: {
                    this.playerOrigX = (GameCanvas.random.nextInt() & Integer.MAX_VALUE) % (GameCanvas.screenWidth - this.currentSprite.width) << 14;
                    this.playerOrigY = (15 + (GameCanvas.random.nextInt() & Integer.MAX_VALUE) & 0xF) << 14;
                    int n11 = 25;
                    if (this.difficulty == 0) {
                        n11 /= 3;
                    } else if (this.difficulty == 1) {
                        n11 /= 2;
                    }
                    this.speedX = GameCanvas.div(this.playerOrigX - this.playerX, n11 << 14);
                    this.speedY = GameCanvas.div(this.playerOrigY - this.playerY, n11 << 14);
                    next = 9;
                    break;
                }
                case 10: {
                    this.fireballX = -1000;
                    this.hitCount = 0;
                    this.animTick = 0;
                    break;
                }
                case 11: {
                    this.hitCount = 0;
                    this.trailX = 0;
                    this.trailY = 0;
                    this.fireCooldown = 0;
                    this.loopCount = 0;
                    break;
                }
                case 12: {
                    this.animTick = 0;
                    this.playerOrigX = this.playerX;
                    this.playerOrigY = this.playerY;
                    this.levelBytes[13] = 0;
                    switch ((GameCanvas.random.nextInt() & Integer.MAX_VALUE) % 3) {
                        case 0: {
                            this.levelFlags[13] = 5;
                            break;
                        }
                        case 1: {
                            this.levelFlags[13] = 1;
                            break;
                        }
                        case 2: {
                            this.levelFlags[13] = 2;
                            break;
                        }
                        default:
                            break;
                    }
                    this.hitCount = 0;
                    this.spawnTimer = 50;
                    this.shotsLeft = 4;
                    if (this.difficulty == 1) {
                        this.shotsLeft = 6;
                        this.spawnTimer = 33;
                        break;
                    }
                    if (this.difficulty == 0) {
                        this.shotsLeft = 8;
                        this.spawnTimer = 25;
                    }
                    break;
                }
                case 13: {
                    this.hitCount = 0;
                    this.animTick = 0;
                    this.frameIndex = 4;
                    this.flameX = screenBottom;
                    this.flameY = screenBottom;
                    this.flameZ = screenBottom;
                    this.fireballX = this.player.bounds.left + this.player.bounds.right >> 1;
                    if ((GameCanvas.random.nextInt() & Integer.MAX_VALUE & 0x1) == 0x0) {
                        this.fireballX += (GameCanvas.random.nextInt() & Integer.MAX_VALUE & 0x1F) << 14;
                    } else {
                        this.fireballX -= (GameCanvas.random.nextInt() & Integer.MAX_VALUE & 0x1F) << 14;
                    }
                    this.beamTimer = 0;
                    this.fireballY = 0;
                    int beamSteps = 3;
                    this.spawnTimer = 25;
                    if (this.difficulty == 0) {
                        this.spawnTimer = 12;
                        beamSteps = 5;
                    } else if (this.difficulty == 1) {
                        this.spawnTimer = 16;
                        beamSteps = 4;
                    }
                    this.fireballSpeed = GameCanvas.div(screenBottom << 14, 819200 / beamSteps);
                    break;
                }
                case 14: {
                    this.frameIndex = 5;
                    this.spawnTimer = 6;
                    break;
                }
                case 15: {
                    ++this.hitCount;
                    if (this.hitCount >= 3) {
                        this.hitCount = 0;
                        this.speedY = 0;
                        this.spawnTimer = 250;
                        this.eventQueue.removeAllElements();
                        this.animTick = 0;
                        this.playerOrigX = this.playerX;
                        this.playerOrigY = this.playerY;
                        next = 16;
                        break;
                    }
                    this.frameIndex = 8;
                    this.speedY = -1638 - (GameCanvas.random.nextInt() & Integer.MAX_VALUE & 0xF) * 16384 / 8;
                    this.speedX = -1638 - (GameCanvas.random.nextInt() & Integer.MAX_VALUE & 0xF) * 16384 / 8;
                    if ((GameCanvas.random.nextInt() & Integer.MAX_VALUE & 0x1) == 0x0) {
                        this.speedX = -this.speedX;
                    }
                    this.spawnTimer = 25;
                    break;
                }
                case 17: {
                    this.currentSprite = this.stickSprite;
                    this.spawnTimer = 150;
                    this.animTick = 6;
                    this.playerX = 163840;
                    this.playerY = -524288;
                    this.speedX = 0;
                    this.speedY = 0;
                    break;
                }
                default:
                    break;
            }
            phase = next;
        }
    }

    /**
     * Step each screenPos[i][j] toward targetPos[i][j] by 1/8 of the distance,
     * snapping to the target once the gap is below 2 pixels. transitionDone
     * stays true only if no position had to move.
     */
    private void updateCamera() {
        this.transitionDone = true;
        for (int i = 0; i < 2; ++i) {
            for (int j = 0; j < 2; ++j) {
                int currPos = this.screenPos[i][j] - this.targetPos[i][j];
                if (currPos != 0) {
                    this.screenPos[i][j] = this.screenPos[i][j] - (currPos >> 3);
                    this.transitionDone = false;
                }
                if ((currPos > 0 ? currPos : -currPos) < 32768) {
                    this.screenPos[i][j] = this.targetPos[i][j];
                }
            }
        }
    }
}
