package com.jc.pktiger.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactBridge;
import com.facebook.react.bridge.queue.MessageQueueThread;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.modules.core.ReactChoreographer;
import com.facebook.react.uimanager.ViewManager;
import com.jc.pktiger.MainApplication;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/**
 * The React Native side that the JVM can't run: a ReactApplicationContext whose JS modules record
 * what they are sent, with its queues run at once, and the native modules and view managers made
 * from MainApplication's own ReactNativeHost package list, as React Native makes them.
 */
public class ReactHost {
    /** One call into a JS module: its interface, method name and arguments. */
    public static class JsCall {
        public final Class<?> module;
        public final String method;
        public final List<Object> args;

        JsCall(Class<?> module, String method, Object[] args) {
            this.module = module;
            this.method = method;
            this.args = args == null ? new ArrayList<>() : Arrays.asList(args);
        }
    }

    public final List<JsCall> jsCalls = new ArrayList<>();
    public final ReactApplicationContext context;
    public final List<ReactPackage> packages;
    public final List<NativeModule> modules = new ArrayList<>();
    public final List<ViewManager> viewManagers = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public ReactHost() throws Exception {
        try {
            // The bridge's native library isn't there: its first load fails once, then counts as
            // done, and the CatalystInstance interface's NativeArray can load.
            ReactBridge.staticInit();
        } catch (UnsatisfiedLinkError expected) {
        }
        // React Native starts it before making the modules; NativeAnimatedModule needs it.
        ReactChoreographer.initialize();
        shadowOf(Looper.getMainLooper()).idle();
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        context = new ReactApplicationContext(app);
        context.initializeWithInstance(proxy(CatalystInstance.class, (p, m, a) -> {
            switch (m.getName()) {
                case "getJSModule":
                    Class<?> module = (Class<?>) a[0];
                    return proxy(module, (p2, m2, a2) -> {
                        jsCalls.add(new JsCall(module, m2.getName(), a2));
                        return null;
                    });
                case "getReactQueueConfiguration":
                    return proxy(ReactQueueConfiguration.class, (p2, m2, a2) -> immediateQueue());
                default:
                    return defaultValue(m.getReturnType());
            }
        }));
        Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
        getPackages.setAccessible(true);
        packages = (List<ReactPackage>) getPackages.invoke(app.getReactNativeHost());
        for (ReactPackage p : packages) {
            modules.addAll(p.createNativeModules(context));
            viewManagers.addAll(p.createViewManagers(context));
        }
    }

    /** Makes the activity the context's current one, as ReactActivity's onResume does. */
    public void resume(Activity activity) {
        context.onHostResume(activity);
    }

    public <T> T module(Class<T> type) {
        for (NativeModule m : modules) {
            if (type.isInstance(m)) {
                return type.cast(m);
            }
        }
        throw new AssertionError("no module " + type.getName());
    }

    public <T> T viewManager(Class<T> type) {
        for (ViewManager m : viewManagers) {
            if (type.isInstance(m)) {
                return type.cast(m);
            }
        }
        throw new AssertionError("no view manager " + type.getName());
    }

    /** The calls made so far to the JS method of that name. */
    public List<JsCall> calls(String method) {
        List<JsCall> found = new ArrayList<>();
        for (JsCall c : jsCalls) {
            if (c.method.equals(method)) {
                found.add(c);
            }
        }
        return found;
    }

    private static MessageQueueThread immediateQueue() {
        return proxy(MessageQueueThread.class, (p, m, a) -> {
            if (m.getName().equals("runOnQueue")) {
                ((Runnable) a[0]).run();
            }
            return m.getName().equals("isOnThread") ? true : defaultValue(m.getReturnType());
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, java.lang.reflect.InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }

    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) {
            return false;
        }
        if (type == int.class) {
            return 0;
        }
        if (type == long.class) {
            return 0L;
        }
        return type == double.class ? 0d : type == float.class ? 0f : null;
    }
}
