package com.sromku.simple.fb;

import com.facebook.login.DefaultAudience;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for Simple Facebook's configuration (the library is not part of this build): the app
 * id, the permissions the app needs and whether login asks for all of them at once.
 */
public class SimpleFacebookConfiguration {

    String appId;
    String namespace;
    List<Permission> permissions = Arrays.asList();
    DefaultAudience defaultAudience;
    boolean askForAllPermissionsAtOnce = true;

    public static class Builder {
        private final SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration();

        public Builder setAppId(String appId) {
            configuration.appId = appId;
            return this;
        }

        public Builder setNamespace(String namespace) {
            configuration.namespace = namespace;
            return this;
        }

        public Builder setPermissions(Permission[] permissions) {
            configuration.permissions = Arrays.asList(permissions);
            return this;
        }

        public Builder setDefaultAudience(DefaultAudience defaultAudience) {
            configuration.defaultAudience = defaultAudience;
            return this;
        }

        public Builder setAskForAllPermissionsAtOnce(boolean askForAllPermissionsAtOnce) {
            configuration.askForAllPermissionsAtOnce = askForAllPermissionsAtOnce;
            return this;
        }

        public SimpleFacebookConfiguration build() {
            return configuration;
        }
    }
}
