import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.MediaException;

/**
 * A class for the Game Loop object. It handles input and updates the
 * customers and the waiter on its own thread.
 */
public final class GameLoop implements Runnable {

	/** The time of the last update of objects */
	public long lastTick;

	/**
	 * Bit flags: 1 walk the waiter left, 2 walk the waiter right, 4 serve,
	 * 8 pick up at the waiter's station
	 */
	public int inputMask;

	/** The waiter object */
	public Waiter waiter;

	/** The customer queue of each lane */
	public CustomerQueue[] lanes;

	/** Customers who have been served and walk away */
	public Vector leaving;

	/** The kind of the previous customer */
	private int previousKind;

	/** The lane of the customer being served */
	private int servedLane;

	/** Used for registering new spawns and advancing the animation */
	private int ticks;

	/** The spawn interval */
	private int spawnDelay;

	/** The initial spawn interval */
	private int spawnInterval = 200;

	/** Is the game stopped? */
	public static boolean stopped;

	/** Is the game paused? */
	public static boolean paused;

	/**
	 * The loop: handles input and updates the game objects until the game is
	 * stopped.
	 */
	public final void run() {
		// Starting from now means the first tick waits a full interval rather than firing at once.
		lastTick = System.currentTimeMillis();
		while (!stopped) {
			try {

				// process input immediately if the game isn't paused
				if (!paused) {
					// Input is polled after every 20ms sleep, more often than ticks run, so a held
					// key acts several times per tick.
					this.handleInput();
				}

				// save ourselves some ambitious 100% CPU usage
				Thread.sleep(20);
			} catch (InterruptedException eIE) {
				eIE.printStackTrace();
			}

			// update about every 80ms
			if ((System.currentTimeMillis() - lastTick) > 80) {

				// skip the processing of sprites if the game is paused
				if (!paused) {
					// The elapsed time is only checked after each 20ms sleep and must exceed 80ms,
					// so ticks are spaced at least 80ms apart and often nearer 100ms.
					this.tick();
				}
				// This is reset while paused too, so paused time is never counted towards the next
				// tick.
				lastTick = System.currentTimeMillis();
			}
		}
	}

	/**
	 * Tick across the queues on each lane.
	 */
	private void tick() {
		this.ticks++;
		int i;

		for (i = 0; i < lanes.length; i++) {

			// Update every customer in this lane
			for (int j = 0; j < lanes[i].getCount(); j++) {
				lanes[i].get(j).update(j);
			}

			// Spawn a new customer
			if (spawnDelay > 0) {
				// This runs once per lane inside the lane loop, so with three lanes the delay
				// drops by three per tick. The reset value shrinks by one every 32 ticks: at 320
				// ticks it is 200 - 10 = 190.
				spawnDelay--;
			} else {

				// Clearing the sign bit keeps the value non-negative, so the lane is 0 to 2,
				// matching the three lanes built in start().
				int l = (GameUtil.random.nextInt() & 0x7FFFFFFF) % 3;
				int k;

				// Prevent spawning the same kind twice
				for (k = 0; previousKind == k; k =
					(GameUtil.random.nextInt() & 0x7FFFFFFF) % 5) {
				}
				// The loop only exits once k differs from previousKind, so two spawns in a row
				// never share a kind.
				previousKind = k;
				lanes[l].add(new Customer(l, k));

				// Gradually reduce the time until next spawn
				spawnDelay = spawnInterval - (ticks >> 5);
			}
		}

		// Move the customers who walk away
		if (leaving.size() != 0) {
			for (i = 0; i < leaving.size(); i++) {
				((Customer) leaving.elementAt(i)).update(0);
			}
		}

		// advance the pointer - it will perform the necessary checks
		// for its position relative to the upper and lower limits.
		if (waiter.advance()) {

			// A customer has been served; add score
			GameScreen.score +=
					(lanes[waiter.getStation()].get(0).getTimer()
							/ 125
							* 25);

			// let the customer walk away
			lanes[servedLane].get(0)
					.setState(2);
			// The served customer is added to leaving before it is removed from its lane, so it
			// keeps being updated while it walks away.
			leaving.addElement(lanes[waiter.getStation()].get(0));
			lanes[waiter.getStation()].removeFirst();
		}
	}

