/*
 * Holds one YouTube API client field and defines no methods.
 */
package com.zalravo.wherelive.video.youtube.chat;

import com.google.api.services.youtube.YouTube;

public class ChatActivity {
    private YouTube mYouTube;
}
