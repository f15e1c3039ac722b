/*
 * Fire on title entry 2 must end the MIDlet and hand the portal URL to the host.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MoreGamesTest {

    @Test
    public void moreGamesHandsThePortalToTheHostAndEnds() throws Exception {
        Phone.startToTitle();
        Phone.select(2);
        Phone.press(Canvas.KEY_NUM5);
        Phone.waitForEnd();
        Phone.waitForRequest("http://portal.example");
    }
}
