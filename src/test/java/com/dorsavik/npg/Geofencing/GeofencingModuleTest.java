/*
 * Robolectric tests of the geofencing module against the Play services stubs. Fences set through
 * startGeofence are checked each time a test moves the simulated device with
 * LocationServices.setDeviceLocation, which starts GeofenceTransitionsIntentService once per
 * transition. The test then runs that service itself and reads the onGeofenceEnter event and the
 * notification it posts. Notification ids come out as 100 plus the fence id for enter and 200 plus
 * it for exit: fence 2 gives 102 and 202.
 */
package com.dorsavik.npg.Geofencing;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.dorsavik.npg.NpgPackage;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.google.android.gms.location.LocationServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import reacthost.HostActivity;
import reacthost.JsSide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GeofencingModuleTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final JsSide js = new JsSide();
    private GeofencingModule geofencing;

    @Before
    public void setUp() {
        ReactApplicationContext context = js.context(app);
        // Index 0 is the GeofencingModule, the first module NpgPackage builds.
        geofencing = (GeofencingModule) new NpgPackage(HostActivity.resume(context)).createNativeModules(context).get(0);
    }

    private static Location at(double latitude, double longitude) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    private void startFences() {
        // The first entry's id is not a number, and no test expects an event from it. Fence 1 sits
        // at 59, 10 and fence 2 at 60, 11, each with a 100 m radius and a 60000 ms expiry.
        JsSide.call(geofencing, "startGeofence", JavaOnlyArray.of(
                JavaOnlyMap.of("id", "not a number", "latitude", 1.0, "longitude", 1.0, "radius", 10, "expirationTime", "60000"),
                JavaOnlyMap.of("id", "1", "latitude", 59.0, "longitude", 10.0, "radius", 100, "expirationTime", "60000"),
                JavaOnlyMap.of("id", "2", "latitude", 60.0, "longitude", 11.0, "radius", 100, "expirationTime", "60000")));
        // The stub GoogleApiClient posts its onConnected to the main looper. Idling runs it, so
        // the fences are set before the device moves.
        shadowOf(app.getMainLooper()).idle();
    }

    /** Runs the service that the fired PendingIntent started, as Android would. */
    private void runStartedService(Intent intent) {
        Robolectric.buildService(GeofenceTransitionsIntentService.class, intent).create().startCommand(0, 1);
    }

    private String notification(int id) {
        // Waits for the notification with this id and formats it as "title / text".
        Notification notification = JsSide.await(() ->
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id));
        return notification.extras.getString(Notification.EXTRA_TITLE) + " / " + notification.extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void enteringAFenceEmitsTheLastKnownPositionAndNotifies() {
        startFences();
        LocationServices.setDeviceLocation(app, at(60.0, 11.0));
        Intent entered = shadowOf(app).getNextStartedService();
        // Moves the last known position about 12 m, still inside fence 2, after the trigger but
        // before the service runs. The event must carry 60.0001, the later position, not the
        // triggering one.
        LocationServices.setDeviceLocation(app, at(60.0001, 11.0001));
        runStartedService(entered);
        ReadableMap event = (ReadableMap) js.take("onGeofenceEnter");
        assertEquals("60.0001", event.getString("latitude"));
        assertEquals("11.0001", event.getString("longitude"));
        assertEquals("Geofence id: 2 / Transition type: enter", notification(102));

        // Jumping to fence 1 leaves fence 2 and enters fence 1, starting two services, one per
        // transition.
        LocationServices.setDeviceLocation(app, at(59.0, 10.0));
        runStartedService(shadowOf(app).getNextStartedService());
        runStartedService(shadowOf(app).getNextStartedService());
        assertEquals("Geofence id: 2 / Transition type: exit", notification(202));
        assertEquals("Geofence id: 1 / Transition type: enter", notification(101));
        js.take("onGeofenceEnter");
        // Only the enter sends a JS event; the exit produces a notification alone.
        assertTrue(js.names().isEmpty());
    }

    @Test
    public void withNoLastPositionTheTriggeringLocationIsSent() {
        startFences();
        LocationServices.setDeviceLocation(app, at(59.0, 10.0));
        Intent entered = shadowOf(app).getNextStartedService();
        // With no last known position, the event falls back to the location that triggered the
        // fence, written as "59.0".
        LocationServices.setDeviceLocation(app, null);
        runStartedService(entered);
        ReadableMap event = (ReadableMap) js.take("onGeofenceEnter");
        assertEquals("59.0", event.getString("latitude"));
        assertEquals("10.0", event.getString("longitude"));
    }

    @Test
    public void withNoGoodEntryOrAfterStopNothingFires() {
        // A call whose only entry has a non-numeric id and no other fields must not keep the later
        // startFences from working.
        JsSide.call(geofencing, "startGeofence", JavaOnlyArray.of(JavaOnlyMap.of("id", "not a number")));
        shadowOf(app.getMainLooper()).idle();
        startFences();
        JsSide.call(geofencing, "stopGeofence");
        LocationServices.setDeviceLocation(app, at(59.0, 10.0));
        // After stopGeofence no fence remains, so moving onto fence 1 starts no service.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
