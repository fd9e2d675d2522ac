package com.obvavo.sdk.android.base.utils;

import android.content.Context;

import java.io.File;

/**
 * Keeps a value as the name of an empty file in a directory of the app's files (values begin with
 * the directory's file prefix, see UploadPathConfig).
 */
public class FileStore {

    /**
     * The first value in dir that begins with prefix; null if there is none.
     */
    public static String read(Context context, String dir, String prefix) {
        File[] files = new File(context.getFilesDir(), dir).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().startsWith(prefix)) {
                    return file.getName();
                }
            }
        }
        return null;
    }

    /**
     * Replaces the values kept in dir by this one.
     */
    public static boolean write(Context context, String value, String dir) throws Exception {
        File folder = new File(context.getFilesDir(), dir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return false;
        }
        File[] old = folder.listFiles();
        if (old != null) {
            for (File file : old) {
                if (!file.getName().equals(value)) {
                    file.delete();
                }
            }
        }
        File file = new File(folder, value);
        return file.isFile() || file.createNewFile();
    }
}
