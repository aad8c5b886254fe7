import javax.microedition.lcdui.Graphics;

// Title/menu state machine: intro, language, main menu, text pages, level select, name entry.
public class TitleScreen {

    private final int[][] cheatSequences = {
        {
            2, 2, 4, 2, 4, 8, 16,
        }
        ,{
            2, 8, 16, 16, 16, 4, 2, 8,
        }
        ,{
            2, 2, 2, 2, 2, 4, 8, 16,
        },
    };

    private static String nameSaveKey = "DSLN";

    private static char[] letters = {
        'A',
        'B',
        'C',
        'D',
        'E',
        'F',
        'G',
        'H',
        'I',
        'J',
        'K',
        'L',
        'M',
        'N',
        'O',
        'P',
        'Q',
        'R',
        'S',
        'T',
        'U',
        'V',
        'W',
        'X',
        'Y',
        'Z',
        '\u0004',
        '\u0002',
    };

    public static boolean[] cheatDone;

    private int[] cheatProgress;

    private int letterIndex;

    private Banner aboutMenu;

    private int fadeTicks;

    private int unlockedLevels = 0;

    private ObjectPool leftPool;

    private ObjectPool rightPool;

    private Sprite footerImage;

    private int fadeBlue;

    private int fadeBlueStep;

    private int spawnCountdown;

    private Banner levelMenu;

    private NameEntry nameEntry;

    private Banner languageMenu;

    private int leftRepeatCountdown;

    private int exitLimit;

    private Sprite logoImage;

    private int fadeGreen;

    private int leftRepeatInterval;

    private Banner mainMenu;

    private int fadeRed;

    private int fadeRedStep;

    private int exitOffset;

    private Background backdrop;

    private int fadeGreenStep;

    private int rightRepeatCountdown;

    private int state;

    private int menuHeight;

    private int menuTop;

    private short[] columnOrder;

    private int columnIndex;

    private String playerName;

    private Banner optionsMenu;

    private int rightRepeatInterval;

    public TitleScreen(){
        // States:
        // 0        // Intro, column reveal and color fade
        // 1        // Language select
        // 2        // Main menu
        // 3        // About text
        // 4        // Options text
        // 5        // Name entry screen
        // 6        // Letter-wheel name input
        // 7        // Exit transition
        // 8        // New game, level select

        // Progression starts at zero on first boot
        byte[] nle = Game.readRecord("DSSC");
        if(nle != null)
            unlockedLevels = (int)nle[0];

        if(Game.session.firstRun){
            logoImage = Sprite.load("/logo.bin", 0, null);
            footerImage = Sprite.load("/footer.bin", 0, null);

            Sprite.load("/df.bin", 0, null);
            Sprite.load("/df.bin", 1, null);

            backdrop = new Background(0, false);

            Game.session.firstRun = false;

            languageMenu = new Banner(0, 40, Game.screenWidth, Game.screenHeight-40, Game.session.loadText("/languages.bin"), true);

            leftPool = new ObjectPool();
            rightPool = new ObjectPool();

            columnOrder = new short[Game.starCount];
            for(int i = columnOrder.length-1;i>=0;i--)
                columnOrder[i] = (short)(Game.starBase+i);

            // Shuffle the column order using one random value per swap.
            for(int i = columnOrder.length>>1; i>=0; i--){
                int r = Game.random.nextInt() & 0x7FFFFFFF;
                int a = r % columnOrder.length;
                int b = (r>>10) % columnOrder.length;
                short x = columnOrder[a];
                columnOrder[a] = columnOrder[b];
                columnOrder[b] = x;
            }
            columnIndex = columnOrder.length-1;

            fadeRed = 255<<14;
            fadeGreen = 255<<14;
            fadeBlue = 255<<14;

            fadeRedStep = Game.approach((168<<14) - fadeRed, 25<<14);
            fadeGreenStep = Game.approach((207<<14) - fadeGreen, 25<<14);
            fadeBlueStep = Game.approach((219<<14) - fadeBlue, 25<<14);

            fadeTicks = 0;
            state = 0;

            }else{

            backdrop = new Background(0, true);

            if((Game.progress / 4) > unlockedLevels){
                // Check for a new max level
                unlockedLevels = Math.min(4, (Game.progress / 4));

                byte[] v = new byte[1];
                v[0] = (byte)unlockedLevels;

                Game.writeRecord("DSSC", v);
            }

            logoImage = Sprite.load("/logo.bin", 0, null);

            state = 2;
        }

        menuTop = (Game.screenHeight * 25) / 100;
        menuHeight = Game.screenHeight - (Game.screenHeight * 40) / 100 - 10;

        if(cheatDone == null)
            cheatDone = new boolean[cheatSequences.length];

        if(cheatProgress == null)
            cheatProgress = new int[cheatSequences.length];

        for(int i = 0; i<cheatSequences.length; i++)
            cheatProgress[i] = 0;


        spawnCountdown = 150 + ((((Game.random.nextInt() & 0x7FFFFFFF) & 7)>>1)*50);

        nameEntry = new NameEntry();

        if(Game.nameLoadPending){
            boolean found = nameEntry.load(Game.slot);
            if(found){
                playerName = "";
                byte[] txt = Game.readRecord(nameSaveKey);

                if(txt != null){
                    for(int i = 0; i < txt.length; i++)
                        playerName = playerName + ((char)txt[i]);
                }

                state = 6;
            }else
                state = 5;

            Game.nameLoadPending = false;
        }

        // Title music
        if(Game.titleMusic == null)
            Game.titleMusic = Game.loadMusic("/TitleJingle");

        Game.playMusic(Game.titleMusic, 0,0);

        Game.session.commit();
    }

