import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the phone runs: it makes the game's main screen once and shows its current
 * screen.
 */
public final class X extends MIDlet {

    static MIDlet midlet = null;
    static Viewport controller = null;

    protected final void startApp() {
        // startApp runs again after a pause; this keeps one canvas and its round.
        if (midlet == null) {
            midlet = this;
            controller = new Viewport();
        }
        Display.getDisplay(midlet).setCurrent(controller.screen);
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
    }
}
