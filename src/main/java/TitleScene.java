/*
 * Runs the title sequence as a state machine: update advances the current state each tick and
 * returns 1 once the closing bars cover the screen, while render draws what that state shows. The
 * constructor picks the entry state: a column wipe and fade leading to language choice on first
 * launch, otherwise the main menu, or scores or name entry right after a game. The main menu leads
 * to help, options, scores, a sound toggle, a game state change, or a new game through an optional
 * level choice. Key sequences typed there set the shared unlocked flags.
 */
import javax.microedition.lcdui.Graphics;

public class TitleScene
{

    /**
     * Current screen: 0 column wipe and fade, 1 language list with flying shooters, 2 main menu, 3
     * options text, 4 help text, 5 score table, 6 name entry, 7 closing bars, 8 level list.
     */
    private int state;

    /**
     * Ticks left before the next shooter enters during language choice. The first wait is 150 to
     * 300 ticks and later ones 50 to 200, both in steps of 50 taken from (random & 7) >> 1.
     */
    private int spawnDelay;

    /**
     * Shooters in rightList are drawn before the logo and those in leftList after it, so each new
     * shooter goes randomly behind or in front of it.
     */
    private ActorList leftList;
    private ActorList rightList;

    private ImageSequence logoSprite;
    private ImageSequence footer;

    private ScrollMenu languageMenu;

    private SkyBackground background;

    /**
     * Height of each black bar in the closing animation; update grows it by 3 px per tick.
     */
    private int panelHeight;
    /**
     * render copies panelHeight into this in state 7, and update reads it to end the close. The
     * close therefore finishes only after a frame has been drawn with bars at least half the
     * screen high.
     */
    private int slideOffset;

    private int menuHeight = 0;

    private ScrollMenu mainMenu;
    private ScrollMenu optionsMenu;
    private ScrollMenu helpMenu;

    private short[] shuffledColumns;
    /**
     * Index of the next column to draw. render draws up to five per frame, counting down, and a
     * negative value means the wipe is done.
     */
    private int columnIndex;

    // fade colours in 14-bit fixed point
    private int fadeColorR;
    private int fadeColorG;
    private int fadeColorB;

    /**
     * Per-tick change of each fade colour: divideFixed of the gap between white and the target
     * (168, 207, 219), divided by 25.
     */
    private int fadeStepR;
    private int fadeStepG;
    private int fadeStepB;

    /**
     * Counts fade ticks after the wipe; at 25 the language menu takes over.
     */
    private int introTimer;

    /**
     * The name being typed in state 6. It holds at most six letters, and three are needed to
     * confirm it.
     */
    private String playerName;

    private int letterIndex;
    // the last two entries are the delete and confirm glyphs
    private static char letters[] =
    {
        'A','B','C','D','E','F','G',
        'H','I','J','K','L','M','N',
        'O','P','Q','R','S','T','U',
        'V','W','X','Y','Z',(char)4,
        (char)2
    };

    /**
     * Record that holds the last confirmed name as bytes. It is read back as the starting text of
     * the next name entry.
     */
    private static String recordKey = "DSLN";

    private int midY;

    /**
     * Auto-repeat for the two step keys. Once a tick with the key up has set the delays, holding a
     * key steps once on the first tick, then after gaps of 25, 22, 19, 16 and 13 ticks, and every
     * 10 ticks after that.
     */
    private int holdTimerUp;
    private int repeatDelayUp;
    private int holdTimerDown;
    private int repeatDelayDown;

    /**
     * Static, so unlocks carry over to later title scenes. Index 0 switches the options text, 1
     * gives 10 lives and 2 sets GameCanvas.cheatsEnabled.
     */
    public static boolean[] unlocked;
    /**
     * For each sequence, how many keys of levelCounts have matched so far; it is reset whenever a
     * scene is built.
     */
    private int[] progress;

    private HighScoreScreen nameEntry;

    // key sequences that set the matching entry of unlocked
    private final int[][] levelCounts =
    {
        {2, 2, 4, 2, 4, 8, 16},
        {2, 8, 16, 16, 16, 4, 2, 8},
        {2, 2, 2, 2, 2, 4, 8, 16}
    };

    private ScrollMenu levelMenu;
    /**
     * Highest level index the player may start on, read from the first byte of record DSSC. When
     * set here it is capped at 4.
     */
    private int maxLevelUnlocked = 0;


