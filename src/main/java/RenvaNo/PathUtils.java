/*
 * Looks up the temp directory and joins two path strings using the platform separator.
 */
package RenvaNo;

import java.io.File;

class PathUtils {
    
    public static String getTempDir() {
        return System.getProperty("java.io.tmpdir");
    }
    
    public static String joinPath(String path1, String path2) {
        if (path1 == null || path1.length() == 0) {
            return path2;
        }
        // A second part that starts with a slash or backslash replaces the first part; an empty
        // second part leaves the first part as it is.
        if (path2 != null && path2.length() != 0) {
            if (!(path2.startsWith("\\") || path2.startsWith("/"))) {
                path2 = path2
                    .replaceAll("\\\\", "/");
                path1 = path1.replaceAll("\\\\", "/");
                if (!path1.endsWith("/")) {
                    path1 += "/";
                }
                path1 += path2;
                // Each slash becomes the platform separator. The backslash is doubled because
                // replaceAll reads it as an escape in the replacement text, so on Windows the
                // result holds single backslashes.
                path1 = path1.replaceAll(
                        "/",
                        File.separator.replaceAll(
                                "\\\\",
                                "\\\\\\\\"));
            } else {
                path1 = path2;
            }
        }
        return path1;
    }
    
}
