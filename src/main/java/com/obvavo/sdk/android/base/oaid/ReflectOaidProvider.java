/*
 * Loads a platform class by name through reflection and calls getOAID(Context) on a new instance
 * of it. isSupported must succeed first, because that is what sets providerClass. The first
 * non-empty result is cached per instance.
 */
package com.obvavo.sdk.android.base.oaid;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class ReflectOaidProvider implements IdSupplier {

    private String oaid;
    private Class providerClass = null;

    @Override
    public boolean isSupported(Context context) {
        try {
            providerClass = Class.forName("com.android.id.impl.IdProviderImpl");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    public boolean init(Context context) {
        return true;
    }

    @Override
    public String getOaid(Context context) {
        if (TextUtils.isEmpty(oaid)) {
            try {
                Method method;
                // Without a prior successful isSupported, providerClass is null, this throws, and
                // null is returned.
                Object instance = providerClass.newInstance();
                method = providerClass.getMethod("getOAID", Context.class);
                oaid = (String) method.invoke(instance, context);
            } catch (Throwable e) {
                oaid = null;
            }
        }

        return oaid;
    }

}
