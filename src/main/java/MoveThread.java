final class MoveThread extends Thread
{
    private final Game owner;

    MoveThread(Game game)
    {
        this.owner = game;
    }

    /**
     * The entry is stored only when the input check returns 0. r is then replaced by the column
     * result, and that value picks the final state.
     */
    public final void run()
    {
        Game.setState(this.owner, 3);
        int r = Game.checkInput(this.owner, Game.getPrimaryInput(this.owner).toString(), Game.getSecondaryInput(this.owner).toString());
        if (r == 0)
        {
            Game.setState(this.owner, 5);
            Game.getPrimaryEntries(this.owner)[Game.getRowIndex(this.owner)][Game.getColumnIndex(this.owner)] = Game.getPrimaryInput(this.owner).toString();
            Game.getSecondaryEntries(this.owner)[Game.getRowIndex(this.owner)][Game.getColumnIndex(this.owner)] = Game.getSecondaryInput(this.owner).toString();
            // This runs after both entry arrays are written, so the column check sees the new
            // entry.
            r = Game.checkColumn(this.owner, Game.getColumnIndex(this.owner));
            if (r == 0)
            {
                Game.getSolvedFlags(this.owner)[Game.getRowIndex(this.owner)][Game.getColumnIndex(this.owner)] = true;
            }
            // Entries are committed whether or not the column check passed.
            this.owner.commitEntries();
            if (r == 0)
            {
                Game.setState(this.owner, 2);
            }
        }
        if (r > 0)
        {
            Game.setState(this.owner, 7);
        }
        else if (r < 0)
        {
            Game.setState(this.owner, 6);
        }
        // Called on every path, including rejected input.
        this.owner.moveFinished();
    }

}
