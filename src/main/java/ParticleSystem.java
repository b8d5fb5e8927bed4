/*
 * Simulates a burst of square particles thrown from one origin, kept in parallel arrays that share
 * one index per particle. The constructor gives each particle a random velocity, colour, size and
 * lifetime. step advances every live particle, shrinks it and counts how many moved, and draw
 * paints the live ones as squares.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class ParticleSystem {

    /**
     * Velocities are stored in tenths of a pixel.
     */
    private static final int SUBPIXELS = 10;
    private static final int MAX_SPEED = 20;

    private static Random rand = new Random();
    private short[] x = null;
    private short[] y = null;
    private short[] dx = null;
    private short[] dy = null;
    private short[] ddx = null;
    private short[] ddy = null;
    private int[] colors = null;
    private short[] size = null;
    private short[] life = null;

    public ParticleSystem
            (int pointCount,
            int originX,
            int originY,
            int minDeltaStep,
            int maxDeltaStep,
            int[] colors) {
        this.x = new short[pointCount];
        this.y = new short[pointCount];
        this.dx = new short[pointCount];
        this.dy = new short[pointCount];
        this.ddx = new short[pointCount];
        this.ddy = new short[pointCount];
        this.colors = new int[pointCount];
        this.size = new short[pointCount];
        this.life = new short[pointCount];
        for (int i = pointCount - 1; i >= 0; --i) {
            this.dx[i] = (short) (rand.nextInt() % (1 + MAX_SPEED)); // -20..20
            this.dy[i] = (short) (rand.nextInt() % (1 + MAX_SPEED)); // -20..20
            // Acceleration equals the starting velocity, so the speed grows by that amount on each
            // step.
            this.ddx[i] = this.dx[i];
            this.ddy[i] = this.dy[i];
            // offsets are tracked in tenths of a pixel
            this.x[i] = (short) (originX + this.dx[i] / SUBPIXELS);
            this.y[i] = (short) (originY + this.dy[i] / SUBPIXELS);
            this.size[i] = (short) (5 + Math.abs(rand.nextInt() % 5)); // 5..9
            // The colors argument must not be empty, or the remainder divides by zero.
            this.colors[i] = colors[Math.abs(rand.nextInt() % colors.length)];
            this.life[i] = (short) (5 + Math.abs(rand.nextInt() % 5)); // 5..9
        }
    }

    public final int step() {
        int steps = 0;
        for (int i = this.x.length - 1; i >= 0; --i) {
            // -9999 marks a dead particle
            if (this.x[i] != -9999) {
                // A particle whose life has reached zero is only marked dead on this call, without
                // moving, and is not counted.
                if (this.life[i] == 0) {
                    this.x[i] = (short) -9999;
                } else {
                    // Position always equals the origin plus dx/10, so only the change in whole
                    // pixels is added. With dx=15 the offsets run 1, 3, 4, 6 as dx grows to 15,
                    // 30, 45, 60.
                    int oldDx = this.dx[i] / SUBPIXELS;
                    this.dx[i] += this.ddx[i];
                    this.x[i] += this.dx[i] / SUBPIXELS - oldDx;
                    int oldDy = this.dy[i] / SUBPIXELS;
                    this.dy[i] += this.ddy[i];
                    this.y[i] += this.dy[i] / SUBPIXELS - oldDy;
                    // Size and life start independently at 5..9, so size can reach zero or less
                    // first; MIDP fillRect then draws nothing.
                    this.size[i]--;
                    this.life[i]--;
                    steps++;
                }
            }
        }
        return steps;
    }

    public final void draw(Graphics g) {
        for (int i = this.x.length - 1; i >= 0; --i) {
            if (this.x[i] != -9999) {
                // The square is centred on the particle's position.
                int half = this.size[i] / 2;
                g.setColor(this.colors[i]);
                g.fillRect(this.x[i] - half, this.y[i] - half, this.size[i], this.size[i]);
            }
        }
    }
}
