// Stand-in for the outside billing library's product; the billing stand-in returns none.
package com.taltavik.riextensions.iap;

public class IAPProduct {
    public String productId;
    private String details;

    // title@productId@description@price@currency
    public String getDetails() {
        return details;
    }
}
