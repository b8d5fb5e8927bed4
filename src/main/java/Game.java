/*
 * Keeps a nine-row high score table in memory and in a record store, and runs a full-screen canvas
 * for viewing it and for typing a name, and in state 1 a password, with phone-keypad multi-tap.
 * The int state field drives everything. renderScreen picks what to draw from it, keyPressed picks
 * how keys act, and setState decides whether the background thread blinks the cursor, animates a
 * checkered bar, or stops. insertScore places a qualifying score through sort and opens a system
 * name form. Then commandAction, or the select key during entry, stores the name, calls saveScores
 * and returns to the table view in state 2. Static helpers give other classes the private fields
 * and send login and score requests over HTTP through ask.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * The state field is written by setState, keyPressed and commandAction and read by run and
 * renderScreen. States 0 and 1 are entry, 2 is the table, 3, 5 and 8 show a message with a moving
 * bar, 4, 6 and 7 show a message only, and -1 is set while a name is being saved.
 */
public final class Game
        extends GameCanvas implements Runnable, CommandListener {

    /**
     * Re-fetched with getGraphics at the start of every renderScreen call.
     */
    private Graphics screenGraphics = null;
    /**
     * The run loop keeps going only while this field holds the running thread, so setting it to
     * null or to a new thread ends the old loop at its next check.
     */
    private Thread gameThread = null;
    private Font font = null;
    private Vector lines = new Vector();
    private Renderer renderer = null;
    private StringBuffer nameBuffer = new StringBuffer();
    private StringBuffer passwordBuffer = new StringBuffer();
    private boolean cursorVisible = false;
    /**
     * Characters of the last digit key pressed, in cycling order for multi-tap; it becomes empty
     * after any non-character key.
     */
    private String keyChars = null;
    /**
     * 0 edits nameBuffer and 1 edits passwordBuffer.
     */
    private int activeField = 0;
    /**
     * Selects the row set in every [table][row] array and the record store name "HS" plus this
     * index.
     */
    private int tableIndex = 0;
    /**
     * Count of characters before the cursor; typeChar replaces and backspace deletes the character
     * at cursorPos - 1, and beginEdit sets it to the buffer length.
     */
    private int cursorPos = 0;
    /**
     * Highlighted table row, 0 to 8; sort sets it to the inserted row, which the name entry then
     * writes into.
     */
    private int selectedRow = 0;
    /**
     * Position in keyChars of the character now under the cursor; typeChar resets it to 0 whenever
     * it appends.
     */
    private int charIndex = 0;
    private int tableCount = 0;
    /**
     * Stored as an absolute value and always compared with Math.abs(key), so a negative soft-key
     * code matches as well.
     */
    private int selectKeyCode = 0;
    private int backKeyCode = 0;
    private int rowHeight = 0;
    private int labelY = 0;
    private int labelX = 0;
    private int fieldY = 0;
    private int fieldX = 0;
    private int fieldWidth = 0;
    private int secondLabelY = 0;
    private int secondLabelX = 0;
    private int scrollX = 0;
    private int secondFieldY = 0;
    private int secondFieldX = 0;
    private int secondFieldWidth = 0;
    private int state = 0;
    private int canvasWidth = 0;
    private int canvasHeight = 0;
    /**
     * Horizontal shift of the checkered bar; run wraps it to 0 at twice cellSize, one filled plus
     * one empty cell.
     */
    private int barOffset = 0;
    private int clipX = 0;
    private int clipY = 0;
    private int clipWidth = 0;
    private int fillColor = 16777215;
    /**
     * Set to getWidth() / 50 * 5 with integer division first, so a 240-pixel canvas gives 4 * 5 =
     * 20.
     */
    private int cellSize = 0;
    private int listX = 0;
    private int listY = 0;
    private int listWidth = 0;
    private int listHeight = 0;
    /**
     * Index into messages for the select-key label in the table view; MESSAGE_BACK at start,
     * MESSAGE_OK after insertScore.
     */
    private int messageIndex = 0;
    /**
     * Time of the last key handled in entry states; 0 makes the next digit key count as a fresh
     * press that appends.
     */
    private long lastKeyTime = 0L;
    /**
     * Parallel arrays indexed [table][row] with nine rows. sort moves all seven together, and
     * saveScores and loadScores stream them in one fixed order. This one holds the rank argument
     * given to sort, which insertScore passes as -1.
     */
    private int[][] rankScores = null;
    /**
     * Rank number shown in front of each row, or -1 to hide it.
     */
    private int[][] ranks = null;
    /**
     * True for rows holding a real entry, false for placeholders; sort overwrites placeholders
     * first while fewer than three rows are filled.
     */
    private boolean[][] filled = null;
    /**
     * Set to false for a row just inserted by sort and otherwise only copied, stored and exposed
     * through persistedOf.
     */
    private boolean[][] persisted = null;
    private String[][] playerNames = null;
    private String[][] playerPasswords = null;
    /**
     * Kept in descending order by sort; row 8 holds the lowest score, which qualifies checks.
     */
    private int[][] scores = null;
    /**
     * Static, so it survives across canvas instances. It is read from and written to the end of
     * the record and used as the name of each newly inserted row.
     */
    private static String lastName = "";
    /**
     * Index constants into messages.
     */
    private static int MESSAGE_ENTER_NAME = 0;
    private static int MESSAGE_ENTER_PASSWORD = 1;
    private static int MESSAGE_OK = 2;
    private static int MESSAGE_CLEAR = 3;
    private static int MESSAGE_BACK = 10;
    private static String[] messages = {"ENTER NAME", "ENTER PASSWORD", "OK", "CLEAR", "SEND", "Please enter password for username.", "Verifying username and password.", "Can't connect to server! May be service is temporary down. Please try later!", "Wrong password! Type right password or type new name.", "Sending score to server! Please wait.", "BACK", "SYNCHRONIZE", "Synchronizing"};
    private Form nameForm = new Form("Enter Name");
    /**
     * Maximum size 8, as many as the keypad entry types; constraint 0 is ANY.
     */
    private TextField nameField = new TextField("Name", "", 8, 0);
    /**
     * Command type 4 is Command.OK in MIDP, with priority 0.
     */
    private Command okCommand = new Command("OK", 4, 0);
    /**
     * One record ID per table. It stays -1 until loadScores finds a record or saveScores adds one,
     * and it decides between addRecord and setRecord.
     */
    private int[] recordIds = null;

    /**
     * Counts the current table's rows that hold real entries, scanning all nine.
     */
    private int countFilled() {
        int count = 0;

        for (int i = 8; i >= 0; --i) {
            if (this.filled[this.tableIndex][i]) {
                ++count;
            }
        }

        return count;
    }

    /**
     * Example: with the lowest score 10 and two rows filled, a score of 5 qualifies because fewer
     * than three are filled; a score of 0 or less never qualifies.
     */
    public final boolean qualifies(int score) {
        if (this.scores[this.tableIndex][8] < score || this.countFilled() < 3) {
            if (score > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Fills the table with placeholders, lets loadScores replace them with a stored table if one
     * exists, then lays out the name and password fields above the list area.
     */
    public Game(String title,
                Renderer renderer,
                Font font,
                int selectKey,
                int backKey,
                int flags,
                int listX,
                int listY,
                int listWidth,
                int listHeight,
                int width,
                int height) {
        // false keeps game-action keys flowing into keyPressed instead of being suppressed.
        super(false);
        this.setFullScreenMode(true);
        this.nameForm.append(this.nameField);
        this.nameForm.addCommand(this.okCommand);
        this.nameForm.setCommandListener(this);
        this.renderer = renderer;
        this.font = font;
        this.state = 2;
        this.tableCount = 1;
        this.listX = listX;
        this.listY = listY;
        this.listWidth = listWidth;
        this.listHeight = listHeight;
        this.canvasWidth = width;
        this.canvasHeight = height;
        this.messageIndex = MESSAGE_BACK;
        this.selectKeyCode = Math.abs(selectKey);
        this.backKeyCode = Math.abs(backKey);
        this.keyChars = "";
        this.cellSize = this.getWidth() / 50 * 5;
        this.recordIds = new int[1];
        this.rankScores = new int[1][9];
        this.ranks = new int[1][9];
        this.filled = new boolean[1][9];
        this.persisted = new boolean[1][9];
        this.playerNames = new String[1][9];
        this.playerPasswords = new String[1][9];
        this.scores = new int[1][9];

        // Runs once, for the single table the arrays were sized for.
        for (int table = 0; table <= 0; ++table) {
            this.recordIds[0] = -1;

            for (int row = 0; row < 9; ++row) {
                this.rankScores[0][row] = -1;
                this.ranks[0][row] = row + 1;
                this.playerNames[0][row] = "XYZ";
                this.playerPasswords[0][row] = "";
                // Placeholder scores are 90, 80 and so on down to 10 for rows 0 to 8, all unfilled
                // so real entries can push them out.
                this.scores[0][row] = (9 - row) * 10;
                this.filled[0][row] = false;
                this.persisted[0][row] = true;
            }
        }

        // Must run after the defaults are set: if reading fails it saves these defaults as a new
        // record.
        this.loadScores();
        this.tableIndex = 0;
        // The box adds the renderer's inset above and below the text, matching the
        // offset used when drawing the text.
        this.rowHeight = font.getHeight() + (renderer.getInset() << 1);
        this.fieldX = 10;
        this.labelX = this.fieldX + this.renderer.getInset();
        this.setLabelY(0);
        this.secondFieldX = 10;
        this.secondLabelX = this.secondFieldX + this.renderer.getInset();
        // The second label starts right below the first field; setLabelY and setSecondLabelY each
        // put a field one font height below its label.
        this.setSecondLabelY(this.fieldY + this.rowHeight);
        int space;
        // space first holds the bottom of the second field. Example with font height 12 and inset
        // 2: rowHeight is 16, labelY 0, fieldY 12, secondLabelY 28, secondFieldY 40 and space 56.
        // If listY + listHeight is 200, the gap is (200 - 56) / 3 = 48, so labelY becomes 48 and
        // secondLabelY 48 * 2 + 16 + 12 = 124.
        if ((space = this.secondFieldY + this.rowHeight) < listY + listHeight) {
            // spread the two input fields evenly over the free height
            space = (listY + listHeight - space) / 3;
            this.setLabelY(space);
            this.setSecondLabelY(space * 2 + this.rowHeight + font.getHeight());
        }

        // Both fields leave a 10-pixel margin on the left and right.
        this.fieldWidth = width - 20;
        this.scrollX = 0;
        this.secondFieldWidth = width - 20;
        // The bar strip is one cell high and inset cellSize + 2 on each side. It runs from x =
        // cellSize + 2 to width - cellSize - 2, and its bottom edge sits at height - cellSize - 2.
        this.clipX = this.cellSize + 2;
        this.clipY = height - (this.cellSize << 1) - 2;
        this.clipWidth = width - (this.cellSize << 1) - 4;
    }

    /**
     * Handles OK on the system name form. The typed text goes into the row that sort just
     * selected, becomes lastName, is saved, and the table is shown again.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.okCommand) {
            // While the value is -1, keyPressed ignores keys and renderScreen draws nothing new,
            // until the save finishes.
            this.state = -1;
            this.playerNames[this.tableIndex][this.selectedRow] =
                    this.nameField.getString();
            lastName = this.playerNames[this.tableIndex][this.selectedRow];
            this.saveScores();
            // State 2 clears gameThread, which ends the cursor-blink loop.
            this.setState(2);
            this.renderScreen();
            Display.getDisplay(X.midlet).setCurrent(X.controller.screen);
        }
    }

    /**
     * Inserts under lastName with rank -1 and an empty password, then opens the name form prefilled
     * from nameBuffer; a score that does not qualify changes nothing.
     */
    public final void insertScore(int score) {
        // setState(0) starts the blink thread before sort moves the rows and the form appears;
        // sort stores lastName as the new row's name.
        if (this.qualifies(score)) {
            this.setState(0);
            this.sort(lastName, "", -1, score);
            // The form starts with whatever nameBuffer holds from the last edit.
            this.nameField.setString(this.nameBuffer.toString());
            Display.getDisplay(X.midlet)
                    .setCurrent(this.nameForm);
            this.messageIndex = MESSAGE_OK;
        }
    }

    /**
     * Called both from the run thread and from key and command handlers; each call redraws the
     * whole screen for the current state and ends with flushGraphics.
     */
    public final void renderScreen() {
        this.screenGraphics = this.getGraphics();
        Graphics g = this.screenGraphics;
        switch (this.state) {
            case 0:
            case 1: {
                this.renderer.paintScreen(g, this);
                g.setFont(this.font);
                // Entry labels use anchor 20, TOP|LEFT; the name label is white.
                boolean fieldActive = this.activeField == 0;
                g.setColor(255, 255, 255);
                g.drawString(messages[MESSAGE_ENTER_NAME], this.labelX,
                        this.labelY, 20);
                this.renderer.drawBox(g, this.fieldX, this.fieldY,
                        this.fieldWidth, this.rowHeight);
                g.drawString(this.nameBuffer.toString(),
                        this.fieldX + this.renderer.getInset(),
                        this.fieldY + this.renderer.getInset(), 20);
                if (fieldActive && this.cursorVisible) {
                    // The cursor is drawn at the end of the text, measured from the whole buffer
                    // and not from cursorPos.
                    int cursorX = this.fieldX + this.renderer.getInset() +
                            this.font.stringWidth(this.nameBuffer.toString());
                    g.drawLine(cursorX,
                            this.fieldY + this.renderer.getInset(),
                            cursorX,
                            this.fieldY + this.renderer.getInset() +
                                    this.font.getHeight());
                }

                // The password label and field are added only in state 1, and its label is drawn
                // in black.
                if (this.state == 1) {
                    g.setFont(this.font);
                    fieldActive = this.activeField == 1;
                    g.setColor(0);
                    g.drawString(messages[MESSAGE_ENTER_PASSWORD],
                            this.secondLabelX, this.secondLabelY, 20);
                    this.renderer.drawBox(g, this.secondFieldX,
                            this.secondFieldY, this.secondFieldWidth,
                            this.rowHeight);
                    g.drawString(this.passwordBuffer.toString(),
                            this.secondFieldX + this.renderer.getInset(),
                            this.secondFieldY + this.renderer.getInset(),
                            20);
                    if (fieldActive && this.cursorVisible) {
                        int cursorX = this.secondFieldX + this.renderer.getInset() +
                                this.font.stringWidth(this.passwordBuffer.
                                        toString());
                        g.drawLine(cursorX,
                                this.secondFieldY + this.renderer.getInset(),
                                cursorX,
                                this.secondFieldY + this.renderer.getInset() +
                                        this.font.getHeight());
                    }
                }

                this.renderer.drawSelectLabel(g, messages[MESSAGE_OK]);
                // The back label reads BACK when the cursor is at 0, since back then leaves entry,
                // and CLEAR otherwise, since back then deletes a character.
                this.renderer.drawBackLabel(g,
                        messages[this.cursorPos ==
                                0 ? MESSAGE_BACK : MESSAGE_CLEAR]);
                break;
            }
            case 2: {
                this.renderer.paintScreen(g, this);
                g.setColor(255, 0, 0);
                int rowWidth = this.listWidth;
                // Each row gets 3 pixels of padding above and below. The names start after room
                // for a three-digit rank, right-aligned at textX - 3 with anchor 24, TOP|RIGHT.
                int lineHeight = this.font.getHeight() + 6;
                int textX = this.font.stringWidth("999") + 3 + 3;
                int scrollOffset = 0;
                // scroll the list up so the selected row stays visible
                if (lineHeight * (this.selectedRow + 1) > this.listHeight) {
                    scrollOffset += this.listHeight - lineHeight * (this.selectedRow + 1);
                }

                g.translate(this.listX, this.listY + scrollOffset);
                g.setFont(this.font);
                // The clip y of -scrollOffset cancels the shifted translation, so on screen the
                // clip stays at listY through listY + listHeight.
                g.setClip(0, -scrollOffset, this.listWidth, this.listHeight);
                boolean gapDrawn = false;

                for (int row = 0; row < 9; ++row) {
                    int rowY = lineHeight * row;
                    // the first break in the rank numbering is shown as "..."
                    if (!gapDrawn && row < 8 &&
                            (this.ranks[this.tableIndex][row + 1] == -1 ||
                                    this.ranks[this.tableIndex][row + 1] >
                                            this.ranks[this.tableIndex][row] + 1)) {
                        this.renderer.drawFrame(g, 0, rowY, rowWidth, lineHeight,
                                false, row == this.selectedRow);
                        g.drawString("...", textX, rowY + 3, 20);
                        gapDrawn = true;
                    } else {
                        this.renderer.drawFrame(g, 0, lineHeight * row, rowWidth,
                                lineHeight, this.filled[this.tableIndex][row],
                                row == this.selectedRow);
                        // A hidden rank (-1) leaves the number out, but the name and score are
                        // still drawn.
                        if (this.ranks[this.tableIndex][row] != -1) {
                            g.drawString(String.valueOf(this.ranks[this.tableIndex][row]),
                                    textX - 3, rowY + 3, 24);
                        }

                        g.drawString(this.playerNames[this.tableIndex][row],
                                textX, rowY + 3, 20);
                        g.drawString(String.valueOf(this.scores[this.tableIndex][row]),
                                this.listWidth - 3 - 3, rowY + 3, 24);
                    }
                }

                // Undoes the translation and restores the full-canvas clip before the soft label
                // is drawn.
                g.translate(-this.listX, -this.listY - scrollOffset);
                g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
                this.renderer.drawSelectLabel(g, messages[this.messageIndex]);
                break;
            }
            case 3:
            case 5:
            case 8: {
                this.renderer.paintScreen(g, this);
                this.drawMessageLines(g);
                // Only the strip computed in the constructor is painted; cells outside it are
                // clipped away.
                g.setClip(this.clipX, this.clipY, this.clipWidth, this.cellSize);
                boolean drawCell = true;
                g.setColor(this.fillColor);

                // moving checkered progress bar
                for (int cell = 0; cell <= this.canvasWidth / this.cellSize; ++cell) {
                    if (drawCell) {
                        g.fillRect(this.cellSize * cell + this.barOffset,
                                this.clipY, this.cellSize, this.cellSize);
                    }

                    drawCell = !drawCell;
                }

                break;
            }
            case 4:
            case 6:
            case 7:
                this.renderer.paintScreen(g, this);
                this.drawMessageLines(g);
                break;
            default:
                break;
        }

        this.flushGraphics();
    }

    /**
     * Centers the wrapped lines as a block on the canvas, each line horizontally centered with
     * anchor 17, TOP|HCENTER. Example: three lines of height 12 on a 320-pixel canvas start at y =
     * 160 - 18 = 142.
     */
    private void drawMessageLines(Graphics g) {

        int centerY = canvasHeight >> 1;
        int textHeight = lines.size() * font.getHeight();
        int y = centerY - (textHeight >> 1);
        g.setFont(font);

        for (int i = 0; i < lines.size(); ++i) {
            g.drawString((String) lines.elementAt(i), canvasWidth >> 1,
                    y, 17);
            y += font.getHeight();
        }

    }

    /**
     * Keeps the first field one font height below its label.
     */
    private void setLabelY(int labelY) {
        this.labelY = labelY;
        this.fieldY = this.labelY + this.font.getHeight();
    }

    private void setSecondLabelY(int secondLabelY) {
        this.secondLabelY = secondLabelY;
        this.secondFieldY = this.secondLabelY + this.font.getHeight();
    }

    /**
     * Entry states handle multi-tap typing, backspace, field switching and confirm. The table
     * state moves the selection or calls the renderer's select. States 6 and 7 leave their message
     * on any key, and all other states ignore keys.
     */
    protected final void keyPressed(int key) {
        boolean isCharKey;
        switch (this.state) {
            case 0:
            case 1:
                isCharKey = true;
                String previousChars = this.keyChars;
                switch (key) {
                    case 48:
                        this.keyChars = "0";
                        break;
                    case 49:
                        this.keyChars = "1";
                        break;
                    case 50:
                        this.keyChars = "ABC2";
                        break;
                    case 51:
                        this.keyChars = "DEF3";
                        break;
                    case 52:
                        this.keyChars = "GHI4";
                        break;
                    case 53:
                        this.keyChars = "JKL5";
                        break;
                    case 54:
                        this.keyChars = "MNO6";
                        break;
                    case 55:
                        this.keyChars = "PQRS7";
                        break;
                    case 56:
                        this.keyChars = "TUV8";
                        break;
                    case 57:
                        this.keyChars = "WXYZ9";
                        break;
                    default:
                        isCharKey = false;
                        this.keyChars = "";
                        this.lastKeyTime = 0L;
                }

                // Pressing a different key resets the timer, so the new key appends instead of
                // cycling the old character.
                if (!previousChars.equals(this.keyChars)) {
                    this.lastKeyTime = 0L;
                }

                // multi-tap: the same key again within 500 ms cycles through its characters
                if (this.lastKeyTime + 500L < System.currentTimeMillis()) {
                    if (isCharKey) {
                        this.typeChar(this.activeField, true);
                    } else {
                        int action = 9999;
                        // Soft keys stay out of getGameAction, so action keeps the 9999 value for
                        // them and matches none of the game-action branches.
                        if (Math.abs(key) != this.selectKeyCode && Math.abs(key) != this.backKeyCode) {
                            action = this.getGameAction(key);
                        }

                        // Back with an empty position before the cursor leaves entry for the table
                        // without saving.
                        if (this.cursorPos == 0 && Math.abs(key) == this.backKeyCode) {
                            this.setState(2);
                            this.renderScreen();
                        } else if (this.cursorPos == 0 && action == 2 || Math.abs(key) == this.backKeyCode) {
                            switch (this.activeField) {
                                case 0:
                                    if (this.cursorPos > 0) {
                                        --this.cursorPos;
                                        this.nameBuffer.deleteCharAt(this.cursorPos);
                                    }
                                    break;
                                case 1:
                                    if (this.cursorPos > 0) {
                                        --this.cursorPos;
                                        this.passwordBuffer.deleteCharAt(this.cursorPos);
                                    }
                            }
                        } else if (action == 6) {
                            if (this.state == 1 && this.activeField == 0) {
                                this.beginEdit(this.nameBuffer.toString(),
                                        this.passwordBuffer.toString(), 1);
                            }
                        } else if (action == 1) {
                            if (this.state == 1 && this.activeField == 1) {
                                this.beginEdit(this.nameBuffer.toString(),
                                        this.passwordBuffer.toString(), 0);
                            }
                        } else if (Math.abs(key) == this.selectKeyCode) {
                            // In state 1 the name of the selected row becomes lastName before
                            // MoveThread starts with this canvas.
                            if (this.state == 1) {
                                lastName = this.playerNames[this.tableIndex][this.selectedRow];
                                (new MoveThread(this)).start();
                            } else {
                                // Otherwise the select key confirms the name in the same way as
                                // commandAction, but from the keypad buffer.
                                this.state = -1;
                                this.playerNames[this.tableIndex][this.selectedRow] =
                                        this.nameBuffer.toString();
                                lastName = this.playerNames[this.tableIndex][this.selectedRow];
                                this.saveScores();
                                this.setState(2);
                                this.renderScreen();
                            }
                        }
                    }
                } else {
                    // Cycles within the same key and wraps. Example: three quick presses of 2 give
                    // A (appended), then B, then C, each replacing the last character.
                    ++this.charIndex;
                    if (this.charIndex == this.keyChars.length()) {
                        this.charIndex = 0;
                    }

                    this.typeChar(this.activeField, false);
                }

                this.renderScreen();
                // Recorded after every key in entry states; a non-character key has already
                // emptied keyChars, so the next digit still appends.
                this.lastKeyTime = System.currentTimeMillis();
                return;
            case 2:
                int action = 9999;
                // Action stays 9999 for the soft keys here too, so they fall through to the select
                // and back checks only.
                if (Math.abs(key) != this.selectKeyCode && Math.abs(key) != this.backKeyCode) {
                    action = this.getGameAction(key);
                }

                if (Math.abs(key) != this.backKeyCode) {
                    if (Math.abs(key) == this.selectKeyCode) {
                        this.renderer.select();
                    } else {
                        // Leaving at either end of the list, or at table 0, returns without
                        // redrawing.
                        if (action == 6) {
                            if (this.selectedRow >= 8) {
                                return;
                            }

                            ++this.selectedRow;
                            break;
                        }

                        if (action == 1) {
                            if (this.selectedRow <= 0) {
                                return;
                            }

                            --this.selectedRow;
                            break;
                        }

                        if (action == 2) {
                            if (this.tableIndex <= 0) {
                                return;
                            }

                            --this.tableIndex;
                            break;
                        }

                        if (action == 2 && this.tableIndex < this.tableCount - 1) {
                            ++this.tableIndex;
                            break;
                        }
                    }
                }

                // Back and any other key in the table state do nothing and skip the redraw.
                return;
            case 4:
                return;
            case 6:
                // back to the name and password entry to type again
                this.setState(1);
                break;
            case 7:
                // back to the table, to try later
                this.setState(2);
                break;
            default:
                return;
        }

        this.renderScreen();
    }

    /**
     * Replaces both buffers with copies of the given text, switches the active field and places
     * the cursor at the end of that field's text.
     */
    private void beginEdit(String name, String password, int field) {
        this.nameBuffer = new StringBuffer(name);
        this.passwordBuffer = new StringBuffer(password);
        this.activeField = field;
        this.charIndex = 0;
        if (this.activeField == 0) {
            this.cursorPos = this.nameBuffer.length();
        } else {
            this.cursorPos = this.passwordBuffer.length();
        }

    }

    /**
     * Appends only while fewer than 8 characters precede the cursor. At 8, a new key replaces the
     * last character instead, so a ninth letter overwrites the eighth.
     */
    private void typeChar(int field, boolean append) {
        if (append && this.cursorPos < 8) {
            ++this.cursorPos;
            this.charIndex = 0;
        } else {
            append = false;
        }

        switch (field) {
            case 0:
                if (append) {
                    this.nameBuffer.append(this.keyChars.charAt(this.charIndex));
                } else {
                    this.nameBuffer.setCharAt(this.cursorPos - 1, this.keyChars.charAt(this.charIndex));
                }
                break;
            case 1:
                if (append) {
                    this.passwordBuffer.append(this.keyChars.charAt(this.charIndex));
                } else {
                    this.passwordBuffer.setCharAt(this.cursorPos - 1, this.keyChars.charAt(this.charIndex));
                }
        }

    }

    /**
     * Each pass yields and redraws. States 0 and 1 toggle the cursor every 500 ms, and states 3, 5
     * and 8 move the bar one pixel every 100 ms. In any other state the loop redraws again at
     * once, until setState clears gameThread.
     */
    public final void run() {
        while (this.gameThread == Thread.currentThread()) {
            Thread.yield();
            this.renderScreen();
            switch (this.state) {
                case 0:
                case 1:
                    this.cursorVisible = !this.cursorVisible;

                    try {
                        Thread.sleep(500L);
                    } catch (Exception e) {
                    }
                    break;
                case 3:
                case 5:
                case 8:
                    ++this.barOffset;
                    // Wrapping at one on/off period makes the shifted pattern look continuous.
                    if (this.barOffset == this.cellSize << 1) {
                        this.barOffset = 0;
                    }

                    try {
                        Thread.sleep(100L);
                    } catch (Exception e) {
                    }
            }
        }

    }

    /**
     * In states 3, 5 and 8 the thread is kept alive while hidden so the progress animation
     * continues; in every other state it stops, and showNotify restarts it through setState.
     */
    protected final void hideNotify() {
        if (this.state != 3 && this.state != 5 && this.state != 8) {
            this.gameThread = null;
        }

    }

    /**
     * Re-applying the current state creates a fresh blink thread for states 0 and 1; states 3, 5
     * and 8 never lost their thread in hideNotify.
     */
    protected final void showNotify() {
        if (this.state != 3 && this.state != 5 && this.state != 8) {
            this.setState(this.state);
        }
    }

    /**
     * Returns the current screen state for other classes.
     */
    public final int getState() {
        return this.state;
    }

    /**
     * States 0 and 1 start a new thread, and replacing the field makes any older run loop stop.
     * States 3 to 8 only load wrapped message lines and keep the current thread. Every other value
     * clears the thread.
     */
    private void setState(int newState) {
        this.state = newState;
        switch (this.state) {
            case 0:
            case 1:
                this.gameThread = new Thread(this);
                this.gameThread.start();
                return;
            case 3:
                this.lines = this.wrap(messages[6]);
                return;
            case 4:
                this.lines = this.wrap(messages[5]);
                return;
            case 5:
                this.lines = this.wrap(messages[9]);
                return;
            case 6:
                this.lines = this.wrap(messages[8]);
                return;
            case 7:
                this.lines = this.wrap(messages[7]);
                return;
            case 8:
                this.lines = this.wrap(messages[12]);
                return;
            default:
                break;
        }

        this.gameThread = null;
    }

    /**
     * Breaks a message at spaces into lines that fit canvasWidth in the table's font.
     */
    private Vector wrap(String message) {
        Vector result = new Vector();
        String line = "";
        int start = 0;
        while (start < message.length()) {
            int end = message.indexOf(' ', start);
            if (end == -1) {
                end = message.length();
            }
            String word = message.substring(start, end);
            if (line.length() > 0 && this.font.stringWidth(line + " " + word) > this.canvasWidth) {
                result.addElement(line);
                line = word;
            } else {
                line = line.length() > 0 ? line + " " + word : word;
            }
            start = end + 1;
        }
        result.addElement(line);
        return result;
    }

    /**
     * Returns the first row with a strictly lower score, so a tie goes below the existing entry;
     * returns -1 when no row is lower. Example: placeholders 90 to 10 and a score of 55 give row
     * 4.
     */
    private int findInsertRow(int score) {
        for (int row = 0; row < 9; ++row) {
            if (score > this.scores[this.tableIndex][row]) {
                return row;
            }
        }

        return -1;
    }

    /**
     * Inserts an entry with the given name, password and rank value, selects it, and renumbers the
     * ranks. If no row scores lower, nothing changes.
     */
    private void sort(String name, String password, int rank, int score) {
        int row = this.findInsertRow(score);
        if (this.countFilled() < 3) {
            // fewer than three own entries: drop the lowest placeholder row first
            int first;
            // countFilled() < 3 means unfilled rows exist, so this search upward from row 8 stops
            // at the lowest placeholder.
            for (first = 8; this.filled[this.tableIndex][first]; --first) {
            }

            for (int i = first; i < 8; ++i) {
                this.rankScores[this.tableIndex][i] = this.rankScores[this.tableIndex][i + 1];
                this.ranks[this.tableIndex][i] = -1;
                this.playerNames[this.tableIndex][i] = this.playerNames[this.tableIndex][i + 1];
                this.playerPasswords[this.tableIndex][i] = this.playerPasswords[this.tableIndex][i + 1];
                this.scores[this.tableIndex][i] = this.scores[this.tableIndex][i + 1];
                this.filled[this.tableIndex][i] = this.filled[this.tableIndex][i + 1];
                this.persisted[this.tableIndex][i] = this.persisted[this.tableIndex][i + 1];
            }

            // Row 8 keeps a copy of the row above it; zeroing its score lets any positive score
            // find a place. Example: placeholders 90 to 10 and a score of 55 remove row 8 and then
            // insert at row 4.
            this.scores[this.tableIndex][8] = 0;
            row = this.findInsertRow(score);
        }

        if (row != -1) {
            // Shifts rows from row to 7 down by one, dropping the old row 8.
            for (int i = 7; i >= row; --i) {
                this.rankScores[this.tableIndex][i + 1] = this.rankScores[this.tableIndex][i];
                this.ranks[this.tableIndex][i + 1] = this.ranks[this.tableIndex][i];
                this.playerNames[this.tableIndex][i + 1] = this.playerNames[this.tableIndex][i];
                this.playerPasswords[this.tableIndex][i + 1] = this.playerPasswords[this.tableIndex][i];
                this.scores[this.tableIndex][i + 1] = this.scores[this.tableIndex][i];
                this.filled[this.tableIndex][i + 1] = this.filled[this.tableIndex][i];
                this.persisted[this.tableIndex][i + 1] = this.persisted[this.tableIndex][i];
            }

            this.rankScores[this.tableIndex][row] = rank;
            this.ranks[this.tableIndex][row] = row + 1;
            this.playerNames[this.tableIndex][row] = name;
            this.playerPasswords[this.tableIndex][row] = password;
            this.scores[this.tableIndex][row] = score;
            this.filled[this.tableIndex][row] = true;
            this.persisted[this.tableIndex][row] = false;
            this.selectedRow = row;
            boolean gapSeen = false;

            // filled rows at the bottom below every free row lose their rank number
            for (int i = 8; i >= 0; --i) {
                // Only rows 6 to 8 can lose their number. From the bottom, filled rows are hidden
                // until the first unfilled row is met, and all rows above it are numbered i + 1.
                if (i < 6 || gapSeen || !this.filled[this.tableIndex][i]) {
                    this.ranks[this.tableIndex][i] = i + 1;
                } else {
                    this.ranks[this.tableIndex][i] = -1;
                }

                if (!this.filled[this.tableIndex][i]) {
                    gapSeen = true;
                }
            }

        }
    }

    /**
     * Opens "HS" plus tableIndex without creating it and reads the first record the enumeration
     * returns. Any failure, such as no store, no record or short data, ends in saveScores, which
     * writes what the arrays hold then. A failure partway through leaves the rows read so far
     * replaced.
     */
    private void loadScores() {

        RecordStore store = null;

        try {
            store = RecordStore.openRecordStore("HS" + this.tableIndex, false);
            RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
            // Set before reading, so if the read fails later, saveScores overwrites this record
            // instead of adding a new one.
            this.recordIds[this.tableIndex] = enumeration.nextRecordId();
            byte[] data = store.getRecord(this.recordIds[this.tableIndex]);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));

            // Field order per row must match saveScores: int, int, UTF, UTF, int, boolean,
            // boolean; lastName follows the ninth row.
            for (int idx = 0; idx < 9; ++idx) {
                this.rankScores[this.tableIndex][idx] = in.readInt();
                this.ranks[this.tableIndex][idx] = in.readInt();
                this.playerNames[this.tableIndex][idx] = in.readUTF();
                this.playerPasswords[this.tableIndex][idx] = in.readUTF();
                this.scores[this.tableIndex][idx] = in.readInt();
                this.filled[this.tableIndex][idx] = in.readBoolean();
                this.persisted[this.tableIndex][idx] = in.readBoolean();
            }

            lastName = in.readUTF();
            store.closeRecordStore();
        } catch (Exception e) {
            this.saveScores();
        } finally {
            try {
                store.closeRecordStore();
            } catch (Throwable ignored) {
            }

        }

    }

    /**
     * Serializes the current table and lastName into a single record. It adds the record the first
     * time, while the ID is -1, and overwrites it after that. Any exception is swallowed, so the
     * table stays in memory but unsaved.
     */
    public final void saveScores() {

        RecordStore store = null;

        try {
            store = RecordStore.openRecordStore("HS" + this.tableIndex, true);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);

            for (int i = 0; i < 9; ++i) {
                out.writeInt(this.rankScores[this.tableIndex][i]);
                out.writeInt(this.ranks[this.tableIndex][i]);
                out.writeUTF(this.playerNames[this.tableIndex][i]);
                out.writeUTF(this.playerPasswords[this.tableIndex][i]);
                out.writeInt(this.scores[this.tableIndex][i]);
                out.writeBoolean(this.filled[this.tableIndex][i]);
                out.writeBoolean(this.persisted[this.tableIndex][i]);
            }

            out.writeUTF(lastName);
            if (this.recordIds[this.tableIndex] == -1) {
                this.recordIds[this.tableIndex] =
                        store.addRecord(bytes.toByteArray(),
                                0,
                                bytes.toByteArray().length);
            } else {
                store.setRecord(this.recordIds[this.tableIndex],
                        bytes.toByteArray(), 0,
                        bytes.toByteArray().length);
            }

            store.closeRecordStore();
        } catch (Exception e) {
        } finally {
            try {
                store.closeRecordStore();
            } catch (Throwable ignored) {
            }

        }

    }

    /**
     * The static helpers give other classes access to private state and to the server requests.
     */
    static void applyState(Game game, int state) {
        game.setState(state);
    }

    static StringBuffer nameBufferOf(Game game) {
        return game.nameBuffer;
    }

    static StringBuffer passwordBufferOf(Game game) {
        return game.passwordBuffer;
    }

    /**
     * Sends the name and password as query parameters to the login request and returns the code
     * from ask.
     */
    static int checkLogin(Game game, String name, String password) {
        return ask("login?name=" + name + "&password=" + password);
    }

    static String[][] playerNamesOf(Game game) {
        return game.playerNames;
    }

    static int tableIndexOf(Game game) {
        return game.tableIndex;
    }

    static int selectedRowOf(Game game) {
        return game.selectedRow;
    }

    static String[][] playerPasswordsOf(Game game) {
        return game.playerPasswords;
    }

    /**
     * Sends the name, password and score of the given row of the current table.
     */
    static int sendScore(Game game, int row) {
        return ask("score?name=" + game.playerNames[game.tableIndex][row]
                + "&password=" + game.playerPasswords[game.tableIndex][row]
                + "&score=" + game.scores[game.tableIndex][row]);
    }

    /**
     * Asks the score server at the JAD's Score-Server address and returns its answer: 0 accepted,
     * below 0 wrong password, 1 where it can't be reached or answers anything else.
     */
    private static int ask(String request) {
        HttpConnection connection = null;
        InputStream in = null;

        try {
            // The request text is appended directly to the Score-Server application property
            // value.
            connection = (HttpConnection) Connector.open(X.midlet.getAppProperty("Score-Server") + request);
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                return 1;
            }
            in = connection.openInputStream();
            StringBuffer answer = new StringBuffer();
            int c;
            // Reads the whole body one byte at a time, each byte taken as one character, then
            // trims and parses it as an int; a parse error falls into the catch and returns 1.
            while ((c = in.read()) != -1) {
                answer.append((char) c);
            }
            int r = Integer.parseInt(answer.toString().trim());
            // Zero and negative answers pass through unchanged, and every positive answer becomes
            // 1.
            return r > 0 ? 1 : r;
        } catch (Exception e) {
            return 1;
        } finally {
            // Each close sits in its own catch, so a null stream or connection, left by an early
            // failure, is passed over and the connection is still closed.
            try {
                in.close();
            } catch (Throwable ignored) {
            }
            try {
                connection.close();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Exposes the per-row persisted flags of every table.
     */
    static boolean[][] persistedOf(Game game) {
        return game.persisted;
    }
}
