/*
 * Static helpers that change an Activity's window: brightness through its layout params, and the
 * keep-screen-on flag added or cleared. Each change runs through runOnUiThread, because the window
 * belongs to the UI thread. When called from another thread, the change therefore lands after the
 * method has returned.
 */
package com.dorsavik.npg.ScreenService;

import android.app.Activity;
import android.view.WindowManager;

import com.facebook.react.bridge.Promise;

/**
 * Window calls of the "ScreenService" module, made on the UI thread of the activity passed in.
 * A null activity (none attached) touches no window; setBrightness then rejects its promise.
 */
public class ScreenService {

    public static void setBrightness(final Activity activity, final float brightness, final Promise promise) {
        if (activity == null) {
            promise.reject("NO_ACTIVITY", "No activity is attached");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reads the whole attribute set, changes one field and writes it back. Setting the
                // field alone is not enough: only setAttributes makes the window apply it.
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                // Values from 0 to 1 set the level for this window only. A negative value such as
                // -1 (BRIGHTNESS_OVERRIDE_NONE) hands control back to the system setting.
                lp.screenBrightness = brightness;
                activity.getWindow().setAttributes(lp);
                // Resolves only after the window was updated, with the value that was asked for. A
                // JS await therefore sees the change already in place.
                promise.resolve(brightness);
            }
        });
    }

    /**
     * With a null activity this and enableScreenOffTimeout do nothing and report nothing, since
     * they have no promise.
     */
    public static void disableScreenOffTimeout(final Activity activity) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
        }
    }

    public static void enableScreenOffTimeout(final Activity activity) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
        }
    }
}
