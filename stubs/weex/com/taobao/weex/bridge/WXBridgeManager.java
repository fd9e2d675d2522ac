// Stand-in for the uni-app / Weex runtime (not served by any registry): see README.
package com.taobao.weex.bridge;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Carries the uni-app side's calls to the registered modules and their callbacks back. No JS runs
 * here: jsSide (the host's stand-in for the JS code) receives what each JSCallback answers.
 */
public class WXBridgeManager {
    /** The JS side of the bridge. */
    public interface JSSide {
        void callback(String callbackId, Object data);
    }

    public static JSSide jsSide;
    private static final Map<String, WXModule> instances = new HashMap<>();
    /** The functions that the JS side still waits on; one that has answered is dropped. */
    private static final Set<String> callbacks = new HashSet<>();

    /**
     * Calls a module's JSMethod by name as the uni-app side does. args is the JS argument list, a
     * function passed as its callback id (a string). A uiThread method is posted to the main thread
     * and answers only through its callbacks (null here); any other runs at once and its value is
     * returned.
     */
    public static Object callModuleMethod(String module, String method, JSONArray args) throws ReflectiveOperationException {
        Class<? extends WXModule> type = WXSDKEngine.getModule(module);
        if (type == null) {
            throw new IllegalArgumentException("no module " + module);
        }
        WXModule target = instances.get(module);
        if (target == null) {
            target = type.getDeclaredConstructor().newInstance();
            instances.put(module, target);
        }
        for (Method m : type.getMethods()) {
            JSMethod annotation = m.getAnnotation(JSMethod.class);
            if (annotation == null || !m.getName().equals(method)) {
                continue;
            }
            Class<?>[] types = m.getParameterTypes();
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length && i < args.size(); i++) {
                if (types[i] == JSCallback.class) {
                    values[i] = args.get(i) == null ? null : callback(args.getString(i));
                } else {
                    values[i] = args.getObject(i, types[i]);
                }
            }
            if (!annotation.uiThread()) {
                return invoke(m, target, values);
            }
            WXModule instance = target;
            new Handler(Looper.getMainLooper()).post(() -> invoke(m, instance, values));
            return null;
        }
        throw new IllegalArgumentException("no method " + module + "." + method);
    }

    private static Object invoke(Method method, WXModule target, Object[] values) {
        try {
            return method.invoke(target, values);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static JSCallback callback(String callbackId) {
        callbacks.add(callbackId);
        return data -> {
            if (callbacks.remove(callbackId) && jsSide != null) {
                jsSide.callback(callbackId, data);
            }
        };
    }
}
