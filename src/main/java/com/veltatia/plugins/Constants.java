/*
 * Holds the name of a shared-preferences file as a public constant.
 */
package com.veltatia.plugins;

public class Constants {
    public static final String STORM_GIANT_SHARED_PREFS = "StormGiantPrefs";
}
