/*
 * Folder helpers. getDir picks external storage when it is mounted and the app's files dir
 * otherwise, then makes and returns the folder. clearChildFile always uses the external root and
 * empties the folder through the recursive delFiles.
 */
package com.taltevo.android.tools;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtils {

    /**
     * Makes the folder at path under root.
     */
    public static void mkdirs(File root, String path) {
        new File(root, path).mkdirs();
    }

    /**
     * The folder at path under the external storage root while it is mounted, else under the
     * app's files dir; it is made if missing.
     */
    public static File getDir(Context context, String path) {
        File root = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() : context.getFilesDir();
        mkdirs(root, path);
        return new File(root, path);
    }

    /**
     * Empties the folder at path under the external storage root and keeps the folder.
     */
    public static void clearChildFile(String path) {
        delFiles(new File(Environment.getExternalStorageDirectory(), path));
    }

    /**
     * Deletes everything inside dir.
     */
    public static void delFiles(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        // listFiles gives null when dir is not a folder or cannot be read, and then nothing is
        // deleted.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Children go first because File.delete fails on a folder that is not empty.
                delFiles(file);
            }
            file.delete();
        }
    }
}
