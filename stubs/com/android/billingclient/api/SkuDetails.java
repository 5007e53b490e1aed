/*
 * Stand-in for Google Play Billing (com.android.billingclient.api, billing 4.x), which is not served
 * from Maven Central: only the members this project calls. No store stands behind it.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/** A product as the store describes it (productId, title, description, price). */
public class SkuDetails {
    private final JSONObject json;

    public SkuDetails(String originalJson) throws JSONException {
        json = new JSONObject(originalJson);
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getDescription() {
        return json.optString("description");
    }

    /** The formatted price. */
    public String c() {
        return json.optString("price");
    }
}
