/*
 * Stand-in for Google Mobile Ads' ad request: holds nothing, since no ad is ever fetched.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    public static final class Builder {

        /**
         * Ignores deviceId, unlike the real Builder.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
