/*
 * Wraps a BillingClient for one-time products. The other calls need the connection that connect()
 * opens, and its onReady callback is where callers may begin. Purchase outcomes from three places
 * reach the one PurchasesUpdatedListener given at construction: the client's own updates, the
 * purchases found by refresh(), and flows that fail to start. Callers then acknowledge or consume
 * each purchase by its token.
 */
package app.game.view;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Arrays;
import java.util.List;

/**
 * In-app purchases of the given products through Google Play Billing. Purchase results, and the
 * purchases found by refresh(), go to the PurchasesUpdatedListener.
 */
public class BillingManager {

    private final Activity activity;
    private final Action onReady;
    private final PurchasesUpdatedListener listener;
    /**
     * Product ids queried when queryDetails is called without its own list.
     */
    private final String[] skus;
    private final BillingClient client;

    /**
     * The titles and descriptions are the caller's own texts; the store's are shown.
     */
    public BillingManager(Activity activity, Action onReady, PurchasesUpdatedListener listener,
            String[] skus, String[] titles, String[] descriptions) {
        this.activity = activity;
        this.onReady = onReady;
        this.listener = listener;
        this.skus = skus;
        // The library expects enablePendingPurchases before build(). The listener set here
        // receives the store's purchase updates, and refresh and launchFlow report into the same
        // listener.
        this.client = BillingClient.newBuilder(activity).setListener(listener).enablePendingPurchases().build();
    }

    /**
     * Connects to the store and runs onReady once connected.
     */
    public void connect() {
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // 0 is the library's OK response code. On any other result onReady never runs, and
                // no retry follows here.
                if (result.getResponseCode() == 0) {
                    onReady.run();
                }
            }

            // A dropped connection is not reopened here, so isReady() turns false until connect()
            // is called again.
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    public boolean isReady() {
        return client.isReady();
    }

    /**
     * Hands the purchases the store already holds to the listener, so that unfinished ones are
     * acknowledged.
     */
    public void refresh() {
        client.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                // A failed query or an empty list is dropped, so the listener hears from refresh
                // only when there is at least one purchase to handle.
                if (result.getResponseCode() == 0 && !purchases.isEmpty()) {
                    listener.onPurchasesUpdated(result, purchases);
                }
            }
        });
    }

    public void queryDetails(SkuDetailsResponseListener detailsListener) {
        queryDetails(detailsListener, Arrays.asList(skus));
    }

    public void queryDetails(SkuDetailsResponseListener detailsListener, List<String> skuList) {
        client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skuList)
                .setType(BillingClient.SkuType.INAPP).build(), detailsListener);
    }

    /**
     * Starts the store's purchase flow for sku; a failure to start goes to the listener.
     */
    public void launchFlow(String sku) {
        // Details are fetched first because the flow is built from a SkuDetails. Only the
        // requested sku is queried, so details.get(0) is that product.
        queryDetails(new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details) {
                if (result.getResponseCode() == 0 && !details.isEmpty()) {
                    // result is replaced by the launch result, so the check below sees whether the
                    // flow itself started.
                    result = client.launchBillingFlow(activity,
                            BillingFlowParams.newBuilder().setSkuDetails(details.get(0)).build());
                }
                // Three cases reach the listener: the query failed, the query found nothing (code
                // 0 with null purchases), or the launch failed. A flow that does start is reported
                // later through the client's own update.
                if (result.getResponseCode() != 0 || details.isEmpty()) {
                    listener.onPurchasesUpdated(result, null);
                }
            }
        }, Arrays.asList(sku));
    }

    public void acknowledgePurchase(Purchase purchase, AcknowledgePurchaseResponseListener ackListener) {
        client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken()).build(), ackListener);
    }

    public void consumePurchase(String token, ConsumeResponseListener consumeListener) {
        // Unlike acknowledgePurchase, this takes the token directly; consuming lets the same
        // product be bought again.
        client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(token).build(), consumeListener);
    }
}
