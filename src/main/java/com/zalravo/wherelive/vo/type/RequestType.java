package com.zalravo.wherelive.vo.type;

/** How a backend request body is encoded. */
public enum RequestType {
	JSON("application/json; charset=utf-8");

	private final String contentType;

	RequestType(String contentType) {
		this.contentType = contentType;
	}

	public String getContentType() {
		return contentType;
	}
}
