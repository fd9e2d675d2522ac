/*
 * Builds an AliveDetectorBean from an SdkConfiguration by copying its six scalar and token values.
 * The camera config and Activity reference are not carried over.
 */
package com.obvavo.sdk.android.alive.interfaces.converter;

import com.obvavo.sdk.android.alive.entity.AliveDetectorBean;
import com.obvavo.sdk.android.alive.entity.SdkConfiguration;
import com.obvavo.sdk.android.alive.interfaces.Converter;

public class AliveDetectorBeanConverter implements Converter<SdkConfiguration, AliveDetectorBean> {

    @Override
    public AliveDetectorBean convert(SdkConfiguration configuration) {
        AliveDetectorBean bean = new AliveDetectorBean();
        // A null configuration still yields a bean, holding the bean's own defaults (timeout 30,
        // distance 3, the rest zero or null) rather than null.
        if (configuration != null) {

            bean.setTimeout(configuration.getTimeout());
            bean.setDistance(configuration.getDistance());
            bean.setAuthToken(configuration.getAuthToken());
            bean.setActionSize(configuration.getActionSize());
            bean.setSecurityLevel(configuration.getSecurityLevel());
            bean.setActionSecond(configuration.getActionSecond());
        }
        return bean;
    }
}
