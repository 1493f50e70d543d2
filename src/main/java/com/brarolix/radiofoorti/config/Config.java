/*
 * Holds the admin-panel base URL, the audio stream address and endpoint URLs built from the base;
 * the first two can be overridden through system properties.
 */
package com.brarolix.radiofoorti.config;

public class Config {

    public static String BASE_URL_GOV = System.getProperty("BASE_URL_GOV", "http://radio-station.example/adminPanel/");
    public static final String STREAMING_URL = System.getProperty("STREAMING_URL", "http://stream.radio-station.example:1021");
    /**
     * These are concatenated once at class initialization, so a later change to BASE_URL_GOV does
     * not reach them.
     */
    public static String AD_IMAGE = BASE_URL_GOV + "adlist";
    public static String AD_IMAGE_BANNER = BASE_URL_GOV + "adlistbanner-lite";
    public static String FIREBASE_ISACTIVE = BASE_URL_GOV + "adreport-to-firebase";
}
