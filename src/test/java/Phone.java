import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.IntPredicate;
import java.util.stream.IntStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.MIDletTimer;

/**
 * The game as a player has it: the real MIDlet, started in MicroEmulator
 * without a window, its keys pressed on its canvas. Its classes live in
 * MicroEmulator's MIDlet class loader, so they are reached by name.
 */
final class Phone {

	/**
	 * STAR and POUND are the MIDP key codes of '*' and '#'. The negative codes are the device's
	 * own for the arrows, fire and soft keys.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, STAR = 42, POUND = 35;

	/**
	 * Headless.main runs once. Later starts reinitialise the MIDlet through MicroEmulator's Common
	 * instance.
	 */
	private static boolean running;

	/** What ended one of MicroEmulator's threads, such as the one that hands out keys */
	private static volatile Throwable crash;

	final MIDlet midlet;
	final ClassLoader loader;
	final Object canvas;

	private Phone(MIDlet midlet) throws Exception {
		this.midlet = midlet;
		this.loader = midlet.getClass().getClassLoader();
		this.canvas = get(midlet, "canvas");
	}

	/** Start the game afresh, as after switching the phone on; its record store stays. */
	static Phone start() throws Exception {
		if (!running) {
			// An exception on any thread is kept, so waitFor fails at once instead of timing out.
			Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash = e);
			Headless.main(new String[] { "--rms", "memory", "JBS_N240_320" });
			running = true;
		} else {
			Field instance = Common.class.getDeclaredField("instance");
			instance.setAccessible(true);
			((Common) instance.get(null)).initMIDlet(true);
		}
		Phone phone = new Phone(MIDletBridge.getCurrentMIDlet());
		// wakeTimers always returns true. It sits in the condition so the timers are woken at
		// every poll.
		phone.waitFor("the title screen", () -> wakeTimers() && phone.current() == phone.canvas
				&& (Boolean) call(phone.scene(0), "isReady")
				&& (Integer) get(phone.scene(0), "countdown") == 0);
		return phone;
	}

	/**
	 * MicroEmulator's timer thread can miss the wake-up of a task scheduled
	 * just as the thread starts, as the canvas's repaint task is, and then
	 * waits for good: wake the timers again.
	 */
	private static boolean wakeTimers() throws Exception {
		Field midlets = MIDletTimer.class.getDeclaredField("midlets");
		Field tasks = MIDletTimer.class.getDeclaredField("tasks");
		midlets.setAccessible(true);
		tasks.setAccessible(true);
		try {
			// Copied before iterating, since the timer threads change these maps meanwhile.
			for (Object timers : new ArrayList<>(((Map) midlets.get(null)).values())) {
				for (Object timer : new ArrayList<>(((Map) timers).keySet())) {
					Object lock = tasks.get(timer);
					synchronized (lock) {
						lock.notifyAll();
					}
				}
			}
		} catch (ConcurrentModificationException e) {
			// a timer came or went: wake them at the next look
		}
		return true;
	}

	/** Press and release a key, as the phone's keypad does, once the screen is settled. */
	void press(int keyCode) throws Exception {
		hold(keyCode, 0);
	}

	/** Hold a key down for a while, long enough for the game loop to see it. */
	void hold(int keyCode, int millis) throws Exception {
		// Settles first so the key reaches the scene shown, not one still loading or in a
		// transition.
		settle();
		DisplayAccess keypad = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		keypad.keyPressed(keyCode);
		Thread.sleep(millis);
		keypad.keyReleased(keyCode);
		handled(keypad.getDisplay(), "the key to be handled");
		// After Exit the MIDlet is gone, and its canvas would never settle.
		if (MIDletBridge.getCurrentMIDlet() == midlet) {
			settle();
		}
	}

	/** Wait until the display's event thread has handled what came before, or the MIDlet is gone. */
	void handled(Display display, String what) throws Exception {
		AtomicBoolean handled = new AtomicBoolean();
		// callSerially runs after the events queued before it, so the flag means the key has been
		// handled.
		display.callSerially(() -> handled.set(true));
		waitFor(what, () -> handled.get() || MIDletBridge.getCurrentMIDlet() != midlet);
	}

	/** Wait until the scene shown is loaded and no transition runs. */
	void settle() throws Exception {
		waitFor("a settled screen", () -> !(Boolean) get(canvas, "transitioning")
				&& (Boolean) call(scene(currentScene()), "isReady"));
	}

	int currentScene() throws Exception {
		return (Integer) get("GameCanvas", "currentScene");
	}

	Object scene(int index) throws Exception {
		return ((Object[]) get("GameCanvas", "scenes"))[index];
	}

	/** The state of the menu scene */
	int menuState() throws Exception {
		return (Integer) get(scene(1), "state");
	}

	/** The game loop of the game scene */
	Object loop() throws Exception {
		// The game scene keeps its GameLoop in its state field.
		return get(scene(2), "state");
	}

	/** A customer of the running game who has reached the counter of a lane and waits there. */
	Object waitingCustomer(int lane) throws Exception {
		// Placed straight at the counter: waiting state, the lane's x, and y 245, where place 0
		// stops.
		Object customer = type("Customer").getConstructor(int.class, int.class).newInstance(lane, 1);
		call(customer, "setState", 1);
		set(customer, "x", ((int[]) get("Customer", "lanePositions"))[lane]);
		set(customer, "y", 245);
		call(((Object[]) get(loop(), "lanes"))[lane], "add", customer);
		return customer;
	}

	Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	/** Render a frame of the scene, as the canvas does. */
	Image render(int index) throws Exception {
		return (Image) call(scene(index), "render");
	}

	/** Count the pixels of a region of a frame that pass a test of their colour. */
	static int pixels(Image frame, int x, int y, int width, int height, IntPredicate colour) {
		int[] rgb = new int[width * height];
		// scanlength is width, so rgb holds the region row by row.
		frame.getRGB(rgb, 0, width, x, y, width, height);
		return (int) IntStream.of(rgb).filter(colour).count();
	}

	Class type(String name) throws Exception {
		return Class.forName(name, true, loader);
	}

	Object get(String type, String field) throws Exception {
		return field(type(type), field).get(null);
	}

	void set(String type, String field, Object value) throws Exception {
		field(type(type), field).set(null, value);
	}

	static Object get(Object object, String field) throws Exception {
		return field(object.getClass(), field).get(object);
	}

	static void set(Object object, String field, Object value) throws Exception {
		field(object.getClass(), field).set(object, value);
	}

	static Object call(Object object, String name, Object... args) throws Exception {
		for (Class c = object.getClass(); c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				// Matched by name and argument count only. The first such method, searched from
				// the class upward, is called.
				if (m.getName().equals(name) && m.getParameterCount() == args.length) {
					m.setAccessible(true);
					try {
						return m.invoke(object, args);
					} catch (java.lang.reflect.InvocationTargetException e) {
						// Unwrapped so a test sees the game's own exception, such as
						// ArrayIndexOutOfBoundsException.
						if (e.getCause() instanceof Exception) {
							throw (Exception) e.getCause();
						}
						throw e;
					}
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static Field field(Class type, String name) throws Exception {
		// Searched up the superclasses so inherited fields are found too.
		for (Class c = type; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	/** Wait up to ten seconds for a condition. */
	void waitFor(String what, Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.holds()) {
			// A crash is reported before the timeout, since the condition may never hold after
			// one.
			if (crash != null) {
				throw new AssertionError("the game crashed", crash);
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}
}
