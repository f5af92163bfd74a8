// Stand-in for the outside billing library: the store has no products, so local prices stay.
package com.taltavik.riextensions.iap;

public class IAP {
    public static IAPProduct[] queryProducts(String[] productIds) {
        return new IAPProduct[0];
    }
}
