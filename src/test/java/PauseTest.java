/*
 * Checks pausing play: the pause menu opened with the right soft key, its cursor and entries, and
 * the pause that follows another screen taking the display. In the pause menu menuCursor moves in
 * 15 px steps between 60 and 105, so its entries are resume at 60, restart at 75, help at 90 and
 * exit at 105.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseTest {

    @Test
    public void rightSoftOpensThePauseMenuWhoseCursorClampsAndFireResumes() {
        BattleCanvas canvas = Phone.play();
        int up = canvas.getKeyCode(Canvas.UP);
        int down = canvas.getKeyCode(Canvas.DOWN);
        Phone.press(-7);
        Phone.waitFor(() -> canvas.state == 5);
        // frameTimer is noted to show that no play frames run while the menu is open.
        int frame = canvas.frameTimer;
        for (int i = 0; i < 4; i++) {
            Phone.press(down);
        }
        Phone.press(up);
        // Four downs from 60 give 75, 90, 105 and a clamped fourth; the up gives 90.
        Phone.waitFor(() -> canvas.menuCursor == 90);
        for (int i = 0; i < 3; i++) {
            Phone.press(up);
        }
        Phone.press(down);
        // Three ups from 90 reach 60 and clamp; the down gives 75.
        Phone.waitFor(() -> canvas.menuCursor == 75);
        Phone.press(up);
        Phone.waitFor(() -> canvas.menuCursor == 60);
        // Play stood still while the pause menu was open.
        assertEquals(frame, canvas.frameTimer);
        Phone.press(canvas.getKeyCode(Canvas.FIRE));
        Phone.waitFor(() -> canvas.state == 2);
        // Two further frames show play runs again after the resume.
        Phone.frames(canvas, 2);
    }

    @Test
    public void restartGoesBackToLevelOneWithTenLives() {
        BattleCanvas canvas = Phone.play();
        Phone.toLevel(canvas, 2);
        Phone.waitFor(() -> canvas.lives == 9 || Phone.place(canvas, 0, 32));
        Phone.press(-7);
        // One down puts the cursor on restart at 75, and the left soft key selects it.
        Phone.press(canvas.getKeyCode(Canvas.DOWN));
        Phone.press(-6);
        Phone.waitFor(() -> canvas.state == 2 && Phone.level(canvas) == 1);
        assertEquals(10, canvas.lives);
        // Restart also puts menuCursor back to 60.
        assertEquals(60, canvas.menuCursor);
        Phone.waitFor(() -> canvas.playerX == 110 && canvas.playerY == 48);
    }

    @Test
    public void helpFromThePauseMenuReturnsToItAndExitDestroysTheMidlet() {
        BattleCanvas canvas = Phone.play();
        Object midlet = MIDletBridge.getCurrentMIDlet();
        Phone.press(-7);
        Phone.press(canvas.getKeyCode(Canvas.DOWN));
        Phone.press(canvas.getKeyCode(Canvas.DOWN));
        Phone.press(canvas.getKeyCode(Canvas.FIRE));
        // Two downs reach help at 90; from help the right soft key returns to the pause menu, not
        // the main menu.
        Phone.waitFor(() -> canvas.state == 3);
        Phone.press(-7);
        Phone.waitFor(() -> canvas.state == 5);
        for (int i = 0; i < 3; i++) {
            // Three downs reach exit at 105 whether the cursor came back at 60 or stayed at 90,
            // since it clamps there.
            Phone.press(canvas.getKeyCode(Canvas.DOWN));
        }
        // The MIDlet is gone before the key comes up.
        Phone.hold(canvas.getKeyCode(Canvas.FIRE));
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
    }

    @Test
    public void interruptPausesPlayUntilTheRightSoftKey() {
        BattleCanvas canvas = Phone.play();
        Phone.waitFor(() -> canvas.playerY == 48);
        // A call takes the screen, then gives it back.
        Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        // Showing another screen and then the canvas again imitates an incoming call.
        display.setCurrent(new Form("call"));
        display.setCurrent(canvas);
        Phone.waitFor(() -> display.getCurrent() == canvas);
        Phone.frames(canvas, 1);
        // The player is put high at y 20, where gravity would pull it down if play were running.
        Phone.place(canvas, 110, 20);
        Phone.press(canvas.getKeyCode(Canvas.FIRE));
        Phone.press(-6);
        // frameTimer still advances during this pause, yet the player stays at y 20, fire did not
        // turn on auto-fire, and the left soft key did not resume.
        Phone.frames(canvas, 5);
        assertEquals(20, canvas.playerY);
        assertFalse(canvas.firing);
        Phone.press(-7);
        // Only the right soft key resumes; the player then falls back onto the stones at y 48.
        Phone.waitFor(() -> canvas.playerY == 48);
        assertEquals(2, canvas.state);
    }
}
