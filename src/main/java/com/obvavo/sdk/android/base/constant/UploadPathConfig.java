/*
 * Static, mutable settings: two name lists that start empty, and four directory and file-prefix
 * pairs, with each directory written with leading and trailing slashes.
 */
package com.obvavo.sdk.android.base.constant;

import java.util.ArrayList;
import java.util.List;

public class UploadPathConfig {

    /**
     * These lists are public and not final, so any entries must be added by other code.
     */
    public static List<String> moduleManagerNames = new ArrayList<>();
    public static List<String> modulePackageNames = new ArrayList<>();

    public static String oaidDir = "/cl_o/";
    public static String oaidFilePrefix = "o_";

    public static String inputDir = "/cl_i/";
    public static String inputFilePrefix = "i_";

    public static String input2Dir = "/cl_i2/";
    public static String input2FilePrefix = "i2_";

    public static String uploadDir = "/cl_u/";
    public static String uploadFilePrefix = "u_";

}
