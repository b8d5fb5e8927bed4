/*
 * Runs a score server as a separate process and checks where sending a new row leads: a good login
 * marks the row sent and the server prints it, a password clash reaches state 6 and then the
 * entry, and a dead server reaches state 7 and then the table.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SendScoreTest {

    private Process server;
    private final List<String> printed = new Vector<>();
    private Game table;
    private int row;

    /** Starts the stand-in score server at the JAD's address, and opens the entry for a new row. */
    @Before
    public void start() throws Exception {
        // The server runs from a source file in its own Java process, with stderr merged so one
        // reader sees all its output.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScoreServer.java", "8080").redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        // A daemon thread copies the server's lines into a synchronized Vector, so conditions can
        // poll them while the test goes on.
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null; ) {
                    printed.add(line);
                }
            } catch (Exception e) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        // The game must not connect before the server prints that it listens.
        Phone.waitFor(() -> printed.contains("score server on port 8080"));

        Phone.start();
        table = Phone.openEntry();
        row = Game.selectedRowOf(table);
    }

    @After
    public void stop() throws Exception {
        server.destroy();
        server.waitFor();
    }

    @Test
    public void sendsTheScore() {
        Phone.press("4");
        Phone.press("6");
        Phone.press("DOWN");
        Phone.press("7");
        Phone.waitFor(() -> Game.passwordBufferOf(table).length() > 0);
        String name = Game.nameBufferOf(table).toString();
        Phone.press("SOFT1");
        Phone.waitFor(() -> table.getState() == 2);
        assertTrue(Game.persistedOf(table)[0][row]);
        assertEquals(name, Game.playerNamesOf(table)[0][row]);
        Phone.waitFor(() -> printed.contains("score " + name + " 10"));
    }

    @Test
    public void wrongPasswordGoesBackToTheEntry() throws Exception {
        String name = Game.nameBufferOf(table).toString();
        String taken = Game.passwordBufferOf(table) + "X";
        // Claims the name on the server with another password first, so the game's own login then
        // gets -1.
        new URL("http://localhost:8080/login?name=" + name + "&password=" + taken).openStream().close();
        Phone.press("SOFT1");
        Phone.waitFor(() -> table.getState() == 6);
        Phone.press("5");
        Phone.waitFor(() -> table.getState() == 1);
        assertFalse(Game.persistedOf(table)[0][row]);
    }

    @Test
    public void serverDownGoesBackToTheTable() throws Exception {
        // Stopping the server first makes the game's connection fail.
        stop();
        Phone.press("SOFT1");
        Phone.waitFor(() -> table.getState() == 7);
        Phone.press("5");
        Phone.waitFor(() -> table.getState() == 2);
        assertFalse(Game.persistedOf(table)[0][row]);
    }
}
