import java.util.TimerTask;

/**
 * Class to encapsulate repaint task for the GameCanvas.
 * 
 * @see java.util.TimerTask
 */
public final class RepaintTask extends TimerTask {

	/** The canvas that the game is running on. */
	private GameCanvas canvas;

	/**
	 * Constructor.
	 * 
	 * @param canvas
	 *            the GameCanvas to repaint
	 */
	public RepaintTask(GameCanvas canvas) {
		this.canvas = canvas;
	}

	/**
	 * Repaint the canvas.
	 */
	public final void run() {
		// Runs on the Timer thread and only requests a paint; the canvas paints later.
		this.canvas.repaint();
	}
}
