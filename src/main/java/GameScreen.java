import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameScreen {

    private static final String[] BIN_PATHS = {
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

    private static final String[] LEVEL_BACKGROUNDS = {
                                    "/castle.bin",
                                    "/forest.bin",
                                    "/volcano.bin",
                                    "/ice.bin",
                                    "/city.bin",
                                    "/castle.bin"
                                };

    public static final int GAME_INTRO          = 0;
    public static final int GAME_BEGIN          = 1;
    public static final int GAME_INTERLUDE      = 2;
    public static final int GAME_POSTINTERLUDE  = 3;
    public static final int GAME_PLAYING        = 4;
    public static final int GAME_LEVELCOMPLETE  = 5;
    public static final int GAME_BOSS           = 6;
    public static final int GAME_BOSS_WAIT      = 7;
    public static final int GAME_OVER           = 8;
    public static final int GAME_MESSAGE_WAIT   = 9;
    public static final int GAME_PAUSE          = 10;
    public static final int GAME_WON            = 11;
    public static final int GAME_NEXTLEVEL      = 12;

    public static final int GAME_EX_SHOW        = 14;
    public static final int GAME_EX_INTERLUDE   = 16;

    public static final int GAME_BONUS_WAIT     = 19;

    public static final int GAME_HOWTOPLAY      = 15;
    public static final int GAME_QUIT           = 20;

    private static final int FADE_IN                  = 17;
    private static final int GAME_FADE_OUT            = 18;

    /** Current phase identifier; one of the GAME_* constants. */
    public static int gameMode = GAME_INTRO;

    /** Set while the bonus round is played. */
    public static boolean bonusRound = false;

    /** State of the wizard boss (1 while the wizard is not active). */
    public static int heroMode;

    /** Projectiles fired by the hero. */
    private ActorList playerShots;

    /** Enemies active on the current level. */
    private ActorList enemyList;

    /** Power-ups lying in the level. */
    private ActorList powerUpList;

    /** Visual effects (floating text, explosions). */
    private ActorList effectList;

    /** Pool of flying enemies. */
    private ActorList flyerPool;

    /** Pool of bats. */
    private ActorList batPool;

    /** Pool of throwers. */
    private ActorList throwerPool;

    /** Pool of shooters. */
    private ActorList shooterPool;

    /** Pool of projectiles. */
    private static ActorList projectilePool;

    /** Pool of power-ups. */
    private ActorList powerUpPool;

    /** Pool of effects. */
    private static ActorList effectPool;

    /** Throwers standing on the ground. */
    private ActorList throwerList;

    /** Y coordinate of the ground. */
    public static int groundLevel;

    private Enemy cutscene;

    /** HUD score window left half image. */
    private ImageSequence scoreWindowLeft;
    /** HUD score window right half image. */
    private ImageSequence scoreWindowRight;
    /** Level backdrop left half image. */
    private ImageSequence backdropLeft;
    /** Level backdrop right half image. */
    private ImageSequence backdropRight;
    /** HUD score window Y position. */
    private int hudY;
    /** Level backdrop Y position. */
    private int backdropY;

    public static Font font;

    /** Curtain height drawn in the last frame. */
    private int scrollY;

    /** Queue of upcoming wizard states. */
    private Vector actionQueue;

    /** Stage shown in the level indicator. */
    private int currentStage;

    /** Level data: one row per wave. */
    private byte[][] levelData;
    /** Slot number given to the last spawned wave. */
    private int spawnSlotCursor;
    /** Cooldown until next wave spawn. */
    private int spawnDelay;
    /** World number. */
    private int worldIndex;
    /** Total stage count. */
    private int stageCount;

    /** Index of the current row of levelData. */
    private int waveIndex;

    private int bonusCountdown;
    private int countdownTicks;
    private int spiderTimer;
    private int spiderIndex;

    private static final int[] blinkFrames = {0, 2};

    /** The player character. */
    private StellaActor hero;

    private boolean initialized;

    /** Destination of both camera views.
     *
     * <p>The first index defines which view we want, the
     * second index is 0 for the X coordinate, 1 for Y.
     */
    private int[][] cameraTarget;
    /** Position of the camera's views.
     *
     * @see #cameraTarget
     */
    private int[][] viewPos;
    /** Shift applied to the remaining distance when moving a camera view. */
    private static final int CAMERA_SPEED = 3;
    /** Whether the camera has settled in its destination position. */
    private boolean cameraSettled;

    private static final byte[] castlePatch = {
        -116, -104, -124, -60, -90, -123, -71, -102,
            124, -64, -56, 107, 0, -20, 67, -31,
        -42, 122, 96, 122, -123
    };

    /** Whether the sky flickers (final world). */
    private boolean castleMode;
    private int flickerTimer;
    private boolean flickerOn;

    private SkyBackground background;

    private int curtainHeight;
    private int transitionTarget;

    private String promptText;
    private String gameOverTag;
    private String outroTag;
    private String levelCompleteTag;
    private String hintText;
    private String introText;
    private String labelText;

    private String[] menuItems;
    private String[] fullMenuItems;

    private boolean gameOverDone;
    private boolean introShown;
    private int lastHudWidth;

    private ScrollMenu pauseMenu;
    private ScrollMenu hintMenu;

    private long startTime;
    private long phaseStart;
    private long timer;
    private int delayTicks;
    private int waitTicks;

    private int displayScore;
    private int lastScore = -1;

    public boolean backdropDrawn;

    private ImageSequence introSprite;
    private ImageSequence outroSprite;
    private ImageSequence groundSprite;
    private ImageSequence stageBannerSprite;
    private ImageSequence chestSprite;
    private ImageSequence spiderSprite;

    /** The level indicator left half image. */
    private ImageSequence levelIndicatorLeft;
    /** The level indicator right half image. */
    private ImageSequence levelIndicatorRight;
    /** Y position of the level indicator. */
    private int indicatorY;

    private ImageSequence gameSprite;
    private ImageSequence gameOverText;
    private ImageSequence numbersSprite;
    private ImageSequence completeImage;

    private ImageSequence wizardSprite;
    private ImageSequence wizardFlyLeft;
    private ImageSequence wizardFlyRight;
    private ImageSequence stickSprite;
    private ImageSequence currentSprite;
    private int poseIndex;

    private int playerX;
    private int playerY;
    private int velocityX;
    private int velocityY;
    private int targetX;
    private int targetY;
    private int swayX;
    private int swayY;
    private int phase;
    private int actionTimer;
    private int shotTimer;
    private int volleys;
    private int burstCount;
    private int sideToggle;
    private int difficulty;
    private int hitCounter;

    private ImageSequence flameSprite;
    private int flameX;
    private int flameHeight;
    private int riseStep;
    private int flame1X;
    private int flame2X;
    private int flame3X;
    private int flameTimer;

    private FlyingEnemy finalBoss;

    /** Number of living enemies per wave slot. */
    private byte[] slotAlive;
    /** Power-up dropped when a wave slot is cleared. */
    private byte[] slotPowerUps;

    private int[] spiderX;
    private int[] spiderY;
    private int[] spiderTargetY;
    private int[] chestX;
    private int[] chestY;
    private boolean[] spiderDropped;
    private int[] hitFlash;

    private Rect scratchRect;

    static {
        font = Font.getFont(Font.FACE_PROPORTIONAL,
                            Font.STYLE_BOLD,
                            Font.SIZE_LARGE);
    }

    public GameScreen() {
        promptText = GameCanvas.texts[20];
        gameOverTag = GameCanvas.texts[21];
        outroTag = GameCanvas.texts[22];
        levelCompleteTag = GameCanvas.texts[23];
        hintText = GameCanvas.texts[28];

        gameOverDone = false;

        menuItems = new String[] {
            GameCanvas.texts[29],
            GameCanvas.texts[30]
        };

        fullMenuItems = new String[] {
            GameCanvas.texts[29],
            GameCanvas.texts[30],
            GameCanvas.texts[31],
            GameCanvas.texts[32],
            GameCanvas.texts[33]
        };

        introText = GameCanvas.texts[34];

        introShown = false;
        initialized = false;
        lastHudWidth = -1;

        viewPos = new int[2][2];
        cameraTarget = new int[2][2];
        cameraSettled = false;
        labelText = null;

        playerShots = new ActorList();
        enemyList   = new ActorList();
        powerUpList  = new ActorList();
        effectList  = new ActorList();
        flyerPool   = new ActorList();
        batPool     = new ActorList();
        throwerPool = new ActorList();
        shooterPool = new ActorList();
        projectilePool = new ActorList();
        powerUpPool = new ActorList();
        effectPool = new ActorList();

        // preload
        introSprite = ImageSequence.loadCached(
            "/mimiintro.bin", 4, null);
        groundSprite    = ImageSequence.loadCached(
            "/walkingground.bin", 4, null);
        stageBannerSprite     = ImageSequence.loadCached(
            "/stage.bin", 0, null);

        throwerList = new ActorList();
        loadLevel();

        groundLevel = GameCanvas.screenHeight - groundSprite.height
                            - scoreWindowLeft.height;

        slotAlive = new byte[32];
        slotPowerUps = new byte[32];

        finalBoss = null;

        heroMode = 1;
        GameCanvas.random.setSeed(1234L);

        GameCanvas.instance.loadResources(BIN_PATHS);

        gameMode = GAME_INTRO;
        startTime = System.currentTimeMillis();

        GameCanvas.instance.scheduleNextTick();
    }

    public final void spawnWave(int enemyType,
                              int enemyCount,
                              byte hitPoints,
                              byte slot,
                              int origin) {
        slotAlive[slot] = 0;

        int top         = -327680;
        int batVariant  = 0;
        int interval    = ((((GameCanvas.random.nextInt() & 0xff) % 3) - 1) * 16);
        int spacing = 0;
        int wallWidth = GameCanvas.screenWidth;
        if (wallWidth > 176) {
            wallWidth = 176;
        }

        switch (enemyType) {

            case 1:
            case 8: {
                int x = (origin < 0) ? -655360
                                       : (GameCanvas.screenWidth << 14);
                int pattern = enemyType == 1 ? 0 : 3;
                for (int i = 0; i < enemyCount; i++) {
                    ShooterEnemy j;
                    if (shooterPool.head != null) {
                        j = (ShooterEnemy) shooterPool.head;
                        shooterPool.head = shooterPool.head.next;
                    } else {
                        j = new ShooterEnemy();
                    }

                    j.init(x, 0, pattern, enemyList,
                        hero, shooterPool);
                    j.slot = slot;
                    j.hitPoints = hitPoints;
                    j.points = 60;
                    slotAlive[slot]++;
                    if (x < 0) {
                        x -= 655360;
                    } else {
                        x += 655360;
                    }
                    enemyList.add(j);
                }
            } break;

            case 2:
            case 9: {
                int x = (origin < 0) ? -655360
                                       : (GameCanvas.screenWidth << 14);
                int pattern = enemyType == 2 ? 1 : 4;
                for (int i = 0; i < enemyCount; i++) {
                    ShooterEnemy j;
                    if (shooterPool.head != null) {
                        j = (ShooterEnemy) shooterPool.head;
                        shooterPool.head = shooterPool.head.next;
                    } else {
                        j = new ShooterEnemy();
                    }

                    j.init(x, 0, pattern, enemyList,
                        hero, shooterPool);
                    j.slot = slot;
                    j.hitPoints = hitPoints;
                    j.points = 65;
                    slotAlive[slot]++;
                    if (x < 0) {
                        x -= 655360;
                    } else {
                        x += 655360;
                    }
                    enemyList.add(j);
                }
            } break;

            case 3: {
                int y = 111;
                if (worldIndex == 2) {
                    y = 108;
                } else if (worldIndex == 3) {
                    y = 103;
                } else if (worldIndex == 4) {
                    y = 120;
                }

                ThrowerAttack thrower;
                if (throwerPool.head != null) {
                    thrower = (ThrowerAttack) throwerPool.head;
                    throwerPool.head = throwerPool.head.next;
                } else {
                    thrower = new ThrowerAttack();
                }

                if (origin < 0) {
                    thrower.init(
                        ((GameCanvas.screenWidth >> 1) - 91)
                            << 14,
                         y << 14, enemyList, false, throwerPool);
                } else {
                    thrower.init(
                        ((GameCanvas.screenWidth >> 1) + 60)
                            << 14,
                        y << 14, enemyList, true, throwerPool);
                }

                thrower.slot = slot;
                thrower.points = 75;
                thrower.hitPoints = hitPoints;
                slotAlive[slot]++;
                throwerList.add(thrower);
            } break;

            case 4: {
                for (int i = 0; i < enemyCount; i++) {
                    FlyingEnemy j;
                    if (flyerPool.head != null) {
                        j = (FlyingEnemy) flyerPool.head;
                        flyerPool.head = flyerPool.head.next;
                    } else {
                        j = new FlyingEnemy();
                    }
                    j.init(
                        ((wallWidth * origin) / 100) << 14,
                        (-20 * (i + 1)) << 14,
                        0,
                        hero,
                        enemyList,
                        flyerPool);
                    j.slot = slot;
                    j.points = 20;
                    j.hitPoints = hitPoints;
                    slotAlive[slot]++;
                    enemyList.add(j);
                }
            } break;

            case 5: {
                for (int i = 0; i < enemyCount; i++) {
                    FlyingEnemy j;
                    if (flyerPool.head != null) {
                        j = (FlyingEnemy) flyerPool.head;
                        flyerPool.head = flyerPool.head.next;
                    } else {
                        j = new FlyingEnemy();
                    }

                    j.init(
                        (((wallWidth * origin) / 100) + spacing)
                            << 14,
                        (-20 * (i + 1)) << 14,
                        1,
                        hero,
                        enemyList,
                        flyerPool);
                    j.slot = slot;
                    j.points = 15;
                    j.hitPoints = hitPoints;
                    slotAlive[slot]++;
                    spacing += interval;
                    enemyList.add(j);
                }
            } break;

            case 6: {
                int y = -20;
                for (int i = 0; i < enemyCount; i++) {
                    FlyingEnemy j;

                    if (flyerPool.head != null) {
                        j = (FlyingEnemy) flyerPool.head;
                        flyerPool.head = flyerPool.head.next;
                    } else {
                        j = new FlyingEnemy();
                    }

                    j.init((((wallWidth * origin) / 100)
                           + (((i & 1) == 1) ? spacing : -spacing)) << 14,
                           y
                           << 14, 2,
                            hero, enemyList, flyerPool);

                    j.slot = slot;
                    j.points = 20;
                    j.hitPoints = hitPoints;
                    slotAlive[slot]++;
                    if ((i & 1) == 0) {
                        spacing += 16;
                        y -= 20;
                    }
                    enemyList.add(j);
                }
            } break;

            case 7: {
                for (int i = 0; i < enemyCount; i++) {
                    Bat j;
                    if (batPool.head != null) {
                        j = (Bat) batPool.head;
                        batPool.head = batPool.head.next;
                    } else {
                        j = new Bat();
                    }
                    j.init(((wallWidth * origin) / 100) << 14,
                            top,
                            batVariant,
                            batPool);
                    j.slot = slot;
                    j.points = 50;
                    j.hitPoints = hitPoints;
                    slotAlive[slot]++;
                    enemyList.add(j);
                }
            } break;

            default:
                if (GameCanvas.debug) {
                    System.out.println("Spawning unknown enemy!");
                }
                break;
        }
    }

    public final void paint(Graphics g) {
        if (gameMode == GAME_WON) {
            g.setColor(0);
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

            GameCanvas.largeFont.draw(
                g,
                introText,
                (GameCanvas.screenWidth / 2),
                ((GameCanvas.screenHeight / 2) - 30),
                true);

            gameOverDone = true;
            return;
        } else if (gameMode == GAME_INTRO) {
            if (!introShown) {
                g.setColor(0);
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                int j = 0;
                introSprite.draw(g, j,
                    (GameCanvas.screenWidth >> 1)
                        - (introSprite.width >> 1),
                    (GameCanvas.screenHeight >> 1)
                        - (introSprite.height >> 1));
                GameCanvas.largeFont.draw(
                    g,
                    introText,
                    (GameCanvas.screenWidth / 2),
                    (((GameCanvas.screenHeight * 7) / 8)
                        - GameCanvas.largeFont.lineHeight),
                    true);

                introShown = true;
            } else if (!initialized) {
                initialized = true;
                for (int i = 0; i < 20; i++) {
                    flyerPool.add(new FlyingEnemy());
                    projectilePool.add(new Projectile());
                    effectPool.add(new Effect());
                }
                for (int i = 0; i < 8; i++) {
                    batPool.add(new Bat());
                    throwerPool.add(new ThrowerAttack());
                    shooterPool.add(new ShooterEnemy());
                    powerUpPool.add(new PowerUp());
                }
            }

            // loading progress bar
            if (GameCanvas.loadProgress != lastHudWidth) {
                int barWidth = GameCanvas.screenWidth * 80 / 100;
                int barHeight = 5;
                int barLeft = GameCanvas.screenWidth * 10 / 100;
                int barMinY = GameCanvas.screenHeight / 2 + 5;
                int barTop = (GameCanvas.screenHeight * 7) / 8 + 5;

                g.setColor(
                    (0xff & 0xfb),
                    (0xff & 0x89),
                    (0xff & 0x21));

                g.fillRect(barLeft,
                            barTop,
                            barWidth
                                * GameCanvas.loadProgress / 100,
                            barHeight);

                g.setColor(
                    (0xff & 0xfc),
                    (0xff & 0xca),
                    (0xff & 0x1c));

                g.drawRect(barLeft,
                            barTop,
                            barWidth,
                            barHeight);

                lastHudWidth = GameCanvas.loadProgress;
            }
            return;
        } else if (gameMode == GAME_EX_SHOW) {
            cutscene.render(g);
            return;
        }

        if (!castleMode) {
            background.paint(g);
        } else {
            if (flickerTimer-- <= 0) {
                flickerTimer
                    = ((GameCanvas.random.nextInt() & 0x7fffffff) % 25);
                flickerOn = (((GameCanvas.random.nextInt() & 0x7fffffff) & 1) == 0);
            }

            if (flickerOn) {
                switch ((GameCanvas.random.nextInt() & 0x7fffffff) & 3) {
                    case 0:
                        g.setColor(255, 255, 255);
                        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        break;
                    case 1:
                        g.setColor(100, 100, 100);
                        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        break;
                    default:
                        background.paint(g);
                        break;
                }
            } else {
                background.paint(g);
            }
        }

        final int wingspan = GameCanvas.screenWidth >> 1;
        final int leftWingX = wingspan - backdropLeft.width;
        scoreWindowLeft.draw(g, 0, wingspan - scoreWindowLeft.width, hudY);
        scoreWindowRight.draw(g, 0, wingspan, hudY);
        backdropDrawn = true;
        groundSprite.draw(g, 0, 0, hudY - groundSprite.height);
        throwerList.drawAll(g);
        if (!bonusRound) {
            backdropLeft.draw(g, 0, leftWingX, backdropY);
            backdropRight.draw(g, 0, wingspan, backdropY);
        }

        int lives = GameCanvas.lives > 0 ? GameCanvas.lives : 0;
        int pos = GameCanvas.screenHeight
                   - GameCanvas.largeFont.lineHeight
                   - 5;

        int margin = 12;

        GameCanvas.largeFont.draw(
            g,
            "\u0001 " + lives,
            margin, pos, false);
        String str = "" + displayScore;
        int scoreWidth = GameCanvas.largeFont.measure(str);
        GameCanvas.largeFont.draw(
            g,
            str,
            GameCanvas.screenWidth - margin - scoreWidth,
            pos, false);

        if ((gameMode != GAME_BEGIN)
                && (gameMode != GAME_INTERLUDE)
                && (gameMode != GAME_POSTINTERLUDE)) {

            int y = indicatorY >> 14;
            levelIndicatorLeft
                .draw(g, 0,
                      ((GameCanvas.screenWidth / 2)
                       - levelIndicatorLeft.width),
                      y);
            levelIndicatorRight
                .draw(g, 0, (GameCanvas.screenWidth / 2), y);

            if (bonusRound) {
                str = "";
                if ((((GameCanvas.frameCounter >> 3) & 1) == 0
                        || bonusCountdown > 3)
                        && bonusCountdown >= 0) {
                    str += bonusCountdown;
                }
            } else {
                str = "" + (currentStage / 4 + 1)
                      + "-" + (currentStage % 4 + 1);
            }

            if (currentStage < stageCount) {
                GameCanvas.smallFont
                    .draw(g, str,
                           (GameCanvas.screenWidth / 2),
                           y + 10,
                           true);
            }

            if (heroMode != 1) {
                if (flameX > 0) {
                    int j = flameX >> 14;

                    flameSprite
                        .draw(g, (GameCanvas.frameCounter >> 3) & 1,
                              j - 6 - 3 + ((phase * 8) >> 14),
                              flame1X);

                    flameSprite.draw(
                        g, (GameCanvas.frameCounter >> 3) & 1,
                        j - 3 + ((phase * 9) >> 14),
                        flame2X);

                    flameSprite.draw(
                        g, (GameCanvas.frameCounter >> 3) & 1,
                        j + 6 - 3 + ((phase * 7) >> 14),
                        flame3X);

                    int height = flameHeight >> 14;

                    // flickering flame pillar
                    if (height > 0) {
                        for (int k = 0; k < 3; k++) {
                            int rnd = GameCanvas.random.nextInt() & 0x7fffffff;
                            int shade = (rnd & 0x7f) + 127;

                            g.setColor(shade, shade, shade);
                            int lineX = j - 10 + (rnd >> 6) % 20;
                            g.drawLine(lineX, 0, lineX, height);
                        }
                    }
                }

                currentSprite.draw(g, poseIndex,
                                  playerX
                                  >> 14,
                                  playerY
                                  >> 14);
            }

            if (bonusRound) {
                g.setColor(0xffffff);

                for (int k = 0; k < 5; k++) {
                    int lineX = (spiderX[k]
                             >> 14) + (spiderSprite.width >> 1);

                    g.drawLine(lineX, -1, lineX,
                                (spiderY[k]
                                >> 14) + 10);
                    int frame = (GameCanvas.frameCounter >> 3) & 1;
                    if (spiderDropped[k]) {
                        frame = 1;
                    }
                    if (hitFlash[k] > 0) {
                        hitFlash[k]--;
                        frame = blinkFrames[((hitFlash[k] >> 2) & 1)];
                    }

                    spiderSprite.draw(
                        g, frame,
                        spiderX[k]
                        >> 14,
                        spiderY[k]
                        >> 14);

                    int chestFrame = 0;
                    if (chestY[k]
                            < ((groundLevel - chestSprite.height) << 14)) {
                        chestFrame = 2 + ((GameCanvas.frameCounter >> 2) & 1);
                    }

                    if (spiderDropped[k]) {
                        chestFrame = 1;
                    }

                    chestSprite.draw(
                        g, chestFrame,
                        chestX[k]
                        >> 14,
                        chestY[k]
                        >> 14);
                }
            }

            playerShots.drawAll(g);
            if (bonusRound) {
                effectList.drawAll(g);
            }

            hero.paint(g);

            enemyList.drawAll(g);
            powerUpList.drawAll(g);

            if (!bonusRound) {
                effectList.drawAll(g);
            }

            if (gameMode == GAME_PAUSE) {
                pauseMenu.draw(g);
            }

            if (labelText != null) {
                if (labelText == levelCompleteTag) {
                    stageBannerSprite
                        .draw(g, 0,
                               (viewPos[0][0] >> 14)
                               - (stageBannerSprite.width / 2),
                               viewPos[0][1] >> 14);

                    completeImage
                        .draw(g, 0,
                               (viewPos[0][0] >> 14)
                               - (completeImage.width / 2),
                               ((viewPos[0][1]
                               >> 14)
                               + stageBannerSprite.height
                               + 4));
                } else if (labelText == gameOverTag) {
                    gameSprite
                        .draw(g, 0, viewPos[0][0]
                                            >> 14,
                                         viewPos[0][1]
                                             >> 14);
                    gameOverText.draw(
                        g, 0,
                        viewPos[1][0]
                        >> 14,
                        viewPos[1][1]
                        >> 14);
                } else {
                    GameCanvas.largeFont.draw(
                        g,
                        labelText,
                        viewPos[0][0]
                            >> 14,
                        viewPos[0][1]
                            >> 14, false);
                }
            }

            if (gameMode == GAME_QUIT) {
                g.setColor(0);
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                outroSprite.draw(
                    g, 0,
                    (GameCanvas.screenWidth >> 1)
                        - (outroSprite.width >> 1),
                    (GameCanvas.screenHeight >> 1)
                        - (outroSprite.height >> 1));
            }

            scrollY = curtainHeight;
            if (curtainHeight > 0) {
                g.setColor(0);
                g.fillRect(0, 0, GameCanvas.screenWidth, curtainHeight);
                g.fillRect
                    (0, (GameCanvas.screenHeight - curtainHeight),
                     GameCanvas.screenWidth, curtainHeight);
                if (gameMode == GAME_HOWTOPLAY) {
                    hintMenu.draw(g);
                }
            }
        } else {
            hero.paint(g);

            stageBannerSprite.draw(g, 0, viewPos[0][0]
                                                >> 14,
                                      viewPos[0][1]
                                         >> 14);

            if (GameCanvas.stage < 9) {
                int digitWidth = numbersSprite.width;

                numbersSprite.draw(g, GameCanvas.stage + 1,
                                    (viewPos[1][0] >> 14)
                                    - (digitWidth / 2),
                                    viewPos[1][1] >> 14);
            } else {
                // first, paint the ten's digit
                int digit = ((GameCanvas.stage + 1) / 10);
                numbersSprite.draw(g, digit,
                                      (viewPos[1][0] >> 14)
                                      - numbersSprite
                                         .frames[0].getWidth(),
                                      viewPos[1][1] >> 14);

                // now, paint the one's digit
                digit = ((GameCanvas.stage + 1) % 10);
                numbersSprite.draw(g, digit,
                                   viewPos[1][0] >> 14,
                                   viewPos[1][1] >> 14);
            }

            int y = indicatorY >> 14;
            levelIndicatorLeft.draw(g, 0,
                                       ((GameCanvas.screenWidth / 2)
                                        - levelIndicatorLeft.width),
                                       y);
            levelIndicatorRight.draw(g, 0,
                                        (GameCanvas.screenWidth / 2), y);

            if (currentStage < stageCount) {
                str = "" + (currentStage / 4 + 1)
                      + "-" + (currentStage % 4 + 1);

                GameCanvas.smallFont
                    .draw(g, str,
                           (GameCanvas.screenWidth / 2),
                           y + 10,
                           true);
            }
        }
    }

    public static final Effect newFloatingText(int x, int y,
                                             int type, String message) {
        Effect k;
        if (effectPool.head != null) {
            k = (Effect) effectPool.head;
            effectPool.head = effectPool.head.next;
        } else {
            k = new Effect();
        }

        k.init(x, y, type, message, effectPool);
        return k;
    }

    public static final Projectile newProjectile(int x, int y, int type) {
        Projectile k;
        if (projectilePool.head != null) {
            k = (Projectile) projectilePool.head;
            projectilePool.head = projectilePool.head.next;
        } else {
            k = new Projectile();
        }

        k.init(x, y, type, projectilePool);
        return k;
    }

    private void loadLevel() {
        levelData = null;

        try {
            InputStream in
                = GameMIDlet.openResource("/levels.bin");

            // Read stage count, then the wave count of every stage.
            stageCount = in.read();
            byte[] stageCounts = new byte[stageCount];
            for (int i = 0; i < stageCount; i++) {
                int j;
                do {
                    j = in.read();
                } while (j <= 0);
                stageCounts[i] = (byte) (j & 0xff);
            }

            int skip = 0;
            for (int i = 0; i < GameCanvas.stage; i++) {
                skip += stageCounts[i] * 6;
            }

            // Skip to the current stage's data...
            while (skip > 0) {
                if (in.read() != -1) {
                    skip--;
                }
            }

            // Read all the wave info for the stage.
            levelData = new byte[stageCounts[GameCanvas.stage]][6];

            for (int i = 0; i < stageCounts[GameCanvas.stage]; i++) {
                for (int j = 0; j < 6; j++) {
                    levelData[i][j] = (byte) (in.read() & 0xff);
                }
            }

            in.close();
        } catch (Exception e) {
            if (GameCanvas.debug) {
                System.out.println("Error loading level data!");
            }
        }

        worldIndex = GameCanvas.stage / 4;
        if (worldIndex == 5) {
            byte[] palette
                = ImageSequence.readPalette("/castle.bin");
            System.arraycopy(castlePatch, 0, palette, 15, castlePatch.length);
            backdropLeft  = new ImageSequence("/castle.bin", 0,
                                              palette, null);
            backdropRight = new ImageSequence("/castle.bin", ImageSequence.REVERSED,
                                              palette, null);
            castleMode = true;
        } else {
            castleMode = false;

            backdropLeft  = ImageSequence.loadCached(
                LEVEL_BACKGROUNDS[worldIndex % LEVEL_BACKGROUNDS.length],
                0, null);

            backdropRight = ImageSequence.loadCached(
                LEVEL_BACKGROUNDS[worldIndex % LEVEL_BACKGROUNDS.length],
                1, null);
        }

        scoreWindowLeft  = ImageSequence.loadCached(
            "/scorewindow.bin", 4, null);
        scoreWindowRight = ImageSequence.loadCached(
            "/scorewindow.bin", 5, null);

        hudY = (GameCanvas.screenHeight
               - scoreWindowLeft.height);

        backdropY = hudY
                             - groundSprite.height
                             - backdropLeft.height;

        background = new SkyBackground(worldIndex, false);

        viewPos[0][0] = (-stageBannerSprite.width) << 14;
        viewPos[0][1]
            = (((GameCanvas.screenHeight * 50) / 100) - stageBannerSprite.height)
              << 14;
        cameraTarget[0][0]
            = ((GameCanvas.screenWidth / 2) - (stageBannerSprite.width / 2)) << 14;
        cameraTarget[0][1] = viewPos[0][1];

        viewPos[1][0] = GameCanvas.screenWidth << 14;
        viewPos[1][1]
            = ((GameCanvas.screenHeight * 50) / 100) << 14;
        cameraTarget[1][0] = (GameCanvas.screenWidth / 2) << 14;
        cameraTarget[1][1] = viewPos[1][1];

        waveIndex = 0;
        labelText      = null;

        spawnDelay    = levelData[waveIndex][0] * 25;

        if (hero != null) {
            hero.mode = 0;
        }
    }

    public final int update() {
        if (gameMode == GAME_INTRO) {

            GameCanvas canvas = GameCanvas.instance;
            if (!GameCanvas.loading
                    && (System.currentTimeMillis() - startTime) > 3000L) {

                hero = new StellaActor(GameCanvas.instance,
                                         playerShots,
                                         groundLevel);

                numbersSprite = ImageSequence.loadCached(
                    "/numbers.bin", 0, null);

                completeImage = ImageSequence.loadCached(
                    "/complete.bin", 0, null);

                gameSprite = ImageSequence.loadCached(
                    "/game.bin", 0, null);

                gameOverText = ImageSequence.loadCached(
                    "/over.bin", 0, null);

                levelIndicatorLeft = ImageSequence.loadCached(
                    "/levelindicator.bin", 0, null);

                levelIndicatorRight  = ImageSequence.loadCached(
                    "/levelindicator.bin", 1, null);

                indicatorY = 81920;
                wizardFlyRight = ImageSequence.loadCached(
                    "/wizardfly.bin", 0, null);

                wizardFlyLeft  = ImageSequence.loadCached(
                    "/wizardfly.bin", 1, null);

                wizardSprite = ImageSequence.loadCached(
                    "/wizard.bin", 0, null);

                stickSprite = ImageSequence.loadCached(
                    "/stick.bin", 0, null);

                flameSprite = ImageSequence.loadCached(
                    "/stars.bin", 0, null);

                playerX = -3276800;
                playerY = -3276800;

                poseIndex = 0;
                currentSprite = wizardFlyRight;

                heroMode = 1;

                actionQueue = new Vector();
                sideToggle = 0;
                flameX = -1000;
                scratchRect = new Rect();

                difficulty = 2;

                spiderSprite = ImageSequence.loadCached(
                    "/spider.bin", 0, null);

                chestSprite = ImageSequence.loadCached(
                    "/chest.bin", 0, null);

                spiderX = new int[5];
                spiderY = new int[5];
                spiderTargetY = new int[5];
                chestX = new int[5];
                chestY = new int[5];
                spiderDropped = new boolean[5];
                hitFlash      = new int[5];
                bonusRound = false;

                hintMenu = new ScrollMenu(GameCanvas.screenWidth * 10 / 100,
                                  GameCanvas.screenHeight / 3,
                                  GameCanvas.screenWidth * 90 / 100,
                                  GameCanvas.screenHeight,
                                  GameCanvas.largeFont
                                    .wrap(hintText, GameCanvas.screenWidth * 80 / 100),
                                  false);

                curtainHeight = GameCanvas.screenHeight / 2;
                scrollY = GameCanvas.screenHeight / 2;

                gameMode = FADE_IN;
                transitionTarget = GAME_BEGIN;

                GameCanvas.instance.scheduleNextTick();
            }
            return 1;
        }

        if (gameMode != GAME_PAUSE) {
            background.update();
            hero.update();
            playerShots.removeDead();

            enemyList .removeDead();
            throwerList.removeDead();
            effectList.removeDead();
            powerUpList.removeDead();
        }

        switch (gameMode) {
            case GAME_BEGIN:
                updateCamera();
                if (cameraSettled) {
                    GameCanvas.comboCount = 0;
                    currentStage = GameCanvas.stage;
                    phaseStart = System.currentTimeMillis();
                    GameCanvas.playSound(GameCanvas.levelStartSound, 1, 0);
                    gameMode = GAME_INTERLUDE;
                }
                break;

            case GAME_INTERLUDE:
                updateCamera();

                if (((GameCanvas.pressedKeys & 0x20) != 0)
                        || (System.currentTimeMillis()
                                - phaseStart > 3000L)) {
                    cameraTarget[0][1] = -655360;
                    cameraTarget[1][1] = GameCanvas.screenHeight << 14;
                    gameMode = GAME_POSTINTERLUDE;
                }
                break;

            case GAME_POSTINTERLUDE:
                updateCamera();
                if (cameraSettled) {
                    GameCanvas.instance.scheduleNextTick();
                    gameMode = GAME_PLAYING;
                    GameCanvas.softKeyPressed = false;
                }
                break;

            case GAME_PLAYING: {
                if (GameCanvas.softKeyPressed
                        || GameCanvas.instance.hidden) {
                    GameCanvas.softKeyPressed = false;
                    if (GameCanvas.cheatsEnabled) {
                        pauseMenu
                            = new ScrollMenu(0, (GameCanvas.screenHeight
                                               * 20)
                                  / 100,
                                 GameCanvas.screenWidth,
                                 (GameCanvas.screenHeight
                                 * 60)
                                                  / 100, fullMenuItems, true);
                    } else {
                        pauseMenu
                            = new ScrollMenu(0, (GameCanvas.screenHeight
                                   * 20)
                                  / 100,
                               GameCanvas.screenWidth,
                               (GameCanvas.screenHeight * 60)
                                                / 100, menuItems, true);
                    }
                    gameMode = GAME_PAUSE;
                }

                // let the displayed score approach the real one
                int step = (GameCanvas.score
                           - displayScore) >> 3;
                if (step == 0) {
                    displayScore = GameCanvas.score;
                } else {
                    displayScore += step;
                }

                if (bonusRound) {
                    int dropOffset = 245760;
                    countdownTicks--;
                    if (countdownTicks <= 0) {
                        countdownTicks = 50;
                        bonusCountdown--;
                        if (bonusCountdown == 0) {
                            for (int i = 0; i < 5; i++) {
                                spiderTargetY[i]
                                    = -spiderSprite.height << 14;
                                spiderDropped[i] = false;
                            }
                        }

                        if (bonusCountdown < -4
                                && countdownTicks == 50) {
                            hero.currentSprite = hero.laughSprite;
                            hero.frame         = 0;
                            hero.mode          = 4;

                            int chest = 5 + (bonusCountdown + 4);

                            if (chest >= 0) {
                                int points = 500;
                                if (chestY[chest] < ((groundLevel
                                            - chestSprite.height)
                                            << 14)) {
                                    int range = groundLevel
                                             - chestSprite.height - 15;
                                    points = 400 * ((chestY[chest] - dropOffset) >> 14) / range;
                                    while ((points % 5) != 0) {
                                        points++;
                                    }
                                }

                                GameCanvas.addScore(points);
                                int newPosX = chestX[chest]
                                       + ((chestSprite.width
                                               >> 1)
                                                << 14);
                                int newPosY = chestY[chest]
                                       + ((chestSprite.height
                                               >> 1)
                                                << 14);
                                chestY[chest] = -3276800;
                                GameCanvas.playSound(GameCanvas.powerupSound, 1, 0);

                                effectList.add(
                                    newFloatingText(newPosX, newPosY, 1, null));
                                effectList.add(newFloatingText(newPosX,
                                                            newPosY, 3, "" + points));
                            } else if (chest <= -3) {
                                if (chest == -5) {
                                    curtainHeight = 0;
                                    scrollY = 0;
                                    gameMode = GAME_FADE_OUT;
                                    transitionTarget = GAME_EX_INTERLUDE;
                                }
                                break;
                            }
                        }
                    }

                    final int spiderSpeed
                        = GameCanvas.mulFixed(819, GameCanvas.stage << 14);
                    for (int i = 0; i < 5; i++) {
                        if (spiderY[i] < spiderTargetY[i]) {
                            spiderY[i] += 11468 + spiderSpeed;
                            if (spiderY[i]
                                    > spiderTargetY[i]) {
                                spiderY[i] = spiderTargetY[i];
                            }

                            // the spider grabs the chest
                            if (spiderY[i] >= (chestY[i] - dropOffset)) {
                                spiderY[i]  = (chestY[i] - dropOffset);
                                spiderTargetY[i] = spiderY[i];
                                spiderDropped[i] = true;
                            }
                        } else if (spiderY[i] > spiderTargetY[i]) {
                            spiderY[i] -= 19660 + spiderSpeed;
                            if (bonusCountdown > 0) {
                                if (spiderY[i] < spiderTargetY[i]) {
                                    spiderY[i] = spiderTargetY[i];
                                }

                                if (spiderDropped[i]) {
                                    chestY[i] = spiderY[i] + dropOffset;
                                }
                            }
                        }
                    }

                    // control the spiders: move one of them in turn
                    spiderTimer--;
                    if (spiderTimer <= 0
                            && bonusCountdown > 0) {
                        spiderIndex++;
                        if (spiderIndex >= 5) {
                            spiderIndex = 0;
                        }

                        if (spiderDropped[spiderIndex]) {
                            spiderTargetY[spiderIndex] -= 163840;

                            if (spiderTargetY[spiderIndex] < 0) {
                                spiderTargetY[spiderIndex] = 0;
                            }
                        } else {
                            spiderTargetY[spiderIndex] += 409600;
                        }
                        spiderTimer
                            = (20 - Math.min(15, GameCanvas.stage));
                    }

                    for (int i = 0; i < 5; i++) {
                        if (bonusCountdown > 0) {
                            scratchRect.left
                                = spiderX[i]
                                   + ((spiderSprite.width
                                       >> 1) << 14)
                                - 131072;
                            scratchRect.right
                                = scratchRect.left + 262144;

                            scratchRect.top
                                = spiderY[i]
                                   + ((spiderSprite.height
                                       >> 1) << 14)
                                - 81920;

                            scratchRect.bottom
                                = scratchRect.top + 163840;

                            Sprite q;
                            if ((q = playerShots
                                        .findHit(scratchRect))
                                    != null) {
                                spiderDropped[i] = false;
                                spiderTargetY[i] = spiderY[i]
                                                    - 409600;
                                if (spiderTargetY[i] < 0) {
                                    spiderTargetY[i] = 0;
                                }
                                hitFlash[i] = 50;
                                playerShots.remove(q);
                            }

                            if (!spiderDropped[i]
                                    && chestY[i]
                                        < ((groundLevel
                                            - chestSprite.height)
                                          << 14)
                                    && bonusCountdown > 0) {
                                chestY[i] += 2457;
                            }
                        }
                    }
                    break;
                }

                if (heroMode != 1) {
                    scratchRect.left = flameX - 163840;
                    scratchRect.right = flameX + 163840;
                    scratchRect.top = 0;
                    scratchRect.bottom = flameHeight;
                    if (scratchRect.intersects(hero.hitBox)) {
                        if (hero.takeHit(
                                (Sprite) null) && heroMode != 10) {
                            flameX = -1000;
                            heroMode = 10;
                        }
                    }

                    scratchRect.left
                        = playerX
                            + ((currentSprite.width >> 1) << 14)
                            - 163840;

                    scratchRect.right = scratchRect.left + 327680;

                    scratchRect.top
                        = playerY
                               + ((currentSprite.height >> 1)
                                         << 14) - 163840;

                    scratchRect.bottom = scratchRect.top + 327680;

                    if (enemyList.head != null
                            && enemyList.head.intersects(scratchRect)
                            && enemyList.head instanceof FlyingEnemy
                            && ((FlyingEnemy) enemyList.head).speed < 0) {
                        actionQueue
                            .insertElementAt(
                              new Integer(15), 0);

                        while (enemyList.head != null) {
                            enemyList
                                .remove(enemyList.head);
                        }
                    }

                    Sprite q;
                    if (heroMode == 16
                            && (q = playerShots
                                    .findHit(scratchRect)) != null) {
                        velocityY = -81920;
                        hitCounter++;
                        if (hitCounter >= 3) {
                            hitCounter = 0;
                            actionQueue.removeAllElements();
                            --difficulty;
                            heroMode = 18;
                        }

                        playerShots.remove(q);
                        int hitX = (q.bounds.left
                                        + q.bounds.right) >> 1;
                        int hitY = ((q.bounds.top
                                        + q.bounds.bottom) >> 1) - 409600;
                        GameCanvas.playSound(GameCanvas.baddyHitSound, 1, 0);
                        for (int i = 0; i < 5; i++) {
                            Effect k = newFloatingText(hitX,
                                                        hitY, 4, null);
                            k.velocityY
                                = (((GameCanvas.random.nextInt() & 0x7fffffff)
                                           % 32768) - 16384);
                            k.velocityX
                                = (((GameCanvas.random.nextInt() & 0x7fffffff)
                                           % 32768) - 16384);

                            effectList.add(k);
                        }
                    }

                    updateHero();
                }

                if (lastScore != displayScore) {
                    // extra life every 5000 points
                    if ((lastScore / 5000)
                            != (displayScore / 5000)) {
                        int upX = (hero.hitBox.left
                                            + hero.hitBox.right) >> 1;
                        int upY = (hero.hitBox.top
                                          + hero.hitBox.bottom) >> 1;
                        effectList.add(
                            newFloatingText(upX, upY,
                                             3, "1 UP!"));

                        GameCanvas.playSound(GameCanvas.powerupSound, 1, 0);

                        GameCanvas.lives++;
                    }
                    lastScore = displayScore;
                }

                int splitX = -1;
                int splitY = -1;
                byte splitSlot = -1;

                Sprite p;
                if ((p = enemyList
                        .findHit(hero.hitBox)) != null) {
                    if (hero.takeHit(p)) {
                        GameCanvas.playSound(GameCanvas.playerHitSound, 1, 0);

                        if (p instanceof Projectile) {
                            int px = (p.bounds.left
                                                + p.bounds.right) >> 1;
                            int py = (p.bounds.top
                                                + p.bounds.bottom) >> 1;
                            effectList
                                .add(newFloatingText(
                                   px, py, 1, null));
                        } else if (p instanceof Bat
                                && ((Bat) p).variant == 0) {
                            splitX  = p.posX;
                            splitY  = p.posY;
                            splitSlot = p.slot;
                        }
                    }
                    enemyList.remove(p);

                    if (heroMode != 1
                            && heroMode != 10) {
                        flameX = -1000;
                        heroMode = 10;
                    }
                }

                playerShots.resetCursor();
                Sprite q;
                while ((q = playerShots.poll()) != null) {

                    Sprite r
                        = enemyList.findHit(q.bounds);

                    if (r == null || r instanceof Projectile) {
                        continue;
                    }

                    r.hitPoints--;
                    if (r.hitPoints > 0
                            && ((Projectile) q).type != 3) {
                        if (r instanceof FlyingEnemy
                                && ((FlyingEnemy) r).kind == 4) {
                            FlyingEnemy f = (FlyingEnemy) r;
                            f.speed = -f.speed;
                            f.speed *= 2;
                        }
                        playerShots.remove(q);
                    } else {
                        enemyList.remove(r);

                        GameCanvas.addScore(r.points
                               * (GameCanvas.comboCount + 1));

                        int ex = (r.bounds.left
                                            + r.bounds.right) >> 1;
                        int ey = (r.bounds.top
                                          + r.bounds.bottom) >> 1;
                        GameCanvas.playSound(GameCanvas.baddyHitSound, 1, 0);
                        effectList
                            .add(newFloatingText(ex, ey, 3,
                                             "" + r.points
                                             * (GameCanvas.comboCount + 1)));

                        slotAlive[r.slot]--;

                        if (r instanceof Bat
                                && ((Bat) r).variant == 0) {
                            splitX  = r.posX;
                            splitY  = r.posY;
                            splitSlot = r.slot;
                        } else {
                            effectList
                                .add(newFloatingText(ex, ey,
                                                 1, null));

                            // the whole wave is gone: drop its power-up
                            if (slotAlive[r.slot] == 0
                                    && slotPowerUps[r.slot] != 0) {
                                PowerUp powerUp;
                                if (powerUpPool.head != null) {
                                    powerUp = (PowerUp) powerUpPool.head;
                                    powerUpPool.head = powerUpPool.head.next;
                                } else {
                                    powerUp = new PowerUp();
                                }
                                powerUp.init(r.posX + (r.width >> 1),
                                    r.posY + (r.height >> 1),
                                    slotPowerUps[r.slot],
                                    powerUpPool);
                                powerUpList.add(powerUp);
                            }
                        }
                        playerShots.remove(q);

                        if (GameCanvas.comboCount < 9) {
                            GameCanvas.comboCount++;
                        }
                    }
                    break;
                }

                // a killed big bat splits into two small ones
                if (splitX != -1) {
                    effectList.add(
                        newFloatingText(splitX,
                                     splitY, 2, null));
                    for (int i = 0; i < 2; i++) {
                        Bat k;
                        if (batPool.head != null) {
                            k = (Bat) batPool.head;
                            batPool.head = batPool.head.next;
                        } else {
                            k = new Bat();
                        }
                        k.init(
                            splitX, splitY, 1, batPool);
                        k.slot = splitSlot;
                        k.points = 60;
                        enemyList.add(k);
                        slotAlive[splitSlot]++;
                    }
                }

                if ((p = powerUpList
                        .findHit(hero.hitBox)) != null) {
                    GameCanvas.playSound(GameCanvas.powerupSound, 1, 0);

                    int px = (p.bounds.left
                                        + p.bounds.right) >> 1;
                    int py = (p.bounds.top
                                      + p.bounds.bottom) >> 1;
                    effectList.add(
                        newFloatingText(px, py, 3,
                                     hero.triggerBonus(
                                        ((PowerUp) p).kind)));
                    powerUpList.remove(p);
                }

                if (GameCanvas.lives < 0) {
                    viewPos[0][0]
                        = ((GameCanvas.screenWidth
                                  / 2) - (gameSprite.width / 2))
                            << 14;

                    viewPos[0][1] = (-gameSprite.height)
                                                        << 14;
                    cameraTarget[0][0] = viewPos[0][0];
                    cameraTarget[0][1]
                        = ((GameCanvas.screenHeight / 2)
                                   - gameSprite.height)
                            << 14;

                    viewPos[1][0] = (GameCanvas.screenWidth
                                         / 2 - gameOverText.width / 2)
                                        << 14;

                    viewPos[1][1] = GameCanvas.screenHeight
                                                        << 14;

                    cameraTarget[1][0] = viewPos[1][0];

                    cameraTarget[1][1]
                        = (GameCanvas.screenHeight / 2)
                                                   << 14;

                    labelText = gameOverTag;
                    timer      = 100L;
                    GameCanvas.playSound(GameCanvas.gameOverSound, 1, 0);
                    gameMode = GAME_OVER;
                    break;
                }

                if (spawnDelay > 0) {
                    spawnDelay--;
                    break;
                }

                int incrementTarget = 1;
                if (waveIndex < levelData.length
                        && levelData[waveIndex][1] != 10) {
                    if (levelData[waveIndex][1] == 0) {
                        // wait until the level is clear
                        if (enemyList.isEmpty()) {
                            waveIndex++;
                        }
                        break;
                    }

                    spawnSlotCursor
                        = (spawnSlotCursor + 1) & 0x1f;
                    spawnWave(levelData[waveIndex][1],
                                      levelData[waveIndex][2],
                                      levelData[waveIndex][3],
                                      (byte) spawnSlotCursor,
                                      levelData[waveIndex][5]);
                    slotPowerUps[spawnSlotCursor] =
                        levelData[waveIndex][4];
                    waveIndex++;
                    if (waveIndex < levelData.length) {
                        spawnDelay
                            = (levelData[waveIndex][0] * 25);
                    }
                    break;
                }

                if (enemyList.isEmpty()
                        && hero.mode != 2
                        && hero.mode != 3) {
                    if (GameCanvas.stage == (stageCount - 1)) {
                        if (heroMode == 1) {
                            heroMode = 2;
                        }
                        break;
                    }
                    gameMode = GAME_LEVELCOMPLETE;
                }
                break;
            }

            case GAME_LEVELCOMPLETE:
                GameCanvas.playSound(GameCanvas.levelCompleteSound, 1, 0);

                while (powerUpList.head != null) {
                    powerUpList
                        .remove(powerUpList.head);
                }

                while (playerShots.head != null) {
                    playerShots
                        .remove(playerShots.head);
                }

                hero.blinkTimer = 0;
                GameCanvas.comboCount = 0;

                GameCanvas.stage++;
                if (GameCanvas.stage >= stageCount) {
                    // Boss level.
                    hero.reset();

                    if (flyerPool.head != null) {
                        finalBoss = (FlyingEnemy) flyerPool.head;
                        flyerPool.head = flyerPool.head.next;
                    } else {
                        finalBoss = new FlyingEnemy();
                    }

                    finalBoss.init(327680,
                                    -655360,
                                    3, hero, enemyList, flyerPool);
                    enemyList.add(finalBoss);
                    hero.mode = 5;
                    gameMode = GAME_BOSS;
                    break;
                }

                labelText = levelCompleteTag;
                viewPos[0][0] = (GameCanvas.screenWidth / 2)
                                                << 14;

                viewPos[0][1]
                    = (-completeImage.height - stageBannerSprite.height - 5) << 14;
                cameraTarget[0][0] = viewPos[0][0];
                cameraTarget[0][1]
                    = ((GameCanvas.screenHeight * 25) / 100)
                                                   << 14;

                hero.currentSprite
                    = hero.laughSprite;
                hero.frame         = 0;
                hero.mode          = 4;

                gameMode = GAME_MESSAGE_WAIT;

                if (waveIndex < levelData.length && levelData[waveIndex][1] == 10) {
                    gameMode = GAME_BONUS_WAIT;
                }
                break;

            case GAME_BOSS:
                if (finalBoss.active == 2) {
                    timer = System.currentTimeMillis();
                    labelText = null;
                    gameMode = GAME_BOSS_WAIT;
                    delayTicks = 100;
                }
                break;

            case GAME_BOSS_WAIT:
                if (delayTicks-- <= 0) {
                    playerShots.add(newProjectile(
                        finalBoss.posX
                            + finalBoss.width / 2,
                        finalBoss.posY
                            + finalBoss.height / 2,
                        4));
                    delayTicks = (25
                                    + ((GameCanvas.random.nextInt() & 0x7fffffff)
                                           % 30));
                }

                if (labelText == null) {
                    if ((System.currentTimeMillis() - timer) > 10000L) {
                        viewPos[0][0] = ((GameCanvas.screenWidth
                                             - GameCanvas.largeFont.measure(outroTag))
                                            >> 1) << 14;

                        viewPos[0][1] = -491520;
                        cameraTarget[0][0] = viewPos[0][0];
                        cameraTarget[0][1]
                            = ((GameCanvas.screenHeight * 25) / 100)
                                                           << 14;

                        labelText = outroTag;
                    }
                    break;
                }

                updateCamera();
                if (cameraSettled
                        && (GameCanvas.pressedKeys & 0x20)
                            != 0) {
                    GameCanvas.gameEnded = true;
                    curtainHeight = 0;
                    scrollY = 0;
                    outroSprite = ImageSequence.loadCached(
                        "/mimioutro.bin", 0, null);
                    transitionTarget = GAME_QUIT;
                    gameMode = GAME_FADE_OUT;
                }
                break;

            case GAME_OVER:
                if (timer != 0L) {
                    timer -= 1L;
                    break;
                }

                updateCamera();
                if (cameraSettled
                        && (GameCanvas.pressedKeys & 0x20)
                            != 0) {
                    GameCanvas.gameEnded = true;
                    curtainHeight = 0;
                    scrollY = 0;
                    transitionTarget = GAME_WON;
                    gameMode = GAME_FADE_OUT;
                }
                break;

            case GAME_MESSAGE_WAIT:
                updateCamera();
                if (cameraSettled
                        && (GameCanvas.pressedKeys & 0x20) != 0) {
                    gameMode = GAME_NEXTLEVEL;
                }
                break;

            case GAME_PAUSE:
                pauseMenu.update();
                if (pauseMenu.isSettled()) {
                    gameMode = GAME_PLAYING;

                    if (pauseMenu.selected == 1) {
                        while (playerShots.head != null) {
                            playerShots
                                .remove(playerShots.head);
                        }

                        while (enemyList.head != null) {
                            enemyList
                                .remove(enemyList.head);
                        }

                        while (throwerList.head != null) {
                            throwerList
                                .remove(throwerList.head);
                        }

                        curtainHeight = 0;
                        scrollY = 0;
                        transitionTarget = GAME_WON;
                        gameMode = GAME_FADE_OUT;
                    } else if (pauseMenu.selected == 2) {
                        while (enemyList.head != null) {
                            enemyList
                                .remove(enemyList.head);
                        }

                        while (throwerList.head != null) {
                            throwerList
                                .remove(throwerList.head);
                        }

                        gameMode = GAME_LEVELCOMPLETE;
                    } else if (pauseMenu.selected == 3) {
                        GameCanvas.lives++;
                    } else if (pauseMenu.selected == 4) {
                        hero.starsActive = true;
                    }
                    pauseMenu = null;
                }
                break;

            case GAME_WON:
                if (gameOverDone) {
                    return 0;
                }
                break;

            case GAME_NEXTLEVEL:
                if ((GameCanvas.stage / 4) != worldIndex) {
                    hero.reset();
                    cutscene = new Enemy(
                        (GameCanvas.stage / 4) - 1);
                    GameCanvas.instance.scheduleNextTick();
                    gameMode = GAME_EX_SHOW;
                    break;
                }
                loadLevel();
                gameMode = GAME_BEGIN;
                break;

            case GAME_EX_SHOW:
                if (!cutscene.update()) {
                    loadLevel();
                    gameMode = GAME_BEGIN;
                }
                break;

            case GAME_HOWTOPLAY: {
                hintMenu.update();
                if (waitTicks-- > 0
                        && !hintMenu.isSettled()) {
                    break;
                }

                GameCanvas.playSound(GameCanvas.levelStartSound, 1, 0);

                spiderTimer = 0;
                spiderIndex = 5;

                int spacing = GameCanvas.screenWidth / 6;
                int x = spacing;
                for (int i = 0; i < 5; i++) {
                    spiderX[i]
                        = (x - (spiderSprite.width >> 1))
                           << 14;

                    spiderY[i]       = -spiderSprite.height
                                                      << 14;
                    spiderTargetY[i] = 0;
                    chestY[i] = ((groundLevel
                                          - chestSprite.height)
                                         << 14);
                    chestX[i] = (x - (chestSprite.width
                                                  >> 1)) << 14;
                    spiderDropped[i] = false;
                    hitFlash[i]      = 0;
                    x += spacing;
                }

                while (playerShots.head != null) {
                    playerShots.remove(playerShots.head);
                }

                hero.mode = 0;
                hero.x        = (((GameCanvas.screenWidth / 2)
                                      - (hero.runSprite.width / 2)) << 14);

                bonusCountdown = 15;
                GameCanvas.comboCount = 0;
                countdownTicks      = 50;
                bonusRound = true;

                gameMode = FADE_IN;
                transitionTarget = GAME_PLAYING;
                GameCanvas.softKeyPressed = false;
                break;
            }

            case GAME_EX_INTERLUDE:
                hero.mode = 0;
                waveIndex++;
                bonusRound = false;
                gameMode = FADE_IN;
                transitionTarget = GAME_NEXTLEVEL;
                break;

            case FADE_IN:
                if (scrollY > 0) {
                    curtainHeight -= 4;
                    break;
                }
                gameMode = transitionTarget;
                break;

            case GAME_FADE_OUT:
                if (scrollY < (GameCanvas.screenHeight >> 1)) {
                    curtainHeight += 3;
                    break;
                }
                gameMode = transitionTarget;
                break;

            case GAME_BONUS_WAIT:
                updateCamera();
                if (cameraSettled
                        && (GameCanvas.pressedKeys & 0x20) != 0) {
                    labelText = null;
                    hintMenu.reset();
                    while (playerShots.head != null) {
                        playerShots.remove(playerShots.head);
                    }
                    curtainHeight = 0;
                    scrollY = 0;
                    waitTicks = 150;
                    transitionTarget = GAME_HOWTOPLAY;
                    gameMode = GAME_FADE_OUT;
                }
                break;

            case GAME_QUIT:
                if (scrollY > 0) {
                    curtainHeight -= 4;
                }
                if ((GameCanvas.pressedKeys & 0x20) != 0) {
                    GameCanvas.gameEnded = true;
                    gameMode = GAME_WON;
                }
                break;

            default:
                break;
        }

        return 1;
    }

    public final void updateHero() {
        if (heroMode != 1
                && indicatorY > -(levelIndicatorRight.height << 14)) {
            indicatorY -= 4915;
        }

        int i      = 0;
        switch (heroMode) {
            case 2: {
                playerX = -(currentSprite.width * 2) << 14;
                playerY = 0;
                velocityX = 22937;
                heroMode = 4;

                actionQueue.addElement(new Integer(3));
                actionQueue.addElement(new Integer(3));
                actionQueue.addElement(new Integer(5));
                actionQueue.addElement(new Integer(3));
                actionQueue.addElement(new Integer(3));
                actionQueue.addElement(new Integer(3));
                actionQueue.addElement(new Integer(7));
                actionQueue.addElement(new Integer(10));
            } break;

            case 3: {
                currentSprite = wizardSprite;
                poseIndex = 3;
                actionTimer--;
                if (actionTimer <= 0) {
                    i = 1;
                }
            } break;

            case 4: {
                currentSprite = wizardFlyRight;
                poseIndex = (GameCanvas.frameCounter >> 2) & 1;

                playerX += velocityX;
                if (playerX >= (GameCanvas.screenWidth << 14)) {
                    i = 1;
                }
            } break;

            case 5: {
                currentSprite = wizardFlyLeft;
                poseIndex = (GameCanvas.frameCounter >> 2) & 1;
                playerX -= velocityX;
                if (playerX < -(currentSprite.width << 14)) {
                    i = 1;
                }
            } break;

            case 9: {
                currentSprite = wizardSprite;
                poseIndex = 2;

                i = 1;
                if (Math.abs(playerX - targetX) > 16384) {
                    playerX += velocityX;
                    i = 0;
                }

                if (Math.abs(playerY - targetY) > 16384) {
                    playerY += velocityY;
                    i = 0;
                }
            } break;

            case 10: {
                currentSprite = wizardSprite;
                poseIndex = 2 + ((GameCanvas.frameCounter >> 3) & 1);
                playerY = targetY + GameCanvas.mulFixed(
                    GameCanvas.sine(phase), 114688);
                phase += 2;
                if (phase >= 400) {
                    i = 1;
                }
            } break;

            case 11: {
                currentSprite = wizardSprite;

                if (actionTimer > 0) {
                    actionTimer--;
                    poseIndex = 4;
                } else {
                    poseIndex = 2;
                }

                if (swayY < 327680) {
                    swayY += 819;
                }

                if (swayX < (GameCanvas.screenWidth / 3 + 20) << 14) {
                    swayX += 13107;
                }

                playerY = targetY + GameCanvas.mulFixed(GameCanvas.sine(phase * 2), swayY);
                playerX = targetX + GameCanvas.mulFixed(GameCanvas.sine(phase), swayX);
                phase += 2;
                if (phase >= 256) {
                    phase -= 256;
                    volleys++;
                    if (volleys > 10) {
                        i = 1;
                    }
                }

                if (volleys >= 1 && shotTimer-- <= 0) {
                    actionTimer = 25;
                    int enemyX = playerX
                             + ((currentSprite.width >> 1) << 14);
                    int enemyY = playerY
                             + ((currentSprite.height >> 1) << 14);

                    FlyingEnemy mineShot;
                    if (flyerPool.head != null) {
                        mineShot = (FlyingEnemy) flyerPool.head;
                        flyerPool.head = flyerPool.head.next;
                    } else {
                        mineShot = new FlyingEnemy();
                    }

                    if (difficulty == 0) {
                        if (((GameCanvas.random.nextInt() & 0x7fffffff) & 1) == 0) {
                            mineShot.init(enemyX, enemyY, 1, hero, enemyList,
                                flyerPool);
                        } else {
                            mineShot.init(enemyX, enemyY, 2, hero, enemyList,
                                flyerPool);
                        }
                        shotTimer = 18;
                    } else if (difficulty == 1) {
                        mineShot.init(enemyX, enemyY, 1, hero, enemyList,
                            flyerPool);
                        shotTimer = 34;
                    } else {
                        mineShot.init(enemyX, enemyY, 2, hero, enemyList,
                            flyerPool);
                        shotTimer = 49;
                    }

                    mineShot.posX -= (mineShot.width >> 1);
                    mineShot.posY -= (mineShot.height >> 1);
                    mineShot.points = 5;

                    enemyList.add(mineShot);
                }
            } break;

            case 12: {
                currentSprite = wizardSprite;
                poseIndex = 4;
                if (actionTimer > 0) {
                    actionTimer--;
                }

                int radius = 13;
                if (difficulty == 0) {
                    radius = 27;
                } else if (difficulty == 1) {
                    radius = 19;
                }

                playerX = targetX + GameCanvas.mulFixed(
                    GameCanvas.sine(phase), radius << 14);
                playerY = targetY + GameCanvas.mulFixed(
                    GameCanvas.cosine(phase * 2), 114688);
                phase += 3;

                if (((GameCanvas.frameCounter & 0x1f) == 0)
                        && (this.burstCount > 0)
                        && (actionTimer <= 0)) {
                    int centerX = playerX
                                 + ((currentSprite.width >> 1) << 14);
                    int shotX;
                    if (sideToggle == 0) {
                        shotX = centerX + 491520;
                    } else {
                        shotX = centerX - 491520;
                    }
                    sideToggle ^= 1;

                    int shotY = playerY - 81920;
                    Effect sparkle = newFloatingText(shotX,
                                                      shotY, 2, null);
                    sparkle.posX -= sparkle.width / 2;
                    sparkle.posY -= sparkle.height / 2;
                    effectList.add(sparkle);

                    FlyingEnemy bat;
                    if (flyerPool.head != null) {
                        bat = (FlyingEnemy) flyerPool.head;
                        flyerPool.head = flyerPool.head.next;
                    } else {
                        bat = new FlyingEnemy();
                    }
                    bat.init(shotX, shotY, 0, hero, enemyList, flyerPool);
                    bat.posX -= bat.width / 2;
                    bat.posY -= bat.height / 2;
                    bat.phase = -64;
                    bat.slot = 13;
                    slotAlive[13]++;
                    bat.points = 20;
                    bat.hitPoints = 1;
                    enemyList.add(bat);
                    this.burstCount--;
                }

                if ((this.burstCount <= 0)
                        && enemyList.isEmpty()) {
                    actionQueue.addElement(
                        new Integer(7));
                    i = 1;
                }
            } break;

            case 13: {
                playerY = targetY +
                    GameCanvas.mulFixed(GameCanvas.cosine(phase * 2), 65536);
                phase++;

                if ((GameCanvas.frameCounter & 7) == 0) {
                    // Create ground blob.
                    Effect p = newFloatingText(flameX - 131072,
                                                (groundLevel - 8) << 14, 4, null);
                    p.velocityY = -13107 -
                        ((GameCanvas.random.nextInt() & 0x7fffffff) & 0xf) *
                            16384 / 8;
                    if (((GameCanvas.random.nextInt() & 0x7fffffff) & 1) == 0) {
                        p.velocityX = -p.velocityX;
                    }
                    p.velocityX >>= 1;
                    effectList.add(p);
                }

                flame1X--;
                if (flame1X < groundLevel - 20) {
                    flame1X = groundLevel;
                }

                flame2X--;
                if (flame2X < groundLevel - 30) {
                    flame2X = groundLevel;
                }

                flame3X--;
                if (flame3X < groundLevel - 20) {
                    flame3X = groundLevel;
                }

                if (flameTimer <= 0) {
                    if (actionTimer > 0) {
                        actionTimer--;
                        break;
                    }

                    if (poseIndex < 7) {
                        poseIndex++;
                        actionTimer = 12;

                        if (difficulty == 0) {
                            actionTimer = 10;
                        } else if (difficulty == 1) {
                            actionTimer = 8;
                        }
                        break;
                    }

                    if (flameHeight < (groundLevel << 14)) {
                        flameHeight += riseStep;
                        break;
                    }

                    flameHeight = groundLevel << 14;
                    flameTimer = 50;

                    if (difficulty == 0) {
                        flameTimer = 25;
                    } else if (difficulty == 1) {
                        flameTimer = 33;
                    }

                    poseIndex = 4;
                    break;
                }

                flameTimer--;
                if (flameTimer <= 0) {
                    flameX   = -1000;
                    flameHeight = 0;
                    i = 1;
                }
            } break;

            case 14: {
                if (actionTimer > 0) {
                    actionTimer--;
                } else if (poseIndex < 7) {
                    poseIndex++;

                    if (poseIndex == 6) {
                        int shotX = playerX
                                    + (((currentSprite.width >> 1) + 10)
                                            << 14);
                        int shotY = playerY
                                    + ((currentSprite.height >> 1) << 14);
                        FlyingEnemy q;
                        if (flyerPool.head != null) {
                            q = (FlyingEnemy) flyerPool.head;
                            flyerPool.head = flyerPool.head.next;
                        } else {
                            q = new FlyingEnemy();
                        }

                        q.init(shotX, shotY, 4, hero, enemyList, flyerPool);
                        q.speed = 29491;
                        q.hitPoints = 127;
                        enemyList.add(q);
                    }

                    actionTimer = 6;
                } else {
                    poseIndex = 4;
                    actionTimer = 1500;
                }

                playerY = targetY + GameCanvas.mulFixed(
                    GameCanvas.cosine(phase * 2), 65536);
                if (targetY < 491520) {
                    targetY += 9830;
                }
                phase++;

                if (enemyList.head == null
                        && poseIndex == 4) {
                    i = 1;
                }
            } break;

            case 15:
                phase++;

                playerX += velocityX;
                playerY += velocityY;
                if (velocityY < 0) {
                    velocityY += 2457;
                }

                if (actionTimer > 0) {
                    actionTimer--;
                    break;
                }

                i = 1;
                break;

            case 16:
                phase += 3;
                targetY += velocityY;
                playerX = targetX + GameCanvas.mulFixed(
                    GameCanvas.sine(phase), 131072);
                playerY = targetY + GameCanvas.mulFixed(
                    GameCanvas.cosine(phase), 65536);
                if (velocityY < 0) {
                    velocityY += 6553;
                } else {
                    velocityY = 0;
                    if (targetY < 491520) {
                        targetY += 11468;
                    }
                }

                currentSprite = wizardSprite;
                poseIndex = (GameCanvas.frameCounter >> 3) & 1;
                actionTimer--;
                if (actionTimer <= 0) {
                    i = 1;
                }
                break;

            case 17:
                if (actionTimer > 0) {
                    actionTimer--;
                    if (actionTimer <= 0) {
                        GameCanvas.addScore(2500);
                    }
                    break;
                }

                poseIndex = (GameCanvas.frameCounter >> 3) & 3;

                playerX += velocityX;
                playerY += velocityY;
                // bounce off the ground
                if (playerY > ((groundLevel - currentSprite.height) << 14)) {
                    if (phase > 2) {
                        phase--;
                    }

                    playerY = (groundLevel - currentSprite.height) << 14;
                    velocityY = -phase << 14;
                    velocityX = 13107;
                }

                velocityY += 2457;
                if (velocityY > 81920) {
                    velocityY = 81920;
                }

                if (playerX > (GameCanvas.screenWidth << 14)) {
                    heroMode = 1;
                    gameMode = GAME_LEVELCOMPLETE;
                }
                break;

            case 18:
                playerY += velocityY;
                if (playerY < currentSprite.width * 2 * 16384) {
                    actionQueue.removeAllElements();
                    i = 1;

                    if (difficulty < 0) {
                        castleMode = false;
                        GameCanvas.playSound(GameCanvas.levelCompleteSound, 1, 0);
                        actionQueue.addElement(new Integer(17));
                    }
                }
                break;

            default:
                break;
        }

        if (i != 0) {
            if (actionQueue.isEmpty()) {
                actionQueue.addElement(new Integer(7));
                actionQueue.addElement(new Integer(8));
                actionQueue.addElement(new Integer(12));
                actionQueue.addElement(new Integer(7));
                actionQueue.addElement(new Integer(11));
                actionQueue.addElement(new Integer(7));
                actionQueue.addElement(new Integer(3));

                int count = 4;
                if (difficulty == 1) {
                    count = 5;
                } else if (difficulty == 0) {
                    count = 6;
                }

                for (int k = 0; k < count; k++) {
                    actionQueue
                        .addElement(new Integer(8));
                    actionQueue
                        .addElement(new Integer(13));
                }

                for (int k = 0; k < 6; k++) {
                    actionQueue
                        .addElement(new Integer(8));
                    actionQueue
                        .addElement(new Integer(14));
                }
            }

            int nextEvent = ((Integer) actionQueue.elementAt(0)).intValue();

            actionQueue.removeElementAt(0);

            flameX = -1000;
            switch (nextEvent) {
                case 3:
                    actionTimer = 50;
                    break;

                case 6: {
                    // fly above the player
                    targetX = ((hero.hitBox.left + hero.hitBox.right) >> 1)
                                        - ((currentSprite.width >> 1) << 14);

                    targetY = 163840;
                    int steps = 50;
                    if (difficulty == 0) {
                        steps /= 3;
                    } else if (difficulty == 1) {
                        steps /= 2;
                    }

                    velocityX = GameCanvas.divideFixed(targetX - playerX,
                                                steps << 14);

                    velocityY = GameCanvas.divideFixed(targetY - playerY,
                                                steps << 14);
                    nextEvent = 9;
                } break;

                case 7: {
                    // fly to the middle of the screen
                    targetX = ((GameCanvas.screenWidth >> 1) << 14)
                                        - ((currentSprite.width >> 1) << 14);

                    targetY = 327680;
                    int steps = 100;
                    if (difficulty == 0) {
                        steps /= 3;
                    } else if (difficulty == 1) {
                        steps /= 2;
                    }

                    velocityX = GameCanvas.divideFixed(targetX - playerX,
                                                steps << 14);

                    velocityY = GameCanvas.divideFixed(targetY - playerY,
                                                steps << 14);
                    nextEvent = 9;
                } break;

                case 8: {
                    // fly to a random spot near the top
                    targetX = ((GameCanvas.random.nextInt() & 0x7fffffff)
                        % (GameCanvas.screenWidth - currentSprite.width)) << 14;
                    targetY
                        = ((15 + (GameCanvas.random.nextInt() & 0x7fffffff)) & 0xf)
                                 << 14;

                    int steps = 25;
                    if (difficulty == 0) {
                        steps /= 3;
                    } else if (difficulty == 1) {
                        steps /= 2;
                    }

                    velocityX = GameCanvas.divideFixed(targetX - playerX,
                                                steps << 14);

                    velocityY = GameCanvas.divideFixed(targetY - playerY,
                                                steps << 14);
                    nextEvent = 9;
                } break;

                case 10:
                    flameX = -1000;
                    hitCounter = 0;
                    phase = 0;
                    break;

                case 11:
                    hitCounter = 0;
                    swayX = 0;
                    swayY = 0;
                    shotTimer = 0;
                    volleys      = 0;
                    break;

                case 12:
                    phase = 0;
                    targetX = playerX;
                    targetY = playerY;

                    slotAlive[13] = 0;
                    switch ((GameCanvas.random.nextInt() & 0x7fffffff) % 3) {
                        case 0:
                            slotPowerUps[13] = 5;
                            break;
                        case 1:
                            slotPowerUps[13] = 1;
                            break;
                        case 2:
                            slotPowerUps[13] = 2;
                            break;
                        default:
                            break;
                    }

                    hitCounter = 0;

                    actionTimer = 50;
                    this.burstCount = 4;
                    if (difficulty == 1) {
                        this.burstCount = 6;
                        actionTimer = 33;
                    } else if (difficulty == 0) {
                        this.burstCount = 8;
                        actionTimer = 25;
                    }
                    break;

                case 13: {
                    hitCounter = 0;
                    phase = 0;
                    poseIndex = 4;
                    flame1X = groundLevel;
                    flame2X = groundLevel;
                    flame3X = groundLevel;

                    flameX = (hero.hitBox.left
                                             + hero.hitBox.right) >> 1;

                    if (((GameCanvas.random.nextInt() & 0x7fffffff) & 1) == 0) {
                        flameX += ((GameCanvas.random.nextInt() & 0x7fffffff) & 0x1f)
                                    << 14;
                    } else {
                        flameX -= ((GameCanvas.random.nextInt() & 0x7fffffff) & 0x1f)
                                    << 14;
                    }

                    flameTimer = 0;
                    flameHeight = 0;

                    int speed = 3;
                    actionTimer = 25;
                    if (difficulty == 0) {
                        actionTimer = 12;
                        speed = 5;
                    } else if (difficulty == 1) {
                        actionTimer = 16;
                        speed = 4;
                    }

                    riseStep = GameCanvas.divideFixed(groundLevel << 14,
                                                      819200 / speed);
                } break;

                case 14:
                    poseIndex = 5;
                    actionTimer = 6;
                    break;

                case 15:
                    hitCounter++;
                    if (hitCounter >= 3) {
                        hitCounter = 0;
                        velocityY = 0;
                        actionTimer = 250;
                        actionQueue.removeAllElements();
                        phase = 0;
                        targetX = playerX;
                        targetY = playerY;
                        nextEvent = 16;
                        break;
                    }

                    poseIndex = 8;
                    velocityY = -1638
                        - ((GameCanvas.random.nextInt() & 0x7fffffff) & 0xf) * 16384 / 8;
                    velocityX = -1638
                        - ((GameCanvas.random.nextInt() & 0x7fffffff) & 0xf) * 16384 / 8;
                    if (((GameCanvas.random.nextInt() & 0x7fffffff) & 1) == 0) {
                        velocityX = -velocityX;
                    }
                    actionTimer = 25;
                    break;

                case 17:
                    currentSprite = stickSprite;
                    actionTimer = 150;
                    phase = 6;
                    playerX = 163840;
                    playerY = -524288;
                    velocityX = 0;
                    velocityY = 0;
                    break;

                default:
                    break;
            }

            heroMode = nextEvent;
        }
    }

    private void updateCamera() {
        cameraSettled = true;
        for (int i = 0; i < 2; i++) {
            for (int pos = 0; pos < 2; pos++) {
                int diff = viewPos[i][pos] - cameraTarget[i][pos];
                if (diff != 0) {
                    viewPos[i][pos] -= diff >> CAMERA_SPEED;
                    cameraSettled = false;
                }

                if (((diff > 0) ? diff : -diff) < 0x8000) {
                    viewPos[i][pos] = cameraTarget[i][pos];
                }
            }
        }
    }
}
