/*
 * Plays the real MIDlet through Phone. Every test starts at the main menu, keys are pressed on the
 * emulated keypad, and private fields of the running game are read and set by name. Customers are
 * placed straight at a counter with Phone.waitingCustomer, and the game loop's own thread moves
 * them, so the tests wait for results instead of counting ticks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The game: Start Game, play, game over and pause. */
public class GameTest {

	private Phone phone;

	@Before
	public void start() throws Exception {
		// Phone.start waits for the title screen, and FIRE then opens the main menu.
		phone = Phone.start();
		phone.press(Phone.FIRE);
	}

	private void startGame() throws Exception {
		// FIRE on the first menu item leads to the story screen, and FIRE there starts the game in
		// scene 2.
		phone.press(Phone.FIRE);
		assertEquals(MainScreen.STATE_INTRO, phone.menuState());
		phone.press(Phone.FIRE);
		assertEquals(2, phone.currentScene());
	}

	/**
	 * The key is held for 100 ms so that the game loop's thread sees it, and the wait ends once
	 * that single walk is done.
	 */
	private void walk(int key) throws Exception {
		Object waiter = Phone.get(phone.loop(), "waiter");
		phone.hold(key, 100);
		phone.waitFor("the waiter", () -> !(Boolean) Phone.get(waiter, "moving"));
	}

	@Test
	public void startGameShowsTheStoryThenRunsTheGame() throws Exception {
		phone.press(Phone.FIRE);
		String[] lines = (String[]) Phone.get(Phone.get(phone.scene(1), "messageBox"), "lines");
		assertTrue(lines[0].startsWith("Joe's Burger Shack"));
		phone.render(1);
		phone.press(Phone.FIRE);
		assertEquals(2, phone.currentScene());
		assertTrue(((Thread) phone.get("GameScreen", "gameThread")).isAlive());
		assertFalse((Boolean) phone.get("GameLoop", "stopped"));
		phone.render(2);
	}

	@Test
	public void collectEverythingAndServeTheFirstCustomer() throws Exception {
		startGame();
		Object customer = phone.waitingCustomer(0);
		Object waiter = Phone.get(phone.loop(), "waiter");
		// Station 0 holds the fries, station 1 the burger and station 3 the drink; station 2 is
		// only walked over.
		phone.hold(Phone.DOWN, 100); // fries
		walk(Phone.RIGHT);
		phone.hold(Phone.DOWN, 100); // burger
		walk(Phone.RIGHT);
		walk(Phone.RIGHT);
		phone.hold(Phone.DOWN, 100); // drink
		for (int i = 0; i < 3; i++) {
			assertTrue((Boolean) Phone.call(waiter, "isCarrying", i));
		}
		walk(Phone.LEFT);
		walk(Phone.LEFT);
		walk(Phone.LEFT);
		phone.hold(Phone.UP, 100);
		phone.waitFor("the score", () -> (Integer) phone.get("GameScreen", "score") > 0);
		int timer = (Integer) Phone.call(customer, "getTimer");
		// The timer is read after scoring and must still match the score, so it is expected to
		// stop counting down once the customer is served.
		assertTrue(timer > 125);
		assertEquals(timer / 125 * 25, phone.get("GameScreen", "score"));
		phone.render(2);
		assertEquals(2, Phone.call(customer, "getState"));
		assertTrue(((Vector) Phone.get(phone.loop(), "leaving")).contains(customer));
		// the game goes on after the points sound: the customer leaves with the tray
		int x = (Integer) Phone.get(customer, "x");
		// A leaving customer moves 4 pixels per update, so passing x + 8 takes at least three
		// updates by the running loop.
		phone.waitFor("the customer leaving", () -> (Integer) Phone.get(customer, "x") > x + 8);
	}

	@Test
	public void aCustomerWhoWaitsTooLongEndsTheGame() throws Exception {
		startGame();
		Object customer = phone.waitingCustomer(1);
		// From 127, the third update takes the timer to 124, below 125, which ends the game.
		Phone.set(customer, "timer", 127);
		phone.waitFor("game over", () -> (Boolean) phone.get("GameLoop", "stopped"));
		phone.waitFor("the game over image", () -> (Integer) phone.get("GameScreen", "countdown") == 0);
		phone.set("GameScreen", "score", 375);
		phone.press(Phone.FIRE);
		assertEquals(1, phone.currentScene());
		assertEquals(MainScreen.STATE_SCORE_ENTRY, phone.menuState());
		// the score is drawn in the red s_num font below "your score"
		assertTrue(Phone.pixels(phone.render(1), 80, 185, 80, 30,
				rgb -> (rgb & 0xFF0000) >= 0xB00000 && (rgb & 0xFF00) < 0x6000) > 50);
	}

	@Test
	public void pauseAndThePauseMenu() throws Exception {
		startGame();
		// POUND pauses and RIGHT_SOFT resumes; the render in between checks that a paused frame
		// can be drawn.
		phone.press(Phone.POUND);
		assertTrue((Boolean) phone.get("GameLoop", "paused"));
		phone.render(2);
		phone.press(Phone.RIGHT_SOFT);
		assertFalse((Boolean) phone.get("GameLoop", "paused"));
		phone.press(Phone.STAR);
		assertEquals(1, phone.currentScene());
		assertEquals(MainScreen.STATE_PAUSE_MENU, phone.menuState());
		// The test expects Continue to return to the game still paused.
		phone.press(Phone.FIRE); // Continue
		assertEquals(2, phone.currentScene());
		assertTrue((Boolean) phone.get("GameLoop", "paused"));
		phone.press(Phone.LEFT_SOFT);
		phone.press(Phone.DOWN);
		phone.press(Phone.FIRE); // Sound
		assertFalse((Boolean) phone.get("GameScreen", "soundEnabled"));
		phone.press(Phone.DOWN);
		phone.press(Phone.FIRE); // Main Menu
		assertEquals(MainScreen.STATE_MAIN_MENU, phone.menuState());
		assertTrue((Boolean) phone.get("GameLoop", "stopped"));
		Thread loop = (Thread) phone.get("GameScreen", "gameThread");
		phone.waitFor("the game loop to end", () -> !loop.isAlive());
	}

	@Test
	public void withSoundOffThePauseMenuContinuesAndExits() throws Exception {
		// On the main menu, index 2 is the sound item; UP twice returns to the first item.
		phone.press(Phone.DOWN);
		phone.press(Phone.DOWN);
		phone.press(Phone.FIRE); // Sound off
		phone.press(Phone.UP);
		phone.press(Phone.UP);
		startGame();
		phone.press(Phone.STAR);
		phone.press(Phone.FIRE); // Continue: the menu is left with no music
		assertEquals(2, phone.currentScene());
		phone.press(Phone.STAR);
		// UP from the first item of the pause menu wraps to its last item, Exit.
		phone.press(Phone.UP);
		phone.press(Phone.FIRE); // Exit
		assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
