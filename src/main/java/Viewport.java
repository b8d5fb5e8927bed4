import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's main screen: the arrow keys scroll a grid one screen at a time, fire sets off a
 * particle burst worth 10 points, and the left soft key ends the round and hands the points to the
 * high-score table, which this class also draws as its Renderer.
 */
final class Viewport extends Canvas implements Renderer, Runnable {

    /**
     * Key codes of the left and right soft keys as this canvas receives them; the same two values
     * are handed to the table.
     */
    private static final int SOFT_LEFT = -6;
    private static final int SOFT_RIGHT = -7;
    private static final int GRID = 20;
    private static final int BACKGROUND = 0x7799BB;
    private static final int SELECTED = 0xDDDD66;
    private static final int TEXT = 0x000000;
    private static final int OWN_TEXT = 0x990000;
    private static final int[] COLORS = {0xFF0000, 0xFF8800, 0xFFFF00, 0xFFFFFF};

    int scrollX = 0;
    int scrollY = 0;
    private boolean animating = false;
    /**
     * What the game shows: this canvas while playing, the table while that is shown.
     */
    Displayable screen = this;
    private final Game table;
    private ParticleSystem burst = null;
    private int points = 0;
    private PositionedNumber score = null;

    Viewport() {
        // Set before the size is read, so the table below is laid out for the full screen.
        this.setFullScreenMode(true);
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        int width = this.getWidth();
        int height = this.getHeight();
        // The list ends above the soft-key labels.
        this.table = new Game("High Scores", this, font, SOFT_LEFT, SOFT_RIGHT, 0,
                0, 0, width, height - font.getHeight() - 2, width, height);
        // Gives the score its digits before the first paint, which reads them unguarded.
        this.setPoints(0);
    }

    static void setAnimating(Viewport viewport, boolean animating) {
        viewport.animating = animating;
    }

    /**
     * serviceRepaints blocks until paint has run, so each step of a loop shows as its own frame.
     */
    void redraw() {
        this.repaint();
        this.serviceRepaints();
    }

    private void setPoints(int points) {
        this.points = points;
        this.score = new PositionedNumber(2, 2, points);
        // Five digits with leading zeros, e.g. 30 points shows as 00030.
        this.score.digits = PositionedNumber.padLeft(this.score.digits, '0', 5);
    }

    protected final void keyPressed(int key) {
        if (key == SOFT_LEFT) {
            // Set before the switch, so startApp after a pause shows the table again.
            this.screen = this.table;
            this.table.renderScreen();
            Display.getDisplay(X.midlet).setCurrent(this.table);
            // The round's points reach the table before they are reset to 0 for the next round.
            this.table.insertScore(this.points);
            this.setPoints(0);
            return;
        }
        int action = this.getGameAction(key);
        if (action == FIRE) {
            this.burst = new ParticleSystem(40, this.getWidth() / 2, this.getHeight() / 2, 1, 20, COLORS);
            this.setPoints(this.points + 10);
            // Each fire starts its own thread, and FIRE works while a scroll runs; paint draws
            // only the newest burst.
            new Thread(this).start();
        } else if (!this.animating) {
            if (action == LEFT || action == RIGHT) {
                // The target is one full screen width further left or right.
                new AnimationThread(this, this.scrollX + (action == LEFT ? -this.getWidth() : this.getWidth()), 10, true).start();
            } else if (action == UP || action == DOWN) {
                new AnimationThread(this, this.scrollY + (action == UP ? -this.getHeight() : this.getHeight()), 10, false).start();
            }
        }
    }

    /**
     * Steps the newest burst every 40 ms until all its particles are dead.
     */
    public final void run() {
        ParticleSystem particles = this.burst;
        // Each thread steps the burst that was newest when it began.
        while (particles.step() > 0) {
            this.redraw();
            try {
                // 40 ms gives about 25 frames a second; an interrupt only cuts one wait short.
                Thread.sleep(40L);
            } catch (InterruptedException e) {
            }
        }
        // One more frame, so the last step is drawn.
        this.redraw();
    }

    protected final void paint(Graphics g) {
        int width = this.getWidth();
        int height = this.getHeight();
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        g.setColor(0x336633);
        // Offset of the first line in -19..0, also for negative scrolls: scrollX 25 gives -5, and
        // scrollX -5 gives -15.
        for (int x = -(this.scrollX % GRID + GRID) % GRID; x < width; x += GRID) {
            g.drawLine(x, 0, x, height);
        }
        for (int y = -(this.scrollY % GRID + GRID) % GRID; y < height; y += GRID) {
            g.drawLine(0, y, width, y);
        }
        if (this.burst != null) {
            this.burst.draw(g);
        }
        g.setColor(0xFFFFFF);
        g.drawChars(this.score.digits, 0, this.score.digits.length, this.score.x, this.score.y, Graphics.TOP | Graphics.LEFT);
    }

    public final void paintScreen(Graphics g, Game game) {
        g.setColor(BACKGROUND);
        g.fillRect(0, 0, game.getWidth(), game.getHeight());
        // Leaves the text colour set for what the table draws next.
        g.setColor(TEXT);
    }

    public final int getInset() {
        return 2;
    }

    public final void drawBox(Graphics g, int x, int y, int width, int height) {
        g.drawRect(x, y, width, height);
    }

    public final void drawFrame(Graphics g, int x, int y, int width, int height, boolean own, boolean selected) {
        g.setColor(selected ? SELECTED : BACKGROUND);
        g.fillRect(x, y, width, height);
        // Own rows get their text colour here, for the text drawn after the frame.
        g.setColor(own ? OWN_TEXT : TEXT);
    }

    /**
     * Select in the table: an own row not yet sent opens the name and password entry to send it;
     * any other row goes back to the game.
     */
    public final void select() {
        if (!Game.persistedOf(this.table)[Game.tableIndexOf(this.table)][Game.selectedRowOf(this.table)]) {
            Game.applyState(this.table, 1);
            this.table.renderScreen();
        } else {
            this.screen = this;
            Display.getDisplay(X.midlet).setCurrent(this);
        }
    }

    public final void drawSelectLabel(Graphics g, String label) {
        g.setColor(TEXT);
        g.drawString(label, 2, this.getHeight() - 1, Graphics.BOTTOM | Graphics.LEFT);
    }

    public final void drawBackLabel(Graphics g, String label) {
        g.setColor(TEXT);
        g.drawString(label, this.getWidth() - 2, this.getHeight() - 1, Graphics.BOTTOM | Graphics.RIGHT);
    }
}
