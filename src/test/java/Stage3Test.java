/*
 * Continues a saved stage 3 before every test and checks a destroyed wide turret with the whole
 * frame still drawn, the final boss leading to state 9 and the title menu, and turrets stopping
 * the soldier.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** A game continued at stage 3 in a program that has played no other stage. */
public class Stage3Test {

    /**
     * Colour expected at (35, 4) in the top strip; it must still be painted after a wide turret is
     * destroyed.
     */
    private static final int LIFE_SEGMENT = 0xDC1E1E;
    // Index of the final wave in stage 3's script: the final boss beside a stage-1 boss.
    private static final int FINAL_WAVE = 123;

    @BeforeClass
    public static void start() throws Exception {
        Phone.startToTitle();
    }

    @Before
    public void continueAtStageThree() throws Exception {
        Phone.saveStage(3);
        Phone.continueGame();
        assertEquals(3, Phone.integer("stage"));
    }

    @Test
    public void aDestroyedWideTurretLeavesAWreckAndTheWholeFrameIsDrawn() throws Exception {
        // A two-tick step left, then a wait for any of the first 20 turret slots to hold type 13
        // with hit points of 0 or less.
        Phone.hold(Canvas.KEY_NUM4, 2);
        Phone.waitFor("a wide turret destroyed", new Phone.Condition() {
            public boolean holds() throws Exception {
                for (int i = 0; i < 20; i++) {
                    if (Phone.ints("turretType")[i] == 13 && Phone.ints("turretHp")[i] <= 0) {
                        return true;
                    }
                }
                return false;
            }
        });
        assertEquals(LIFE_SEGMENT, Phone.pixel(35, 4));
    }

    @Test
    public void killingTheFinalBossCompletesAllStagesAndFireReturnsToTheTitle() throws Exception {
        Phone.bringOn(FINAL_WAVE);
        // The final boss has enemy type 16; its hit points are set to 1, so state 9 must follow.
        Phone.ints("enemyHp")[Phone.waitForEnemy("the final boss", 16)] = 1;
        Phone.waitForState(9);
        Phone.press(Canvas.KEY_NUM5);
        // Fire on state 9 must go to the title menu with inGameMenu cleared.
        assertEquals(2, Phone.integer("gameState"));
        assertFalse(Phone.bool("inGameMenu"));
    }

    @Test
    public void standingTurretsBlockTheSoldier() throws Exception {
        // Holding key 2 (up) for 40 ticks must leave playerY above 150.
        Phone.hold(Canvas.KEY_NUM2, 40);
        assertTrue("the soldier passed the turrets at " + Phone.integer("playerY"), Phone.integer("playerY") > 150);
    }
}
