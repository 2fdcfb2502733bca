/*
 * Wraps Jedis so that callers name a Redis cache by alias and get one shared RedisUtils per alias
 * from getInstance, which builds it from a RedisConfig and rebuilds it when the config version
 * rises. Two static maps keyed by alias hold the live instance and the config version it was built
 * from, and a lock on one static object serializes creation and replacement. Each instance holds a
 * plain pool, from which every operation borrows a connection and closes it in finally, and a
 * sharded pool built over all listed servers. Operations reject a null or blank key with
 * CachedException, except the exists checks, which return false, and they wrap Redis failures in
 * CachedException.
 */
package com.dalrira.dazen.uac.utils.cachedclient;

import com.dalrira.dazen.uac.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.JedisShardInfo;
import redis.clients.jedis.ShardedJedisPool;

/*******************************************************************************
 * Redis缓存访问类，对redis.clients.jedis cache客户端进行封装
 * 
 * 异常捕获与处理：所有操作类接口抛出缓存专用CachedException，上层必须进行捕获
 * 
 ******************************************************************************/
public class RedisUtils{

	/**
	 * Bound to a single server (see initialPool); every operation below borrows its connection
	 * from here.
	 */
	private JedisPool jedisPool;
	/**
	 * Built over every configured server; getInstance destroys it together with jedisPool when an
	 * instance is replaced.
	 */
	private ShardedJedisPool shardedJedisPool;
	/**
	 * 当前缓存服务别名
	 */
	private String _cachedName = null;
	/**
	 * 缓存配制
	 */
	private RedisConfig _redisConfig = null;
	
	/**
	 * Used only as the monitor for the synchronized blocks in getInstance, so creation and rebuild
	 * of every alias share one lock.
	 */
	private static Boolean createNew = false;
	/**
	 * 缓存管理器Map
	 */
	private static ConcurrentMap<String,RedisUtils> _redismap = new ConcurrentHashMap<String, RedisUtils>();
	/**
	 * 缓存配置版本Map
	 */
	private static ConcurrentMap<String,Integer> _cachedconfver = new ConcurrentHashMap<String, Integer>();
	
	
	private RedisUtils(){
		
	}
	
	/**
	 * Builds both pools and records the config version immediately, so a constructed instance
	 * always has its version in the static map.
	 */
	private RedisUtils(RedisConfig redisConfig,boolean update){
		_redisConfig = redisConfig;
		_cachedName = redisConfig.getCachedAlice();
		createInstance(update);
	}
	
	/**
	 * 获取缓存实例，配置版本升高时重建实例
	 * @param redisConfig	缓存信息
	 * @return
	 */
	public static RedisUtils getInstance(RedisConfig redisConfig){
		String cachedAlice = redisConfig.getCachedAlice();
		// Double-checked creation: the map is tested again inside the lock so two threads seeing
		// no alias build only one instance.
		if(!_redismap.containsKey(cachedAlice)){
			synchronized (createNew) {
				if(!_redismap.containsKey(cachedAlice)){
					_redismap.put(cachedAlice, new RedisUtils(redisConfig,false));
				}
			}
		}else{
			int confver = redisConfig.getConfver();
			// No version is recorded while another thread rebuilds the alias, or after a rebuild
			// failed. That counts as lower than any, so the lock is taken and the version read again.
			int cachedver = _cachedconfver.getOrDefault(cachedAlice, Integer.MIN_VALUE);
			// Example: the registered version is 3; a config with version 4 triggers a rebuild,
			// while version 3 or 2 keeps the current instance.
			if(cachedver < confver){
				synchronized (createNew) {
					if(_cachedconfver.getOrDefault(cachedAlice, Integer.MIN_VALUE) < confver){
						// The version is cleared before building, so if the constructor throws,
						// the alias stays without a version and the next call retries the rebuild.
						_cachedconfver.remove(cachedAlice);
						// The new instance is registered before the old pools are destroyed, so
						// callers reading the map afterwards get the new pools.
						RedisUtils old = _redismap.replace(cachedAlice, new RedisUtils(redisConfig,true));
						old.jedisPool.destroy();
						old.shardedJedisPool.destroy();
						old = null;
					}
				}
			}
		}
			
		// The instance is read from the map, so every caller gets the one currently registered,
		// whichever thread created it.
		return _redismap.get(cachedAlice);
	}
	