    /**
     * Reads the best level, then either prepares the splash and language steps while
     * GameCanvas.instance.active is set (clearing the flag), or goes straight to the main menu,
     * saving any new best level. After that it lays out the text panels, resets key-sequence
     * progress, picks the score screens after a finished game and starts the title jingle.
     */
    public TitleScene()
    {
        byte[] data = GameCanvas.loadRecord("DSSC");

        if (data != null)
        {
            maxLevelUnlocked = data[0];
        }


        if (GameCanvas.instance.active)
        {
            logoSprite = ImageSequence.loadCached("/logo.bin", 0, null);
            footer = ImageSequence.loadCached("/footer.bin", 0, null);
            ImageSequence.loadCached("/df.bin", 0, null);
            ImageSequence.loadCached("/df.bin", ImageSequence.REVERSED, null);
            background = new SkyBackground(0, false);

            GameCanvas.instance.active = false;
            languageMenu = new ScrollMenu(
                0,
                40,
                GameCanvas.screenWidth,
                GameCanvas.screenHeight - 40,
                GameCanvas.instance.readStringTable("/languages.bin"),
                true
            );

            leftList = new ActorList();
            rightList = new ActorList();

            // One entry per splash column, holding its screen x (splashX + i). splashWidth must
            // be positive, because the swaps below take a remainder by the length even when it is
            // zero.
            shuffledColumns = new short[GameCanvas.splashWidth];

            for (int i = shuffledColumns.length - 1; i >= 0; i--)
            {
                shuffledColumns[i] =
                    (short)(GameCanvas.splashX + i);
            }

            // Makes length / 2 + 1 random swaps, taking both indices from one random value: its
            // low part and the part from bit 10 up. For example, 100 columns get 51 swaps.
            for (int i = shuffledColumns.length >> 1; i >= 0; i--)
            {
                int val = GameCanvas.random.nextInt() & 0x7fffffff;

                int i1 = val % shuffledColumns.length;
                int i2 = (val >> 10) % shuffledColumns.length;

                short tmp = shuffledColumns[i1];

                shuffledColumns[i1] = shuffledColumns[i2];
                shuffledColumns[i2] = tmp;
            }

            columnIndex = shuffledColumns.length - 1;

            fadeColorR =
                    255 << 14;

            fadeColorG =
                    255 << 14;

            fadeColorB =
                    255 << 14;

            fadeStepR = GameCanvas.divideFixed(
                    (168 << 14) - fadeColorR,
                    25 << 14
            );

            fadeStepG = GameCanvas.divideFixed(
                    (207 << 14) - fadeColorG,
                    25 << 14
            );

            fadeStepB = GameCanvas.divideFixed(
                    (219 << 14) - fadeColorB,
                    25 << 14
            );

            introTimer = 0;
            state = 0;
        }
        else
        {
            background = new SkyBackground(0, true);

            // Returning from a game, stage / 4 is the level reached. A new best is capped at
            // 4, the last index of the level menu's five entries, and saved. For example,
            // stage 9 gives 2, so levels 0 to 2 are offered.
            if ((GameCanvas.stage / 4) > maxLevelUnlocked)
            {
                maxLevelUnlocked = Math.min(4, GameCanvas.stage / 4);
                data = new byte[1];
                data[0] = (byte) maxLevelUnlocked;
                GameCanvas.saveRecord("DSSC", data);
            }




            logoSprite = ImageSequence.loadCached("/logo.bin", 0, null);
            state = 2;
        }

        // midY is a quarter of the way down the screen, and menuHeight leaves out 40% of the
        // height plus 10 px. On a 208-px screen these are 52 and 208 - 83 - 10 = 115.
        midY = GameCanvas.screenHeight * 25 / 100;
        menuHeight =
                GameCanvas.screenHeight -
                        (GameCanvas.screenHeight * 40 / 100) - 10;


        // Allocated once and kept, so earlier unlocks survive into a new scene.
        if (unlocked == null)
        {
            unlocked = new boolean[levelCounts.length];
        }

        if (progress == null)
        {
            progress = new int[levelCounts.length];
        }

        for (int i = 0; i < levelCounts.length; i++)
        {
            progress[i] = 0;
        }

        spawnDelay =
                150
                + ((GameCanvas.random.nextInt() & 7) >> 1) * 50;

        nameEntry = new HighScoreScreen();

        // When GameCanvas.gameEnded is set, show scores first. Name entry opens if score
        // qualifies; otherwise the table is shown. The flag is cleared below, so this happens
        // once.
        if (GameCanvas.gameEnded)
        {
            if (nameEntry.isHighScore(GameCanvas.score))
            {
                playerName = "";

                // Starts from the last confirmed name, one char per byte.
                data = GameCanvas.loadRecord(recordKey);

                if (data != null)
                {
                    for (int i = 0; i < data.length; i++)
                    {
                        playerName += (char)(data[i]);
                    }
                }
                state = 6;
            }
            else
            {
                state = 5;
            }
            GameCanvas.gameEnded = false;
        }

        // The jingle is kept in GameCanvas.titleJingle. State 7 drops it before the game starts,
        // so the next title scene loads it again.
        if (GameCanvas.titleJingle == null)
        {
            GameCanvas.titleJingle =
                    GameCanvas.loadSound("/TitleJingle");
        }

        GameCanvas.playSound(GameCanvas.titleJingle, 0, 0);


        GameCanvas.instance.scheduleNextTick();
    }

