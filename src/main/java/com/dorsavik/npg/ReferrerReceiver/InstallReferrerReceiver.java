/*
 * Stores the install referrer carried by an incoming broadcast in private shared preferences,
 * under the same file and key that ReferrerReceiverModule reads when JavaScript asks for it.
 */
package com.dorsavik.npg.ReferrerReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // This can be null when the broadcast has no referrer extra. String.valueOf then logs
        // "null", and putString with null removes the key.
        String referrer = intent.getStringExtra("referrer");

        Log.d(ReferrerReceiverModule.LOG_TAG, String.valueOf(referrer));

        SharedPreferences sharedPref = context.getSharedPreferences(ReferrerReceiverModule.PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(ReferrerReceiverModule.PREFS_REFERRER_KEY, referrer);
        // commit writes synchronously, so the value is saved before onReceive returns.
        editor.commit();

        Log.d(ReferrerReceiverModule.LOG_TAG, "REFERRER SAVED");
    }
}
