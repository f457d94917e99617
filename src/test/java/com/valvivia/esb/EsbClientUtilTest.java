/*
 * Runs EsbClientUtil against a local EsbServer, which is started once for the whole class on a
 * free port and shared by every test. The tests check the raw JSON reply, the parsed object, a
 * signature mismatch, and the decoding of a reply whose Content-Type names no charset.
 */
package com.valvivia.esb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class EsbClientUtilTest {
	private static HttpServer server;
	private static String port;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the OS pick a free port. The real port is read back and passed to each call
		// as a string.
		server = EsbServer.start(0, "secret");
		port = String.valueOf(server.getAddress().getPort());
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@Test
	public void forStringReturnsAnswerWithDataIntact() throws Exception {
		// The Chinese text in Data checks that UTF-8 survives the round trip. The server echoes
		// Method, ReqCode and Data, and ReqCode comes back as WB_1001 for business id 1001.
		String answer = EsbClientUtil.callESBMethodForString("secret", "key", "1001", "{\"name\":\"订单\"}", "order.query", "127.0.0.1", port);
		assertEquals("{\"success\":true,\"resultMsg\":\"order.query WB_1001 {\\\"name\\\":\\\"订单\\\"}\"}", answer);
	}

	@Test
	public void forObjectParsesResponse() throws Exception {
		EsbResponse response = EsbClientUtil.callESBMethodForObject("secret", "key", "1001", "{}", "order.query", "127.0.0.1", port);
		assertTrue(response.isSuccess());
		assertEquals("order.query WB_1001 {}", response.getResultMsg());
	}

	@Test
	public void wrongSecretGivesSignError() throws Exception {
		// The server verifies with "secret", so a request signed with "wrong" must give success
		// false.
		EsbResponse response = EsbClientUtil.callESBMethodForObject("wrong", "key", "1001", "{}", "order.query", "127.0.0.1", port);
		assertFalse(response.isSuccess());
		assertEquals("sign error", response.getResultMsg());
	}

	@Test
	public void forStringReadsUtf8WhenNoCharsetIsGiven() throws Exception {
		// This bare server sends no Content-Type header, so the client has to pick UTF-8 itself to
		// read the Chinese text unchanged.
		HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		plain.createContext("/api", exchange -> {
			byte[] bytes = "{\"resultMsg\":\"订单\"}".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		plain.start();
		try {
			assertEquals("{\"resultMsg\":\"订单\"}", EsbClientUtil.callESBMethodForString("secret", "key", "1001", "{}", "order.query", "127.0.0.1", String.valueOf(plain.getAddress().getPort())));
		} finally {
			plain.stop(0);
		}
	}
}
