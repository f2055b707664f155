/*
 * Stand-in: the vendor's support request server (suppreq.vendor.example, HTTPS, /supportrequest/) can't be had. It
 * takes the app's multipart POST, splits it at the boundary named in its Content-Type, keeps every part (form name,
 * file name and bytes) for the tests to read and answers 200. Anything that is not a multipart POST gets 400.
 */
package stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SupportServer implements HttpHandler {

	/** One part of a received request. */
	public static final class Part {
		public final String name;
		public final String fileName;
		public final byte[] data;

		Part(String name, String fileName, byte[] data) {
			this.name = name;
			this.fileName = fileName;
			this.data = data;
		}

		public String text() {
			return new String(data, StandardCharsets.UTF_8);
		}
	}

	private static final List<List<Part>> RECEIVED = new ArrayList<>();

	/** The requests received so far, each as its list of parts. */
	public static synchronized List<List<Part>> received() {
		return new ArrayList<>(RECEIVED);
	}

	public static synchronized void clear() {
		RECEIVED.clear();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		byte[] body = exchange.getRequestBody().readAllBytes();
		int status = 400;
		if ("POST".equals(exchange.getRequestMethod()) && type != null && type.startsWith("multipart/form-data")) {
			Matcher m = Pattern.compile("boundary=(.+)").matcher(type);
			if (m.find()) {
				List<Part> parts = parse(body, ("--" + m.group(1).trim()).getBytes(StandardCharsets.ISO_8859_1));
				if (!parts.isEmpty()) {
					synchronized (SupportServer.class) {
						RECEIVED.add(parts);
					}
					status = 200;
				}
			}
		}
		exchange.sendResponseHeaders(status, -1);
		exchange.close();
	}

	private static List<Part> parse(byte[] body, byte[] delimiter) {
		List<Part> parts = new ArrayList<>();
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headerStart = start + delimiter.length;
			if (headerStart + 1 < body.length && body[headerStart] == '-' && body[headerStart + 1] == '-') {
				break; // closing delimiter
			}
			// every delimiter after the first starts on a new line (RFC 2046): CRLF, then "--" and the boundary
			int next = indexOf(body, concat(new byte[] { '\r', '\n' }, delimiter), headerStart);
			if (next < 0) {
				break;
			}
			byte[] crlf2 = { '\r', '\n', '\r', '\n' };
			int headerEnd = indexOf(body, crlf2, headerStart);
			if (headerEnd < 0 || headerEnd > next) {
				break;
			}
			String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.ISO_8859_1);
			parts.add(new Part(attribute(headers, "name"), attribute(headers, "filename"),
					Arrays.copyOfRange(body, headerEnd + 4, next)));
			start = next + 2;
		}
		return parts;
	}

	private static String attribute(String headers, String name) {
		Matcher m = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] both = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, both, a.length, b.length);
		return both;
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
