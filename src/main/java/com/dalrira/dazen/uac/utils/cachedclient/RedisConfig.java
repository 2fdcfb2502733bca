package com.dalrira.dazen.uac.utils.cachedclient;

/**
 * Holds the server and pool settings for one RedisUtils instance.
 */
public class RedisConfig {

	private String cachedAlice = "";
	private int confver = 1;
	private String[] servers = {"127.0.0.1:6379"};
	private int socketTO = 2000;
	private String password = null;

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
	 * Each entry is "host:port"; single-node operations use the last one.
	 */
	public String[] getServers() {
		return servers;
	}

	public void setServers(String[] servers) {
		this.servers = servers;
	}

	/**
	 * Socket timeout in milliseconds.
	 */
	public int getSocketTO() {
		return socketTO;
	}

	public void setSocketTO(int socketTO) {
		this.socketTO = socketTO;
	}

	/**
	 * An empty password reads as null, so that no AUTH is sent.
	 */
	public String getPassword() {
		if(null == password || 1 > password.length()) {
			return null;
		}
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
