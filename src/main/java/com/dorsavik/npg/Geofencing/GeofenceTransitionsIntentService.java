/*
 * Handles geofence transition intents that Location Services sends through the PendingIntent
 * registered by LocationService. For each triggering fence it posts a notification showing the
 * fence id and the transition type. For enter transitions it also broadcasts the triggering
 * location, as latitude and longitude strings, to the receiver that GeofencingModule registers,
 * limited to this app's package.
 */
package com.dorsavik.npg.Geofencing;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.dorsavik.npg.R;

public class GeofenceTransitionsIntentService extends IntentService {

    public static final String TRANSITION_INTENT_SERVICE = "TransitionsService";

    public GeofenceTransitionsIntentService() {
        super(TRANSITION_INTENT_SERVICE);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // On an error only the error code is logged, with no notification and no broadcast.
        if (geofencingEvent.hasError()) {
            Log.e(TRANSITION_INTENT_SERVICE, "Location Services error: " + geofencingEvent.getErrorCode());
        } else {
            int transitionType = geofencingEvent.getGeofenceTransition();
            // The label is worked out once here and used both for the enter check below and for
            // each notification.
            String transitionTypeString = getTransitionTypeString(transitionType);
            Location location = geofencingEvent.getTriggeringLocation();
            // Several fences can trigger in one event, and each gets its own notification.
            for (Geofence geofence : geofencingEvent.getTriggeringGeofences()) {
                processGeofence(geofence, transitionType);
            }

            if (transitionTypeString == "enter") {
                Intent sendIntent = new Intent(GeofencingModule.ENTER_INTENT_ID);
                // Limiting the broadcast to this package lets it reach GeofencingModule's
                // receiver, which is registered as not exported.
                sendIntent.setPackage(getPackageName());
                // Coordinates are sent as strings, the same form getLastPosition produces, so the
                // receiver can use either source the same way.
                sendIntent.putExtra("latitude", String.valueOf(location.getLatitude()));
                sendIntent.putExtra("longitude", String.valueOf(location.getLongitude()));
                sendBroadcast(sendIntent);
            }
        }
    }
    private void processGeofence(Geofence geofence, int transitionType)
    {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
        Intent intent = new Intent(getApplicationContext(),GeofenceTransitionsIntentService.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        // The request id must parse as an int. DorsavikGeofence writes a decimal long, so ids
        // beyond the int range throw here.
        int geofenceID = Integer.parseInt(geofence.getRequestId());
        String transitionTypeString = getTransitionTypeString(transitionType);

        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("Geofence id: "+geofence.getRequestId())
                .setContentText("Transition type: "+transitionTypeString)
                .setVibrate(new long[]{500,500})
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is transitionType*100+geofenceID. For example, entering fence 7
        // (ENTER is 1) gives 107 and leaving it (EXIT is 2) gives 207, so the two notifications
        // for one fence do not replace each other.
        notificationManager.notify(transitionType*100+geofenceID, notificationBuilder.build());
    }

    /**
     * Unlisted transition codes become "unknown", which appears in the notification text and never
     * counts as an enter.
     */
    private String getTransitionTypeString(int transitionType) {
        switch (transitionType) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                return "enter";
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                return "exit";
            case Geofence.GEOFENCE_TRANSITION_DWELL:
                return "dwell";
            default:
                return "unknown";
        }
    }
}
