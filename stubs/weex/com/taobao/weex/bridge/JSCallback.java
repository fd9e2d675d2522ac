// Stand-in for the uni-app / Weex runtime (not served by any registry): see README.
package com.taobao.weex.bridge;

/** A function that the uni-app side passed to a module method; it answers once. */
public interface JSCallback {
    void invoke(Object data);
}
