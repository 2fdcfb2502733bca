/*
 * Checks that UpstreamHelper sends a request to the host it names and hands back the response. A
 * local HttpServer on a free port replies 201 with the method, URI and body it received, so each
 * assertion can see what reached the server.
 */
package com.dalrira.dazen.uac.utils.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class UpstreamHelperTest {

	private HttpServer server;
	private String base;

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The whole request body is read before replying, so the echo holds all of it.
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = exchange.getRequestBody()) {
				byte[] buff = new byte[1024];
				for (int n; (n = in.read(buff)) != -1;) {
					body.write(buff, 0, n);
				}
			}
			// An empty body leaves a trailing space, as in "GET /items?id=1 ".
			byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(201, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
		base = "127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void sendsGetAndPostUpstreamAndReturnsTheResponse() throws Exception {
		HttpResponse get = new UpstreamHelper().upstream(new BasicHttpRequest("GET", "http://" + base + "/items?id=1"));
		assertEquals(201, get.getStatusLine().getStatusCode());
		assertEquals("GET /items?id=1 ", EntityUtils.toString(get.getEntity()));

		BasicHttpEntityEnclosingRequest post = new BasicHttpEntityEnclosingRequest("POST", "http://" + base + "/items");
		post.setEntity(new StringEntity("name=a"));
		// 6 is the length of "name=a".
		post.addHeader("Content-Length", "6");
		HttpResponse posted = new UpstreamHelper().upstream(post);
		assertEquals(201, posted.getStatusLine().getStatusCode());
		assertEquals("POST /items name=a", EntityUtils.toString(posted.getEntity()));
	}

	@Test
	public void sendsRelativeRequestToItsHostHeader() throws Exception {
		BasicHttpRequest req = new BasicHttpRequest("GET", "/relative");
		req.addHeader("Host", base);
		// A relative URI names no host, so the Host header alone must steer the request to the
		// local server.
		assertEquals("GET /relative ", EntityUtils.toString(new UpstreamHelper().upstream(req).getEntity()));
	}

	@Test
	public void returnsNullWhenNothingListens() throws Exception {
		// The port comes from a socket that is closed again, so nothing listens there. upstream is
		// expected to return null rather than throw.
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		assertNull(new UpstreamHelper().upstream(new BasicHttpRequest("GET", "http://127.0.0.1:" + port + "/")));
	}
}
