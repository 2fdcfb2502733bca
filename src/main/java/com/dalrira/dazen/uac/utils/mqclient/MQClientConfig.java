/*
 * Holds the settings for one message-queue client: broker credentials, virtual host, addresses,
 * exchange, queue, routing key, acknowledgement mode, a connect timeout and a configuration
 * version. Several getters fall back to other fields. The queue name stands in for an empty alias
 * or routing key, and the default host string stands in for an empty address array.
 */
package com.dalrira.dazen.uac.utils.mqclient;

public class MQClientConfig implements Cloneable{
	
	private String queueAlice = "";
	private boolean enabled = false;
	private int confver = 1;
	private String mqUserName = "";
	private String mqPassword = "";
	private String mqVirtualHost = "";
	private String mqDefaultHost = "";
	private int mqDefaultPort = 0;
	/**
	 * Kept in milliseconds; the default is 60000, while the setter takes seconds and converts
	 * them.
	 */
	private int mqSoConnTout = (1 * 60 * 1000);
	private String[] mqAddress = null;
	private String exchangeName = "";
	private String exchange = "";
	private String queueName = "";
	private String routingName = "";
	private String mqDefaultCharset = "UTF-8";
	private boolean autoAck = false;
	
	/**
	 * Copies with Object.clone, which is shallow, so the mqAddress array is shared with the copy;
	 * since the class implements Cloneable, the catch is not reached.
	 */
	public Object clone() {
		MQClientConfig mqConfig = null;
		try {
			mqConfig = (MQClientConfig)super.clone();
		}catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return mqConfig;
	}
	
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isAutoAck() {
		return autoAck;
	}

	public void setAutoAck(boolean autoAck) {
		this.autoAck = autoAck;
	}

	public String getExchange() {
		return exchange;
	}

	public void setExchange(String exchange) {
		this.exchange = exchange;
	}
	
	public String getQueueName() {
		return queueName;
	}

	public void setQueueName(String queueName) {
		this.queueName = queueName;
	}

	public String getRoutingName() {
		// A null or empty routing key falls back to the queue name, so the queue is bound and
		// published to under its own name.
		if(null == routingName || 1 > routingName.length()) {
			return queueName;
		}
		return routingName;
	}

	public void setRoutingName(String routingName) {
		this.routingName = routingName;
	}
	
	public String getMqDefaultCharset() {
		return mqDefaultCharset;
	}

	public void setMqDefaultCharset(String mqDefaultCharset) {
		this.mqDefaultCharset = mqDefaultCharset;
	}

	public String getExchangeName() {
		return exchangeName;
	}

	public void setExchangeName(String exchangeName) {
		this.exchangeName = exchangeName;
	}

	public String getMqUserName() {
		return mqUserName;
	}

	public void setMqUserName(String mqUserName) {
		this.mqUserName = mqUserName;
	}

	public String getMqPassword() {
		return mqPassword;
	}

	public void setMqPassword(String mqPassword) {
		this.mqPassword = mqPassword;
	}

	public String getMqVirtualHost() {
		return mqVirtualHost;
	}

	public void setMqVirtualHost(String mqVirtualHost) {
		this.mqVirtualHost = mqVirtualHost;
	}
	
	public String getMqDefaultHost() {
		return mqDefaultHost;
	}

	public void setMqDefaultHost(String mqHost) {
		this.mqDefaultHost = mqHost;
	}

	public int getMqDefaultPort() {
		return mqDefaultPort;
	}

	public void setMqDefaultPort(int mqDefaultPort) {
		this.mqDefaultPort = mqDefaultPort;
	}

	public String[] getMqAddress() {
		// A non-empty explicit array wins; otherwise the default host is split on semicolons, e.g.
		// "a:5672;b" gives ["a:5672", "b"]; with neither set an empty array is returned, never
		// null.
		if(null != mqAddress && mqAddress.length >= 1) {
			return mqAddress;
		}else if(null != mqDefaultHost && mqDefaultHost.length() >= 1) {
			return mqDefaultHost.split(";");
		}
		return new String[0];
	}

	public void setMqAddress(String[] mqAddress) {
		this.mqAddress = mqAddress;
	}
	
	public int getConfver() {
		// Negative versions read as 1, so a stored -5 reports 1.
		return confver < 0 ? 1 : confver;
	}

	public void setConfver(int confver) {
		this.confver = confver;
	}
	
	public String getQueueAlice() {
		// The alias keys shared clients; when null or empty, the queue name is used instead.
		if(null == queueAlice || 1 > queueAlice.length()) {
			return queueName;
		}
		return queueAlice;
	}

	public void setQueueAlice(String queueAlice) {
		this.queueAlice = queueAlice;
	}

	public int getMqSoConnTout() {
		return mqSoConnTout;
	}

	public void setMqSoConnTout(int mqSoConnTout) {
		// The argument is in seconds: 600 or more caps at 600000 ms, a negative value becomes
		// 60000 ms, and otherwise it is multiplied by 1000, e.g. 30 gives 30000 and 0 gives 0.
		if(600 <= mqSoConnTout) {
			this.mqSoConnTout = 600000;
		} else if(0 > mqSoConnTout) {
			this.mqSoConnTout = 60000;
		}else {
			this.mqSoConnTout = mqSoConnTout * 1000;
		}
	}
	
}
