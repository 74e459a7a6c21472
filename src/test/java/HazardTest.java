/*
 * Checks what costs the player a life and what follows each hit: movers, the missile, cannon tiles
 * and their shells, enemy contact, enemy bullets, and the shield tile that can absorb one hit.
 * Each test starts a fresh game through Phone, walks to a level with toLevel, then writes playerX
 * and playerY to stand the player where a hazard reaches it. Waits pair a condition with
 * Phone.place, which returns false, so the player is put back on every poll until the game
 * answers, since play can move it between polls.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HazardTest {

    @Test
    public void moverHitCostsALifeAndSendsThePlayerToTheStartThoughShielded() {
        BattleCanvas canvas = Phone.play();
        // A shield on the tile at the bottom of the movers' shaft (column 3).
        canvas.map[6][3] = 8;
        // The shield is taken once the player stands on its tile, so the player is held there
        // until shielded turns true.
        Phone.waitFor(() -> canvas.shielded || Phone.place(canvas, 48, 96));
        // Taking the shield clears its tile to 0.
        assertEquals(0, canvas.map[6][3]);
        // The mover hit still costs a life, 10 to 9, and sends the player to x 110 while shielded
        // stays true, so the mover does not use up the shield.
        Phone.waitFor(() -> canvas.lives == 9);
        Phone.waitFor(() -> canvas.playerX == 110);
        assertTrue(canvas.shielded);
    }

    @Test
    public void shieldTakesOneHitThenHitsCostLives() {
        BattleCanvas canvas = Phone.play();
        Phone.toLevel(canvas, 2);
        // Shield on the tile at 48, 20, above the missile: it launches, and the shield takes it.
        canvas.map[1][3] = 8;
        // With 16 px tiles, 48, 20 lies in row 1, column 3, the tile given the shield above.
        Phone.waitFor(() -> canvas.shielded || Phone.place(canvas, 48, 20));
        // Waiting for launch and then for the missile to be spent makes the checks below follow
        // its hit.
        Phone.waitFor(() -> canvas.missileLaunched);
        Phone.waitFor(() -> !canvas.missileLaunched);
        // The shield absorbs the missile: it is gone, lives stay 10, and the player is not sent
        // back from x 48.
        assertFalse(canvas.shielded);
        assertEquals(10, canvas.lives);
        assertEquals(48, canvas.playerX);
        // The cannon tile at row 2, column 0.
        Phone.waitFor(() -> canvas.lives == 9 || Phone.place(canvas, 0, 32));
    }

    @Test
    public void missileLaunchesWithinThirtyPixelsOfThePlayerAboveItAndHits() {
        BattleCanvas canvas = Phone.play();
        Phone.toLevel(canvas, 2);
        // The missile stands at 48, 32.
        for (int i = 0; i < 5; i++) {
            // x 79 is 31 px right of the missile at 48, just outside its thirty-pixel reach, so
            // five frames there must not launch it.
            Phone.place(canvas, 79, 20);
            Phone.frames(canvas, 1);
        }
        assertFalse(canvas.missileLaunched);
        // Without a shield the hit costs a life and returns the player to level 2's start, x 110
        // with y at least 80.
        Phone.waitFor(() -> canvas.missileLaunched || Phone.place(canvas, 48, 20));
        Phone.waitFor(() -> canvas.lives == 9);
        Phone.waitFor(() -> canvas.playerX == 110 && canvas.playerY >= 80);
    }

    @Test
    public void missileLeftStandingOnLevelTwoDoesNotLaunchOnLevelThree() {
        BattleCanvas canvas = Phone.play();
        Phone.toLevel(canvas, 3);
        // Above where the level-2 missile stood, at 48, 32.
        for (int i = 0; i < 5; i++) {
            // This spot launches the missile on level 2, so no launch here shows it is not carried
            // into level 3.
            Phone.place(canvas, 48, 20);
            Phone.frames(canvas, 1);
        }
        assertFalse(canvas.missileLaunched);
    }

    @Test
    public void cannonTileHitsUpToItsRightEdgeAndShellsHitOnTheirRow() {
        BattleCanvas canvas = Phone.play();
        Phone.toLevel(canvas, 2);
        // The cannon tile at row 4, column 0 spans x 0 to 15; below its shells' reach.
        for (int i = 0; i < 5; i++) {
            // Five frames at x 17 cost nothing, while x 16 below costs a life, so the hit boundary
            // lies exactly between the two.
            Phone.place(canvas, 17, 72);
            Phone.frames(canvas, 1);
        }
        assertEquals(10, canvas.lives);
        Phone.waitFor(() -> canvas.lives == 9 || Phone.place(canvas, 16, 72));
        // Standing on row 4, in the path of the lower cannon's shells.
        Phone.waitFor(() -> canvas.playerY == 64 || Phone.place(canvas, 40, 64));
        // The first hit sent the player to the start; the shell costs the second life and sends it
        // to x 110 again.
        Phone.waitFor(() -> canvas.lives == 8);
        Phone.waitFor(() -> canvas.playerX == 110);
    }

    @Test
    public void enemyContactCostsALifeAndRemovesTheEnemy() {
        BattleCanvas canvas = Phone.play();
        Phone.toLevel(canvas, 3);
        // Standing at the start, the upper enemy's patrol reaches the player.
        Phone.waitFor(() -> canvas.lives == 9);
        // Contact removes the enemy it touched, leaving one active.
        assertEquals(1, Phone.active(canvas.enemies));
        // The player is sent to level 3's start, x 110 with y at least 20.
        Phone.waitFor(() -> canvas.playerX == 110 && canvas.playerY >= 20);
    }

    @Test
    public void typeOneEnemyBulletCostsALife() {
        BattleCanvas canvas = Phone.play();
        Phone.toLevel(canvas, 4);
        // Low on the right, ahead of the bullets of the enemy in the lower half.
        Phone.waitFor(() -> canvas.playerX == 110 && canvas.playerY == 100
                || Phone.place(canvas, 110, 100));
        // Lives and the enemy count are read one frame after settling, so the bullet hit can be
        // told from contact: the enemy count stays unchanged.
        Phone.frames(canvas, 1);
        int lives = canvas.lives;
        int enemies = Phone.active(canvas.enemies);
        Phone.waitFor(() -> canvas.lives < lives);
        assertEquals(enemies, Phone.active(canvas.enemies));
        // This hit leaves the player at x 0, level 4's start.
        assertEquals(0, canvas.playerX);
    }
}
