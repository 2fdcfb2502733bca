/*
 * Wraps a RabbitMQ connection, channel and queueing consumer for one queue, keeping one shared
 * client per queue alias in a static map, along with the configuration version it was built from.
 * getInstance builds a client on first use and rebuilds it when a higher version arrives; building
 * connects, declares and binds the exchange and queue, and starts consuming. Callers then call
 * WaitMsgFromMQ, read the body with ReadMsgFromMQ_bytes and acknowledge with DelMsgFromMQ, all
 * working on the last delivery stored in the client.
 */
package com.dalrira.dazen.uac.utils.mqclient;

import com.rabbitmq.client.Address;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.ConsumerCancelledException;
import com.rabbitmq.client.MessageProperties;
import com.rabbitmq.client.QueueingConsumer;
import com.rabbitmq.client.ShutdownSignalException;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeoutException;

import org.apache.commons.lang3.StringUtils;

public class MQClientUtils {
	
	private String _queueAlice = "";
	private MQClientConfig _mqclientConfig = null;
	private Connection conn = null;
	private Channel chan = null;
	private QueueingConsumer consu = null;
	private QueueingConsumer.Delivery deliv = null;
	private static Boolean createNew = false;
	private static ConcurrentMap<String, MQClientUtils> _mqclientmaps  = new ConcurrentHashMap<String, MQClientUtils>();
	private static ConcurrentMap<String, Integer> _mqclientconfver  = new ConcurrentHashMap<String, Integer>();
	
	private MQClientUtils() {
	}
	
	/**
	 * Connects at once; a failure in createInstance propagates, so the caller never puts the
	 * object into the map.
	 */
	private MQClientUtils(MQClientConfig mqConfig, boolean update) throws IOException {
		_mqclientConfig = mqConfig;
		_queueAlice = mqConfig.getQueueAlice();
		this.createInstance(update);
	}
	
	public static synchronized MQClientUtils getInstance(MQClientConfig mqConfig) throws IOException {
		if(null == mqConfig) {
			throw new IllegalArgumentException("arg1 is null!");
		}else if(null == mqConfig.getMqAddress() || 1 > mqConfig.getMqAddress().length) {
			throw new IllegalArgumentException("mqAddress is invalid!");
		}
		
		// Clients are keyed by alias, so configs sharing an alias share one client, and its
		// settings stay until a higher version comes.
		String queueAlice = mqConfig.getQueueAlice();
		if(!_mqclientmaps.containsKey(queueAlice)) {
			synchronized(createNew) {			
				if(!_mqclientmaps.containsKey(queueAlice)) {
					_mqclientmaps.put(queueAlice, new MQClientUtils(mqConfig, false));
				}
			}
		}else {
			int confver = mqConfig.getConfver();
			// No version is recorded after a rebuild failed. That counts as lower than any, so the
			// client is built again.
			int mqclientver =  _mqclientconfver.getOrDefault(queueAlice, Integer.MIN_VALUE);
			// Recorded 1 with config 2 triggers a rebuild, while 2 with 2 reuses the client; the
			// check is repeated under the lock so only one thread rebuilds.
			if(mqclientver < confver) {
				synchronized(createNew) {
					if(_mqclientconfver.getOrDefault(queueAlice, Integer.MIN_VALUE) < confver) {
						// Removed before construction because createInstance records a version
						// only when none is present; without this the old version would stay and
						// every later call would rebuild again.
						_mqclientconfver.remove(queueAlice);
						MQClientUtils old = _mqclientmaps.replace(queueAlice, new MQClientUtils(mqConfig, true));						
						// Closing the replaced client's connection returns its unacknowledged
						// deliveries to the queue, for the new client.
						old.conn.abort();
						old = null;
					}
				}
			}
		}
		
		return _mqclientmaps.get(queueAlice);
	}
	
	/**
	 * Rebuilds this client in place under its own lock; the recorded version is kept because the
	 * alias already has one.
	 */
	public synchronized boolean reCreateInstance() throws IOException {
		this.createInstance(true);
		return true;
	}
	
