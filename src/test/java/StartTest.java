/*
 * Starts the host without skipping and checks state 6 with the first logo's colour at the screen
 * centre, then the second logo after key 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {

    private static final int NET_LOGO = 0x285AC8;
    private static final int SPONSOR_LOGO = 0xC87828;
    private static final int TITLE = 0x1E3C1E;

    @Test
    public void showsBothLogosThenTheLoadingBarThenTheTitleMenu() throws Exception {
        Phone.start();
        assertEquals(6, Phone.integer("gameState"));
        assertEquals(NET_LOGO, Phone.pixel(120, 160));
        // One key 0 swaps logos but stays in state 6; states 0 and 2 then follow with images
        // loaded.
        Phone.press(Canvas.KEY_NUM0);
        assertEquals(6, Phone.integer("gameState"));
        assertEquals(SPONSOR_LOGO, Phone.pixel(120, 160));
        Phone.waitForState(0);
        Phone.waitForState(2);
        for (Image image : (Image[]) Phone.get("playerImages")) {
            assertNotNull(image);
        }
        assertNotNull(Phone.get("arrowImage"));
        assertEquals(TITLE, Phone.pixel(120, 100));
    }
}
