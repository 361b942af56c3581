import javax.microedition.media.MediaException;

/**
 * A customer who walks into a lane, waits at its counter and then walks away.
 */
public final class Customer {

	/** Is this customer on for flipping? */
	public boolean flip;

	/** The x position of each lane (measured from the left of drawable area) */
	public static final int[] lanePositions = { 47, 47 + 54, 47 + 111 };

	/** The x position value */
	public int x;

	/** The y position value */
	public int y;

	/** Has the customer reached its lane and turned to the counter? */
	private boolean inLane;

	/** Lane, 0-2 */
	private int lane;

	/** Which of the five customers this is, 0-4 */
	private int kind;

	/** Can the customer's timer be decremented? */
	private boolean decaying;

	/**
	 * 2 is walking away, 1 is waiting at the counter, 0 is walking in
	 */
	private int state;

	/** Time in ticks until the customer gives up */
	private int timer;

	/** Animation frame */
	private int phase;

	/**
	 * Constructor.
	 * 
	 * @param lane
	 *            the lane number
	 * @param kind
	 *            which of the five customers, 0-4
	 */
	public Customer(int lane, int kind) {
		this.kind = kind;
		this.lane = lane;
		// 624 ticks of patience; update ends the game once the timer falls below 125.
		timer = 624;
		decaying = true;

		// Customers enter at x 240 and walk left one pixel a tick. Every lane position is below
		// 240, so it is reached exactly.
		x = 240;
		y = 98;
	}

	/**
	 * Move the customer and count down its patience.
	 * 
	 * @param place
	 *            the customer's place in its queue; the later, the further from
	 *            the counter it stops
	 */
	public final void update(int place) {
		flip = !flip;

		// Advance the animation phase
		if (state != 1) {
			phase++;
			// Keeps phase at 0 or 1. It stays as it is while the customer waits.
			phase &= 1;
		}

		if (state == 0) {

			// the customer is walking into its lane
			if (!inLane) {

				// walk left
				x = x - 1;

				// lane reached; turn to the counter
				if (x == lanePositions[lane]) {
					inLane = !inLane;
				}
			} else { // in the lane

				// Each place further back stops 15 pixels higher: place 0 at 245, place 1 at 230.
				// The tick that finds y already there only switches to waiting.
				if (y < 245 - 15 * place) {
					y++;
					return;
				}
				state = 1;
			}
		} else if (state == 2) { // state == 2

			// walk away to the right
			x = x + 4;
		} else {

			if (decaying) {
				timer--;
			}
			// The miss sound plays each time the timer lands on a multiple of 125: 500, 375, 250
			// and 125.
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
			// At 124 the game stops. The countdown is set again on every later tick while this
			// holds.
			if (timer < 5 * 25) {

				// Stop the game
				GameLoop.stopped = true;

				// Game Over sequence: 20 ticks
				GameScreen.countdown = 20;
			}
		}
	}

	/**
	 * Change the customer's state.
	 * 
	 * @param state
	 *            the new state
	 */
	public final void setState(int state) {
		this.state = state;
	}

	/**
	 * Obtain the customer's state.
	 * 
	 * @return the customer's state.
	 */
	public final int getState() {
		return state;
	}

	/**
	 * Obtain which of the five customers this is.
	 * 
	 * @return the customer's kind, 0-4
	 */
	public final int getKind() {
		return kind;
	}

	/**
	 * Obtain the customer's phase of animation.
	 * 
	 * @return the frame or phase [0, 1]
	 */
	public final int getPhase() {
		return phase;
	}

	/**
	 * Obtain the customer's patience.
	 * 
	 * @return the customer's patience
	 */
	public final int getTimer() {
		return timer;
	}

	/**
	 * Stop the customer's timer.
	 */
	public final void stopDecay() {
		decaying = false;
	}
}
