final class MoveThread extends Thread
{
    private final Game owner;

    MoveThread(Game game)
    {
        this.owner = game;
    }

    /**
     * The entry is stored only when the login check returns 0. r is then replaced by the result of
     * sending the score, and that value picks the final state.
     */
    public final void run()
    {
        Game.applyState(this.owner, 3);
        int r = Game.checkLogin(this.owner, Game.nameBufferOf(this.owner).toString(), Game.passwordBufferOf(this.owner).toString());
        if (r == 0)
        {
            Game.applyState(this.owner, 5);
            Game.playerNamesOf(this.owner)[Game.tableIndexOf(this.owner)][Game.selectedRowOf(this.owner)] = Game.nameBufferOf(this.owner).toString();
            Game.playerPasswordsOf(this.owner)[Game.tableIndexOf(this.owner)][Game.selectedRowOf(this.owner)] = Game.passwordBufferOf(this.owner).toString();
            // This runs after both entry arrays are written, so the score server gets the new
            // entry.
            r = Game.sendScore(this.owner, Game.selectedRowOf(this.owner));
            if (r == 0)
            {
                Game.persistedOf(this.owner)[Game.tableIndexOf(this.owner)][Game.selectedRowOf(this.owner)] = true;
            }
            // Entries are saved whether or not the server took the score.
            this.owner.saveScores();
            if (r == 0)
            {
                Game.applyState(this.owner, 2);
            }
        }
        if (r > 0)
        {
            Game.applyState(this.owner, 7);
        }
        else if (r < 0)
        {
            Game.applyState(this.owner, 6);
        }
        // Called on every path, including a refused login.
        this.owner.renderScreen();
    }

}
