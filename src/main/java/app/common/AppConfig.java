/*
 * Holds the application identifier as a public, mutable static string.
 */
package app.common;

public abstract class AppConfig {
    public static String applicationId = "es.viajeselcorteingles.vecievents";
}
