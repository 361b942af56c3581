/*
 * Checks the game's rules without the emulator. Waiter and Customer are driven by direct calls,
 * and GameLoop's private tick and handleInput steps are invoked by reflection so that ticks can be
 * counted exactly. Tests that update customers set GameScreen.soundEnabled to false, so update
 * never reaches the miss sound's player. Several assertions redo the movement arithmetic of Waiter
 * and Customer.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The rules the game rests on: the waiter, the queues, the customers and the loop. */
public class GameRulesTest {

	/**
	 * Starts one move and then advances until it ends. At 10 pixels a tick, going from station 0
	 * to 1 (47 to 101) takes six advances, and the last one snaps to 101. If move refuses, at an
	 * end station or while locked, moving stays false and the loop never runs.
	 */
	private static void walk(Waiter waiter, boolean left) {
		waiter.move(left);
		while (waiter.moving) {
			waiter.advance();
		}
	}

	/**
	 * Looks up a no-argument method declared on GameLoop itself and opens it, because tick and
	 * handleInput are not public; an exception thrown inside arrives wrapped in
	 * InvocationTargetException.
	 */
	private static void run(GameLoop loop, String method, int times) throws Exception {
		Method m = GameLoop.class.getDeclaredMethod(method);
		m.setAccessible(true);
		for (int i = 0; i < times; i++) {
			m.invoke(loop);
		}
	}

	@Test
	public void waiterWalksBetweenTheFourStations() {
		Waiter waiter = new Waiter();
		walk(waiter, true);
		assertFalse("no station left of the first", waiter.moving);
		assertEquals(0, waiter.getStation());
		waiter.move(false);
		try {
			waiter.getStation();
			throw new AssertionError("no station while moving");
		} catch (ArrayIndexOutOfBoundsException e) {
			// expected
		}
		while (waiter.moving) {
			waiter.advance();
		}
		assertEquals(1, waiter.getStation());
		assertEquals(Waiter.positions[1], waiter.position);
		// The third walk right starts at station 3, the last, so move does nothing and the waiter
		// stays there.
		walk(waiter, false);
		walk(waiter, false);
		walk(waiter, false);
		assertEquals(3, waiter.getStation());
		assertEquals(Waiter.positions[3], waiter.position);
	}

	@Test
	public void itemsArePickedUpOnceAtTheirStationsAndServingLocksTheWaiter() {
		Waiter waiter = new Waiter();
		assertTrue(waiter.pickUp());
		assertFalse("picked up already", waiter.pickUp());
		walk(waiter, false);
		assertTrue(waiter.pickUp());
		assertFalse("not all three carried", waiter.serve());
		walk(waiter, false);
		// Position 158 matches no case in pickUp, so item stays 3 and nothing is taken.
		assertFalse("no station at the third lane", waiter.pickUp());
		walk(waiter, false);
		assertTrue(waiter.pickUp());
		assertTrue(waiter.isCarrying(0) && waiter.isCarrying(1) && waiter.isCarrying(2));

		assertTrue(waiter.serve());
		assertTrue(waiter.isLocked());
		assertFalse("the tray is emptied", waiter.isCarrying(2));
		waiter.move(true);
		assertFalse("locked", waiter.moving);
		assertFalse("locked", waiter.pickUp());
		// serve set pauseTicks to 5. Each advance while locked counts one down and returns false,
		// and the sixth advance sees zero, unlocks and returns true.
		for (int i = 0; i < 5; i++) {
			assertFalse(waiter.advance());
		}
		assertTrue("the pause is over", waiter.advance());
		assertFalse(waiter.isLocked());
		assertFalse(waiter.advance());
	}

