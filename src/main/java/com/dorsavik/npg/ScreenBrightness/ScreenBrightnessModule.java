/*
 * Lets JavaScript read and change the brightness of one Activity window and turn keep-screen-on on
 * or off, as the module "ScreenBrightness". The Activity is supplied once at construction and used
 * for every call. Changes to window attributes and flags are posted to the UI thread through
 * runOnUiThread. setBrightness resolves its promise only after the new attributes have been
 * applied.
 */
package com.dorsavik.npg.ScreenBrightness;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class ScreenBrightnessModule extends ReactContextBaseJavaModule {

    private Context ctx;
    private Activity mActivity;

    public ScreenBrightnessModule(ReactApplicationContext reactContext, Activity activity) {
        super(reactContext);
        mActivity = activity;
    }

    @Override
    public String getName() {
        return "ScreenBrightness";
    }

    @ReactMethod
    public void getBrightness(Callback returnScreenBrightness) {
        // This reads the window's brightness override directly on the calling thread. A negative
        // value such as -1, which is BRIGHTNESS_OVERRIDE_NONE, means the window follows the system
        // brightness.
        returnScreenBrightness.invoke(mActivity.getWindow().getAttributes().screenBrightness);
    }

    @ReactMethod
    public void setBrightness(final float brightness, final Promise promise) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The whole attribute set is read, changed and written back, because setAttributes
                // is what makes the window apply the new brightness.
                WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                lp.screenBrightness = brightness;
                mActivity.getWindow().setAttributes(lp);
                // The promise resolves with the requested value, not one read back from the
                // window.
                promise.resolve(brightness);
            }
        });
    }

    @ReactMethod
    public void disableScreenOffTimeout() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // FLAG_KEEP_SCREEN_ON holds only while this window is shown, and
                // enableScreenOffTimeout clears it again.
                mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);    
            }
        });
    }

    @ReactMethod
    public void enableScreenOffTimeout() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);    
            }
        });
    }
}
