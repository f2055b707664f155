/*
 * Stand-in: the vendor's virus-database update server (updates.example) can't be had. This serves, under /mobile/ad/,
 * the metafile update.ver and one database newer than the one bundled with the app: the stand-in engine's database
 * (src/main/res/raw/esetav_ad, format in stubs/ems/ems_scanner.c) with its build raised by one and its CRC-32 made
 * again. The database is only given to a request that carries HTTP Basic credentials; without them the answer is
 * 401 with an "Authorization Required" page.
 */
package stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.zip.CRC32;

public final class UpdateServer implements HttpHandler {

	static final String DB_NAME = "esetav_ad.up";

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			if (path.endsWith("/update.ver")) {
				byte[] db = newerDatabase();
				String meta = "[MOBILEDB]\nplatform=android\nversion=" + build(db) + "\nbuild=" + build(db)
						+ "\ndate=" + java.time.LocalDate.now() + "\nsize=" + db.length + "\nfile=" + DB_NAME + "\n";
				send(exchange, 200, meta.getBytes(StandardCharsets.US_ASCII));
			} else if (path.endsWith("/" + DB_NAME)) {
				if (hasCredentials(exchange.getRequestHeaders().getFirst("Authorization"))) {
					send(exchange, 200, newerDatabase());
				} else {
					exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"update\"");
					send(exchange, 401, ("<html><head><title>401 Authorization Required</title></head>"
							+ "<body><h1>Authorization Required</h1></body></html>").getBytes(StandardCharsets.US_ASCII));
				}
			} else {
				send(exchange, 404, "Not Found".getBytes(StandardCharsets.US_ASCII));
			}
		} finally {
			exchange.close();
		}
	}

	/** Basic credentials with a non-empty user name and password. */
	private static boolean hasCredentials(String header) {
		if (header == null || !header.startsWith("Basic ")) {
			return false;
		}
		String pair;
		try {
			pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return false;
		}
		int colon = pair.indexOf(':');
		return colon > 0 && colon < pair.length() - 1;
	}

	/** The bundled database with its build (bytes 4-5) plus one and the CRC-32 (bytes 12-15) of the rest. */
	static byte[] newerDatabase() throws IOException {
		byte[] db = Files.readAllBytes(Paths.get("src/main/res/raw/esetav_ad"));
		int next = build(db) + 1;
		db[4] = (byte) next;
		db[5] = (byte) (next >> 8);
		CRC32 crc = new CRC32();
		crc.update(db, 16, db.length - 16);
		long c = crc.getValue();
		for (int i = 0; i < 4; i++) {
			db[12 + i] = (byte) (c >> (8 * i));
		}
		return db;
	}

	private static int build(byte[] db) {
		return (db[4] & 0xFF) | ((db[5] & 0xFF) << 8);
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
