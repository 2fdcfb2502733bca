package com.dalrira.dazen.uac.utils.cachedclient;

import com.whalin.MemCached.SockIOPool;

/**
 * Holds the server and pool settings for one MemCachedUtils instance.
 */
public class MemCachedConfig {

	private String cachedAlice = "";
	private int confver = 1;
	private String[] servers = {"127.0.0.1:11211"};
	private String[] weights = new String[0];
	private Integer defaultWeight = 1;
	private int initConn = 5;
	private int minConn = 5;
	private int maxConn = 250;
	private int maxIdle = (6 * 60 * 60 * 1000);
	private long maintSleep = 30 * 1000;
	private int socketTO = 3000;
	private int socketConnectTO = 3000;
	private int hashingAlg = SockIOPool.NATIVE_HASH;
	private String defaultEncoding = "UTF-8";

	public String getCachedAlice() {
		return cachedAlice;
	}

	public void setCachedAlice(String cachedAlice) {
		this.cachedAlice = cachedAlice;
	}

	public int getConfver() {
		return confver;
	}

	public void setConfver(int confver) {
		this.confver = confver;
	}

	/**
	 * Each entry is "host:port".
	 */
	public String[] getServers() {
		return servers;
	}

	public void setServers(String[] servers) {
		this.servers = servers;
	}

	/**
	 * Weights of the first servers, in order; never null.
	 */
	public String[] getWeights() {
		if(null == weights) {
			return new String[0];
		}
		return weights;
	}

	public void setWeights(String[] weights) {
		this.weights = weights;
	}

	/**
	 * Weight of each server that has no configured weight.
	 */
	public Integer getDefaultWeight() {
		return defaultWeight;
	}

	public void setDefaultWeight(Integer defaultWeight) {
		this.defaultWeight = defaultWeight;
	}

	public int getInitConn() {
		return initConn;
	}

	public void setInitConn(int initConn) {
		this.initConn = initConn;
	}

	public int getMinConn() {
		return minConn;
	}

	public void setMinConn(int minConn) {
		this.minConn = minConn;
	}

	public int getMaxConn() {
		return maxConn;
	}

	public void setMaxConn(int maxConn) {
		this.maxConn = maxConn;
	}

	/**
	 * Milliseconds a connection may stay idle.
	 */
	public int getMaxIdle() {
		return maxIdle;
	}

	public void setMaxIdle(int maxIdle) {
		this.maxIdle = maxIdle;
	}

	/**
	 * Milliseconds between runs of the pool's maintenance thread.
	 */
	public long getMaintSleep() {
		return maintSleep;
	}

	public void setMaintSleep(long maintSleep) {
		this.maintSleep = maintSleep;
	}

	/**
	 * Socket read timeout in milliseconds.
	 */
	public int getSocketTO() {
		return socketTO;
	}

	public void setSocketTO(int socketTO) {
		this.socketTO = socketTO;
	}

	/**
	 * Socket connect timeout in milliseconds.
	 */
	public int getSocketConnectTO() {
		return socketConnectTO;
	}

	public void setSocketConnectTO(int socketConnectTO) {
		this.socketConnectTO = socketConnectTO;
	}

	/**
	 * One of SockIOPool's hashing constants.
	 */
	public int getHashingAlg() {
		return hashingAlg;
	}

	public void setHashingAlg(int hashingAlg) {
		this.hashingAlg = hashingAlg;
	}

	public String getDefaultEncoding() {
		return defaultEncoding;
	}

	public void setDefaultEncoding(String defaultEncoding) {
		this.defaultEncoding = defaultEncoding;
	}
}
