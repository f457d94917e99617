/*
 * A read-only holder for an ESB reply's success flag and message.
 */
package com.valvivia.esb;

/**
 * ESB返回结果
 */
public class EsbResponse {
	private boolean success;
	private String resultMsg;

	public boolean isSuccess() {
		return success;
	}

	public String getResultMsg() {
		return resultMsg;
	}
}
