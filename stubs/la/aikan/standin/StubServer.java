/*
 * Answers HTTP requests itself on a loopback socket, one request per connection on a single daemon
 * thread, and records each request's host and path plus what was sent to the stats and feedback
 * paths. The update reply is built from the release properties file, which is read once at
 * construction.
 */
package la.aikan.standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * STAND-IN for the servers the app calls and that cannot be had here: the update server
 * (/api/getappversion), the stats server (/c.html), the feedback server (/game/feedback) and the
 * connectivity check (an empty path). The app reaches it as an HTTP proxy on 127.0.0.1 through
 * the JVM's http.proxyHost and http.proxyPort. It reads each request line itself, since the
 * connectivity check's URL has no path.
 */
public class StubServer implements Runnable {
	/** Every stats report that parsed, in order. */
	public final List<JsonObject> statReports = Collections.synchronizedList(new ArrayList<JsonObject>());
	/** Every feedback submission's query fields, in order. */
	public final List<Map<String, String>> feedback = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	/** Every request's host and path, such as "www.baidu.com" or "appupdate.example/api/getappversion". */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	private final ServerSocket socket;
	private final Properties release = new Properties();

	public StubServer(int port, String releaseFile) throws IOException {
		try (InputStreamReader in = new InputStreamReader(new FileInputStream(releaseFile), StandardCharsets.UTF_8)) {
			release.load(in);
		}
		socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(this, "stub-server");
		thread.setDaemon(true);
		thread.start();
	}

	/** Starts a server on a free port and points the JVM's HTTP proxy at it. */
	public static StubServer startAsProxy() throws IOException {
		StubServer server = new StubServer(0, "stubs/release.properties");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		return server;
	}

	public int port() {
		return socket.getLocalPort();
	}

	public void stop() throws IOException {
		socket.close();
	}

	@Override
	public void run() {
		while (!socket.isClosed()) {
			try (Socket client = socket.accept()) {
				handle(client);
			} catch (IOException e) {
				if (!socket.isClosed())
					e.printStackTrace();
			}
		}
	}

	private void handle(Socket client) throws IOException {
		InputStream in = new BufferedInputStream(client.getInputStream());
		String[] requestLine = readLine(in).split(" ");
		String target = requestLine[1];
		Map<String, String> headers = new LinkedHashMap<String, String>();
		for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
			int colon = line.indexOf(':');
			headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
		}
		String host = headers.get("host");
		// Unlike a real HTTP proxy, which would forward the request to the host in the absolute
		// URL, this only splits that host from the path and answers every host itself. So a given
		// path gets the same reply whatever the host.
		if (target.startsWith("http://")) {
			int slash = target.indexOf('/', 7), question = target.indexOf('?', 7);
			int end = slash < 0 ? (question < 0 ? target.length() : question) : Math.min(slash, question < 0 ? slash : question);
			host = target.substring(7, end);
			target = target.substring(end);
		}
		int question = target.indexOf('?');
		String path = question < 0 ? target : target.substring(0, question);
		Map<String, String> query = parseForm(question < 0 ? "" : target.substring(question + 1));
		String body = new String(readBody(in, headers), StandardCharsets.UTF_8);
		requests.add(host + path);

		String answer;
		if (path.equals("/api/getappversion")) {
			answer = versionAnswer(query.get("ver"));
		} else if (path.equals("/c.html")) {
			answer = statsAnswer(parseForm(body).get("json"));
		} else if (path.equals("/game/feedback")) {
			feedback.add(query);
			answer = "{\"errno\":0}";
		} else if (path.isEmpty() || path.equals("/")) {
			answer = "ok";
		} else {
			respond(client.getOutputStream(), "404 Not Found", "not found");
			return;
		}
		respond(client.getOutputStream(), "200 OK", answer);
	}

	/** updateflag 1 with the release when the asked version is older than it, else 0. */
	private String versionAnswer(String askedVersion) throws IOException {
		String version = release.getProperty("ver");
		if (askedVersion == null || compareVersions(askedVersion, version) >= 0)
			return "{\"updateflag\":0}";
		StringBuilder desc = new StringBuilder();
		for (int i = 1; release.getProperty("desc." + i) != null; i++) {
			desc.append(i > 1 ? "," : "").append('"')
					.append(URLEncoder.encode(release.getProperty("desc." + i), "UTF-8")).append('"');
		}
		return "{\"updateflag\":1,\"data\":{\"ver\":\"" + version + "\",\"url\":\"" + release.getProperty("url")
				+ "\",\"desc\":[" + desc + "]}}";
	}

	private String statsAnswer(String json) {
		try {
			statReports.add(JsonParser.parseString(json).getAsJsonObject());
			return "{\"errno\":0}";
		} catch (RuntimeException notAReport) {
			return "{\"errno\":1}";
		}
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Integer.parseInt(x[i]) : 0, q = i < y.length ? Integer.parseInt(y[i]) : 0;
			if (p != q)
				return Integer.compare(p, q);
		}
		return 0;
	}

	private static Map<String, String> parseForm(String form) throws IOException {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (String pair : form.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			fields.put(URLDecoder.decode(name, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return fields;
	}

	private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
			for (int size = Integer.parseInt(readLine(in).trim(), 16); size > 0; size = Integer.parseInt(readLine(in).trim(), 16)) {
				body.write(in.readNBytes(size));
				readLine(in);
			}
			readLine(in);
		} else if (headers.containsKey("content-length")) {
			body.write(in.readNBytes(Integer.parseInt(headers.get("content-length"))));
		}
		return body.toByteArray();
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
			if (c != '\r')
				line.write(c);
		}
		return line.toString("UTF-8");
	}

	private static void respond(OutputStream out, String status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		// Every reply, the 404 and the plain "ok" included, is labelled application/json, and the
		// socket is closed after it, so each request needs a new connection.
		out.write(("HTTP/1.1 " + status + "\r\nContent-Type: application/json; charset=UTF-8\r\nContent-Length: "
				+ bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		out.write(bytes);
		out.flush();
	}

	/** Runs the stand-in alone: java ... la.aikan.standin.StubServer [port]. */
	public static void main(String[] args) throws Exception {
		StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, "stubs/release.properties");
		System.out.println("stand-in server on 127.0.0.1:" + server.port() + "; use it as the HTTP proxy");
		Thread.currentThread().join();
	}
}
