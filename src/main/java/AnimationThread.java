/**
 * Animates one scroll axis of a Viewport from its current offset to a pixel destination over a
 * fixed number of frames, on its own thread. The Viewport is marked as animating for the whole
 * run. Each frame moves scrollX or scrollY by an even share of the distance, redraws, and sleeps
 * so that a frame lasts at least 40 ms. The offset is then set exactly to the destination,
 * redrawn, and the animating flag is cleared.
 */
final class AnimationThread extends Thread
{
    private int destination;
    private int frames;
    private boolean isX;
    private final Viewport owner;

    public AnimationThread(
            Viewport viewport,
            int pixelDestination,
            int frameCount,
            boolean isX)
    {
        this.owner = viewport;
        this.destination = pixelDestination;
        this.frames = frameCount;
        this.isX = isX;
    }

    public final void run()
    {
        Viewport.setAnimating(this.owner, true);
        // The step is kept in hundredths of a pixel so that frames do not drop the fraction;
        // frameCount must be positive, because zero makes the division throw. For example, 0 to 50
        // over 3 frames gives 5000/3=1666, so the offsets are 16, 33 and 49.
        int delta = this.destination - (this.isX ? this.owner.scrollX : this.owner.scrollY);
        delta *= 100;
        delta /= this.frames;
        int position = (this.isX ? this.owner.scrollX : this.owner.scrollY) * 100;
        while (this.frames-- > 0)
        {
            long time = System.currentTimeMillis();

            position += delta;
            if (this.isX)
            {
                this.owner.scrollX = position / 100;
            }
            else
            {
                this.owner.scrollY = position / 100;
            }
            this.owner.redraw();
            if ((time = System.currentTimeMillis() - time) < 40L)
            {
                try
                {
                    Thread.sleep(40L - time);
                    Thread.yield();
                }
                catch (Exception e)
                {
                    System.out.println("25");
                    e.printStackTrace();
                }
            }
        }
        // Truncation leaves the last frame short, like 49 instead of 50, so the exact destination
        // is set here.
        if (this.isX)
        {
            this.owner.scrollX = this.destination;
        }
        else
        {
            this.owner.scrollY = this.destination;
        }
        this.owner.redraw();
        Viewport.setAnimating(this.owner, false);
    }

}
