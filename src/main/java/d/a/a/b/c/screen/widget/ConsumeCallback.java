/*
 * Finishes a consumable purchase once AcknowledgeCallback has asked for the consume, reaching the
 * dialog and purchase through the callback it holds. Code 0 applies the purchase and shows column
 * 3. The other codes are handled as in AcknowledgeCallback: 1 returns to column 1, 7 shows the
 * already-bought message in column 5, and anything else is logged and shown with its code in
 * column 4.
 */
package d.a.a.b.c.screen.widget;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

import app.game.view.AppRegistry;

import d.a.a.util.Logger;

// Handles the result of consuming a purchase
class ConsumeCallback implements ConsumeResponseListener
{
	final AcknowledgeCallback acknowledge;
	
	ConsumeCallback(AcknowledgeCallback acknowledge)
	{
		this.acknowledge = acknowledge;
	}
	
	@Override
	public void onConsumeResponse(BillingResult billingResult, String purchaseToken)
	{
		if (billingResult.getResponseCode() == 0)
		{
			acknowledge.dialog.applyPurchase(acknowledge.purchase);
			acknowledge.dialog.setColumn(3);
		}
		else if (billingResult.getResponseCode() == 1)
		{
			acknowledge.dialog.setColumn(1);
		}
		else if (billingResult.getResponseCode() == 7) // Already bought
		{
			acknowledge.dialog.message = AppRegistry.getSecondaryStrings().getStringByName("iap_already_bought");
			acknowledge.dialog.setColumn(5);
		}
		else
		{
			Logger.error("consumePurchase: " + billingResult.getResponseCode() + ": " + billingResult.getDebugMessage());
			acknowledge.dialog.message = AppRegistry.getSecondaryStrings().getStringByName("ERROR_CONNECTION") + "\n(Error code: " + billingResult.getResponseCode() + ", error message: " + billingResult.getDebugMessage() + ")";
			acknowledge.dialog.setColumn(4);
		}
	}
}
