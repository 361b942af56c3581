/**
 * The registration cursor. It moves between levels, claims slots and locks
 * for a short pause after a round has been finished.
 */
public final class Cursor {

	/** The Y positions of the levels */
	public static final int[] positions = { 47, 47 + 54, 47 + 111, 47 + 155 };

	/** The current Y position */
	public int position;

	/** Is the cursor currently moving? */
	public boolean moving;

	/** Should the cursor be moving up? */
	private boolean movingUp;

	/** Boolean array to hold the slots that have been claimed */
	private boolean[] reached;

	/** The level that the cursor is by index, from the top */
	private int level;

	/** Animation step while moving, 0 or 1 */
	private int step;

	/** How long the cursor pauses on a finished round */
	private int pauseTicks;

	/** After completing a round, don't allow advancing */
	private boolean locked;

	/** Constructor */
	public Cursor() {
		position = 47;
		reached = new boolean[3];
	}

	/**
	 * Obtain the cursor's current direction.
	 * 
	 * @return the direction of movement
	 */
	public final boolean isMovingUp() {
		return movingUp;
	}

	/**
	 * Start moving the cursor if it isn't already. If a pause is already in
	 * effect, don't let anyone try to point the cursor in a different
	 * direction.
	 * 
	 * @param above
	 *            whether the cursor should set its target to be above the
	 *            current level
	 */
	public final void move(boolean above) {
		if (!moving && !locked) {
			if (above) {
				if (!(level == 0)) {
					moving = true;
					position--;
					movingUp = true;
				}
			} else {
				if (!(level == positions.length - 1)) {
					moving = true;
					position++;
					movingUp = false;
				}
			}
		}
	}

	/**
	 * Move the vertices of the cursor. Used by the GameLoop.
	 * 
	 * @return true if the pause after a finished round has ended; false
	 *         otherwise
	 */
	public final boolean advance() {
		if (moving && !locked) {
			step++;
			step &= 1;

			if (movingUp) {
				position -= 10;

				if (position <= positions[level - 1]) {
					level--;
					position = positions[level];

					// signal that we've finished moving
					moving = false;
					step &= 0;
				}
			} else {
				position += 10;

				if (position >= positions[level + 1]) {
					level++;
					position = positions[level];
					// signal that we've finished moving
					moving = false;
					step &= 0;
				}
			}
		} else if (locked) {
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
	 * Obtain the level that the cursor is at.
	 * 
	 * @return the level that the cursor is at
	 * 
	 * @throws ArrayIndexOutOfBoundsException
	 *             if the cursor is moving between levels
	 */
	public final int getLevel() {
		if (moving) {
			throw new ArrayIndexOutOfBoundsException();
		}
		return level;
	}

	/**
	 * Claim the slot under the cursor if it hasn't been claimed already.
	 * 
	 * @return true if the slot was claimed now; false otherwise
	 */
	public final boolean claimSlot() {
		if (!moving && !locked) {
			int registrationSlot = 3;
			switch (position) {
			case 47:
				registrationSlot = 0;
				break;
			case 47 + 54:
				registrationSlot = 1;
				break;
			case 47 + 155:
				registrationSlot = 2;
				break;
			}
			if (registrationSlot != 3) {
				if (!reached[registrationSlot]) {
					reached[registrationSlot] = true;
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
	 * If all slots have been claimed, reset them and lock the cursor for a
	 * short pause.
	 * 
	 * @return true if all slots had been claimed; false otherwise
	 */
	public final boolean finishRound() {
		for (int i = 0; i < reached.length; i++) {
			if (!reached[i]) {
				return false;
			}
		}
		// reset the registration slots
		reached = null;
		reached = new boolean[3];
		pauseTicks = 5;

		locked = true;
		return true;
	}

	/**
	 * Determine whether a particular slot has been claimed.
	 * 
	 * @return true if the slot has been claimed; false otherwise
	 */
	public final boolean isReached(int index) {
		return reached[index];
	}

	/**
	 * Determine whether the cursor is currently locked, which is determined in
	 * the case of a round finishing.
	 * 
	 * @return a boolean value whether the cursor's movement has been locked
	 */
	public final boolean isLocked() {
		return locked;
	}

	/** Unlock the cursor. */
	private void unlock() {
		locked = false;
	}

	/**
	 * Obtain the number of ticks of pause left.
	 * 
	 * @return the number of ticks that the cursor stays paused
	 */
	public final int getPauseTicks() {
		return pauseTicks;
	}
}
