/*
 * Owns a GoogleApiClient for the Location Services API, together with the fences passed in by
 * GeofencingModule. Construction starts an asynchronous connect, and the fences are added only
 * when onConnected runs. They are added with a PendingIntent that routes transitions to
 * GeofenceTransitionsIntentService. stop removes the fences tied to that PendingIntent and
 * disconnects, and getLastPosition reads the fused provider's last location through the same
 * client.
 */
package com.dorsavik.npg.Geofencing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;

public class LocationService implements
        GoogleApiClient.ConnectionCallbacks,
        LocationListener, GoogleApiClient.OnConnectionFailedListener {

    private GoogleApiClient mGoogleApiClient;
    private PendingIntent mGeofencePendingIntent;
    private ArrayList<Geofence> mGeofenceList = new ArrayList<>();
    private Context mAppContext;

    public LocationService(Context applicationContext, ArrayList<Geofence> geofenceList) {
        this.mAppContext = applicationContext;
        // The list is kept by reference, not copied. GeofencingModule builds a new list for each
        // service.
        this.mGeofenceList = geofenceList;

        connect();
    }

    private void connect() {
        // Only connection callbacks are registered on the client. Fences are added from
        // onConnected.
        mGoogleApiClient = new GoogleApiClient.Builder(mAppContext).addApi(LocationServices.API).addConnectionCallbacks(this).build();
        mGoogleApiClient.connect();
    }

    /**
     * Removes every fence tied to the PendingIntent for GeofenceTransitionsIntentService, then
     * disconnects. A client that has not connected yet has added no fences.
     */
    protected void stop() {
        if (mGoogleApiClient.isConnected()) {
            PendingIntent geofencePendingIntent = getGeofencePendingIntent();
            LocationServices.GeofencingApi.removeGeofences(mGoogleApiClient, geofencePendingIntent);
        }
        mGoogleApiClient.disconnect();
    }

    private void initializeGeofence() {
        // GeofencingRequest.Builder.build() throws if the list is empty, for example when every JS
        // entry failed to parse, so an empty list adds nothing.
        if (mGeofenceList.isEmpty()) {
            return;
        }
        GeofencingRequest geofencingRequest = getGeofencingRequest();
        PendingIntent pendingIntent = getGeofencePendingIntent();

        LocationServices.GeofencingApi.addGeofences(mGoogleApiClient, geofencingRequest, pendingIntent);
    }

    private GeofencingRequest getGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // With INITIAL_TRIGGER_ENTER, a fence the device is already inside fires an enter as soon
        // as it is added. That can cause an immediate notification and enter broadcast.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);

        builder.addGeofences(mGeofenceList);
        return builder.build();
    }

    private PendingIntent getGeofencePendingIntent() {
        // Reuse the PendingIntent if we already have it.
        if (mGeofencePendingIntent != null) {
            return mGeofencePendingIntent;
        }
        Intent intent = new Intent(mAppContext, GeofenceTransitionsIntentService.class);
        // The same component intent with request code 0 yields a matching PendingIntent on every
        // call, even from a new LocationService. That lets stop remove fences added by an earlier
        // instance's identical intent.
        return PendingIntent.getService(mAppContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Caches the PendingIntent so that later calls, including stop, return the same object.
        this.mGeofencePendingIntent = getGeofencePendingIntent();
        initializeGeofence();
    }

    protected Bundle getLastPosition() {
        Bundle currentPosition = new Bundle();
        // getLastLocation can return null when no fix is known, and the Bundle is then returned
        // empty.
        Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (location != null) {
            currentPosition.putString("latitude", String.valueOf(location.getLatitude()));
            currentPosition.putString("longitude", String.valueOf(location.getLongitude()));
        }
        return currentPosition;
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }
}
