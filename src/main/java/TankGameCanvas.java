/*
 * Runs a vertically scrolling shooter on a full-screen MIDP Canvas whose layout is fixed at
 * 240x320. One thread executes run: every frameDelay milliseconds it advances the logic for the
 * current gameState (first load, stage load or play), calls handleInput to consume the flags that
 * keyPressed and keyReleased set, then requests a repaint. paint draws the screen for that state,
 * and during play it also moves the background, ground objects, drops and tank pickup. Enemies,
 * ground objects (the turret arrays), player bullets, enemy shots and item drops live in parallel
 * fixed-size arrays indexed by slot, where type 0 or an inactive flag marks a free slot. Each
 * stage is driven by two integer scripts that advance together every 17 ticks, and the stage
 * number is kept in a record store for the continue option.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

/**
 * Implements Runnable so gameThread can drive run. The CommandListener callback is empty, and all
 * input arrives through keyPressed and keyReleased.
 */
public final class TankGameCanvas extends Canvas
        implements Runnable, CommandListener {

    /**
     * Selects which screen state 98 draws: 0 is the yes/no exit prompt, and once soft-left raises
     * it the second screen with the exit link text appears. No method here sets it back to 0.
     */
    private int exitStage;
    private int frameCounter;
    private Image lifeBloodImage;
    private int showNotifyCount;
    private Image eobImages[] = new Image[8];
    private Image arrowImage;
    /**
     * Set when the enemy script reaches its 1111 end marker. It stops background scrolling, the
     * downward drift of ground objects and drops, and any further script steps, while enemies keep
     * moving. resetLevel clears it.
     */
    private boolean scriptFinished;
    /**
     * Tank hit points. A tank pickup sets 10, each death while inTank takes one point here instead
     * of a life, and drawPlayer plays the explosion and leaves the tank once it reaches 0. paint
     * draws it as fill bars along the bottom edge.
     */
    private int shieldLeft;
    private Image tankIconImage;
    private Image hitEffectImages[] = new Image[3];
    /**
     * Position of the tank pickup, which paint draws centred here. State 7 places it far above the
     * screen (y = -2 * screenHeight, so -640 in stages 1 and 3 and -740 in stage 2), and paint
     * moves it down one pixel per repaint unless a ground object blocks the player, so it arrives
     * after about 640 repaints.
     */
    private int tankPickupX;
    private int tankPickupY;
    /**
     * Becomes false once the pickup is collected or has fallen past screenHeight + 47.
     */
    private boolean tankPickupActive;
    private Image itemImages[] = new Image[3];
    private Image itemFlashImages[] = new Image[3];
    /**
     * Guards the one-time placement of a stage's opening ground objects and tank pickup in state
     * 7, since that state runs for many ticks. resetLevel clears it for the next stage.
     */
    private boolean stageObjectsSpawned;
    /**
     * Draw order during play: true draws the player before the enemies that share its row, false
     * after them. run sets it each tick from the enemies' bottom edges.
     */
    private boolean drawPlayerFirst;
    /**
     * True while the player drives the tank. Bullets become kind 4, horizontal movement doubles
     * and vertical movement halves, contact destroys most enemies and ground objects, the hit
     * boxes grow, and deaths cost shieldLeft instead of lives.
     */
    private boolean inTank;
    /**
     * Fire direction from keys 1 and 3: 0 straight up, 1 up and left, 2 up and right. Releasing
     * the key, or pressing fire during play, sets it back to 0.
     */
    private int attackDirection;
    /**
     * Set by checkCollisions when the player touches a blocking ground object from that side.
     * handleInput then pushes the player 3 pixels the opposite way instead of moving. run clears
     * all four at the start of each play tick before checkCollisions recomputes them.
     */
    private boolean blockedLeft;
    private boolean blockedRight;
    private boolean blockedUp;
    private boolean blockedDown;
    /**
     * True while the player touches a blocking ground object. For that tick and the next repaint
     * it halts background scrolling, ground-object and drop drift, the tank pickup, the descent of
     * several enemy types, and the spawn scripts.
     */
    private boolean obstacleHit = false;
    private Image z0Images[] = new Image[5];
    private Image z1Images[] = new Image[5];
    private Image z2Images[] = new Image[2];
    private Image z3Images[] = new Image[2];
    private Image z4Images[] = new Image[2];
    private Image z5Images[] = new Image[3];
    private Image z60Images[] = new Image[1];
    private Image z70Images[] = new Image[1];
    private Image z8Images[] = new Image[2];
    private Image z90Images[] = new Image[1];
    private Image z100Images[] = new Image[1];
    private Image z11Images[] = new Image[2];
    private Image z12Images[] = new Image[2];
    private Image z13Images[] = new Image[2];
    private Image z14Images[] = new Image[2];
    private Image z15Images[] = new Image[2];
    private Image playerImages[] = new Image[8];
    /**
     * musicStarted records whether the MIDI player was last started; musicPlayerReady turns false
     * once hideNotify or an exit path has closed the player. The next unpaused play tick, or
     * soft-right on the menu, rebuilds it with reloadMusic before startMusic.
     */
    private boolean musicStarted = true;
    private boolean musicPlayerReady = true;
    /**
     * One background per stage, indexed by stage - 1. Stage loading releases the previous stage's
     * image before it loads the next, so only one is kept.
     */
    private Image bgImages[] = new Image[4];
    /**
     * Item drops share the enemy slot index: when enemy i dies with a drop type, drop i starts at
     * its position. Until that drop is collected or falls off, dropType[i] stays non-zero and
     * spawnEnemy skips slot i.
     */
    private int dropFrame[] = new int[20];
    private int dropX[] = new int[20];
    private int dropY[] = new int[20];
    private boolean dropActive[] = new boolean[20];
    private int dropType[] = new int[20];
    /**
     * Set by key 3. On its next call handleInput steps menuSelection 0 to 1 to 2 and back to 0,
     * whatever the state, and then clears the flag.
     */
    private boolean cycleSelection;
    private Image lifeFillImage;
    private Image numberImage;
    /**
     * Repaint counters for animations: [0] idle, [1] facing left and [2] facing right player
     * frames, and [5] the life icon. Each wraps itself back to 0 in drawPlayer or paint.
     */
    private int animTicks[] = new int[6];
    private int bulletFrameA[] = new int[20];
    private int bulletFrameB[] = new int[20];
    private boolean allStagesCleared;
    private Image lifeIconImages[] = new Image[3];
    private int stageTimers[] = new int[20];
    /**
     * Counts repaints for two animations: the tank explosion once shieldLeft reaches 0 (reset to 0
     * when the player leaves the tank) and the blinking fallen sprite after lives reach 0.
     */
    private int playerAnimTicks = 0;
    private Image fontStripImage;
    private Image cursorImage;
    /**
     * Set by the right soft key during play or by hideNotify. In states 2 and 8 paint shows only a
     * pause banner, and in state 8 run skips all game logic except stopping the music.
     */
    private boolean paused = false;
    private boolean cursorBlink;
    /**
     * Counts run ticks in every state, incremented after handleInput. The logo screens of state 6
     * are timed by it, keyPressed jumps it to 20 or 40 to skip ahead, and the tank pickup arrow
     * blinks on its multiples of 4.
     */
    private int tickCount = 0;
    private Image netImage;
    private Image sponsorImage;
    private Font boldFont;
    private boolean inGameMenu;
    private InputStream midiStream;
    private static Player bgMusicPlayer;
    /**
     * Starts false, so no music plays until the sound option is toggled on from one of the menus.
     */
    protected boolean soundEnabled = false;
    /**
     * Set together with gameOver when a death happens with no lives left. It blocks movement and
     * the fallen-sprite blink; newGame and continueGame clear it.
     */
    private boolean playerDead = false;
    /**
     * Lets drawPlayer blink the fallen sprite once lives reach 0. New games, continues and the
     * last life lost set it again.
     */
    private boolean deathBlink = true;
    /**
     * Per-slot frame counters for drawEnemy. anim1 is shared by types 1, 13, 14 and 15, and anim5
     * by types 5, 7 and 16; a slot holds one enemy at a time, so sharing by slot works.
     */
    private int anim1[] = new int[20];
    private int anim2[] = new int[20];
    private int anim3[] = new int[20];
    private int anim4[] = new int[20];
    private int anim5[] = new int[20];
    private int anim6[] = new int[20];
    private Image explosionImages[] = new Image[7];
    /**
     * Weapon tier 1 to 4, changed only by drops and reset by newGame and continueGame. Levels 3
     * and 4 fire a three-bullet fan; even levels use bullet kind 1 and deal one extra damage per
     * hit in updateBullets. It carries over to the next stage.
     */
    private int weaponLevel = 1;
    /**
     * Only entries 0 and 1 are read: the vertical positions of the two stacked copies of the stage
     * background.
     */
    private int scrollOffsets[] = new int[10];
    private MainMidlet midlet;
    Thread gameThread;
    private int screenWidth;
    private int screenHeight;
    private int fontHeight = Font.getDefaultFont().getHeight();
    /**
     * Integer direction components in the range -10 to 10, read by index for radial shots. The
     * boss fans use indices 0, 2, up to 16 (k << 1 for k below 9) and the shell fragments use 1,
     * 5, up to 29. For example index 16 gives cosTable -10 and sinTable 0.
     */
    private static int[] cosTable = {10, 10, 9, 8, 7, 6, 3, 2, 0, -2, -3, -6, -7, -8, -9, -10, -10, -10, -9, -8, -7, -6, -3, -2, 0, 2, 3, 6, 7, 8, 9, 10, 10, 10, 9, 8, 7, 6, 3, 2};
    private static int[] sinTable = {0, -2, -3, -6, -7, -8, -9, -10, -10, -10, -9, -8, -7, -6, -3, -2, 0, 2, 3, 6, 7, 8, 9, 10, 10, 10, 9, 8, 7, 6, 3, 2, 0, -2, -3, -6, -7, -8, -9, -10};
    /**
     * Current screen. States used here: 0 first load, 1 timed splash, 2 title or in-game menu, 5
     * credits, 6 logo screens (the start state), 7 stage load, 8 play, 9 all stages cleared, 10
     * help, 15 stage clear, 97 return-to-title prompt, 98 exit screens, 99 link prompt. Changes go
     * through setGameState so per-state counters reset.
     */
    private static int gameState = 6;
    /**
     * Minimum milliseconds between ticks in run. setGameState puts it back to 100, giving at most
     * about ten ticks per second.
     */
    private static int frameDelay = 100;
    /**
     * Ticks spent in the current loading state. State 0 loads during steps 1 to 22, and state 7
     * loads during steps 1 to 22 and starts play at 23. setGameState zeroes it, and paint derives
     * both progress-bar widths from it.
     */
    private static int loadProgress = 0;
    /**
     * Held-key bitmask: 0x40000 up or 2, 0x100000 left or 4, 0x400000 right or 6, 0x1000000 down
     * or 8, 0x200000 fire or 5, 0x20000 key 1, 0x80000 key 3, 0x2000000 key 9, plus bits for 0, *
     * and #. keyPressed sets a bit and clears the opposite direction's bit, keyReleased clears it,
     * and hideNotify zeroes the whole mask.
     */
    private static int keyPad = 0;
    private static int gameAction = 0;
    /**
     * One-shot press flags set in keyPressed and consumed once by handleInput. leftPressed and
     * rightPressed are also set again every play tick while that direction is held, so the firing
     * code and drawPlayer can read them as the held direction.
     */
    private static boolean softLeftPressed = false;
    private static boolean softRightPressed = false;
    private static boolean firePressed = false;
    private static boolean upPressed = false;
    private static boolean downPressed = false;
    private static boolean leftPressed = false;
    private static boolean rightPressed = false;
    private static int splashTimer = 0;
    /**
     * Ticks since stageCleared was set. At 15, run leaves play for state 15, or for state 9 when
     * allStagesCleared is set.
     */
    private static int stageClearTimer = 0;
    /**
     * Highlighted option. The title menu uses 0 to 6 and the in-game menu 0 to 4. setGameState
     * resets it to 0 for every state except 8, and keys pressed during play can still move it.
     */
    private static int menuSelection = 0;
    private static Image titleImage;
    private Image tshotImages[] = new Image[6];
    private Image eshotImages[] = new Image[10];
    /**
     * Cleared by checkCollisions on a fatal hit and restored on the next play tick while lives
     * remain. Several hits in one tick only clear it once, so they cost a single life.
     */
    private static boolean playerAlive = true;
    private static int respawnCounter = 0;
    private static int playerX;
    private static int playerY;
    private static int playerDX;
    private static int playerDY;
    /**
     * Ticks of invulnerability after a respawn. While it is odd the player sprite is skipped,
     * which makes it blink. In the tank it also skips enemy and ground-object contact, and in both
     * forms it skips shot hits; contact with enemy types 5 and 6 on foot does not test it.
     */
    private static int invulnTimer = 0;
    private static int blinkTimer = 0;
    /**
     * Ticks until the next automatic volley; firing needs no key. run decrements it on each play
     * tick while the player is alive with lives left, fires when it reaches 0, and reloads it with
     * 3, 4 or 5.
     */
    private static int fireCooldown;
    /**
     * Player bullet pool of 20 slots, parallel to bulletKind, bulletX, bulletY, bulletDx and
     * bulletDy.
     */
    private static boolean[] bulletActive = new boolean[20];
    private int bulletKind[] = new int[20];
    private int bulletX[] = new int[20];
    private int bulletY[] = new int[20];
    private int bulletDx[] = new int[20];
    private int bulletDy[] = new int[20];
    private int spawnTimer;
    /**
     * Enemy slots, 20 wide. enemyType 0 is a free slot; a non-zero type with enemyAlive false is a
     * slot playing its death animation until enemyDeathFrame reaches 10.
     */
    private int enemyType[] = new int[20];
    private boolean enemyAlive[] = new boolean[20];
    private int enemyHp[] = new int[20];
    private int enemyX[] = new int[20];
    private int enemyY[] = new int[20];
    private int enemyWidth[] = new int[20];
    private int enemyHeight[] = new int[20];
    /**
     * enemyPhase, enemySubState, enemyTimer and enemyShotTimer are per-type counters in
     * updateEnemies whose meaning differs by type. Several are reset to negative values after a
     * shot so the next shot waits longer than the threshold alone would give.
     */
    private int enemyPhase[] = new int[20];
    private int enemySubState[] = new int[20];
    private int enemyTimer[] = new int[20];
    private int enemyShotTimer[] = new int[20];
    private int enemyDeathFrame[] = new int[20];
    private int enemyScore[] = new int[20];
    /**
     * Movement mode read by updateEnemies and drawEnemy: 5 entering (set at spawn), 0 holding or
     * creeping down, 1 moving left, 2 moving right, and 4 a boss standing at an edge firing
     * shells.
     */
    private int enemyMode[] = new int[20];
    private boolean enemyHitFlag[] = new boolean[20];
    private int enemyHitAnim[] = new int[20];
    /**
     * Ground-object slots, 20 wide, which drift down with the background. turretType 0 is free;
     * turretHp at or below 0 leaves a wreck image for most types and stops both bullet hits and
     * on-foot blocking.
     */
    private int turretType[] = new int[20];
    private boolean turretActive[] = new boolean[20];
    private int turretHp[] = new int[20];
    private int turretX[] = new int[20];
    private int turretY[] = new int[20];
    private int turretWidth[] = new int[20];
    private int turretHeight[] = new int[20];
    private boolean turretHitFlag[] = new boolean[20];
    private int turretAnim[] = new int[20];
    private int turretHitAnim[] = new int[20];
    /**
     * Enemy shot pool of 50 slots. shotType selects movement in updateShots, the image in
     * drawShots and the hit size in checkCollisions, whose tables cover types 0 to 6.
     */
    private boolean shotActive[] = new boolean[50];
    private int shotType[] = new int[50];
    private int shotX[] = new int[50];
    private int shotY[] = new int[50];
    private int shotDx[] = new int[50];
    private int shotDy[] = new int[50];
    private int shotFrame[] = new int[50];
    private int shotTimer[] = new int[50];
    /**
     * Current stage, starting at 1. run holds scripts, backgrounds and opening layouts for stages
     * 1 to 3; saveRecord stores the number and loadRecord reads it back.
     */
    private static int stage = 1;
    /**
     * Score, capped at 99999999 by addScore; the HUD shows its low six digits. highScore follows
     * it in memory and is not written to the record store.
     */
    private static int score = 0;
    private static int highScore = 0;
    private static int killCount = 0;
    /**
     * Lives, set to 10 by resetLevel at the start of every stage and drawn as one bar each. Health
     * drops add 3, up to 10.
     */
    private static int lives;
    private static boolean stageCleared = false;
    private static boolean gameOver = false;
    /**
     * Position in the current stage's enemy script; it stops on the 1111 entry. turretScriptIndex
     * walks the ground-object script and jumps back to 1 on 77.
     */
    private static int scriptIndex = 0;
    private static int turretScriptIndex = 0;
    /**
     * Ticks left for the stage-start banner; resetLevel sets it to 20.
     */
    private static int stageBannerTimer = 0;
    /**
     * Ticks since game over; when it reaches 50, run returns to the title menu.
     */
    private static int endTimer = 0;
    private static int helpPage = 0;
    /**
     * Scratch result of aimVelocity shared by every aimed shot; each caller reads it right after
     * the call.
     */
    private static int[] aimVector = new int[2];
    /**
     * In-game menu labels. paint draws only the first five, and while sound is on index 5 replaces
     * index 3 so that row names the other sound setting.
     */
    private String[] menuLabels = {"返回游戏", "保存游戏", "返回主菜单", "声音开启", "游戏帮助", "声音关闭"};
    private Image splashImage;
    /**
     * Message flags shown by paint on the menus: saveSucceeded for up to 10 repaints, and
     * noSaveRecord together with loadRequested for up to 20. messageTimer counts those repaints,
     * and paint clears the flags when it runs out.
     */
    private boolean saveSucceeded;
    private boolean noSaveRecord;
    private int messageTimer;
    private boolean loadRequested;

    /**
     * Builds the canvas in full-screen mode and prepares the MIDI player from the /1.mid resource.
     * screenWidth and screenHeight are fixed at 240x320 rather than read from the canvas, and most
     * layout, clamping and off-screen limits use them. The thread is only constructed here; run
     * does nothing until gameThread.start() is called.
     */
    public TankGameCanvas(Display display, MainMidlet midlet) {
        setFullScreenMode(true);
        screenWidth = 240;
        screenHeight = 320;
        musicPlayerReady = true;
        try {
            // A failure to open the stream or create the player is only printed, and bgMusicPlayer
            // keeps whatever it held before. The player is static, so every canvas shares it.
            midiStream = getClass().getResourceAsStream("/1.mid");
            bgMusicPlayer = Manager.createPlayer(midiStream, "audio/midi");
        } catch (MediaException e) {
            System.out.println(e.toString());
        } catch (IOException e) {
            System.out.println("2");
        }
        for (int i = 0; i < 10; i++) {
            scrollOffsets[i] = 0;
        }
        this.midlet = midlet;
        gameThread = new Thread(this);
    }

    /**
     * Loads /shou.png anew on each call and draws it at the top-left corner. States 98 and 99 call
     * it from every repaint, so the image is reread each frame they are shown.
     */
    private void drawSplash(Graphics graphics) {
        try {
            splashImage = Image.createImage("/shou.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        graphics.drawImage(splashImage, 0, 0, 0);
    }

    /**
     * Draws the screen selected by gameState. It is not drawing only: in state 8 it scrolls the
     * background and calls updateTurrets and updateDrops, so those move once per repaint rather
     * than once per tick, and in states 2 and 6 it clears message flags or changes state.
     */
    public final void paint(Graphics graphics) {
        graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        switch (gameState) {
            // First-load screen. The bar width is (loadProgress - 6) * 99 / 16 + 1: 1 pixel at
            // step 6 and 100 at step 22, e.g. step 14 gives 8 * 99 / 16 + 1 = 50. Before step 6
            // the width is zero or negative, which fillRect draws as nothing.
            case 0:
                graphics.setColor(0xFFFFFF);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(0);
                graphics.drawString("载入中...", screenWidth / 2, (getHeight() - 48) / 2 + 48 + 10 + 8, Graphics.TOP | Graphics.HCENTER);
                graphics.setColor(0x808080);
                graphics.drawRect((getWidth() - 100) / 2, (getHeight() - 48) / 2 + 48 + 10, 100, 6);
                graphics.setColor(0xFFFFFF);
                graphics.setColor(50000);
                graphics.fillRect((getWidth() - 100) / 2 + 1, (getHeight() - 48) / 2 + 48 + 11, (loadProgress - 6) * 99 / 16 + 1, 5);
                graphics.setColor(0xFFFFFF);
                return;
            // Title screen or, with inGameMenu set, the in-game menu. While paused only a banner
            // is drawn. With sound on, each repaint here sets the player to loop indefinitely and
            // calls start.
            case 2:
                if (!paused) {
                    if (soundEnabled) {
                        try {
                            bgMusicPlayer.setLoopCount(-1);
                            bgMusicPlayer.start();
                        } catch (Exception e) {
                        }
                    }
                    try {
                        // Title images load lazily on the first repaint. z13Images are also the
                        // sprites of boss types 13 and 14, so later stage loading finds them
                        // already present.
                        if (titleImage == null) {
                            titleImage = Image.createImage("/title.png");
                        }
                        if (cursorImage == null) {
                            cursorImage = Image.createImage("/imgjt.png");
                        }
                        if (fontStripImage == null) {
                            fontStripImage = Image.createImage("/imgfont.png");
                        }
                        for (int i = 0; i < z13Images.length; i++) {
                            if (z13Images[i] == null) {
                                z13Images[i] = Image.createImage("/z13" + i + ".png");
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
                    graphics.setClip(0, 0, getWidth(), getHeight());
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    frameCounter++;
                    if (!inGameMenu) {
                        // cursorBlink flips on every repaint, so the arrows show on alternate
                        // frames. The left clip at x 80 shows the cursor image's first 8 columns;
                        // the right clip at x 151, with the image drawn 8 pixels further left at
                        // 143, shows its next 8 columns.
                        cursorBlink = !cursorBlink;
                        if (cursorBlink) {
                            graphics.setClip(80, screenHeight - 30 - 4, 8, 13);
                            graphics.drawImage(cursorImage, 80, screenHeight - 30 - 4, Graphics.TOP | Graphics.LEFT);
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setClip((screenWidth - 53) / 2 + 53 + 1 + 4, screenHeight - 30 - 4, 8, 13);
                            graphics.drawImage(cursorImage, (screenWidth - 53) / 2 + 53 + 1 + 4 - 8, screenHeight - 30 - 4, Graphics.TOP | Graphics.LEFT);
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                        }
                        // The menu labels are stacked in one strip; each option shows a 13-pixel slice of it
                        switch (menuSelection) {
                            // Strip offsets per selection in 13-pixel rows: 0 shows row 0, 1 row 8
                            // (104 / 13), 2 row 2, 3 row 1, 4 row 3, 5 row 5 with sound on or row
                            // 4 with it off, and 6 row 6. The visible box is 53 x 13 at (93, 286).
                            case 0:
                                graphics.setClip((screenWidth - 53) / 2, screenHeight - 30 - 4, 53, 13);
                                graphics.drawImage(fontStripImage, (screenWidth - 53) / 2, screenHeight - 30 - 4, Graphics.TOP | Graphics.LEFT);
                                graphics.setClip(0, 0, screenWidth, screenHeight);
                                break;
                            case 1:
                                graphics.setClip((screenWidth - 53) / 2, screenHeight - 30 - 4, 53, 13);
                                graphics.drawImage(fontStripImage, (screenWidth - 53) / 2, screenHeight - 30 - 4 - 104, Graphics.TOP | Graphics.LEFT);
                                graphics.setClip(0, 0, screenWidth, screenHeight);
                                break;
                            case 2:
                                graphics.setClip((screenWidth - 53) / 2, screenHeight - 30 - 4, 53, 13);
                                graphics.setColor(255, 0, 0);
                                graphics.drawImage(fontStripImage, (screenWidth - 53) / 2, screenHeight - 30 - 4 - 26, Graphics.TOP | Graphics.LEFT);
                                graphics.setClip(0, 0, screenWidth, screenHeight);
                                break;
                            case 3:
                                graphics.setClip((screenWidth - 53) / 2, screenHeight - 30 - 4, 53, 13);
                                graphics.drawImage(fontStripImage, (screenWidth - 53) / 2, screenHeight - 30 - 4 - 13, Graphics.TOP | Graphics.LEFT);
                                graphics.setClip(0, 0, screenWidth, screenHeight);
                                break;
                            case 4:
                                graphics.setClip((screenWidth - 53) / 2, screenHeight - 30 - 4, 53, 13);
                                graphics.drawImage(fontStripImage, (screenWidth - 53) / 2, screenHeight - 30 - 4 - 39, Graphics.TOP | Graphics.LEFT);
                                graphics.setClip(0, 0, screenWidth, screenHeight);
                                break;
                            case 5:
                                if (soundEnabled) {
                                    graphics.setClip((screenWidth - 53) / 2, screenHeight - 30 - 4, 53, 13);
                                    graphics.drawImage(fontStripImage, (screenWidth - 53) / 2, screenHeight - 30 - 4 - 65, Graphics.TOP | Graphics.LEFT);
                                    graphics.setClip(0, 0, screenWidth, screenHeight);
                                    break;
                                }
                                graphics.setClip((screenWidth - 53) / 2, screenHeight - 30 - 4, 53, 13);
                                graphics.drawImage(fontStripImage, (screenWidth - 53) / 2, screenHeight - 30 - 4 - 52, Graphics.TOP | Graphics.LEFT);
                                graphics.setClip(0, 0, screenWidth, screenHeight);
                                break;
                            case 6:
                                graphics.setClip((screenWidth - 53) / 2, screenHeight - 30 - 4, 53, 13);
                                graphics.drawImage(fontStripImage, (screenWidth - 53) / 2, screenHeight - 30 - 4 - 78, Graphics.TOP | Graphics.LEFT);
                                graphics.setClip(0, 0, screenWidth, screenHeight);
                                break;
                            default:
                                break;
                        }
                        // After a load attempt with no record, this notice covers the menu for 20
                        // repaints. Once it expires, or when no load was asked, the flags and
                        // timer are reset here, so the notice returns only after another failed
                        // load.
                        if (noSaveRecord && messageTimer < 20 && loadRequested) {
                            messageTimer++;
                            graphics.setColor(0, 0, 0);
                            graphics.fillRect(0, screenHeight / 2 - 15, screenWidth, 30);
                            graphics.setColor(255, 255, 255);
                            graphics.drawString("无记录,将自动返回", screenWidth / 2, screenHeight / 2 - 10, Graphics.TOP | Graphics.HCENTER);
                            return;
                        }
                        loadRequested = false;
                        noSaveRecord = false;
                        messageTimer = 0;
                        return;
                    }
                    // In-game menu: labels 0 to 4 at x 93 and y = 50 + 20 * i in white, then the
                    // selected one redrawn in yellow. Row 3 uses menuLabels[5] while sound is on,
                    // and the bottom-left label marks the left soft key.
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    for (int i = 0; i < menuLabels.length - 1; i++) {
                        graphics.setColor(0xFFFFFF);
                        if (soundEnabled && i == 3) {
                            graphics.drawString(menuLabels[5], (screenWidth - 53) / 2, 50 + i * 20, 0);
                        } else {
                            graphics.drawString(menuLabels[i], (screenWidth - 53) / 2, 50 + i * 20, 0);
                        }
                    }
                    graphics.setColor(0xFFFFFF);
                    graphics.drawString("确定", 0, screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
                    switch (menuSelection) {
                        case 0:
                            graphics.setColor(255, 255, 0);
                            graphics.drawString(menuLabels[menuSelection], (screenWidth - 53) / 2, 50 + menuSelection * 20, 0);
                            break;
                        case 1:
                            graphics.setColor(255, 255, 0);
                            graphics.drawString(menuLabels[menuSelection], (screenWidth - 53) / 2, 50 + menuSelection * 20, 0);
                            break;
                        case 2:
                            graphics.setColor(255, 255, 0);
                            graphics.drawString(menuLabels[menuSelection], (screenWidth - 53) / 2, 50 + menuSelection * 20, 0);
                            break;
                        case 3:
                            graphics.setClip((screenWidth - 53) / 2, 50 + menuSelection * 20, 100, 20);
                            if (soundEnabled) {
                                graphics.setColor(255, 255, 0);
                                graphics.drawString(menuLabels[5], (screenWidth - 53) / 2, 50 + menuSelection * 20, 0);
                                break;
                            }
                            graphics.setColor(255, 255, 0);
                            graphics.drawString(menuLabels[menuSelection], (screenWidth - 53) / 2, 50 + menuSelection * 20, 0);
                            break;
                        case 4:
                            graphics.setColor(255, 255, 0);
                            graphics.drawString(menuLabels[menuSelection], (screenWidth - 53) / 2, 50 + menuSelection * 20, 0);
                            break;
                        default:
                            break;
                    }
                    // The save confirmation stays up for 10 repaints, after which paint clears
                    // saveSucceeded and messageTimer.
                    if (saveSucceeded && messageTimer < 10) {
                        messageTimer++;
                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, screenHeight / 2 - 15, screenWidth, 30);
                        graphics.setColor(255, 255, 255);
                        graphics.drawString("记录成功", screenWidth / 2, screenHeight / 2 - 10, Graphics.TOP | Graphics.HCENTER);
                        return;
                    }
                    saveSucceeded = false;
                    messageTimer = 0;
                    return;
                }
                // Paused title or menu: only a banner strip is drawn, without clearing the rest of
                // the screen first.
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, screenHeight / 2 - 15, screenWidth, 30);
                graphics.setColor(255, 255, 255);
                graphics.drawString("暂停游戏，右软键返回", screenWidth / 2, screenHeight / 2 - 10, Graphics.TOP | Graphics.HCENTER);
                return;
            // Credits screen: fixed lines of text every 19 pixels and a back label at the bottom
            // right; soft-right returns to state 2.
            case 5:
                graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(255, 255, 255);
                graphics.drawString("", screenWidth / 2, 3, Graphics.TOP | Graphics.HCENTER);
                graphics.drawString("CS反恐特种部队", screenWidth / 2, 39, Graphics.TOP | Graphics.HCENTER);
                graphics.drawString("开发商：星河互动", screenWidth / 2, 58, Graphics.TOP | Graphics.HCENTER);
                graphics.drawString("联系方式：", screenWidth / 2, 77, Graphics.TOP | Graphics.HCENTER);
                graphics.drawString("010-00000000", screenWidth / 2, 96, Graphics.TOP | Graphics.HCENTER);
                graphics.drawString("support", screenWidth / 2, 115, Graphics.TOP | Graphics.HCENTER);
                graphics.drawString("@mail.example", screenWidth / 2, 134, Graphics.TOP | Graphics.HCENTER);
                graphics.drawString("星河互动(示例)信息技术", screenWidth / 2, 153, Graphics.TOP | Graphics.HCENTER);
                graphics.drawString("有限公司为<CS反恐特", screenWidth / 2, 172, Graphics.TOP | Graphics.HCENTER);
                graphics.drawString("种部队>的软件著作权人", screenWidth / 2, 191, Graphics.TOP | Graphics.HCENTER);
                graphics.drawString("返回", screenWidth - 45, screenHeight - 19, 0);
                return;
            // Logo sequence timed by tickCount: the first image for ticks 0 to 19, the second for
            // 20 to 39, then at 40 or 41 the first-load state 0. A key press jumps tickCount to
            // the next boundary. Only a repaint at tick 42 or later in this state releases the
            // logo images and goes straight to the title.
            case 6:
                try {
                    if (netImage == null) {
                        netImage = Image.createImage("/net.png");
                    }
                    if (sponsorImage == null) {
                        sponsorImage = Image.createImage("/sp.png");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
                graphics.setFont(boldFont);
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                if (tickCount < 20) {
                    graphics.setColor(255, 0, 0);
                    graphics.drawString("", getWidth() / 2, getHeight() - 30, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawImage(netImage, (getWidth() - netImage.getWidth()) / 2, (getHeight() - netImage.getHeight()) / 2, 0);
                    return;
                }
                if (tickCount < 40) {
                    graphics.setColor(255, 0, 0);
                    graphics.drawString("", getWidth() / 2, getHeight() - 30, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawImage(sponsorImage, (getWidth() - sponsorImage.getWidth()) / 2, (getHeight() - sponsorImage.getHeight()) / 2, 0);
                    return;
                }
                if (tickCount < 42) {
                    setGameState(0);
                    return;
                }
                netImage = null;
                sponsorImage = null;
                System.gc();
                setGameState(2);
                return;
            // Stage-load screen. The gray text and frame drawn one pixel lower form a shadow under
            // the white ones. The bar width loadProgress * 99 / 23 reaches 99 at step 23; e.g.
            // step 10 gives 990 / 23 = 43.
            case 7:
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth + 1, screenHeight + 1);
                graphics.setColor(0x808080);
                graphics.drawString("请稍等", screenWidth / 2, screenHeight / 2 - 5 + 1 - 2 - fontHeight + 1, Graphics.TOP | Graphics.HCENTER);
                graphics.setColor(0xFFFFFF);
                graphics.drawString("请稍等", screenWidth / 2, screenHeight / 2 - 5 + 1 - 2 - fontHeight, Graphics.TOP | Graphics.HCENTER);
                graphics.setColor(0x808080);
                graphics.drawRect(screenWidth / 2 - 50 + 1, screenHeight / 2 - 5 + 1, 101, 7);
                graphics.setColor(0xFFFFFF);
                graphics.drawRect(screenWidth / 2 - 50, screenHeight / 2 - 5, 101, 7);
                graphics.setColor(50000);
                graphics.fillRect(screenWidth / 2 - 50 + 1, screenHeight / 2 - 5 + 1, loadProgress * 99 / 23, 6);
                graphics.setColor(0xFFFFFF);
                return;
            // Play screen. Layers go background, ground objects, bullets and drops, then enemies
            // and the player sorted by row, then enemy shots and the HUD on top.
            case 8:
                if (!paused) {
                    graphics.setColor(255, 255, 255);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    // Two copies of the stage background stack vertically. Both offsets start at
                    // 0, putting copy A at 0 and copy B at -320, and each unblocked repaint moves
                    // both down a pixel. After 320 repaints A wraps to -320 while B sits at 0;
                    // after 640 offset 1 wraps to 0, so the pair repeats every 640 repaints with
                    // no gap.
                    graphics.drawImage(bgImages[stage - 1], 0, scrollOffsets[0], Graphics.TOP | Graphics.LEFT);
                    graphics.drawImage(bgImages[stage - 1], 0, scrollOffsets[1] - screenHeight, Graphics.TOP | Graphics.LEFT);
                    // Scrolling stops while a ground object blocks the player or after the enemy
                    // script ends, so the boss fight is played on a still background.
                    if (gameState == 8 && !obstacleHit && !scriptFinished) {
                        scrollOffsets[0]++;
                        scrollOffsets[1]++;
                    }
                    if (scrollOffsets[0] >= screenHeight) {
                        scrollOffsets[0] = -screenHeight;
                    }
                    if (scrollOffsets[1] - screenHeight >= screenHeight) {
                        scrollOffsets[1] = 0;
                    }
                    // updateTurrets runs here rather than in run, so ground objects drift once per
                    // repaint in step with the background they sit on.
                    updateTurrets();
                    drawPlayerBullets(graphics);
                    drawTurrets(graphics);
                    drawPlayerBullets(graphics);
                    drawDrops(graphics);
                    updateDrops();
                    // Tank pickup collection: the box [tankPickupX, +40) x [tankPickupY, +11)
                    // against the player box [playerX, +20) x [playerY, +25). E.g. pickup x 30 and
                    // player x 55: 30 < 75 and 70 > 55, so x overlaps. Collecting it puts the
                    // player in the tank with a full shield of 10.
                    if (tankPickupActive && tankPickupX < playerX + 20 && tankPickupX + 40 > playerX && tankPickupY < playerY + 25 && tankPickupY + 11 > playerY) {
                        tankPickupActive = false;
                        inTank = true;
                        shieldLeft = 10;
                    }
                    // The pickup drifts down except while a ground object blocks the player, and
                    // is dropped once it passes screenHeight + 47.
                    if (tankPickupActive && !obstacleHit) {
                        tankPickupY++;
                    }
                    if (tankPickupY > screenHeight + 47) {
                        tankPickupActive = false;
                    }
                    if (tankPickupActive) {
                        graphics.drawImage(playerImages[6], tankPickupX, tankPickupY, Graphics.HCENTER | Graphics.VCENTER);
                        // The arrow above the pickup shows only while tickCount is a multiple of
                        // 4.
                        if (tickCount % 4 == 0) {
                            graphics.drawImage(arrowImage, tankPickupX, tankPickupY - 16, Graphics.HCENTER | Graphics.VCENTER);
                        }
                    }
                    // Draw row by row so sprites lower on screen overlap the ones above them
                    for (int y = 0; y < screenHeight; y++) {
                        // Only rows 0 to screenHeight - 1 are scanned, so enemies still above the
                        // top edge at negative y (script spawns start between -8 and -48) are not
                        // drawn until they reach row 0.
                        if (!drawPlayerFirst) {
                            for (int i = 0; i < 20; i++) {
                                if (enemyType[i] != 0 && enemyY[i] == y) {
                                    drawEnemy(i, graphics);
                                }
                            }
                            if (playerY == y) {
                                drawPlayer(graphics);
                            }
                        } else {
                            if (playerY == y) {
                                drawPlayer(graphics);
                            }
                            for (int i = 0; i < 20; i++) {
                                if (enemyType[i] != 0 && enemyY[i] == y) {
                                    drawEnemy(i, graphics);
                                }
                            }
                        }
                    }
                    drawShots(graphics);
                    // Life icon animation: even invulnTimer cycles icons 0 and 1, odd cycles icons
                    // 1 and 2. animTicks[5] runs 1 to 6 and resets, giving each icon 3 repaints of
                    // a 6-repaint loop.
                    if ((invulnTimer & 1) == 0) {
                        animTicks[5]++;
                        if (animTicks[5] < 3) {
                            graphics.drawImage(lifeIconImages[0], 0, 0, 0);
                        } else if (animTicks[5] < 6) {
                            graphics.drawImage(lifeIconImages[1], 0, 0, 0);
                        } else {
                            graphics.drawImage(lifeIconImages[0], 0, 0, 0);
                            animTicks[5] = 0;
                        }
                    } else {
                        animTicks[5]++;
                        if (animTicks[5] < 3) {
                            graphics.drawImage(lifeIconImages[1], 0, 0, 0);
                        } else if (animTicks[5] < 6) {
                            graphics.drawImage(lifeIconImages[2], 0, 0, 0);
                        } else {
                            graphics.drawImage(lifeIconImages[1], 0, 0, 0);
                            animTicks[5] = 0;
                        }
                    }
                    graphics.drawImage(lifeBloodImage, 28, 1, 0);
                    // One bar per life, 4 pixels apart from x 34, so the tenth bar starts at x 70.
                    // The tank's shield uses the same bars along the bottom edge next to the tank
                    // icon.
                    for (int i = 0; i < lives; i++) {
                        graphics.drawImage(lifeFillImage, 34 + i * 4, 2, 0);
                    }
                    if (inTank) {
                        graphics.drawImage(tankIconImage, 1, screenHeight - 26, 0);
                        graphics.drawImage(lifeBloodImage, 28, screenHeight - 13, 0);
                        for (int i = 0; i < shieldLeft; i++) {
                            graphics.drawImage(lifeFillImage, 34 + i * 4, screenHeight - 12, 0);
                        }
                    }
                    // Six score digits, each an 8-pixel-wide slice of the number strip
                    int scoreX = screenWidth - 48;
                    // Each digit is cut from numberImage by drawing the strip shifted left by
                    // digit * 8 inside an 8-pixel clip. E.g. for score 123456 the first digit is
                    // 1, so the strip is drawn at x 184 and its columns 8 to 15 fill the clip at
                    // 192. Dividing by 100000 and taking % 10 keeps the display to the low six
                    // digits.
                    int digit = score / 100000 % 10;
                    graphics.setClip(scoreX, 1, 8, 10);
                    graphics.drawImage(numberImage, scoreX - (digit << 3), 1, 0);
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    digit = score / 10000 % 10;
                    graphics.setClip(scoreX + 8, 1, 8, 10);
                    graphics.drawImage(numberImage, scoreX + 8 - (digit << 3), 1, 0);
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    digit = score / 1000 % 10;
                    graphics.setClip(scoreX + 16, 1, 8, 10);
                    graphics.drawImage(numberImage, scoreX + 16 - (digit << 3), 1, 0);
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    digit = score / 100 % 10;
                    graphics.setClip(scoreX + 24, 1, 8, 10);
                    graphics.drawImage(numberImage, scoreX + 24 - (digit << 3), 1, 0);
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    digit = score / 10 % 10;
                    graphics.setClip(scoreX + 32, 1, 8, 10);
                    graphics.drawImage(numberImage, scoreX + 32 - (digit << 3), 1, 0);
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    digit = score % 10;
                    graphics.setClip(scoreX + 40, 1, 8, 10);
                    graphics.drawImage(numberImage, scoreX + 40 - (digit << 3), 1, 0);
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    // Game over shows its text over the still-drawn field; the break skips the
                    // stage banner. run returns to the title after 50 ticks.
                    if (gameOver) {
                        graphics.setColor(0x808080);
                        graphics.drawString("游戏结束", screenWidth / 2, screenHeight / 2 + 1, Graphics.TOP | Graphics.HCENTER);
                        graphics.setColor(0xFFFFFF);
                        graphics.drawString("游戏结束", screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
                        break;
                    }
                    // Stage banner, shown while stageBannerTimer counts down its 20 ticks at the
                    // start of each stage.
                    if (stageBannerTimer > 0) {
                        graphics.setColor(0x808080);
                        graphics.drawString("第" + stage + "关", screenWidth / 2 - 15, screenHeight / 2 + 1, Graphics.TOP | Graphics.LEFT);
                        graphics.drawString("开始", screenWidth / 2 - 12, screenHeight / 2 + 25, Graphics.TOP | Graphics.LEFT);
                        graphics.setColor(0xFFFFFF);
                        graphics.drawString("第" + stage + "关", screenWidth / 2 - 15, screenHeight / 2 + 1, Graphics.TOP | Graphics.LEFT);
                        graphics.drawString("开始", screenWidth / 2 - 12, screenHeight / 2 + 25, Graphics.TOP | Graphics.LEFT);
                    }
                    return;
                }
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, screenHeight / 2 - 9, screenWidth, 20);
                graphics.setColor(255, 255, 255);
                graphics.drawString("暂停游戏，右软键返回", screenWidth / 2, screenHeight / 2 - 8, Graphics.TOP | Graphics.HCENTER);
                return;
            // All stages cleared, reached 15 ticks after the type 16 enemy dies. Soft-left or fire
            // returns to the title menu.
            case 9:
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(0x808080);
                graphics.drawString("恭喜您！ 所有任务完成！", screenWidth / 2, screenHeight / 2 + 1, Graphics.TOP | Graphics.HCENTER);
                graphics.setColor(0xFFFFFF);
                graphics.drawString("恭喜您！ 所有任务完成！", screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
                break;
            // Help: page 0 lists the controls on every repaint. Soft-right steps back a page or
            // returns to state 2, which shows the title or the in-game menu depending on
            // inGameMenu.
            case 10:
                if (helpPage == 0) {
                    graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.setColor(255, 255, 255);
                    graphics.drawString("按键说明", screenWidth / 2, 3, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString("数字键1：向左攻击", screenWidth / 2, 39, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString("数字键3：向右攻击", screenWidth / 2, 58, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString("数字键5：正常攻击", screenWidth / 2, 77, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString("上方向键/2：上移", screenWidth / 2, 96, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString("左方向键/4：左移", screenWidth / 2, 115, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString("右方向键/6：右移", screenWidth / 2, 134, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString("下方向键/8：下移", screenWidth / 2, 153, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString("左软键弹出菜单", screenWidth / 2, 172, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString("右软键暂停，确定键确定", screenWidth / 2, 191, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString("", screenWidth / 2, 210, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString("返回", screenWidth - 45, screenHeight - 19, 0);
                    break;
                }
                if (helpPage == 1) {
                    graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.setColor(255, 255, 255);
                    graphics.drawString("按键说明", screenWidth / 2, 3, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString("", screenWidth / 2, 39, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString("", screenWidth / 2, 58, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString("", screenWidth / 2, 77, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString("", screenWidth / 2, 96, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString("", screenWidth / 2, 115, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString("", screenWidth / 2, 134, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString("", screenWidth / 2, 153, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString("", 2, screenHeight - 19, 0);
                    graphics.drawString("返回", screenWidth - 32, screenHeight - 19, 0);
                }
                return;
            // Stage clear screen; soft-left or fire goes through nextStage to the stage-load state
            // 7.
            case 15:
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth + 1, screenHeight + 1);
                graphics.setColor(255);
                graphics.drawString("任务完成", screenWidth / 2, screenHeight / 2 - 8, Graphics.TOP | Graphics.HCENTER);
                graphics.drawString("进入下一关", screenWidth / 2, screenHeight / 2 + 15, Graphics.TOP | Graphics.HCENTER);
                return;
            // Return-to-title prompt from the in-game menu. Its vertical position uses
            // getHeight(), the canvas's real height, while the rest of the layout uses the fixed
            // screenHeight.
            case 97:
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(0xFFFFFF);
                graphics.drawString("是否返回主菜单", screenWidth / 2, (getHeight() - 158) / 2 + 48 + 10 + 8, Graphics.TOP | Graphics.HCENTER);
                graphics.drawString("否", screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
                graphics.drawString("是", 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                return;
            // Exit flow in two screens chosen by exitStage: first a yes/no prompt, then, after
            // soft-left, the link screen. From the second screen soft-left opens the fixed URL and
            // exits, and soft-right only exits.
            case 98:
                if (exitStage == 0) {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.setColor(0xFFFFFF);
                    graphics.drawString("是否退出", screenWidth / 2, (getHeight() - 158) / 2 + 48 + 10 + 8, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString("否", screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
                    graphics.drawString("是", 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                    return;
                }
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                drawSplash(graphics);
                graphics.setColor(0xFFFFFF);
                graphics.drawString("更多精彩游戏", screenWidth / 2, (getHeight() - 178) / 2 + 48 + 10 + 8, Graphics.TOP | Graphics.HCENTER);
                graphics.drawString("尽在游戏频道", screenWidth / 2, (getHeight() - 138) / 2 + 48 + 10 + 8, Graphics.TOP | Graphics.HCENTER);
                graphics.drawString("wap.portal.example", screenWidth / 2, (getHeight() - 98) / 2 + 48 + 10 + 8, Graphics.TOP | Graphics.HCENTER);
                graphics.drawString("退出", screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
                graphics.drawString("确定", 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                return;
            // Link prompt; soft-left opens the fixed URL and exits, soft-right returns to state 2.
            case 99:
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                drawSplash(graphics);
                graphics.setColor(0xFFFFFF);
                graphics.drawString("你确定要访问游戏频", screenWidth / 2, (getHeight() - 158) / 2 + 48 + 10 + 8, Graphics.TOP | Graphics.HCENTER);
                graphics.drawString("道并退出游戏吗？", screenWidth / 2, (getHeight() - 118) / 2 + 48 + 10 + 8, Graphics.TOP | Graphics.HCENTER);
                graphics.drawString("返回", screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
                graphics.drawString("确定", 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                return;
            default:
                return;
        }
    }

    /**
     * Game loop. It spins with Thread.yield, and a tick starts only when frameDelay ms have passed
     * since the previous tick started, so ticks are at least 100 ms apart and follow at once after
     * a slow tick. Each tick runs the state's logic, then handleInput, tickCount++ and repaint, in
     * that order. Exceptions inside a tick are swallowed and the loop continues.
     */
    public final void run() {
        long lastTick = 0L;
        try {
            while (true) {
                Thread.yield();
                try {
                    if (System.currentTimeMillis() - lastTick >= frameDelay) {
                        lastTick = System.currentTimeMillis();
                        switch (gameState) {
                            // First load, spread over ticks so the bar can advance. Step 0 does
                            // nothing; steps 1 to 21 load the shared sprites, where each pass
                            // loads only entries still null; step 22 loads the player, enemy and
                            // explosion sprites and goes to the title.
                            case 0:
                                try {
                                    if (loadProgress != 0) {
                                        if (loadProgress >= 1 && loadProgress < 22) {
                                            if (lifeBloodImage == null) {
                                                lifeBloodImage = Image.createImage("/lifeblood.png");
                                            }
                                            for (int i = 0; i < eobImages.length; i++) {
                                                if (eobImages[i] == null) {
                                                    eobImages[i] = Image.createImage("/eob" + i + ".png");
                                                }
                                            }
                                            for (int i = 0; i < tshotImages.length; i++) {
                                                if (tshotImages[i] == null) {
                                                    tshotImages[i] = Image.createImage("/tshot" + i + ".png");
                                                }
                                            }
                                            for (int i = 0; i < eshotImages.length; i++) {
                                                if (eshotImages[i] == null) {
                                                    eshotImages[i] = Image.createImage("/eshot" + i + ".png");
                                                }
                                            }
                                            for (int i = 0; i < hitEffectImages.length; i++) {
                                                if (hitEffectImages[i] == null) {
                                                    hitEffectImages[i] = Image.createImage("/s" + i + ".png");
                                                }
                                            }
                                            if (tankIconImage == null) {
                                                tankIconImage = Image.createImage("/tankicon.png");
                                            }
                                            if (numberImage == null) {
                                                numberImage = Image.createImage("/number.png");
                                            }
                                            for (int i = 0; i < lifeIconImages.length; i++) {
                                                if (lifeIconImages[i] == null) {
                                                    lifeIconImages[i] = Image.createImage("/lifeicon" + i + ".png");
                                                }
                                            }
                                            if (lifeFillImage == null) {
                                                lifeFillImage = Image.createImage("/fill.png");
                                            }
                                            for (int i = 0; i < itemImages.length; i++) {
                                                if (itemImages[i] == null) {
                                                    itemImages[i] = Image.createImage("/item" + i + ".png");
                                                }
                                            }
                                            for (int i = 0; i < itemFlashImages.length; i++) {
                                                if (itemFlashImages[i] == null) {
                                                    itemFlashImages[i] = Image.createImage("/item" + i + "1.png");
                                                }
                                            }
                                        } else {
                                            for (int i = 0; i < playerImages.length; i++) {
                                                playerImages[i] = Image.createImage("/p" + i + ".png");
                                            }
                                            for (int i = 0; i < z0Images.length; i++) {
                                                if (z0Images[i] == null) {
                                                    z0Images[i] = Image.createImage("/z0" + i + ".png");
                                                }
                                            }
                                            for (int i = 0; i < z1Images.length; i++) {
                                                if (z1Images[i] == null) {
                                                    z1Images[i] = Image.createImage("/z1" + i + ".png");
                                                }
                                            }
                                            for (int i = 0; i < z2Images.length; i++) {
                                                if (z2Images[i] == null) {
                                                    z2Images[i] = Image.createImage("/z2" + i + ".png");
                                                }
                                            }
                                            for (int i = 0; i < z3Images.length; i++) {
                                                if (z3Images[i] == null) {
                                                    z3Images[i] = Image.createImage("/z3" + i + ".png");
                                                }
                                            }
                                            for (int i = 0; i < z4Images.length; i++) {
                                                if (z4Images[i] == null) {
                                                    z4Images[i] = Image.createImage("/z4" + i + ".png");
                                                }
                                            }
                                            for (int i = 0; i < z5Images.length; i++) {
                                                if (z5Images[i] == null) {
                                                    z5Images[i] = Image.createImage("/z5" + i + ".png");
                                                }
                                            }
                                            for (int i = 0; i < explosionImages.length; i++) {
                                                explosionImages[i] = Image.createImage("/eb" + i + ".png");
                                            }
                                            arrowImage = Image.createImage("/arrow.png");
                                            setGameState(2);
                                        }
                                    }
                                    // setGameState(2) has just zeroed loadProgress, so this leaves
                                    // it at 1. If any image load throws, the catch skips this
                                    // increment and the same step runs again next tick.
                                    loadProgress++;
                                } catch (Exception e) {
                                }
                                break;
                            // Timed splash: after 20 ticks it moves to the title.
                            case 1:
                                if (++splashTimer >= 20) {
                                    setGameState(2);
                                }
                                break;
                            // Stage load. On its first tick it places the stage's opening ground
                            // objects and the tank pickup. Steps 1 to 22 then load this stage's
                            // images, releasing the previous stage's background and calling
                            // System.gc first, and step 23 starts play.
                            case 7:
                                if (!stageObjectsSpawned) {
                                    if (stage == 1) {
                                        // Stage 1 opening layout: most objects start on screen,
                                        // and the type 10 object at y -105 scrolls into view after
                                        // about 105 repaints of play.
                                        spawnTurret(11, screenWidth - 24, 35);
                                        spawnTurret(11, screenWidth - 34, 45);
                                        spawnTurret(12, screenWidth - 68, 70);
                                        spawnTurret(12, screenWidth - 68 - 48, 70);
                                        spawnTurret(10, screenWidth - 34, -105);
                                        spawnTurret(11, 24, 95);
                                        spawnTurret(11, 44, 115);
                                        tankPickupX = 30;
                                        tankPickupY = -2 * screenHeight;
                                        tankPickupActive = true;
                                        stageObjectsSpawned = true;
                                    } else if (stage == 2) {
                                        spawnTurret(11, screenWidth - 24, 95);
                                        spawnTurret(11, screenWidth - 34, 115);
                                        spawnTurret(13, 58, 80);
                                        spawnTurret(13, 58, 180);
                                        spawnTurret(7, 24, 100);
                                        tankPickupX = 30;
                                        tankPickupY = -2 * screenHeight - 100;
                                        tankPickupActive = true;
                                        stageObjectsSpawned = true;
                                    } else if (stage == 3) {
                                        spawnTurret(11, 14, 25);
                                        spawnTurret(11, 54, 65);
                                        spawnTurret(11, screenWidth - 44, 85);
                                        spawnTurret(11, screenWidth - 64, 115);
                                        spawnTurret(13, 58, 80);
                                        spawnTurret(13, 58, 180);
                                        spawnTurret(8, 74, 100);
                                        tankPickupX = 30;
                                        tankPickupY = -2 * screenHeight;
                                        tankPickupActive = true;
                                        stageObjectsSpawned = true;
                                    }
                                }
                                try {
                                    if (loadProgress != 0) {
                                        // Each load step runs its whole stage block, but only null
                                        // entries are loaded, so after the first successful pass
                                        // the remaining steps just pace the progress bar.
                                        if (loadProgress >= 1 && loadProgress < 23) {
                                            if (stage == 1) {
                                                if (bgImages[0] == null) {
                                                    bgImages[0] = Image.createImage("/bg0.png");
                                                }
                                                for (int i = 0; i < z8Images.length; i++) {
                                                    if (z8Images[i] == null) {
                                                        z8Images[i] = Image.createImage("/z8" + i + ".png");
                                                    }
                                                }
                                                if (z90Images[0] == null) {
                                                    z90Images[0] = Image.createImage("/z90.png");
                                                }
                                                if (z100Images[0] == null) {
                                                    z100Images[0] = Image.createImage("/z100.png");
                                                }
                                                for (int i = 0; i < z11Images.length; i++) {
                                                    if (z11Images[i] == null) {
                                                        z11Images[i] = Image.createImage("/z11" + i + ".png");
                                                    }
                                                }
                                                for (int i = 0; i < z12Images.length; i++) {
                                                    if (z12Images[i] == null) {
                                                        z12Images[i] = Image.createImage("/z12" + i + ".png");
                                                    }
                                                }
                                                for (int i = 0; i < z13Images.length; i++) {
                                                    if (z13Images[i] == null) {
                                                        z13Images[i] = Image.createImage("/z13" + i + ".png");
                                                    }
                                                }
                                            } else if (stage == 2) {
                                                // Stage 2 releases the stage 1 background before
                                                // loading its own, keeping a single background in
                                                // memory.
                                                if (bgImages[0] != null) {
                                                    bgImages[0] = null;
                                                }
                                                System.gc();
                                                if (z100Images[0] == null) {
                                                    z100Images[0] = Image.createImage("/z100.png");
                                                }
                                                for (int i = 0; i < z12Images.length; i++) {
                                                    if (z12Images[i] == null) {
                                                        z12Images[i] = Image.createImage("/z12" + i + ".png");
                                                    }
                                                }
                                                if (bgImages[1] == null) {
                                                    bgImages[1] = Image.createImage("/bg1.png");
                                                }
                                                if (z60Images[0] == null) {
                                                    z60Images[0] = Image.createImage("/z60.png");
                                                }
                                                if (z70Images[0] == null) {
                                                    z70Images[0] = Image.createImage("/z70.png");
                                                }
                                                for (int i = 0; i < z14Images.length; i++) {
                                                    if (z14Images[i] == null) {
                                                        z14Images[i] = Image.createImage("/z14" + i + ".png");
                                                    }
                                                }
                                                for (int i = 0; i < z8Images.length; i++) {
                                                    if (z8Images[i] == null) {
                                                        z8Images[i] = Image.createImage("/z8" + i + ".png");
                                                    }
                                                }
                                                if (z100Images[0] == null) {
                                                    z100Images[0] = Image.createImage("/z100.png");
                                                }
                                            } else if (stage == 3) {
                                                // Stage 3 releases the stage 2 background and the
                                                // z14Images frames, which drawEnemy uses only for
                                                // enemy type 15, before loading its own images.
                                                if (bgImages[1] != null) {
                                                    bgImages[1] = null;
                                                }
                                                for (int i = 0; i < z14Images.length; i++) {
                                                    if (z14Images[i] != null) {
                                                        z14Images[i] = null;
                                                    }
                                                }
                                                System.gc();
                                                for (int i = 0; i < z13Images.length; i++) {
                                                    if (z13Images[i] == null) {
                                                        z13Images[i] = Image.createImage("/z13" + i + ".png");
                                                    }
                                                }
                                                // The wrecks of turret types 12 and 13 are placed by
                                                // z8Images[0]'s height.
                                                for (int i = 0; i < z8Images.length; i++) {
                                                    if (z8Images[i] == null) {
                                                        z8Images[i] = Image.createImage("/z8" + i + ".png");
                                                    }
                                                }
                                                for (int i = 0; i < z12Images.length; i++) {
                                                    if (z12Images[i] == null) {
                                                        z12Images[i] = Image.createImage("/z12" + i + ".png");
                                                    }
                                                }
                                                if (z100Images[0] == null) {
                                                    z100Images[0] = Image.createImage("/z100.png");
                                                }
                                                if (bgImages[2] == null) {
                                                    bgImages[2] = Image.createImage("/bg2.png");
                                                }
                                                if (z60Images[0] == null) {
                                                    z60Images[0] = Image.createImage("/z60.png");
                                                }
                                                if (z70Images[0] == null) {
                                                    z70Images[0] = Image.createImage("/z70.png");
                                                }
                                                for (int i = 0; i < z13Images.length; i++) {
                                                    if (z13Images[i] == null) {
                                                        z13Images[i] = Image.createImage("/z13" + i + ".png");
                                                    }
                                                }
                                                for (int i = 0; i < z15Images.length; i++) {
                                                    if (z15Images[i] == null) {
                                                        z15Images[i] = Image.createImage("/z15" + i + ".png");
                                                    }
                                                }
                                            }
                                        } else {
                                            setGameState(8);
                                        }
                                    }
                                    loadProgress++;
                                } catch (Exception e) {
                                }
                                break;
                            // Play tick: music housekeeping, respawn, timers, automatic fire,
                            // bullet, shot and enemy movement, collisions, then the two spawn
                            // scripts and the end-of-stage checks. While paused only the music is
                            // stopped.
                            case 8:
                                if (!paused) {
                                    if (soundEnabled && !musicPlayerReady) {
                                        musicPlayerReady = true;
                                        reloadMusic();
                                    }
                                    if (soundEnabled && !musicStarted) {
                                        musicStarted = true;
                                        startMusic();
                                    }
                                    // Death costs a tank shield point while in the tank, otherwise a
                                    // life. Respawning is immediate, with 15 ticks of
                                    // invulnerability.
                                    if (!playerAlive) {
                                        respawnCounter++;
                                        if (lives > 0) {
                                            playerAlive = true;
                                            respawnCounter = 0;
                                            invulnTimer = 15;
                                            if (!inTank) {
                                                lives--;
                                            } else {
                                                shieldLeft--;
                                            }
                                            // When this death leaves no lives, the player stays in
                                            // play with deathBlink set. Firing stops because it
                                            // needs lives > 0, and the next fatal hit reaches the
                                            // game-over branch below.
                                            if (lives <= 0) {
                                                deathBlink = true;
                                            }
                                        } else {
                                            // A death with no lives left ends the run: gameOver
                                            // blocks the menu key, playerDead blocks movement, and
                                            // after 50 ticks run returns to the title.
                                            gameOver = true;
                                            playerDead = true;
                                        }
                                    }
                                    if (blinkTimer > 0) {
                                        blinkTimer--;
                                    }
                                    if (invulnTimer > 0) {
                                        invulnTimer--;
                                    }
                                    // Hit flags cleared here are set again by updateBullets later
                                    // in this tick, so the following repaint shows only this
                                    // tick's hits.
                                    for (int i = 0; i < enemyHitFlag.length; i++) {
                                        enemyHitFlag[i] = false;
                                    }
                                    for (int i = 0; i < turretHitFlag.length; i++) {
                                        turretHitFlag[i] = false;
                                    }
                                    if (stageBannerTimer > 0) {
                                        stageBannerTimer--;
                                    }
                                    // checkCollisions recomputes these below in the same tick, and
                                    // handleInput reads them at the end of it.
                                    obstacleHit = false;
                                    blockedUp = false;
                                    blockedDown = false;
                                    blockedLeft = false;
                                    blockedRight = false;
                                    if (lives > 0) {
                                        // A held left or right key wins over attackDirection. Side
                                        // shots start offset toward their side, and a straight
                                        // shot starts 4 pixels right of the player centre.
                                        if (playerAlive && --fireCooldown <= 0) {
                                            if (!inTank) {
                                                if (weaponLevel == 1) {
                                                    if (rightPressed) {
                                                        spawnBullet(0, 5, -8, playerX + 7, playerY - 4);
                                                    } else if (leftPressed) {
                                                        spawnBullet(0, -5, -8, playerX - 7, playerY - 4);
                                                    } else if (attackDirection == 2) {
                                                        spawnBullet(0, 5, -8, playerX, playerY - 4);
                                                    } else if (attackDirection == 1) {
                                                        spawnBullet(0, -5, -8, playerX, playerY - 4);
                                                    } else {
                                                        spawnBullet(0, 0, -8, playerX + 4, playerY);
                                                    }
                                                    // A cooldown of 3 fires on every third tick: it
                                                    // counts 2, 1, 0 before the next volley.
                                                    fireCooldown = 3;
                                                } else if (weaponLevel == 2) {
                                                    if (rightPressed) {
                                                        spawnBullet(1, 5, -8, playerX + 7, playerY - 4);
                                                    } else if (leftPressed) {
                                                        spawnBullet(1, -5, -8, playerX - 7, playerY - 4);
                                                    } else if (attackDirection == 2) {
                                                        spawnBullet(1, 5, -8, playerX, playerY - 4);
                                                    } else if (attackDirection == 1) {
                                                        spawnBullet(1, -5, -8, playerX, playerY - 4);
                                                    } else {
                                                        spawnBullet(1, 0, -8, playerX + 4, playerY);
                                                    }
                                                    fireCooldown = 4;
                                                } else if (weaponLevel == 3) {
                                                    if (rightPressed) {
                                                        spawnBullet(0, 3, -8, playerX + 4, playerY);
                                                        spawnBullet(0, 5, -8, playerX + 3, playerY);
                                                        spawnBullet(0, 7, -8, playerX + 2, playerY);
                                                    } else if (leftPressed) {
                                                        spawnBullet(0, -3, -8, playerX + 4, playerY);
                                                        spawnBullet(0, -5, -8, playerX + 4, playerY);
                                                        spawnBullet(0, -7, -8, playerX + 4, playerY);
                                                    } else if (attackDirection == 2) {
                                                        spawnBullet(0, 3, -8, playerX + 4, playerY);
                                                        spawnBullet(0, 5, -8, playerX + 3, playerY);
                                                        spawnBullet(0, 7, -8, playerX + 2, playerY);
                                                    } else if (attackDirection == 1) {
                                                        spawnBullet(0, -3, -8, playerX + 4, playerY);
                                                        spawnBullet(0, -5, -8, playerX + 4, playerY);
                                                        spawnBullet(0, -7, -8, playerX + 4, playerY);
                                                    } else {
                                                        spawnBullet(0, 0, -8, playerX + 4, playerY);
                                                        spawnBullet(0, -3, -8, playerX + 4, playerY);
                                                        spawnBullet(0, 3, -8, playerX + 4, playerY);
                                                    }
                                                    fireCooldown = 4;
                                                } else if (weaponLevel == 4) {
                                                    if (rightPressed) {
                                                        spawnBullet(1, 3, -8, playerX + 4, playerY);
                                                        spawnBullet(1, 5, -8, playerX + 3, playerY);
                                                        spawnBullet(1, 7, -8, playerX + 2, playerY);
                                                    } else if (leftPressed) {
                                                        spawnBullet(1, -3, -8, playerX + 4, playerY);
                                                        spawnBullet(1, -5, -8, playerX + 4, playerY);
                                                        spawnBullet(1, -7, -8, playerX + 4, playerY);
                                                    } else if (attackDirection == 2) {
                                                        spawnBullet(1, 3, -8, playerX + 4, playerY);
                                                        spawnBullet(1, 5, -8, playerX + 3, playerY);
                                                        spawnBullet(1, 7, -8, playerX + 2, playerY);
                                                    } else if (attackDirection == 1) {
                                                        spawnBullet(1, -3, -8, playerX + 4, playerY);
                                                        spawnBullet(1, -5, -8, playerX + 4, playerY);
                                                        spawnBullet(1, -7, -8, playerX + 4, playerY);
                                                    } else {
                                                        spawnBullet(1, 0, -8, playerX + 4, playerY);
                                                        spawnBullet(1, -3, -8, playerX + 4, playerY);
                                                        spawnBullet(1, 3, -8, playerX + 4, playerY);
                                                    }
                                                    fireCooldown = 4;
                                                }
                                            } else {
                                                // Tank shells are bullet kind 4, one per volley
                                                // every fifth tick, with dx 6 to the right or -5 to
                                                // the left.
                                                if (rightPressed) {
                                                    spawnBullet(4, 6, -8, playerX + 5, playerY + 3);
                                                } else if (leftPressed) {
                                                    spawnBullet(4, -5, -8, playerX - 4, playerY + 3);
                                                } else if (attackDirection == 2) {
                                                    spawnBullet(4, 6, -8, playerX + 5, playerY + 3);
                                                } else if (attackDirection == 1) {
                                                    spawnBullet(4, -5, -8, playerX - 4, playerY + 3);
                                                } else {
                                                    spawnBullet(4, 0, -8, playerX - 1, playerY);
                                                }
                                                fireCooldown = 5;
                                            }
                                        }
                                    }
                                    // Bullets move and hit before enemies move, and player
                                    // collisions are checked after everything has moved this tick.
                                    updateBullets();
                                    updateShots();
                                    updateEnemies();
                                    for (int i = 0; i < 20; i++) {
                                        if (playerY + 29 > enemyY[i] + enemyHeight[i]) {
                                            drawPlayerFirst = true;
                                        } else {
                                            drawPlayerFirst = false;
                                        }
                                    }
                                    checkCollisions();
                                    // spawnTimer keeps counting down while spawning is blocked, so
                                    // the scripts resume on the first unblocked tick. After each
                                    // step it reloads 17 ticks, and both scripts advance in the
                                    // same step.
                                    spawnTimer--;
                                    if (spawnTimer <= 0 && !obstacleHit && !scriptFinished) {
                                        // Enemy wave script: 0 = nothing, 1111 = end of stage
                                        int[] enemyScript;
                                        switch (stage) {
                                            case 1:
                                                enemyScript = new int[]{
                                                        0, 13, 0, 0, 1, 0, 0, 3, 0, 2,
                                                        0, 0, 7, 0, 0, 0, 0, 9, 0, 4,
                                                        0, 13, 0, 0, 7, 0, 0, 8, 10, 0,
                                                        0, 0, 0, 5, 0, 0, 0, 6, 0, 0,
                                                        3, 0, 10, 0, 0, 11, 6, 0, 12, 0,
                                                        0, 13, 4, 0, 15, 0, 8, 0, 0, 0,
                                                        0, 2, 0, 0, 3, 0, 9, 0, 0, 0,
                                                        14, 0, 0, 14, 0, 1, 0, 0, 5, 0,
                                                        0, 0, 0, 0, 0, 0, 3, 7, 9, 0,
                                                        0, 8, 0, 0, 0, 0, 0, 0, 0, 0,
                                                        0, 0, 0, 0, 0, 0, 0, 1, 0, 0,
                                                        8, 0, 3, 0, 0, 0, 4, 0, 0, 5,
                                                        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                                                        19, 1111, 0
                                                };
                                                break;
                                            case 2:
                                                enemyScript = new int[]{
                                                        0, 0, 0, 5, 0, 0, 6, 11, 0, 9,
                                                        0, 4, 7, 0, 3, 0, 6, 0, 0, 11,
                                                        0, 0, 2, 13, 0, 18, 0, 16, 0, 0,
                                                        0, 11, 0, 9, 7, 0, 15, 0, 0, 14,
                                                        0, 0, 9, 0, 0, 16, 0, 0, 15, 0,
                                                        9, 0, 0, 11, 0, 9, 0, 0, 3, 0,
                                                        2, 0, 3, 0, 8, 0, 0, 11, 0, 0,
                                                        5, 0, 0, 2, 0, 11, 0, 0, 5, 0,
                                                        0, 0, 7, 0, 0, 11, 0, 0, 4, 0,
                                                        7, 0, 0, 0, 9, 0, 5, 0, 0, 0,
                                                        0, 0, 11, 0, 0, 0, 4, 13, 0, 1,
                                                        0, 0, 0, 11, 0, 20, 1111, 0, 18
                                                };
                                                break;
                                            case 3:
                                                enemyScript = new int[]{
                                                        0, 0, 0, 1, 0, 5, 0, 0, 11, 0,
                                                        6, 4, 0, 11, 0, 9, 0, 4, 7, 0,
                                                        3, 0, 0, 0, 0, 11, 0, 0, 7, 4,
                                                        0, 0, 17, 0, 0, 0, 0, 0, 0, 0,
                                                        13, 0, 18, 0, 0, 0, 3, 0, 13, 0,
                                                        0, 17, 0, 0, 0, 0, 10, 0, 0, 1,
                                                        0, 0, 0, 0, 3, 0, 0, 0, 3, 0,
                                                        8, 0, 0, 0, 0, 5, 13, 0, 9, 0,
                                                        11, 0, 5, 0, 0, 0, 7, 0, 0, 11,
                                                        0, 0, 18, 0, 0, 0, 13, 0, 10, 0,
                                                        0, 0, 0, 17, 0, 0, 0, 0, 4, 0,
                                                        13, 0, 0, 18, 0, 0, 0, 11, 0, 0,
                                                        0, 0, 0, 22, 1111, 0, 18
                                                };
                                                break;
                                            default:
                                                enemyScript = null;
                                                break;
                                        }
                                        // Each code maps to spawn calls; codes without a case,
                                        // such as 0 and 15, spawn nothing. The pair from code 1
                                        // carries drop types 1 and 2, the first enemy of code 2
                                        // carries drop type 3, and every other spawn carries none.
                                        switch (enemyScript[scriptIndex]) {
                                            case 1:
                                                spawnEnemy(1, screenWidth / 2 - 8, -8, 1, 5);
                                                spawnEnemy(1, screenWidth / 2 + 24, -24, 2, 5);
                                                break;
                                            case 2:
                                                spawnEnemy(2, screenWidth / 2 - 8, -8, 3, 5);
                                                spawnEnemy(2, screenWidth / 2 + 24, -24, 0, 5);
                                                break;
                                            case 3:
                                                spawnEnemy(3, screenWidth / 2 - 8, -8, 0, 5);
                                                spawnEnemy(3, screenWidth / 2 + 24, -24, 0, 5);
                                                break;
                                            case 4:
                                                spawnEnemy(4, screenWidth / 2 - 28, -8, 0, 5);
                                                break;
                                            case 5:
                                                spawnEnemy(5, screenWidth / 2 - 8, -8, 0, 5);
                                                break;
                                            case 6:
                                                spawnEnemy(6, screenWidth / 2 + 25, -8, 0, 5);
                                                break;
                                            case 7:
                                                spawnEnemy(1, screenWidth / 2 - 8, -8, 0, 5);
                                                break;
                                            case 8:
                                                spawnEnemy(1, screenWidth / 2 + 24, -24, 0, 5);
                                                break;
                                            case 9:
                                                spawnEnemy(2, screenWidth / 2 - 8, -8, 0, 5);
                                                break;
                                            case 10:
                                                spawnEnemy(2, screenWidth / 2 + 24, -24, 0, 5);
                                                break;
                                            case 11:
                                                spawnEnemy(3, screenWidth / 2 - 8, -8, 0, 5);
                                                break;
                                            case 12:
                                                spawnEnemy(3, screenWidth / 2 + 24, -24, 0, 5);
                                                break;
                                            case 13:
                                                spawnEnemy(4, screenWidth / 2 + 48, -8, 0, 5);
                                                break;
                                            case 14:
                                                spawnEnemy(4, screenWidth / 2 - 28 - 15, -8, 0, 5);
                                                break;
                                            case 16:
                                                spawnEnemy(13, screenWidth / 2 + 25, -48, 0, 5);
                                                break;
                                            case 17:
                                                spawnEnemy(7, screenWidth / 2 - 8, -8, 0, 5);
                                                break;
                                            case 18:
                                                spawnEnemy(8, screenWidth / 2 + 25, -8, 0, 5);
                                                break;
                                            case 19:
                                                spawnEnemy(14, screenWidth / 2 + 25, -48, 0, 5);
                                                break;
                                            case 20:
                                                spawnEnemy(15, screenWidth / 2 + 25, -48, 0, 5);
                                                break;
                                            case 22:
                                                spawnEnemy(16, screenWidth / 2 - 25, -48, 0, 5);
                                                spawnEnemy(14, screenWidth / 2 + 25, -48, 0, 5);
                                                break;
                                            default:
                                                break;
                                        }
                                        // The index advances only while still in play and stops on
                                        // the 1111 marker. In stage 1 boss code 19 sits just
                                        // before 1111, so the step that spawns the boss also sets
                                        // scriptFinished and freezes the scroll for the fight;
                                        // stages 2 and 3 end the same way with codes 20 and 22.
                                        if (stage == 1) {
                                            if (enemyScript[scriptIndex] != 1111 && gameState == 8) {
                                                scriptIndex++;
                                            }
                                            if (enemyScript[scriptIndex] == 1111) {
                                                scriptFinished = true;
                                            }
                                        } else if (stage == 2) {
                                            if (enemyScript[scriptIndex] != 1111 && gameState == 8) {
                                                scriptIndex++;
                                            }
                                            if (enemyScript[scriptIndex] == 1111) {
                                                scriptFinished = true;
                                            }
                                        } else if (stage == 3) {
                                            if (enemyScript[scriptIndex] != 1111 && gameState == 8) {
                                                scriptIndex++;
                                            }
                                            if (enemyScript[scriptIndex] == 1111) {
                                                scriptFinished = true;
                                            }
                                        }
                                        // Ground object script: 0 = nothing, 77 = loop back to the start
                                        int[] turretScript;
                                        switch (stage) {
                                            case 1:
                                                turretScript = new int[]{
                                                        0, 8, 0, 0, 0, 0, 0, 2, 0, 0,
                                                        0, 0, 0, 3, 9, 0, 0, 0, 8, 0,
                                                        0, 0, 0, 9, 0, 4, 0, 0, 0, 0,
                                                        0, 7, 8, 0, 0, 0, 0, 7, 0, 0,
                                                        3, 0, 1, 0, 0, 8, 0, 0, 0, 0,
                                                        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                                                        2, 0, 0, 0, 0, 2, 0, 0, 0, 4,
                                                        4, 0, 1, 0, 0, 5, 0, 0, 1, 0,
                                                        0, 0, 0, 9, 0, 0, 0, 0, 8, 0,
                                                        5, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                                                        6, 0, 1, 0, 0, 8, 0, 3, 0, 0,
                                                        0, 4, 0, 0, 5, 0, 0, 0, 0, 0,
                                                        0, 77, 0, 18
                                                };
                                                break;
                                            case 2:
                                                turretScript = new int[]{
                                                        0, 0, 10, 0, 0, 12, 11, 0, 0, 0,
                                                        0, 4, 0, 7, 0, 0, 0, 0, 0, 7,
                                                        0, 0, 0, 11, 0, 0, 0, 8, 0, 0,
                                                        0, 0, 0, 0, 0, 0, 8, 0, 0, 4,
                                                        0, 0, 10, 0, 0, 13, 0, 0, 0, 10,
                                                        0, 0, 0, 7, 0, 0, 0, 0, 13, 0,
                                                        0, 0, 4, 0, 8, 0, 0, 6, 0, 0,
                                                        8, 0, 0, 0, 0, 12, 0, 0, 0, 6,
                                                        10, 0, 0, 8, 0, 0, 12, 0, 0, 0,
                                                        0, 0, 6, 0, 0, 10, 0, 0, 0, 13,
                                                        0, 0, 7, 0, 11, 0, 0, 0, 4, 0,
                                                        0, 6, 0, 0, 0, 11, 0, 0, 77, 0,
                                                        18
                                                };
                                                break;
                                            case 3:
                                                turretScript = new int[]{
                                                        0, 0, 11, 0, 0, 10, 0, 0, 12, 0,
                                                        0, 0, 0, 7, 0, 0, 4, 0, 0, 7,
                                                        0, 0, 0, 10, 0, 0, 0, 4, 0, 0,
                                                        0, 7, 0, 11, 0, 0, 8, 0, 0, 6,
                                                        0, 0, 13, 0, 0, 11, 0, 0, 0, 16,
                                                        0, 0, 0, 18, 0, 0, 0, 0, 11, 0,
                                                        0, 0, 4, 0, 13, 0, 0, 10, 0, 0,
                                                        12, 0, 0, 0, 0, 11, 0, 0, 0, 4,
                                                        0, 0, 6, 0, 0, 10, 0, 0, 11, 0,
                                                        0, 0, 0, 0, 7, 0, 0, 11, 0, 0,
                                                        0, 13, 0, 0, 6, 0, 11, 0, 0, 0,
                                                        4, 0, 0, 8, 0, 0, 0, 10, 0, 0,
                                                        77, 0, 18
                                                };
                                                break;
                                            default:
                                                turretScript = null;
                                                break;
                                        }
                                        // Ground-object codes place single objects, pairs or rows
                                        // of types 9 to 13, and the large types 7 and 8, above the
                                        // top edge at y -35 to -70 so they scroll in.
                                        switch (turretScript[turretScriptIndex]) {
                                            case 1:
                                                spawnTurret(9, 1, -35);
                                                spawnTurret(10, 40, -35);
                                                break;
                                            case 2:
                                                spawnTurret(9, screenWidth - 35, -35);
                                                spawnTurret(10, 1, -35);
                                                break;
                                            case 3:
                                                spawnTurret(12, screenWidth - 70, -35);
                                                break;
                                            case 4:
                                                spawnTurret(11, screenWidth - 24, -35);
                                                spawnTurret(11, screenWidth - 34, -45);
                                                break;
                                            case 5:
                                                spawnTurret(12, screenWidth - 68, -70);
                                                spawnTurret(12, screenWidth - 68 - 48, -70);
                                                spawnTurret(10, screenWidth - 34, -35);
                                                break;
                                            case 6:
                                                spawnTurret(13, screenWidth - 35, -35);
                                                break;
                                            case 7:
                                                spawnTurret(13, 0, -35);
                                                break;
                                            case 8:
                                                spawnTurret(13, screenWidth, -35);
                                                break;
                                            case 9:
                                                spawnTurret(12, screenWidth - 70 + 48, -35);
                                                break;
                                            case 10:
                                                spawnTurret(7, screenWidth - 21, -54);
                                                break;
                                            case 11:
                                                spawnTurret(7, 21, -54);
                                                break;
                                            case 12:
                                                spawnTurret(8, screenWidth - 21, -54);
                                                break;
                                            case 13:
                                                spawnTurret(8, 21, -54);
                                                break;
                                            default:
                                                break;
                                        }
                                        if (gameState == 8) {
                                            turretScriptIndex++;
                                        }
                                        // On 77 the index jumps to 1, not 0, so the ground script
                                        // repeats until the enemy script finishes and spawning
                                        // stops. Entries after 77 are never read.
                                        if (turretScript[turretScriptIndex] == 77) {
                                            turretScriptIndex = 1;
                                        }
                                        spawnTimer = 17;
                                    }
                                    if (!gameOver) {
                                        // A boss kill sets stageCleared; 15 ticks later play moves
                                        // to the clear screen, or to state 9 when the final boss
                                        // also set allStagesCleared.
                                        if (stageCleared && ++stageClearTimer >= 15) {
                                            System.gc();
                                            if (allStagesCleared) {
                                                inGameMenu = false;
                                                setGameState(9);
                                                break;
                                            }
                                            setGameState(15);
                                        }
                                        break;
                                    }
                                    // After game over the field keeps running for 50 ticks, then
                                    // goes to the title menu with inGameMenu cleared.
                                    if (++endTimer >= 50) {
                                        inGameMenu = false;
                                        setGameState(2);
                                    }
                                    break;
                                }
                                // While paused the music is stopped and musicStarted cleared, so
                                // the next unpaused tick starts it again.
                                if (soundEnabled && musicStarted) {
                                    stopMusic();
                                }
                                break;
                            default:
                                break;
                        }
                        // Input is handled after the state's logic, so a key pressed during one
                        // tick changes play from the next tick on.
                        handleInput();
                        tickCount++;
                        repaint();
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Left empty; the canvas adds no commands and reads all input from key events.
     */
    public final void commandAction(Command command, Displayable displayable) {
    }

    /**
     * Advances to the next stage, wrapping from 5 back to 1, and resets per-stage state.
     * weaponLevel and score carry over.
     */
    private void nextStage() {
        if (++stage > 5) {
            stage = 1;
        }
        resetLevel();
    }

    /**
     * Frees the slot at once with no death animation, score or drop, yet still counts toward
     * killCount. updateEnemies uses it when type 4 and uncased types leave the bottom of the
     * screen.
     */
    private void killEnemy(int i) {
        enemyType[i] = 0;
        killCount++;
    }

    /**
     * Adds points with a ceiling of 99999999 and raises highScore whenever the score passes it.
     */
    private static void addScore(int points) {
        if ((score += points) > 99999999) {
            score = 99999999;
        }
        if (highScore < score) {
            highScore = score;
        }
    }

    // Player bullets always travel upward at the same speed, so dy is not used
    private void spawnBullet(int kind, int dx, int dy, int x, int y) {
        // Takes the first free slot of the 20; when all are busy the bullet is simply not fired.
        for (int i = 0; i < 20; i++) {
            if (!bulletActive[i]) {
                bulletActive[i] = true;
                bulletKind[i] = kind;
                bulletX[i] = x;
                bulletY[i] = y;
                bulletDx[i] = dx;
                bulletDy[i] = -8;
                bulletFrameA[i] = 0;
                bulletFrameB[i] = 0;
                return;
            }
        }
    }

    /**
     * Adds an enemy shot in the first free slot of the 50, or drops it when the pool is full.
     * Callers pass a per-tick velocity, except for types 5 and 6, which updateShots moves at half
     * of it.
     */
    private void spawnShot(int type, int x, int y, int dx, int dy) {
        for (int i = 0; i < 50; i++) {
            if (!shotActive[i]) {
                shotActive[i] = true;
                shotType[i] = type;
                shotX[i] = x;
                shotY[i] = y;
                shotDx[i] = dx;
                shotDy[i] = dy;
                shotFrame[i] = 0;
                shotTimer[i] = 0;
                return;
            }
        }
    }

    /**
     * Places an enemy of the given type in the first free slot. A slot counts as free only when
     * its type is 0 and it holds no pending drop, so a slot whose drop is still falling is
     * skipped. dropTypeIn is what the enemy leaves when shot: 1 extra lives, 2 and 3 weapon
     * changes.
     */
    private void spawnEnemy(int type, int x, int y, int dropTypeIn, int unused) {
        // Per-type tables indexed by type: size, score and hit points. E.g. type 4 has 8 HP, which
        // takes 8 hits at weapon level 1, 4 hits at level 2, and a single tank shell.
        int enemyWidths[] = {0, 19, 19, 19, 19, 42, 51, 42, 51, 70, 42, 39, 49, 53, 53, 31, 42};
        int enemyHeights[] = {0, 40, 40, 40, 42, 54, 59, 54, 59, 70, 42, 51, 55, 75, 75, 45, 54};
        int enemyScores[] = {0, 100, 100, 100, 300, 1000, 1000, 2000, 500, 200, 200, 200, 200, 200, 200, 200, 300, 300};
        int enemyHps[] = {0, 2, 3, 4, 8, 13, 13, 13, 13, 13, 700, 20, 20, 40, 250, 400, 500, 100};
        for (int i = 0; i < 20; i++) {
            if (enemyType[i] == 0 && dropType[i] == 0) {
                enemyTimer[i] = 0;
                enemyType[i] = type;
                enemyAlive[i] = true;
                enemyDeathFrame[i] = 0;
                enemyWidth[i] = enemyWidths[type];
                enemyHeight[i] = enemyHeights[type];
                enemyPhase[i] = 0;
                enemySubState[i] = 0;
                enemyShotTimer[i] = 0;
                enemyScore[i] = enemyScores[type];
                enemyX[i] = x;
                enemyY[i] = y;
                enemyHp[i] = enemyHps[type];
                dropType[i] = dropTypeIn;
                enemyHitFlag[i] = false;
                // Every enemy starts in mode 5, the entry mode that updateEnemies reads first.
                enemyMode[i] = 5;
                enemyHitAnim[i] = 0;
                switch (type) {
                    // A type 1 enemy spawned below the top edge gets sub-state 1, which skips its
                    // movement pattern in updateEnemies; script spawns start at negative y and so
                    // follow the pattern.
                    case 1:
                        if (enemyY[i] > 0) {
                            enemySubState[i] = 1;
                            return;
                        }
                        enemySubState[i] = 0;
                        return;
                    case 2:
                        if (enemyX[i] <= screenWidth / 2) {
                            enemyPhase[i] = 10;
                            return;
                        }
                        enemyPhase[i] = 0;
                        return;
                    case 3:
                        if (enemyX[i] <= screenWidth / 2) {
                            enemyPhase[i] = 1;
                            return;
                        }
                        enemyPhase[i] = 0;
                        break;
                    default:
                        break;
                }
                return;
            }
        }
    }

    /**
     * Places a ground object in the first free slot, or nothing when all 20 are in use. Types 7
     * and 8 get 3000 hit points, so on foot they act as walls, and the tank cannot flatten them
     * either.
     */
    private void spawnTurret(int type, int x, int y) {
        int turretWidths[] = {0, 15, 30, 32, 40, 30, 35, 39, 43, 32, 32, 19, 48, 74, 135, 82};
        int turretHeights[] = {0, 30, 20, 32, 40, 29, 40, 81, 81, 44, 44, 31, 25, 20, 100, 80};
        int turretHps[] = {0, 1, 3, 5, 20, 20, 20, 3000, 3000, 7, 5, 5, 5, 9, 40, 40};
        for (int i = 0; i < 20; i++) {
            if (turretType[i] == 0) {
                turretType[i] = type;
                turretActive[i] = true;
                turretWidth[i] = turretWidths[type];
                turretHeight[i] = turretHeights[type];
                turretX[i] = x;
                turretY[i] = y;
                turretHp[i] = turretHps[type];
                turretHitFlag[i] = false;
                turretAnim[i] = 0;
                turretHitAnim[i] = 0;
                return;
            }
        }
    }

    /**
     * Consumes the press flags once per tick. A soft-key press returns early, leaving the other
     * flags for the next tick and skipping movement this tick. The final block moves and clamps
     * the player from the held bits in keyPad.
     */
    private void handleInput() {
        if (softLeftPressed) {
            switch (gameState) {
                case 2:
                    if (!paused) {
                        if (!inGameMenu) {
                            // Title menu through soft-left: 1 loads the saved stage, 2 opens the
                            // link and exits, 3 help, 4 credits, 5 toggles sound, 6 the exit
                            // screens. Selection 0 has no case here, so a new game starts only
                            // from the fire key.
                            switch (menuSelection) {
                                case 1:
                                    loadRecord();
                                    loadRequested = true;
                                    // continueGame and state 7 follow only when loadRecord found a
                                    // record; otherwise loadRequested makes paint show the
                                    // no-record notice.
                                    if (!noSaveRecord) {
                                        continueGame();
                                        setGameState(7);
                                    }
                                    break;
                                // destroyApp and notifyDestroyed run in the try and again in
                                // finally, so they are reached even when platformRequest throws.
                                case 2:
                                    try {
                                        midlet.platformRequest("http://portal.example");
                                        midlet.destroyApp(false);
                                        midlet.notifyDestroyed();
                                    } catch (ConnectionNotFoundException e) {
                                    } catch (MIDletStateChangeException e) {
                                        e.printStackTrace();
                                    } finally {
                                        try {
                                            midlet.destroyApp(false);
                                        } catch (MIDletStateChangeException e) {
                                            e.printStackTrace();
                                        }
                                        midlet.notifyDestroyed();
                                    }
                                    break;
                                case 3:
                                    setGameState(10);
                                    break;
                                case 4:
                                    setGameState(5);
                                    break;
                                case 5:
                                    soundEnabled = !soundEnabled;
                                    if (!soundEnabled) {
                                        try {
                                            bgMusicPlayer.stop();
                                        } catch (MediaException e) {
                                        }
                                        break;
                                    }
                                    try {
                                        bgMusicPlayer.setLoopCount(-1);
                                        bgMusicPlayer.start();
                                    } catch (Exception e) {
                                    }
                                    musicStarted = true;
                                    break;
                                case 6:
                                    setGameState(98);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        // In-game menu actions: 0 resumes play with every entity as it was, 1
                        // saves the stage number, 2 asks about returning to the title, 3 toggles
                        // sound, 4 opens help. Leaving help returns here because inGameMenu stays
                        // set.
                        switch (menuSelection) {
                            case 0:
                                setGameState(8);
                                break;
                            case 1:
                                saveRecord();
                                break;
                            case 2:
                                setGameState(97);
                                break;
                            case 3:
                                soundEnabled = !soundEnabled;
                                if (!soundEnabled) {
                                    try {
                                        bgMusicPlayer.stop();
                                    } catch (MediaException e) {
                                    }
                                    break;
                                }
                                try {
                                    bgMusicPlayer.setLoopCount(-1);
                                    bgMusicPlayer.start();
                                } catch (Exception e) {
                                }
                                musicStarted = true;
                                break;
                            case 4:
                                setGameState(10);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                // Soft-left during play opens the in-game menu, except after game over.
                case 8:
                    if (!gameOver) {
                        if (paused) {
                            paused = false;
                        }
                        inGameMenu = true;
                        setGameState(2);
                    }
                    break;
                case 9:
                    if (paused) {
                        paused = false;
                    }
                    inGameMenu = false;
                    setGameState(2);
                    break;
                case 14:
                    setGameState(2);
                    break;
                // From the clear screen, stage 5 and above go to state 13; lower stages load the
                // next one.
                case 15:
                    if (stage >= 5) {
                        setGameState(13);
                        break;
                    }
                    nextStage();
                    setGameState(7);
                    break;
                // Confirming the return flips inGameMenu from true to false, so state 2 shows the
                // title menu.
                case 97:
                    setGameState(2);
                    inGameMenu = !inGameMenu;
                    break;
                // The first press moves from the prompt to the link screen; the second opens the
                // link, releases the music player when sound is on, and exits.
                case 98:
                    if (exitStage == 0) {
                        exitStage++;
                        break;
                    }
                    try {
                        midlet.platformRequest("http://portal.example");
                    } catch (ConnectionNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (soundEnabled) {
                        try {
                            bgMusicPlayer.stop();
                        } catch (MediaException e) {
                        }
                        // deallocate and close release the player for good. musicPlayerReady = false
                        // makes the next unpause rebuild it through reloadMusic.
                        bgMusicPlayer.deallocate();
                        bgMusicPlayer.close();
                        musicPlayerReady = false;
                        musicStarted = false;
                    }
                    try {
                        midlet.destroyApp(false);
                        midlet.notifyDestroyed();
                    } catch (Exception e) {
                    }
                    break;
                case 99:
                    try {
                        midlet.platformRequest("http://portal.example");
                    } catch (ConnectionNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (soundEnabled) {
                        try {
                            bgMusicPlayer.stop();
                        } catch (MediaException e) {
                        }
                        bgMusicPlayer.deallocate();
                        bgMusicPlayer.close();
                        musicPlayerReady = false;
                        musicStarted = false;
                    }
                    try {
                        midlet.destroyApp(false);
                        midlet.notifyDestroyed();
                    } catch (Exception e) {
                    }
                    break;
                default:
                    break;
            }
            // Cleared even when the current state had no action for the key.
            softLeftPressed = false;
            return;
        }
        // Right soft key: on the menus it leaves pause, rebuilding and restarting the music if
        // hideNotify closed it; it goes back from credits, the link prompt and help, toggles pause
        // in play, and exits from the second exit screen.
        if (softRightPressed) {
            switch (gameState) {
                case 2:
                    paused = false;
                    if (soundEnabled && !musicPlayerReady) {
                        musicPlayerReady = true;
                        reloadMusic();
                    }
                    if (soundEnabled && !musicStarted) {
                        musicStarted = true;
                        startMusic();
                    }
                    break;
                case 4:
                case 5:
                case 99:
                    setGameState(2);
                    break;
                case 8:
                    paused = !paused;
                    break;
                case 10:
                    if (helpPage > 0) {
                        helpPage--;
                        break;
                    }
                    setGameState(2);
                    break;
                case 97:
                    setGameState(2);
                    break;
                case 98:
                    if (exitStage == 0) {
                        setGameState(2);
                        break;
                    }
                    if (soundEnabled) {
                        try {
                            bgMusicPlayer.stop();
                        } catch (MediaException e) {
                        }
                        bgMusicPlayer.deallocate();
                        bgMusicPlayer.close();
                        musicPlayerReady = false;
                        musicStarted = false;
                    }
                    try {
                        midlet.destroyApp(false);
                        midlet.notifyDestroyed();
                    } catch (Exception e) {
                    }
                    break;
                default:
                    break;
            }
            softRightPressed = false;
            return;
        }
        // Fire key: on the title, selection 0 starts a new game and other selections match the
        // soft-left actions. During play it only resets attackDirection to straight.
        if (firePressed) {
            switch (gameState) {
                case 2:
                    if (!paused) {
                        if (!inGameMenu) {
                            switch (menuSelection) {
                                case 0:
                                    newGame();
                                    setGameState(7);
                                    break;
                                case 1:
                                    loadRecord();
                                    loadRequested = true;
                                    if (!noSaveRecord) {
                                        continueGame();
                                        setGameState(7);
                                    }
                                    break;
                                case 2:
                                    try {
                                        midlet.platformRequest("http://portal.example");
                                        midlet.destroyApp(false);
                                        midlet.notifyDestroyed();
                                    } catch (ConnectionNotFoundException e) {
                                    } catch (MIDletStateChangeException e) {
                                        e.printStackTrace();
                                    } finally {
                                        try {
                                            midlet.destroyApp(false);
                                        } catch (MIDletStateChangeException e) {
                                            e.printStackTrace();
                                        }
                                        midlet.notifyDestroyed();
                                    }
                                    break;
                                case 3:
                                    setGameState(10);
                                    break;
                                case 4:
                                    setGameState(5);
                                    break;
                                case 5:
                                    soundEnabled = !soundEnabled;
                                    if (!soundEnabled) {
                                        try {
                                            bgMusicPlayer.stop();
                                        } catch (MediaException e) {
                                        }
                                        break;
                                    }
                                    try {
                                        bgMusicPlayer.setLoopCount(-1);
                                        bgMusicPlayer.start();
                                    } catch (Exception e) {
                                    }
                                    break;
                                case 6:
                                    setGameState(98);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        switch (menuSelection) {
                            case 0:
                                setGameState(8);
                                break;
                            case 1:
                                saveRecord();
                                break;
                            case 2:
                                setGameState(97);
                                break;
                            case 3:
                                soundEnabled = !soundEnabled;
                                if (!soundEnabled) {
                                    try {
                                        bgMusicPlayer.stop();
                                    } catch (MediaException e) {
                                    }
                                    break;
                                }
                                try {
                                    bgMusicPlayer.setLoopCount(-1);
                                    bgMusicPlayer.start();
                                } catch (Exception e) {
                                }
                                musicStarted = true;
                                break;
                            case 4:
                                setGameState(10);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 8:
                    if (playerAlive) {
                        attackDirection = 0;
                    }
                    break;
                case 9:
                    if (paused) {
                        paused = false;
                    }
                    inGameMenu = false;
                    setGameState(2);
                    break;
                case 15:
                    if (stage >= 5) {
                        setGameState(13);
                        break;
                    }
                    nextStage();
                    setGameState(7);
                    break;
                case 22:
                    newGame();
                    setGameState(7);
                    break;
                default:
                    break;
            }
            firePressed = false;
        }
        if (cycleSelection) {
            if (menuSelection == 0) {
                menuSelection = 1;
            } else if (menuSelection == 1) {
                menuSelection = 2;
            } else if (menuSelection == 2) {
                menuSelection = 0;
            }
            cycleSelection = false;
        }
        // Up and left share the same navigation, as do down and right. The title menu wraps
        // between 0 and 6 and the in-game menu between 0 and 4.
        if (upPressed) {
            switch (gameState) {
                case 2:
                    if (!paused) {
                        if (!inGameMenu) {
                            if (menuSelection == 0) {
                                menuSelection = 6;
                                break;
                            }
                            if (menuSelection > -1) {
                                menuSelection--;
                            }
                            break;
                        }
                        if (menuSelection == 0) {
                            menuSelection = 4;
                            break;
                        }
                        if (menuSelection > -1) {
                            menuSelection--;
                        }
                    }
                    break;
                case 3:
                    if (menuSelection > 0) {
                        menuSelection--;
                    }
                    break;
                case 4:
                case 9:
                    if (menuSelection > 0) {
                        menuSelection--;
                    }
                    break;
                default:
                    break;
            }
            upPressed = false;
        }
        if (downPressed) {
            switch (gameState) {
                case 2:
                    if (!paused) {
                        if (!inGameMenu) {
                            if (menuSelection == 6) {
                                menuSelection = 0;
                                break;
                            }
                            if (menuSelection < 7) {
                                menuSelection++;
                            }
                            break;
                        }
                        if (menuSelection == 4) {
                            menuSelection = 0;
                            break;
                        }
                        if (menuSelection < 4) {
                            menuSelection++;
                        }
                    }
                    break;
                case 3:
                    if (menuSelection < 3) {
                        menuSelection++;
                    }
                    break;
                case 4:
                    if (menuSelection == 2) {
                        menuSelection = 0;
                        break;
                    }
                    if (menuSelection < 3) {
                        menuSelection++;
                    }
                    break;
                case 9:
                    if (menuSelection == 2) {
                        menuSelection = 0;
                        break;
                    }
                    if (menuSelection < 3) {
                        menuSelection++;
                    }
                    break;
                default:
                    break;
            }
            downPressed = false;
        }
        if (leftPressed) {
            switch (gameState) {
                case 2:
                    if (!paused) {
                        if (!inGameMenu) {
                            if (menuSelection == 0) {
                                menuSelection = 6;
                                break;
                            }
                            if (menuSelection > -1) {
                                menuSelection--;
                            }
                            break;
                        }
                        if (menuSelection == 0) {
                            menuSelection = 4;
                            break;
                        }
                        if (menuSelection > -1) {
                            menuSelection--;
                        }
                    }
                    break;
                case 15:
                    if (menuSelection == 0) {
                        menuSelection = 3;
                        break;
                    }
                    if (menuSelection > -1) {
                        menuSelection--;
                    }
                    break;
                case 20:
                    if (menuSelection == 0) {
                        menuSelection = 2;
                        break;
                    }
                    if (menuSelection == 1) {
                        menuSelection = 0;
                        break;
                    }
                    if (menuSelection == 2) {
                        menuSelection = 1;
                    }
                    break;
                default:
                    break;
            }
            leftPressed = false;
        }
        if (rightPressed) {
            switch (gameState) {
                case 2:
                    if (!paused) {
                        if (!inGameMenu) {
                            if (menuSelection == 6) {
                                menuSelection = 0;
                                break;
                            }
                            if (menuSelection < 7) {
                                menuSelection++;
                            }
                            break;
                        }
                        if (menuSelection == 4) {
                            menuSelection = 0;
                            break;
                        }
                        if (menuSelection < 4) {
                            menuSelection++;
                        }
                    }
                    break;
                case 15:
                    if (menuSelection == 3) {
                        menuSelection = 0;
                        break;
                    }
                    if (menuSelection < 4) {
                        menuSelection++;
                    }
                    break;
                case 20:
                    if (menuSelection == 0) {
                        menuSelection = 1;
                        break;
                    }
                    if (menuSelection == 1) {
                        menuSelection = 2;
                        break;
                    }
                    if (menuSelection == 2) {
                        menuSelection = 0;
                    }
                    break;
                default:
                    break;
            }
            rightPressed = false;
        }
        // Play movement: each held direction calls movePlayerX or movePlayerY, or, when
        // checkCollisions marked that side blocked, pushes the player 3 pixels the opposite way.
        switch (gameState) {
            case 8:
                // Movement is ignored while a diagonal attack key (1, 3, 7, 9) is held
                if (playerAlive && !playerDead && (keyPad & 0x20000) == 0 && (keyPad & 0x80000) == 0 && (keyPad & 0x800000) == 0
                        && (keyPad & 0x2000000) == 0) {
                    if ((keyPad & 0x40000) != 0) {
                        if (!blockedUp) {
                            movePlayerY(-2);
                        } else {
                            playerY += 3;
                        }
                    }
                    if ((keyPad & 0x100000) != 0) {
                        if (!blockedLeft) {
                            movePlayerX(-2);
                        } else {
                            playerX += 3;
                        }
                        // Sets leftPressed again on every tick the key is held, since the left
                        // block above cleared it; the next tick's firing and drawPlayer read it as
                        // the held direction.
                        leftPressed = true;
                    }
                    if ((keyPad & 0x400000) != 0) {
                        if (!blockedRight) {
                            movePlayerX(2);
                        } else {
                            playerX -= 3;
                        }
                        rightPressed = true;
                    }
                    if ((keyPad & 0x1000000) != 0) {
                        if (!blockedDown) {
                            movePlayerY(2);
                        } else {
                            playerY -= 3;
                        }
                    }
                }
                // Clamps keep the player centre on screen: on foot x 10 to 226 and y 25 to 295, in
                // the tank x 20 to 220 and y 30 to 287.
                if (!inTank) {
                    if (playerX < 10) {
                        playerX = 10;
                    }
                    if (playerX > screenWidth - 14) {
                        playerX = screenWidth - 14;
                    }
                    if (playerY < 25) {
                        playerY = 25;
                    }
                    if (playerY > screenHeight - 25) {
                        playerY = screenHeight - 25;
                        return;
                    }
                } else {
                    if (playerX < 20) {
                        playerX = 20;
                    }
                    if (playerX > screenWidth - 20) {
                        playerX = screenWidth - 20;
                    }
                    if (playerY < 30) {
                        playerY = 30;
                    }
                    if (playerY > screenHeight - 33) {
                        playerY = screenHeight - 33;
                    }
                }
                return;
            default:
                return;
        }
    }

    /**
     * Steps the horizontal speed: starting or reversing snaps it to 3, and holding adds 1 per call
     * up to 6. E.g. holding right from rest moves 3, 4, 5, 6, 6 pixels per tick on foot and twice
     * that in the tank. Speed is not reset on release, so pressing the same way again resumes at
     * the speed reached.
     */
    private void movePlayerX(int direction) {
        if (direction < 0) {
            if (playerDX >= 0) {
                playerDX = -3;
            } else if (playerDX > -6) {
                playerDX--;
            }
        }
        if (direction > 0) {
            if (playerDX <= 0) {
                playerDX = 3;
            } else if (playerDX < 6) {
                playerDX++;
            }
        }
        if (!inTank) {
            playerX += playerDX;
            return;
        }
        playerX += playerDX << 1;
    }

    /**
     * Same speed steps vertically. In the tank the move is halved with integer division, so speeds
     * 3, 4, 5, 6 move 1, 2, 2, 3 pixels.
     */
    private void movePlayerY(int direction) {
        if (direction < 0) {
            if (playerDY >= 0) {
                playerDY = -3;
            } else if (playerDY > -6) {
                playerDY--;
            }
        }
        if (direction > 0) {
            if (playerDY <= 0) {
                playerDY = 3;
            } else if (playerDY < 6) {
                playerDY++;
            }
        }
        if (!inTank) {
            playerY += playerDY;
            return;
        }
        playerY += playerDY / 2;
    }

    /**
     * Starts from stage 1 with zero score and the base weapon, then resets the per-stage state.
     */
    private void newGame() {
        stage = 1;
        score = 0;
        allStagesCleared = false;
        weaponLevel = 1;
        stageTimers[0] = 0;
        deathBlink = true;
        playerDead = false;
        resetLevel();
    }

    /**
     * Per-stage reset used by new games, continues and nextStage: the player returns to (101, 240)
     * with 10 lives, timers and both scripts return to their starts, and every bullet, shot,
     * enemy, drop and ground-object slot is freed. Score, stage and weaponLevel are left alone.
     */
    private void resetLevel() {
        scriptFinished = false;
        inTank = false;
        shieldLeft = 10;
        stageObjectsSpawned = false;
        drawPlayerFirst = true;
        attackDirection = 0;
        lives = 10;
        playerAnimTicks = 0;
        gameOver = false;
        stageCleared = false;
        playerAlive = true;
        allStagesCleared = false;
        respawnCounter = 0;
        playerX = (screenWidth - 38) / 2;
        playerY = screenHeight / 4 * 3;
        playerDX = 0;
        playerDY = 0;
        for (int i = 0; i < enemyHitFlag.length; i++) {
            enemyHitFlag[i] = false;
        }
        for (int i = 0; i < turretHitFlag.length; i++) {
            turretHitFlag[i] = false;
        }
        scriptIndex = 0;
        turretScriptIndex = 0;
        stageClearTimer = 0;
        fireCooldown = 0;
        stageBannerTimer = 20;
        blinkTimer = 0;
        endTimer = 0;
        killCount = 0;
        for (int i = 0; i < 20; i++) {
            bulletActive[i] = false;
        }
        for (int i = 0; i < 50; i++) {
            shotActive[i] = false;
        }
        spawnTimer = 0;
        for (int i = 0; i < 20; i++) {
            enemyType[i] = 0;
            enemyAlive[i] = false;
            enemyDeathFrame[i] = 0;
            dropActive[i] = false;
            dropType[i] = 0;
            turretType[i] = 0;
            turretActive[i] = false;
        }
    }

    /**
     * Switches screens and resets per-state counters: loadProgress, frameDelay, menuSelection
     * (except when entering play), splashTimer for state 1 and helpPage for state 10.
     */
    private void setGameState(int newState) {
        gameState = newState;
        if (newState != 8) {
            menuSelection = 0;
        }
        loadProgress = 0;
        frameDelay = 100;
        switch (newState) {
            case 1:
                splashTimer = 0;
                return;
            case 10:
                helpPage = 0;
                break;
            default:
                return;
        }
    }

    /**
     * Translates key codes into keyPad bits and one-shot flags. During the logo screens any key
     * first skips ahead. Number keys are matched directly, -6 and -7 are taken as the left and
     * right soft keys, and other codes go through getGameAction.
     */
    public final void keyPressed(int keyCode) {
        if (gameState == 6) {
            if (tickCount < 20) {
                tickCount = 20;
            } else if (tickCount < 40) {
                tickCount = 40;
            }
        }
        switch (keyCode) {
            case -7:
                softRightPressed = true;
                return;
            case -6:
                softLeftPressed = true;
                return;
            case Canvas.KEY_POUND:
                keyPad |= 8;
                return;
            case Canvas.KEY_STAR:
                keyPad |= 0x400;
                return;
            case Canvas.KEY_NUM0:
                keyPad |= 0x10000;
                return;
            case Canvas.KEY_NUM1:
                // Setting a direction bit clears its opposite: key 1 clears key 9's bit, key 2
                // clears down, key 4 clears right, and so on, so a press never leaves both of a
                // pair set.
                keyPad = (keyPad | 0x20000) & ~0x2000000;
                attackDirection = 1;
                return;
            case Canvas.KEY_NUM2:
                keyPad = (keyPad | 0x40000) & ~0x1000000;
                upPressed = true;
                return;
            case Canvas.KEY_NUM3:
                keyPad = (keyPad | 0x80000) & ~0x800000;
                // Key 3 both aims right and requests the menu-cycle step.
                cycleSelection = true;
                attackDirection = 2;
                return;
            case Canvas.KEY_NUM4:
                keyPad = (keyPad | 0x100000) & ~0x400000;
                leftPressed = true;
                return;
            case Canvas.KEY_NUM5:
                keyPad |= 0x200000;
                firePressed = true;
                return;
            case Canvas.KEY_NUM6:
                keyPad = (keyPad | 0x400000) & ~0x100000;
                rightPressed = true;
                return;
            case Canvas.KEY_NUM7:
                return;
            case Canvas.KEY_NUM8:
                keyPad = (keyPad | 0x1000000) & ~0x40000;
                downPressed = true;
                return;
            case Canvas.KEY_NUM9:
                keyPad = (keyPad | 0x2000000) & ~0x20000;
                return;
            // Arrow and select keys arrive as game actions and set the same bits and flags as keys
            // 2, 4, 6, 8 and 5.
            default:
                try {
                    gameAction = getGameAction(keyCode);
                } catch (Exception e) {
                }
                switch (gameAction) {
                    case Canvas.UP:
                        keyPad = (keyPad | 0x40000) & ~0x1000000;
                        upPressed = true;
                        return;
                    case Canvas.LEFT:
                        keyPad = (keyPad | 0x100000) & ~0x400000;
                        leftPressed = true;
                        return;
                    case Canvas.RIGHT:
                        keyPad = (keyPad | 0x400000) & ~0x100000;
                        rightPressed = true;
                        return;
                    case Canvas.DOWN:
                        keyPad = (keyPad | 0x1000000) & ~0x40000;
                        downPressed = true;
                        return;
                    case Canvas.FIRE:
                        keyPad |= 0x200000;
                        firePressed = true;
                        break;
                    default:
                        break;
                }
                return;
        }
    }

    /**
     * Clears the bits set by keyPressed. upPressed and downPressed are left for handleInput to
     * consume, while leftPressed and rightPressed are cleared here because play reads them as held
     * states.
     */
    public final void keyReleased(int keyCode) {
        switch (keyCode) {
            case Canvas.KEY_POUND:
                keyPad &= ~8;
                return;
            case Canvas.KEY_STAR:
                keyPad &= ~0x400;
                return;
            case Canvas.KEY_NUM0:
                keyPad &= ~0x10000;
                return;
            case Canvas.KEY_NUM1:
                keyPad &= ~0x20000;
                attackDirection = 0;
                return;
            case Canvas.KEY_NUM2:
                keyPad &= ~0x40000;
                return;
            case Canvas.KEY_NUM3:
                keyPad &= ~0x80000;
                cycleSelection = false;
                attackDirection = 0;
                return;
            case Canvas.KEY_NUM4:
                keyPad &= ~0x100000;
                leftPressed = false;
                return;
            case Canvas.KEY_NUM5:
                keyPad &= ~0x200000;
                firePressed = false;
                return;
            case Canvas.KEY_NUM6:
                keyPad &= ~0x400000;
                rightPressed = false;
                return;
            case Canvas.KEY_NUM7:
                return;
            case Canvas.KEY_NUM8:
                keyPad &= ~0x1000000;
                return;
            case Canvas.KEY_NUM9:
                keyPad &= ~0x2000000;
                return;
            default:
                // If getGameAction throws, keyPad is zeroed, releasing every held key at once.
                try {
                    gameAction = getGameAction(keyCode);
                } catch (Exception e) {
                    keyPad = 0;
                }
                switch (gameAction) {
                    case Canvas.UP:
                        keyPad &= ~0x40000;
                        return;
                    case Canvas.LEFT:
                        keyPad &= ~0x100000;
                        leftPressed = false;
                        return;
                    case Canvas.RIGHT:
                        keyPad &= ~0x400000;
                        rightPressed = false;
                        return;
                    case Canvas.DOWN:
                        keyPad &= ~0x1000000;
                        return;
                    case Canvas.FIRE:
                        keyPad &= ~0x200000;
                        firePressed = false;
                        break;
                    default:
                        break;
                }
                return;
        }
    }

    /**
     * Returns a velocity toward the target whose longer axis is 9 and shorter axis is scaled by
     * the distance ratio, signed by direction and multiplied by velocity. E.g. from (100, 50) to
     * (130, 110): |dy| 60 > |dx| 30, so dy = 9 and dx = 30 * 9 / 60 = 4, giving (4, 9) * velocity.
     * Equal distances give (±9, ±9), and a target on the source lands there as (9, 9), so no
     * division by zero occurs.
     */
    private static int[] aimVelocity(int x, int y, int targetX, int targetY, int velocity) {
        int dx;
        int dy;
        if (Math.abs(x - targetX) > Math.abs(y - targetY)) {
            if (targetX < x) {
                dx = -9;
            } else {
                dx = 9;
            }
            if (targetY < y) {
                dy = -(Math.abs(y - targetY) * 9 / Math.abs(x - targetX));
            } else {
                dy = Math.abs(y - targetY) * 9 / Math.abs(x - targetX);
            }
        } else if (Math.abs(x - targetX) < Math.abs(y - targetY)) {
            if (targetY < y) {
                dy = -9;
            } else {
                dy = 9;
            }
            if (targetX < x) {
                dx = -(Math.abs(x - targetX) * 9 / Math.abs(y - targetY));
            } else {
                dx = Math.abs(x - targetX) * 9 / Math.abs(y - targetY);
            }
        } else {
            if (targetY < y) {
                dy = -9;
            } else {
                dy = 9;
            }
            if (targetX < x) {
                dx = -9;
            } else {
                dx = 9;
            }
        }
        return new int[]{dx * velocity, dy * velocity};
    }

    /**
     * Draws the player centred at (playerX, playerY). On odd invulnTimer nothing is drawn, which
     * makes the blink after a respawn. On foot a held side key picks the running frames, else
     * attackDirection picks idle, left or right; right-facing frames are the left images drawn
     * through drawMirroredImage.
     */
    private void drawPlayer(Graphics graphics) {
        if (lives > 0) {
            if ((invulnTimer & 1) == 0) {
                if (!inTank) {
                    if (rightPressed) {
                        animTicks[2]++;
                        if (animTicks[2] < 4) {
                            drawMirroredImage(graphics, playerImages[3], playerX, playerY);
                            return;
                        }
                        if (animTicks[2] < 8) {
                            drawMirroredImage(graphics, playerImages[4], playerX, playerY);
                            return;
                        }
                        drawMirroredImage(graphics, playerImages[3], playerX, playerY);
                        animTicks[2] = 0;
                        return;
                    }
                    if (leftPressed) {
                        animTicks[1]++;
                        if (animTicks[1] < 4) {
                            graphics.drawImage(playerImages[3], playerX, playerY, Graphics.HCENTER | Graphics.VCENTER);
                            return;
                        }
                        if (animTicks[1] < 8) {
                            graphics.drawImage(playerImages[4], playerX, playerY, Graphics.HCENTER | Graphics.VCENTER);
                            return;
                        }
                        graphics.drawImage(playerImages[3], playerX, playerY, Graphics.HCENTER | Graphics.VCENTER);
                        animTicks[1] = 0;
                        return;
                    }
                    if (attackDirection == 0) {
                        animTicks[0]++;
                        if (animTicks[0] < 4) {
                            graphics.drawImage(playerImages[0], playerX, playerY, Graphics.HCENTER | Graphics.VCENTER);
                            return;
                        }
                        if (animTicks[0] < 8) {
                            graphics.drawImage(playerImages[1], playerX, playerY, Graphics.HCENTER | Graphics.VCENTER);
                            return;
                        }
                        if (animTicks[0] < 12) {
                            graphics.drawImage(playerImages[2], playerX, playerY, Graphics.HCENTER | Graphics.VCENTER);
                            return;
                        }
                        graphics.drawImage(playerImages[0], playerX, playerY, Graphics.HCENTER | Graphics.VCENTER);
                        animTicks[0] = 0;
                        return;
                    }
                    if (attackDirection == 1) {
                        animTicks[1]++;
                        if (animTicks[1] < 4) {
                            graphics.drawImage(playerImages[3], playerX, playerY, Graphics.HCENTER | Graphics.VCENTER);
                            return;
                        }
                        if (animTicks[1] < 8) {
                            graphics.drawImage(playerImages[4], playerX, playerY, Graphics.HCENTER | Graphics.VCENTER);
                            return;
                        }
                        graphics.drawImage(playerImages[3], playerX, playerY, Graphics.HCENTER | Graphics.VCENTER);
                        animTicks[1] = 0;
                        return;
                    }
                    if (attackDirection == 2) {
                        animTicks[2]++;
                        if (animTicks[2] < 4) {
                            drawMirroredImage(graphics, playerImages[3], playerX, playerY);
                            return;
                        }
                        if (animTicks[2] < 8) {
                            drawMirroredImage(graphics, playerImages[4], playerX, playerY);
                            return;
                        }
                        drawMirroredImage(graphics, playerImages[3], playerX, playerY);
                        animTicks[2] = 0;
                        return;
                    }
                } else {
                    // In the tank: the mirrored tank sprite while shield remains. At zero shield
                    // it plays explosion frames for 9 repaints and then leaves the tank, with no
                    // life lost.
                    if (shieldLeft > 0) {
                        drawMirroredImage(graphics, playerImages[7], playerX, playerY);
                        return;
                    }
                    playerAnimTicks++;
                    if (playerAnimTicks < 5) {
                        graphics.drawImage(explosionImages[0], playerX, playerY, Graphics.HCENTER | Graphics.VCENTER);
                        return;
                    }
                    if (playerAnimTicks < 9) {
                        graphics.drawImage(explosionImages[1], playerX, playerY, Graphics.HCENTER | Graphics.VCENTER);
                        return;
                    }
                    if (playerAnimTicks < 10) {
                        graphics.drawImage(explosionImages[1], playerX, playerY, Graphics.HCENTER | Graphics.VCENTER);
                        playerAnimTicks = 0;
                        inTank = false;
                        return;
                    }
                }
            }
        } else if (!inTank && !playerDead && deathBlink) {
            // With no lives left the fallen sprite, 10 pixels below the player position, appears
            // on even counts 2 to 28 and is not drawn once the count reaches 30.
            playerAnimTicks++;
            if (playerAnimTicks < 30 && playerAnimTicks % 2 == 0) {
                graphics.drawImage(playerImages[5], playerX, playerY + 10, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }

    /**
     * Bullet kind k uses tshotImages[k + 1], so kinds 0, 1 and the tank's 4 show images 1, 2 and
     * 5.
     */
    private void drawPlayerBullets(Graphics graphics) {
        for (int i = 0; i < 20; i++) {
            if (bulletActive[i]) {
                graphics.drawImage(tshotImages[bulletKind[i] + 1], bulletX[i], bulletY[i], Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }

    /**
     * Draws one enemy slot: the living sprite chosen by type and mode with a short hit flash, or
     * the death explosions timed by enemyDeathFrame. Sprite frame counters advance per repaint,
     * not per tick.
     */
    private void drawEnemy(int i, Graphics graphics) {
        if (enemyType[i] == 0) {
            return;
        }
        if (enemyAlive[i]) {
            switch (enemyType[i]) {
                case 1:
                    // Types 1 and 2 show a still frame in mode 0, frames 3 and 4 while entering
                    // (mode 5), mirrored frames 1 and 2 while moving left (mode 1), and plain
                    // frames 1 and 2 while moving right (mode 2).
                    if (enemyMode[i] == 0) {
                        graphics.drawImage(z0Images[0], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                    } else if (enemyMode[i] == 5) {
                        anim1[i]++;
                        if (anim1[i] < 3) {
                            graphics.drawImage(z0Images[3], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                        } else if (anim1[i] < 6) {
                            graphics.drawImage(z0Images[4], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                        } else {
                            anim1[i] = 0;
                            graphics.drawImage(z0Images[3], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                        }
                    } else if (enemyMode[i] == 1) {
                        anim1[i]++;
                        if (anim1[i] < 3) {
                            drawMirroredImage(graphics, z0Images[1], enemyX[i], enemyY[i]);
                        } else if (anim1[i] < 6) {
                            drawMirroredImage(graphics, z0Images[2], enemyX[i], enemyY[i]);
                        } else {
                            anim1[i] = 0;
                            drawMirroredImage(graphics, z0Images[1], enemyX[i], enemyY[i]);
                        }
                    } else if (enemyMode[i] == 2) {
                        anim1[i]++;
                        if (anim1[i] < 3) {
                            graphics.drawImage(z0Images[1], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                        } else if (anim1[i] < 6) {
                            graphics.drawImage(z0Images[2], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                        } else {
                            anim1[i] = 0;
                            graphics.drawImage(z0Images[1], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                        }
                    }
                    break;
                case 2:
                    if (enemyMode[i] == 0) {
                        graphics.drawImage(z1Images[0], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                    } else if (enemyMode[i] == 5) {
                        anim2[i]++;
                        if (anim2[i] < 3) {
                            graphics.drawImage(z1Images[3], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                        } else if (anim2[i] < 6) {
                            graphics.drawImage(z1Images[4], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                        } else {
                            anim2[i] = 0;
                            graphics.drawImage(z1Images[3], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                        }
                    } else if (enemyMode[i] == 1) {
                        anim2[i]++;
                        if (anim2[i] < 3) {
                            drawMirroredImage(graphics, z1Images[1], enemyX[i], enemyY[i]);
                        } else if (anim2[i] < 6) {
                            drawMirroredImage(graphics, z1Images[2], enemyX[i], enemyY[i]);
                        } else {
                            anim2[i] = 0;
                            drawMirroredImage(graphics, z1Images[1], enemyX[i], enemyY[i]);
                        }
                    } else if (enemyMode[i] == 2) {
                        anim2[i]++;
                        if (anim2[i] < 3) {
                            graphics.drawImage(z1Images[1], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                        } else if (anim2[i] < 6) {
                            graphics.drawImage(z1Images[2], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                        } else {
                            anim2[i] = 0;
                            graphics.drawImage(z1Images[1], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                        }
                    }
                    break;
                case 3:
                    if (enemyMode[i] == 0) {
                        graphics.drawImage(z2Images[0], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                    } else if (enemyMode[i] == 5 || enemyMode[i] == 1 || enemyMode[i] == 2) {
                        anim3[i]++;
                        if (anim3[i] < 3) {
                            graphics.drawImage(z2Images[0], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                        } else if (anim3[i] < 6) {
                            graphics.drawImage(z2Images[1], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                        } else {
                            anim3[i] = 0;
                            graphics.drawImage(z2Images[0], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                        }
                    }
                    break;
                case 4:
                    anim4[i]++;
                    if (anim4[i] < 3) {
                        graphics.drawImage(z3Images[0], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                    } else if (anim4[i] < 6) {
                        graphics.drawImage(z3Images[1], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                    } else {
                        anim4[i] = 0;
                        graphics.drawImage(z3Images[0], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                    }
                    break;
                case 5:
                case 7:
                    anim5[i]++;
                    if (anim5[i] < 2) {
                        graphics.drawImage(z4Images[0], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                    } else if (anim5[i] < 4) {
                        graphics.drawImage(z4Images[1], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                    } else {
                        anim5[i] = 0;
                        graphics.drawImage(z4Images[0], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                    }
                    break;
                case 6:
                case 8:
                    anim6[i]++;
                    if (anim6[i] < 2) {
                        graphics.drawImage(z5Images[0], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                    } else if (anim6[i] < 4) {
                        graphics.drawImage(z5Images[1], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                    } else if (anim6[i] < 6) {
                        graphics.drawImage(z5Images[2], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                    } else {
                        anim6[i] = 0;
                        graphics.drawImage(z5Images[0], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                    }
                    break;
                case 13:
                case 14:
                    // Bosses show a still frame in modes 0 and 4, where they stand and fire, and
                    // animate only while entering or moving.
                    if (enemyMode[i] == 0 || enemyMode[i] == 4) {
                        graphics.drawImage(z13Images[0], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                        anim1[i] = 0;
                        break;
                    }
                    anim1[i]++;
                    if (anim1[i] < 3) {
                        graphics.drawImage(z13Images[0], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                    } else if (anim1[i] < 6) {
                        graphics.drawImage(z13Images[1], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                    } else {
                        anim1[i] = 0;
                        graphics.drawImage(z13Images[0], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                    }
                    break;
                case 15:
                    if (enemyMode[i] == 0 || enemyMode[i] == 4) {
                        graphics.drawImage(z14Images[0], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                        anim1[i] = 0;
                        break;
                    }
                    anim1[i]++;
                    if (anim1[i] < 3) {
                        graphics.drawImage(z14Images[0], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                    } else if (anim1[i] < 6) {
                        graphics.drawImage(z14Images[1], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                    } else {
                        anim1[i] = 0;
                        graphics.drawImage(z14Images[0], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                    }
                    break;
                case 16:
                    anim5[i]++;
                    if (anim5[i] < 2) {
                        graphics.drawImage(z15Images[0], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                    } else if (anim5[i] < 4) {
                        graphics.drawImage(z15Images[1], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                    } else {
                        anim5[i] = 0;
                        graphics.drawImage(z15Images[0], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                    }
                    break;
                default:
                    break;
            }
            // Hit flash drawn over the sprite: image 0 on the first repaint after the hit, image 1
            // on the second, then the flag and counter clear on the third.
            if (enemyHitFlag[i]) {
                enemyHitAnim[i]++;
                if (enemyHitAnim[i] < 2) {
                    graphics.drawImage(hitEffectImages[0], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                    return;
                }
                if (enemyHitAnim[i] < 3) {
                    graphics.drawImage(hitEffectImages[1], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                    return;
                }
                enemyHitAnim[i] = 0;
                enemyHitFlag[i] = false;
            }
            return;
        }
        // Death animations: types 1, 2, 4 and 15 use three small blasts, the centre one first and
        // the offset ones holding their first frame a little longer; the heavier types use three
        // large explosions at two counts per frame. enemyDeathFrame rises once per tick in
        // updateEnemies.
        switch (enemyType[i]) {
            case 1:
            case 2:
            case 4:
            case 15:
                if (enemyDeathFrame[i] < 2) {
                    graphics.drawImage(eobImages[0], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                } else if (enemyDeathFrame[i] < 3) {
                    graphics.drawImage(eobImages[1], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                } else if (enemyDeathFrame[i] < 4) {
                    graphics.drawImage(eobImages[2], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                } else if (enemyDeathFrame[i] < 5) {
                    graphics.drawImage(eobImages[3], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                } else if (enemyDeathFrame[i] < 6) {
                    graphics.drawImage(eobImages[4], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                } else if (enemyDeathFrame[i] < 7) {
                    graphics.drawImage(eobImages[5], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                } else if (enemyDeathFrame[i] < 8) {
                    graphics.drawImage(eobImages[6], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                } else if (enemyDeathFrame[i] < 9) {
                    graphics.drawImage(eobImages[7], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                }
                if (enemyDeathFrame[i] < 4) {
                    graphics.drawImage(eobImages[0], enemyX[i] + 25, enemyY[i] + 25, Graphics.HCENTER | Graphics.VCENTER);
                } else if (enemyDeathFrame[i] < 5) {
                    graphics.drawImage(eobImages[1], enemyX[i] + 25, enemyY[i] + 25, Graphics.HCENTER | Graphics.VCENTER);
                } else if (enemyDeathFrame[i] < 6) {
                    graphics.drawImage(eobImages[2], enemyX[i] + 25, enemyY[i] + 25, Graphics.HCENTER | Graphics.VCENTER);
                } else if (enemyDeathFrame[i] < 7) {
                    graphics.drawImage(eobImages[3], enemyX[i] + 25, enemyY[i] + 25, Graphics.HCENTER | Graphics.VCENTER);
                } else if (enemyDeathFrame[i] < 8) {
                    graphics.drawImage(eobImages[4], enemyX[i] + 25, enemyY[i] + 25, Graphics.HCENTER | Graphics.VCENTER);
                } else if (enemyDeathFrame[i] < 9) {
                    graphics.drawImage(eobImages[5], enemyX[i] + 25, enemyY[i] + 25, Graphics.HCENTER | Graphics.VCENTER);
                } else if (enemyDeathFrame[i] < 10) {
                    graphics.drawImage(eobImages[6], enemyX[i] + 25, enemyY[i] + 25, Graphics.HCENTER | Graphics.VCENTER);
                } else if (enemyDeathFrame[i] < 11) {
                    graphics.drawImage(eobImages[7], enemyX[i] + 25, enemyY[i] + 25, Graphics.HCENTER | Graphics.VCENTER);
                }
                if (enemyDeathFrame[i] < 3) {
                    graphics.drawImage(eobImages[0], enemyX[i] - 20, enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                } else if (enemyDeathFrame[i] < 4) {
                    graphics.drawImage(eobImages[1], enemyX[i] - 20, enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                } else if (enemyDeathFrame[i] < 5) {
                    graphics.drawImage(eobImages[2], enemyX[i] - 20, enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                } else if (enemyDeathFrame[i] < 6) {
                    graphics.drawImage(eobImages[3], enemyX[i] - 20, enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                } else if (enemyDeathFrame[i] < 7) {
                    graphics.drawImage(eobImages[4], enemyX[i] - 20, enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                } else if (enemyDeathFrame[i] < 8) {
                    graphics.drawImage(eobImages[5], enemyX[i] - 20, enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                } else if (enemyDeathFrame[i] < 9) {
                    graphics.drawImage(eobImages[6], enemyX[i] - 20, enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                } else if (enemyDeathFrame[i] < 10) {
                    graphics.drawImage(eobImages[7], enemyX[i] - 20, enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                }
                break;
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            case 13:
            case 14:
                if (enemyDeathFrame[i] < 3) {
                    graphics.drawImage(explosionImages[0], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                } else if (enemyDeathFrame[i] < 5) {
                    graphics.drawImage(explosionImages[1], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                } else if (enemyDeathFrame[i] < 7) {
                    graphics.drawImage(explosionImages[2], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                } else if (enemyDeathFrame[i] < 9) {
                    graphics.drawImage(explosionImages[3], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                } else if (enemyDeathFrame[i] < 11) {
                    graphics.drawImage(explosionImages[4], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                } else if (enemyDeathFrame[i] < 13) {
                    graphics.drawImage(explosionImages[5], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                } else if (enemyDeathFrame[i] < 15) {
                    graphics.drawImage(explosionImages[6], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                }
                if (enemyDeathFrame[i] < 3) {
                    graphics.drawImage(explosionImages[0], enemyX[i] + 20, enemyY[i] + 10, Graphics.HCENTER | Graphics.VCENTER);
                } else if (enemyDeathFrame[i] < 5) {
                    graphics.drawImage(explosionImages[1], enemyX[i] + 20, enemyY[i] + 10, Graphics.HCENTER | Graphics.VCENTER);
                } else if (enemyDeathFrame[i] < 7) {
                    graphics.drawImage(explosionImages[2], enemyX[i] + 20, enemyY[i] + 10, Graphics.HCENTER | Graphics.VCENTER);
                } else if (enemyDeathFrame[i] < 9) {
                    graphics.drawImage(explosionImages[3], enemyX[i] + 20, enemyY[i] + 10, Graphics.HCENTER | Graphics.VCENTER);
                } else if (enemyDeathFrame[i] < 11) {
                    graphics.drawImage(explosionImages[4], enemyX[i] + 20, enemyY[i] + 10, Graphics.HCENTER | Graphics.VCENTER);
                } else if (enemyDeathFrame[i] < 13) {
                    graphics.drawImage(explosionImages[5], enemyX[i] + 20, enemyY[i] + 10, Graphics.HCENTER | Graphics.VCENTER);
                } else if (enemyDeathFrame[i] < 15) {
                    graphics.drawImage(explosionImages[6], enemyX[i] + 20, enemyY[i] + 10, Graphics.HCENTER | Graphics.VCENTER);
                }
                if (enemyDeathFrame[i] < 3) {
                    graphics.drawImage(explosionImages[0], enemyX[i] - 20, enemyY[i] + 30, Graphics.HCENTER | Graphics.VCENTER);
                } else if (enemyDeathFrame[i] < 5) {
                    graphics.drawImage(explosionImages[1], enemyX[i] - 20, enemyY[i] + 30, Graphics.HCENTER | Graphics.VCENTER);
                } else if (enemyDeathFrame[i] < 7) {
                    graphics.drawImage(explosionImages[2], enemyX[i] - 20, enemyY[i] + 30, Graphics.HCENTER | Graphics.VCENTER);
                } else if (enemyDeathFrame[i] < 9) {
                    graphics.drawImage(explosionImages[3], enemyX[i] - 20, enemyY[i] + 30, Graphics.HCENTER | Graphics.VCENTER);
                } else if (enemyDeathFrame[i] < 11) {
                    graphics.drawImage(explosionImages[4], enemyX[i] - 20, enemyY[i] + 30, Graphics.HCENTER | Graphics.VCENTER);
                } else if (enemyDeathFrame[i] < 13) {
                    graphics.drawImage(explosionImages[5], enemyX[i] - 20, enemyY[i] + 30, Graphics.HCENTER | Graphics.VCENTER);
                } else if (enemyDeathFrame[i] < 15) {
                    graphics.drawImage(explosionImages[6], enemyX[i] - 20, enemyY[i] + 30, Graphics.HCENTER | Graphics.VCENTER);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws active ground objects. Each is drawn at turretY plus half its image height with
     * VCENTER, so turretY marks the sprite's top edge. Destroyed types 9, 10, 12 and 13 stay as
     * wreck images, and type 11 explodes and frees its slot.
     */
    private void drawTurrets(Graphics graphics) {
        for (int i = 0; i < 20; i++) {
            if (turretType[i] == 0 || !turretActive[i]) {
                continue;
            }
            switch (turretType[i]) {
                case 7:
                    graphics.drawImage(z60Images[0], turretX[i], turretY[i] + z60Images[0].getHeight() / 2 - 15, Graphics.HCENTER | Graphics.VCENTER);
                    if (turretHitFlag[i]) {
                        turretHitAnim[i]++;
                        if (turretHitAnim[i] < 2) {
                            graphics.drawImage(hitEffectImages[0], turretX[i] + 10, turretY[i] + 15, Graphics.HCENTER | Graphics.VCENTER);
                        } else if (turretHitAnim[i] < 3) {
                            graphics.drawImage(hitEffectImages[1], turretX[i] + 10, turretY[i] + 15, Graphics.HCENTER | Graphics.VCENTER);
                        } else {
                            turretHitAnim[i] = 0;
                            turretHitFlag[i] = false;
                        }
                    }
                    break;
                case 8:
                    graphics.drawImage(z70Images[0], turretX[i], turretY[i] + z70Images[0].getHeight() / 2 - 15, Graphics.HCENTER | Graphics.VCENTER);
                    if (turretHitFlag[i]) {
                        turretHitAnim[i]++;
                        if (turretHitAnim[i] < 2) {
                            graphics.drawImage(hitEffectImages[0], turretX[i] + 10, turretY[i] + 15, Graphics.HCENTER | Graphics.VCENTER);
                        } else if (turretHitAnim[i] < 3) {
                            graphics.drawImage(hitEffectImages[1], turretX[i] + 10, turretY[i] + 15, Graphics.HCENTER | Graphics.VCENTER);
                        } else if (turretHitAnim[i] < 4) {
                            graphics.drawImage(hitEffectImages[2], turretX[i] + 10, turretY[i] + 15, Graphics.HCENTER | Graphics.VCENTER);
                        } else {
                            turretHitAnim[i] = 0;
                            turretHitFlag[i] = false;
                        }
                    }
                    break;
                case 9:
                    if (turretHp[i] <= 0) {
                        graphics.drawImage(z8Images[1], turretX[i], turretY[i] + z8Images[0].getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                        break;
                    }
                    graphics.drawImage(z8Images[0], turretX[i], turretY[i] + z8Images[0].getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                    break;
                case 10:
                    if (turretHp[i] <= 0) {
                        graphics.drawImage(z8Images[1], turretX[i], turretY[i] + z8Images[0].getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                        break;
                    }
                    graphics.drawImage(z90Images[0], turretX[i], turretY[i] + z90Images[0].getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                    break;
                case 11:
                    // Type 11 counts its explosion in turretAnim: frame 0 for counts 1 to 3, frame
                    // 1 for 4 to 8, and at count 8 the slot is freed.
                    if (turretHp[i] <= 0) {
                        turretAnim[i]++;
                        if (turretAnim[i] < 4) {
                            graphics.drawImage(explosionImages[0], turretX[i], turretY[i] + z100Images[0].getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                        } else if (turretAnim[i] < 8) {
                            graphics.drawImage(explosionImages[1], turretX[i], turretY[i] + z100Images[0].getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                        } else if (turretAnim[i] < 9) {
                            graphics.drawImage(explosionImages[1], turretX[i], turretY[i] + z100Images[0].getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                            turretAnim[i] = 0;
                            turretType[i] = 0;
                            turretActive[i] = false;
                        }
                    } else {
                        graphics.drawImage(z100Images[0], turretX[i], turretY[i] + z100Images[0].getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    if (turretHitFlag[i]) {
                        turretHitAnim[i]++;
                        if (turretHitAnim[i] < 2) {
                            graphics.drawImage(hitEffectImages[0], turretX[i] + z100Images[0].getWidth() / 2, turretY[i] + z100Images[0].getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                        } else if (turretHitAnim[i] < 3) {
                            graphics.drawImage(hitEffectImages[1], turretX[i] + z100Images[0].getWidth() / 2, turretY[i] + z100Images[0].getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                        } else {
                            turretHitAnim[i] = 0;
                            turretHitFlag[i] = false;
                        }
                    }
                    break;
                case 12:
                    if (turretHp[i] <= 0) {
                        graphics.drawImage(z11Images[1], turretX[i], turretY[i] + z8Images[0].getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                        break;
                    }
                    graphics.drawImage(z11Images[0], turretX[i], turretY[i] + z11Images[0].getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                    break;
                case 13:
                    if (turretHp[i] <= 0) {
                        graphics.drawImage(z12Images[1], turretX[i], turretY[i] + z8Images[0].getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                    } else {
                        graphics.drawImage(z12Images[0], turretX[i], turretY[i] + z12Images[0].getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    if (turretHitFlag[i]) {
                        turretHitAnim[i]++;
                        if (turretHitAnim[i] < 2) {
                            graphics.drawImage(hitEffectImages[0], turretX[i] + z12Images[0].getWidth() / 2, turretY[i] + z12Images[0].getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                        } else if (turretHitAnim[i] < 3) {
                            graphics.drawImage(hitEffectImages[1], turretX[i] + z12Images[0].getWidth() / 2, turretY[i] + z12Images[0].getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                        } else {
                            turretHitAnim[i] = 0;
                            turretHitFlag[i] = false;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs once per repaint from paint. Slots not marked inactive drift down one pixel unless the
     * player is blocked or the script has ended, and are freed past screenHeight + 20; typed slots
     * marked inactive wait 18 repaints before being freed.
     */
    private void updateTurrets() {
        for (int i = 0; i < 20; i++) {
            if (turretType[i] != 0 && !turretActive[i]) {
                turretAnim[i]++;
                if (turretAnim[i] > 18) {
                    turretType[i] = 0;
                }
            } else {
                if (!obstacleHit && !scriptFinished) {
                    turretY[i]++;
                }
                if (turretY[i] > screenHeight + 20) {
                    turretType[i] = 0;
                }
            }
        }
    }

    /**
     * Per-tick behaviour for each enemy type: movement pattern, shooting and leaving the screen.
     * Dying slots only advance their death frame and are freed at 10.
     */
    private void updateEnemies() {
        for (int i = 0; i < 20; i++) {
            if (enemyType[i] != 0 && !enemyAlive[i]) {
                enemyDeathFrame[i]++;
                if (enemyDeathFrame[i] >= 10) {
                    enemyType[i] = 0;
                }
            } else {
                switch (enemyType[i]) {
                    case 0:
                        break;
                    case 1:
                        // Types 1 and 2 enter in mode 5, falling 3 pixels for 49 ticks (from y -8
                        // that ends at 139), then right-half enemies take mode 2 and the rest mode
                        // 1. Type 1 loops 2, 1, 0, 5: 36 ticks right and down, 21 ticks left, an
                        // 11-tick pause, then falling again. Sub-state 1 skips the pattern.
                        if (enemySubState[i] == 0) {
                            if (enemyMode[i] == 5) {
                                enemyTimer[i]++;
                                if (enemyTimer[i] < 50) {
                                    enemyY[i] += 3;
                                } else {
                                    enemyTimer[i] = 0;
                                    if (enemyX[i] > screenWidth / 2) {
                                        enemyMode[i] = 2;
                                    } else {
                                        enemyMode[i] = 1;
                                    }
                                }
                            }
                            if (enemyMode[i] == 2) {
                                enemyTimer[i]++;
                                enemyX[i] += 2;
                                enemyY[i]++;
                                if (enemyTimer[i] > 35) {
                                    enemyTimer[i] = 0;
                                    enemyMode[i] = 1;
                                }
                            }
                            if (enemyMode[i] == 1) {
                                enemyTimer[i]++;
                                enemyX[i] -= 2;
                                if (enemyTimer[i] > 20) {
                                    enemyTimer[i] = 0;
                                    enemyMode[i] = 0;
                                }
                            }
                            if (enemyMode[i] == 0) {
                                enemyTimer[i]++;
                                if (enemyTimer[i] > 10) {
                                    enemyTimer[i] = 0;
                                    enemyMode[i] = 5;
                                }
                            }
                            if (enemyY[i] > screenHeight) {
                                enemyType[i] = 0;
                            }
                        }
                        // Aimed shots while not pausing: the timer runs from -10 up to 10, one
                        // shot per 20 ticks, at aimVelocity halved, so 4 pixels per tick on the
                        // longer axis.
                        enemyShotTimer[i]++;
                        if (enemyShotTimer[i] >= 10 && enemyMode[i] != 0) {
                            aimVector = aimVelocity(enemyX[i], enemyY[i], playerX, playerY, 1);
                            spawnShot(2, enemyX[i], enemyY[i], aimVector[0] / 2, aimVector[1] / 2);
                            enemyShotTimer[i] = -10;
                        }
                        break;
                    // Type 2 uses the same entry but ends in mode 0 for good, creeping down 1
                    // pixel per tick and firing a straight shot every 10 ticks, because in mode 0
                    // its shot timer is advanced twice per tick, here and below.
                    case 2:
                        if (enemySubState[i] == 0) {
                            if (enemyMode[i] == 5) {
                                enemyTimer[i]++;
                                if (enemyTimer[i] < 50) {
                                    enemyY[i] += 3;
                                } else {
                                    enemyTimer[i] = 0;
                                    if (enemyX[i] > screenWidth / 2) {
                                        enemyMode[i] = 2;
                                    } else {
                                        enemyMode[i] = 1;
                                    }
                                }
                            }
                            if (enemyMode[i] == 2) {
                                enemyTimer[i]++;
                                enemyX[i] += 2;
                                enemyY[i]++;
                                if (enemyTimer[i] > 35) {
                                    enemyTimer[i] = 0;
                                    enemyMode[i] = 0;
                                }
                            }
                            if (enemyMode[i] == 1) {
                                enemyTimer[i]++;
                                enemyX[i] -= 2;
                                if (enemyTimer[i] > 20) {
                                    enemyTimer[i] = 0;
                                    enemyMode[i] = 0;
                                }
                            }
                            if (enemyMode[i] == 0) {
                                enemyShotTimer[i]++;
                                if (enemyShotTimer[i] >= 10) {
                                    spawnShot(0, enemyX[i], enemyY[i], 0, 4);
                                    enemyShotTimer[i] = -10;
                                }
                                if (!obstacleHit) {
                                    enemyY[i]++;
                                }
                            }
                            if (enemyY[i] > screenHeight + 10) {
                                enemyType[i] = 0;
                            }
                        }
                        // Type 2's aimed shots use velocity 4 divided by 4, so 9 pixels per tick
                        // on the longer axis, one every 24 ticks since the timer restarts at -14.
                        enemyShotTimer[i]++;
                        if (enemyShotTimer[i] >= 10 && enemyMode[i] != 0) {
                            aimVector = aimVelocity(enemyX[i], enemyY[i], playerX, playerY, 4);
                            spawnShot(0, enemyX[i], enemyY[i], aimVector[0] / 4, aimVector[1] / 4);
                            enemyShotTimer[i] = -14;
                        }
                        break;
                    // Type 3 falls for 49 ticks in mode 5 firing aimed shots, then stays in mode
                    // 0, creeping down and firing straight shots every 10 ticks.
                    case 3:
                        if (enemySubState[i] == 0) {
                            if (enemyMode[i] == 5) {
                                enemyTimer[i]++;
                                if (enemyTimer[i] < 50) {
                                    enemyY[i] += 3;
                                } else {
                                    enemyMode[i] = 0;
                                }
                            }
                            if (enemyMode[i] == 2) {
                                enemyTimer[i]++;
                                enemyX[i] += 2;
                                enemyY[i]++;
                                if (enemyTimer[i] > 35) {
                                    enemyTimer[i] = 0;
                                    enemyMode[i] = 1;
                                }
                            }
                            if (enemyMode[i] == 1) {
                                enemyTimer[i]++;
                                enemyX[i] -= 2;
                                if (enemyTimer[i] > 20) {
                                    enemyTimer[i] = 0;
                                    enemyMode[i] = 0;
                                }
                            }
                            if (enemyMode[i] == 0) {
                                enemyShotTimer[i]++;
                                if (enemyShotTimer[i] >= 10) {
                                    spawnShot(0, enemyX[i], enemyY[i], 0, 4);
                                    enemyShotTimer[i] = -10;
                                }
                                if (!obstacleHit) {
                                    enemyY[i]++;
                                }
                            }
                            if (enemyY[i] > screenHeight) {
                                enemyType[i] = 0;
                            }
                        }
                        // Type 3's aimed shots use velocity 4 halved, 18 pixels per tick on the
                        // longer axis, one every 20 ticks.
                        enemyShotTimer[i]++;
                        if (enemyShotTimer[i] >= 10 && enemyMode[i] != 0) {
                            aimVector = aimVelocity(enemyX[i], enemyY[i], playerX, playerY, 4);
                            spawnShot(0, enemyX[i], enemyY[i], aimVector[0] / 2, aimVector[1] / 2);
                            enemyShotTimer[i] = -10;
                        }
                        break;
                    // Type 4 walks down 1 pixel per tick and fires a type 2 shot 6 pixels left of
                    // centre every 10 ticks at 5 pixels per tick; leaving past screenHeight + 30
                    // goes through killEnemy.
                    case 4:
                        if (!obstacleHit) {
                            enemyY[i]++;
                        }
                        enemyPhase[i]++;
                        if (enemyPhase[i] % 10 == 0) {
                            spawnShot(2, enemyX[i] - 6, enemyY[i], 0, 5);
                        }
                        if (enemyY[i] >= screenHeight + 30) {
                            killEnemy(i);
                        }
                        break;
                    // Types 5 and 6 advance 2 pixels per tick with a straight shot every 30 ticks;
                    // type 6 keeps moving even while the player is blocked. Both are freed past
                    // screenHeight + 46.
                    case 5:
                        if (!obstacleHit) {
                            enemyY[i] += 2;
                        }
                        enemyPhase[i]++;
                        if (enemyY[i] >= screenHeight + 46) {
                            enemyType[i] = 0;
                        }
                        if (enemyPhase[i] % 30 == 0) {
                            spawnShot(1, enemyX[i], enemyY[i], 0, 4);
                        }
                        break;
                    case 6:
                        enemyY[i] += 2;
                        enemyPhase[i]++;
                        if (enemyY[i] >= screenHeight + 46) {
                            enemyType[i] = 0;
                        }
                        if (enemyPhase[i] % 30 == 0) {
                            spawnShot(1, enemyX[i], enemyY[i], 0, 4);
                        }
                        break;
                    // Types 7 and 8 walk 1 pixel per tick, fire straight every 22 or 23 ticks and
                    // aim a shot at the player every 32; when both counts coincide, as at tick 352
                    // for type 7, both shots fire.
                    case 7:
                        if (!obstacleHit) {
                            enemyY[i]++;
                        }
                        enemyPhase[i]++;
                        if (enemyY[i] >= screenHeight + 46) {
                            enemyType[i] = 0;
                        }
                        if (enemyPhase[i] % 22 == 0) {
                            spawnShot(1, enemyX[i], enemyY[i], 0, 4);
                        }
                        if (enemyPhase[i] % 32 == 0) {
                            aimVector = aimVelocity(enemyX[i], enemyY[i], playerX, playerY, 1);
                            spawnShot(1, enemyX[i], enemyY[i], aimVector[0] / 2, aimVector[1] / 2);
                            enemyShotTimer[i] = -10;
                        }
                        break;
                    case 8:
                        if (!obstacleHit) {
                            enemyY[i]++;
                        }
                        enemyPhase[i]++;
                        if (enemyY[i] >= screenHeight + 46) {
                            enemyType[i] = 0;
                        }
                        if (enemyPhase[i] % 23 == 0) {
                            spawnShot(1, enemyX[i], enemyY[i], 0, 4);
                        }
                        if (enemyPhase[i] % 32 == 0) {
                            aimVector = aimVelocity(enemyX[i], enemyY[i], playerX, playerY, 1);
                            spawnShot(1, enemyX[i], enemyY[i], aimVector[0] / 2, aimVector[1] / 2);
                            enemyShotTimer[i] = -10;
                        }
                        break;
                    // Boss type 13 enters to y 40, then in mode 0 fires twin shots 18 pixels
                    // either side every 11 ticks. After 9 volleys it moves left in mode 1 to x 40
                    // with twins every 15 ticks, then in mode 4 lobs a type 4 shell every 20
                    // ticks; after 5 shells it heads for the far side, and moves and shell phases
                    // alternate from then on.
                    case 13:
                        if (enemyMode[i] == 5) {
                            if (enemyY[i] < 40) {
                                enemyY[i]++;
                            } else {
                                enemyMode[i] = 0;
                            }
                        }
                        if (enemyMode[i] == 2) {
                            if (enemyX[i] < screenWidth - 40) {
                                enemyX[i] += 2;
                                enemySubState[i]++;
                                if (enemySubState[i] >= 10) {
                                    spawnShot(3, enemyX[i] - 18, enemyY[i] + 3, 0, 4);
                                    spawnShot(3, enemyX[i] + 18, enemyY[i] + 3, 0, 4);
                                    enemySubState[i] = -5;
                                }
                            } else {
                                enemyMode[i] = 4;
                            }
                        }
                        if (enemyMode[i] == 1) {
                            if (enemyX[i] > 40) {
                                enemyX[i] -= 2;
                                enemySubState[i]++;
                                if (enemySubState[i] >= 10) {
                                    spawnShot(3, enemyX[i] - 18, enemyY[i] + 3, 0, 4);
                                    spawnShot(3, enemyX[i] + 18, enemyY[i] + 3, 0, 4);
                                    enemySubState[i] = -5;
                                }
                            } else {
                                enemyMode[i] = 4;
                            }
                        }
                        if (enemyMode[i] == 0) {
                            enemyShotTimer[i]++;
                            if (enemyShotTimer[i] >= 10) {
                                spawnShot(3, enemyX[i] - 18, enemyY[i] + 3, 0, 4);
                                spawnShot(3, enemyX[i] + 18, enemyY[i] + 3, 0, 4);
                                enemyShotTimer[i] = -1;
                                enemyTimer[i]++;
                                if (enemyTimer[i] > 8) {
                                    enemyMode[i] = 1;
                                    enemyTimer[i] = 0;
                                }
                            }
                        }
                        if (enemyMode[i] == 4) {
                            enemyPhase[i]++;
                            if (enemyPhase[i] >= 10) {
                                spawnShot(4, enemyX[i] + 10, enemyY[i], 0, 4);
                                enemyPhase[i] = -10;
                                enemyTimer[i]++;
                                if (enemyTimer[i] > 4) {
                                    if (enemyX[i] > screenWidth / 2) {
                                        enemyMode[i] = 1;
                                    } else {
                                        enemyMode[i] = 2;
                                    }
                                    enemyTimer[i] = 0;
                                }
                            }
                        }
                        break;
                    // Boss type 14 follows type 13, except that in stage 3, where it appears
                    // beside type 16, its rightward run stops at screenWidth - 60 instead of
                    // screenWidth - 40.
                    case 14:
                        if (enemyMode[i] == 5) {
                            if (enemyY[i] < 40) {
                                enemyY[i]++;
                            } else {
                                enemyMode[i] = 0;
                            }
                        }
                        if (enemyMode[i] == 2) {
                            if (stage != 3) {
                                if (enemyX[i] < screenWidth - 40) {
                                    enemyX[i] += 2;
                                    enemySubState[i]++;
                                    if (enemySubState[i] >= 10) {
                                        spawnShot(3, enemyX[i] - 18, enemyY[i] + 3, 0, 4);
                                        spawnShot(3, enemyX[i] + 18, enemyY[i] + 3, 0, 4);
                                        enemySubState[i] = -5;
                                    }
                                } else {
                                    enemyMode[i] = 4;
                                }
                            } else if (enemyX[i] < screenWidth - 60) {
                                enemyX[i] += 2;
                                enemySubState[i]++;
                                if (enemySubState[i] >= 10) {
                                    spawnShot(3, enemyX[i] - 18, enemyY[i] + 3, 0, 4);
                                    spawnShot(3, enemyX[i] + 18, enemyY[i] + 3, 0, 4);
                                    enemySubState[i] = -5;
                                }
                            } else {
                                enemyMode[i] = 4;
                            }
                        }
                        if (enemyMode[i] == 1) {
                            if (enemyX[i] > 40) {
                                enemyX[i] -= 2;
                                enemySubState[i]++;
                                if (enemySubState[i] >= 10) {
                                    spawnShot(3, enemyX[i] - 18, enemyY[i] + 3, 0, 4);
                                    spawnShot(3, enemyX[i] + 18, enemyY[i] + 3, 0, 4);
                                    enemySubState[i] = -5;
                                }
                            } else {
                                enemyMode[i] = 4;
                            }
                        }
                        if (enemyMode[i] == 0) {
                            enemyShotTimer[i]++;
                            if (enemyShotTimer[i] >= 10) {
                                spawnShot(3, enemyX[i] - 18, enemyY[i] + 3, 0, 4);
                                spawnShot(3, enemyX[i] + 18, enemyY[i] + 3, 0, 4);
                                enemyShotTimer[i] = -1;
                                enemyTimer[i]++;
                                if (enemyTimer[i] > 8) {
                                    enemyMode[i] = 1;
                                    enemyTimer[i] = 0;
                                }
                            }
                        }
                        if (enemyMode[i] == 4) {
                            enemyPhase[i]++;
                            if (enemyPhase[i] >= 10) {
                                spawnShot(4, enemyX[i] + 10, enemyY[i], 0, 4);
                                enemyPhase[i] = -10;
                                enemyTimer[i]++;
                                if (enemyTimer[i] > 4) {
                                    if (enemyX[i] > screenWidth / 2) {
                                        enemyMode[i] = 1;
                                    } else {
                                        enemyMode[i] = 2;
                                    }
                                    enemyTimer[i] = 0;
                                }
                            }
                        }
                        break;
                    // Boss type 15 moves like the others but, while moving, fires two fans of 9
                    // type 6 shots every 25 ticks, the left fan along (-sin, cos) and the right
                    // along (-sin, -cos) for indices 0 to 16; while standing it fires single type
                    // 2 shots every 9 ticks.
                    case 15:
                        if (enemyMode[i] == 5) {
                            if (enemyY[i] < 40) {
                                enemyY[i]++;
                            } else {
                                enemyMode[i] = 0;
                            }
                        }
                        if (enemyMode[i] == 2) {
                            if (enemyX[i] < screenWidth - 40) {
                                enemyX[i] += 2;
                                enemySubState[i]++;
                                if (enemySubState[i] >= 10) {
                                    for (int k = 0; k < 9; k++) {
                                        spawnShot(6, enemyX[i] - 18, enemyY[i] + 3, -sinTable[k << 1], cosTable[k << 1]);
                                        spawnShot(6, enemyX[i] + 18, enemyY[i] + 3, -sinTable[k << 1], -cosTable[k << 1]);
                                    }
                                    enemySubState[i] = -15;
                                }
                            } else {
                                enemyMode[i] = 4;
                            }
                        }
                        if (enemyMode[i] == 1) {
                            if (enemyX[i] > 40) {
                                enemyX[i] -= 2;
                                enemySubState[i]++;
                                if (enemySubState[i] >= 10) {
                                    for (int k = 0; k < 9; k++) {
                                        spawnShot(6, enemyX[i] - 18, enemyY[i] + 3, -sinTable[k << 1], cosTable[k << 1]);
                                        spawnShot(6, enemyX[i] + 18, enemyY[i] + 3, -sinTable[k << 1], -cosTable[k << 1]);
                                    }
                                    enemySubState[i] = -15;
                                }
                            } else {
                                enemyMode[i] = 4;
                            }
                        }
                        if (enemyMode[i] == 0) {
                            enemyShotTimer[i]++;
                            if (enemyShotTimer[i] >= 10) {
                                spawnShot(2, enemyX[i], enemyY[i] + 3, 0, 4);
                                enemyShotTimer[i] = 1;
                                enemyTimer[i]++;
                                if (enemyTimer[i] > 8) {
                                    enemyMode[i] = 1;
                                    enemyTimer[i] = 0;
                                }
                            }
                        }
                        if (enemyMode[i] == 4) {
                            enemyPhase[i]++;
                            if (enemyPhase[i] >= 10) {
                                spawnShot(2, enemyX[i], enemyY[i], 0, 4);
                                enemyPhase[i] = 1;
                                enemyTimer[i]++;
                                if (enemyTimer[i] > 4) {
                                    if (enemyX[i] > screenWidth / 2) {
                                        enemyMode[i] = 1;
                                    } else {
                                        enemyMode[i] = 2;
                                    }
                                    enemyTimer[i] = 0;
                                }
                            }
                        }
                        break;
                    // Type 16 descends until y reaches screenWidth / 2 - 10 (110), then fires a
                    // 9-shot fan every 45 ticks and a type 4 shell once its phase passes 30, every
                    // 41 ticks after the first.
                    case 16:
                        if (enemyY[i] < screenWidth / 2 - 10) {
                            enemyY[i]++;
                            break;
                        }
                        enemySubState[i]++;
                        enemyPhase[i]++;
                        if (enemySubState[i] >= 10) {
                            for (int k = 0; k < 9; k++) {
                                spawnShot(6, enemyX[i], enemyY[i] - 3, -sinTable[k << 1], cosTable[k << 1]);
                            }
                            enemySubState[i] = -35;
                        }
                        if (enemyPhase[i] > 30) {
                            spawnShot(4, enemyX[i], enemyY[i], 0, 4);
                            enemyPhase[i] = -10;
                        }
                        break;
                    // Types without a case fall 6 pixels per tick and leave through killEnemy past
                    // screenHeight + 16.
                    default:
                        enemyY[i] += 6;
                        if (enemyY[i] >= screenHeight + 16) {
                            killEnemy(i);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Moves player bullets and resolves their hits on enemies, then on ground objects; a bullet is
     * spent on its first hit, so it damages one target.
     */
    private void updateBullets() {
        // Two passes per tick: each bullet moves twice (16 pixels up per tick) and is tested after
        // each half step, so a target thinner than 16 pixels can still be caught.
        for (int pass = 0; pass < 2; pass++) {
            for (int k = 0; k < 20; k++) {
                if (bulletActive[k]) {
                    bulletX[k] += bulletDx[k];
                    bulletY[k] += bulletDy[k];
                    if (bulletX[k] < -10) {
                        bulletActive[k] = false;
                    }
                    if (bulletX[k] > screenWidth + 10) {
                        bulletActive[k] = false;
                    }
                    if (bulletY[k] < 0) {
                        bulletActive[k] = false;
                    }
                    if (bulletY[k] > screenHeight + 10) {
                        bulletActive[k] = false;
                    }
                    for (int i = 0; i < 20; i++) {
                        // Hit test: the centre distance is within half the enemy size plus 4 on
                        // each axis. E.g. a type 1 enemy of 19 x 40 is hit when |dx| <= 13 and
                        // |dy| <= 24.
                        if (bulletActive[k] && enemyType[i] != 0 && enemyAlive[i] && Math.abs(enemyX[i] - bulletX[k]) <= (enemyWidth[i] >> 1) + 4
                                && Math.abs(enemyY[i] - bulletY[k]) <= (enemyHeight[i] >> 1) + 4) {
                            enemyHitFlag[i] = true;
                            bulletActive[k] = false;
                            // Damage per hit is 1, plus 1 on even weapon levels, plus 10 in the
                            // tank; e.g. the tank at level 2 deals 12.
                            if (inTank) {
                                enemyHp[i] -= 10;
                            }
                            enemyHp[i]--;
                            if (weaponLevel % 2 == 0) {
                                enemyHp[i]--;
                            }
                            if (enemyHp[i] <= 0) {
                                enemyAlive[i] = false;
                                addScore(enemyScore[i]);
                                // A killed enemy's drop appears at its position in the drop slot
                                // with the same index.
                                if (dropType[i] != 0) {
                                    dropActive[i] = true;
                                    dropX[i] = enemyX[i];
                                    dropY[i] = enemyY[i];
                                    dropFrame[i] = 0;
                                }
                                // Boss kills end the stage: type 14 outside stage 3, type 15, and
                                // type 16, which also marks the whole game cleared. In stage 3 a
                                // type 14 kill only scores.
                                if (enemyType[i] == 14 && stage != 3) {
                                    stageCleared = true;
                                }
                                if (enemyType[i] == 15) {
                                    stageCleared = true;
                                }
                                if (enemyType[i] == 16) {
                                    stageCleared = true;
                                    allStagesCleared = true;
                                }
                            }
                        }
                    }
                    for (int i = 0; i < 20; i++) {
                        // Ground objects take 1 damage per bullet whatever the weapon or tank,
                        // only while their hp is above 0, and give 100 points when destroyed.
                        if (bulletActive[k] && turretHp[i] > 0 && turretType[i] != 0 && turretActive[i] && Math.abs(turretX[i] - bulletX[k]) <= (turretWidth[i] >> 1) + 4
                                && Math.abs(turretY[i] - bulletY[k]) <= (turretHeight[i] >> 1) + 4) {
                            turretHitFlag[i] = true;
                            turretHp[i]--;
                            bulletActive[k] = false;
                            if (turretHp[i] <= 0) {
                                addScore(100);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws active enemy shots: types 4, 5 and 6 use fixed images, type 2 alternates two images
     * over 5 repaints, and the rest use the image with their own index.
     */
    private void drawShots(Graphics graphics) {
        for (int i = 0; i < 50; i++) {
            if (shotActive[i]) {
                if (shotType[i] == 4) {
                    graphics.drawImage(eshotImages[1], shotX[i], shotY[i], Graphics.HCENTER | Graphics.VCENTER);
                } else if (shotType[i] == 5) {
                    graphics.drawImage(eshotImages[0], shotX[i], shotY[i], Graphics.HCENTER | Graphics.VCENTER);
                } else if (shotType[i] == 6) {
                    graphics.drawImage(eshotImages[0], shotX[i], shotY[i], Graphics.HCENTER | Graphics.VCENTER);
                } else if (shotType[i] == 2) {
                    shotFrame[i]++;
                    if (shotFrame[i] < 2) {
                        graphics.drawImage(eshotImages[2], shotX[i], shotY[i], Graphics.HCENTER | Graphics.VCENTER);
                    } else if (shotFrame[i] < 5) {
                        graphics.drawImage(eshotImages[5], shotX[i], shotY[i], Graphics.HCENTER | Graphics.VCENTER);
                    } else {
                        shotFrame[i] = 0;
                        graphics.drawImage(eshotImages[2], shotX[i], shotY[i], Graphics.HCENTER | Graphics.VCENTER);
                    }
                } else if (shotType[i] == 3) {
                    shotFrame[i]++;
                    if (shotFrame[i] < 10) {
                        graphics.drawImage(eshotImages[3], shotX[i], shotY[i], Graphics.HCENTER | Graphics.VCENTER);
                    } else {
                        graphics.drawImage(eshotImages[4], shotX[i], shotY[i], Graphics.HCENTER | Graphics.VCENTER);
                    }
                    shotFrame[i] = 0;
                } else {
                    graphics.drawImage(eshotImages[shotType[i]], shotX[i], shotY[i], Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        }
    }

    /**
     * Moves enemy shots and frees those beyond -100 at the top or left, or 10 pixels past the
     * right or bottom edge; the wide top and left margin keeps shots spawned above the screen
     * alive.
     */
    private void updateShots() {
        for (int i = 0; i < 50; i++) {
            if (shotActive[i]) {
                switch (shotType[i]) {
                    case 0:
                        shotX[i] += shotDx[i];
                        shotY[i] += shotDy[i];
                        if (shotX[i] <= -100) {
                            shotActive[i] = false;
                        }
                        if (shotX[i] >= screenWidth + 10) {
                            shotActive[i] = false;
                        }
                        if (shotY[i] <= -100) {
                            shotActive[i] = false;
                        }
                        if (shotY[i] >= screenHeight + 10) {
                            shotActive[i] = false;
                        }
                        break;
                    case 1:
                    case 2:
                    case 3:
                        shotX[i] += shotDx[i];
                        shotY[i] += shotDy[i];
                        if (shotX[i] <= -100) {
                            shotActive[i] = false;
                        }
                        if (shotX[i] >= screenWidth + 10) {
                            shotActive[i] = false;
                        }
                        if (shotY[i] <= -100) {
                            shotActive[i] = false;
                        }
                        if (shotY[i] >= screenHeight + 10) {
                            shotActive[i] = false;
                        }
                        break;
                    case 4:
                        // Shell bursts into eight fragments after 14 ticks
                        shotFrame[i]++;
                        // The fragments leave from the shell's position along table indices 1, 5,
                        // up to 29 and move at half speed as type 5. The first fragment can take
                        // the slot just freed, so the edge tests below then apply to that
                        // fragment, which sits at the same spot.
                        if (shotFrame[i] >= 14) {
                            shotActive[i] = false;
                            for (int k = 1; k < 32; k += 4) {
                                spawnShot(5, shotX[i], shotY[i], sinTable[k], cosTable[k]);
                            }
                        } else {
                            shotX[i] += shotDx[i];
                            shotY[i] += shotDy[i];
                        }
                        if (shotX[i] <= -100) {
                            shotActive[i] = false;
                        }
                        if (shotX[i] >= screenWidth + 10) {
                            shotActive[i] = false;
                        }
                        if (shotY[i] <= -100) {
                            shotActive[i] = false;
                        }
                        if (shotY[i] >= screenHeight + 10) {
                            shotActive[i] = false;
                        }
                        break;
                    case 5:
                        // Half of the stored velocity with integer division, so components of 2 or
                        // 3 move 1 pixel per tick and components of 10 move 5.
                        shotX[i] += shotDx[i] / 2;
                        shotY[i] += shotDy[i] / 2;
                        if (shotX[i] <= -100) {
                            shotActive[i] = false;
                        }
                        if (shotX[i] >= screenWidth + 10) {
                            shotActive[i] = false;
                        }
                        if (shotY[i] <= -100) {
                            shotActive[i] = false;
                        }
                        if (shotY[i] >= screenHeight + 10) {
                            shotActive[i] = false;
                        }
                        break;
                    case 6:
                        // Stops briefly, then turns towards the player
                        shotFrame[i]++;
                        // Ticks 15 to 24 hold the shot still, tick 25 keeps zero velocity, and
                        // ticks 26 to 30 re-aim it at the player each tick with 9 on the longer
                        // axis, moved at half as 4 pixels; after that it keeps its last heading.
                        if (shotFrame[i] >= 15 && shotFrame[i] < 25) {
                            shotDx[i] = 0;
                            shotDy[i] = 0;
                        } else if (shotFrame[i] > 25 && shotFrame[i] < 31) {
                            aimVector = aimVelocity(shotX[i], shotY[i], playerX, playerY, 1);
                            shotDx[i] = aimVector[0];
                            shotDy[i] = aimVector[1];
                        }
                        shotX[i] += shotDx[i] / 2;
                        shotY[i] += shotDy[i] / 2;
                        if (shotX[i] <= -100) {
                            shotActive[i] = false;
                        }
                        if (shotX[i] >= screenWidth + 10) {
                            shotActive[i] = false;
                        }
                        if (shotY[i] <= -100) {
                            shotActive[i] = false;
                        }
                        if (shotY[i] >= screenHeight + 10) {
                            shotActive[i] = false;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Collects drops the player overlaps, then drifts the rest down. It is called from paint, so
     * drops move once per repaint.
     */
    private void updateDrops() {
        for (int i = 0; i < 20; i++) {
            // Pickup box: the drop [dropX, +16) x [dropY, +11) against the player [playerX, +20) x
            // [playerY, +25).
            if (dropActive[i] && dropX[i] < playerX + 20 && dropX[i] + 16 > playerX && dropY[i] < playerY + 25 && dropY[i] + 11 > playerY) {
                if (dropType[i] == 1) {
                    // Health adds 3 lives below 7 and otherwise fills to 10: 6 becomes 9, 8
                    // becomes 10.
                    if (lives < 7) {
                        lives += 3;
                    } else {
                        lives = 10;
                    }
                } else if (dropType[i] == 2) {
                    // Type 2 moves level 1 to 2 and levels 2 or 3 to 4; type 3 moves 1 to 3, 2 to
                    // 1 and 4 to 3. Levels with no listed change stay as they are.
                    if (weaponLevel == 2) {
                        weaponLevel = 4;
                    } else if (weaponLevel == 1) {
                        weaponLevel = 2;
                    } else if (weaponLevel == 3) {
                        weaponLevel = 4;
                    }
                } else if (dropType[i] == 3) {
                    if (weaponLevel == 1) {
                        weaponLevel = 3;
                    } else if (weaponLevel == 2) {
                        weaponLevel = 1;
                    } else if (weaponLevel == 4) {
                        weaponLevel = 3;
                    }
                }
                // Clearing dropType frees the enemy slot for spawnEnemy again.
                dropActive[i] = false;
                dropFrame[i] = 0;
                dropType[i] = 0;
            }
        }
        for (int i = 0; i < 20; i++) {
            if (dropActive[i]) {
                // Drops fall one pixel per repaint unless blocked or the script has ended, and are
                // discarded past screenHeight + 7.
                if (!obstacleHit && !scriptFinished) {
                    dropY[i]++;
                }
                if (dropY[i] > screenHeight + 7) {
                    dropActive[i] = false;
                    dropFrame[i] = 0;
                    dropType[i] = 0;
                }
            }
        }
    }

    /**
     * Drop sprites alternate between the plain and bright images every 5 repaints, anchored at the
     * drop's top-left corner.
     */
    private void drawDrops(Graphics graphics) {
        for (int i = 0; i < 20; i++) {
            if (dropActive[i]) {
                dropFrame[i]++;
                if (dropType[i] == 1) {
                    if (dropFrame[i] < 5) {
                        graphics.drawImage(itemImages[0], dropX[i], dropY[i], 0);
                    } else if (dropFrame[i] < 10) {
                        graphics.drawImage(itemFlashImages[0], dropX[i], dropY[i], 0);
                    } else {
                        dropFrame[i] = 0;
                        graphics.drawImage(itemImages[0], dropX[i], dropY[i], 0);
                    }
                }
                if (dropType[i] == 2) {
                    if (dropFrame[i] < 5) {
                        graphics.drawImage(itemImages[1], dropX[i], dropY[i], 0);
                    } else if (dropFrame[i] < 10) {
                        graphics.drawImage(itemFlashImages[1], dropX[i], dropY[i], 0);
                    } else {
                        dropFrame[i] = 0;
                        graphics.drawImage(itemImages[1], dropX[i], dropY[i], 0);
                    }
                }
                if (dropType[i] == 3) {
                    if (dropFrame[i] < 5) {
                        graphics.drawImage(itemImages[2], dropX[i], dropY[i], 0);
                    } else if (dropFrame[i] < 10) {
                        graphics.drawImage(itemFlashImages[2], dropX[i], dropY[i], 0);
                    } else {
                        dropFrame[i] = 0;
                        graphics.drawImage(itemImages[2], dropX[i], dropY[i], 0);
                    }
                }
                if (dropType[i] == 4) {
                    graphics.drawImage(playerImages[6], dropX[i], dropY[i], 0);
                }
            }
        }
    }

    protected final void showNotify() {
        if (gameState != 2) {
            showNotifyCount++;
        }
    }

    /**
     * Runs when the canvas leaves the screen: it pauses play and the menus, and zeroes keyPad so
     * no key stays held when the canvas returns.
     */
    protected final void hideNotify() {
        if (gameState == 8 || gameState == 2) {
            paused = true;
        }
        keyPad = 0;
        if (soundEnabled) {
            try {
                bgMusicPlayer.stop();
            } catch (MediaException e) {
            }
            // The player is closed only when sound is on. With sound off it stays open, and
            // musicPlayerReady stays true.
            bgMusicPlayer.deallocate();
            bgMusicPlayer.close();
            musicPlayerReady = false;
            musicStarted = false;
        }
    }

    // Draws the image mirrored horizontally, one pixel column at a time
    private static void drawMirroredImage(Graphics graphics, Image image, int x, int y) {
        int startX = x - image.getWidth() / 2;
        int startY = y - image.getHeight() / 2;
        // Output column k shows source column width - 1 - k: the image is drawn at startX + 2k -
        // width + 1, which puts that column at startX + k. E.g. width 20 and k 0 show column 19.
        // The clip is then restored to the fixed 240 x 320 screen.
        for (int k = 0; k < image.getWidth(); k++) {
            graphics.setClip(startX + k, startY, 1, image.getHeight());
            graphics.drawImage(image, startX + (k << 1) - image.getWidth() + 1, startY, 0);
        }
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Resolves player contact with enemies, enemy shots and ground objects for this tick, clearing
     * playerAlive on fatal hits and setting the blocking flags and obstacleHit.
     */
    private void checkCollisions() {
        if (playerAlive) {
            for (int i = 0; i < 20; i++) {
                // On foot only enemy types 5 and 6 kill by contact, when the player centre lies
                // within half their width and half their height.
                if (!inTank) {
                    if (enemyType[i] == 0 || !enemyAlive[i] || Math.abs(playerX - enemyX[i]) > enemyWidth[i] / 2 || Math.abs(playerY - enemyY[i]) > enemyHeight[i] / 2
                            || !(enemyType[i] == 5 || enemyType[i] == 6)) {
                        continue;
                    }
                } else {
                    // Tank contact uses a box around the player (x ±20, y from -23 to +43) and is
                    // skipped during invulnerability.
                    if (invulnTimer >= 1 || enemyType[i] == 0 || !enemyAlive[i] || playerX - 20 >= enemyX[i] + enemyWidth[i] / 2 || playerX + 20 <= enemyX[i]
                            || playerY - 33 + 10 >= enemyY[i] + enemyHeight[i] / 2 || playerY + 43 <= enemyY[i]) {
                        continue;
                    }
                    // The tank crushes everything except the two heavy enemy types
                    if (enemyType[i] != 5 && enemyType[i] != 6) {
                        enemyAlive[i] = false;
                        addScore(enemyScore[i]);
                        if (dropType[i] != 0) {
                            dropActive[i] = true;
                            dropX[i] = enemyX[i];
                            dropY[i] = enemyY[i];
                            dropFrame[i] = 0;
                        }
                        continue;
                    }
                }
                playerAlive = false;
            }
            // Shot hit sizes by shotType 0 to 6. The player box is ±10 on foot and ±20 in the
            // tank, tested against the shot's half size on the far side.
            int shotHitWidths[] = {5, 12, 9, 14, 12, 5, 6};
            int shotHitHeights[] = {5, 12, 30, 20, 12, 5, 6};
            for (int i = 0; i < 50; i++) {
                if (!inTank) {
                    if (invulnTimer < 1 && shotActive[i] && playerX - 10 < shotX[i] + shotHitWidths[shotType[i]] / 2 && playerX + 10 > shotX[i]
                            && playerY - 10 < shotY[i] + shotHitHeights[shotType[i]] / 2 && playerY + 10 > shotY[i]) {
                        shotActive[i] = false;
                        playerAlive = false;
                    }
                } else if (invulnTimer < 1 && shotActive[i] && playerX - 20 < shotX[i] + shotHitWidths[shotType[i]] / 2 && playerX + 20 > shotX[i]
                        && playerY - 20 < shotY[i] + shotHitHeights[shotType[i]] / 2 && playerY + 20 > shotY[i]) {
                    shotActive[i] = false;
                    playerAlive = false;
                }
            }
            for (int i = 0; i < 20; i++) {
                if (!inTank) {
                    // On foot, a live ground object within half its width plus 10 and half its
                    // height blocks the player. Vertical blocking depends on whether the player is
                    // at or below its centre, horizontal on which side the player is; at y 292 or
                    // lower on screen no side is blocked.
                    if (turretHp[i] <= 0 || turretType[i] == 0 || !turretActive[i] || Math.abs(playerX - turretX[i]) > turretWidth[i] / 2 + 10
                            || Math.abs(playerY - turretY[i]) > turretHeight[i] / 2) {
                        continue;
                    }
                    obstacleHit = true;
                    if (playerY >= turretY[i]) {
                        blockedUp = true;
                    } else {
                        blockedDown = true;
                    }
                    if (playerX > turretX[i] && playerY < screenHeight - 28) {
                        blockedLeft = true;
                        continue;
                    }
                    if (playerX >= turretX[i] || playerY >= screenHeight - 28) {
                        continue;
                    }
                } else {
                    // In the tank, any overlapped ground object except types 7 and 8 is flattened
                    // by setting its hp to 0; those two block like walls.
                    if (invulnTimer >= 1 || !turretActive[i] || playerX - 20 >= turretX[i] + turretWidth[i] / 2 || playerX - 20 + 40 <= turretX[i]
                            || playerY - 33 >= turretY[i] + turretHeight[i] || playerY + 33 <= turretY[i]) {
                        continue;
                    }
                    if (turretType[i] != 7 && turretType[i] != 8) {
                        turretHp[i] = 0;
                        continue;
                    }
                    obstacleHit = true;
                    if (playerY >= turretY[i]) {
                        blockedUp = true;
                    } else {
                        blockedDown = true;
                    }
                    if (playerX > turretX[i]) {
                        blockedLeft = true;
                        continue;
                    }
                }
                blockedRight = true;
            }
        }
    }

    /**
     * Stops playback and records it, so the next unpaused play tick starts the music again.
     */
    private void stopMusic() {
        try {
            bgMusicPlayer.stop();
        } catch (MediaException e) {
        }
        musicStarted = false;
    }

    /**
     * Sets indefinite looping with -1 and starts; musicStarted becomes true even if start threw.
     */
    private void startMusic() {
        try {
            bgMusicPlayer.setLoopCount(-1);
            bgMusicPlayer.start();
        } catch (Exception e) {
        }
        musicStarted = true;
    }

    /**
     * Builds a fresh player from the resource, needed after close has released the old one. Errors
     * are only printed.
     */
    private void reloadMusic() {
        try {
            midiStream = getClass().getResourceAsStream("/1.mid");
            bgMusicPlayer = Manager.createPlayer(midiStream, "audio/midi");
        } catch (MediaException e) {
            System.out.println(e.toString());
        } catch (IOException e) {
            System.out.println("2");
        }
    }

    /**
     * Stores only the stage number, as one 4-byte int, in a record store that is created if
     * missing; score, lives and weapon are not kept. Record IDs start at 1, so the first addRecord
     * creates record 1 and later saves overwrite it. saveSucceeded drives the confirmation in
     * paint.
     */
    private void saveRecord() {
        try {
            RecordStore recordStore = RecordStore.openRecordStore("guanka", true);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeInt(stage);
            System.out.println(stage + "sdfsdf");
            byte recordData[] = byteArrayOutputStream.toByteArray();
            if (recordStore.getNumRecords() > 0) {
                recordStore.setRecord(1, recordData, 0, recordData.length);
            } else {
                recordStore.addRecord(recordData, 0, recordData.length);
            }
            byteArrayOutputStream.close();
            recordStore.closeRecordStore();
            saveSucceeded = true;
        } catch (Exception exception) {
            System.out.println("Can't save Role RMS");
            saveSucceeded = false;
        }
    }

    /**
     * Reads the stage number back from record 1, or sets noSaveRecord when the store has no
     * records; opening creates an empty store if none exists.
     */
    private void loadRecord() {
        try {
            RecordStore recordStore = RecordStore.openRecordStore("guanka", true);
            if (recordStore.getNumRecords() > 0) {
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(recordStore.getRecord(1));
                DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                stage = dataInputStream.readInt();
                System.out.println(stage);
                dataInputStream.close();
                byteArrayInputStream.close();
                noSaveRecord = false;
            } else {
                noSaveRecord = true;
            }
            recordStore.closeRecordStore();
        } catch (Exception exception) {
            System.out.println("Can't load Role RMS");
        }
    }

    /**
     * Like newGame but keeps the stage read by loadRecord, so a continue starts that stage with
     * zero score, the base weapon and 10 lives.
     */
    private void continueGame() {
        score = 0;
        allStagesCleared = false;
        weaponLevel = 1;
        stageTimers[0] = 0;
        deathBlink = true;
        playerDead = false;
        resetLevel();
    }
}
