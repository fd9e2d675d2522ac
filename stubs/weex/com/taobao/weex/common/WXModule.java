// Stand-in for the uni-app / Weex runtime (not served by any registry): see README.
package com.taobao.weex.common;

/**
 * A native module that the uni-app side calls: its public methods marked with JSMethod are called
 * by name through WXBridgeManager, after the module is registered with WXSDKEngine.
 */
public abstract class WXModule {
}
