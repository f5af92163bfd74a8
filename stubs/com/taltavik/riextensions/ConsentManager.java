// Stand-in for the outside consent library: every region counts as consented.
package com.taltavik.riextensions;

public class ConsentManager {
    public static String region;

    public static boolean hasConsent(String region) {
        return true;
    }
}
