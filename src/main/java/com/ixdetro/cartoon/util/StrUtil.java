package com.ixdetro.cartoon.util;

import java.util.Locale;

public class StrUtil {

    /**
     * Milliseconds as a play time: "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String getPlayTime(int ms) {
        int totalSeconds = ms / 1000;
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds % 3600) / 60;
        int seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
