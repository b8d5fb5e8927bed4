/*
 * Checks that padLeft fills a short array on the left to the length, and returns one already that
 * long as itself.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class PositionedNumberTest {

    @Test
    public void padLeft() {
        assertEquals("  7", new String(PositionedNumber.padLeft("7".toCharArray(), ' ', 3)));
        char[] full = "123".toCharArray();
        assertSame(full, PositionedNumber.padLeft(full, ' ', 3));
    }
}
