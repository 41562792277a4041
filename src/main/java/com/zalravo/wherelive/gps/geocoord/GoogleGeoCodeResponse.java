package com.zalravo.wherelive.gps.geocoord;

/**
 * The Geocoding API's JSON answer; field names are its keys.
 */
public class GoogleGeoCodeResponse {
	private String status;
	private Results[] results;

	public String getStatus() {
		return status;
	}

	public Results[] getResults() {
		return results;
	}
}
