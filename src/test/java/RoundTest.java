/*
 * Plays rounds on the emulated phone and checks scrolling, the points each burst adds to the new
 * table row, and that the name form's OK stores the name.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

public class RoundTest {

    private Viewport viewport;

    @Before
    public void start() {
        viewport = Phone.start();
    }

    @Test
    public void roundScoresScrollsAndLandsInTable() {
        int start = viewport.scrollX;
        Phone.press("RIGHT");
        // Scrolling runs on a separate thread, so the test polls until scrollX lies one screen
        // width further.
        Phone.waitFor(() -> viewport.scrollX == start + viewport.getWidth());
        Game table = Phone.playRound(2);
        int row = Game.selectedRowOf(table);
        // Two bursts of 10 points each give 20, and the new row is not yet marked as sent.
        assertEquals(20, ((int[][]) Phone.field(table, "scores"))[0][row]);
        assertFalse(Game.persistedOf(table)[0][row]);
    }

    @Test
    public void nameFormOkSavesTheName() {
        Game table = Phone.playRound(1);
        int row = Game.selectedRowOf(table);
        ((TextField) ((Form) Phone.current()).get(0)).setString("ANNA");
        Phone.press("SOFT2");
        Phone.waitFor(() -> Phone.current() == table && table.getState() == 2);
        assertEquals("ANNA", Game.playerNamesOf(table)[0][row]);

        // A new table loads from the record store, so this shows the name and score were saved
        // there.
        Game loaded = Phone.newTable();
        assertEquals("ANNA", Game.playerNamesOf(loaded)[0][row]);
        assertEquals(10, ((int[][]) Phone.field(loaded, "scores"))[0][row]);
    }
}
