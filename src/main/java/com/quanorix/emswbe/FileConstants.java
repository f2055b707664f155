package com.quanorix.emswbe;

import java.io.File;

/**
 * Class representing constants storing pointers to various files and folders 
 */
public class FileConstants {
    /**
     * Represents the file separator string
     */
    public static final String separator = File.separator;

}
