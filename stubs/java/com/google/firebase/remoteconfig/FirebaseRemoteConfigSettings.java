/*
 * Unlike Firebase's, it carries only the minimum fetch interval, with no fetch timeout setting.
 */
package com.google.firebase.remoteconfig;

/**
 * Stands in for Firebase Remote Config's FirebaseRemoteConfigSettings here.
 */
public class FirebaseRemoteConfigSettings {
    private final long minimumFetchInterval;

    private FirebaseRemoteConfigSettings(Builder builder) {
        minimumFetchInterval = builder.minimumFetchInterval;
    }

    public long getMinimumFetchIntervalInSeconds() {
        return minimumFetchInterval;
    }

    public static class Builder {
        private long minimumFetchInterval = 43200;

        public Builder setMinimumFetchIntervalInSeconds(long duration) {
            if (duration < 0)
                throw new IllegalArgumentException("Minimum interval between fetches has to be a non-negative number. " + duration + " is an invalid argument");
            minimumFetchInterval = duration;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(this);
        }
    }
}
