/* Stand-in for Google Play services' location API (see LocationServices): a circular fence. */
package com.google.android.gms.location;

import android.location.Location;
import android.os.SystemClock;

import java.io.Serializable;

public class Geofence implements Serializable {
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final int GEOFENCE_TRANSITION_DWELL = 4;

    private final String requestId;
    private final double latitude;
    private final double longitude;
    private final float radius;
    final int transitionTypes;
    private final long expiresAt;

    private Geofence(Builder builder) {
        requestId = builder.requestId;
        latitude = builder.latitude;
        longitude = builder.longitude;
        radius = builder.radius;
        transitionTypes = builder.transitionTypes;
        // A negative duration never expires.
        expiresAt = builder.duration < 0 ? Long.MAX_VALUE : SystemClock.elapsedRealtime() + builder.duration;
    }

    public String getRequestId() {
        return requestId;
    }

    boolean contains(Location location) {
        float[] distance = new float[1];
        Location.distanceBetween(latitude, longitude, location.getLatitude(), location.getLongitude(), distance);
        return distance[0] <= radius;
    }

    boolean expired() {
        return SystemClock.elapsedRealtime() >= expiresAt;
    }

    public static class Builder {
        private String requestId;
        private double latitude;
        private double longitude;
        private float radius;
        private int transitionTypes;
        private long duration;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            this.duration = durationMillis;
            return this;
        }

        /**
         * Builds without any check, so unset fields stay null or zero. Play services throws
         * IllegalArgumentException when the request id, region, transition types or expiration is
         * not set.
         */
        public Geofence build() {
            return new Geofence(this);
        }
    }
}
