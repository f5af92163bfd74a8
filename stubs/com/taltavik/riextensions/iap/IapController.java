// Stand-in for the outside billing library: there is no purchase to acknowledge.
package com.taltavik.riextensions.iap;

public class IapController {
    public static void setListener(IapListener purchase) {
    }
}