    private void buildMainMenu(){
        String[] items;

        String[] hw = {Game.labels[1], Game.labels[2], Game.labels[3], Game.labels[4], Game.labels[5], Game.labels[6]};
        items = new String[hw.length];

        for(int i = 0; i < hw.length; i++){
            items[i] = hw[i];

            // Append the sound state label to the 5th menu item.
            if(i == 4){
                if(Game.soundOn)
                    items[i] = items[i] + Game.labels[8];
                else
                    items[i] = items[i] + Game.labels[7];

            }
        }

        int top = ((Game.screenHeight * 8)/100) + logoImage.height;
        int other = (Game.screenHeight - top) - ((Game.screenHeight * 4)/100);

        mainMenu = new Banner(0, top, Game.screenWidth, other, items, true);

        Game.session.commit();
    }

    public final void draw(Graphics g){

        if(state != 0){
            backdrop.draw(g);

            if(state == 1)
                rightPool.draw(g);

            if(state == 1 || state == 2){
                // Logo
                logoImage.draw(g, 0, Game.screenWidth/2 - (logoImage.width/2), (Game.screenHeight * 5)/100);
            }

            if(state == 1)
                leftPool.draw(g);
        }

        if(state == 1){
            languageMenu.draw(g);

            footerImage.draw(g, 0, (Game.screenWidth/2 - (footerImage.width/2)), Game.screenHeight-2-footerImage.height);

        }else if(state == 5){
            Game.font.drawText(g, Game.labels[10], Game.screenWidth >> 1, 2, true);

            nameEntry.draw(g);
        }else if(state == 2){
            if(mainMenu != null)
                mainMenu.draw(g);

        }else if(state == 8){
            // New Game, level select.
            Game.font.drawText(g, Game.labels[9], Game.screenWidth >> 1, 2, true);

            levelMenu.draw(g);
        }else if(state == 7){
            // Exit transition
            exitLimit = exitOffset;

            g.setColor(0);
            g.setClip(0, 0, Game.screenWidth, Game.screenHeight);

            g.fillRect(0, 0, Game.screenWidth, exitOffset);
            g.fillRect(0, Game.screenHeight-exitOffset, Game.screenWidth, exitOffset);

        }else if(state == 3){
            Game.font.drawText(g, Game.labels[4], Game.screenWidth >> 1, 2, true);

            aboutMenu.draw(g);
        }else if(state == 0){
            if(columnIndex >= 0){

                g.setColor(255, 255, 255);

                int i = 0;

                // Reveal at most five columns per frame.
                while(i<5 && columnIndex >= 0){

                    int x = columnOrder[columnIndex--];

                    g.drawLine(x, Game.stripeTop, x, Game.stripeTop + Game.stripeHeight);

                    i++;
                }
            }else{
                // Fade from white toward the menu color.
                int ry = fadeRed>>14, gy = fadeGreen>>14, by = fadeBlue>>14;
                g.setColor(ry,gy,by);

                g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
            }
        }else if(state == 4){
            Game.font.drawText(g, Game.labels[3], Game.screenWidth >> 1, 2, true);

            optionsMenu.draw(g);
        }else if(state == 6){
            // Letter-wheel name input
            Game.font.drawText(g, Game.labels[11], Game.screenWidth >> 1, 2, true);

            int dx = Game.screenWidth/2 - Game.font.textWidth(playerName)/2, dy = (Game.screenHeight * 55)/100;
            Game.font.drawText(g, playerName, dx, dy, false);

            if(((Game.blink>>5) & 1) != 0){
                int y = (Game.screenHeight * 55)/100;
                int x = dx+Game.font.textWidth(playerName)+2;

                g.setColor(0xff, 0x64, 0x00);
                g.drawLine(x, y+Game.font.height, x+8, y+Game.font.height);
                g.setColor(128, 128, 128);
                g.drawLine(x+1, y+Game.font.height+1, x+8+1, y+Game.font.height+1);
            }

            int x = (Game.screenWidth/2), y = (Game.screenHeight * 80)/100;
            int l = 18;
            int indexLeft = letterIndex-1, indexRight = letterIndex+1;

            if(((Game.blink>>4) & 1) != 0)
                Game.font.drawText(g, ""+letters[letterIndex], x, y, true);

            for(int i = l; i<(Game.screenWidth*45)/100; i += l){

                if(indexLeft < 0) indexLeft = letters.length-1;
                Game.font.drawText(g, ""+letters[indexLeft], x-i, y, true);

                if(indexRight >= letters.length) indexRight = 0;
                Game.font.drawText(g, ""+letters[indexRight], x+i, y, true);

                indexLeft--;
                indexRight++;
            }
        }
    }

