import javax.microedition.media.MediaException;

/**
 * A bead that moves into its lane, waits there and then floats away.
 */
public final class Bead {

	/** Is this bead on for flipping? */
	public boolean flip;

	/** Target heights for each lane (measured from the top of drawable area) */
	public static final int[] steps = { 47, 47 + 54, 47 + 111 };

	/** The Y position value */
	public int height;

	/** Brightness of the bead */
	public int brightness;

	/** Has the bead reached its lane and started brightening? */
	private boolean reversing;

	/** Lane, 0-2 */
	private int lane;

	/** Column number, 0-4 */
	private int column;

	/** Can the bead's timer be decremented? */
	private boolean decaying;

	/**
	 * 2 is floating away, 1 is ready to check, 0 is moving into its lane
	 */
	private int state;

	/** Time in ticks until the bead runs out */
	private int timer;

	/** Animation frame */
	private int phase;

	/**
	 * Constructor.
	 * 
	 * @param lane
	 *            the lane number
	 * @param column
	 *            the column number
	 */
	public Bead(int lane, int column) {
		this.column = column;
		this.lane = lane;
		timer = 624;
		decaying = true;

		height = 240;
		brightness = 98;
	}

	/**
	 * Give it physics!
	 * 
	 * @param registeredAtLane
	 *            the bead's position in its queue; lowers the brightness limit
	 */
	public final void update(int registeredAtLane) {
		flip = !flip;

		// Advance the animation phase
		if (state != 1) {
			phase++;
			phase &= 1;
		}

		if (state == 0) {

			// the bead is moving into its lane
			if (!reversing) {

				// glide
				height = height - 1;

				// lane reached; start brightening
				if (height == steps[lane]) {
					reversing = !reversing;
				}
			} else { // reversing

				if (brightness < 245 - 15 * registeredAtLane) {
					brightness++;
					return;
				}
				state = 1;
			}
		} else if (state == 2) { // state == 2

			// float up
			height = height + 4;
		} else {

			if (decaying) {
				timer--;
			}
			if ((timer % 125) == 0) {

				// Sound!
				if (GameScreen.soundEnabled) {
					try {
						GameScreen.missSound.start();
					} catch (MediaException eME) {
						eME.printStackTrace();
					}
				}
			}
			if (timer < 5 * 25) {

				// Stop the game
				GameLoop.stopped = true;

				// Game Over sequence: 20 ticks
				GameScreen.countdown = 20;
			}
		}
	}

	/**
	 * Change the bead's state.
	 * 
	 * @param state
	 *            the new state
	 */
	public final void setState(int state) {
		this.state = state;
	}

	/**
	 * Obtain the bead's state.
	 * 
	 * @return the bead's state.
	 */
	public final int getState() {
		return state;
	}

	/**
	 * Obtain the bead's column.
	 * 
	 * @return the bead's column, 0-4
	 */
	public final int getColumn() {
		return column;
	}

	/**
	 * Obtain the bead's phase of animation.
	 * 
	 * @return the frame or phase [0, 1]
	 */
	public final int getPhase() {
		return phase;
	}

	/**
	 * Obtain the bead's lifetime.
	 * 
	 * @return the bead's lifetime
	 */
	public final int getTimer() {
		return timer;
	}

	/**
	 * Stop the bead's timer.
	 */
	public final void stopDecay() {
		decaying = false;
	}
}
