/*
 * Checks the score flow against local HTTP servers. Before each test, ScoreServer starts on a free
 * port and is set as the HTTP proxy, so the game's requests reach it. gameOver plays a game to its
 * end with a chosen score and stops at the submit prompt. From there the tests cover the local top
 * five, the online form and its checks, how a submission waits and hangs up, and the global
 * scorecard. Scores stay in the emulator's memory record store across Phone.start, so tests
 * compare against what is already there.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Scanner;
import java.util.Vector;
import java.util.stream.IntStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.sun.net.httpserver.HttpServer;

/** The scores: the top five, the score form and the online scores. */
public class ScoresTest {

	private Phone phone;
	private HttpServer server;

	@Before
	public void start() throws Exception {
		// Port 0 lets the system choose a free port, and the actual port is read back from the
		// server's address.
		server = ScoreServer.start(0);
		// These properties send Java's HTTP connections through a proxy, so requests for any host
		// arrive at the local server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		phone = Phone.start();
		phone.press(Phone.FIRE);
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/** Play until a customer gives up with the score given, then go on to "Submit Score". */
	private void gameOver(int score) throws Exception {
		phone.press(Phone.FIRE);
		phone.press(Phone.FIRE);
		// From 126, two updates bring the timer to 124, below 125, which stops the game.
		Phone.set(phone.waitingCustomer(0), "timer", 126);
		phone.waitFor("game over", () -> (Boolean) phone.get("GameLoop", "stopped")
				&& (Integer) phone.get("GameScreen", "countdown") == 0);
		phone.set("GameScreen", "score", score);
		// These two presses leave the score screen and reach the prompt that asks whether to
		// submit.
		phone.press(Phone.FIRE);
		phone.press(Phone.FIRE);
		assertEquals(MainScreen.STATE_SUBMIT_PROMPT, phone.menuState());
	}

	private int[] topFive() throws Exception {
		// The top five scores are a static array of the MIDlet class, read in place.
		return (int[]) phone.get("JBS_N240_320", "itemCounts");
	}

	private String scorecard() throws Exception {
		URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/backend/globalhighscore1.asp");
		// The \A delimiter makes the whole body one token; an empty body has no token, so the
		// method returns "".
		try (InputStream in = url.openStream(); Scanner s = new Scanner(in).useDelimiter("\\A")) {
			return s.hasNext() ? s.next() : "";
		}
	}

	private void showing(Object screen) throws Exception {
		phone.waitFor("the screen " + screen, () -> phone.current() == screen);
	}

	@Test
	public void keptScoreIsInTheTopFiveAfterRestart() throws Exception {
		// Earlier tests may have left scores behind, so one above the current best is sure to take
		// first place.
		int best = topFive()[0] + 100;
		gameOver(best);
		phone.press(Phone.POUND); // No
		assertEquals(MainScreen.STATE_MAIN_MENU, phone.menuState());
		assertEquals(best, topFive()[0]);

		// Restarting keeps the record store, so the score read on the top score screen (the fourth
		// menu item) comes from storage.
		phone = Phone.start();
		phone.press(Phone.FIRE);
		for (int i = 0; i < 3; i++) {
			phone.press(Phone.DOWN);
		}
		phone.press(Phone.FIRE);
		assertEquals(MainScreen.STATE_TOP_SCORE, phone.menuState());
		assertEquals(best, topFive()[0]);
		phone.render(1);
		phone.press(Phone.FIRE);
		assertEquals(MainScreen.STATE_MAIN_MENU, phone.menuState());
	}

	@Test
	public void submitOnlineThroughTheCountryPickerAndTheForm() throws Exception {
		gameOver(450);
		phone.press(Phone.STAR); // Yes
		assertEquals(MainScreen.STATE_COUNTRY_PICKER, phone.menuState());
		phone.press(Phone.RIGHT);
		phone.press(Phone.DOWN);
		phone.render(1);
		phone.press(Phone.FIRE);
		assertEquals("Bangladesh", phone.get("JBS_N240_320", "playerCountry"));
		Form form = (Form) phone.get("GameCanvas", "scoreForm");
		showing(form);
		TextField name = (TextField) Phone.get(form, "nameField");
		TextField email = (TextField) Phone.get(form, "emailField");
		Command ok = (Command) Phone.get(form, "okCommand");

		// A blank name with an email set must raise the alert and send nothing to the server.
		name.setString("");
		email.setString("joe@example.com");
		Phone.call(form, "commandAction", ok, form);
		phone.waitFor("the alert", () -> phone.current() instanceof Alert);
		assertEquals("Name and email can not be blank", ((Alert) phone.current()).getString());
		showing(form);
		assertEquals("nothing sent", "", scorecard());

		name.setString("Joe Cook");
		Phone.call(form, "commandAction", ok, form);
		showing(phone.canvas);
		// The server's list holds the name with an underscore for its space, while the game keeps
		// the name as typed.
		assertEquals("1 Joe_Cook 450~~", scorecard());
		assertEquals(MainScreen.STATE_MAIN_MENU, phone.menuState());
		assertEquals("Joe Cook", phone.get("JBS_N240_320", "playerName"));
		// the sending thread keeps the score once it has shown the menu
		phone.waitFor("450 in the top five", () -> IntStream.of(topFive()).anyMatch(score -> score == 450));

		// a second score in the same run meets the whole form; Cancel goes back
		gameOver(10);
		phone.press(Phone.LEFT_SOFT);
		phone.press(Phone.FIRE);
		showing(form);
		// This time the form holds only two items, with the name field first and already filled.
		// The OK command is checked as still attached by reading the commands vector of the form's
		// UI peer.
		assertEquals(2, form.size());
		assertSame(name, form.get(0));
		assertEquals("Joe Cook", name.getString());
		assertTrue(((Vector) Phone.get(Phone.get(form, "ui"), "commands")).contains(Phone.get(ok, "ui")));
		Phone.call(form, "commandAction", Phone.get(form, "cancelCommand"), form);
		showing(phone.canvas);
		assertEquals(MainScreen.STATE_MAIN_MENU, phone.menuState());
	}

	/** Send a score, choosing OK on the event thread as the phone's soft key does. */
	private Form submit() throws Exception {
		gameOver(450);
		phone.press(Phone.STAR); // Yes
		phone.press(Phone.FIRE);
		Form form = (Form) phone.get("GameCanvas", "scoreForm");
		showing(form);
		((TextField) Phone.get(form, "nameField")).setString("Joe");
		((TextField) Phone.get(form, "emailField")).setString("joe@example.com");
		Command ok = (Command) Phone.get(form, "okCommand");
		// OK is chosen on the display's event thread through DisplayAccess, as a real soft key
		// would choose it, so a request that blocked there would stall the thread that
		// waitingFreely probes.
		Display.getDisplay(phone.midlet).callSerially(
				() -> MIDletBridge.getMIDletAccess(phone.midlet).getDisplayAccess().commandAction(ok, form));
		return form;
	}

	/** While the server holds its answer, the event thread goes on and the form asks the player to wait. */
	private void waitingFreely(Form form) throws Exception {
		// This returns only if the event thread is free while the server has not answered.
		phone.handled(Display.getDisplay(phone.midlet), "the event thread, while the server is silent");
		assertEquals("Please wait while retrieving online scores...", ((StringItem) form.get(form.size() - 1)).getText());
	}

	/** Read the request to its end, which comes once the game has closed the connection. */
	private static void hungUp(Socket request) throws Exception {
		// read returns -1 only once the game closes its end of the connection; if that doesn't
		// happen within 5 seconds, the read times out and the test fails.
		request.setSoTimeout(5000);
		InputStream in = request.getInputStream();
		while (in.read() != -1) {
			// the request
		}
	}

	@Test
	public void submittingWaitsForTheServerWithTheScreenFreeAndHangsUpAfterAnswerOrCancel() throws Exception {
		// This socket accepts connections but sends nothing until the test writes, so the game is
		// held in the middle of its request.
		try (ServerSocket slow = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", "" + slow.getLocalPort());
			Form form = submit();
			try (Socket request = slow.accept()) {
				waitingFreely(form);
				// The body is 11 bytes, matching Content-Length, so the game can read its answer
				// to the end.
				request.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 11\r\n\r\n1 Joe 450~~".getBytes("UTF-8"));
				showing(phone.canvas);
				assertEquals(MainScreen.STATE_MAIN_MENU, phone.menuState());
				hungUp(request);
			}
			// The second submission shows the same form object from GameCanvas.scoreForm and is
			// cancelled while the server stays silent.
			submit();
			try (Socket request = slow.accept()) {
				waitingFreely(form);
				Phone.call(form, "commandAction", Phone.get(form, "cancelCommand"), form);
				showing(phone.canvas);
				assertEquals(MainScreen.STATE_MAIN_MENU, phone.menuState());
				hungUp(request);
			}
		}
	}

	private void openGlobalScorecard() throws Exception {
		// The fifth menu item, index 4, is the global scorecard.
		for (int i = 0; i < 4; i++) {
			phone.press(Phone.DOWN);
		}
		phone.press(Phone.FIRE);
		assertEquals(MainScreen.STATE_GLOBAL_SCORECARD, phone.menuState());
		phone.render(1);
	}

	@Test
	public void globalScorecardListsTheServersScores() throws Exception {
		// Two scores are posted straight to the server, not through the game, to fill the list it
		// serves.
		for (String player : new String[] { "name=Ann&score=900", "name=Bob&score=300" }) {
			new URL("http://127.0.0.1:" + server.getAddress().getPort()
					+ "/backend/scoresubmission.asp?game=JoesBurgerShack&" + player).openStream().close();
		}
		openGlobalScorecard();
		phone.press(Phone.POUND); // Back
		assertEquals(MainScreen.STATE_MAIN_MENU, phone.menuState());
		// FIRE is expected to reopen the scorecard, and STAR then continues to the online scores,
		// listed highest first.
		phone.press(Phone.FIRE);
		phone.press(Phone.STAR); // Continue
		assertEquals(MainScreen.STATE_ONLINE_SCORES, phone.menuState());
		assertArrayEquals(new String[] { "1 Ann 900", "2 Bob 300" }, (String[]) Phone.get(phone.scene(1), "onlineScores"));
		// the first row is drawn in white in the black box, between its lines
		assertTrue(Phone.pixels(phone.render(1), 60, 158, 120, 12, rgb -> (rgb & 0xFFFFFF) == 0xFFFFFF) > 50);
		phone.press(Phone.DOWN);
		phone.render(1);
		phone.press(Phone.FIRE);
		assertEquals(MainScreen.STATE_MAIN_MENU, phone.menuState());
	}

	@Test
	public void globalScorecardSaysWhenTheServerCantBeReached() throws Exception {
		// Binding port 0 and closing the socket at once yields a port that nothing listens on, so
		// the game's request is refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", "" + closed.getLocalPort());
		}
		openGlobalScorecard();
		phone.press(Phone.LEFT_SOFT);
		assertEquals(0, ((String[]) Phone.get(phone.scene(1), "onlineScores")).length);
		assertEquals("Couldn't retrieve", ((String[]) Phone.get(phone.scene(1), "statusMessages"))[0]);
		phone.render(1);
	}

