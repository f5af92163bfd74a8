// Stand-in for the outside social library: there are no pages to open, so nothing happens.
package com.taltavik.riextensions.social.pages;

public class SocialPages {
    public static void openFacebook() {
    }

    public static void openTwitter() {
    }

    public static void openGooglePlus() {
    }
}
