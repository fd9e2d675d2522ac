/*
 * Plain holder of device identifiers and screen, OS and memory details, with public mutable fields
 * and a toString for logging. toString labels the identifier fields in capitals and prints
 * deviceHeight under "deviceHight", so anything parsing that text must use those labels. Unset
 * String fields print as null and unset sizes as 0.
 */
package com.obvavo.sdk.android.base.device;

public class ReportDeviceBean {
    public String did;
    public String oaid;
    public String imei;
    public String imsi;
    public String iccid;
    public String mac;
    public String appPlatform;
    public String device;
    public String deviceName;
    public String phoneName;
    public String osVersion;
    public String romVersion;
    public int deviceHeight;
    public int deviceWidth;
    public String memorySize;
    public String tableId;

    @Override
    public String toString() {
        return "ReportDeviceBean{" +
                "DID='" + did + '\'' +
                ", OAID='" + oaid + '\'' +
                ", IMEI='" + imei + '\'' +
                ", IMSI='" + imsi + '\'' +
                ", ICCID='" + iccid + '\'' +
                ", MAC='" + mac + '\'' +
                ", appPlatform='" + appPlatform + '\'' +
                ", device='" + device + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", phoneName='" + phoneName + '\'' +
                ", osVersion='" + osVersion + '\'' +
                ", romVersion='" + romVersion + '\'' +
                ", deviceHight=" + deviceHeight +
                ", deviceWidth=" + deviceWidth +
                ", memorySize='" + memorySize + '\'' +
                ", tableId='" + tableId + '\'' +
                '}';
    }
}
