/*
 * Small file helpers over FileUtil and PathUtil for the IM code: existence, delete, mkdirs, size
 * and rename. Cache paths are the app's external cache directory followed by a plain name;
 * VoiceMessage uses that to find downloaded recordings by uuid.
 */
package garvavik.im.utils;

import android.content.Context;

import alvirix.util.FileUtil;
import alvirix.util.PathUtil;

import java.io.File;

public class FileTools {

    public static boolean isExist(String path) {
        return FileUtil.exists(path);
    }

    /** Deletes a file if present; a missing file is not an error. */
    public static boolean delete(String path) {
        return path != null && new File(path).delete();
    }

    public static boolean mkdirs(String path) {
        return FileUtil.mkdirs(path);
    }

    public static long getSize(String path) {
        // File.length returns 0 for a missing file, so a result of 0 cannot tell an empty file
        // from an absent one.
        return new File(path).length();
    }

    /** Replaces any file already at to. */
    public static boolean renameTo(String from, String to) {
        File target = new File(to);
        // The existing target is removed first because File.renameTo does not replace an existing
        // file on every platform.
        if (target.exists()) target.delete();
        return new File(from).renameTo(target);
    }

    public static String getCacheFilePath(Context context, String name) {
        return PathUtil.getExternalAppCacheDirectory(context) + File.separator + name;
    }

    public static boolean isCacheFileExist(Context context, String name) {
        // A null name answers false before any path is built.
        return name != null && isExist(getCacheFilePath(context, name));
    }
}
