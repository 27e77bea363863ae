/*
 * Resolves app storage directories, preferring external storage and falling back to internal
 * storage when external storage is unavailable.
 */
package alvirix.util;

import android.content.Context;

import java.io.File;

public class PathUtil {

    public static String getAppRootDir(Context context) {
        // The parent of the files directory is the app's private data root.
        return context.getFilesDir().getParent();
    }

    public static String getExternalAppRootDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is unavailable, so the internal
        // root is used instead.
        return dir == null ? getAppRootDir(context) : dir.getParent();
    }

    public static String getExternalAppCacheDirectory(Context context) {
        File dir = context.getExternalCacheDir();
        return (dir == null ? context.getCacheDir() : dir).getAbsolutePath();
    }
}
