/*
 * Holds one scanned network's name, signal level and capabilities, and orders networks by level.
 */
package com.obvavo.sdk.android.base.wifi;

public class WifiBean implements Comparable<WifiBean>{
    private String wifiName;
    private int level;
    private String capabilities;

    public int getLevel() {
        return level;
    }

    @Override
    public int compareTo(WifiBean o) {
        // Ascending by level: -50 compared with -80 gives 30, so -80 sorts first.
        return this.getLevel() - o.getLevel();
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setCapabilities(String  capabilities) {
        this.capabilities = capabilities;
    }

    public void setWifiName(String  wifiName) {
        this.wifiName = wifiName;
    }

    @Override
    public String toString() {
        return "WifiBean{" +
                "wifiName='" + wifiName + '\'' +
                ", level=" + level +
                ", capabilities='" + capabilities + '\'' +
                '}';
    }
}
