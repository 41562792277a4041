package com.sromku.simple.fb.entities;

/**
 * Stand-in for Simple Facebook's post privacy (the library is not part of this build): who may
 * see a published feed.
 */
public class Privacy {

    public enum PrivacySettings {
        EVERYONE, SELF
    }

    private PrivacySettings privacySettings;

    public PrivacySettings getPrivacySettings() {
        return privacySettings;
    }

    public static class Builder {
        private final Privacy privacy = new Privacy();

        public Builder setPrivacySettings(PrivacySettings privacySettings) {
            privacy.privacySettings = privacySettings;
            return this;
        }

        public Privacy build() {
            return privacy;
        }
    }
}
