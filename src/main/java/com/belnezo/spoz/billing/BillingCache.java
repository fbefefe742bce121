package com.belnezo.spoz.billing;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the purchases last read from Google Play, per product id, in the app's SharedPreferences
 * (the file Config uses), under one key per cache: {"productId":{"data":"...","signature":"..."}}.
 */
public class BillingCache {

    private static final String ENTRY_DATA = "data";
    private static final String ENTRY_SIGNATURE = "signature";

    private final SharedPreferences preferences;
    private final String cacheKey;

    public BillingCache(Context context, String cacheKey) {
        // Every BillingCache opens this one preferences file, so instances are kept apart only by
        // cacheKey; two caches built with the same key read and overwrite the same value.
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        this.cacheKey = cacheKey;
    }

    public synchronized void clear() {
        preferences.edit().remove(cacheKey).commit();
    }

    public synchronized void put(String productId, String purchaseJson, String signature) {
        // This read-modify-write covers the whole JSON under this object's lock. Entries for other
        // products are kept, and an entry for the same productId is replaced.
        JSONObject cache = load();
        try {
            JSONObject entry = new JSONObject();
            entry.put(ENTRY_DATA, purchaseJson);
            entry.put(ENTRY_SIGNATURE, signature);
            cache.put(productId, entry);
        } catch (JSONException e) {
            // A failed entry leaves the stored cache exactly as it was.
            return;
        }
        // commit() writes before returning, so a getDetails that follows sees the new entry.
        preferences.edit().putString(cacheKey, cache.toString()).commit();
    }

    /** Null when the product has no cached purchase. */
    public synchronized PurchaseInfo getDetails(String productId) {
        JSONObject entry = load().optJSONObject(productId);
        if (entry == null) {
            return null;
        }
        // The null fallback means a field missing from the entry reaches PurchaseInfo as null, not
        // as an empty string.
        return new PurchaseInfo(entry.optString(ENTRY_DATA, null), entry.optString(ENTRY_SIGNATURE, null));
    }

    private JSONObject load() {
        String json = preferences.getString(cacheKey, null);
        if (json != null) {
            try {
                return new JSONObject(json);
            } catch (JSONException ignored) {
                // an unreadable cache counts as empty
            }
        }
        return new JSONObject();
    }
}