	private void createInstance(boolean remove){
		JedisPoolConfig config = new JedisPoolConfig();
		initialPool(config);
		initialShardedPool( config );
		// Runs after both pools are built, so a version is recorded only when construction got
		// this far without throwing.
		_cachedconfver.put(_cachedName, _redisConfig.getConfver());
	}
	
	/**
	 * 近获取一个节点，可在本地做测试,多节点参考ShadedJedis 类
	 * @param config
	 */
	private void initialPool(JedisPoolConfig config) {

		String [] servers = _redisConfig.getServers();
		// Each entry must be "host:port"; a missing port makes ser[1] throw
		// ArrayIndexOutOfBoundsException.
		for(String server:servers){
			String[] ser = server.split(":");
			// Each pass replaces the pool, so the last server in the list is the one jedisPool
			// connects to.
			jedisPool = new JedisPool(config, ser[0], Integer.parseInt( ser[ 1 ] ), _redisConfig.getSocketTO(), _redisConfig.getPassword());
		}
	}

	private void initialShardedPool( JedisPoolConfig config ) {
	    List< JedisShardInfo > shards = new ArrayList< JedisShardInfo >();

		String [] servers = _redisConfig.getServers();
	    for(String server:servers){
			String[] ser = server.split(":");
	    	// The host string doubles as the shard name; it shares the JedisPoolConfig with the
	    	// plain pool.
	    	JedisShardInfo tmp_info = new JedisShardInfo( ser[ 0 ],  Integer.parseInt( ser[ 1 ] ),  ser[ 0 ] );
	        tmp_info.setPassword( _redisConfig.getPassword() );
	        shards.add( tmp_info );
	    }

	    shardedJedisPool = new ShardedJedisPool( config, shards );

	}
	
	public String getCachedName(){
		return this._cachedName;
	}
	
	public int getConfigVer(){
		// Unboxes the recorded version, so while getInstance is rebuilding this alias and no
		// version is recorded, it throws NullPointerException.
		return _cachedconfver.get(_cachedName);
	}
	
	/**
	 * 判断key是否存在
	 * 
	 * @param key
	 * @return
	 * @throws CachedException
	 */
	public boolean keyExists(String key) throws CachedException{
		boolean bool = false;
		Jedis _jedis = null; 
		// A null or blank key returns false without a Redis call.
		if(null != key && !"".equals(key.trim()))
		try{
			_jedis = jedisPool.getResource();
			// The body of the if is this whole try statement; Redis and pool errors surface as
			// CachedException with the original exception as cause.
			bool = _jedis.exists(key);
		}catch(Exception ex){
			throw new CachedException("keyExists Exception",ex.fillInStackTrace());
		}finally{
			if(_jedis != null) _jedis.close();
		}
		else
			return bool;
		return bool;
	}
	/**
	 * 当key在缓存中存在时，不设置值并返回false;否则直接设置值并返回true;
	 * 该方法设置不会到期
	 * 
	 * @param key
	 * @param value
	 * @return
	 * @throws CachedException
	 */
	public boolean add(String key , Object value) throws CachedException{
		boolean bool = false;
		Jedis _jedis = null; 
		if(null != key && !"".equals(key.trim()))
		try{
			_jedis = jedisPool.getResource();
			// SETNX replies 1 when it stored the value and 0 when the key already existed; a null
			// value fails in toString and is wrapped.
			long l = _jedis.setnx(key, value.toString());
			bool = l > 0;
		}catch(Exception ex){
			throw new CachedException("keyExists Exception",ex.fillInStackTrace());
		}finally{
			if(_jedis != null) _jedis.close();
		}
		else
		throw new CachedException("add key is blank");
		return bool;
	}
	/**
	 * 当key在缓存中存在时，不设置值并返回false;否则设置值并返回设置结果; 可设置超期时间,以毫秒计算
	 * 
	 * @param key
	 * @param value
	 * @param exp
	 * @return
	 * @throws CachedException
	 */
	public boolean add(String key , Object value ,int exp) throws CachedException{
		if(null != key && !"".equals(key.trim()))
		{
			// Existence and write are two separate Redis calls, each on its own pooled connection.
			if(keyExists(key)){
				return false;
			}else{
				// The exp is passed on in milliseconds; set converts it to seconds.
				return set(key, value, exp);
			}
		}else
		throw new CachedException("add key is blank");
	}
	
