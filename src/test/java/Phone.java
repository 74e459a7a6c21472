/*
 * Drives the game for the tests through MicroEmulator: start launches BattleMidlet headless on a
 * 128 by 128 screen with in-memory record stores, menu and play wait for the main menu and for
 * play, and toLevel walks the player through exits. Tests read and write BattleCanvas fields from
 * the test thread while the game thread runs, so each expected result is polled with waitFor
 * rather than checked once. level works out the current stage from row 3 of the map, and toLevel
 * uses it to choose which exit to stand in.
 */
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;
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
        // Requiring a MIDlet other than before keeps a second start in one JVM from returning the
        // previous MIDlet while the new one loads.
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
        // frameTimer above 0 means a frame of play has run, so the level's map is in place for
        // level.
        waitFor(() -> canvas.state == 2 && canvas.frameTimer > 0);
        return canvas;
    }

    /** Row 3 of each stage's map, as it stands once the level has started. */
    private static final List<String> ROW3 = Arrays.asList("[0, 0, 3, 0, 3, 0, 0, 0]",
            "[3, 0, 3, 3, 3, 3, 3, 3]", "[0, 0, 3, 3, 3, 3, 3, 3]", "[3, 3, 3, 3, 3, 0, 3, 3]",
            "[0, 3, 0, 0, 0, 3, 0, 0]");

    /** A point inside each level's exit area. */
    private static final int[][] EXIT = {{5, 40}, {105, 10}, {80, 106}, {80, 106}, {5, 40}};

    static int level(BattleCanvas canvas) {
        // Row 3 is compared as a string with ROW3; indexOf gives -1 on no match, so a map whose
        // row 3 matches no stage reads as level 0.
        return ROW3.indexOf(Arrays.toString(canvas.map[3])) + 1;
    }

    /** Walks the player through the exit areas until the given level has started. */
    static void toLevel(BattleCanvas canvas, int target) {
        // Each round stands the player in the current level's exit until the level changes; EXIT
        // is indexed by level minus one.
        while (level(canvas) < target) {
            int from = level(canvas);
            int[] exit = EXIT[from - 1];
            waitFor(() -> level(canvas) != from || place(canvas, exit[0], exit[1]));
        }
    }

    /** Puts the player at x, y; false, so that a wait goes on placing it until it sees a result. */
    static boolean place(BattleCanvas canvas, int x, int y) {
        canvas.playerX = x;
        canvas.playerY = y;
        return false;
    }

    /** Counts the active rows (column 0 not zero) of a shot or enemy array. */
    static int active(int[][] rows) {
        int count = 0;
        // A null array counts as 0.
        for (int i = 0; rows != null && i < rows.length; i++) {
            if (rows[i][0] != 0) {
                count++;
            }
        }
        return count;
    }

    static void press(int keyCode) {
        // hold and release are also called apart, by tests that keep a key down over frames or
        // need the MIDlet gone before the release.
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
        // Counting from frameTimer's current value makes this independent of where the counter
        // stands.
        waitFor(() -> canvas.frameTimer - start >= n);
    }

    static void waitFor(BooleanSupplier condition) {
        // Each wait gets ten seconds, polled every 5 ms, so a game that never answers fails the
        // test instead of hanging it.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure rather than being swallowed.
                throw new AssertionError(e);
            }
        }
    }
}
