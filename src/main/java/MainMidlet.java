import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MainMidlet extends MIDlet {

    private TankGameCanvas canvas;

    /**
     * The canvas and its game thread are made once. A later call, resuming after pauseApp, only
     * shows the same canvas again.
     */
    protected void startApp() {
        if (canvas == null) {
            canvas = new TankGameCanvas(Display.getDisplay(this), this);
            canvas.gameThread.start();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    /**
     * Does nothing, so the game thread is not stopped here; pausing play is left to the canvas
     * itself.
     */
    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }
}
