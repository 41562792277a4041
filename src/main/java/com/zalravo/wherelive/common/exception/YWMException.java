package com.zalravo.wherelive.common.exception;

/**
 * The app's checked exception: a backend request or a file operation that failed.
 */
public class YWMException extends Exception {

	public YWMException(String message) {
		super(message);
	}

	public YWMException(String message, Throwable cause) {
		super(message, cause);
	}
}
