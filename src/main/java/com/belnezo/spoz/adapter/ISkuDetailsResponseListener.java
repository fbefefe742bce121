/*
 * Callbacks for a SKU details query: the results, an error message, or a billing response code
 * with its exception.
 */
package com.belnezo.spoz.adapter;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface ISkuDetailsResponseListener {
    void onSkuDetailsResponse(List<SkuDetails> skuDetailsList);

    void onSkuDetailsError(String debugMessage);

    void onBillingError(int responseCode, Throwable throwable);
}
