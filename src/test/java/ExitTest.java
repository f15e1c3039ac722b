/*
 * Drives title entry 6 to state 98 twice. The first time, the right soft key goes back to the
 * title menu (state 2). The second time, the left soft key keeps state 98 but moves exitStage to
 * 1, and a further left press ends the MIDlet and hands the portal URL to the host.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ExitTest {

    @Test
    public void exitAsksFirstThenOffersThePortalAndEnds() throws Exception {
        Phone.startToTitle();
        Phone.select(6);
        Phone.press(Canvas.KEY_NUM5);
        assertEquals(98, Phone.integer("gameState"));
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(2, Phone.integer("gameState"));
        Phone.select(6);
        Phone.press(Canvas.KEY_NUM5);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(98, Phone.integer("gameState"));
        // exitStage 1 marks the second page of the same state 98; the state itself does not change
        // between the two pages.
        assertEquals(1, Phone.integer("exitStage"));
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitForEnd();
        Phone.waitForRequest("http://portal.example");
    }
}