    /**
     * Builds the main menu from texts 1 to 6, appending texts[8] to the fifth item when sound is
     * on and texts[7] when it is off. The menu is rebuilt after every sound toggle so that label
     * follows the setting. It starts 8% down plus the logo height, below the logo drawn at 5%, and
     * stops 4% above the bottom.
     */
    private void buildMenu()
    {
        String[] rawItems =
        {
            GameCanvas.texts[1],
            GameCanvas.texts[2],
            GameCanvas.texts[3],
            GameCanvas.texts[4],
            GameCanvas.texts[5],
            GameCanvas.texts[6]
        };

        final String[] menuItems =
            new String[rawItems.length];

        for (int i = 0; i < rawItems.length; i++)
        {
            menuItems[i] = rawItems[i];

            if (i == 4)
            {
                if (GameCanvas.soundEnabled)
                    menuItems[i] += GameCanvas.texts[8];
                else
                    menuItems[i] += GameCanvas.texts[7];
            }
        }

        int menuTop =
                (GameCanvas.screenHeight * 8 / 100)
                        + logoSprite.height;

        mainMenu = new ScrollMenu(
             0,
             menuTop,
             GameCanvas.screenWidth,
             GameCanvas.screenHeight
                - menuTop
                - (GameCanvas.screenHeight * 4 / 100),
             menuItems,
             true
        );

        GameCanvas.instance.scheduleNextTick();
    }

