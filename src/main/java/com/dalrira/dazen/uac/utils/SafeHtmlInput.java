/*
 * Passes non-empty input through one shared HTMLFilter built with false; null or empty input
 * returns an empty string rather than null.
 */
package com.dalrira.dazen.uac.utils;

import com.dalrira.dazen.uac.utils.xsshtmlfilter.HTMLFilter;

public class SafeHtmlInput {
	private static HTMLFilter vFilter = new HTMLFilter(false);

	public static String cleanHtmlInput(String dirtyInput) {
		String cleanHtmlText = "";
		if (null != dirtyInput && !dirtyInput.isEmpty()) {
			cleanHtmlText = vFilter.filter(dirtyInput);
		}

		return cleanHtmlText;
	}
}
