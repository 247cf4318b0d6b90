package com.ixdetro.cartoon.util;

public class FilenameUtils {

    /**
     * The name after the last '/' or '\', e.g. "a/b/c.txt" gives "c.txt" and "a/b/" gives "".
     */
    public static String getName(String filename) {
        if (filename == null) {
            return null;
        }
        int index = Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\'));
        return filename.substring(index + 1);
    }
}
