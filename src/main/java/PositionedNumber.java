/**
 * Holds a screen position together with the decimal digits of a number. padLeft widens a digit
 * array to a fixed width.
 */
public class PositionedNumber {
    public int x;
    public int y;
    public char[] digits;
    public int index;
    
    boolean dirty = false;

    public PositionedNumber(int x, int y, int number) {
        this.x = x;
        this.y = y;
        this.digits = String.valueOf(number).toCharArray();
    }

    public PositionedNumber() {
    }

    /**
     * Fills a new array with padChar and copies s to its right end, so "42" with '0' and size 4
     * gives "0042". When size is not larger than s.length, s itself is returned.
     */
    public static char[] padLeft(char[] s, char padChar, int size) {
        if (size > s.length) {
            char[] newString = new char[size];
            for (int i = newString.length - 1; i >= 0; --i) {
                newString[i] = padChar;
            }
            System.arraycopy(s, 0, newString, size - s.length, s.length);
            return newString;
        } else {
            return s;
        }
    }

}
