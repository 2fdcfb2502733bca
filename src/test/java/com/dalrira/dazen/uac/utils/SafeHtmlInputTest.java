/*
 * Checks that SafeHtmlInput strips a script block and an event attribute while keeping tags and
 * text, and that it turns empty or null input into "".
 */
package com.dalrira.dazen.uac.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SafeHtmlInputTest {

	@Test
	public void removesScriptAndEventAttributeAndKeepsText() {
		assertEquals("<b>hi</b> there", SafeHtmlInput.cleanHtmlInput("<b onclick=\"steal()\">hi</b><script>alert(1)</script> there"));
		assertEquals("", SafeHtmlInput.cleanHtmlInput(""));
		assertEquals("", SafeHtmlInput.cleanHtmlInput(null));
	}
}
