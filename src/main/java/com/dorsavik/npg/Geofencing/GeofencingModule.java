/*
 * Exposes geofencing to JS as the "Geofencing" native module. startGeofence parses the JS fence
 * list into Geofence objects and hands them to a new LocationService, which registers them once
 * its client connects; stopGeofence removes them. The constructor registers a receiver for the
 * enter broadcast from GeofenceTransitionsIntentService. That receiver emits an "onGeofenceEnter"
 * event to JS with latitude and longitude strings, taken from LocationService's last known
 * position when one exists.
 */
package com.dorsavik.npg.Geofencing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.android.gms.location.Geofence;

import java.util.ArrayList;

public class GeofencingModule extends ReactContextBaseJavaModule {
    /**
     * Package-private action string shared with GeofenceTransitionsIntentService, which sends its
     * broadcast under it.
     */
    static final String ENTER_INTENT_ID = "ENTER_INTENT_ID";
    private static final String ENTER_EVENT_NAME = "onGeofenceEnter";
    private LocationService mLocationService;
    private ReactApplicationContext mApplicationContext;
    public GeofencingModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mApplicationContext = reactContext;
        registerNotificationsRegistration();
    }

    @Override
    public String getName() {
        return "Geofencing";
    }
    @ReactMethod
    private void startGeofence(ReadableArray geofences){
      ArrayList<Geofence> geofenceList = new ArrayList<>();
      
      for (int i= 0; i < geofences.size(); i++) {
        try {
          final ReadableMap rnGeofence = geofences.getMap(i);
          final DorsavikGeofence dorsavikGeofence = new DorsavikGeofence(
            Long.parseLong(rnGeofence.getString("id"), 10),
            rnGeofence.getDouble("latitude"),
            rnGeofence.getDouble("longitude"), 
            rnGeofence.getInt("radius"),
            Long.parseLong(rnGeofence.getString("expirationTime"), 10)
          );
          geofenceList.add(dorsavikGeofence.toGeofence());
        }
        catch(Exception e){
          e.printStackTrace();
        }
      }
      // Stops the previous service before replacing it, so that none is left running unreachable.
      stopGeofence();
      // The new service only starts connecting here. Its fences are added later, when its client
      // reports it is connected.
      mLocationService = new LocationService(getApplicationContext(), geofenceList);
    }
    
    @ReactMethod
    private void stopGeofence(){
      // Null until the first startGeofence call, so stopping before any start does nothing.
      if (mLocationService != null) {
        mLocationService.stop();
      }
    }

    private void registerNotificationsRegistration() {
        IntentFilter filter = new IntentFilter(ENTER_INTENT_ID);

        // Registered on the application context, once per module instance. RECEIVER_NOT_EXPORTED
        // limits it to broadcasts from this app, such as the service's package-targeted one.
        ContextCompat.registerReceiver(getApplicationContext(), new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String latitude = intent.getStringExtra("latitude");
                String longitude = intent.getStringExtra("longitude");
                String currentRequestLatitude = null;
                String currentRequestLongitude = null;
                // Prefer the last known position over the triggering location
                if (mLocationService != null) {
                    Bundle currentPosition = GeofencingModule.this.mLocationService.getLastPosition();
                    // getLastPosition returns an empty Bundle when there is no last location.
                    // These lookups then give null and the broadcast's own coordinates are used.
                    currentRequestLatitude = currentPosition.getString("latitude");
                    currentRequestLongitude = currentPosition.getString("longitude");
                }
                if (currentRequestLatitude != null && currentRequestLongitude != null) {
                    sendEnterGeofenceEvent(currentRequestLatitude, currentRequestLongitude);
                } else {
                    sendEnterGeofenceEvent(latitude, longitude);
                }
            }
        }, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void sendEnterGeofenceEvent(String latitude, String longitude) {
        WritableMap param = Arguments.createMap();
        param.putString("latitude", latitude);
        param.putString("longitude", longitude);

        // JS receives the coordinates as strings, not numbers.
        mApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(ENTER_EVENT_NAME, param);
    }

    /**
     * The application context is used for the receiver and for LocationService so neither is tied
     * to an activity.
     */
    private Context getApplicationContext() {
        return mApplicationContext.getApplicationContext();
    }
}
