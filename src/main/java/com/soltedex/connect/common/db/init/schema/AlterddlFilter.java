/*
 * Selects schema alteration scripts newer than a given version. A file name passes when it starts
 * with alterddl_v and ends with .sql, ignoring case, has exactly five characters between them, and
 * those characters parse as an integer greater than the current version.
 */
package com.soltedex.connect.common.db.init.schema;

import java.io.File;
import java.io.FilenameFilter;

public class AlterddlFilter implements FilenameFilter {
    static public String PREFIX = "alterddl_v";
    static public String SUFFIX = ".sql";
    static public int VERSION_LENGTH = 5;

    private int currentVersion = 0;

    public AlterddlFilter(int currentVersion) {
        this.currentVersion = currentVersion;
    }

    public boolean accept(File dir, String name) {
        if (!name.toLowerCase().startsWith(PREFIX)) {
            return false;
        }

        if (!name.toLowerCase().endsWith(SUFFIX)) {
            return false;
        }

        // For example, alterddl_v00012.sql is 10 + 5 + 4 = 19 characters long and gives version
        // 12, so it is accepted only when currentVersion is below 12.
        if (name.length() - PREFIX.length() - SUFFIX.length() - VERSION_LENGTH != 0) {
            return false;
        }

        int version = 0;
        try {
            version = Integer.parseInt(getVersionString(name));
        } catch (NumberFormatException nfe) {
            return false;
        }

        if (version > currentVersion) {
            return true;
        }

        return false;
    }

    static public String getVersionString(String name) {
        return name.substring(PREFIX.length(), name.length() - SUFFIX.length());
    }
}
