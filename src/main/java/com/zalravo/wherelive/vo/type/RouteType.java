package com.zalravo.wherelive.vo.type;

/** The backend's routes: the path segment before the action. */
public enum RouteType {
	AirTube("airtube");

	private final String path;

	RouteType(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
