/*
 * Stand-in: the vendor's licence (activation) server at https://register.vendor.example/rscap can't be had here.
 * It answers the app's reachability GET with 200, reads the registering request the app posts (the XML that
 * RegisteringRequest.toXml writes: one NODE line per field, the auxiliary parameters as CDATA) and refuses every
 * request, since it knows no licence and issues none. The refusal is a registering response that carries the
 * error code for what was asked:
 *
 *   <?xml version="1.0" encoding="utf-8"?>
 *   <REGISTERING>
 *   <SECTION ID="1000103">
 *   <REGISTERINGRESPONSE>
 *   <NODE NAME="ErrorCode" VALUE="2" TYPE="DWORD" />
 *   </REGISTERINGRESPONSE>
 *   </SECTION>
 *   </REGISTERING>
 *
 * The app hands the body to the stand-in engine's CheckActivationCode, which refuses it with that code. A body that
 * is not a registering request gets HTTP 400.
 */
package stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LicenceServer implements HttpHandler {

	private static final Pattern NODE = Pattern.compile("<NODE NAME=\"([^\"]*)\" VALUE=\"([^\"]*)\" TYPE=\"([A-Z]*)\" />");
	private static final Pattern AUX = Pattern.compile("<NODE NAME=\"AuxilliaryParams\" TYPE=\"XML\" >(.*?)</NODE>", Pattern.DOTALL);

	/** The fields of the last registering request read, by node name (AuxilliaryParams holds its CDATA text). */
	public static volatile Map<String, String> lastRequest = Collections.emptyMap();

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			if ("GET".equals(exchange.getRequestMethod())) {
				reply(exchange, 200, "rscap");
				return;
			}
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Map<String, String> nodes = parse(body);
			if (!body.contains("<REGISTERINGREQUEST>") || !nodes.containsKey("UidType")) {
				reply(exchange, 400, "not a registering request");
				return;
			}
			lastRequest = nodes;
			reply(exchange, 200, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<REGISTERING>\n<SECTION ID=\"1000103\">\n<REGISTERINGRESPONSE>\n"
					+ "<NODE NAME=\"ErrorCode\" VALUE=\"" + refusal(nodes) + "\" TYPE=\"DWORD\" />\n"
					+ "</REGISTERINGRESPONSE>\n</SECTION>\n</REGISTERING>");
		} finally {
			exchange.close();
		}
	}

	/** Reads the NODE lines as the client writes them, undoing the XML escapes of their values. */
	static Map<String, String> parse(String body) {
		Map<String, String> nodes = new HashMap<>();
		Matcher m = NODE.matcher(body);
		while (m.find()) {
			nodes.put(m.group(1), m.group(2).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&"));
		}
		Matcher aux = AUX.matcher(body);
		if (aux.find()) {
			nodes.put("AuxilliaryParams", aux.group(1));
		}
		return nodes;
	}

	/**
	 * The code of the refusal: 2 for username and password (UidType 8), 15 for a registration or renewal key
	 * (UidType 2), 24 for a Market ticket (UidType 10 with ANDROID_MARKET_TICKET), otherwise 20 (request refused,
	 * also for a trial and a resync, as no licence exists here).
	 */
	static int refusal(Map<String, String> nodes) {
		String aux = nodes.getOrDefault("AuxilliaryParams", "");
		switch (nodes.get("UidType")) {
		case "8":
			return 2;
		case "2":
			return 15;
		case "10":
			return aux.contains("<ANDROID_MARKET_TICKET>") ? 24 : 20;
		default:
			return 20;
		}
	}

	private static void reply(HttpExchange exchange, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
