import javax.microedition.lcdui.Graphics;

/**
 * Draws the game screens and tracks the current menu selection.
 */
public interface Renderer
{
	/** paint the screen */
	void paintScreen(Graphics g, Game game);
	
	/** @return currently selected index */
	int getSelection();
	
	/** draws a box in the screen */
	void drawBox(Graphics g, int x, int y, int hgap, int vgap);
	
	/** draws a selection frame */
	void drawFrame(Graphics g, int x, int y, int hgap, int vgap, boolean enabled, boolean graphic);

	/** update one cycle */
	void update();

	/** draw the title of the game */
	void drawTitle(Graphics g, String title);
	
	/** draw the body of the display */
	void drawText(Graphics g, String body);
}
