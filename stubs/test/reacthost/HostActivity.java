/*
 * Stand-in for React Native's ReactActivity, the app's host Activity: it hands each activity
 * result on to the ReactApplicationContext, and runs the screens that the modules start from it.
 */
package reacthost;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

public class HostActivity extends Activity {
    public ReactApplicationContext reactContext;

    /** A resumed host of context, as React Native's host Activity is. */
    public static HostActivity resume(ReactApplicationContext context) {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        host.reactContext = context;
        context.onHostResume(host);
        return host;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        reactContext.onActivityResult(this, requestCode, resultCode, data);
    }

    /** Creates and shows the activity that was last started for a result from this one. */
    public <T extends Activity> T openStarted(Class<T> type) {
        Intent intent = shadowOf(this).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the screen opened by openStarted to finish, then hands its result on. */
    public void receiveResult(Activity screen) {
        JsSide.await(() -> screen.isFinishing() ? screen : null);
        Intent intent = shadowOf(this).getNextStartedActivityForResult().intent;
        shadowOf(this).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }
}
