/*
 * Stand-in: the vendor's web servers that the app talks to (licence, support, version check, updates) can't be had
 * here. This starts small replacements on loopback, on the ports of the app's URLs: plain HTTP on 80 and HTTPS on 443
 * with the self-signed certificate in stubs/servers/server.p12. stubs/hosts points the servers' names at 127.0.0.1.
 * Each server is a handler of its own, registered here under the path of its URL.
 */
package stubs.servers;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServers {

	private static HttpServer http;
	private static HttpsServer https;

	private StubServers() {
	}

	/** Starts both servers once; later calls do nothing. */
	public static synchronized void start() throws Exception {
		if (http != null) {
			return;
		}
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		http = HttpServer.create(new InetSocketAddress(loopback, Integer.getInteger("stubs.http.port", 80)), 16);
		https = HttpsServer.create(new InetSocketAddress(loopback, Integer.getInteger("stubs.https.port", 443)), 16);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		// contexts: each server stand-in adds its line here
		http.createContext("/mobile/ad/", new UpdateServer());
		https.createContext("/rscap", new LicenceServer());
		https.createContext("/supportrequest/", new SupportServer());
		https.createContext("/versioncheckxml", new VersionServer());
		http.start();
		https.start();
	}

	/** Stops both servers. */
	public static synchronized void stop() {
		if (http != null) {
			http.stop(0);
			https.stop(0);
			http = null;
			https = null;
		}
	}

	private static SSLContext sslContext() throws Exception {
		char[] password = "changeit".toCharArray();
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File("stubs/servers/server.p12"))) {
			store.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		return context;
	}
}