	/** Start the game loop. */
	public final void start() {
		// stopped and paused are static, so they are reset here before the loop runs again.
		lastTick = System.currentTimeMillis();
		stopped = false;
		paused = false;
		GameScreen.score = 0;

		// Create a queue of customers for each lane
		leaving = new Vector();
		lanes = new CustomerQueue[3];
		for (int i = 0; i < lanes.length; i++) {
			lanes[i] = new CustomerQueue(10);
		}

		// create the waiter object
		waiter = new Waiter();

		// The first customer appears only after the full initial delay has counted down.
		spawnDelay = spawnInterval;
		ticks = 0;
	}

	/** Disengage the loop; kill the thread */
	public final void stop() {
		// The loop sleeps rather than waits, so it sees this flag after its current sleep.
		stopped = true;

		paused = false;
		// This only affects a thread waiting on this object's monitor.
		wake();
	}

	/**
	 * Translate game actions to input masks.
	 * 
	 * @param keyCode
	 *            the game action of the pressed key
	 */
	public final void pressKey(int keyCode) {
		if (keyCode == Canvas.DOWN) {
			// Bits are set on press and cleared on release, so a held key keeps acting on each
			// input pass and several keys can be active together.
			inputMask |= 8;
		} else if (keyCode == Canvas.UP) {
			inputMask |= 4;
		} else if (keyCode == Canvas.LEFT) {
			inputMask |= 1;
		} else if (keyCode == Canvas.RIGHT) {
			inputMask |= 2;
		}
	}

	/**
	 * Translate game actions to input masks.
	 * 
	 * @param keyCode
	 *            the game action of the released key
	 */
	public final void releaseKey(int keyCode) {
		if (keyCode == Canvas.DOWN) {
			inputMask &= ~8;
		} else if (keyCode == Canvas.UP) {
			inputMask &= ~4;
		} else if (keyCode == Canvas.LEFT) {
			inputMask &= ~1;
		} else if (keyCode == Canvas.RIGHT) {
			inputMask &= ~2;
		}
	}

	/** Translate input masks to thread functions. */
	private void handleInput() {

		// Walk left
		if ((inputMask & 1) != 0) {
			// With left and right both held, both moves run in the same pass.
			this.waiter.move(true);
		}

		// Walk right
		if ((inputMask & 2) != 0) {
			this.waiter.move(false);
		}

		// Serve the customer at the waiter's station once he carries all three
		if ((inputMask & 4) != 0) {
			try {
				// A null head and an IndexOutOfBoundsException are both treated as no customer to
				// serve.
				if (!(lanes[waiter.getStation()].get(0) == null)) {
					// serve() is only called for a customer in state 1, because && short-circuits.
					if (lanes[waiter.getStation()].get(0).getState() == 1
							&& waiter.serve()) {
						if (GameScreen.soundEnabled) {
							try {
								GameScreen.pointsSound.start();
							} catch (MediaException eME) {
								eME.printStackTrace();
							}
						}
						lanes[waiter.getStation()].get(0).stopDecay();
						// Remembered so the later tick can send this lane's head customer away.
						servedLane = waiter.getStation();
					}
				}
			} catch (IndexOutOfBoundsException eIOOBE) {
				eIOOBE.printStackTrace();
			}
		}

		// Pick up at the waiter's station
		if ((inputMask & 8) != 0) {
			waiter.pickUp();
		}
	}

	/** Wake up any thread waiting on this loop. */
	private void wake() {
		synchronized (this) {
			// notify() must be called while holding this object's monitor.
			this.notify();
		}
	}
}
