/*
 * Checks that a new MIDlet shows the splash, state 9, before the menu with its cursor at 60.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

    @Test
    public void splashGivesWayToTheMenu() {
        BattleCanvas canvas = Phone.start().canvas;
        assertEquals(9, canvas.state);
        Phone.waitFor(() -> canvas.state == 1);
        assertEquals(60, canvas.menuCursor);
    }
}