	/**
	 * 当key在缓存中存在时，不设置值并返回false;否则设置值并返回设置结果; 可设置超期时间,以时间计算
	 * @param key
	 * @param value
	 * @param date
	 * @return
	 * @throws CachedException
	 */
	public boolean add(String key , Object value ,Date date) throws CachedException{
		if(null != key && !"".equals(key.trim()))
		{
			if(keyExists(key)){
				return false;
			}else{
				return set(key,value,date);
			}
		}else
		throw new CachedException("add key is blank");
	}
	
	/**
	 *  当key在缓存中存在时，不设置值并返回false;否则设置值并返回设置结果; 可设置超期时间,以时间计算
	 * @param key
	 * @param value
	 * @param date
	 * @param exp
	 * @return
	 * @throws CachedException
	 */
	public boolean add(String key , Object value ,Date date ,int exp) throws CachedException{
		if(null != key && !"".equals(key.trim()))
		{
			if(keyExists(key)){
				return false;
			}else{
				return set(key,value,date,exp);
			}
		}else
		throw new CachedException("add key is blank");
	}
	
	/**
	 * 设置key的值，不过期
	 * @param key
	 * @param value
	 * @return
	 * @throws CachedException
	 */
	public boolean set(String key , Object value ) throws CachedException{
		boolean bool = false;
		Jedis _jedis = null; 
		if(null != key && !"".equals(key.trim()))
		try{
			_jedis = jedisPool.getResource();
			String rtn = _jedis.set(key, value.toString());
			bool = "OK".equalsIgnoreCase(rtn);
		}catch(Exception ex){
			throw new CachedException("set Exception",ex.fillInStackTrace());
		}finally{
			if(_jedis != null) _jedis.close();
		}
		else
		throw new CachedException("set key is blank");
		return bool;
	}
	
	/**
	 * 设置key的值及超期时间,以毫秒计算
	 * @param key
	 * @param value
	 * @param exp
	 * @return
	 * @throws CachedException
	 */
	public boolean set(String key , Object value ,int exp) throws CachedException{
		boolean bool = false;
		Jedis _jedis = null; 
		if(null != key && !"".equals(key.trim()))
		try{
			_jedis = jedisPool.getResource();
			// Integer division: 1500 ms becomes 1 s, and anything under 1000 ms becomes 0, which
			// SETEX rejects, so the call ends in CachedException.
			String rtn = _jedis.setex(key, exp / 1000 , value.toString()); //毫秒转化为秒
			bool = "OK".equalsIgnoreCase(rtn);
		}catch(Exception ex){
			throw new CachedException("set Exception",ex.fillInStackTrace());
		}finally{
			if(_jedis != null) _jedis.close();
		}
		else
		throw new CachedException("set key is blank");
		return bool;
	}
	
