/*
 * Stand-in: the remote-administration server that commands other machines can't be had here. This is a plain TCP
 * server on loopback, on a port the test picks (0 = any free one), speaking the line protocol of the stand-in
 * engine's RAExecute (see stubs/ems/ems_ra.c). It takes the values a session reports, then hands the client the
 * tasks it was given, one at a time, keeping each answer. A session ends when it reaches a bye() task; without one
 * it stays open until the client closes it.
 */
package stubs.servers;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class RaServer implements Closeable {

	private static final String BYE = "BYE";

	private final ServerSocket server;
	private final String password;
	private final BlockingQueue<String> tasks = new LinkedBlockingQueue<>();
	/** Values reported by the client (VALUE lines before END), key -> decoded value. */
	private final Map<String, String> values = new LinkedHashMap<>();
	/** The client's answer to each task, in order. */
	private final List<String> answers = new ArrayList<>();
	private String lastAuth;
	private int sessions;
	private volatile Socket current;

	/** Listens on 127.0.0.1:port; a non-null password is required from the client, null accepts any. */
	public RaServer(int port, String password) throws IOException {
		this.password = password;
		server = new ServerSocket(port, 4, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(this::serve, "RaServer");
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public RaServer get(String key, int type) {
		return task("GET " + key + " " + type);
	}

	public RaServer set(String key, int type, String value) {
		return task("SET " + key + " " + type + " " + (type == 0 ? value : enc(value)));
	}

	public RaServer config(int task) {
		return task("CONFIG " + task);
	}

	public RaServer notify(int level, String title, String message) {
		return task("NOTIFY " + level + " " + enc(title) + " " + enc(message));
	}

	public RaServer scan(int readOnly, int taskId, String paths, String user) {
		return task("SCAN " + readOnly + " " + taskId + " " + enc(paths) + " " + enc(user));
	}

	public RaServer audit(int type, String logPath) {
		return task("AUDIT " + type + " " + enc(logPath));
	}

	public RaServer update() {
		return task("UPDATE");
	}

	/** Ends the session once the tasks before it are done. */
	public RaServer bye() {
		return task(BYE);
	}

	private RaServer task(String line) {
		tasks.add(line);
		return this;
	}

	public synchronized Map<String, String> values() {
		return new LinkedHashMap<>(values);
	}

	public synchronized List<String> answers() {
		return new ArrayList<>(answers);
	}

	/** The password the client sent with AUTH in the last session. */
	public synchronized String lastAuth() {
		return lastAuth;
	}

	/** Waits until n sessions have ended. */
	public synchronized boolean awaitSessions(int n, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (sessions < n && System.currentTimeMillis() < end) {
			wait(Math.max(1, end - System.currentTimeMillis()));
		}
		return sessions >= n;
	}

	/** Stops listening and ends a session still open. */
	@Override
	public void close() throws IOException {
		server.close();
		Socket s = current;
		if (s != null) {
			s.close();
		}
	}

	private void serve() {
		while (!server.isClosed()) {
			try (Socket s = server.accept()) {
				current = s;
				session(s, new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)),
						s.getOutputStream());
			} catch (IOException e) {
				// connection closed or server stopped: the session is over
			} catch (InterruptedException e) {
				return;
			} finally {
				synchronized (this) {
					sessions++;
					notifyAll();
				}
			}
		}
	}

	private void session(Socket s, BufferedReader in, OutputStream out) throws IOException, InterruptedException {
		if (!expect(in, "HELLO")[0].equals("HELLO")) {
			return;
		}
		send(out, "OK");
		String[] auth = expect(in, "AUTH");
		String given = auth.length > 1 ? dec(auth[1]) : "";
		synchronized (this) {
			lastAuth = given;
		}
		if (password != null && !password.equals(given)) {
			send(out, "DENIED");
			return;
		}
		send(out, "OK");
		String[] line;
		while (!(line = expect(in, "VALUE"))[0].equals("END")) {
			synchronized (this) {
				values.put(line[1], value(line));
			}
		}
		while (true) {
			String task = tasks.poll(100, TimeUnit.MILLISECONDS);
			if (task == null) {
				// idle: notice when the client goes away (RAStop)
				s.setSoTimeout(50);
				try {
					if (in.read() < 0) {
						return;
					}
				} catch (SocketTimeoutException e) {
					// still connected
				}
				s.setSoTimeout(0);
				continue;
			}
			send(out, task);
			String answer = in.readLine();
			if (answer == null) {
				throw new IOException("client closed");
			}
			if (task.equals(BYE)) {
				return;
			}
			synchronized (this) {
				answers.add(answer);
			}
		}
	}

	/** Reads one line split on single spaces (empty text fields kept); null line = connection closed. */
	private static String[] expect(BufferedReader in, String what) throws IOException {
		String l = in.readLine();
		if (l == null) {
			throw new IOException("client closed while waiting for " + what);
		}
		return l.split(" ", -1);
	}

	/** Value of a "VALUE key type value" line: decimal for type 0, form-decoded text otherwise. */
	public static String value(String[] line) {
		String v = line.length > 3 ? line[3] : "";
		return "0".equals(line[2]) ? v : dec(v);
	}

	private static void send(OutputStream out, String line) throws IOException {
		out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	private static String enc(String s) {
		return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
	}

	private static String dec(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}
}
