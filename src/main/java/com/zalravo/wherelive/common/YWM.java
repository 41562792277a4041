package com.zalravo.wherelive.common;

/**
 * App-wide helpers and addresses.
 */
public class YWM {

    // ---- settings / info screen ----
    public static final String TERMS_URL = "file:///android_asset/terms.html";
    public static final String PRIVACY_URL = "file:///android_asset/privacy.html";
}
