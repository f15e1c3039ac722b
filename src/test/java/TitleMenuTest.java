/*
 * Tests the title menu on one host shared by the class; before each test, toTitle and select(0)
 * put the selection on entry 0. The colour at (100, 290) tells which band of the label strip the
 * menu draws, and the sound test reads the music player's sequencer field by reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;
import javax.sound.midi.Sequencer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class TitleMenuTest {

    // Colours of imgfont.png's bands, 13 pixels each, and the point where the title draws the band.
    private static final int[] BANDS = {0xE63C3C, 0x3CC83C, 0x3C5AE6, 0xE6C828, 0xC83CC8, 0x28C8C8, 0xF08C28, 0x8C8C8C, 0xFAFAFA};
    private static final int BAND_X = 100;
    private static final int BAND_Y = 290;

    @BeforeClass
    public static void start() throws Exception {
        Phone.startToTitle();
    }

    @Before
    public void backToTitle() throws Exception {
        Phone.toTitle();
        Phone.select(0);
    }

    @Test
    public void arrowsAndKey3MoveTheSelectionWrappingAndTheBandFollowsIt() throws Exception {
        assertEquals(BANDS[0], Phone.pixel(BAND_X, BAND_Y));
        Phone.press(Canvas.KEY_NUM8);
        assertEquals(1, Phone.integer("menuSelection"));
        // Entry 1 draws band 8 rather than band 1, while entries 0, 2 and 6 draw the band of their
        // own index.
        assertEquals(BANDS[8], Phone.pixel(BAND_X, BAND_Y));
        // Key 3 moves from 1 to 2, then from 2 wraps to 0.
        Phone.press(Canvas.KEY_NUM3);
        assertEquals(2, Phone.integer("menuSelection"));
        assertEquals(BANDS[2], Phone.pixel(BAND_X, BAND_Y));
        Phone.press(Canvas.KEY_NUM3);
        assertEquals(0, Phone.integer("menuSelection"));
        // Up from 0 wraps to 6, the last entry; right from 6 goes to 0, left from 0 to 6, and down
        // from 6 wraps to 0.
        Phone.press(Canvas.KEY_NUM2);
        assertEquals(6, Phone.integer("menuSelection"));
        assertEquals(BANDS[6], Phone.pixel(BAND_X, BAND_Y));
        Phone.press(Canvas.KEY_NUM6);
        assertEquals(0, Phone.integer("menuSelection"));
        Phone.press(Canvas.KEY_NUM4);
        assertEquals(6, Phone.integer("menuSelection"));
        Phone.press(Canvas.KEY_NUM8);
        assertEquals(0, Phone.integer("menuSelection"));
    }

    @Test
    public void continueWithNoRecordSaysSoAndStaysOnTheTitle() throws Exception {
        // The host's memory RMS starts empty, so continue finds no record, sets noSaveRecord and
        // paints black at (5, 160); state 2 still holds five ticks later.
        Phone.select(1);
        Phone.press(Canvas.KEY_NUM5);
        assertTrue(Phone.bool("noSaveRecord"));
        assertEquals(0, Phone.pixel(5, 160));
        Phone.waitTicks(5);
        assertEquals(2, Phone.integer("gameState"));
        assertFalse(Phone.bool("inGameMenu"));
    }

    @Test
    public void helpShowsTheKeysAndTheRightSoftKeyGoesBack() throws Exception {
        // Entry 3 opens state 10.
        Phone.opensAndGoesBack(3, 10);
    }

    @Test
    public void aboutShowsTheCreditsAndTheRightSoftKeyGoesBack() throws Exception {
        // Entry 4 opens state 5.
        Phone.opensAndGoesBack(4, 5);
    }

    @Test
    public void soundEntryStartsAndStopsTheLoopingMusicAndItsLabelFollows() throws Exception {
        // Entry 5 draws band 4 while sound is off and band 5 while it is on, so its label follows
        // soundEnabled.
        Phone.select(5);
        assertEquals(BANDS[4], Phone.pixel(BAND_X, BAND_Y));
        Phone.press(Canvas.KEY_NUM5);
        assertTrue(Phone.bool("soundEnabled"));
        assertEquals(Player.STARTED, Phone.music().getState());
        // Besides Player.STARTED, the MIDI sequencer under the player must actually be running.
        assertTrue(sequencer().isRunning());
        assertEquals(BANDS[5], Phone.pixel(BAND_X, BAND_Y));
        Phone.press(Canvas.KEY_NUM5);
        assertFalse(Phone.bool("soundEnabled"));
        // Once sound is switched off, the player only has to be in some state other than STARTED,
        // and its sequencer must have stopped.
        assertFalse(Phone.music().getState() == Player.STARTED);
        assertFalse(sequencer().isRunning());
        assertEquals(BANDS[4], Phone.pixel(BAND_X, BAND_Y));
    }

    /**
     * Reads the private field sequencer of whatever class the host's Player is.
     */
    private static Sequencer sequencer() throws Exception {
        Field field = Phone.music().getClass().getDeclaredField("sequencer");
        field.setAccessible(true);
        return (Sequencer) field.get(Phone.music());
    }
}
