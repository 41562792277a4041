package com.zalravo.wherelive.vo;

import android.content.Context;

import com.zalravo.wherelive.util.DateUtil;

/**
 * One line of the live log: its message and when it was written; an error line carries its
 * exception.
 */
public class LiveLogVo {
	private String message;
	private long regDate;
	private Exception exception;

	public LiveLogVo(String message, long regDate) {
		this.message = message;
		this.regDate = regDate;
	}

	public String getMessage() {
		return message;
	}

	public long getRegDate() {
		return regDate;
	}

	public Exception getException() {
		return exception;
	}

	/** A watch-link line is its own URL. */
	public String getWatchUri() {
		return message;
	}

	public String toString(Context context) {
		return DateUtil.getAPMTime(context, regDate) + " " + message;
	}
}