	private void createInstance(boolean remove) throws IOException {
		if(remove) {
			// Errors from closing the channel are swallowed so the connection is still closed;
			// errors from closing the connection propagate.
			consu = null; //close consumer
			if(null != chan && chan.isOpen()) {
				try {
					chan.close();  //close channel
				}catch (Exception e) {
				}finally {
					chan = null;
				}
			}
			if(null != conn && conn.isOpen()) {
				conn.close();  //close connect
				conn = null;
			}
		}
		
		ConnectionFactory factory = new ConnectionFactory();
		if (StringUtils.isNotBlank(_mqclientConfig.getMqUserName())) {
			factory.setUsername(_mqclientConfig.getMqUserName());
		}
		if (!StringUtils.isEmpty(_mqclientConfig.getMqPassword())) {
			factory.setPassword(_mqclientConfig.getMqPassword());
		}
		if(!StringUtils.isEmpty(_mqclientConfig.getMqVirtualHost())) {
			factory.setVirtualHost(_mqclientConfig.getMqVirtualHost());
		}
		factory.setConnectionTimeout(_mqclientConfig.getMqSoConnTout());
		
		// entries are "host" or "host:port"; the default port is used when none is given
		Address[] address = null;
		if( 0 < _mqclientConfig.getMqAddress().length) {
			address = new Address[_mqclientConfig.getMqAddress().length];
			String[] hosts = _mqclientConfig.getMqAddress();
			for(int i = 0; i < _mqclientConfig.getMqAddress().length; i++) {
				String[] host = hosts[i].split(":");
				// A non-numeric port makes Integer.parseInt throw NumberFormatException out of
				// this method.
				address[i] = new Address(host[0], (host.length > 1 ? Integer.parseInt(host[1]) : _mqclientConfig.getMqDefaultPort()));
			}
		}
		if(null != address && 0 < address.length) {
			boolean retry = false;
			// keep retrying every 5 seconds until the connection succeeds or the thread is interrupted
			do{
				try {
					conn = factory.newConnection(address);
					retry = false;
				}catch (TimeoutException te) {
					try {
						Thread.sleep(5000);
					}catch (InterruptedException re) {
						Thread.currentThread().interrupt();
						throw new InterruptedIOException("interrupted while waiting to connect again");
					}
					retry = true;
				}
			}while(retry);
			factory = null;
			
			chan = conn.createChannel();
			// The config's exchange field is passed as the exchange type. The queue is declared
			// non-durable, non-exclusive and not auto-deleted, then bound with the routing key.
			chan.exchangeDeclare(_mqclientConfig.getExchangeName(), _mqclientConfig.getExchange());
			chan.queueDeclare(_mqclientConfig.getQueueName(), false, false, false, null);
			chan.queueBind(_mqclientConfig.getQueueName(), _mqclientConfig.getExchangeName(), _mqclientConfig.getRoutingName());
			// A prefetch of one means the broker sends the next message only after the current one
			// is acknowledged, when manual acknowledgement is used.
			chan.basicQos(1);
			consu = new QueueingConsumer(chan); 
			chan.basicConsume(_mqclientConfig.getQueueName(), _mqclientConfig.isAutoAck(), consu);
			if(!_mqclientconfver.containsKey(_queueAlice)) {
				_mqclientconfver.put(_queueAlice, _mqclientConfig.getConfver());
			}
			return;
		}else {
			throw new IOException("address must be set!");
		}
	}

	public QueueingConsumer.Delivery WaitMsgFromMQ() throws InterruptedException, ShutdownSignalException, ConsumerCancelledException {
		// Blocks until a message arrives and keeps it, so the read and acknowledge calls that
		// follow refer to this delivery.
		deliv = consu.nextDelivery();
		return deliv;
	}
	
	public void DelMsgFromMQ() throws IOException {
		if(!this._mqclientConfig.isAutoAck()) {
			// Acknowledges only the stored delivery's tag, not earlier ones; with autoAck on there
			// is nothing to acknowledge.
			chan.basicAck(deliv.getEnvelope().getDeliveryTag(), false);
		}
	}
	
	public byte[] ReadMsgFromMQ_bytes() {
		return deliv.getBody();
	}
	
	public void SendMsgToMQ(byte[] msg)  throws IOException {
		if(null == msg || 1 > msg.length) {
			throw new IllegalArgumentException("msg is empty!");
		}
		// Publishes to the configured exchange with the routing key and a plain-text content type.
		chan.basicPublish(_mqclientConfig.getExchangeName(), _mqclientConfig.getRoutingName(), MessageProperties.TEXT_PLAIN, msg);
		return;
	}
	
}
