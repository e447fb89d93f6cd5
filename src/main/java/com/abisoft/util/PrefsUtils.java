/*
 * Builds a path to a named file in the same folder as the app's shared preference files, found as
 * the parent of the path for a preferences file named "prefs".
 */
package com.abisoft.util;

import android.content.Context;

import java.io.File;

public class PrefsUtils {
    /**
     * The file fileName in the folder that holds the app's shared preferences.
     */
    public static File getPreferencesFile(Context context, String fileName) {
        return new File(context.getSharedPreferencesPath("prefs").getParentFile(), fileName);
    }
}
