package com.dalrira.dazen.uac.utils.cachedclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Date;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import redis.clients.jedis.Jedis;

public class RedisUtilsTest {

	private final String prefix = "redis-utils-test:" + System.nanoTime() + ":";
	/**
	 * A direct connection that reads TTLs and existence behind RedisUtils and deletes the test
	 * keys.
	 */
	private final Jedis jedis = new Jedis("127.0.0.1", 6379);

	private RedisUtils client(String alias, int confver) {
		RedisConfig config = new RedisConfig();
		config.setCachedAlice(prefix + alias);
		config.setConfver(confver);
		return RedisUtils.getInstance(config);
	}

	@After
	public void cleanUp() {
		// KEYS with the prefix pattern matches only this run's keys. The one-character key in
		// another test falls outside it and is deleted in that test.
		for (String key : jedis.keys(prefix + "*")) {
			jedis.del(key);
		}
		jedis.close();
	}

	@Test
	public void storesCountsExpiresAndHashesValues() throws Exception {
		RedisUtils cache = client("values", 1);
		String key = prefix + "k";
		assertTrue(cache.set(key, "v1"));
		assertEquals("v1", cache.get(key));
		assertTrue(cache.keyExists(key));
		assertFalse(cache.add(key, "v2"));
		assertEquals("v1", cache.get(key));
		assertTrue(cache.delete(key));
		assertNull(cache.get(key));
		assertTrue(cache.add(key, "v3", 60000));
		// An expiry of 60000 ms shows as a TTL of 60 seconds in Redis.
		assertEquals(60, jedis.ttl(key).longValue());

		String counter = prefix + "n";
		// incr on a missing key starts from 0, giving 1 and then 2.
		assertEquals(1, cache.incr(counter));
		assertEquals(2, cache.incr(counter));
		assertEquals(1, cache.decr(counter));

		String bytesKey = prefix + "b";
		byte[] value = {0, 1, (byte) 0xff};
		assertTrue(cache.setObject(bytesKey, value));
		assertArrayEquals(value, cache.getObject(bytesKey));
		// With an expiry given, setObject is expected to report false on a key that already
		// exists.
		assertFalse(cache.setObject(bytesKey, new byte[] {2}, 60000));
		assertTrue(cache.delObject(bytesKey));
		assertFalse(cache.keyExistsObject(bytesKey));

		String hash = prefix + "h";
		assertTrue(cache.hsetObject(hash, "f", value, 60000));
		// The write without expiry still reports true, yet the next read is expected to return the
		// first value.
		assertTrue(cache.hsetObject(hash, "f", new byte[] {9}));
		assertArrayEquals(value, cache.hgetObject(hash, "f"));
		assertTrue(cache.hsetObject(hash, "g", value));
		// Both fields are removed in one call and passed as raw bytes.
		assertTrue(cache.hdelObject(hash, "f".getBytes(), "g".getBytes()));
		assertNull(cache.hgetObject(hash, "f"));
		assertNull(cache.hgetObject(hash, "g"));
	}

	@Test
	public void treatsOneCharacterKeyLikeAnyOther() throws Exception {
		RedisUtils cache = client("short", 1);
		// The key is one character with no prefix, so the finally block has to delete it itself.
		String key = "\u2603";
		try {
			cache.set(key, "1");
			assertTrue(cache.keyExists(key));
			assertTrue(cache.keyExistsObject(key));
			assertFalse(cache.add(key, "2", 60000));
			assertEquals("1", cache.get(key));
		} finally {
			cache.delete(key);
		}
	}

	@Test
	public void setsExpiriesFromDates() throws Exception {
		RedisUtils cache = client("dates", 1);
		long now = System.currentTimeMillis();
		// A date far from zero counts as an absolute time: now + 120000 ms leaves about 120
		// seconds.
		cache.set(prefix + "abs", "v", new Date(now + 120000));
		assertTtl(120, prefix + "abs");
		// A date 60000 ms after the epoch is expected to act as 60 seconds from now, not as a time
		// in the past.
		cache.set(prefix + "rel", "v", new Date(60000));
		assertTtl(60, prefix + "rel");
		// Given both a date and a millisecond count, the expiry is the date plus the count: now +
		// 30000 gives about 30 seconds.
		cache.set(prefix + "plus", "v", new Date(now), 30000);
		assertTtl(30, prefix + "plus");
		assertTrue(cache.add(prefix + "add", "v", new Date(now + 120000)));
		assertTtl(120, prefix + "add");
		assertTrue(cache.add(prefix + "addplus", "v", new Date(now), 30000));
		assertTtl(30, prefix + "addplus");
		// A date 10 seconds in the past still reports success, but the key is gone at once.
		assertTrue(cache.set(prefix + "past", "v", new Date(now - 10000)));
		assertFalse(jedis.exists(prefix + "past"));
	}

	private void assertTtl(long seconds, String key) {
		long ttl = jedis.ttl(key);
		// Allows 3 seconds below the expected value for the time spent between the call and the
		// TTL read.
		assertTrue(key + " has TTL " + ttl, ttl <= seconds && ttl >= seconds - 3);
	}

	@Test
	public void statsHoldTheNodesInfo() {
		Map<String, Map<String, String>> stats = client("stats", 1).stats();
		assertTrue(stats.get("127.0.0.1:6379").containsKey("redis_version"));
	}

	@Test(expected = CachedException.class)
	public void rejectsBlankKey() throws Exception {
		client("blank", 1).set("  ", "v");
	}

	@Test
	public void higherConfigVersionGivesNewWorkingInstance() throws Exception {
		RedisUtils first = client("ver", 1);
		RedisUtils second = client("ver", 2);
		assertNotSame(first, second);
		assertEquals(2, second.getConfigVer());
		assertTrue(second.set(prefix + "ver", "v"));
		assertEquals("v", second.get(prefix + "ver"));
	}

	@Test
	public void failedRebuildIsTriedAgainOnTheNextCall() throws Exception {
		client("retry", 1);
		RedisConfig broken = new RedisConfig();
		broken.setCachedAlice(prefix + "retry");
		broken.setConfver(2);
		// "port" cannot be parsed as a number, so building version 2 throws NumberFormatException.
		broken.setServers(new String[] {"127.0.0.1:port"});
		try {
			RedisUtils.getInstance(broken);
			fail();
		} catch (NumberFormatException e) {
		}
		// Version 3 with the default server must succeed, which shows the failed version 2 left
		// the alias open to another rebuild.
		RedisUtils cache = client("retry", 3);
		assertEquals(3, cache.getConfigVer());
		assertTrue(cache.set(prefix + "retry", "v"));
	}
}
