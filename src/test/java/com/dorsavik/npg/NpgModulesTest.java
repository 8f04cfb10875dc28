/*
 * Robolectric tests for the npg modules other than geofencing, taken by index from NpgPackage's
 * list: 1 referrer, 2 ScreenBrightness, 3 ScreenService, 4 shortcut. The host activity is both the
 * resumed activity and the one handed to the package. The tests cover the referrer's trip through
 * storage and which activity each screen module changes. They also cover ScreenService rejecting
 * when there is no activity, and the shortcut broadcast with a loaded icon or the launcher-icon
 * fallback.
 */
package com.dorsavik.npg;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.WindowManager;

import com.dorsavik.npg.ReferrerReceiver.ReferrerReceiverModule;
import com.dorsavik.npg.ScreenBrightness.ScreenBrightnessModule;
import com.dorsavik.npg.Shortcut.ShortcutModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import reacthost.HostActivity;
import reacthost.JsSide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NpgModulesTest {
    private static final String INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

    private final Application app = RuntimeEnvironment.getApplication();
    private final JsSide js = new JsSide();
    private ReactApplicationContext context;
    private HostActivity host;
    private List<NativeModule> modules;

    @Before
    public void setUp() {
        context = js.context(app);
        host = HostActivity.resume(context);
        modules = new NpgPackage(host).createNativeModules(context);
    }

    private static boolean keepsScreenOn(Activity activity) {
        // True when the keep-screen-on bit is set among the window's flags.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void referrerIsStoredReadDeletedAndSent() {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName()).putExtra("referrer", "utm_source=test"));
        // Runs delivery of the broadcast, so the referrer is stored before getReferrer reads it.
        shadowOf(app.getMainLooper()).idle();
        ReferrerReceiverModule referrer = (ReferrerReceiverModule) modules.get(1);
        referrer.getReferrer();
        assertEquals("utm_source=test", js.take("referrerSent"));

        referrer.deleteReferrer();
        referrer.getReferrer();
        // Once deleted, getReferrer sends the DEFAULT_REFERRER string instead of nothing.
        assertEquals("DEFAULT_REFERRER", js.take("referrerSent"));

        ReferrerReceiverModule.getInstance().sendReferrer("given");
        assertEquals("given", js.take("referrerSent"));
    }

    @Test
    public void screenBrightnessWorksOnItsOwnActivityAndScreenServiceOnTheCurrentOne() {
        Activity current = Robolectric.buildActivity(Activity.class).setup().get();
        // Makes another activity current on the context. ScreenBrightness must keep acting on
        // host, while ScreenService follows this current one.
        context.onHostResume(current);

        ScreenBrightnessModule brightness = (ScreenBrightnessModule) modules.get(2);
        brightness.setBrightness(0.25f, js.promise("set"));
        brightness.getBrightness(js.callback("get"));
        brightness.disableScreenOffTimeout();
        assertEquals(0.25f, js.take("set"));
        // The promise resolves with the value set, and getBrightness reports it back from host's
        // window.
        assertEquals(0.25f, js.take("get"));
        assertTrue(keepsScreenOn(host));
        brightness.enableScreenOffTimeout();
        // Enabling the timeout clears host's flag, and current never got it.
        assertTrue(!keepsScreenOn(host) && !keepsScreenOn(current));

        com.dorsavik.npg.ScreenService.ScreenBrightnessModule service =
                (com.dorsavik.npg.ScreenService.ScreenBrightnessModule) modules.get(3);
        service.setBrightness(0.75f, js.promise("set"));
        service.disableScreenOffTimeout();
        assertEquals(0.75f, js.take("set"));
        assertEquals(0.75f, current.getWindow().getAttributes().screenBrightness, 0);
        // Host keeps 0.25 from ScreenBrightness, which shows ScreenService changed only the
        // current activity.
        assertEquals(0.25f, host.getWindow().getAttributes().screenBrightness, 0);
        assertTrue(keepsScreenOn(current) && !keepsScreenOn(host));
        service.enableScreenOffTimeout();
        assertTrue(!keepsScreenOn(current));
    }

    @Test
    public void screenServiceWithoutActivityRejectsAndTouchesNothing() {
        // A context that was never resumed has no current activity, so ScreenService works with
        // null.
        ReactApplicationContext detached = js.context(app);
        com.dorsavik.npg.ScreenService.ScreenBrightnessModule service =
                new com.dorsavik.npg.ScreenService.ScreenBrightnessModule(detached);
        service.disableScreenOffTimeout();
        service.enableScreenOffTimeout();
        // The timeout calls above must neither throw nor report. Only setBrightness reports, as a
        // rejection with code NO_ACTIVITY.
        service.setBrightness(0.5f, js.promise("set"));
        assertEquals("reject NO_ACTIVITY", js.take("set"));
    }

    private Intent shortcutFor(String iconSource) {
        ((ShortcutModule) modules.get(4)).createShortcut("npg://offers", "Offers", iconSource);
        System.gc(); // Picasso holds its Target only weakly.
        return JsSide.await(() -> shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> INSTALL_SHORTCUT.equals(intent.getAction())).findFirst().orElse(null));
    }

    @Test
    public void shortcutCarriesTheDeepLinkAndTheIconOrTheLauncherIcon() {
        // A readable image file yields a Bitmap icon extra, alongside a VIEW intent for the deep
        // link.
        Intent loaded = shortcutFor(new File("src/main/res/mipmap/ic_launcher.png").toURI().toString());
        Intent target = loaded.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(Intent.ACTION_VIEW, target.getAction());
        assertEquals(Uri.parse("npg://offers"), target.getData());
        assertEquals("Offers", loaded.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertNotNull((Bitmap) loaded.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));

        shadowOf(app).clearBroadcastIntents();
        // A missing file yields no bitmap. The shortcut instead names the app's launcher mipmap as
        // an icon resource.
        Intent failed = shortcutFor(new File("missing.png").toURI().toString());
        assertNull(failed.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
        Intent.ShortcutIconResource icon = failed.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertEquals(app.getResources().getResourceName(R.mipmap.ic_launcher), icon.resourceName);
    }

    @Test
    public void shortcutWithoutActivitySendsNothing() throws InterruptedException {
        ShortcutModule shortcut = new ShortcutModule(js.context(app));
        shortcut.createShortcut("npg://offers", "Offers", new File("src/main/res/mipmap/ic_launcher.png").toURI().toString());
        // Waits and idles the looper first, so an empty list means nothing was sent, not that
        // sending was slow.
        Thread.sleep(300);
        shadowOf(app.getMainLooper()).idle();
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }
}
