package com.obroria.dzb.untils;

/**
 * Paths shared across the app, set once at start.
 */
public class Constant {
    /**
     * Folder courses are unpacked under, ending in a separator; set when the app starts.
     */
    public static String baseFilePath;
}
