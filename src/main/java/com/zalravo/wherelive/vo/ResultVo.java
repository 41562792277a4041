package com.zalravo.wherelive.vo;

/**
 * A backend answer: whether it succeeded, and its JSON body.
 */
public class ResultVo {
	private boolean success;
	private String json;

	public ResultVo(boolean success) {
		this.success = success;
	}

	public ResultVo(boolean success, String json) {
		this.success = success;
		this.json = json;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getJson() {
		return json;
	}
}
