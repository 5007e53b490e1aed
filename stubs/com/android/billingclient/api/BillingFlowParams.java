/*
 * Stand-in for Google Play Billing (com.android.billingclient.api, billing 4.x), which is not served
 * from Maven Central: only the members this project calls. No store stands behind it.
 */
package com.android.billingclient.api;

public final class BillingFlowParams {
    SkuDetails value;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails value) {
            params.value = value;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