    public final int update(){

        backdrop.update();

        switch(state){
            case 0:{

                if(columnIndex < 0){
                    columnOrder = null;

                    fadeTicks++;

                    if(fadeTicks >= 25)
                        state = 1;
                    else{
                        fadeRed += fadeRedStep;
                        fadeGreen += fadeGreenStep;
                        fadeBlue += fadeBlueStep;
                    }
                }
            }
            break;

            case 1:{

                if(spawnCountdown-- <= 0){

                    // Spawn either from the left or right.
                    int entry = -40<<14;
                    if((Game.random.nextInt() & 1) == 0)
                        entry = Game.screenWidth<<14;

                    Projectile sp = new Projectile();
                    sp.init(entry, 0, 2, null,null,null);

                    // Pick the pool drawn behind or in front of the logo
                    if((Game.random.nextInt() & 1) == 0)
                        leftPool.add(sp);
                    else
                        rightPool.add(sp);

                    spawnCountdown = 50 + ((((Game.random.nextInt() & 0x7FFFFFFF) & 7)>>1)*50);
                }

                leftPool.update();
                rightPool.update();

                languageMenu.update();

                if(languageMenu.finished()){

                    backdrop = new Background(0, true);

                    Game.session.setLanguage(languageMenu.selection);
                    Game.session.commit();

                    state = 2;
                }
            }
            break;

            case 2:{

                if(mainMenu == null){
                    buildMainMenu();
                }

                // Check for codes
                if(Game.keysPressed != 0){
                    for(int i = 0; i<cheatSequences.length; i++){
                        if(Game.keysPressed == cheatSequences[i][cheatProgress[i]]){
                            cheatProgress[i]++;
                            if(cheatProgress[i] == cheatSequences[i].length){
                                cheatDone[i] = true;
                                cheatProgress[i] = 0;

                                mainMenu.reset();
                            }
                        }else
                            cheatProgress[i] = 0;
                    }
                }

                mainMenu.update();

                if(mainMenu.finished()){
                    switch(mainMenu.selection){
                        case 0:{
                            Game.slot = 0;
                            Game.progress = 0;
                            Game.difficulty = (cheatDone[1] ? 10 : 3);

                            Game.bonusEnabled = cheatDone[2];

                            exitOffset = 0;
                            exitLimit = 0;
                            state = 7;

                            if(unlockedLevels > 0){

                                String[] hw = {Game.labels[15],         Game.labels[16],      Game.labels[17],         Game.labels[18],   Game.labels[19],};

                                String[] items = new String[unlockedLevels+1];

                                for(int i = 0; i < unlockedLevels+1; i++)
                                    items[i] = hw[i];

                                levelMenu = new Banner(0, 20, Game.screenWidth, Game.screenHeight - 40, items, true);

                                state = 8;
                            }
                        }
                        break;

                        case 1:
                            state = 5;
                            break;

                        case 2:{
                            if(optionsMenu == null)
                                optionsMenu = new Banner(0, menuTop,Game.screenWidth,menuHeight, Game.font.wrap(Game.labels[12], (Game.screenWidth * 90)/100), false);

                            optionsMenu.reset();
                            state = 4;
                        }
                        break;

                        case 3: {
                            if(cheatDone[0])
                                aboutMenu = new Banner(0, menuTop,Game.screenWidth,menuHeight, Game.font.wrap(Game.labels[14], (Game.screenWidth * 98)/100), false);
                            else
                                aboutMenu = new Banner(0, menuTop,Game.screenWidth,menuHeight, Game.font.wrap(Game.labels[13], (Game.screenWidth * 98)/100), false);

                            state = 3;
                        }
                        break;

                        case 4: {
                            // Toggle the sound and rebuild the menu
                            Game.soundOn = ! Game.soundOn;

                            byte[] v = new byte[1];
                            if(Game.soundOn){
                                Game.playMusic(Game.titleMusic, 0, 0);
                                v[0] = 1;
                            }else{
                                Game.stopMusic();
                                v[0] = 0;
                            }

                            Game.writeRecord("DSSS", v);

                            buildMainMenu();
                            mainMenu.selection = 4;
                        }
                        break;

                        case 5: {
                            Game.stopMusic();
                            Game.nextScreen = 3;
                        }
                        break;

                    }
                }
            }
            break;

            case 3:{
                aboutMenu.update();

                if(aboutMenu.finished()){
                    mainMenu.reset();
                    state = 2;
                }
            }
            break;

            case 4:{
                optionsMenu.update();
                if(optionsMenu.finished()){
                    mainMenu.reset();
                    state = 2;
                }
            }
            break;

            case 5:{

                if(!nameEntry.update()){
                    if(mainMenu != null)
                        mainMenu.reset();
                    state = 2;
                }
            }
            break;

            case 6:
                handleNameInput();
                break;

            case 7:{
                if(exitLimit < Game.screenHeight>>1) exitOffset += 3;
                else{
                    // Stop the music
                    Game.stopMusic();
                    Game.titleMusic = null;

                    return 1;
                }
            }
            break;

            case 8:{
                levelMenu.update();
                if(levelMenu.finished()){
                    Game.progress = levelMenu.selection*4;
                    state = 7;
                }
            }
            break;
        }

        return 0;
    }

