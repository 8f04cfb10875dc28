/*
 * Stand-in for Google Play services' location API (see LocationServices): reads back the transition
 * that the device put into the fired PendingIntent.
 */
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {
    /**
     * These extra keys are this stub's own, so only intents that LocationServices fills in here
     * carry the transition, fences and location that the getters read.
     */
    static final String ERROR = "gms.location.error";
    static final String TRANSITION = "gms.location.transition";
    static final String GEOFENCES = "gms.location.geofences";
    static final String LOCATION = "gms.location.location";

    private final Intent intent;

    private GeofencingEvent(Intent intent) {
        this.intent = intent;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return new GeofencingEvent(intent);
    }

    public boolean hasError() {
        return getErrorCode() != -1;
    }

    public int getErrorCode() {
        return intent.getIntExtra(ERROR, -1);
    }

    public int getGeofenceTransition() {
        return intent.getIntExtra(TRANSITION, -1);
    }

    @SuppressWarnings("unchecked")
    public List<Geofence> getTriggeringGeofences() {
        return (ArrayList<Geofence>) intent.getSerializableExtra(GEOFENCES);
    }

    public Location getTriggeringLocation() {
        return intent.getParcelableExtra(LOCATION);
    }
}
