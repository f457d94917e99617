/*
 * Pins md5Signature to a fixed hash for two parameters put in out of order; the TreeMap sorts
 * them, so the signed text is secreta1b2secret.
 */
package com.valvivia.esb;

import static org.junit.Assert.assertEquals;

import java.util.TreeMap;

import org.junit.Test;

public class ApiSignUtilTest {
	@Test
	public void signsSecretSortedParamsSecret() throws Exception {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("b", "2");
		params.put("a", "1");
		assertEquals("EF167E92ADF3BE61F2192007397AB205", ApiSignUtil.md5Signature(params, "secret"));
	}
}
