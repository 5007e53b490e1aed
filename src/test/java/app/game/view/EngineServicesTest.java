package app.game.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EngineServicesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void settingsReadBack() {
        PreferenceStore store = new PreferenceStore(context, "test");
        store.load();
        store.putInt("run_count", 3);
        store.putString("lang", "ja");
        store.commit();
        PreferenceStore again = new PreferenceStore(context, "test");
        assertEquals(3, again.getInt("run_count", 0));
        assertEquals("ja", again.getAnyValue("lang"));
    }

    @Test
    public void stringByName() {
        StringResolver.setPackageName(context.getPackageName());
        assertEquals("Sorairo Garden", new StringResolver(context.getResources()).getStringByName("app_name"));
    }

    @Test
    public void purchaseAnsweredUnpaid() {
        final Object[] answer = new Object[3];
        PurchasesUpdatedListener listener = new PurchasesUpdatedListener() {
            public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
                answer[1] = result.getResponseCode();
                answer[2] = purchases;
            }
        };
        BillingManager billing = new BillingManager(Robolectric.buildActivity(Activity.class).get(), new Action2() {
            public void run() { answer[0] = "ready"; }
        }, listener, new String[] {"coffee"}, new String[] {"Coffee"}, new String[] {""});
        billing.connect();
        billing.launchFlow("coffee");
        assertEquals("ready", answer[0]);
        assertEquals(3, answer[1]);
        assertNull(answer[2]);
    }
}