    /**
     * Every state but 0 paints the sky background first; the language screen then layers
     * rightList, the logo and leftList in that order.
     */
    public final void render(Graphics g)
    {
        if (state != 0)
        {
            background.paint(g);

            if (state == 1)
            {
                rightList.drawAll(g);
            }

            if (state == 1 || state == 2)
            {
                logoSprite.draw(
                    g,
                    0,
                    GameCanvas.screenWidth / 2 -
                        logoSprite.width / 2,
                    GameCanvas.screenHeight * 5 / 100
                );
            }

            if (state == 1)
            {
                leftList.drawAll(g);
            }
        }

        if (state == 1)
        {
            languageMenu.draw(g);

            footer.draw(
                g,
                0,
                GameCanvas.screenWidth / 2 -
                        footer.width / 2,
                GameCanvas.screenHeight -
                        2 -
                        footer.height
            );
        }

        else if (state == 5)
        {
            GameCanvas.largeFont.draw(
                g,
                GameCanvas.texts[10],
                GameCanvas.screenWidth >> 1,
                2,
                true
            );

            nameEntry.paint(g);
        }

        else if (state == 2)
        {


            if (mainMenu != null)
            {
                mainMenu.draw(g);
            }
        }

        else if (state == 8)
        {
            GameCanvas.largeFont.draw(
               g,
               GameCanvas.texts[9],
               GameCanvas.screenWidth >> 1,
               2,
               true
            );

            levelMenu.draw(g);
        }

        else if (state == 7)
        {
            slideOffset = panelHeight;

            g.setColor(0);

            g.setClip(
                    0, 0,
                    GameCanvas.screenWidth, GameCanvas.screenHeight
            );

            // One bar grows down from the top and one grows up from the bottom, each panelHeight
            // tall.
            g.fillRect(
                0,
                0,
                GameCanvas.screenWidth,
                panelHeight
            );

            g.fillRect(
                0,
                GameCanvas.screenHeight - panelHeight,
                GameCanvas.screenWidth,
                panelHeight
            );
        }

        else if (state == 3)
        {
            GameCanvas.largeFont.draw(
                g,
                GameCanvas.texts[4],
                GameCanvas.screenWidth >> 1,
                2,
                true
            );
            optionsMenu.draw(g);
        }

        else if (state == 0)
        {
            // Each frame draws up to five more white columns from the shuffled list, so the splash
            // area fills in random order. After the last column, the whole screen is filled with
            // the fade colour instead.
            if (columnIndex >= 0)
            {
                   g.setColor(255, 255, 255);

                for (int i = 0; i < 5; i++)
                {
                    if (columnIndex >= 0)
                    {
                        g.drawLine(
                            shuffledColumns[columnIndex],
                            GameCanvas.splashY,
                            shuffledColumns[columnIndex],
                            GameCanvas.splashY +
                                    GameCanvas.splashHeight
                        );

                        columnIndex--;
                    }
                }
            }

            else
            {
                g.setColor(
                    fadeColorR >> 14,
                    fadeColorG >> 14,
                    fadeColorB >> 14
                );

                g.fillRect(
                    0,
                    0,
                    GameCanvas.screenWidth,
                    GameCanvas.screenHeight
                );
            }
        }

        else if (state == 4)
        {
            GameCanvas.largeFont.draw(
                g,
                GameCanvas.texts[3],
                GameCanvas.screenWidth >> 1,
                2,
                true
            );

            helpMenu.draw(g);
        }

        else if (state == 6)
        {
            GameCanvas.largeFont.draw(
                g,
                GameCanvas.texts[11],
                GameCanvas.screenWidth >> 1,
                2,
                true
            );

            // The name is centred at 55% of the height. The cursor after it blinks, on for 32
            // frames and off for 32, as an orange dash with a grey shadow one pixel down and
            // right.
            int nameX =
                    GameCanvas.screenWidth / 2 -
                            GameCanvas.largeFont.measure(playerName) / 2;

            GameCanvas.largeFont.draw(
                    g,
                    playerName,
                    nameX,
                    GameCanvas.screenHeight * 55 / 100,
                    false
            );

            if (((GameCanvas.frameCounter >> 5) & 1) != 0)
            {
                int underlineY =
                        (GameCanvas.screenHeight * 55 / 100) +
                                GameCanvas.largeFont.lineHeight;

                int underlineX =
                        nameX + GameCanvas.largeFont.measure(playerName) + 2;

                g.setColor(255, 100, 0);

                g.drawLine(
                    underlineX,
                    underlineY,
                    underlineX + 8,
                    underlineY
                );

                g.setColor(128, 128, 128);

                g.drawLine(
                    underlineX + 1,
                    underlineY + 1,
                    underlineX + 8 + 1,
                    underlineY + 1
                );
            }

            // The letter drum sits at 80% of the height. The current letter blinks every 16
            // frames, and its neighbours spread 18 px apart on each side out to 45% of the width,
            // wrapping around the letter array. A 176-px screen shows four on each side, at x =
            // 18, 36, 54 and 72, all below 79.
            int drumY = GameCanvas.screenHeight * 80 / 100;
            int drumX = GameCanvas.screenWidth / 2;

            if (((GameCanvas.frameCounter >> 4) & 1) != 0)
            {
                GameCanvas.largeFont.draw(
                        g,
                        letters[letterIndex]+"",
                        drumX,
                        drumY,
                        true
                );
            }

            int spacing = 18;
            int prevIndex = letterIndex - 1;
            int nextIndex = letterIndex + 1;

            for (int x = spacing; x < GameCanvas.screenWidth * 45 / 100; x += spacing)
            {
                if (prevIndex < 0)
                {
                    prevIndex = letters.length - 1;
                }
                GameCanvas.largeFont.draw(
                        g,
                        letters[prevIndex]+"",
                        drumX - x,
                        drumY,
                        true
                );

                if (nextIndex >= letters.length)
                {
                    nextIndex = 0;
                }
                GameCanvas.largeFont.draw(
                        g,
                        letters[nextIndex]+"",
                        drumX + x,
                        drumY,
                        true
                );

                prevIndex--;
                nextIndex++;
            }
        }
    }

