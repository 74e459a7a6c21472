import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * This class contains the startup definitions for the MIDlet.
 */
public class BattleMidlet extends MIDlet {
    Display display = Display.getDisplay(this);
    BattleCanvas canvas = new BattleCanvas(this, display);

    protected void destroyApp(boolean unconditional)
            throws MIDletStateChangeException {
        // The flag is ignored, so the game always exits here.
        canvas.exitGame();
    }

    protected void pauseApp() {
    }

    public static void doNothing() {
        // hier koennte man was einfuegen
    }

    protected void startApp() throws MIDletStateChangeException {

        // Runs on each start or resume after a pause, so the canvas is shown again every time.
        display.setCurrent(canvas);

    }

}
