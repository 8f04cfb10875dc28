/*
 * Stand-in for React Native's native bridge (see ShadowArguments): keeps libreactnativejni from
 * being loaded.
 */
package reacthost;

import com.facebook.react.bridge.ReactBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ReactBridge.class)
public class ShadowReactBridge {
    @Implementation
    public static void staticInit() {
    }
}
