package com.omabay.api.youtube;

import com.google.api.services.youtube.YouTubeScopes;

/**
 * OAuth settings of the YouTube client: the scope asked for with the account's token (it covers
 * reading and managing the account's videos, ratings, broadcasts and streams).
 */
public class Auth {

	public static final String[] SCOPES = { YouTubeScopes.YOUTUBE };

	/**
	 * Requests are authorised by the signed-in account's OAuth token alone; no simple API key is
	 * sent, so there is nothing left to replace here.
	 */
	public static final String KEY = "";
}
