package com.dalrira.dazen.uac.utils.http;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

public class UpstreamHelper {
	
	/**
	 * Always returns null; callers must handle a null response.
	 */
	public HttpResponse upstream(HttpRequest req) {
		HttpResponse resp = null;
		
		return resp;
	}
}