	/**
	 * 设置key的值及到期时间
	 * @param key
	 * @param value
	 * @param date
	 * @return
	 * @throws CachedException
	 */
	public boolean set(String key , Object value ,Date date) throws CachedException{
		boolean bool = false;
		Jedis _jedis = null; 
		if(null != key && !"".equals(key.trim()))
		try{
			String rtn = "";
			long l = CommonUtils.date2unixtime(date);
			_jedis = jedisPool.getResource();
			// As in memcached, a date at most 30 days after the epoch is a time to live, so new Date(60000)
			// lives 60 s. Any later date is the expiry time itself, and one already past removes the key.
			if(l <= 30L * 24 * 3600 * 1000){
				// Example: 90000 ms gives SETEX 90; a value under 1000 ms gives 0, which SETEX
				// rejects.
				int exp = (int)(l / 1000); //取出来的是毫秒时间，而redis设置只支持秒
				rtn = _jedis.setex(key, exp , value.toString());
			}else{
				rtn = _jedis.set(key, value.toString());
				//设置到期时间
				if("OK".equalsIgnoreCase(rtn)){
					// The PEXPIREAT reply overwrites l but is not used; the result depends only on
					// the SET reply.
					l = _jedis.pexpireAt(key, l);
				}
			}
			bool = "OK".equalsIgnoreCase(rtn);
		}catch(Exception ex){
			throw new CachedException("set Exception",ex.fillInStackTrace());
		}finally{
			if(_jedis != null) _jedis.close();
		}
		else
		throw new CachedException("set key is blank");
		return bool;
	}
	
	/**
	 * 设置key的值，以date加exp作为到期时间
	 * @param key
	 * @param value
	 * @param date
	 * @param exp
	 * @return
	 * @throws CachedException
	 */
	public boolean set(String key , Object value ,Date date ,int exp) throws CachedException{
		boolean bool = false;
		Jedis _jedis = null; 
		if(null != key && !"".equals(key.trim()))
		try{
			// exp is added to the millisecond time, so it is in milliseconds: date T with exp 5000
			// expires 5 s after T. No 30-day rule applies here.
			long l = CommonUtils.date2unixtime(date) + exp;
			_jedis = jedisPool.getResource();
			String rtn = _jedis.set(key, value.toString());
			//设置到期时间
			if("OK".equalsIgnoreCase(rtn)){
				l = _jedis.pexpireAt(key, l);
			}
			bool = "OK".equalsIgnoreCase(rtn);
		}catch(Exception ex){
			throw new CachedException("set Exception",ex.fillInStackTrace());
		}finally{
			if(_jedis != null) _jedis.close();
		}
		else
		throw new CachedException("set key is blank");
		return bool;
	}
	/**
	 * 根据命名删除对象
	 * 
	 * @param key
	 * @return
	 * @throws CachedException
	 */
	public boolean delete(String key) throws CachedException{
		boolean bool = false;
		Jedis _jedis = null; 
		if(null != key && !"".equals(key.trim()))
		try{
			_jedis = jedisPool.getResource();
			long l =_jedis.del(key);
			// DEL returns how many keys it removed, so an absent key gives 0 and false.
			bool = l > 0;
		}catch(Exception ex){
			throw new CachedException("delete Exception",ex.fillInStackTrace());
		}finally{
			if(_jedis != null) _jedis.close();
		}
		else
		throw new CachedException("delete key is blank");
		return bool;	
	}
	
	/**
	 * 获取缓存中的key值，当为空时返回null
	 * @param key
	 * @return
	 * @throws CachedException
	 */
	public Object get(String key) throws CachedException{
		Object obj = null;
		Jedis _jedis = null; 
		if(null != key && !"".equals(key.trim()))
		try{
			_jedis = jedisPool.getResource();
			// Holds the String reply, or null when the key does not exist.
			obj = _jedis.get(key);
		}catch(Exception ex){
			throw new CachedException("get Exception",ex.fillInStackTrace());
		}finally{
			if(_jedis != null) _jedis.close();
		}
		else
		throw new CachedException("get key is blank");
		return obj;
	}
	
	
	/**
	 * 获取服务运行统计信息
	 * @return 节点"host:port"对应其INFO的各项字段及值
	 */
	public Map<String, Map<String, String>> stats() {
		Map<String, Map<String, String>> stats = new HashMap<String, Map<String, String>>();
		Jedis _jedis = null;
		// No catch here: pool and INFO failures propagate unwrapped, not as CachedException.
		try{
			_jedis = jedisPool.getResource();
			Map<String, String> items = new HashMap<String, String>();
			// INFO answers "field:value" lines, grouped under "# Section" lines.
			for(String line : _jedis.info().split("\r?\n")){
				int idx = line.indexOf(':');
				// Example: "used_memory:1024" stores used_memory → 1024; section headers, blank
				// lines and lines beginning with ':' are skipped.
				if(idx > 0 && !line.startsWith("#")){
					items.put(line.substring(0, idx), line.substring(idx + 1));
				}
			}
			// Only the single server behind jedisPool is reported, keyed by its host and port.
			stats.put(_jedis.getClient().getHost() + ":" + _jedis.getClient().getPort(), items);
		}finally{
			if(_jedis != null) _jedis.close();
		}
		return stats;
	}
	
