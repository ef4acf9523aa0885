/*
 * Holds the user-facing texts the browser core shows for page stack errors, loading and failures;
 * the fields are public, static and not final, so any code can replace a text at runtime.
 */
package com.fenvovel.browsercore.util;

/**
 * String constants for the BrowserCore module.
 */
public final class BrowserStrings {
    public static String pageStackError = "Page stack error!";
    public static String pageStackEmpty = "Page stack is empty!";
    public static String showUrlMissing = "The showUrl attibute of pageSet is null!";
    public static String loadingText = "Loading...";
    public static String connectionErrorText = "Cannot connect to server. Please try again later.";
    public static String actionFailedText = "Browser action failed";
    public static String badPageText = "Bad page";

}
