// Stand-in for the outside link library: opens the link in the system browser.
package com.taltavik.riextensions.links;

import com.taltavik.platform.PlatformService;

public class LinkOpener {
    public static void open(String url, boolean external) {
        PlatformService.openURL(url);
    }
}
