/*
 * Checks moving between levels and the ends of a game: the exit areas that chain level 1 to level
 * 5, the clear scene and end screen after level 5, and the death screen after the last life.
 * Levels are reached through Phone.toLevel, and state is read as the screen shown: 1 the menu, 2
 * play, 6 the clear scene, 7 the end screen and 8 the death screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class LevelTest {

    @Test
    public void exitAreasLeadFromLevelOneToLevelFiveEachFromItsStart() {
        BattleCanvas canvas = Phone.play();
        // Start positions for levels 2 to 5, indexed by level minus 2; y is a lower bound because
        // the player falls from where it starts.
        int[][] starts = {{110, 80}, {110, 20}, {0, 20}, {110, 80}};
        for (int level = 2; level <= 5; level++) {
            Phone.toLevel(canvas, level);
            int[] start = starts[level - 2];
            Phone.waitFor(() -> canvas.playerX == start[0] && canvas.playerY >= start[1]);
        }
        // Level 4's enemy bullets stay behind.
        assertEquals(0, Phone.active(canvas.enemyBullets));
    }

    @Test
    public void levelFiveExitPlaysTheClearSceneThenTheEndScreenThenTheMenu() {
        BattleCanvas canvas = Phone.play();
        Phone.toLevel(canvas, 5);
        // 5, 40 is inside level 5's exit area, as in Phone's EXIT table.
        Phone.waitFor(() -> canvas.state == 6 || Phone.place(canvas, 5, 40));
        long start = System.currentTimeMillis();
        Phone.waitFor(() -> canvas.state != 6);
        // 100 frames, each with a 50 ms sleep.
        assertTrue(System.currentTimeMillis() - start >= 4500);
        // After the scene, the end screen shows; both soft keys are pressed, right first, and the
        // wait only proves that together they lead back to the menu.
        assertEquals(7, canvas.state);
        Phone.press(-7);
        Phone.press(-6);
        Phone.waitFor(() -> canvas.state == 1);
    }

    @Test
    public void eleventhHitLeavesLivesAtMinusOneAndShowsTheDeathScreen() {
        BattleCanvas canvas = Phone.play();
        Phone.toLevel(canvas, 2);
        // Hits taking lives from 9 down to 0 keep play going; the eleventh, taking lives to -1,
        // ends the game.
        for (int lives = 9; lives >= -1; lives--) {
            int expected = lives;
            // Touching the cannon tile at row 2, column 0.
            Phone.waitFor(() -> canvas.lives == expected || Phone.place(canvas, 0, 32));
            if (lives >= 0) {
                assertEquals(2, canvas.state);
            }
        }
        Phone.waitFor(() -> canvas.state == 8);
        assertEquals(-1, canvas.lives);
        Phone.press(-6);
        Phone.waitFor(() -> canvas.state == 1);
        // Fire on the menu's first entry starts over at level 1 with lives reset to 10.
        Phone.press(canvas.getKeyCode(Canvas.FIRE));
        Phone.waitFor(() -> canvas.state == 2 && Phone.level(canvas) == 1);
        assertEquals(10, canvas.lives);
    }

    @Test
    public void lastLifeLostTwiceInOneFrameStillLetsANewGamePlay() {
        BattleCanvas canvas = Phone.play();
        Phone.toLevel(canvas, 2);
        // Lives are brought to 0 here so that the double hit at level 4's start is the last life
        // lost twice.
        for (int lives = 9; lives >= 0; lives--) {
            int expected = lives;
            Phone.waitFor(() -> canvas.lives == expected || Phone.place(canvas, 0, 32));
        }
        // Both enemies at level 4's start touch the player in its first frame.
        Phone.toLevel(canvas, 4);
        Phone.waitFor(() -> canvas.state == 8);
        // Left soft goes from the death screen to the menu, and left soft again starts a new game.
        Phone.press(-6);
        Phone.waitFor(() -> canvas.state == 1);
        Phone.press(-6);
        Phone.waitFor(() -> canvas.state == 2);
        // frameTimer counts the frames that draw the player.
        Phone.frames(canvas, 2);
    }
}
