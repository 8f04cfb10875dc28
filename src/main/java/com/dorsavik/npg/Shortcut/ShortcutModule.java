/*
 * Adds a home screen shortcut that opens a deep link, exposed as the module "ShortcutAndroid".
 * createShortcut takes the current Activity and, on its UI thread, starts a Picasso load of the
 * icon source. When the load finishes or fails, createShortcutIntent builds the launcher broadcast
 * with either the loaded bitmap or the app's launcher icon. It then sends that broadcast through
 * the application context.
 */
package com.dorsavik.npg.Shortcut;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.dorsavik.npg.R;

public class ShortcutModule extends ReactContextBaseJavaModule {

    /**
     * This is the application context rather than the Activity, so image loads and broadcasts do
     * not depend on an Activity staying alive.
     */
    private Context mApplicationContext;

    // Picasso holds a Target only weakly, so the module keeps the one whose load is under way.
    private Target mIconTarget;

	public ShortcutModule(ReactApplicationContext reactContext) {
		super(reactContext);

        mApplicationContext = reactContext.getApplicationContext();
	}

    @Override
    public String getName() {
        return "ShortcutAndroid";
    }

    @ReactMethod
    public void createShortcut(String deepLink, String iconLabel, String iconSource) {

        // This can be null when no Activity is attached, and addShortcut then returns without
        // creating anything.
        Activity activity = getCurrentActivity();

        addShortcut(deepLink, iconLabel, iconSource, activity);
    }

    private void addShortcut(final String deepLink, final String iconLabel, final String iconSource, Activity activity) {

        if (activity == null) {
            return;
        }

        // Picasso's into(Target) has to be called on the main thread, which is why the load is
        // started inside runOnUiThread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Assigning the field replaces any earlier target, so the module keeps only the
                // latest load's target referenced.
                mIconTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        createShortcutIntent(deepLink, iconLabel, bitmap);
                    }

                    // Fall back to the launcher icon when the image cannot be loaded
                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        createShortcutIntent(deepLink, iconLabel, null);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                };
                // A source that Picasso cannot load ends in onBitmapFailed, so the shortcut is
                // still created, using the launcher icon.
                Picasso.with(getApplicationContext()).load(Uri.parse(iconSource)).into(mIconTarget);
            }
        });
    }

    /**
     * The inner intent is an ACTION_VIEW on the deep link, so tapping the shortcut opens whichever
     * app handles that URI. The outer intent only describes the shortcut to the launcher.
     */
    public void createShortcutIntent(String deepLink, String iconLabel, Bitmap bitmap) {

        Intent shortcutIntent = new Intent(Intent.ACTION_VIEW);
        shortcutIntent.setData(Uri.parse(deepLink));

        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, iconLabel);

        // A loaded bitmap travels inside the intent itself. Without one, the launcher is pointed
        // at the app's ic_launcher resource instead.
        if (bitmap != null) {
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
        } else {
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.mipmap.ic_launcher));
        }

        // Legacy launcher broadcast for adding a home screen shortcut
        intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

        // This is a plain broadcast with no result, so the caller cannot tell whether any launcher
        // added the shortcut.
        getApplicationContext().sendBroadcast(intent);
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }
}
