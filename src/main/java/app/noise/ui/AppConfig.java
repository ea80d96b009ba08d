/*
 * Holds the package id that MarketLinkListener puts into its store link.
 */
package app.noise.ui;

public class AppConfig {
    public static String packageName = "com.example.noisemoderator";
}
