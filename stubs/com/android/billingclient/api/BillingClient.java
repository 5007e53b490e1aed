/*
 * Stand-in for Google Play Billing (com.android.billingclient.api, billing 4.x), which is not served
 * from Maven Central: only the members this project calls. No store stands behind it.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connects at once and describes the products of its own small list. Nobody pays here: a purchase
 * flow answers OK and then hands "user cancelled" (code 1) to the PurchasesUpdatedListener.
 * Only a test's own call to payNextPurchase() makes the next flow answer paid.
 */
public class BillingClient {
    /** The products this stand-in knows: productId, title (with the app's name, as the store adds it), description, price. */
    private static final String[][] PRODUCTS = {
        {"sorairo_garden_donation_low", "A cup of coffee (Sorairo Garden)", "Buy the developer a cup of coffee.", "$0.99"},
        {"sorairo_garden_donation_middle", "A cup of tea (Sorairo Garden)", "Buy the developer a cup of tea and a cake.", "$2.99"},
        {"sorairo_garden_donation_high", "A pot of green tea (Sorairo Garden)", "Buy the developer a pot of green tea for the night.", "$4.99"},
    };
    private static boolean payNext;

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Test hook (tests only): the next purchase flow answers paid. */
    public static void payNextPurchase() {
        payNext = true;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Answers OK at once on the calling thread and never disconnects; Play Billing connects
     * asynchronously.
     */
    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        listener.onBillingSetupFinished(result(0));
    }

    public boolean isReady() {
        return ready;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<SkuDetails>();
        try {
            for (String[] p : PRODUCTS) {
                if (params.value.contains(p[0])) {
                    details.add(new SkuDetails(new JSONObject().put("productId", p[0]).put("title", p[1])
                            .put("description", p[2]).put("price", p[3]).toString()));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        listener.onSkuDetailsResponse(result(0), details);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!payNext) {
            listener.onPurchasesUpdated(result(1), null);
            return result(0);
        }
        payNext = false;
        try {
            String json = new JSONObject().put("productIds", new JSONArray(Arrays.asList(params.value.getSku())))
                    .put("purchaseState", 0).put("purchaseToken", "token-" + System.nanoTime()).toString();
            listener.onPurchasesUpdated(result(0), Arrays.asList(new Purchase(json, "")));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return result(0);
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        // Always empty, whatever the type.
        listener.onQueryPurchasesResponse(result(0), new ArrayList<Purchase>());
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        listener.onAcknowledgePurchaseResponse(result(0));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        listener.onConsumeResponse(result(0), params.getPurchaseToken());
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(code == 0 ? "" : "not paid").build();
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * A missing listener and no enablePendingPurchases() call are accepted here; Play Billing
         * 4.x's build() throws IllegalArgumentException for each.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
