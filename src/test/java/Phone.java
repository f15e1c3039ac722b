import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * The host as the tests see it: MicroEmulator's headless runner starts MainMidlet in this JVM, and
 * keys reach the canvas as the host sends them. The canvas keeps its state in static fields, so
 * each test class has a JVM of its own.
 */
final class Phone {

    /**
     * Key codes the canvas is sent for the left and right soft keys.
     */
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;

    static MIDlet midlet;
    static TankGameCanvas canvas;
    /** What the host was told to show, platformRequest's URLs among it. */
    static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Starts MainMidlet and returns once its canvas is current. */
    static void start() throws Exception {
        // Added before the host starts, so that no message sent while the MIDlet starts up is
        // missed.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                messages.add(text);
            }
        });
        Thread host = new Thread(new Runnable() {
            public void run() {
                // The 240 by 320 screen matches the frame pixel() paints. The in-memory store lets
                // each JVM start with no save. The system class loader makes TankGameCanvas here
                // the same class the MIDlet uses, so field reads reach its state.
                Headless.main(new String[]{"--resizableDevice", "240", "320", "--rms", "memory", "--appclassloader", "system", "MainMidlet"});
            }
        });
        // A daemon, so that a host that never returns cannot keep the test JVM alive.
        host.setDaemon(true);
        host.start();
        waitFor("the canvas is current", new Condition() {
            public boolean holds() {
                MIDlet current = MIDletBridge.getCurrentMIDlet();
                return current instanceof MainMidlet && Display.getDisplay(current).getCurrent() instanceof TankGameCanvas;
            }
        });
        midlet = MIDletBridge.getCurrentMIDlet();
        canvas = (TankGameCanvas) Display.getDisplay(midlet).getCurrent();
    }

    /** Starts MainMidlet, skips both logos with a key each, and waits for the title menu. */
    static void startToTitle() throws Exception {
        start();
        press(Canvas.KEY_NUM0);
        press(Canvas.KEY_NUM0);
        waitForState(2);
    }

    /** Presses a key and holds it for two frames, so that the game thread reads it, then lets go. */
    static void press(int keyCode) throws Exception {
        hold(keyCode, 2);
    }

    static void hold(int keyCode, int ticks) throws Exception {
        canvas.keyPressed(keyCode);
        waitTicks(ticks);
        canvas.keyReleased(keyCode);
    }

    static void waitTicks(int ticks) throws Exception {
        // Counts from the tick seen now: waiting 2 ticks from tick 10 ends at tick 12 or later.
        final int end = integer("tickCount") + ticks;
        waitFor("tick " + end, new Condition() {
            public boolean holds() throws Exception {
                return integer("tickCount") >= end;
            }
        });
    }

    static void waitForState(final int state) throws Exception {
        waitFor("game state " + state, new Condition() {
            public boolean holds() throws Exception {
                return integer("gameState") == state;
            }
        });
    }

    static void waitFor(String what, Condition condition) throws Exception {
        // Each condition gets thirty seconds and is polled every 10 ms.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    /** Moves the selection of the menu on screen with the down key until it stands on entry. */
    static void select(int entry) throws Exception {
        // Stops after 8 presses, so an entry the menu does not have ends the loop. The caller has
        // to check where the selection stands.
        for (int i = 0; i < 8 && integer("menuSelection") != entry; i++) {
            press(Canvas.KEY_NUM8);
        }
    }

    /** Opens entry of the menu on screen with fire, and leaves that screen with the right soft key. */
    static void opensAndGoesBack(int entry, int screen) throws Exception {
        select(entry);
        press(Canvas.KEY_NUM5);
        assertEquals(screen, integer("gameState"));
        press(SOFT_RIGHT);
        assertEquals(2, integer("gameState"));
    }

    /** From play, a menu or a screen of the title, goes back to the title menu. */
    static void toTitle() throws Exception {
        // State 8 is play, where the left soft key opens the in-game menu in state 2.
        if (integer("gameState") == 8) {
            press(SOFT_LEFT);
            waitForState(2);
        }
        if (integer("gameState") != 2) {
            press(SOFT_RIGHT);
            waitForState(2);
        }
        // The in-game menu shares state 2 with the title. Its entry 2 asks first (state 97), and a
        // second left soft key confirms.
        if (bool("inGameMenu")) {
            select(2);
            press(SOFT_LEFT);
            waitForState(97);
            press(SOFT_LEFT);
            waitForState(2);
        }
    }

    /** Waits until the MIDlet has ended and the host shows its launcher instead. */
    static void waitForEnd() throws Exception {
        waitFor("the MIDlet's end", new Condition() {
            public boolean holds() {
                // Any other current MIDlet, none included, counts as the end.
                return MIDletBridge.getCurrentMIDlet() != midlet;
            }
        });
    }

    /** Waits until the host has been handed url by platformRequest. */
    static void waitForRequest(final String url) throws Exception {
        waitFor(url + " handed to the host", new Condition() {
            public boolean holds() {
                return messages.toString().contains(url);
            }
        });
    }

    /** Leaves stage in record 1 of store "guanka", as an earlier game's save would. */
    static void saveStage(int stage) throws Exception {
        RecordStore store = RecordStore.openRecordStore("guanka", true);
        // A big-endian int, as DataInputStream.readInt reads it back. Only the low byte of stage
        // is kept, so stages must lie within 0 to 255.
        byte[] record = {0, 0, 0, (byte) stage};
        // Record 1 is overwritten when it exists, so a second save never adds a record 2.
        if (store.getNumRecords() > 0) {
            store.setRecord(1, record, 0, record.length);
        } else {
            store.addRecord(record, 0, record.length);
        }
        store.closeRecordStore();
    }

    /** Starts the stage saved in the store from the title menu and waits for play. */
    static void continueGame() throws Exception {
        toTitle();
        select(1);
        press(Canvas.KEY_NUM5);
        waitForState(8);
    }

    /** Holds a key until the condition holds, as a player keeps a direction key down. */
    static void holdUntil(int keyCode, String what, Condition condition) throws Exception {
        // Released in finally, so that a timeout does not leave the key down for the next test.
        canvas.keyPressed(keyCode);
        try {
            waitFor(what, condition);
        } finally {
            canvas.keyReleased(keyCode);
        }
    }

    /** Brings the stage script's entry at index on at once, instead of after its wait. */
    static void bringOn(int index) throws Exception {
        set("scriptIndex", index);
        set("spawnTimer", 0);
    }

    /** Waits until an enemy of type is on, and returns its slot. */
    static int waitForEnemy(String what, final int type) throws Exception {
        // An array, so that the anonymous condition can write the slot it finds.
        final int[] slot = {-1};
        waitFor(what, new Condition() {
            public boolean holds() throws Exception {
                int[] types = ints("enemyType");
                // Stops at the first match, so the lowest slot of that type is returned.
                for (int i = 0; i < types.length && slot[0] < 0; i++) {
                    if (types[i] == type) {
                        slot[0] = i;
                    }
                }
                return slot[0] >= 0;
            }
        });
        return slot[0];
    }

    /** Paints one frame as the host does and returns the colour of one pixel of it. */
    static int pixel(int x, int y) {
        // The same size as the device the host was started with.
        Image frame = Image.createImage(240, 320);
        canvas.paint(frame.getGraphics());
        int[] rgb = new int[1];
        frame.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Alpha is masked off, so results compare with 0xRRGGBB constants.
        return rgb[0] & 0xFFFFFF;
    }

    /** The canvas's music player, as it stands now. */
    static Player music() throws Exception {
        return (Player) get("bgMusicPlayer");
    }

    static Object get(String name) throws Exception {
        return field(name).get(canvas);
    }

    static int integer(String name) throws Exception {
        return field(name).getInt(canvas);
    }

    static boolean bool(String name) throws Exception {
        return field(name).getBoolean(canvas);
    }

    static int[] ints(String name) throws Exception {
        return (int[]) get(name);
    }

    static void set(String name, Object value) throws Exception {
        field(name).set(canvas, value);
    }

    private static Field field(String name) throws Exception {
        // Finds only fields declared in TankGameCanvas itself, not inherited ones.
        Field field = TankGameCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
