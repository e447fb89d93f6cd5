/*
 * Builds a File for a path under the app's private files folder by appending each part in turn as
 * a child, so {"a", "b"} gives files/a/b.
 */
package com.abisoft.files;

import android.content.Context;

import java.io.File;

public class FileHelper {
    /**
     * The file under the app's files folder at the given path parts, e.g. {"suburb_12"}.
     */
    public static File getFile(Context context, String[] path) {
        // An empty path array leaves the loop unrun and returns the files folder itself.
        File file = context.getFilesDir();
        for (String part : path) {
            file = new File(file, part);
        }
        return file;
    }
}
