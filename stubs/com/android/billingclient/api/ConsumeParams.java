/*
 * Stand-in for Google Play Billing (com.android.billingclient.api, billing 4.x), which is not served
 * from Maven Central: only the members this project calls. No store stands behind it.
 */
package com.android.billingclient.api;

public final class ConsumeParams {
    private String value;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getPurchaseToken() {
        return value;
    }

    public static final class Builder {
        private final ConsumeParams params = new ConsumeParams();

        public Builder setPurchaseToken(String value) {
            params.value = value;
            return this;
        }

        /**
         * A missing token is accepted here; Play Billing's build() throws.
         */
        public ConsumeParams build() {
            return params;
        }
    }
}
