package com.dalrira.dazen.uac.utils;

import java.util.Date;

public class CommonUtils {

	/**
	 * Returns the date's time in epoch milliseconds, the unit RedisUtils hands to PEXPIREAT.
	 */
	public static long date2unixtime(Date date) {
		return date.getTime();
	}
}
