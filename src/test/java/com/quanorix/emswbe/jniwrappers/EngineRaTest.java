package com.quanorix.emswbe.jniwrappers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.servers.RaServer;

@RunWith(RobolectricTestRunner.class)
public class EngineRaTest extends EngineTestBase {

	@After
	public void noSink() {
		RaWrappers.setRaImplementations(null);
	}

	@Test
	public void passwordEncodingDecodesBackAndHashes() {
		String stored = RaWrappers.RAPasswordEncode("s3cret");
		assertFalse(stored.contains("s3cret"));
		assertEquals("s3cret", RaWrappers.RAPasswordDecode(stored));
		int[] a = new int[1], b = new int[1];
		RaWrappers.RAPasswordHash("s3cret", a);
		RaWrappers.RAPasswordHash("s3cret", b);
		assertEquals(a[0], b[0]);
	}

	@Test
	public void sessionWithoutTheAppsImplementationIsAnInitError() {
		RaWrappers.setRaImplementations(null);
		assertEquals(-19, RaWrappers.RAExecute());
	}

	@Test
	public void sessionReportsSettingsAndRunsTheServersTasks() throws Exception {
		final Map<String, String> values = new HashMap<>();
		final List<String> tasks = new ArrayList<>();
		try (RaServer server = new RaServer(0, "pw")) {
			values.put("400a0000", "127.0.0.1");
			values.put("a0001", "" + server.getPort());
			values.put("400a0002", RaWrappers.RAPasswordEncode("pw"));
			values.put("a0003", "1");
			values.put("40000000", "358240051111110");
			RaWrappers.setRaImplementations(new LogSink() {
				public int writeNamedCounted(String key, int type, byte[] out, int[] size) {
					String v = values.getOrDefault(key, type == 0 ? "0" : "");
					byte[] b = type == 0 ? java.nio.ByteBuffer.allocate(4).order(java.nio.ByteOrder.LITTLE_ENDIAN).putInt(Integer.parseInt(v)).array() : v.getBytes();
					System.arraycopy(b, 0, out, 0, b.length);
					size[0] = b.length + (type == 0 ? 0 : 1);
					return 0;
				}
				public int writeNamed(String key, int type, byte[] value, int size) {
					values.put(key, new String(value, 0, size - 1));
					return 0;
				}
				public int writePair(byte[] title, byte[] message, int level) {
					tasks.add(new String(title) + "/" + new String(message) + "/" + level);
					return 0;
				}
				public int readEntry(int task) { return 0; }
				public int readEntryInto(int task, byte[] path) { return 0; }
				public int writeBlock(byte[] paths, int readOnly, int id, byte[] user) { return 0; }
				public int flushLog() { return 0; }
			});
			server.set("40070006", 1, "Call me").notify(0x40000000, "Hi there", "Scan now").bye();
			assertEquals(0, RaWrappers.RAExecute());
			assertEquals("358240051111110", server.values().get("40000000"));
			assertEquals("Call me", values.get("40070006"));
			assertEquals("[Hi there/Scan now/1073741824]", tasks.toString());
		}
	}
}
