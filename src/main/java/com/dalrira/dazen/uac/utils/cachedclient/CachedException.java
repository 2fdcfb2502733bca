/*
 * Checked exception that the cache wrapper throws for blank keys, carrying a message and
 * optionally a cause.
 */
package com.dalrira.dazen.uac.utils.cachedclient;

public class CachedException extends Exception {
	private static final long serialVersionUID = 1L;

	public CachedException(String message) {
		super(message);
	}

	public CachedException(String message, Throwable throwable) {
		super(message, throwable);
	}
}