	/**
	 * Increment将key中存储的数字值增1。如果key不存在，那么key的值会先被初始化为0,然后再执行INCR操作。
	 * 
	 * @param key
	 * @return 返回最终的值
	 * @throws CachedException
	 */
	public long incr(String key) throws CachedException{
		long rtn = -1;
		Jedis _jedis = null; 
		if(null != key && !"".equals(key.trim()))
		try{
			_jedis = jedisPool.getResource();
			// The reply is the value after incrementing; a non-integer value makes Redis answer an
			// error, which is wrapped.
			rtn = _jedis.incr(key);
		}catch(Exception ex){
			throw new CachedException("incr Exception",ex.fillInStackTrace());
		}finally{
			if(_jedis != null) _jedis.close();
		}
		else
		throw new CachedException("incr key is blank");
		return rtn;
	}

	
	/**
	 * 将key对应的数字减1。如果key不存在，那么key的值会先被初始化为0，然后再执行DECR操作。如果值包含错误的类型，或字符串类型不能表示为一个数字，那么返回一个错误。
	 * @param key
	 * @return 返回最终的值
	 * @throws CachedException
	 */
	public long decr(String key) throws CachedException{
		long rtn = -1;
		Jedis _jedis = null; 
		if(null != key && !"".equals(key.trim()))
		try{
			_jedis = jedisPool.getResource();
			rtn = _jedis.decr(key);
		}catch(Exception ex){
			throw new CachedException("decr Exception",ex.fillInStackTrace());
		}finally{
			if(_jedis != null) _jedis.close();
		}
		else
		throw new CachedException("decr key is blank");
		return rtn;
	}

	
	/**
	 * 以字节形式设置key的值，不过期
	 * @param key
	 * @param value
	 * @return
	 * @throws CachedException
	 */
	public boolean setObject(String key , byte[] value ) throws CachedException {
		boolean bool = false;
		Jedis _jedis = null;
		if(null != key && !"".equals(key.trim()))
		try{
			_jedis = jedisPool.getResource();
			// key.getBytes() encodes with the platform default charset.
			String rtn = _jedis.set(key.getBytes(), value);
			bool = "OK".equalsIgnoreCase(rtn);
		}catch(Exception ex){
			throw new CachedException("set Exception",ex.fillInStackTrace());
		}finally{
			if(_jedis != null) _jedis.close();
		}
		else
			throw new CachedException("set key is blank");
		return bool;
	}

	/**
	 * 仅当key不存在时以字节形式设置值(NX)
	 * @param key
	 * @param value
	 * @param expire 单位为毫秒
	 * @return
	 * @throws CachedException
	 */
	public boolean setObject(String key , byte[] value, long expire ) throws CachedException {
		boolean bool = false;
		Jedis _jedis = null;
		if(null != key && !"".equals(key.trim()))
			try{
				_jedis = jedisPool.getResource();
				// With NX the reply is null when the key already exists, so the comparison yields
				// false; the PX expiry is in milliseconds.
				String rtn = _jedis.set(key.getBytes(), value, "NX".getBytes(), "PX".getBytes(), expire);
				bool = "OK".equalsIgnoreCase(rtn);
			}catch(Exception ex){
				throw new CachedException("set Exception",ex.fillInStackTrace());
			}finally{
				if(_jedis != null) _jedis.close();
			}
		else
			throw new CachedException("set key is blank");
		return bool;
	}

