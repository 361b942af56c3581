import javax.microedition.lcdui.Graphics;

/**
 * A class to encapsulate text which may change every frame in the game
 * screen.
 */
public final class TextLabel {

	/** The text to draw */
	private String text;

	/** A countdown that moves towards zero on each draw */
	private int delay;

	/**
	 * Set the initial value
	 * 
	 * @param text
	 *            the string to be held
	 */
	public TextLabel(String text) {
		this.text = text;
	}

	/**
	 * Set the string's new text.
	 * 
	 * @param text
	 *            the new string this will hold
	 */
	public final void setText(String text) {
		this.text = text;
	}

	/**
	 * Draw the string to the graphics
	 * 
	 * @param g
	 *            the graphics object to draw to
	 * @param font
	 *            the bitmap font to draw with
	 * @param x
	 *            the x position of the string
	 * @param y
	 *            the y position of the string
	 * @param align
	 *            an align flag class from Graphics.
	 */
	public final void draw(Graphics g, BitmapFont font,
			int x, int y, int align) {
		font.drawText(g, this.text, x, y, align);

		// The countdown moves one step towards zero per draw, so its speed follows the frame rate.
		if (delay > 0) {
			delay--;
		} else if (delay < 0) {
			delay++;
		}
	}

	/**
	 * Start a countdown if none is running.
	 * 
	 * @param reverse
	 *            counts down from a positive value if set; otherwise counts up
	 *            from a negative value
	 * @param ticks
	 *            the number of ticks to count
	 */
	public final void startCountdown(boolean reverse, int ticks) {

		// A running countdown is not restarted. Starting with reverse and 10 ticks takes 10 draws
		// to reach zero; 0 ticks starts nothing.
		if (this.delay == 0) {
			if (reverse) {
				this.delay = ticks;
			} else {
				this.delay = -ticks;
			}
		}
	}
}
