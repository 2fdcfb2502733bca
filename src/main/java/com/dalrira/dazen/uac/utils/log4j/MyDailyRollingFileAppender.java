/*
 * Accepts an event only when its level equals the threshold exactly, or any event when no
 * threshold is set.
 */
package com.dalrira.dazen.uac.utils.log4j;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Priority;

public class MyDailyRollingFileAppender extends DailyRollingFileAppender {
	public boolean isAsSevereAsThreshold(Priority priority) {
		return ((this.threshold == null) || (priority.equals(this.threshold)));
	}
}
