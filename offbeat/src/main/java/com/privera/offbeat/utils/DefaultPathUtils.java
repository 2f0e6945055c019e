/*
 * Builds a per-day working directory under the user's home, offbeat-etl/yyyy-MM-dd, creates it if
 * missing, and returns its absolute path.
 */
package com.privera.offbeat.utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 默认环境
 */
public class DefaultPathUtils {

    public  static String basePath() {
        File file = new File(System.getProperty("user.home"));
        // The folder name follows the JVM default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        File parent = new File(file, "offbeat-etl");
        File date = new File(parent, format.format(new Date()));
        if (!date.exists()) {
            date.mkdirs();
        }
        return date.getAbsolutePath();
    }
}
