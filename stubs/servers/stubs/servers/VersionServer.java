/*
 * Stand-in: the vendor's version service (go.vendor.example/versioncheckxml, over HTTPS) can't be had. A GET of
 * /versioncheckxml answers 302 with the address of the service (/versioncheckxml/service on the same server), as the
 * app expects. A POST there must carry a VERSIONREQUEST; the answer is a VERSIONREPLY with the version and download
 * link given to offer(), or an empty reply when none is given.
 */
package stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public final class VersionServer implements HttpHandler {

	private static String version;
	private static String downloadLink;
	private static String lastRequest;

	/** Sets the version (and its download link) that the service offers; null offers none. */
	public static synchronized void offer(String newVersion, String link) {
		version = newVersion;
		downloadLink = link;
	}

	/** The request XML of the last POST, or null. */
	public static synchronized String lastRequest() {
		return lastRequest;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if ("GET".equals(exchange.getRequestMethod()) && !path.endsWith("/service")) {
			String host = exchange.getRequestHeaders().getFirst("Host");
			exchange.getResponseHeaders().set("Location", "https://" + host + "/versioncheckxml/service");
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
			return;
		}
		String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		if (!"POST".equals(exchange.getRequestMethod()) || !request.contains("<VERSIONREQUEST>")) {
			exchange.sendResponseHeaders(400, -1);
			exchange.close();
			return;
		}
		StringBuilder reply = new StringBuilder();
		reply.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<VERSIONSERVICE>\n<SECTION ID=\"1000103\">\n<VERSIONREPLY>\n");
		synchronized (VersionServer.class) {
			lastRequest = request;
			if (version != null) {
				reply.append("<NODE NAME=\"Version\" VALUE=\"").append(version).append("\" TYPE=\"STRING\" />\n");
				reply.append("<NODE NAME=\"DwnlLink\" VALUE=\"").append(downloadLink).append("\" TYPE=\"STRING\" />\n");
			}
		}
		reply.append("</VERSIONREPLY>\n</SECTION>\n</VERSIONSERVICE>\n");
		byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
