/*
 * Runs every module once, in sequence. It makes a payment through the Nets screen and enters a
 * geofence by moving the simulated device into it. It delivers an install-referrer broadcast, sets
 * brightness and keep-screen-on through both screen modules, and creates a shortcut whose icon is
 * the launcher PNG. Modules are taken by index from one combined list. NetsSdkPackage's single
 * module comes first, then NpgPackage's five, so 1 is geofencing, 3 ScreenBrightness, 4
 * ScreenService and 5 shortcut.
 */
package com.dorsavik.npg;

import android.app.Application;
import android.content.Intent;
import android.location.Location;

import com.dorsavik.netssdk.NetsSdkModule;
import com.dorsavik.netssdk.NetsSdkPackage;
import com.dorsavik.npg.Geofencing.GeofenceTransitionsIntentService;
import com.dorsavik.npg.Geofencing.GeofencingModule;
import com.dorsavik.npg.ReferrerReceiver.ReferrerReceiverModule;
import com.dorsavik.npg.ScreenBrightness.ScreenBrightnessModule;
import com.dorsavik.npg.Shortcut.ShortcutModule;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.google.android.gms.location.LocationServices;

import eu.nets.pia.PiaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import reacthost.HostActivity;
import reacthost.JsSide;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does React Native's part: creates every module through the two packages and calls them as the
 * JS app would, printing what comes back. Run: mvn test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    private final Application app = RuntimeEnvironment.getApplication();
    private final JsSide js = new JsSide();

    @Test
    public void run() {
        ReactApplicationContext context = js.context(app);
        HostActivity host = HostActivity.resume(context);

        // Copied into an ArrayList so addAll works even if the package returns a fixed-size list
        // such as Arrays.asList.
        List<NativeModule> modules = new ArrayList<>(new NetsSdkPackage().createNativeModules(context));
        modules.addAll(new NpgPackage(host).createNativeModules(context));
        for (NativeModule module : modules) {
            System.out.println("module " + module.getName());
        }

        // Transaction info comes after pay, as in the payment tests, and the host delivers the
        // screen's result only after that.
        NetsSdkModule nets = (NetsSdkModule) modules.get(0);
        nets.buildMerchantInfo("merchant", true, true, false);
        nets.buildOrderInfo(120.5, "NOK");
        nets.start();
        PiaActivity screen = host.openStarted(PiaActivity.class);
        screen.pay(true);
        js.take("NetsStart");
        nets.buildTransactionInfo("tx-1", "https://ok.example", "https://cancel.example");
        host.receiveResult(screen);
        js.take("PiaSDKResult");

        GeofencingModule geofencing = (GeofencingModule) modules.get(1);
        // Numbers go in as map values, but expirationTime is a string of milliseconds.
        JsSide.call(geofencing, "startGeofence", JavaOnlyArray.of(
                JavaOnlyMap.of("id", "7", "latitude", 59.91, "longitude", 10.75, "radius", 100, "expirationTime", "3600000")));
        // The point 59.9105, 10.7505 is about 62 m from the fence centre 59.91, 10.75: roughly 56
        // m north and 28 m east. That is inside the 100 m radius, so the stubbed location service
        // starts the transition service.
        LocationServices.setDeviceLocation(app, location(59.9105, 10.7505));
        Intent started = JsSide.await(() -> shadowOf(app).getNextStartedService());
        // Robolectric does not run a started service on its own. Building it and calling
        // startCommand does what Android would.
        Robolectric.buildService(GeofenceTransitionsIntentService.class, started).create().startCommand(0, 1);
        js.take("onGeofenceEnter");
        JsSide.call(geofencing, "stopGeofence");

        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName()).putExtra("referrer", "utm_source=example"));
        // Idling the main looper delivers the broadcast before getReferrer reads the stored
        // referrer.
        shadowOf(app.getMainLooper()).idle();
        ReferrerReceiverModule referrer = ReferrerReceiverModule.getInstance();
        referrer.getReferrer();
        js.take("referrerSent");

        ScreenBrightnessModule brightness = (ScreenBrightnessModule) modules.get(3);
        // ScreenBrightness changes the host, the activity given to NpgPackage. ScreenService
        // changes the context's current activity, which here is also the host.
        brightness.setBrightness(0.25f, js.promise("ScreenBrightness.setBrightness"));
        brightness.getBrightness(js.callback("ScreenBrightness.getBrightness"));
        brightness.disableScreenOffTimeout();
        com.dorsavik.npg.ScreenService.ScreenBrightnessModule service =
                (com.dorsavik.npg.ScreenService.ScreenBrightnessModule) modules.get(4);
        service.setBrightness(0.75f, js.promise("ScreenService.setBrightness"));
        service.enableScreenOffTimeout();

        ShortcutModule shortcut = (ShortcutModule) modules.get(5);
        shortcut.createShortcut("npg://home", "NPG", new File("src/main/res/mipmap/ic_launcher.png").toURI().toString());
        // The install broadcast is sent only once the icon has loaded, so the test waits for it
        // instead of reading the broadcasts at once.
        Intent broadcast = JsSide.await(() -> shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).findFirst().orElse(null));
        System.out.println("launcher got " + broadcast.getExtras());
    }

    private static Location location(double latitude, double longitude) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }
}