    // Letter wheel: hold/repeat to scroll letters, FIRE to append/backspace/confirm.
    private void handleNameInput(){

        if((Game.keysHeld & 2) != 0){
            leftRepeatCountdown--;
            if (leftRepeatCountdown <= 0){
                letterIndex--;
                if(letterIndex < 0)
                    letterIndex = letters.length-1;

                if(letterIndex == letters.length-1 && !Game.canConfirm) letterIndex--;
                if(letterIndex == letters.length-2 && !Game.hasText) letterIndex--;

                leftRepeatCountdown = leftRepeatInterval;
                if(leftRepeatInterval > 12) leftRepeatInterval -= 3;
            }
        }else{
            leftRepeatInterval = 25;
            leftRepeatCountdown = 0;
        }

        if((Game.keysHeld & 4) != 0){
            rightRepeatCountdown--;
            if (rightRepeatCountdown <= 0){
                letterIndex++;
                if(letterIndex == letters.length-2 && !Game.hasText) letterIndex++;
                if(letterIndex == letters.length-1 && !Game.canConfirm) letterIndex++;
                if(letterIndex >= letters.length)
                    letterIndex = 0;

                rightRepeatCountdown = rightRepeatInterval;
                if(rightRepeatInterval > 12) rightRepeatInterval -= 3;
            }
        }else{
            rightRepeatInterval = 25;
            rightRepeatCountdown = 0;
        }

        if((Game.keysPressed & 0x20) != 0){
            if(letterIndex == letters.length-1){
                // Confirmation
                if(playerName.length() >= 3){
                    // Save the keyed string name to the current slot
                    Game.writeRecord(nameSaveKey, new String(playerName).getBytes());
                    nameEntry.save(playerName, Game.slot);

                    state = 5;
                }
            }else if(letterIndex == letters.length-2){
                // Backspace
                if(playerName.length() > 0){
                    playerName = playerName.substring(0, playerName.length()-1);

                    if(playerName.length() == 0) letterIndex = 0;
                }
            }else{
                // Append a letter
                if(playerName.length() < 6)
                    playerName = playerName + letters[letterIndex];
            }
        }

        if(playerName.length() > 0){
            Game.hasText = true;
            letters[letters.length-2] = '\u0004';
        }else{
            Game.hasText = false;
            letters[letters.length-2] = '\u0005';
        }

        if(playerName.length() >= 3){
            Game.canConfirm = true;
            letters[letters.length-1] = '\u0002';
        }else{
            Game.canConfirm = false;
            letters[letters.length-1] = '\u0003';
         }
    }
}