	@Test
	public void customerQueueKeepsItsCapacityAndMovesUp() {
		// The test expects a queue of capacity 2 to drop a third add, and removeFirst to move the
		// rest forward and set them back to walking (state 0).
		CustomerQueue queue = new CustomerQueue(2);
		Customer first = new Customer(0, 1), second = new Customer(0, 2);
		second.setState(1);
		queue.add(first);
		queue.add(second);
		queue.add(new Customer(0, 3));
		assertEquals(2, queue.getCount());
		queue.removeFirst();
		assertEquals(1, queue.getCount());
		assertEquals(second, queue.get(0));
		assertEquals("moves up to the counter again", 0, second.getState());
		try {
			queue.get(1);
			throw new AssertionError("only one customer queued");
		} catch (IndexOutOfBoundsException e) {
			// expected
		}
	}

	@Test
	public void customerWalksInWaitsAndGivesUp() {
		GameScreen.soundEnabled = false;
		GameLoop.stopped = false;
		Customer customer = new Customer(2, 0);
		int ticks = 0;
		while (customer.getState() == 0) {
			customer.update(1);
			ticks++;
		}
		assertEquals(Customer.lanePositions[2], customer.x);
		assertEquals("second in the queue stops higher", 245 - 15, customer.y);
		// Walking left from 240 to 158 takes 82 updates, walking down from 98 to 230 (245 - 15 *
		// place 1) takes 132, and one more update sets state 1: 215 in all.
		assertEquals((240 - Customer.lanePositions[2]) + (230 - 98) + 1, ticks);
		assertEquals(624, customer.getTimer());
		// Only state 1 counts the timer down, one per update. The loop stops at exactly 125, which
		// is not below 125, so the game still runs.
		while (customer.getTimer() > 125) {
			customer.update(0);
		}
		assertFalse(GameLoop.stopped);
		// This update takes the timer to 124, below 125, which stops the game and sets the 20-tick
		// game-over countdown.
		customer.update(0);
		assertTrue(GameLoop.stopped);
		assertEquals(20, GameScreen.countdown);

		Customer served = new Customer(0, 0);
		served.setState(1);
		served.stopDecay();
		served.update(0);
		assertEquals(624, served.getTimer());
		served.setState(2);
		// Walking away adds 4 to x per update: 240 + 4.
		served.update(0);
		assertEquals("floats away", 244, served.x);
	}

	@Test
	public void loopSpawnsCustomersAndScoresAServedOne() throws Exception {
		GameScreen.soundEnabled = false;
		GameLoop loop = new GameLoop();
		GameScreen.score = 40;
		loop.start();
		assertEquals(0, GameScreen.score);
		run(loop, "tick", 66);
		assertEquals(0, loop.lanes[0].getCount() + loop.lanes[1].getCount() + loop.lanes[2].getCount());
		run(loop, "tick", 1);
		assertEquals(1, loop.lanes[0].getCount() + loop.lanes[1].getCount() + loop.lanes[2].getCount());

		loop.start();
		Customer customer = new Customer(0, 1);
		customer.setState(1);
		loop.lanes[0].add(customer);
		Waiter waiter = loop.waiter;
		waiter.pickUp();
		walk(waiter, false);
		waiter.pickUp();
		walk(waiter, false);
		walk(waiter, false);
		waiter.pickUp();
		loop.pressKey(Canvas.UP);
		run(loop, "handleInput", 1);
		assertFalse("not at the customer's lane", waiter.isLocked());
		loop.releaseKey(Canvas.UP);
		for (int i = 0; i < 3; i++) {
			walk(waiter, true);
		}
		loop.pressKey(Canvas.UP);
		run(loop, "handleInput", 1);
		assertTrue(waiter.isLocked());
		customer.update(0);
		assertNotEquals(0, customer.getTimer() % 125);
		// The score must stay unchanged for five ticks, matching the five pause ticks that
		// Waiter.advance counts down before it returns true.
		run(loop, "tick", 5);
		assertEquals(0, GameScreen.score);
		run(loop, "tick", 1);
		// 624 / 125 is 4 in integer division (623 also gives 4), and 4 * 25 = 100.
		assertEquals("timer 624 / 125 * 25", 100, GameScreen.score);
		assertEquals(2, customer.getState());
		assertEquals(0, loop.lanes[0].getCount());
		assertTrue(loop.leaving.contains(customer));
	}
}
