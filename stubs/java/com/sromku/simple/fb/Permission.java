package com.sromku.simple.fb;

/**
 * Stand-in for Simple Facebook's permission list (the library is not part of this build). A
 * publish permission is granted apart from the read permissions asked at login.
 */
public enum Permission {
    PUBLIC_PROFILE("public_profile", false),
    EMAIL("email", false),
    PUBLISH_ACTION("publish_actions", true);

    final String value;
    final boolean publish;

    Permission(String value, boolean publish) {
        this.value = value;
        this.publish = publish;
    }
}
