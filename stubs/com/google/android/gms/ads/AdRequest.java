/*
 * Stand-in for the ad service's request, which is not part of this project: the builder takes the
 * test devices that the caller names, and the stand-in AdView loads nothing with it.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        /**
         * Unlike the real builder, drops the ID.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
