/*
 * Stand-in for the app's JS side, which runs in React Native's JS engine behind the native bridge:
 * the CatalystInstance of a ReactApplicationContext. Every emit(name, data) of
 * RCTDeviceEventEmitter is printed and recorded in order, and so is what JS hears through the
 * callbacks and promises that it hands to native methods; the queue threads are React Native's own.
 */
package reacthost;

import android.content.Context;
import android.os.Looper;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.queue.ReactQueueConfigurationImpl;
import com.facebook.react.bridge.queue.ReactQueueConfigurationSpec;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;

import static org.robolectric.Shadows.shadowOf;

public class JsSide {
    private final List<Object[]> events = new ArrayList<>();

    /** A ReactApplicationContext of the given application, with this JS side. */
    public ReactApplicationContext context(Context application) {
        ReactApplicationContext context = new ReactApplicationContext(application);
        Object emitter = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("emit")) {
                        record(args[0], args[1]);
                    }
                    return null;
                });
        Object queues = ReactQueueConfigurationImpl.create(ReactQueueConfigurationSpec.createDefault(), e -> {
            throw new RuntimeException(e);
        });
        context.initializeWithInstance((CatalystInstance) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CatalystInstance.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getJSModule":
                            return emitter;
                        case "getReactQueueConfiguration":
                            return queues;
                        default:
                            return null;
                    }
                }));
        return context;
    }

    private void record(Object name, Object data) {
        System.out.println("JS heard " + name + ": " + data);
        synchronized (events) {
            events.add(new Object[]{name, data});
        }
    }

    /** A callback that JS hands on; its first argument is recorded under name. */
    public Callback callback(String name) {
        return args -> record(name, args[0]);
    }

    /** A promise that JS hands on; its value, or "reject " and the code, is recorded under name. */
    public Promise promise(String name) {
        return (Promise) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Promise.class},
                (proxy, method, args) -> {
                    record(name, method.getName().equals("resolve") ? args[0] : method.getName() + " " + args[0]);
                    return null;
                });
    }

    /** Calls the @ReactMethod name of module as JS does, private or not. */
    public static void call(Object module, String name, Object... args) {
        for (Method method : module.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                try {
                    method.invoke(module, args);
                    return;
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        throw new IllegalArgumentException("no method " + name);
    }

    /** Takes the data of the first event called name that has not been taken, waiting for it. */
    public Object take(String name) {
        return await(() -> {
            synchronized (events) {
                for (Iterator<Object[]> it = events.iterator(); it.hasNext(); ) {
                    Object[] event = it.next();
                    if (event[0].equals(name)) {
                        it.remove();
                        return event[1] == null ? "" : event[1];
                    }
                }
                return null;
            }
        });
    }

    /** The names of the events not taken yet, in order. */
    public List<Object> names() {
        synchronized (events) {
            List<Object> names = new ArrayList<>();
            for (Object[] event : events) {
                names.add(event[0]);
            }
            return names;
        }
    }

    /**
     * Runs the main looper in small steps, with short sleeps for the other threads, until value
     * gives something other than null; fails after ten seconds.
     */
    public static <T> T await(Supplier<T> value) {
        for (int i = 0; i < 1000; i++) {
            T result = value.get();
            if (result != null) {
                return result;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("nothing came within ten seconds");
    }
}