	@Test
	public void topFiveTakesAScoreInOrderAndSavesItInTheSettings() throws Exception {
		String[] names = (String[]) phone.get("JBS_N240_320", "itemNames");
		int[] counts = topFive();
		String[] before = { "A", "B", "C", "D", "E" };
		// The game's static arrays are filled in place, because the game holds these same array
		// objects.
		System.arraycopy(before, 0, names, 0, 5);
		System.arraycopy(new int[] { 500, 400, 300, 200, 100 }, 0, counts, 0, 5);
		phone.set("JBS_N240_320", "playerName", "Joe");
		phone.set("JBS_N240_320", "playerEmail", "joe@example.com");
		Object form = phone.get("GameCanvas", "scoreForm");

		Phone.set(form, "score", 100);
		// 100 ties the fifth score and is not taken; a score has to beat the fifth to enter.
		assertFalse("too low to enter", (Boolean) Phone.call(form, "insertScore"));
		assertArrayEquals(new int[] { 500, 400, 300, 200, 100 }, counts);
		Phone.set(form, "score", 350);
		// 350 goes in after 400, shifting 300 and 200 down and dropping 100, and the names move
		// with their scores.
		assertTrue((Boolean) Phone.call(form, "insertScore"));
		assertArrayEquals(new int[] { 500, 400, 350, 300, 200 }, counts);
		assertArrayEquals(new String[] { "A", "B", "Joe", "C", "D" }, names);

		// insertScore is expected to have written this settings string, which is kept before the
		// arrays and player fields are wiped.
		String settings = (String) phone.get("ScoreSubmitForm", "scoreData");
		System.arraycopy(new int[5], 0, counts, 0, 5);
		System.arraycopy(new String[5], 0, names, 0, 5);
		phone.set("JBS_N240_320", "playerName", null);
		phone.set("JBS_N240_320", "playerEmail", null);
		// loadSettings must rebuild the scores, the names, and the player's name and email from
		// that string alone.
		Phone.call(phone.midlet, "loadSettings", settings);
		assertArrayEquals(new int[] { 500, 400, 350, 300, 200 }, counts);
		assertArrayEquals(new String[] { "A", "B", "Joe", "C", "D" }, names);
		assertEquals("Joe", phone.get("JBS_N240_320", "playerName"));
		assertEquals("joe@example.com", phone.get("JBS_N240_320", "playerEmail"));
	}

	@Test
	public void fetchDelimitedRecordsSplitsOnTheDelimiter() throws Exception {
		// A one-element array lets the handler lambda read a body that the test changes between
		// requests.
		String[] body = { "" };
		HttpServer records = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		records.createContext("/", exchange -> {
			byte[] bytes = body[0].getBytes("UTF-8");
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		records.start();
		String url = "http://127.0.0.1:" + records.getAddress().getPort() + "/scores";
		try {
			body[0] = "1 Ann 900~~2 Bob 300~~";
			assertArrayEquals(new String[] { "1 Ann 900", "2 Bob 300" }, GameUtil.fetchDelimitedRecords(url, "~~"));
			body[0] = "1 Ann 900~~2 Bob 300";
			// Without the trailing delimiter, the result is the same two records.
			assertArrayEquals(new String[] { "1 Ann 900", "2 Bob 300" }, GameUtil.fetchDelimitedRecords(url, "~~"));
		} finally {
			records.stop(0);
		}
		// With the server stopped, the call returns an empty array instead of throwing.
		assertEquals("unreachable", 0, GameUtil.fetchDelimitedRecords(url, "~~").length);
	}
}
