import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class KeypadTest {

    @Test
    public void keypadTypesDeletesAndSwitchesFields() {
        Phone.start();
        Game table = Phone.openEntry();

        // the same key within 500 ms cycles through "ABC2" and round again
        Phone.press("2");
        Phone.press("2");
        Phone.waitFor(() -> "B".equals(Game.nameBufferOf(table).toString()));
        // Three more presses give C, then 2, then wrap round to A.
        Phone.press("2");
        Phone.press("2");
        Phone.press("2");
        Phone.waitFor(() -> "A".equals(Game.nameBufferOf(table).toString()));
        // another key starts the next character
        Phone.press("3");
        Phone.waitFor(() -> "AD".equals(Game.nameBufferOf(table).toString()));

        // back deletes the last character
        Phone.press("SOFT2");
        Phone.waitFor(() -> "A".equals(Game.nameBufferOf(table).toString()));

        // down types into the password, up into the name again
        Phone.press("DOWN");
        Phone.press("5");
        Phone.waitFor(() -> "J".equals(Game.passwordBufferOf(table).toString()));
        Phone.press("UP");
        Phone.press("6");
        Phone.waitFor(() -> "AM".equals(Game.nameBufferOf(table).toString()));
        assertEquals("J", Game.passwordBufferOf(table).toString());

        // back with nothing typed goes back to the table
        Phone.press("SOFT2");
        Phone.press("SOFT2");
        Phone.waitFor(() -> Game.nameBufferOf(table).length() == 0);
        // the same key right after back starts a new character
        Phone.press("6");
        Phone.waitFor(() -> "M".equals(Game.nameBufferOf(table).toString()));
        Phone.press("SOFT2");
        Phone.press("SOFT2");
        Phone.waitFor(() -> table.getState() == 2);

        // a name of six characters, kept when the score can't be sent, fills the next name form
        Phone.press("SOFT1");
        Phone.waitFor(() -> table.getState() == 1);
        for (String key : new String[] {"2", "3", "4", "5", "6", "7"}) {
            Phone.press(key);
        }
        Phone.waitFor(() -> Game.nameBufferOf(table).length() == 6);
        Phone.press("SOFT1");
        // State 7 follows a send that failed; key 5 leaves it for the table, state 2.
        Phone.waitFor(() -> table.getState() == 7);
        Phone.press("5");
        Phone.waitFor(() -> table.getState() == 2);
        // The table is still showing, so the game screen is brought back first.
        Phone.start();
        Phone.playRound(1);
        assertEquals("ADGJMP", ((TextField) ((Form) Phone.current()).get(0)).getString());
    }
}
