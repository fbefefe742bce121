package com.belnezo.spoz.billing;

/**
 * A purchase as cached by BillingCache: the purchase JSON from Google Play and its signature.
 */
public class PurchaseInfo {

    /**
     * This is the text stored under "data". It is null when the cache entry lacks that field.
     */
    public final String responseData;
    public final String signature;

    public PurchaseInfo(String responseData, String signature) {
        this.responseData = responseData;
        this.signature = signature;
    }
}
