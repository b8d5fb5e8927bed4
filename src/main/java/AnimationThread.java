final class AnimationThread extends Thread
{
    private int frameCount;
    private int step;
    private boolean isX;
    private final Viewport owner;

    /**
     * The frameCount field receives the pixel destination, and step receives the number of frames.
     */
    public AnimationThread(
            Viewport viewport,
            int pixelDestination,
            int frameCount,
            boolean isX)
    {
        this.owner = viewport;
        this.frameCount = pixelDestination;
        this.step = frameCount;
        this.isX = isX;
    }

    public final void run()
    {
        Viewport.setAnimating(this.owner, true);
        // The per-frame change is kept in hundredths of a pixel to limit rounding. For example,
        // scrolling from 0 to 250 in 10 frames gives 2500, or 25 pixels per frame.
        int d0 = this.frameCount - (this.isX ? this.owner.scrollX : this.owner.scrollY);
        d0 *= 100;
        d0 /= this.step;
        int val = (this.isX ? this.owner.scrollX : this.owner.scrollY) * 100;
        while (this.step-- > 0)
        {
            long l = System.currentTimeMillis();

            val += d0;
            if (this.isX)
            {
                this.owner.scrollX = val / 100;
            }
            else
            {
                this.owner.scrollY = val / 100;
            }
            this.owner.redraw();
            // Sleeps for whatever remains of the 40 ms frame, giving about 25 frames per second.
            if ((l = System.currentTimeMillis() - l) < 40L)
            {
                try
                {
                    Thread.sleep(40L - l);
                    Thread.yield();
                }
                catch (Exception e)
                {
                    System.out.println("25");
                    e.printStackTrace();
                }
            }
        }
        // Sets the scroll exactly to the destination, undoing any drift from the integer division.
        if (this.isX)
        {
            this.owner.scrollX = this.frameCount;
        }
        else
        {
            this.owner.scrollY = this.frameCount;
        }
        this.owner.redraw();
        Viewport.setAnimating(this.owner, false);
    }

}
