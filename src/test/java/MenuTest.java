/*
 * Drives the menu of the real MIDlet through Phone, from the title screen to each screen and back.
 * The tests rely on the main menu's item order: index 1 is the instructions, 2 the sound item, 5
 * about, and 6 Exit, the last, which UP reaches from the first item. Scene fields such as
 * selectedIndices, menuItems and messageBox are read by name.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.util.MIDletResourceLoader;

/** Start, the menu and its screens, sound and exit. */
public class MenuTest {

	private Phone phone;

	@Before
	public void start() throws Exception {
		// No key is pressed here, so each test begins on the title screen, scene 0.
		phone = Phone.start();
	}

	private void openMenu() throws Exception {
		phone.press(Phone.FIRE);
		assertEquals(1, phone.currentScene());
	}

	private String label(int item) throws Exception {
		return (String) Phone.get(((Object[]) Phone.get(phone.scene(1), "menuItems"))[item], "text");
	}

	@Test
	public void startShowsLoadingThenTitleThenMenu() throws Exception {
		// Phone.start waited for the loading bar to fill; the title screen stays until FIRE
		assertEquals(0, phone.currentScene());
		openMenu();
		assertEquals(MainScreen.STATE_MAIN_MENU, phone.menuState());
		int[] selected = (int[]) Phone.get(phone.scene(1), "selectedIndices");
		phone.press(Phone.DOWN);
		phone.press(Phone.DOWN);
		// selectedIndices is the live array, so reading it after the presses sees the new
		// highlight; three UPs from 2 go 1, 0 and then wrap to 6.
		assertEquals(2, selected[0]);
		phone.press(Phone.UP);
		phone.press(Phone.UP);
		phone.press(Phone.UP);
		assertEquals("the highlight wraps to Exit", 6, selected[0]);
		phone.render(1);
	}

	@Test
	public void menuFontsLoadFromAStreamThatComesInParts() throws Exception {
		// as a jar's stream may: at most 100 bytes a read, and only those told as available
		Field resources = MIDletResourceLoader.class.getDeclaredField("classLoader");
		// Swaps MIDletResourceLoader's static class loader for one whose streams give at most 100
		// bytes per read and report at most 100 available, so font loading must keep reading until
		// it has everything.
		resources.setAccessible(true);
		ClassLoader midletLoader = (ClassLoader) resources.get(null);
		resources.set(null, new ClassLoader(midletLoader) {
			public InputStream getResourceAsStream(String name) {
				return new FilterInputStream(midletLoader.getResourceAsStream(name)) {
					public int available() throws IOException {
						return Math.min(super.available(), 100);
					}

					public int read(byte[] b, int off, int len) throws IOException {
						return super.read(b, off, Math.min(len, 100));
					}
				};
			}
		});
		try {
			openMenu();
		} finally {
			// Restored in finally because this static field and the emulator outlive the test and
			// serve the tests that follow.
			resources.set(null, midletLoader);
		}
		assertEquals(MainScreen.STATE_MAIN_MENU, phone.menuState());
		phone.render(1);
	}

	@Test
	public void fireDuringLoadingDoesNotLeaveIt() throws Exception {
		Object intro = phone.scene(0);
		// onKey is called directly on the loading scene: while countdown runs, FIRE returns scene
		// 0, and once countdown is 0 it returns scene 1.
		Phone.set(intro, "countdown", 5);
		assertEquals(0, Phone.call(intro, "onKey", javax.microedition.lcdui.Canvas.FIRE));
		Phone.set(intro, "countdown", 0);
		assertEquals(1, Phone.call(intro, "onKey", javax.microedition.lcdui.Canvas.FIRE));
	}

	@Test
	public void instructionsShowTheirTextAndFireGoesBack() throws Exception {
		openMenu();
		phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		assertEquals(MainScreen.STATE_INSTRUCTIONS, phone.menuState());
		String[] lines = (String[]) Phone.get(Phone.get(phone.scene(1), "messageBox"), "lines");
		assertTrue(lines.length > 3);
		assertTrue(lines[0].startsWith("Use your mobile keypad"));
		phone.render(1);
		phone.press(Phone.FIRE);
		assertEquals(MainScreen.STATE_MAIN_MENU, phone.menuState());
	}

	@Test
	public void aboutShowsItsTextAndFireGoesBack() throws Exception {
		openMenu();
		for (int i = 0; i < 5; i++) {
			phone.press(Phone.DOWN);
		}
		phone.press(Phone.FIRE);
		assertEquals(MainScreen.STATE_ABOUT, phone.menuState());
		// the text is drawn in black over the background
		assertTrue(Phone.pixels(phone.render(1), 20, 140, 200, 100, rgb -> (rgb & 0xFFFFFF) == 0) > 500);
		phone.press(Phone.FIRE);
		assertEquals(MainScreen.STATE_MAIN_MENU, phone.menuState());
	}

	@Test
	public void soundItemTogglesMusicAndLabel() throws Exception {
		openMenu();
		Player music = (Player) phone.get("GameCanvas", "music");
		// The music may start after the menu shows, so the test waits for it. The label shows the
		// opposite of the current setting: Sound OFF while sound is on.
		phone.waitFor("the music", () -> music.getState() == Player.STARTED);
		assertEquals("Sound OFF", label(2));
		phone.press(Phone.DOWN);
		phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		assertEquals("Sound ON", label(2));
		assertFalse((Boolean) phone.get("GameScreen", "soundEnabled"));
		// Stopping a started MMAPI player leaves it PREFETCHED, so the music is stopped but still
		// held ready to start again.
		assertEquals(Player.PREFETCHED, music.getState());
		phone.press(Phone.FIRE);
		assertEquals("Sound OFF", label(2));
		assertTrue((Boolean) phone.get("GameScreen", "soundEnabled"));
		assertEquals(Player.STARTED, music.getState());
	}

	@Test
	public void exitDestroysTheMidlet() throws Exception {
		openMenu();
		phone.press(Phone.UP);
		// From the first item, UP wraps to Exit; afterwards the emulator's current MIDlet is no
		// longer this one.
		phone.press(Phone.FIRE);
		assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
