// Stand-in for the outside billing library's purchase record; the billing stand-in returns none.
package com.taltavik.riextensions.iap;

public class IapListener {
    public String productId;
}
