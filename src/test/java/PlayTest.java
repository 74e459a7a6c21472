/*
 * Checks movement, firing and pickups during play: held arrows step the player 4 px a frame,
 * stones stop it, gravity pulls it down, fire toggles auto-fire, and bullets end on stones or
 * enemies. bullets holds one row per shot, with column 0 nonzero for a live shot and column 1 its
 * x, which gap reads to measure spacing. The player is read after it has settled on the row 4
 * stones at y 48.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PlayTest {

    @Test
    public void arrowsMoveThePlayerWhileHeldAndStonesPushBack() {
        BattleCanvas canvas = Phone.play();
        Phone.waitFor(() -> canvas.playerY == 48);
        int left = canvas.getKeyCode(Canvas.LEFT);
        int right = canvas.getKeyCode(Canvas.RIGHT);
        int up = canvas.getKeyCode(Canvas.UP);
        // 4 px steps from x 110; the stone at column 4 pushes the player back to 82.
        Phone.hold(left);
        // Seven steps from 110 reach 82; the eighth would put x at 78, inside the stone's 64 to
        // 79.
        Phone.waitFor(() -> canvas.playerX == 82);
        Phone.frames(canvas, 5);
        assertEquals(82, canvas.playerX);
        // facing is 1 after moving left and 2 after moving right.
        assertEquals(1, canvas.facing);
        Phone.release(left);
        Phone.hold(right);
        // Three right steps from 82 give 94.
        Phone.waitFor(() -> canvas.playerX == 94 && canvas.facing == 2);
        Phone.release(right);
        int x = canvas.playerX;
        Phone.frames(canvas, 5);
        // Releasing stops the player at once, with no drift.
        assertEquals(x, canvas.playerX);
        Phone.hold(up);
        Phone.waitFor(() -> canvas.playerY < 30);
        Phone.release(up);
        // Gravity brings the player back onto the stones of row 4.
        Phone.waitFor(() -> canvas.playerY == 48);
    }

    @Test
    public void belowTheMapThePlayerStillMovesAgainstTheStonesAndFires() {
        BattleCanvas canvas = Phone.play();
        // The pocket under the stones of row 4, walled on the left by column 4.
        Phone.waitFor(() -> canvas.playerX == 100 && canvas.playerY == 96
                || Phone.place(canvas, 100, 96));
        // Fire turns auto-fire on before the moves, so shots can be checked down here.
        Phone.press(canvas.getKeyCode(Canvas.FIRE));
        Phone.hold(canvas.getKeyCode(Canvas.DOWN));
        Phone.waitFor(() -> canvas.playerY >= 112);
        Phone.release(canvas.getKeyCode(Canvas.DOWN));
        Phone.hold(canvas.getKeyCode(Canvas.LEFT));
        // Left stops at 80, just past the stone at column 4, which ends at 79, and stays there.
        Phone.waitFor(() -> canvas.playerX == 80);
        Phone.frames(canvas, 3);
        assertEquals(80, canvas.playerX);
        Phone.release(canvas.getKeyCode(Canvas.LEFT));
        Phone.hold(canvas.getKeyCode(Canvas.RIGHT));
        Phone.waitFor(() -> canvas.playerX >= 112);
        // Auto-fire makes a new shot array every 6 frames that are played through.
        int[][] shots = canvas.bullets;
        // Comparing array identity rather than contents detects a new shot even when the old
        // array's rows look alike.
        Phone.waitFor(() -> canvas.bullets != shots);
        Phone.release(canvas.getKeyCode(Canvas.RIGHT));
    }

    @Test
    public void fireTogglesAutoFireAndStonesRemoveTheBullets() {
        BattleCanvas canvas = Phone.play();
        Phone.waitFor(() -> canvas.playerY == 48);
        int fire = canvas.getKeyCode(Canvas.FIRE);
        Phone.press(fire);
        // A bullet every 6 frames at 3 px a frame: two in flight are 18 px apart.
        Phone.waitFor(() -> gap(canvas.bullets) == 18);
        for (int i = 0; i < 30; i++) {
            Phone.frames(canvas, 1);
            // bullets can be null before any shot.
            int[][] bullets = canvas.bullets == null ? new int[0][] : canvas.bullets;
            // Only live bullets are kept, plus the new one and a spare row.
            assertTrue(bullets.length <= 4);
            for (int[] bullet : bullets) {
                // Facing left from x 110, the stone at column 4 (x 64 to 79) takes them.
                assertTrue(bullet[0] == 0 || bullet[1] >= 77);
            }
        }
        // Fire again turns auto-fire off; twelve frames, two firing periods, then pass with no new
        // shot.
        Phone.press(fire);
        Phone.waitFor(() -> !canvas.firing && Phone.active(canvas.bullets) == 0);
        Phone.frames(canvas, 12);
        assertEquals(0, Phone.active(canvas.bullets));
    }

    @Test
    public void bulletThatHitsAnEnemyRemovesBoth() {
        BattleCanvas canvas = Phone.play();
        Phone.toLevel(canvas, 3);
        Phone.press(canvas.getKeyCode(Canvas.LEFT));
        Phone.press(canvas.getKeyCode(Canvas.FIRE));
        Phone.waitFor(() -> canvas.firing && canvas.facing == 1);
        // Low on the right, firing left at the enemy that patrols the lower half.
        Phone.waitFor(() -> canvas.playerX == 112 && canvas.playerY == 104
                || Phone.place(canvas, 112, 104));
        // The shots remove one of the enemies; lives staying at 10 shows the player was not
        // touched meanwhile.
        Phone.waitFor(() -> Phone.active(canvas.enemies) == 1);
        assertEquals(10, canvas.lives);
    }

    @Test
    public void extraLifeIsTakenOnceFromTheTileUnderThePlayer() {
        BattleCanvas canvas = Phone.play();
        Phone.waitFor(() -> canvas.playerY == 48);
        // Row 3, column 6 spans x 96 to 111 and y 48 to 63, the tile where the player stands at
        // 110, 48.
        canvas.map[3][6] = 11;
        Phone.waitFor(() -> canvas.lives == 11);
        Phone.frames(canvas, 3);
        // Lives rose once, from 10 to 11, and the tile was cleared, so three more frames give no
        // second life.
        assertEquals(11, canvas.lives);
        assertEquals(0, canvas.map[3][6]);
    }

    /** The distance between the first two live bullets, or -1. */
    private static int gap(int[][] bullets) {
        int first = -1;
        for (int i = 0; bullets != null && i < bullets.length; i++) {
            if (bullets[i][0] != 0) {
                if (first >= 0) {
                    // Returns on the second live row; a null array or fewer than two live rows
                    // give -1.
                    return Math.abs(bullets[i][1] - first);
                }
                first = bullets[i][1];
            }
        }
        return -1;
    }
}
