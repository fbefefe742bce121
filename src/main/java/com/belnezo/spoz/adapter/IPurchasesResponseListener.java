/*
 * Callback pair reporting whether a purchases request succeeded or failed.
 */
package com.belnezo.spoz.adapter;

public interface IPurchasesResponseListener {
    void onPurchasesSuccess();
    void onPurchasesError();
}
