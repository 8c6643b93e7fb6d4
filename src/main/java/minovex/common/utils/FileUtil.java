/*
 * Recursive delete: the public entry rejects a null path, and the private overload walks a folder
 * depth first.
 */
package minovex.common.utils;

import java.io.File;

public class FileUtil {

    /**
     * Deletes a file, or a folder with everything in it. A null or missing path does nothing.
     */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        return deleteFile(new File(path));
    }

    private static boolean deleteFile(File file) {
        if (!file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            // listFiles gives null when the folder cannot be listed; then only the folder's own
            // delete is tried.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Children go first because File.delete fails on a non-empty folder. Their
                    // results are ignored, and the returned value is only that of the top delete.
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }
}
