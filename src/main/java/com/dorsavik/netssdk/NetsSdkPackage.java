/*
 * Registers NetsSdkModule with React Native: each call creates a fresh module bound to the given
 * ReactApplicationContext, and the package adds no view managers.
 */
package com.dorsavik.netssdk;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class NetsSdkPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Creating the module here is also where it registers itself as the activity event
        // listener.
        return Arrays.<NativeModule>asList(
                new NetsSdkModule(reactContext)
        );
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
