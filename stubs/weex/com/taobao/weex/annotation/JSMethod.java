// Stand-in for the uni-app / Weex runtime (not served by any registry): see README.
package com.taobao.weex.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a module method that the uni-app side may call. With uiThread the call is posted to the
 * main thread and nothing is returned; without it the method runs at once and its value is returned.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JSMethod {
    boolean uiThread() default true;
}
