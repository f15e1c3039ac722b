/*
 * Takes title entry 6 to its second page, then leaves with the right soft key, and checks that the
 * MIDlet ends without handing the portal URL to the host.
 */
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ExitWithoutPortalTest {

    @Test
    public void theRightSoftKeyOnThePortalPageEndsWithoutIt() throws Exception {
        Phone.startToTitle();
        Phone.select(6);
        Phone.press(Canvas.KEY_NUM5);
        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForEnd();
        // The pause gives a late platformRequest time to reach messages before the absence is
        // checked.
        Thread.sleep(500);
        assertFalse(Phone.messages.toString(), Phone.messages.toString().contains("http://portal.example"));
    }
}
