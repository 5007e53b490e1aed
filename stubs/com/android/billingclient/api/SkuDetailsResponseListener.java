/*
 * Stand-in for Google Play Billing (com.android.billingclient.api, billing 4.x), which is not served
 * from Maven Central: only the members this project calls. No store stands behind it.
 */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> details);
}
