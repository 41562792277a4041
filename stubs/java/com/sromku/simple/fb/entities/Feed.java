/*
 * Holds a post's fields as set through Builder; build() returns the Builder's single Feed, so
 * later setter calls still change it.
 */
package com.sromku.simple.fb.entities;

/**
 * Stand-in for Simple Facebook's feed post (the library is not part of this build): the fields of
 * one post as the app fills them.
 */
public class Feed {

    private String message;
    private String name;
    private String description;
    private String link;
    private Privacy privacy;

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }

    public Privacy getPrivacy() {
        return privacy;
    }

    public static class Builder {
        private final Feed feed = new Feed();

        public Builder setMessage(String message) {
            feed.message = message;
            return this;
        }

        public Builder setName(String name) {
            feed.name = name;
            return this;
        }

        public Builder setDescription(String description) {
            feed.description = description;
            return this;
        }

        public Builder setLink(String link) {
            feed.link = link;
            return this;
        }

        public Builder setPrivacy(Privacy privacy) {
            feed.privacy = privacy;
            return this;
        }

        public Feed build() {
            return feed;
        }
    }
}
