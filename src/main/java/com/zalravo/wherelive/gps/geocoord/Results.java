package com.zalravo.wherelive.gps.geocoord;

/**
 * One result of the Geocoding API; field names are its JSON keys.
 */
public class Results {
	private String formatted_address;
	private AddressComponent[] address_components;

	public String getFormatted_address() {
		return formatted_address;
	}

	public AddressComponent[] getAddress_components() {
		return address_components;
	}

	public static class AddressComponent {
		private String long_name;
		private String short_name;

		public String getShort_name() {
			return short_name;
		}
	}
}
