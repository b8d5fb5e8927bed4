import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class TableTest {

    private static Viewport viewport;

    @Before
    public void start() {
        viewport = Phone.start();
    }

    private static int[] column(Game table, String name) {
        return ((int[][]) Phone.field(table, name))[0];
    }

    @Test
    public void keysMoveSelectionAndSelectGoesBackToGame() {
        // A round without points shows the table and adds no row.
        Phone.press("SOFT1");
        Phone.waitFor(() -> Phone.current() instanceof Game);
        Game table = (Game) viewport.screen;
        Phone.press("DOWN");
        Phone.press("DOWN");
        // Two downs from the first row land on row 2.
        Phone.waitFor(() -> Game.selectedRowOf(table) == 2);
        Phone.press("UP");
        Phone.waitFor(() -> Game.selectedRowOf(table) == 1);
        Phone.press("SOFT1");
        Phone.waitFor(() -> Phone.current() == viewport);
        // Going back to the game keeps the table's state at 2.
        assertEquals(2, table.getState());
    }

    @Test
    public void qualifies() {
        Game table = Phone.newTable();
        assertFalse(table.qualifies(0));
        // below the lowest row, yet fewer than three own entries stand
        assertTrue(table.qualifies(5));
        table.insertScore(50);
        table.insertScore(50);
        table.insertScore(50);
        // Row 8 is the last of nine rows.
        int lowest = column(table, "scores")[8];
        // With three own rows, only beating the lowest row qualifies.
        assertFalse(table.qualifies(lowest - 1));
        assertTrue(table.qualifies(lowest + 1));
    }

    @Test
    public void sort() {
        Game table = Phone.newTable();
        table.insertScore(50);
        // a tie goes below the row already there
        assertEquals(5, Game.selectedRowOf(table));
        assertEquals("XYZ", Game.playerNamesOf(table)[0][4]);
        int[] scores = column(table, "scores");
        // the lowest placeholder row, 10, is dropped
        assertEquals(20, scores[8]);
        assertEquals(50, scores[5]);

        // 15 beats no row but the last, so it lands at the bottom, row 8.
        table.insertScore(15);
        int[] ranks = column(table, "ranks");
        assertEquals(8, Game.selectedRowOf(table));
        // an own row at the bottom loses its rank; one above row 6 keeps it
        assertEquals(-1, ranks[8]);
        assertEquals(8, ranks[7]);
        assertEquals(6, ranks[5]);
    }
}
