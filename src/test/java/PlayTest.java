/*
 * Plays the game from a new stage 1 or from a saved stage, pressing keys through Phone and reading
 * or writing the canvas's fields by reflection. One host serves the whole class, so tests share
 * the canvas, its enemy slots and the in-memory record store; before each test newGame returns to
 * the title menu and fires on entry 0. Tests jump ahead in a stage's wave script with bringOn and
 * shorten fights by writing hit points, item heights or lives directly, then wait for the game
 * thread to act on them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class PlayTest {

    /**
     * Colour expected at (200, 300) once stage 1's ground is painted.
     */
    private static final int STAGE_ONE_GROUND = 0x6E8C50;
    // Indexes into stage 1's wave script: two soldiers carrying a life and a weapon item, a
    // bomber, and the boss.
    private static final int SOLDIERS = 4;
    private static final int BOMBER = 19;
    private static final int BOSS = 130;
    // Index of a soldier in stage 2's wave script.
    private static final int STAGE_TWO_SOLDIER = 7;

    /**
     * One host for the class, because the canvas keeps its state in static fields and cannot be
     * started twice in a JVM.
     */
    @BeforeClass
    public static void start() throws Exception {
        Phone.startToTitle();
    }

    /**
     * toTitle first leaves whatever play, menu or screen the previous test ended in, so every test
     * starts from the same fire on title entry 0.
     */
    @Before
    public void newGame() throws Exception {
        Phone.toTitle();
        Phone.select(0);
        Phone.press(Canvas.KEY_NUM5);
    }

    /**
     * State 8 is play; a new game reaches it only after state 7, as the first test checks.
     */
    private static void play() throws Exception {
        Phone.waitForState(8);
    }

    @Test
    public void newGameShowsTheWaitScreenThenStageOneWithItsBanner() throws Exception {
        // Right after newGame's fire, the canvas is still on state 7.
        assertEquals(7, Phone.integer("gameState"));
        play();
        assertEquals(1, Phone.integer("stage"));
        assertNotNull(((Image[]) Phone.get("bgImages"))[0]);
        assertTrue(Phone.integer("stageBannerTimer") > 0);
        // bgImages[0] is stage 1's background, and the ground colour at (200, 300) shows that it
        // is drawn.
        assertEquals(STAGE_ONE_GROUND, Phone.pixel(200, 300));
    }

    @Test
    public void groundScrollsPlayerMovesInsideTheScreenFiresAndScores() throws Exception {
        play();
        // Layer 0's scroll offset must change within three ticks of play starting.
        int scroll = Phone.ints("scrollOffsets")[0];
        Phone.waitTicks(3);
        assertNotEquals(scroll, Phone.ints("scrollOffsets")[0]);
        // Thirty ticks of key 6 (right) must leave playerX at 226, inside the 240-pixel-wide
        // screen.
        Phone.hold(Canvas.KEY_NUM6, 30);
        assertEquals(226, Phone.integer("playerX"));
        // No fire key is pressed in this test; it only waits for an active bullet with bulletDx 0
        // and a negative bulletDy.
        Phone.waitFor("a shot straight up", new Phone.Condition() {
            public boolean holds() throws Exception {
                boolean[] bullets = (boolean[]) Phone.get("bulletActive");
                for (int i = 0; i < bullets.length; i++) {
                    if (bullets[i] && Phone.ints("bulletDx")[i] == 0 && Phone.ints("bulletDy")[i] < 0) {
                        return true;
                    }
                }
                return false;
            }
        });
        // Forty-five ticks of key 4 (left) must bring playerX back to 10, the left limit.
        Phone.hold(Canvas.KEY_NUM4, 45);
        assertEquals(10, Phone.integer("playerX"));
        // An enemy of type 4 must come on from the script by itself, with no bringOn.
        Phone.waitForEnemy("a wave of the script", 4);
        // The score only has to rise above 0, from whatever the shots hit.
        Phone.waitFor("a score", new Phone.Condition() {
            public boolean holds() throws Exception {
                return Phone.integer("score") > 0;
            }
        });
    }

    @Test
    public void rightSoftKeyPausesAndResumesAndHidingPausesWithTheMusic() throws Exception {
        // Sound is switched on first, so that hiding the canvas below has a music player to close.
        play();
        switchSoundInTheGameMenu();
        assertTrue(Phone.bool("soundEnabled"));
        // Entry 0 of the in-game menu resumes play.
        Phone.select(0);
        Phone.press(Canvas.KEY_NUM5);
        play();
        // The right soft key toggles paused; while paused, the scroll offset must not move over
        // three ticks.
        Phone.press(Phone.SOFT_RIGHT);
        assertTrue(Phone.bool("paused"));
        int scroll = Phone.ints("scrollOffsets")[0];
        Phone.waitTicks(3);
        assertEquals(scroll, Phone.ints("scrollOffsets")[0]);
        Phone.press(Phone.SOFT_RIGHT);
        assertFalse(Phone.bool("paused"));
        // A key is still held when the host hides the canvas: hideNotify must pause the game,
        // clear keyPad to 0 and close the music player.
        Phone.canvas.keyPressed(Canvas.KEY_NUM6);
        Phone.canvas.hideNotify();
        assertTrue(Phone.bool("paused"));
        assertEquals(0, Phone.integer("keyPad"));
        assertEquals(Player.CLOSED, Phone.music().getState());
        // Phone.music reads bgMusicPlayer afresh, so after resuming this checks whatever player
        // the field now holds.
        Phone.canvas.keyReleased(Canvas.KEY_NUM6);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitTicks(1);
        assertFalse(Phone.bool("paused"));
        assertEquals(Player.STARTED, Phone.music().getState());
        // Switching sound back off leaves the shared canvas with sound off for the next test.
        switchSoundInTheGameMenu();
        assertFalse(Phone.bool("soundEnabled"));
    }

    /**
     * Opens the in-game menu with the left soft key and fires on entry 3, which toggles
     * soundEnabled.
     */
    private static void switchSoundInTheGameMenu() throws Exception {
        Phone.press(Phone.SOFT_LEFT);
        Phone.select(3);
        Phone.press(Canvas.KEY_NUM5);
    }

    @Test
    public void inGameMenuWrapsResumesShowsHelpAndAsksBeforeTheTitle() throws Exception {
        play();
        // From play, the left soft key shows state 2 with inGameMenu set, the same state the title
        // menu uses.
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(2, Phone.integer("gameState"));
        assertTrue(Phone.bool("inGameMenu"));
        // Up from entry 0 wraps to entry 4, the last entry of this menu, and down from entry 4
        // wraps back to 0.
        Phone.press(Canvas.KEY_NUM2);
        assertEquals(4, Phone.integer("menuSelection"));
        Phone.press(Canvas.KEY_NUM8);
        assertEquals(0, Phone.integer("menuSelection"));
        Phone.press(Canvas.KEY_NUM5);
        assertEquals(8, Phone.integer("gameState"));
        Phone.press(Phone.SOFT_LEFT);
        // Entry 4 opens state 10 and entry 2 opens state 97; the right soft key returns from both
        // to the in-game menu, not to the title.
        Phone.opensAndGoesBack(4, 10);
        assertTrue(Phone.bool("inGameMenu"));
        Phone.opensAndGoesBack(2, 97);
        assertTrue(Phone.bool("inGameMenu"));
        // The left soft key on entry 2 also reaches state 97, and a second left press leaves for
        // the title menu with inGameMenu cleared.
        Phone.select(2);
        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(2, Phone.integer("gameState"));
        assertFalse(Phone.bool("inGameMenu"));
    }

    @Test
    public void saveWritesTheStageIntoTheStore() throws Exception {
        play();
        Phone.press(Phone.SOFT_LEFT);
        Phone.select(1);
        Phone.press(Canvas.KEY_NUM5);
        assertTrue(Phone.bool("saveSucceeded"));
        RecordStore store = RecordStore.openRecordStore("guanka", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        // DataInputStream.readInt reads four big-endian bytes, the same layout Phone.saveStage
        // writes as {0, 0, 0, stage}.
        assertEquals(1, new java.io.DataInputStream(new java.io.ByteArrayInputStream(record)).readInt());
    }

    @Test
    public void continueStartsTheSavedStage() throws Exception {
        play();
        // Record 1 is overwritten while stage 1 plays; continueGame then returns to the title and
        // continues from the record.
        Phone.saveStage(2);
        Phone.continueGame();
        assertEquals(2, Phone.integer("stage"));
        // bgImages[1] and a turret of type 7 show that stage 2's data was loaded.
        assertNotNull(((Image[]) Phone.get("bgImages"))[1]);
        boolean stageTwoTurret = false;
        for (int type : Phone.ints("turretType")) {
            stageTwoTurret |= type == 7;
        }
        assertTrue(stageTwoTurret);
    }

    @Test
    public void killingTheBossClearsTheStageAndFireStartsTheNext() throws Exception {
        play();
        // Jumps to the boss's script entry; the boss has enemy type 14.
        Phone.bringOn(BOSS);
        final int boss = Phone.waitForEnemy("the boss", 14);
        // The boss is weakened only once its enemyMode reaches 1.
        Phone.waitFor("the boss's sweep", new Phone.Condition() {
            public boolean holds() throws Exception {
                return Phone.ints("enemyMode")[boss] == 1;
            }
        });
        // The int[] returned by reflection is the canvas's own array, so this write sets the live
        // boss's hit points to 1.
        Phone.ints("enemyHp")[boss] = 1;
        // Holds key 6 until playerX + 4 is within 20 pixels of the boss's x.
        Phone.holdUntil(Canvas.KEY_NUM6, "a place under the boss", new Phone.Condition() {
            public boolean holds() throws Exception {
                return Math.abs(Phone.integer("playerX") + 4 - Phone.ints("enemyX")[boss]) < 20;
            }
        });
        // State 15 follows the kill, and the score must be at least 200 by then.
        Phone.waitForState(15);
        assertTrue(Phone.integer("score") >= 200);
        // Fire on state 15 starts stage 2.
        Phone.press(Canvas.KEY_NUM5);
        play();
        assertEquals(2, Phone.integer("stage"));
        // A soldier of the next stage that takes the boss's slot still walks in from the top.
        Phone.bringOn(STAGE_TWO_SOLDIER);
        // The soldier must land in the slot the boss had used, which is what the check below
        // depends on.
        int soldier = Phone.waitForEnemy("a soldier of stage 2", 3);
        assertEquals(boss, soldier);
        int y = Phone.ints("enemyY")[soldier];
        Phone.waitTicks(3);
        assertTrue(Phone.ints("enemyY")[soldier] > y);
    }

    @Test
    public void killsDropItemsThatGiveLivesAndWeapons() throws Exception {
        play();
        // Brings on the two soldiers, who carry an item of kind 1 and an item of kind 2.
        Phone.bringOn(SOLDIERS);
        final int soldier = dropOf(1);
        // With lives set to 5, taking the kind-1 item must raise them to 8, a gain of 3.
        Phone.set("lives", 5);
        take(soldier);
        assertEquals(8, Phone.integer("lives"));
        // The kind-2 carrier is found while it is still alive, and the player is moved under it
        // (playerX + 4 within 8 pixels of its x) before its drop is awaited.
        final int second = carrier(2);
        Phone.holdUntil(Canvas.KEY_NUM6, "a place under the second soldier", new Phone.Condition() {
            public boolean holds() throws Exception {
                return Math.abs(Phone.integer("playerX") + 4 - Phone.ints("enemyX")[second]) < 8;
            }
        });
        // Taking the kind-2 item must raise weaponLevel to 2.
        take(dropOf(2));
        assertEquals(2, Phone.integer("weaponLevel"));
    }

    @Test
    public void aCarrierThatWalksOffLeavesItsSlotFreeForTheNextGame() throws Exception {
        play();
        Phone.bringOn(SOLDIERS);
        Phone.waitForEnemy("the soldiers", 1);
        final int soldier = carrier(1);
        // screenHeight + 1 puts the soldier one pixel below the bottom edge; its slot must then go
        // back to enemyType 0.
        Phone.ints("enemyY")[soldier] = Phone.integer("screenHeight") + 1;
        Phone.waitFor("the soldier gone off the bottom", new Phone.Condition() {
            public boolean holds() throws Exception {
                return Phone.ints("enemyType")[soldier] == 0;
            }
        });
        // newGame is called by hand to start a second game in the same test; the soldier must
        // reuse the slot that was freed.
        newGame();
        play();
        Phone.bringOn(SOLDIERS);
        assertEquals(soldier, Phone.waitForEnemy("a soldier of the new game", 1));
    }

    /** Returns the slot of the living enemy that carries the item of kind type. */
    private static int carrier(int type) throws Exception {
        // Requires both enemyAlive and a non-zero enemyType, so a freed slot (type 0) is never
        // taken as a carrier.
        boolean[] alive = (boolean[]) Phone.get("enemyAlive");
        for (int i = 0; i < alive.length; i++) {
            if (alive[i] && Phone.ints("enemyType")[i] != 0 && Phone.ints("dropType")[i] == type) {
                return i;
            }
        }
        throw new AssertionError("no enemy carries item " + type);
    }

    /** Waits for the item of kind type to be dropped by a kill, and returns its slot. */
    private static int dropOf(final int type) throws Exception {
        // A one-element array lets the anonymous Condition hand back the slot; when several slots
        // match, the last one scanned wins.
        final int[] slot = {-1};
        Phone.waitFor("a dropped item " + type, new Phone.Condition() {
            public boolean holds() throws Exception {
                boolean[] active = (boolean[]) Phone.get("dropActive");
                for (int i = 0; i < active.length; i++) {
                    if (active[i] && Phone.ints("dropType")[i] == type) {
                        slot[0] = i;
                    }
                }
                return slot[0] >= 0;
            }
        });
        return slot[0];
    }

    /** Lets the item fall the last pixels onto the player, and waits until it is taken. */
    private static void take(final int slot) throws Exception {
        // Moves the item to 12 pixels above playerY; the slot turning inactive is taken as the
        // item being picked up.
        Phone.ints("dropY")[slot] = Phone.integer("playerY") - 12;
        Phone.waitFor("the item taken", new Phone.Condition() {
            public boolean holds() throws Exception {
                return !((boolean[]) Phone.get("dropActive"))[slot];
            }
        });
    }

    @Test
    public void theFallingTankPickupMakesTheSoldierATankWithTenShieldPoints() throws Exception {
        play();
        // Holds key 4 until playerX is below 50, then drops the pickup 12 pixels above the player.
        Phone.holdUntil(Canvas.KEY_NUM4, "a place under the pickup", new Phone.Condition() {
            public boolean holds() throws Exception {
                return Phone.integer("playerX") < 50;
            }
        });
        Phone.set("tankPickupY", Phone.integer("playerY") - 12);
        Phone.waitFor("the tank", new Phone.Condition() {
            public boolean holds() throws Exception {
                return Phone.bool("inTank");
            }
        });
        // Boarding the tank must set shieldLeft to 10 and clear tankPickupActive, and bullets of
        // kind 4 must follow.
        assertEquals(10, Phone.integer("shieldLeft"));
        assertFalse(Phone.bool("tankPickupActive"));
        Phone.waitFor("a tank shell", new Phone.Condition() {
            public boolean holds() throws Exception {
                boolean[] bullets = (boolean[]) Phone.get("bulletActive");
                for (int i = 0; i < bullets.length; i++) {
                    if (bullets[i] && Phone.ints("bulletKind")[i] == 4) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void aHitCostsALifeWithInvulnerabilityAndWithNoneLeftEndsTheGame() throws Exception {
        play();
        // A two-tick step left comes before the bomber; its hit must take lives from 10 to exactly
        // 9, start invulnTimer and leave the player alive.
        Phone.hold(Canvas.KEY_NUM4, 2);
        Phone.bringOn(BOMBER);
        Phone.waitFor("a hit", new Phone.Condition() {
            public boolean holds() throws Exception {
                return Phone.integer("lives") < 10;
            }
        });
        assertEquals(9, Phone.integer("lives"));
        assertTrue(Phone.integer("invulnTimer") > 0);
        assertTrue(Phone.bool("playerAlive"));
        // With lives at 0, the game must reach gameOver.
        Phone.set("lives", 0);
        Phone.waitFor("game over", new Phone.Condition() {
            public boolean holds() throws Exception {
                return Phone.bool("gameOver");
            }
        });
        // The title menu must not come before about 50 ticks after gameOver is seen; the -1 allows
        // for a tick that can pass between reading gameOver and reading tickCount.
        int end = Phone.integer("tickCount") + 50;
        Phone.waitForState(2);
        assertTrue(Phone.integer("tickCount") >= end - 1);
        assertFalse(Phone.bool("inGameMenu"));
    }
}
