/*
 * Receives the billing library's answer to acknowledging one purchase and drives the owning
 * PurchaseDialog from it. On code 0 it finds each skuIds entry matching the purchase's SKUs.
 * Consumable ones go on to a consume request, which ConsumeCallback finishes. Others are applied
 * at once and switch the dialog to column 3. Other codes set the dialog's message and pick column
 * 1, 5 or 4.
 */
package d.a.a.b.c.screen.widget;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import app.game.view.AppRegistry;

import d.a.a.util.Logger;

// Handles the result of acknowledging a purchase
class AcknowledgeCallback implements AcknowledgePurchaseResponseListener
{
	final PurchaseDialog dialog;
	final Purchase purchase;
	
	AcknowledgeCallback(PurchaseDialog dialog, Purchase purchase)
	{
		this.dialog = dialog;
		this.purchase = purchase;
	}
	
	@Override
	public void onAcknowledgePurchaseResponse(BillingResult billingResult)
	{
		if (billingResult.getResponseCode() == 0)
		{
			if (dialog.consumable == null)
			{
				return;
			}
			// Indexes are walked from high to low, and the break leaves only the inner loop, so
			// each index whose ID appears in the purchase is handled.
			for (int i = dialog.skuIds.length - 1; i >= 0; i--)
			{
				for (String id : purchase.getSkus())
				{
					if (id.equals(dialog.skuIds[i]))
					{
						if (dialog.consumable[i])
						{
							dialog.billing.consumePurchase(purchase.getPurchaseToken(), new ConsumeCallback(this));
						}
						else
						{
							dialog.applyPurchase(purchase);
							dialog.setColumn(3);
						}
						break;
					}
				}
			}
		}
		else if (billingResult.getResponseCode() == 1)
		{
			dialog.setColumn(1);
		}
		else if (billingResult.getResponseCode() == 7) // Already bought
		{
			dialog.message = AppRegistry.getSecondaryStrings().getStringByName("iap_already_bought");
			dialog.setColumn(5);
		}
		else
		{
			Logger.error("acknowledgePurchase: " + billingResult.getResponseCode() + ": " + billingResult.getDebugMessage());
			dialog.message = AppRegistry.getSecondaryStrings().getStringByName("ERROR_CONNECTION") + "\n(Error code: " + billingResult.getResponseCode() + ", error message: " + billingResult.getDebugMessage() + ")";
			dialog.setColumn(4);
		}
	}
}
