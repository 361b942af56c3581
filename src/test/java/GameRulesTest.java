import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The rules the game rests on: the waiter, the queues, the customers and the loop. */
public class GameRulesTest {

	private static void walk(Cursor cursor, boolean left) {
		cursor.move(left);
		while (cursor.moving) {
			cursor.advance();
		}
	}

	private static void run(GameLoop loop, String method, int times) throws Exception {
		Method m = GameLoop.class.getDeclaredMethod(method);
		m.setAccessible(true);
		for (int i = 0; i < times; i++) {
			m.invoke(loop);
		}
	}

	@Test
	public void cursorWalksBetweenTheFourLevels() {
		Cursor cursor = new Cursor();
		walk(cursor, true);
		assertFalse("no level left of the first", cursor.moving);
		assertEquals(0, cursor.getLevel());
		cursor.move(false);
		try {
			cursor.getLevel();
			throw new AssertionError("no level while moving");
		} catch (ArrayIndexOutOfBoundsException e) {
			// expected
		}
		while (cursor.moving) {
			cursor.advance();
		}
		assertEquals(1, cursor.getLevel());
		assertEquals(Cursor.positions[1], cursor.position);
		walk(cursor, false);
		walk(cursor, false);
		walk(cursor, false);
		assertEquals(3, cursor.getLevel());
		assertEquals(Cursor.positions[3], cursor.position);
	}

	@Test
	public void slotsAreClaimedOnceAtTheirStationsAndTheRoundLocksTheCursor() {
		Cursor cursor = new Cursor();
		assertTrue(cursor.claimSlot());
		assertFalse("claimed already", cursor.claimSlot());
		walk(cursor, false);
		assertTrue(cursor.claimSlot());
		assertFalse("not all three claimed", cursor.finishRound());
		walk(cursor, false);
		assertFalse("no station at the third lane", cursor.claimSlot());
		walk(cursor, false);
		assertTrue(cursor.claimSlot());
		assertTrue(cursor.isReached(0) && cursor.isReached(1) && cursor.isReached(2));

		assertTrue(cursor.finishRound());
		assertTrue(cursor.isLocked());
		assertFalse("the slots are reset", cursor.isReached(2));
		cursor.move(true);
		assertFalse("locked", cursor.moving);
		assertFalse("locked", cursor.claimSlot());
		for (int i = 0; i < 5; i++) {
			assertFalse(cursor.advance());
		}
		assertTrue("the pause is over", cursor.advance());
		assertFalse(cursor.isLocked());
		assertFalse(cursor.advance());
	}

	@Test
	public void customerQueueKeepsItsCapacityAndMovesUp() {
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
		assertEquals((240 - Customer.lanePositions[2]) + (230 - 98) + 1, ticks);
		assertEquals(624, customer.getTimer());
		while (customer.getTimer() > 125) {
			customer.update(0);
		}
		assertFalse(GameLoop.stopped);
		customer.update(0);
		assertTrue(GameLoop.stopped);
		assertEquals(20, GameScreen.countdown);

		Customer served = new Customer(0, 0);
		served.setState(1);
		served.stopDecay();
		served.update(0);
		assertEquals(624, served.getTimer());
		served.setState(2);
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
		Cursor cursor = loop.cursor;
		cursor.claimSlot();
		walk(cursor, false);
		cursor.claimSlot();
		walk(cursor, false);
		walk(cursor, false);
		cursor.claimSlot();
		loop.pressKey(Canvas.UP);
		run(loop, "handleInput", 1);
		assertFalse("not at the customer's lane", cursor.isLocked());
		loop.releaseKey(Canvas.UP);
		for (int i = 0; i < 3; i++) {
			walk(cursor, true);
		}
		loop.pressKey(Canvas.UP);
		run(loop, "handleInput", 1);
		assertTrue(cursor.isLocked());
		customer.update(0);
		assertNotEquals(0, customer.getTimer() % 125);
		run(loop, "tick", 5);
		assertEquals(0, GameScreen.score);
		run(loop, "tick", 1);
		assertEquals("timer 624 / 125 * 25", 100, GameScreen.score);
		assertEquals(2, customer.getState());
		assertEquals(0, loop.lanes[0].getCount());
		assertTrue(loop.leaving.contains(customer));
	}
}
