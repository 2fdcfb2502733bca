/*
 * Stand-in for the outside XSS filter library's HTMLFilter, which no registry here serves. It holds
 * only what SafeHtmlInput calls and hands the cleaning on to jsoup's Jsoup.clean with the basic
 * safelist: scripts, event attributes and unsafe links go, text and basic tags such as <b> stay.
 */
package com.dalrira.dazen.uac.utils.xsshtmlfilter;

import org.jsoup.Jsoup;
import org.jsoup.safety.Safelist;

public class HTMLFilter {

	/**
	 * The flag SafeHtmlInput passes has no effect on this stand-in.
	 */
	public HTMLFilter(boolean flag) {
	}

	public String filter(String input) {
		return Jsoup.clean(input, Safelist.basic());
	}
}
