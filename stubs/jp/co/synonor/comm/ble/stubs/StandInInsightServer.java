package jp.co.synonor.comm.ble.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Stand-in for the insight server: an HTTP server on 127.0.0.1, on a free port, that takes a POST
 * of JSON, answers 400 to a body that does not parse as JSON and 200 otherwise, and keeps each
 * body it accepted.
 */
public final class StandInInsightServer {

	/** The bodies accepted, in order. */
	public final List<String> received = new CopyOnWriteArrayList<>();

	private final HttpServer server;

	public StandInInsightServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The address to post to. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/receive/";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		final String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		int status = 400;
		try {
			final Object json = new JSONTokener(body).nextValue();
			if (json instanceof JSONObject || json instanceof JSONArray) {
				received.add(body);
				status = 200;
			}
		} catch (JSONException e) {
			// not JSON
		}
		final byte[] answer = ("{\"status\":" + status + "}").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, answer.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(answer);
		}
	}
}