    /**
     * Moves the background, then advances one tick of the current state. It returns 1 only on the
     * tick the closing bars finish, and 0 otherwise.
     */
    public final int update()
    {
        background.update();

        switch (state)
        {
            case 0:
            {
                if (columnIndex < 0)
                {
                    // The wipe is done, so the column list is released. The fade then runs until
                    // introTimer reaches 25, adding the steps on ticks 1 to 24.
                    shuffledColumns = null;

                    introTimer++;

                    if (introTimer >= 25)
                    {
                        state = 1;
                    }
                    else
                    {
                        fadeColorR += fadeStepR;
                        fadeColorG += fadeStepG;
                        fadeColorB += fadeStepB;
                    }
                }
                break;
            }

            case 1:
            {
                if (spawnDelay-- <= 0)
                {
                    // Shooters enter from just past the right edge or 40 px left of the left edge,
                    // at y 0, with type 2 and null for the last three arguments.
                    final int spawnX =
                        (GameCanvas.random.nextInt() & 1) == 0
                                ? ((GameCanvas.screenWidth) << 14) : (-40 << 14);

                    ShooterEnemy shooter = new ShooterEnemy();
                    shooter.init(
                        spawnX,
                        0,
                        2,
                        null,
                        null,
                        null
                    );

                    if ((GameCanvas.random.nextInt() & 1) == 0)
                    {
                        leftList.add(shooter);
                    }
                    else
                    {
                        rightList.add(shooter);
                    }

                    spawnDelay =
                        50
                        + ((GameCanvas.random.nextInt() & 7) >> 1) * 50;
                }

                leftList.removeDead();
                rightList.removeDead();

                languageMenu.update();

                // Once the language list settles, that language's texts are loaded and the main
                // menu follows with a fresh background.
                if (languageMenu.isSettled())
                {
                    background = new SkyBackground(0, true);
                    GameCanvas.instance.loadText(languageMenu.selected);
                    GameCanvas.instance.scheduleNextTick();
                    state = 2;
                }
                break;
            }

            case 2:
            {
                // Built lazily, so a scene that opens on the score table or passes through
                // language choice still gets it once texts are loaded.
                if (mainMenu == null)
                    buildMenu();

                if (GameCanvas.pressedKeys != 0)
                {
                    // Each press is checked against the next expected key of every sequence. A
                    // match advances that sequence; a miss resets it to 0 without checking the
                    // press against the first key again. For sequence 0, {2, 2, 4, ...}, pressing
                    // 2 three times leaves progress at 0, because the third 2 misses the expected
                    // 4.
                    for (int i = 0; i < levelCounts.length; i++)
                    {
                        if (GameCanvas.pressedKeys == levelCounts[i][progress[i]])
                        {
                            progress[i]++;

                            if (progress[i] == levelCounts[i].length)
                            {
                                // A completed sequence sets its flag, starts over and calls
                                // mainMenu.reset().
                                unlocked[i] = true;
                                progress[i] = 0;
                                mainMenu.reset();
                            }
                        }
                        else
                        {
                            progress[i] = 0;
                        }
                    }
                }

                mainMenu.update();

                if (mainMenu.isSettled())
                {
                    switch (mainMenu.selected)
                    {
                        case 0:
                        {
                            // New game. unlocked[1] sets GameCanvas.lives to 10 instead of 3,
                            // and unlocked[2] sets cheatsEnabled. If any level past 0 is available,
                            // the player picks a level first (state 8); otherwise the panels close
                            // at once (state 7).
                            GameCanvas.score = 0;
                            GameCanvas.stage = 0;
                            GameCanvas.lives = unlocked[1] ? 10 : 3;
                            GameCanvas.cheatsEnabled = unlocked[2];
                            panelHeight = 0;
                            slideOffset = 0;
                            state = 7;

                            if (maxLevelUnlocked > 0)
                            {
                                String[] levelItems =
                                {
                                    GameCanvas.texts[15],
                                    GameCanvas.texts[16],
                                    GameCanvas.texts[17],
                                    GameCanvas.texts[18],
                                    GameCanvas.texts[19]
                                };

                                // Only the first maxLevelUnlocked + 1 level names are offered;
                                // with maxLevelUnlocked 2, these are texts 15 to 17.
                                String[] newItems = new String[maxLevelUnlocked + 1];

                                for (int i = 0; i < maxLevelUnlocked + 1; i++)
                                {
                                    newItems[i] = levelItems[i];
                                }

                                levelMenu = new ScrollMenu(
                                    0,
                                    20,
                                    GameCanvas.screenWidth,
                                    GameCanvas.screenHeight - 40,
                                    newItems,
                                    true
                                );

                                state = 8;

                            }
                            break;
                        }

                        case 1:
                            state = 5;
                            break;

                        case 2:
                            // The help text is wrapped to 90% of the width and built once; it is
                            // reset on each visit.
                            if (helpMenu == null)
                            {
                                helpMenu = new ScrollMenu(
                                    0,
                                    midY,
                                    GameCanvas.screenWidth,
                                    menuHeight,
                                    GameCanvas.largeFont.wrap(
                                            GameCanvas.texts[12],
                                            GameCanvas.screenWidth * 90 / 100
                                    ),
                                        false
                                );
                            }
                            helpMenu.reset();
                            state = 4;
                            break;

                        case 3:
                            // The options text is rebuilt on each visit, wrapped to 98% of the
                            // width. It shows texts[14] once unlocked[0] is set, and texts[13]
                            // before that.
                            if (unlocked[0])
                            {
                                optionsMenu = new ScrollMenu(
                                    0,
                                    midY,
                                    GameCanvas.screenWidth,
                                    menuHeight,
                                    GameCanvas.largeFont.wrap(
                                            GameCanvas.texts[14],
                                            GameCanvas.screenWidth * 98 / 100
                                    ),
                                        false
                                );
                            }
                            else
                            {
                                optionsMenu = new ScrollMenu(
                                    0,
                                    midY,
                                    GameCanvas.screenWidth,
                                    menuHeight,
                                    GameCanvas.largeFont.wrap(
                                            GameCanvas.texts[13],
                                            GameCanvas.screenWidth * 98 / 100
                                    ),
                                        false
                                );
                            }
                            state = 3;
                            break;

                        case 4:
                        {
                            GameCanvas.soundEnabled =
                                    !GameCanvas.soundEnabled;

                            // The new setting is saved as one byte in record DSSS, 1 for on and 0
                            // for off.
                            byte[] soundData = new byte[1];

                            if (GameCanvas.soundEnabled)
                            {
                                GameCanvas.playSound(GameCanvas.titleJingle, 0, 0);
                                soundData[0] = 1;
                            }
                            else
                            {
                                GameCanvas.stopCurrentSound();
                                soundData[0] = 0;
                            }

                            GameCanvas.saveRecord("DSSS", soundData);
                            // Rebuilding swaps the sound label, and the selection is put back on
                            // that item.
                            buildMenu();
                            mainMenu.selected = 4;
                            break;
                        }

                        case 5:
                            GameCanvas.stopCurrentSound();
                            GameCanvas.gameState = 3;
                            break;
                    }
                }
                break;
            }

            case 3:
            {

                 optionsMenu.update();

                // A settled text screen returns to the main menu after mainMenu.reset().
                if (optionsMenu.isSettled())
                {
                    mainMenu.reset();
                    state = 2;
                }

                break;
            }

            case 4:
            {
                helpMenu.update();

                if (helpMenu.isSettled())
                {
                    mainMenu.reset();
                    state = 2;
                }

                break;
            }

            case 5:
            {
                if (!nameEntry.update())
                {
                    // mainMenu is still null when the scene opened straight on the score table;
                    // state 2 then builds it.
                    if (mainMenu != null)
                        mainMenu.reset();
                    state = 2;
                }
                break;
            }

            case 6:
            {
                handleInput();
                break;
            }

            case 7:
            {
                // Grows the bars until render has drawn them at least half the screen high, about
                // 35 ticks on a 208-px screen. The jingle is then stopped and dropped, and update
                // returns 1.
                if (slideOffset < (GameCanvas.screenHeight >> 1))
                {
                    panelHeight += 3;
                }
                else
                {
                    GameCanvas.stopCurrentSound();
                    GameCanvas.titleJingle = null;

                    return 1;
                }
                break;
            }

            case 8:
            {
                levelMenu.update();

                if (levelMenu.isSettled())
                {
                    // Inverse of the stage / 4 in the constructor: level n starts with
                    // stage n * 4.
                    GameCanvas.stage = levelMenu.selected * 4;

                    state = 7;
                }
                break;
            }
        }

        return 0;
    }

