/*
 * Stand-in for the plug-in's notification server, which can't be had here: a small HTTP server on 127.0.0.1.
 * Start: java stubs/NotificationServer.java PORT DATAFILE, then point Background.sitePath at http://127.0.0.1:PORT/
 *   information/?request=...          records the device (prints its decoded fields) and answers "Done"
 *   notifications/?request=...        answers the blocks of DATAFILE whose ID is greater than the request's lastNotificationID
 *   notifications/images/NAME         serves the file NAME from beside DATAFILE
 * Each request is the inverse of Code.unicode, split on ';'.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NotificationServer {
	/** Each decoded request, as "information/" or "notifications/" followed by its fields. */
	public final List<List<String>> requests = Collections.synchronizedList(new ArrayList<>());
	private final ServerSocket socket;
	private final Path data;

	public NotificationServer(int port, Path data) throws IOException {
		socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.data = data;
	}

	public int port() {
		return socket.getLocalPort();
	}

	public static void main(String[] args) throws IOException {
		NotificationServer server = new NotificationServer(Integer.parseInt(args[0]), Paths.get(args[1]));
		System.out.println("notification server on http://127.0.0.1:" + server.port() + "/");
		server.serve();
	}

	public void serve() {
		while (!socket.isClosed()) {
			try (Socket client = socket.accept()) {
				answer(client);
			} catch (IOException | RuntimeException e) {
				if (!socket.isClosed()) e.printStackTrace();
			}
		}
	}

	public void close() throws IOException {
		socket.close();
	}

	private void answer(Socket client) throws IOException {
		InputStream in = client.getInputStream();
		// The request line as UTF-8 (raw under Robolectric), then percent-decoded (as a phone sends it).
		String line = URLDecoder.decode(readLine(in), "UTF-8");
		while (!readLine(in).isEmpty()) {
			// headers: not needed
		}
		String target = line.substring(line.indexOf(' ') + 1, line.lastIndexOf(' '));
		String images = "notifications/images/";
		if (target.contains(images)) {
			Path image = data.resolveSibling(target.substring(target.indexOf(images) + images.length()));
			boolean found = Files.isRegularFile(image);
			send(client, found ? "200 OK" : "404 Not Found", found ? Files.readAllBytes(image) : new byte[0]);
			return;
		}
		String endpoint = target.contains("information/") ? "information/" : target.contains("notifications/") ? "notifications/" : null;
		int query = target.indexOf("request=");
		if (endpoint == null || query < 0) {
			send(client, "404 Not Found", new byte[0]);
			return;
		}
		String[] fields = decode(target.substring(query + "request=".length()));
		List<String> request = new ArrayList<>();
		request.add(endpoint);
		Collections.addAll(request, fields);
		requests.add(request);
		String body;
		if (endpoint.equals("information/")) {
			System.out.println("device: " + String.join(" ", fields));
			body = "Done";
		} else {
			body = newerThan(Integer.parseInt(fields[1]));
		}
		send(client, "200 OK", body.getBytes(StandardCharsets.UTF_8));
	}

	/** The blocks of the data file (ID, titr, text, buttonText, passage lines, :myText:, image, URL) with an ID above last;
	 *  a blank line between blocks is answered as it stands. */
	private String newerThan(int last) throws IOException {
		List<String> lines = Files.readAllLines(data, StandardCharsets.UTF_8);
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < lines.size(); ) {
			if (lines.get(i).isEmpty()) {
				body.append('\n');
				i++;
				continue;
			}
			int end = lines.subList(i + 5, lines.size()).indexOf(":myText:") + i + 5 + 3;
			if (Integer.parseInt(lines.get(i).trim()) > last) {
				for (String kept : lines.subList(i, end)) body.append(kept).append('\n');
			}
			i = end;
		}
		return body.toString();
	}

	/** Inverts Code.unicode: code[k] = s[k] + s[k+1] around a ring of odd length, so s[0] is half the alternating sum. */
	static String[] decode(String code) {
		int n = code.length();
		int alternating = 0;
		for (int k = 0; k < n; k++) alternating += k % 2 == 0 ? code.charAt(k) : -code.charAt(k);
		char[] s = new char[n];
		s[0] = (char) (alternating / 2);
		for (int k = 1; k < n; k++) s[k] = (char) (code.charAt(k - 1) - s[k - 1]);
		return new String(s, 0, n - 4).split(";"); // the last four are Code.unicode's check digits
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1 && b != '\n'; ) {
			if (b != '\r') line.write(b);
		}
		return new String(line.toByteArray(), StandardCharsets.UTF_8);
	}

	private static void send(Socket client, String status, byte[] body) throws IOException {
		OutputStream out = client.getOutputStream();
		out.write(("HTTP/1.1 " + status + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
		out.write(body);
		out.flush();
	}
}
