// Stand-in for the uni-app / Weex runtime (not served by any registry): see README.
package com.taobao.weex;

import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

/** The runtime's registry of native modules, by the name the uni-app side requires them by. */
public class WXSDKEngine {
    static final Map<String, Class<? extends WXModule>> modules = new HashMap<>();

    public static void registerModule(String moduleName, Class<? extends WXModule> moduleClass) {
        modules.put(moduleName, moduleClass);
    }

    public static Class<? extends WXModule> getModule(String moduleName) {
        return modules.get(moduleName);
    }
}
