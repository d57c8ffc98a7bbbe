/*
 * A status code and its message, one entry of an action's "status_code" list.
 */
package com.vellelia.truelifelogin.utils;

public class StatusCodes {

	private String code;
	private String msg;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
