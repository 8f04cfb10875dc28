/*
 * Stand-in for React Native's native bridge, which needs libreactnativejni and so can't run on a
 * desktop JVM: Arguments.createMap() gives React Native's own JavaOnlyMap in place of a native map.
 */
package reacthost;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.WritableMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Arguments.class)
public class ShadowArguments {
    @Implementation
    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }
}
