/*
 * Null-tolerant file existence check and directory creation.
 */
package alvirix.util;

import java.io.File;

public class FileUtil {

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean mkdirs(String dir) {
        File file = new File(dir);
        // True if the directory already exists; otherwise tries to create it along with any
        // missing parents.
        return file.isDirectory() || file.mkdirs();
    }
}
