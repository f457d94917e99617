package com.valvivia.esb;

/**
 * 示例：参数为 ESB_IP ESB_PORT APPKEY APPSECRET BUSINESSID METHOD JSON_DATA
 */
public class Example {
	public static void main(String[] args) throws Exception {
		// Arguments are reordered into the call's order: secret, key, business id, data, method,
		// IP, port.
		EsbResponse response = EsbClientUtil.callESBMethodForObject(args[3], args[2], args[4], args[6], args[5], args[0], args[1]);
		System.out.println("success: " + response.isSuccess());
		System.out.println("resultMsg: " + response.getResultMsg());
	}
}
