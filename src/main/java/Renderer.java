import javax.microedition.lcdui.Graphics;

/**
 * Draws the game screens and answers the select key in the table.
 */
public interface Renderer
{
	/** paint the screen */
	void paintScreen(Graphics g, Game game);
	
	/** @return the inset in pixels around text in boxes and rows */
	int getInset();
	
	/** draws a box in the screen */
	void drawBox(Graphics g, int x, int y, int width, int height);
	
	/** draws a row's frame, for a player's own row or the selected one */
	void drawFrame(Graphics g, int x, int y, int width, int height, boolean own, boolean selected);

	/** the select key was pressed in the table */
	void select();

	/** draw the select key's label */
	void drawSelectLabel(Graphics g, String label);
	
	/** draw the back key's label */
	void drawBackLabel(Graphics g, String label);
}
