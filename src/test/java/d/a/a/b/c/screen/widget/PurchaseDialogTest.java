/*
 * Drives the donation dialog reached from the login scene and reads its private state through
 * Host.field, which walks the class chain. The first tap must bring the dialog to column 1 with
 * three rows, whose title and price come in the store's order. An unpaid purchase leaves the
 * dialog on the list with no message. A second tap path goes to column 6 and back to 1. After
 * payNextPurchase(), the same row tap ends in column 3 with the thank_you text.
 */
package d.a.a.b.c.screen.widget;

import static jp.ne.valrevex.android.game.sorairo_garden.Host.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.game.view.AppRegistry;
import app.game.view.SyncList;
import jp.ne.valrevex.android.game.sorairo_garden.Host;
import jp.ne.valrevex.android.game.sorairo_garden.event.scene.LoginScene;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // taps at the buttons as laid out with real text sizes
@Config(qualifiers = Host.SCREEN, shadows = Host.HostSurfaceView.class)
public class PurchaseDialogTest
{
    /** Donation from the login screen: the store's products are listed, an unpaid flow returns to the list, a paid one thanks. */
    @Test
    public void listsTheProductsAndOnlyAPaidPurchaseIsThanked() throws Exception
    {
        AppRegistry.setSettings(null); // an earlier test's login screen may still hold the billing manager
        Host.ensureServer(Host.LOCAL);
        Host host = new Host(Host.LOCAL);
        assertTrue(host.await(() -> host.top() instanceof LoginScene, 8000));
        LoginScene login = (LoginScene)host.top();
        // Both dialog and rows are read once here; the awaits below poll these same objects, so
        // they must be the instances the scene keeps.
        PurchaseDialog dialog = (PurchaseDialog)field(login, "donationList");
        SyncList<?> rows = (SyncList<?>)field(dialog, "rows");
        host.tap(574, 440);
        // Column 1 alone isn't enough: the rows fill in later, so the wait also needs all three of
        // them.
        assertTrue(host.await(() -> dialog.column == 1 && rows.size() == 3, 3000));
        for (int i = 0; i < 3; i++)
        {
            assertEquals(new String[] {"A cup of coffee", "A cup of tea", "A pot of green tea"}[i], field(rows.get(i), "titleText"));
            assertEquals(new String[] {"$0.99", "$2.99", "$4.99"}[i], field(rows.get(i), "headerText"));
            // Each product row is expected to carry exactly one line under its title.
            assertEquals(1, ((SyncList<?>)field(rows.get(i), "lines")).size());
        }

        host.tap(70, 220);
        // Waiting on purchasing as well makes sure the unpaid flow has finished before the message
        // is checked.
        assertTrue(host.await(() -> dialog.column == 1 && !(Boolean)field(dialog, "purchasing"), 2000));
        assertNull(dialog.message);

        host.tap(176, 442);
        assertTrue(host.await(() -> dialog.column == 6, 2000));
        host.tap(445, 462);
        assertTrue(host.await(() -> dialog.column == 1, 2000));

        // Marks the next purchase as paid, which is the only difference between this tap on the
        // first row and the one at (70, 220) above.
        BillingClient.payNextPurchase();
        host.tap(70, 220);
        assertTrue(host.await(() -> dialog.column == 3, 2000));
        assertEquals(AppRegistry.getSecondaryStrings().getStringByName("thank_you"), dialog.message);
        // Closes the thanks and returns the dialog to the product list in column 1.
        host.tap(445, 250);
        assertTrue(host.await(() -> dialog.column == 1, 2000));

        host.tap(445, 440);
        assertTrue(host.await(() -> login.row == 0, 2000));
        host.close();
    }
}
