/*
 * Maps an upper-case manufacturer string to one of six supplier types by first setting a numeric
 * code and then switching on it. Matching is exact and case-sensitive. Any other string, including
 * an empty one, gives null, and a null manufacturer throws.
 */
package com.obvavo.sdk.android.base.oaid;

public class IdSupplierFactory {
    private static int manufacturerCode;

    public static IdSupplier create(String manufacturer) {
        // Reset to -1 on each call so that an unmatched string reaches the default branch.
        manufacturerCode = -1;
        if (manufacturer.equals("SAMSUNG")) {
            manufacturerCode = 10;
        }
        if (manufacturer.equals("XIAOMI")) {
            manufacturerCode = 5;
        }
        if (manufacturer.equals("BLACKSHARK")) {
            manufacturerCode = 4;
        }
        if (manufacturer.equals("IQOO")) {
            manufacturerCode = 1;
        }
        if (manufacturer.equals("OPPO")) {
            manufacturerCode = 0;
        }
        if (manufacturer.equals("VIVO")) {
            manufacturerCode = 2;
        }
        if (manufacturer.equals("HONOR")) {
            manufacturerCode = 6;
        }
        if (manufacturer.equals("MEIZU")) {
            manufacturerCode = 9;
        }
        if (manufacturer.equals("REDMI")) {
            manufacturerCode = 3;
        }
        if (manufacturer.equals("HUA_WEI")) {
            manufacturerCode = 7;
        }
        if (manufacturer.equals("HUAWEI")) {
            manufacturerCode = 8;
        }
        // Several codes share a type: 1 and 2 use one content-provider supplier, 3 to 5 use the
        // reflection supplier, and 6 to 8 use a single other type.
        switch (manufacturerCode) {
            case 0:
                return new OppoIdProvider();
            case 1:
            case 2:
                return new VivoIdProvider();
            case 3:
            case 4:
            case 5:
                return new ReflectOaidProvider();
            case 6:
            case 7:
            case 8:
                return new HuaweiIdProvider();
            case 9:
                return new MeizuIdProvider();
            case 10:
                return new SamsungIdProvider();
            default:
                return null;
        }
    }
}
