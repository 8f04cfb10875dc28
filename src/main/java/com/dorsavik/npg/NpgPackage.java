/*
 * Builds the npg React Native modules for the bridge. createNativeModules makes a new list of five
 * modules on each call, in a fixed order: geofencing, referrer, the ScreenBrightness module, the
 * ScreenService brightness module, then shortcut. The referrer module comes from a static factory
 * rather than a constructor.
 */
package com.dorsavik.npg;

import android.app.Activity;

import com.dorsavik.npg.Geofencing.GeofencingModule;
import com.dorsavik.npg.ReferrerReceiver.ReferrerReceiverModule;
import com.dorsavik.npg.ScreenBrightness.ScreenBrightnessModule;
import com.dorsavik.npg.Shortcut.ShortcutModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers the npg native modules. ScreenBrightness works on the Activity that this package is
 * created with. It contributes no view managers.
 */
public class NpgPackage implements ReactPackage {
    private final Activity mActivity;

    public NpgPackage(Activity activity) {
        mActivity = activity;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // The order is part of the contract, because callers take modules by index. For example,
        // get(1) is cast to the referrer module and get(3) to the ScreenService module, so adding
        // an entry in the middle shifts every later index. The ScreenService module gets only the
        // context, not mActivity.
        return Arrays.<NativeModule>asList(
                new GeofencingModule(reactContext),
                ReferrerReceiverModule.initReferrerReceiverModule(reactContext),
                new ScreenBrightnessModule(reactContext, mActivity),
                new com.dorsavik.npg.ScreenService.ScreenBrightnessModule(reactContext),
                new ShortcutModule(reactContext)
        );
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
