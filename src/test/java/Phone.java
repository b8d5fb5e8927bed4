import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;

import org.microemu.app.Headless;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Starts the MIDlet through X in a headless MicroEmulator, as the phone starts it, and presses the
 * emulated phone's buttons.
 */
final class Phone {

    /** Starts the MIDlet the first time, and shows the game's screen. */
    static Viewport start() {
        if (X.controller == null) {
            // The system class loader makes the MIDlet's classes the ones this test sees, so
            // X.controller is set here.
            Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", "game.jad", "X"});
            // startApp shows the game itself; a key before that would be undone by it
            waitFor(() -> X.controller != null && current() == X.controller);
        }
        // A previous test may have left the table or a form showing.
        Display.getDisplay(X.midlet).setCurrent(X.controller);
        waitFor(() -> current() == X.controller);
        return X.controller;
    }

    /** Plays a round of the given bursts and ends it; returns the table, with the name form shown. */
    static Game playRound(int bursts) {
        for (int i = 0; i < bursts; ++i) {
            // SELECT is the fire action; each burst adds 10 points.
            press("SELECT");
        }
        // SOFT1 is the left soft key and ends the round; with points above 0 the name form
        // follows.
        press("SOFT1");
        waitFor(() -> current() instanceof Form);
        return (Game) X.controller.screen;
    }

    /** Plays a round of one burst, takes the name form's OK and selects the new row in the table. */
    static Game openEntry() {
        Game table = playRound(1);
        // SOFT2 is the name form's OK; SOFT1 then selects the new unsent row and opens the entry,
        // state 1.
        press("SOFT2");
        waitFor(() -> current() == table && table.getState() == 2);
        press("SOFT1");
        waitFor(() -> table.getState() == 1);
        return table;
    }

    /** A new table, made as the game makes its own, which loads what the record store holds. */
    static Game newTable() {
        // Same arguments as Viewport's constructor on a 176 by 220 screen: the list ends at 200.
        return new Game("", X.controller, Font.getDefaultFont(), -6, -7, 0, 0, 0, 176, 200, 176, 220);
    }

    /** Presses and releases a button of the device by its name: SOFT1, SELECT, UP, 2 and so on. */
    static void press(String name) {
        Device device = DeviceFactory.getDevice();
        J2SEInputMethod input = (J2SEInputMethod) device.getInputMethod();
        // Every button of that name is pressed; an unknown name presses nothing and fails nowhere.
        for (Object button : device.getButtons()) {
            if (((J2SEButton) button).getName().equals(name)) {
                input.buttonPressed((J2SEButton) button, '\0');
                input.buttonReleased((J2SEButton) button, '\0');
            }
        }
    }

    static Displayable current() {
        return Display.getDisplay(X.midlet).getCurrent();
    }

    static void waitFor(BooleanSupplier condition) {
        // Polls every 10 ms, and fails after 10 s; the game changes state on its own threads.
        long end = System.currentTimeMillis() + 10000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A private field of the game's own code, for what no member hands out. */
    static Object field(Object owner, String name) {
        try {
            // Finds only fields declared in the owner's own class, not in a superclass.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