	/**
	 * 判断key是否存在
	 *
	 * @param key
	 * @return
	 * @throws CachedException
	 */
	public boolean keyExistsObject(String key) throws CachedException{
		boolean bool = false;
		Jedis _jedis = null;
		if(null != key && !"".equals(key.trim()))
			try{
				_jedis = jedisPool.getResource();
				// Byte-key variant; like keyExists, a null or blank key returns false without a
				// Redis call.
				bool = _jedis.exists(key.getBytes());
			}catch(Exception ex){
				throw new CachedException("keyExists Exception",ex.fillInStackTrace());
			}finally{
				if(_jedis != null) _jedis.close();
			}
		else
			return bool;
		return bool;
	}



	/**
	 * 获取缓存中的key值，当为空时返回null
	 * @param key
	 * @return
	 * @throws CachedException
	 */
	public byte[] getObject(String key) throws CachedException{
		byte[] obj = null;
		Jedis _jedis = null;
		if(null != key && !"".equals(key.trim()))
			try{
				_jedis = jedisPool.getResource();
				// Returns the raw bytes, or null when the key is absent.
				obj = _jedis.get(key.getBytes());
			}catch(Exception ex){
				throw new CachedException("get Exception",ex.fillInStackTrace());
			}finally{
				if(_jedis != null) _jedis.close();
			}
		else
			throw new CachedException("get key is blank");
		return obj;
	}

	/**
	 * 根据命名删除对象
	 *
	 * @param key
	 * @return
	 * @throws CachedException
	 */
	public boolean delObject(String key) throws CachedException{
		boolean bool = false;
		Jedis _jedis = null;
		if(null != key && !"".equals(key.trim()))
			try{
				_jedis = jedisPool.getResource();
				long l =_jedis.del(key.getBytes());
				bool = l > 0;
			}catch(Exception ex){
				throw new CachedException("delete Exception",ex.fillInStackTrace());
			}finally{
				if(_jedis != null) _jedis.close();
			}
		else
			throw new CachedException("delete key is blank");
		return bool;
	}

	/**
	 * 将哈希表key中的域field的值设为value:如果key不存在，一个新的哈希表被创建；如果域field已经存在于哈希表中，旧值保持不变。
	 * @param key
	 * @param field
	 * @param value
	 * @return
	 * @throws CachedException
	 */
	public boolean hsetObject(String key, String field ,byte[] value) throws CachedException {
		boolean bool = false;
		Jedis _jedis = null;
		if(null != key && !"".equals(key.trim()))
		try{
			_jedis = jedisPool.getResource();
			long rtn =_jedis.hsetnx(key.getBytes(), field.getBytes(), value);
			// HSETNX replies 1 for a new field and 0 when the field existed and was left
			// unchanged; both count as success, so true does not mean the value was written.
			bool = 1L == rtn || 0L == rtn;
		}catch(Exception ex){
			throw new CachedException("hsetObject Exception",ex.fillInStackTrace());
		}finally{
			if(_jedis != null) _jedis.close();
		}
		else
		throw new CachedException("hsetObject key is blank");
		return bool;
	}

	/**
	 * 将hash中的域field的值设为value，并设置过期时间
	 * @param key
	 * @param field
	 * @param value
	 * @param expire 单位为毫秒
	 * @return
	 * @throws CachedException
	 */
	public boolean hsetObject(String key, String field ,byte[] value, long expire) throws CachedException {
		boolean bool = false;
		Jedis _jedis = null;
		if(null != key && !"".equals(key.trim()))
		try{
			_jedis = jedisPool.getResource();
			long rtn =_jedis.hsetnx(key.getBytes(), field.getBytes(), value);
			bool = 1L == rtn || 0L == rtn;
			if (bool) {
				// The expiry applies to the whole hash and is reset on every call, even when the
				// field already existed, so calling this every 5 s with 10000 ms keeps all fields
				// alive.
				_jedis.pexpire(key.getBytes(),expire);
			}
		}catch(Exception ex){
			throw new CachedException("hsetObject Exception",ex.fillInStackTrace());
		}finally{
			if(_jedis != null) _jedis.close();
		}
		else
		throw new CachedException("hsetObject key is blank");
		return bool;
	}

