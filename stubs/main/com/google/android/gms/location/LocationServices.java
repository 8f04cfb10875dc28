/*
 * Stand-in for Google Play services' location API. The real client works only by binding to the
 * Play services app of a device, which no machine here has, so this plays the device's location
 * service: each application's device keeps its last location and the fences added with their
 * PendingIntent, and setDeviceLocation is the device's own part.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class LocationServices {
    public static final Object API = new Object();
    public static final Geofencing GeofencingApi = new Geofencing();
    public static final FusedLocation FusedLocationApi = new FusedLocation();

    private static final Map<Context, Device> devices = new WeakHashMap<>();

    private static class Fence {
        final Geofence geofence;
        final PendingIntent pendingIntent;
        boolean inside;

        Fence(Geofence geofence, PendingIntent pendingIntent) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
        }
    }

    private static class Device {
        Location last;
        final List<Fence> fences = new ArrayList<>();
    }

    /** The device of the client's application; like the real API, only for a connected client. */
    private static synchronized Device device(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return device(client.getContext());
    }

    private static synchronized Device device(Context context) {
        return devices.computeIfAbsent(context.getApplicationContext(), c -> new Device());
    }

    public static class Geofencing {
        public void addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent pendingIntent) {
            Context context = client.getContext();
            Device device = device(client);
            synchronized (device) {
                for (Geofence geofence : request.geofences) {
                    Fence fence = new Fence(geofence, pendingIntent);
                    fence.inside = device.last != null && geofence.contains(device.last);
                    device.fences.add(fence);
                    if (fence.inside && (request.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0) {
                        fire(context, fence, Geofence.GEOFENCE_TRANSITION_ENTER, device.last);
                    }
                }
            }
        }

        public void removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
            Device device = device(client);
            synchronized (device) {
                device.fences.removeIf(fence -> fence.pendingIntent.equals(pendingIntent));
            }
        }
    }

    public static class FusedLocation {
        /** Null when the client is not connected, as there is then no location to give. */
        public Location getLastLocation(GoogleApiClient client) {
            if (!client.isConnected()) {
                return null;
            }
            Device device = device(client);
            synchronized (device) {
                return device.last;
            }
        }
    }

    /**
     * The device is now at location, or has no fix when it is null. Each kept fence whose inside or
     * outside state this changes fires its PendingIntent, when it asks for that transition.
     * Expired fences are dropped.
     */
    public static void setDeviceLocation(Context context, Location location) {
        Device device = device(context);
        synchronized (device) {
            device.last = location;
            device.fences.removeIf(fence -> fence.geofence.expired());
            if (location == null) {
                return;
            }
            for (Fence fence : device.fences) {
                boolean inside = fence.geofence.contains(location);
                if (inside != fence.inside) {
                    fence.inside = inside;
                    fire(context, fence, inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT, location);
                }
            }
        }
    }

    private static void fire(Context context, Fence fence, int transition, Location location) {
        if ((fence.geofence.transitionTypes & transition) == 0) {
            return;
        }
        Intent data = new Intent()
                .putExtra(GeofencingEvent.TRANSITION, transition)
                .putExtra(GeofencingEvent.GEOFENCES, new ArrayList<>(Collections.singletonList(fence.geofence)))
                .putExtra(GeofencingEvent.LOCATION, location);
        try {
            fence.pendingIntent.send(context, 0, data);
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }
}
