package com.quanorix.emswbe;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Class for storing a log file
 */
public class LogFile {

    static File logFile;
    static FileOutputStream logStream = null;
    
    static {
        // The path is fixed once at class load from the external storage root; File collapses the
        // doubled separator.
        logFile = new File(
                Environment.getExternalStorageDirectory()
                + "//logfile.log");
    }


    /**
     * Flag indicates if logging is enabled or not, default = false
     */
    public static boolean loggingEnabled = false;
}
