package com.dalrira.dazen.uac.utils.mqclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.ServerSocket;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Test;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

public class MQClientUtilsTest {

	/**
	 * The nanosecond stamp keeps names apart from those of earlier runs on the same broker.
	 */
	private static final String PREFIX = "mqclient-utils-test." + System.nanoTime() + ".";
	private static final List<String> names = new ArrayList<String>();

	/**
	 * The exchange and the queue share one name. The name is recorded for deleteQueues even when
	 * getInstance later fails.
	 */
	private static MQClientConfig config(String name, int confver) {
		names.add(PREFIX + name);
		MQClientConfig config = new MQClientConfig();
		config.setMqDefaultHost("127.0.0.1");
		config.setMqDefaultPort(5672);
		config.setMqUserName("guest");
		config.setMqPassword("guest");
		config.setExchange("direct");
		config.setExchangeName(PREFIX + name);
		config.setQueueName(PREFIX + name);
		config.setConfver(confver);
		return config;
	}

	private static void send(MQClientUtils client, String... messages) throws Exception {
		for (String message : messages) {
			client.SendMsgToMQ(message.getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * Waits for a message, reads its bytes and then deletes it, so that the next call sees the
	 * following message. With "one" and "two" this yields them in send order.
	 */
	private static String receive(MQClientUtils client) throws Exception {
		client.WaitMsgFromMQ();
		String message = new String(client.ReadMsgFromMQ_bytes(), StandardCharsets.UTF_8);
		client.DelMsgFromMQ();
		return message;
	}

	@AfterClass
	public static void deleteQueues() throws Exception {
		ConnectionFactory factory = new ConnectionFactory();
		factory.setHost("127.0.0.1");
		try (Connection conn = factory.newConnection()) {
			Channel chan = conn.createChannel();
			for (String name : names) {
				chan.queueDelete(name);
				chan.exchangeDelete(name);
			}
		}
	}

	/**
	 * The 20 second timeout stops a test that waits for a message that never comes.
	 */
	@Test(timeout = 20000)
	public void sendsReceivesAndAcknowledgesInOrder() throws Exception {
		MQClientUtils client = MQClientUtils.getInstance(config("order", 1));
		send(client, "one", "two");
		assertEquals("one", receive(client));
		assertEquals("two", receive(client));
	}

	@Test(timeout = 20000)
	public void higherVersionDeliversEveryLaterMessageToTheNewClient() throws Exception {
		MQClientUtils first = MQClientUtils.getInstance(config("ver", 1));
		MQClientUtils second = MQClientUtils.getInstance(config("ver", 2));
		assertNotSame(first, second);
		// All four messages go through the version 2 client, and each must come back to it in
		// order.
		send(second, "m1", "m2", "m3", "m4");
		for (String expected : new String[] {"m1", "m2", "m3", "m4"}) {
			assertEquals(expected, receive(second));
		}
	}

	@Test(timeout = 20000)
	public void rebuildThatCannotConnectIsTriedAgainOnTheNextCall() throws Exception {
		MQClientUtils.getInstance(config("down", 1));
		MQClientConfig unreachable = config("down", 2);
		try (ServerSocket socket = new ServerSocket(0)) {
			// The socket is closed before use, so nothing listens on that port and connecting
			// fails with IOException.
			unreachable.setMqDefaultPort(socket.getLocalPort());
		}
		try {
			MQClientUtils.getInstance(unreachable);
			fail();
		} catch (IOException e) {
		}
		// Version 3 with the reachable broker must work, which shows the failed version 2 did not
		// block later rebuilds.
		MQClientUtils client = MQClientUtils.getInstance(config("down", 3));
		send(client, "back");
		assertEquals("back", receive(client));
	}

	@Test(timeout = 20000)
	public void recreatedClientStillReceives() throws Exception {
		MQClientUtils client = MQClientUtils.getInstance(config("recreate", 1));
		client.reCreateInstance();
		send(client, "after");
		assertEquals("after", receive(client));
	}

	@Test(expected = IllegalArgumentException.class)
	public void refusesEmptyMessage() throws Exception {
		// A zero-length message must be refused with IllegalArgumentException.
		MQClientUtils.getInstance(config("empty", 1)).SendMsgToMQ(new byte[0]);
	}

	@Test(expected = IllegalArgumentException.class)
	public void refusesConfigWithoutAddress() throws Exception {
		MQClientConfig config = config("noaddress", 1);
		// An empty host must make getInstance refuse the config with IllegalArgumentException.
		config.setMqDefaultHost("");
		MQClientUtils.getInstance(config);
	}
}
