/*
 * Wraps memcached access with one instance per cache alias, each owning a connection pool named
 * after the alias and a client bound to that pool. getInstance builds an alias's instance on first
 * use. On later calls it compares the config's version with the version recorded for the alias,
 * and when the config is newer it builds a replacement that shuts down and reinitializes the same
 * named pool. The remaining methods reject blank keys and delegate to the client.
 */
package com.dalrira.dazen.uac.utils.cachedclient;

import com.whalin.MemCached.MemCachedClient;
import com.whalin.MemCached.SockIOPool;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class MemCachedUtils {

	private String _memcachedName = null;

	private MemCachedConfig _memcachedConfig = null;
	private MemCachedClient _memcached = null;
	/**
	 * Serves only as the monitor that serializes creating and rebuilding instances.
	 */
	private static Boolean createNew = false;

	private static ConcurrentMap<String, MemCachedUtils> _memcachedmap = new ConcurrentHashMap<String, MemCachedUtils>();
	/**
	 * Maps each alias to the config version of its last completed build; getInstance and
	 * getConfigVer read it.
	 */
	private static ConcurrentMap<String, Integer> _cachedconfver = new ConcurrentHashMap<String, Integer>();

	private MemCachedUtils() {
	}

	private MemCachedUtils(MemCachedConfig mcConfig, boolean update) {
		_memcachedConfig = mcConfig;
		_memcachedName = mcConfig.getCachedAlice();
		createInstance(update);
	}

	public static MemCachedUtils getInstance(MemCachedConfig config) {
		String cachedAlice = config.getCachedAlice();
		// Checked outside the lock for speed and again inside it, so concurrent first calls create
		// only one instance.
		if (!_memcachedmap.containsKey(cachedAlice)) {
			synchronized (createNew) {
				if (!_memcachedmap.containsKey(cachedAlice)) {
					_memcachedmap.put(cachedAlice, new MemCachedUtils(config, false));
				}
			}
		} else {
			int confver = config.getConfver();
			// No version is recorded for an alias without servers, nor while it is rebuilt or after
			// its rebuild failed. That counts as lower than any, so the alias is built again.
			int cachedver = _cachedconfver.getOrDefault(cachedAlice, Integer.MIN_VALUE);
			// Example: with 3 recorded, config version 4 triggers a rebuild, while version 3 or
			// lower keeps the current instance.
			if (cachedver < confver) {
				synchronized (createNew) {
					if (_cachedconfver.getOrDefault(cachedAlice, Integer.MIN_VALUE) < confver) {
						_cachedconfver.remove(cachedAlice);
						// The replacement is fully built before replace swaps it in, so callers in
						// the meantime still get the old instance.
						_memcachedmap.replace(cachedAlice, new MemCachedUtils(config, true));
					}
				}
			}
		}

		return _memcachedmap.get(cachedAlice);
	}

	private void createInstance(boolean remove) {
		String[] servers = _memcachedConfig.getServers();
		String[] weight = _memcachedConfig.getWeights();

		Integer[] weights = null;

		// With no servers the method returns before touching the pool, leaving no client and no
		// recorded version.
		if (1 > servers.length) {
			return;
		}

		// The weights array is sized by the server count: listed weights fill the first slots and
		// the default fills the rest, so 3 servers with weights ["2"] give [2, default, default].
		// Weights must not outnumber servers, and each one must parse as an integer.
		weights = new Integer[servers.length];
		int i = 0;
		for (; i < weight.length; i++) {
			weights[i] = Integer.valueOf(weight[i]);
		}

		for (; i < weights.length; i++) {
			weights[i] = _memcachedConfig.getDefaultWeight();
		}

		// 获取连接池的实例对象
		SockIOPool pool = SockIOPool.getInstance(_memcachedName);

		// Shuts down the existing pool of this name so it can be reinitialized with the new
		// settings. A pool that was never initialized has nothing to shut down.
		if (remove && pool.isInitialized()) {
			pool.shutDown();
		}

		// 设置服务器信息
		pool.setServers(servers);
		pool.setWeights(weights);

		// 设置连接池的一些参数
		pool.setFailback(true);
		// Failover sends requests to another server when one is unreachable, and failback returns
		// them once that server recovers.
		pool.setFailover(true);
		pool.setInitConn(_memcachedConfig.getInitConn());
		pool.setMinConn(_memcachedConfig.getMinConn());
		pool.setMaxConn(_memcachedConfig.getMaxConn());
		// socket中的一些设置
		pool.setMaxIdle(_memcachedConfig.getMaxIdle());
		pool.setMaintSleep(_memcachedConfig.getMaintSleep());
		// Turns off Nagle's algorithm so small requests go out immediately instead of being
		// batched.
		pool.setNagle(false);
		pool.setSocketTO(_memcachedConfig.getSocketTO());
		pool.setSocketConnectTO(_memcachedConfig.getSocketConnectTO());

		pool.setAliveCheck(true);
		pool.setHashingAlg(_memcachedConfig.getHashingAlg());
		// 一定要记得调用初始化方法
		pool.initialize();

		MemCachedClient memcached = new MemCachedClient(_memcachedName);
		// Stores primitive values in their string form.
		memcached.setPrimitiveAsString(true);
		memcached.setDefaultEncoding(_memcachedConfig.getDefaultEncoding());

		_memcached = memcached;
		// Recorded last, so a build that throws earlier leaves the alias without a version, and
		// getInstance tries the build again.
		_cachedconfver.put(_memcachedName, _memcachedConfig.getConfver());
	}

	public String getCachedName() {
		return _memcachedName;
	}

	public int getConfigVer() {
		// Unboxes the recorded version, so it throws NullPointerException while no version is
		// recorded.
		return _cachedconfver.get(_memcachedName);
	}

	/**
	 * Unlike the other key methods, a blank key yields false rather than CachedException.
	 */
	public boolean keyExists(String key) {
		if (null == key || "".equals(key.trim())) {
			return false;
		}

		return _memcached.keyExists(key);
	}

	public boolean add(String key, Object value) throws CachedException {
		if (null == key || "".equals(key.trim())) {
			throw new CachedException("add key is blank");
		}

		return _memcached.add(key, value);
	}

	/**
	 * exp is counted in milliseconds from now: 60000 expires the entry one minute after the call.
	 */
	public boolean add(String key, Object value, Integer exp) throws CachedException {
		if (null == key || "".equals(key.trim())) {
			throw new CachedException("add key is blank");
		}

		return _memcached.add(key, value, new Date(System.currentTimeMillis() + exp));
	}

	public boolean add(String key, Object value, Date date) throws CachedException {
		if (null == key || "".equals(key.trim())) {
			throw new CachedException("add key is blank");
		}

		return _memcached.add(key, value, date);
	}

	/**
	 * The expiry is date shifted by exp milliseconds: a date at 12:00:00 with exp 30000 expires at
	 * 12:00:30.
	 */
	public boolean add(String key, Object value, Date date, Integer exp) throws CachedException {
		if (null == key || "".equals(key.trim())) {
			throw new CachedException("add key is blank");
		}

		return _memcached.add(key, value, new Date(date.getTime() + exp));
	}

	/**
	 * set stores unconditionally, while add stores only when the key is absent; both return the
	 * client's success flag.
	 */
	public boolean set(String key, Object value) throws CachedException {
		if (null == key || "".equals(key.trim())) {
			throw new CachedException("set key is blank");
		}

		return _memcached.set(key, value);
	}

	public boolean set(String key, Object value, Integer exp) throws CachedException {
		if (null == key || "".equals(key.trim())) {
			throw new CachedException("set key is blank");
		}

		return _memcached.set(key, value, new Date(System.currentTimeMillis() + exp));
	}

	public boolean set(String key, Object value, Date date) throws CachedException {
		if (null == key || "".equals(key.trim())) {
			throw new CachedException("set key is blank");
		}

		return _memcached.set(key, value, date);
	}

	public boolean set(String key, Object value, Date date, Integer exp) throws CachedException {
		if (null == key || "".equals(key.trim())) {
			throw new CachedException("set key is blank");
		}

		return _memcached.set(key, value, new Date(date.getTime() + exp));
	}

	public boolean delete(String key) throws CachedException {
		if (null == key || "".equals(key.trim())) {
			throw new CachedException("delete key is blank");
		}
		return _memcached.delete(key);
	}

	public Object get(String key) throws CachedException {
		if (null == key || "".equals(key.trim())) {
			throw new CachedException("get key is blank");
		}

		return _memcached.get(key);
	}

	public Map<String, Map<String, String>> stats() {
		return _memcached.stats();
	}

	public long incr(String key) throws CachedException {
		if (null == key || "".equals(key.trim())) {
			throw new CachedException("incr key is blank");
		}

		return _memcached.incr(key);
	}

	public long decr(String key) throws CachedException {
		if (null == key || "".equals(key.trim())) {
			throw new CachedException("decr key is blank");
		}

		return _memcached.decr(key);
	}

}
