/*
 * Serves /api on loopback. It rebuilds the sorted parameter map from the form body without Sign,
 * and it answers JSON with status 200 whether or not the signature matches.
 */
package com.valvivia.esb;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * ESB的替身（stand-in），仅供测试与示例使用，不转发给任何业务系统：
 * 接收POST /api的UTF-8表单，取出Sign，用ApiSignUtil.md5Signature和自己的AppSecret重新计算并比对，
 * 相符时返回success=true及由Method、ReqCode、Data组成的resultMsg，不符时返回success=false和"sign error"。
 */
public class EsbServer {
	/**
	 * 在127.0.0.1上启动替身ESB
	 * @param port 端口号，0表示任一空闲端口
	 * @param appSecret AppSecret
	 */
	public static HttpServer start(int port, final String appSecret) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/api", exchange -> {
			TreeMap<String, String> params = new TreeMap<String, String>();
			String body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
			for (NameValuePair pair : URLEncodedUtils.parse(body, StandardCharsets.UTF_8)) {
				params.put(pair.getName(), pair.getValue());
			}
			String sign = params.remove("Sign");
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			try {
				boolean success = ApiSignUtil.md5Signature(params, appSecret).equals(sign);
				result.put("success", success);
				result.put("resultMsg", success ? params.get("Method") + " " + params.get("ReqCode") + " " + params.get("Data") : "sign error");
			} catch (Exception e) {
				throw new IOException(e);
			}
			byte[] bytes = EsbClientUtil.GSON.toJson(result).getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		HttpServer server = start(Integer.parseInt(args[0]), args[1]);
		System.out.println("ESB stand-in listening on http://127.0.0.1:" + server.getAddress().getPort() + "/api");
	}
}
