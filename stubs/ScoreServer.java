/*
 * Stand-in for the game's web server, www.brightpine.example, which can't be
 * had here. It records each score submitted to /backend/scoresubmission.asp
 * and answers /backend/globalhighscore1.asp with the best scores it holds,
 * one "rank name score" record each, records separated by "~~". The game
 * reaches it through the JVM's http.proxyHost and http.proxyPort settings.
 */
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.Vector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class ScoreServer implements HttpHandler {

	/** How many records the scorecard answers with */
	private static final int SHOWN = 10;

	/** Names and scores, best score first */
	private final Vector names = new Vector();
	private final Vector scores = new Vector();

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("Score server stand-in on 127.0.0.1:"
				+ server.getAddress().getPort());
	}

	/**
	 * Start the server on this machine.
	 * 
	 * @param port
	 *            the port, or 0 for any free one
	 * @return the running server
	 */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/backend/", new ScoreServer());
		server.start();
		return server;
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Hashtable query = parseQuery(exchange.getRequestURI().getRawQuery());
		String answer = "";
		int status = 200;
		if (path.endsWith("/scoresubmission.asp")) {
			try {
				record((String) query.get("name"), Integer.parseInt((String) query.get("score")));
				answer = "OK";
			} catch (RuntimeException e) {
				status = 400;
			}
		} else if (path.endsWith("/globalhighscore1.asp")) {
			answer = scorecard();
		} else {
			status = 404;
		}
		byte[] body = answer.getBytes("UTF-8");
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private synchronized void record(String name, int score) {
		if (name == null || name.length() == 0) {
			throw new IllegalArgumentException();
		}
		int i = 0;
		while (i < scores.size() && ((Integer) scores.elementAt(i)).intValue() >= score) {
			i++;
		}
		names.insertElementAt(name, i);
		scores.insertElementAt(new Integer(score), i);
	}

	private synchronized String scorecard() {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < scores.size() && i < SHOWN; i++) {
			b.append(i + 1).append(' ').append(names.elementAt(i)).append(' ')
					.append(scores.elementAt(i)).append("~~");
		}
		return b.toString();
	}

	private static Hashtable parseQuery(String query) throws UnsupportedEncodingException {
		Hashtable values = new Hashtable();
		if (query != null) {
			String[] pairs = query.split("&");
			for (int i = 0; i < pairs.length; i++) {
				int eq = pairs[i].indexOf('=');
				if (eq > 0) {
					values.put(pairs[i].substring(0, eq),
							URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8"));
				}
			}
		}
		return values;
	}
}
