import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts BattleMidlet in MicroEmulator's headless launcher, as the phone starts it, and sends
 * keys the way the phone sends them. Each start destroys the MIDlet started before it.
 */
class Phone {

    static BattleMidlet start() {
        Object before = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[]{"--resizableDevice", "128", "128", "--rms", "memory",
                "--appclassloader", "system", "BattleMidlet"});
        waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof BattleMidlet
                && MIDletBridge.getCurrentMIDlet() != before);
        return (BattleMidlet) MIDletBridge.getCurrentMIDlet();
    }

    /** A new phone at the main menu. */
    static BattleCanvas menu() {
        BattleCanvas canvas = start().canvas;
        waitFor(() -> canvas.state == 1);
        return canvas;
    }

    /** A new game on level 1, started with the left soft key. */
    static BattleCanvas play() {
        BattleCanvas canvas = menu();
        press(-6);
        waitFor(() -> canvas.state == 2);
        return canvas;
    }

    static void press(int keyCode) {
        hold(keyCode);
        release(keyCode);
    }

    static void hold(int keyCode) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
    }

    static void release(int keyCode) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
    }

    /** Waits for at least n frames of play (frameTimer counts them). */
    static void frames(BattleCanvas canvas, int n) {
        int start = canvas.frameTimer;
        waitFor(() -> canvas.frameTimer - start >= n);
    }

    static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
