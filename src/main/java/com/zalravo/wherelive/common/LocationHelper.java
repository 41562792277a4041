/*
 * Reverse-geocodes a latitude-longitude string through the Google Maps Geocoding web service and
 * parses the JSON reply with Gson into GoogleGeoCodeResponse. translate builds the request URL
 * through createPostUrl and reads the whole body in jsonCoord. It returns null when its argument
 * is null, when UaTools.isNull accepts the body, or when any exception is thrown along the way.
 */
package com.zalravo.wherelive.common;

import com.google.gson.Gson;
import com.zalravo.wherelive.gps.geocoord.GoogleGeoCodeResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

public class LocationHelper {

    private final YWMLog logger = new YWMLog(LocationHelper.class);

    private final String GOOGLE_ADDR2COORD_URL = "https://maps.googleapis.com/maps/api/geocode/json";

    /**
     * Blocking network I/O. Calling this on the Android main thread throws
     * NetworkOnMainThreadException. The reader is closed even if readLine throws.
     */
    private String jsonCoord(final String latlng) throws IOException {
        final String postUrl = createPostUrl(latlng);

        URL url = new URL(postUrl);

        // 联接
        URLConnection connection = url.openConnection();
        BufferedReader in;
        String inputLine;

        in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
        // readLine strips line breaks, so lines are joined without them; the JSON still parses
        // because those breaks are only whitespace.
        String jsonResult = "";
        try {
            while ((inputLine = in.readLine()) != null) {
                jsonResult += inputLine;
            }
        } finally {
            in.close();
        }
        return jsonResult;
    }

    private String createPostUrl(String latlng)
            throws UnsupportedEncodingException {

        Locale locale = Locale.getDefault();
        String strLocale = "en";
        if(locale != null){
            strLocale = locale.getLanguage();
        }

        // latlng goes into the query unencoded, and the language is the default locale's code. For
        // example, a latlng of 37.5,127.0 under a Korean locale gives the query
        // latlng=37.5,127.0&sensor=true&language=ko.
        return String.format("%s?latlng=%s&sensor=true&language=%s",
                GOOGLE_ADDR2COORD_URL, latlng, strLocale);
    }

    public GoogleGeoCodeResponse translate(String latlng) {
        if (latlng == null)
            return null;

        GoogleGeoCodeResponse result = null;
        try {
            String jsonData = jsonCoord(latlng);
            if (!UaTools.isNull(jsonData)) {
                Gson gson = new Gson();
                result = gson.fromJson(jsonData, GoogleGeoCodeResponse.class);
            }
        } catch (Exception e) {
            // Failures from the network, including a call made on the main thread, and failures
            // from Gson are printed and swallowed, so the caller just gets null.
            e.printStackTrace();
        }
        return result;
    }
}
