/*
 * Keeps a mutable static set of enabled feature names. A feature counts as on only when the set
 * contains its exact name.
 */
package com.mivanix.tickets.feature;

import java.util.HashSet;
import java.util.Set;

/** The features this build has. Tests may change the set. */
public class FeatureFlags {
    public static final Set<String> ENABLED = new HashSet<>();

    static {
        // Bazaar's in-app purchase is on; "F-register" and "F-mayket-in-app-purchase" are off.
        ENABLED.add("F-bazar-in-app-purchase");
    }

    public static boolean isEnabled(String name) {
        // Lookup is exact and case-sensitive, so a misspelt name reads as off.
        return ENABLED.contains(name);
    }
}
