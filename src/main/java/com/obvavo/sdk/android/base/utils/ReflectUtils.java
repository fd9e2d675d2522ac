package com.obvavo.sdk.android.base.utils;

import com.obvavo.sdk.android.base.constant.LogConstant;
import com.obvavo.sdk.android.base.tools.LogTool;

import org.json.JSONArray;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Drives the module classes by name. Each class gets one instance (through its no-argument
 * constructor, which may be private), so every call on a class reaches the same object.
 */
public class ReflectUtils {

    private static final Map<Class<?>, Object> instances = new ConcurrentHashMap<>();

    /**
     * The classes that load; a name that does not is logged and left out.
     */
    public static Class<?>[] loadClasses(List<String> names) {
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            try {
                classes.add(Class.forName(name));
            } catch (Throwable e) {
                LogTool.w(LogConstant.EXCEPTION_LOGTAG, "loadClasses", name, e);
            }
        }
        return classes.toArray(new Class<?>[0]);
    }

    /**
     * The result of the no-argument method on each class's instance; classes that fail are left out.
     */
    public static JSONArray collectResults(String methodName, Class<?>[] classes) {
        JSONArray results = new JSONArray();
        if (classes != null) {
            for (Class<?> type : classes) {
                try {
                    results.put(invoke(type, methodName, new Class<?>[0], new Object[0]));
                } catch (Throwable e) {
                    LogTool.w(LogConstant.EXCEPTION_LOGTAG, "collectResults", type.getName(), e);
                }
            }
        }
        return results;
    }

    /**
     * Calls the method on each class's instance; a failure in one class does not stop the others.
     */
    public static void invokeAll(String methodName, Class<?>[] parameterTypes, Class<?>[] classes, Object[] args) {
        if (classes == null) {
            return;
        }
        for (Class<?> type : classes) {
            try {
                invoke(type, methodName, parameterTypes, args);
            } catch (Throwable e) {
                LogTool.w(LogConstant.EXCEPTION_LOGTAG, "invokeAll", type.getName(), methodName, e);
            }
        }
    }

    private static Object invoke(Class<?> type, String methodName, Class<?>[] parameterTypes, Object[] args) throws Exception {
        Method method = type.getMethod(methodName, parameterTypes);
        method.setAccessible(true);
        return method.invoke(instance(type), args);
    }

    private static Object instance(Class<?> type) throws Exception {
        Object instance = instances.get(type);
        if (instance == null) {
            synchronized (instances) {
                instance = instances.get(type);
                if (instance == null) {
                    Constructor<?> constructor = type.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    instance = constructor.newInstance();
                    instances.put(type, instance);
                }
            }
        }
        return instance;
    }
}
