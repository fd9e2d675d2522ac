/*
 * Finds the hardware address of the interface named wlan0 and formats it as colon-separated
 * two-digit hex pairs: the bytes 0x02 and 0xab give "02:ab".
 */
package com.obvavo.sdk.android.base.utils;

import java.net.NetworkInterface;
import java.util.Collections;

import android.content.Context;

public class NetworkUtils {

    /**
     * The Wi-Fi interface's hardware address ("aa:bb:..."); "" if the system does not give it.
     */
    public static String getMac(Context context) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only wlan0 counts, with case ignored. The loop returns at the first match, so no
                // other interface contributes.
                if (!"wlan0".equalsIgnoreCase(networkInterface.getName())) {
                    continue;
                }
                byte[] address = networkInterface.getHardwareAddress();
                if (address == null) {
                    return "";
                }
                StringBuilder mac = new StringBuilder();
                for (byte b : address) {
                    if (mac.length() > 0) {
                        mac.append(':');
                    }
                    mac.append(Integer.toHexString(0x100 + (b & 0xff)).substring(1));
                }
                return mac.toString();
            }
        } catch (Throwable e) {
            // no interfaces readable
        }
        // Reached when there is no wlan0 or the interfaces could not be listed.
        return "";
    }
}
