/*
 * Registers the module "ScreenService" for JavaScript and forwards each call to static
 * ScreenService methods, passing the Activity that React currently has. The Activity is looked up
 * on every call instead of being stored, so it follows activity changes and can be null when none
 * is attached.
 */
package com.dorsavik.npg.ScreenService;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class ScreenBrightnessModule extends ReactContextBaseJavaModule {


    public ScreenBrightnessModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ScreenService";
    }

    @ReactMethod
    public void setBrightness(final float brightness, final Promise promise) {
        // The promise is passed along, so resolving or rejecting it is left to ScreenService.
        ScreenService.setBrightness(getCurrentActivity(), brightness, promise);
    }

    @ReactMethod
    public void disableScreenOffTimeout() {
        ScreenService.disableScreenOffTimeout(getCurrentActivity());
    }

    @ReactMethod
    public void enableScreenOffTimeout() {
        ScreenService.enableScreenOffTimeout(getCurrentActivity());
    }
}