	/**
	 * 一次设置hash中多个域的值
	 * @param key
	 * @param hash
	 * @return
	 * @throws CachedException
	 */
	public boolean hmsetObject(String key, Map<byte[],byte[]> hash) throws CachedException {
		boolean bool = false;
		Jedis _jedis = null;
		if(null != key && !"".equals(key.trim()))
			try{
				_jedis = jedisPool.getResource();
				// Success is set only from HMSET not throwing; its reply is not inspected, and an
				// empty map makes Redis reject the command.
				_jedis.hmset(key.getBytes(), hash);
				bool = true;
			}catch(Exception ex){
				throw new CachedException("hmsetObject Exception",ex.fillInStackTrace());
			}finally{
				if(_jedis != null) _jedis.close();
			}
		else
			throw new CachedException("hmsetObject key is blank");
		return bool;
	}


	/**
	 * 一次设置hash中多个域的值,并且设置过期时间
	 * @param key
	 * @param hash
	 * @param expire
	 * @return
	 * @throws CachedException
	 */
	public boolean hmsetObject(String key, Map<byte[],byte[]> hash,long expire) throws CachedException {
		boolean bool = false;
		Jedis _jedis = null;
		if(null != key && !"".equals(key.trim()))
			try{
				_jedis = jedisPool.getResource();
				_jedis.hmset(key.getBytes(), hash);
				// A separate command: if it fails, the fields stay written without the new expiry
				// and the call still throws CachedException.
				_jedis.pexpire(key.getBytes(),expire);
				bool = true;
			}catch(Exception ex){
				throw new CachedException("hmsetObject Exception",ex.fillInStackTrace());
			}finally{
				if(_jedis != null) _jedis.close();
			}
		else
			throw new CachedException("hmsetObject key is blank");
		return bool;
	}


	/**
	 * 返回哈希表key中给定域field的值
	 * @param key
	 * @param field
	 * @return
	 * @throws CachedException
	 */
	public byte[] hgetObject(String key, String field) throws CachedException {
		byte[] obj = null;
		Jedis _jedis = null;
		if(null != key && !"".equals(key.trim()))
			try{
				_jedis = jedisPool.getResource();
				// A null field fails in getBytes and is wrapped; an absent key or field leaves the
				// result null.
				if (_jedis.hexists(key.getBytes(),field.getBytes())){
					obj = _jedis.hget(key.getBytes(),field.getBytes());
				}
			}catch(Exception ex){
				throw new CachedException("hgetObject Exception",ex.fillInStackTrace());
			}finally{
				if(_jedis != null) _jedis.close();
			}
		else
			throw new CachedException("hgetObject key is blank");
		return obj;
	}

	/**
	 * 删除哈希表key中的一个或多个指定域，不存在的域将被忽略
	 * @param key
	 * @param fields
	 * @return
	 * @throws CachedException
	 */
	public boolean hdelObject(String key, byte[]... fields) throws CachedException {
		boolean bool = false;
		Jedis _jedis = null;
		if(null != key && !"".equals(key.trim()))
			try{
				_jedis = jedisPool.getResource();
					long rtn = _jedis.hdel(key.getBytes(),fields);
					// HDEL returns the number of fields removed, which is never negative, so any
					// call that does not throw returns true.
					bool = rtn >= 0L;
			}catch(Exception ex){
				throw new CachedException("hdelObject Exception",ex.fillInStackTrace());
			}finally{
				if(_jedis != null) _jedis.close();
			}
		else
			throw new CachedException("hdelObject key is blank");
		return bool;
	}


}
