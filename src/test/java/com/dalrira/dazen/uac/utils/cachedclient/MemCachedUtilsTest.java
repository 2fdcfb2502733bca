package com.dalrira.dazen.uac.utils.cachedclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.junit.Test;

public class MemCachedUtilsTest {

	/**
	 * The nanosecond stamp keeps keys and aliases apart between runs that share one server.
	 */
	private final String prefix = "memcached-utils-test:" + System.nanoTime() + ":";

	private MemCachedUtils client(String alias, int confver, String... servers) {
		MemCachedConfig config = new MemCachedConfig();
		config.setCachedAlice(prefix + alias);
		config.setConfver(confver);
		config.setServers(servers);
		return MemCachedUtils.getInstance(config);
	}

	@Test
	public void storesCountsAndReportsStats() throws Exception {
		MemCachedUtils cache = client("values", 1, "127.0.0.1:11211");
		String key = prefix + "k";
		assertTrue(cache.set(key, "v1", 60000));
		assertEquals("v1", cache.get(key));
		assertTrue(cache.keyExists(key));
		// add must not overwrite an existing key, so the value stays "v1".
		assertFalse(cache.add(key, "v2"));
		assertEquals("v1", cache.get(key));
		assertTrue(cache.delete(key));
		assertNull(cache.get(key));
		assertFalse(cache.keyExists(key));

		String counter = prefix + "n";
		assertTrue(cache.add(counter, "5"));
		// The counter is stored as the text "5": incr gives 6 and decr brings it back to 5.
		assertEquals(6, cache.incr(counter));
		assertEquals(5, cache.decr(counter));
		cache.delete(counter);

		assertTrue(cache.stats().get("127.0.0.1:11211").containsKey("curr_items"));
	}

	@Test
	public void expiresExpMillisecondsFromNowOrAfterTheDate() throws Exception {
		MemCachedUtils cache = client("exp", 1, "127.0.0.1:11211");
		String soon = prefix + "soon";
		String later = prefix + "later";
		assertTrue(cache.set(soon, "v", 2000));
		// "later" expires 6000 ms after the given date and "soon" 2000 ms after now. The 3500 ms
		// sleep lands between the two and leaves slack for memcached's whole-second expiry.
		assertTrue(cache.add(later, "v", new Date(), 6000));
		assertEquals("v", cache.get(soon));
		Thread.sleep(3500);
		assertNull(cache.get(soon));
		assertEquals("v", cache.get(later));
		cache.delete(later);
	}

	@Test(expected = CachedException.class)
	public void rejectsBlankKey() throws Exception {
		client("blank", 1, "127.0.0.1:11211").get(" ");
	}

	@Test
	public void aliasWithoutServersIsBuiltOnceServersAreGiven() throws Exception {
		// A config with no servers comes first. The next call for the same alias, this time with a
		// server, must still give a working client.
		client("none", 1);
		MemCachedUtils cache = client("none", 1, "127.0.0.1:11211");
		assertTrue(cache.set(prefix + "none", "v", 60000));
		assertEquals("v", cache.get(prefix + "none"));
		cache.delete(prefix + "none");
	}

	@Test
	public void higherConfigVersionMovesToTheNewServerAndClosesTheOld() throws Exception {
		int oldPort = freePort();
		int port = freePort();
		Process old = memcached(oldPort);
		Process second = memcached(port);
		try {
			String key = prefix + "moved";
			MemCachedUtils first = client("ver", 1, "127.0.0.1:" + oldPort);
			assertTrue(first.set(key, "on-first", 60000));

			MemCachedUtils moved = client("ver", 2, "127.0.0.1:" + port);
			assertNotSame(first, moved);
			assertEquals(2, moved.getConfigVer());
			assertNull(moved.get(key));
			assertTrue(moved.set(key, "on-second", 60000));
			assertEquals("on-second", moved.get(key));
			assertTrue(moved.stats().containsKey("127.0.0.1:" + port));
			// Only the connection asking for the count is left on the old server.
			Thread.sleep(500);
			// A count of 1 means the old pool's connections were closed after the move, leaving
			// only this stat query's own socket. The 500 ms sleep gives the close time to reach
			// the server.
			assertEquals("1", stat(oldPort, "curr_connections"));
		} finally {
			old.destroy();
			second.destroy();
		}
	}

	/**
	 * Binding port 0 and then closing the socket yields a port that is free at that moment.
	 * Another process could still take it before memcached binds.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private static Process memcached(int port) throws Exception {
		// "-u root" lets memcached start when the tests run as root.
		Process process = new ProcessBuilder("memcached", "-u", "root", "-l", "127.0.0.1", "-p", String.valueOf(port)).start();
		waitForPort(port);
		return process;
	}

	private static String stat(int port, String name) throws Exception {
		try (Socket socket = new Socket("127.0.0.1", port)) {
			OutputStream out = socket.getOutputStream();
			out.write("stats\r\n".getBytes(StandardCharsets.US_ASCII));
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
			for (String line; null != (line = in.readLine()) && !"END".equals(line);) {
				if (line.startsWith("STAT " + name + " ")) {
					// Skips "STAT ", the name and one space. For "STAT curr_connections 1" the
					// name has 16 chars, and 16 + 6 = 22, which leaves "1".
					return line.substring(name.length() + 6);
				}
			}
			return null;
		}
	}

	private static void waitForPort(int port) throws InterruptedException {
		// Tries up to 50 times, 100 ms apart, about 5 seconds in all. If the port never opens, it
		// returns without an error.
		for (int i = 0; i < 50; i++) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
	}
}
