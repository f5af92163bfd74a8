// Stand-in for the outside billing library: not paid; every purchase fails (no record, code 105).
package com.taltavik.riextensions.iap;

public class IapService {
    public static final int RESPONSE_FAILED = 105;

    public static IapListener requestPurchase(String sku, String developerPayload) {
        return null;
    }

    public static int getResponseCode() {
        return RESPONSE_FAILED;
    }
}
