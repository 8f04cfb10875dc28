/*
 * Exposes the saved install referrer to React Native JavaScript as the module "ReferrerReceiver".
 * getReferrer reads the value that InstallReferrerReceiver stored and delivers it as a
 * "referrerSent" device event rather than as a return value. deleteReferrer removes the stored
 * value. A static field keeps the module built by initReferrerReceiverModule so that native code
 * can reach it through getInstance and push a referrer with sendReferrer.
 */
package com.dorsavik.npg.ReferrerReceiver;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class ReferrerReceiverModule extends ReactContextBaseJavaModule {

    /**
     * These are public so that InstallReferrerReceiver writes to the same preferences file and key
     * that this module reads.
     */
    public static String LOG_TAG = "DORSAVIK_REFERRER_LOGGER";
    public static String PREFS_NAME = "YON_REFERRER_KEY";
    public static String PREFS_REFERRER_KEY = "YON_REFERRER_KEY";
    /**
     * getReferrer emits this when no referrer is stored, so JavaScript still receives an event.
     */
    private static String DEFAULT_REFERRER = "DEFAULT_REFERRER";
    private static String SEND_REFERRER_EVENT = "referrerSent";

    private DeviceEventManagerModule.RCTDeviceEventEmitter mJSModule = null;
    private ReactApplicationContext mApplicationContext;
    /**
     * Only initReferrerReceiverModule sets this. getInstance returns null before that call, and
     * modules built directly with the constructor are not recorded here.
     */
    private static ReferrerReceiverModule instance;

    public ReferrerReceiverModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mApplicationContext = reactContext;
    }

    @Override
    public String getName() {
        return "ReferrerReceiver";
    }

    public static ReferrerReceiverModule initReferrerReceiverModule(ReactApplicationContext reactContext) {
        instance = new ReferrerReceiverModule(reactContext);
        return instance;
    }

    public static ReferrerReceiverModule getInstance() {
        return instance;
    }

    public void sendReferrer(String referrer) {
        sendEvent(SEND_REFERRER_EVENT, referrer);
    }

    /**
     * The emitter is looked up on the first call and cached in mJSModule, and later calls reuse
     * it.
     */
    private void sendEvent(String eventName, String referrer) {

        if (mJSModule == null) {
            mJSModule = getApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
        }

         mJSModule.emit(eventName, referrer);
    }

    /**
     * The result arrives only through the referrerSent event, so JavaScript has to subscribe
     * before calling. Any exception while reading or emitting is logged and swallowed, and in that
     * case no event is sent.
     */
    @ReactMethod
    public void getReferrer() {
        try {

            Log.d(LOG_TAG, "REFERRER READ");

            SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String referrer = sharedPref.getString(PREFS_REFERRER_KEY, DEFAULT_REFERRER);

            Log.d(LOG_TAG, referrer);

            sendEvent(SEND_REFERRER_EVENT, referrer);

        } catch (Exception e) {
            Log.d(LOG_TAG, "CANT_READ_REFERRER");
        }
    }

    @ReactMethod
    public void deleteReferrer() {
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(PREFS_REFERRER_KEY);
        // commit blocks until the removal is written, so a getReferrer call after this returns
        // DEFAULT_REFERRER.
        editor.commit();
    }

    private ReactApplicationContext getApplicationContext() {
        return mApplicationContext;
    }
}