    /**
     * Name entry input, run once per tick in state 6. Held bits 2 and 4 of GameCanvas.lastKeys
     * step the drum back and forward with auto-repeat, and a press of bit 32 in
     * GameCanvas.pressedKeys applies the current entry. At the end it refreshes canDelete and
     * canConfirm from the name length and swaps the last two glyphs to match.
     */
    private void handleInput()
    {
        if ((GameCanvas.lastKeys & 2) != 0)
        {
            holdTimerUp--;

            if (holdTimerUp <= 0)
            {
                letterIndex--;

                if (letterIndex < 0)
                {
                    letterIndex = letters.length - 1;
                }

                // Skip the confirm entry while canConfirm is false and the delete entry while
                // canDelete is false. Stepping back from 'A' with both off therefore lands on 'Z'.
                // The flags are refreshed at the end of this method, so these moves use the
                // previous tick's values.
                if(letterIndex == letters.length - 1
                   && GameCanvas.canConfirm == false)
                {
                    letterIndex--;
                }

                if(letterIndex == letters.length - 2
                   && GameCanvas.canDelete == false)
                {
                    letterIndex--;
                }

                holdTimerUp = repeatDelayUp;

                if (repeatDelayUp > 12)
                {
                    repeatDelayUp -= 3;
                }
            }
        }
        else
        {
            repeatDelayUp = 25;
            holdTimerUp = 0;
        }

        if ((GameCanvas.lastKeys & 4) != 0)
        {
            holdTimerDown--;

            if (holdTimerDown <= 0)
            {
                letterIndex++;

                // Forward steps skip the same disabled entries and wrap to 'A'. With both entries
                // off, stepping from 'Z' passes 26 and 27 and lands on 0.
                if(letterIndex == letters.length - 2
                   && GameCanvas.canDelete == false)
                {
                    letterIndex++;
                }

                if(letterIndex == letters.length - 1
                   && GameCanvas.canConfirm == false)
                {
                    letterIndex++;
                }

                if (letterIndex >= letters.length)
                {
                    letterIndex = 0;
                }

                holdTimerDown = repeatDelayDown;

                if (repeatDelayDown > 12)
                {
                    repeatDelayDown -= 3;
                }
            }
        }
        else
        {
            repeatDelayDown = 25;
            holdTimerDown = 0;
        }

        if ((GameCanvas.pressedKeys & 32) != 0)
        {
            if (letterIndex == letters.length - 1)
            {
                // Confirm needs at least three letters: it saves the name under recordKey, adds
                // the score and shows the table. With fewer letters the press does nothing.
                if (playerName.length() >= 3)
                {
                    GameCanvas.saveRecord(
                        recordKey,
                        playerName.getBytes()
                    );

                    nameEntry.addScore(playerName, GameCanvas.score);
                    state = 5;
                }
            }

            else if (letterIndex == letters.length - 2)
            {
                if (playerName.length() > 0)
                {
                    playerName = playerName.substring(
                            0, playerName.length() - 1
                    );

                    // With the name empty the delete entry is skipped from now on, so the drum
                    // goes back to 'A'.
                    if (playerName.length() == 0)
                        letterIndex = 0;
                }
            }

            else
            {
                // Letters are appended up to six; further presses are ignored.
                if (playerName.length() < 6)
                {
                    playerName += letters[letterIndex];
                }
            }
        }

        // These writes change the shared static letters array, so the drum draws glyph 4 or 5 for
        // delete and 2 or 3 for confirm, depending on whether each is available.
        if(playerName.length() > 0)
        {
            GameCanvas.canDelete = true;
            letters[letters.length - 2] = (char)(4);
        }
        else
        {
            GameCanvas.canDelete = false;
            letters[letters.length - 2] = (char)(5);
        }

        if(playerName.length() >= 3)
        {
            GameCanvas.canConfirm = true;
            letters[letters.length - 1] = (char)(2);
        }
        else
        {
            GameCanvas.canConfirm = false;
            letters[letters.length - 1] = (char)(3);
        }
    }
}
