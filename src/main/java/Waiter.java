/**
 * The waiter. He walks between the stations, picks up fries, burger and
 * drink, and locks for a short pause after serving a customer.
 */
public final class Waiter {

	/**
	 * The x positions of the stations: fries and lane 0, burger and lane 1,
	 * lane 2, and the drink
	 */
	public static final int[] positions = { 47, 47 + 54, 47 + 111, 47 + 155 };

	/** The current x position */
	public int position;

	/** Is the waiter currently moving? */
	public boolean moving;

	/** Is the waiter walking left? */
	private boolean movingLeft;

	/** Boolean array to hold what the waiter carries: fries, burger, drink */
	private boolean[] carried;

	/** The station that the waiter is at by index, from the left */
	private int station;

	/** Animation step while moving, 0 or 1 */
	private int step;

	/** How long the waiter pauses after serving */
	private int pauseTicks;

	/** After serving, don't allow walking */
	private boolean locked;

	/** Constructor */
	public Waiter() {
		// Starts at station 0, the fries, with an empty tray.
		position = 47;
		carried = new boolean[3];
	}

	/**
	 * Obtain the waiter's current direction.
	 * 
	 * @return the direction of movement
	 */
	public final boolean isMovingLeft() {
		return movingLeft;
	}

	/**
	 * Start moving the waiter if it isn't already. If a pause is already in
	 * effect, don't let anyone try to point the waiter in a different
	 * direction.
	 * 
	 * @param left
	 *            X	 *            current station
	 */
	public final void move(boolean left) {
		// move only nudges the position one pixel off the station, and advance does the walking. A
		// move past either end station is ignored.
		if (!moving && !locked) {
			if (left) {
				if (!(station == 0)) {
					moving = true;
					position--;
					movingLeft = true;
				}
			} else {
				if (!(station == positions.length - 1)) {
					moving = true;
					position++;
					movingLeft = false;
				}
			}
		}
	}

	/**
	 * Walk the waiter. Used by the GameLoop.
	 * 
	 * @return true if the pause after serving has ended; false
	 *         otherwise
	 */
	public final boolean advance() {
		// Walks 10 pixels a tick and snaps to the next station once it is reached or passed. Going
		// right from 47: 48, then 58 up to 108, which snaps to 101 after six ticks.
		if (moving && !locked) {
			step++;
			step &= 1;

			if (movingLeft) {
				position -= 10;

				if (position <= positions[station - 1]) {
					station--;
					position = positions[station];

					// signal that we've finished moving
					moving = false;
					step = 0;
				}
			} else {
				position += 10;

				if (position >= positions[station + 1]) {
					station++;
					position = positions[station];
					// signal that we've finished moving
					moving = false;
					step = 0;
				}
			}
		} else if (locked) {
			// serve sets 5 ticks. Five calls count down to 0, and the sixth unlocks and returns
			// true.
			if (pauseTicks <= 0) {
				unlock();

				// notify the GameLoop
				return true;
			}

			pauseTicks--;
		}
		return false;
	}

	/**
	 * Obtain the station that the waiter is at.
	 * 
	 * @return the station that the waiter is at
	 * 
	 * @throws ArrayIndexOutOfBoundsException
	 *             if the waiter is moving between stations
	 */
	public final int getStation() {
		// While moving, station still names the station being left, so no station is given.
		if (moving) {
			throw new ArrayIndexOutOfBoundsException();
		}
		return station;
	}

	/**
	 * Pick up what the station under the waiter holds, if he doesn't carry
	 * it already.
	 * 
	 * @return true if it was picked up now; false otherwise
	 */
	public final boolean pickUp() {
		if (!moving && !locked) {
			// 3 marks a position with no item, such as lane 2 at 158.
			int item = 3;
			switch (position) {
			case 47:
				item = 0;
				break;
			case 47 + 54:
				item = 1;
				break;
			case 47 + 155:
				item = 2;
				break;
			}
			if (item != 3) {
				if (!carried[item]) {
					carried[item] = true;
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Obtain the step of movement.
	 * 
	 * @return the step of movement
	 */
	public final int getStep() {
		return step;
	}

	/**
	 * If the waiter carries all three, hand them over and lock him for a
	 * short pause.
	 * 
	 * @return true if he carried all three; false otherwise
	 */
	public final boolean serve() {
		for (int i = 0; i < carried.length; i++) {
			if (!carried[i]) {
				return false;
			}
		}
		// empty the tray
		carried = new boolean[3];
		// The tray above is a fresh array, so isCarrying reports false for all three. Five ticks
		// of pause follow, counted down by advance.
		pauseTicks = 5;

		locked = true;
		return true;
	}

	/**
	 * Determine whether the waiter carries a particular item.
	 * 
	 * @return true if the item is carried; false otherwise
	 */
	public final boolean isCarrying(int index) {
		return carried[index];
	}

	/**
	 * Determine whether the waiter is currently locked, which is determined in
	 * the case of serving a customer.
	 * 
	 * @return a boolean value whether the waiter's movement has been locked
	 */
	public final boolean isLocked() {
		return locked;
	}

	/** Unlock the waiter. */
	private void unlock() {
		locked = false;
	}

	/**
	 * Obtain the number of ticks of pause left.
	 * 
	 * @return the number of ticks that the waiter stays paused
	 */
	public final int getPauseTicks() {
		return pauseTicks;
	}
}
