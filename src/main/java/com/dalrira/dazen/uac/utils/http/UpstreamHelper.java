package com.dalrira.dazen.uac.utils.http;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.protocol.HTTP;

public class UpstreamHelper {
	
	private static final CloseableHttpClient client = HttpClients.createDefault();
	
	/**
	 * Sends the request to the host of its absolute URI, or of its Host header when the URI is
	 * relative, and returns that host's response with its body already read. Returns null when the
	 * request can't be sent; callers must handle a null response.
	 */
	public HttpResponse upstream(HttpRequest req) {
		HttpResponse resp = null;
		
		try {
			HttpHost target = URIUtils.extractHost(new URI(req.getRequestLine().getUri()));
			if (null == target && req.containsHeader(HTTP.TARGET_HOST)) {
				target = HttpHost.create(req.getFirstHeader(HTTP.TARGET_HOST).getValue());
			}
			req.removeHeaders(HTTP.CONTENT_LEN);
			req.removeHeaders(HTTP.TRANSFER_ENCODING);
			// The body is read before the connection goes back to the pool, so the response
			// stays readable after it is closed.
			try (CloseableHttpResponse r = client.execute(target, req)) {
				if (null != r.getEntity()) {
					r.setEntity(new BufferedHttpEntity(r.getEntity()));
				}
				resp = r;
			}
		} catch (IOException | URISyntaxException e) {
			resp = null;
		}
		return resp;
	}
}
