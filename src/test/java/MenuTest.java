/*
 * Checks the main menu reached after the splash: the cursor's movement and limits, and what fire
 * or the left soft key does on each entry. menuCursor holds the cursor's y, starting at 60 and
 * moving 12 px per key, so the four entries sit at 60, 72, 84 and 96. Keys go through Phone.press,
 * a press then a release through MicroEmulator's display access.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {

    @Test
    public void cursorMovesInTwelvePixelStepsAndStopsAtBothEnds() {
        BattleCanvas canvas = Phone.menu();
        int up = canvas.getKeyCode(Canvas.UP);
        int down = canvas.getKeyCode(Canvas.DOWN);
        Phone.press(down);
        Phone.press(down);
        Phone.press(down);
        // Three downs from 60 give 72, 84, 96; the fourth is ignored, so one up gives 84.
        Phone.waitFor(() -> canvas.menuCursor == 96);
        Phone.press(down);
        Phone.press(up);
        Phone.waitFor(() -> canvas.menuCursor == 84);
        Phone.press(up);
        Phone.press(up);
        Phone.press(up);
        Phone.press(down);
        // From 84, three ups stop at 60 and the down gives 72, so the top clamps too.
        Phone.waitFor(() -> canvas.menuCursor == 72);
    }

    @Test
    public void fireOnTheFirstEntryStartsLevelOneWithTenLives() {
        BattleCanvas canvas = Phone.menu();
        Phone.press(canvas.getKeyCode(Canvas.FIRE));
        // frameTimer above 0 shows play frames have run before the start position is read.
        Phone.waitFor(() -> canvas.state == 2 && canvas.frameTimer > 0);
        assertEquals(1, Phone.level(canvas));
        assertEquals(10, canvas.lives);
        assertEquals(110, canvas.playerX);
        // The player starts at y 40 and falls onto the stones of row 4.
        Phone.waitFor(() -> canvas.playerY == 48);
    }

    @Test
    public void helpOpensFromTheSecondEntryAndRightSoftReturns() {
        BattleCanvas canvas = Phone.menu();
        Phone.press(canvas.getKeyCode(Canvas.DOWN));
        Phone.press(canvas.getKeyCode(Canvas.FIRE));
        Phone.waitFor(() -> canvas.state == 3);
        // After the right soft key the menu is back with the cursor reset to 60, not left on the
        // help entry at 72.
        Phone.press(-6);
        Phone.press(-7);
        Phone.waitFor(() -> canvas.state == 1);
        assertEquals(60, canvas.menuCursor);
    }

    @Test
    public void aboutOpensFromTheThirdEntryAndRightSoftReturns() {
        BattleCanvas canvas = Phone.menu();
        Phone.press(canvas.getKeyCode(Canvas.DOWN));
        Phone.press(canvas.getKeyCode(Canvas.DOWN));
        // The left soft key selects an entry as fire does.
        Phone.press(-6);
        Phone.waitFor(() -> canvas.state == 4);
        Phone.press(-7);
        Phone.waitFor(() -> canvas.state == 1);
    }

    @Test
    public void exitEntryDestroysTheMidlet() {
        // start rather than menu is used, because the MIDlet object itself is compared after the
        // exit.
        BattleMidlet midlet = Phone.start();
        Phone.waitFor(() -> midlet.canvas.state == 1);
        for (int i = 0; i < 3; i++) {
            Phone.press(midlet.canvas.getKeyCode(Canvas.DOWN));
        }
        // The MIDlet is gone before the key comes up.
        Phone.hold(midlet.canvas.getKeyCode(Canvas.FIRE));
        // Waiting for a different current MIDlet shows the exit entry destroyed this one.
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
