/*
 * Store screen that lists in-app products, launches purchases and reports the results. setEnabled
 * refreshes billing and queries SKU details; the query's callback stores them in skuIds order and
 * moves to column 1, where onUpdate builds one InfoPanel row per product and onTouchDown maps a
 * tapped row back to skuIds by index. Purchase results arrive in onPurchasesUpdated and pass
 * through AcknowledgeCallback and possibly ConsumeCallback. They end in applyPurchase or in a
 * message column (3, 4 or 5), which onUpdate returns to column 1 at frame 200. The BillingManager
 * is shared through AppRegistry, so one created here serves later dialogs until finalize
 * unregisters it.
 */
package d.a.a.b.c.screen.widget;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import app.game.view.Action;
import app.game.view.AppRegistry;
import app.game.view.ArgbColor;
import app.game.view.BillingManager;
import app.game.view.CanvasPainter;
import app.game.view.FontStyle;
import app.game.view.Sprite;
import app.game.view.StringResolver;
import app.game.view.SyncList;
import app.game.view.TextLabel;
import app.game.view.TextWrapper;
import app.game.view.Truncator;

import d.a.a.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class PurchaseDialog extends Screen implements PurchasesUpdatedListener
{
	// Buttons
	private MenuButton backButton, infoButton;
	private TextLabel hostButton;
	private boolean dragging,
		draggingScrollBar;
	private boolean compactLayout;
	/**
	 * Width of the scroll strip at the right edge and the side of its square thumb; buildRows also
	 * subtracts it from the text wrap width.
	 */
	protected int buttonSize;
	/**
	 * listTop and viewHeight bound the clipped list area, and maxScroll is how far the rows can
	 * shift. maxScroll is zero or negative when all rows fit. Dragging keeps scrollOffset between
	 * 0 and maxScroll.
	 */
	private int listTop,
		viewHeight,
		totalHeight,
		maxScroll,
		scrollOffset;
	private double lastTouchY;
	
	// Billing
	BillingManager billing;
	/**
	 * Set when a purchase flow is launched and blocks further touches; onColumnChanged clears it
	 * on any column change.
	 */
	private boolean purchasing;
	/**
	 * Parallel to skuIds: consumable[i] sends a bought SKU through consume before it is applied,
	 * and thankYou[i] picks the thank-you text in applyPurchase.
	 */
	boolean[] consumable;
	private boolean[] thankYou;
	private SyncList<SkuDetails> skuDetails;
	
	// A list of SKU IDs
	String[] skuIds;
	private int[] skuIcons;
	private String[] skuTitles;
	private String[] skuDescriptions;
	private TextLabel[] badges;
	private String boughtSku;
	
	// Text
	private SyncList<InfoPanel> rows;
	/**
	 * Text for message columns 3, 4 and 5; onDraw splits it on newlines and wraps each part.
	 */
	String message;
	private SyncList<String> infoLines;
	private String title;
	
	// Sound effects
	private String selectSoundName;

	public PurchaseDialog(String[] skuIds, int[] skuIcons, String[] skuTitles, String[] skuDescriptions,
		boolean[] consumable, boolean[] thankYou, TextLabel[] badges, TextLabel hostButton, boolean compactLayout)
	{
		this.skuIds = skuIds;
		this.skuIcons = skuIcons;
		this.skuTitles = skuTitles;
		this.skuDescriptions = skuDescriptions;
		this.consumable = consumable;
		this.thankYou = thankYou;
		this.badges = badges;
		this.hostButton = hostButton;
		this.compactLayout = compactLayout;
		this.selectSoundName = "select";
		reset();
	}
	
	public PurchaseDialog(String[] skuIds, int[] skuIcons, String[] skuTitles, String[] skuDescriptions,
							boolean[] consumable, boolean[] thankYou, TextLabel hostButton, boolean compactLayout)
	{
		this(skuIds, skuIcons, skuTitles, skuDescriptions, consumable, thankYou, null, hostButton, compactLayout);
	}
	
	public PurchaseDialog(String[] skuIds, int[] skuIcons, String[] skuTitles, String[] skuDescriptions,
			boolean[] consumable, boolean[] thankYou, TextLabel hostButton)
	{
		this(skuIds, skuIcons, skuTitles, skuDescriptions, consumable, thankYou, hostButton, false);
	}
	
	/**
	 * Setting skuDetails to null and clearing rows keeps the rows hidden and stops onUpdate from
	 * building them until a new answer arrives.
	 */
	private void querySkuDetails()
	{
		// Ask Google Play for descriptions of the products
		final List<String> skuList = new ArrayList<String>();
		for (int i = 0; i < skuIds.length; i++)
		{
			skuList.add(skuIds[i]);
		}
		
		skuDetails = null;
		rows.clear();
		
		billing.queryDetails(new SkuDetailsResponseListener()
		{
			@Override
			public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> details)
			{
				// Code 1 still goes to column 1 but leaves skuDetails null, so buildRows builds
				// nothing; any other nonzero code shows the connection error in column 4.
				if (billingResult.getResponseCode() == 1)
				{
					setColumn(1);
					return;
				}
				else if (billingResult.getResponseCode() != 0)
				{
					message = AppRegistry.getSecondaryStrings().getStringByName("ERROR_CONNECTION");
					setColumn(4);
					return;
				}
				skuDetails = new SyncList<SkuDetails>();
				// The results follow skuIds order rather than response order, because buildRows,
				// applyPurchase and onTouchDown use the same index i for skuDetails and for the
				// parallel arrays.
				for (int i = 0; i < skuList.size(); i++)
				{
					String skuId = skuList.get(i);
					for (SkuDetails skuDetails : details)
					{
						if (skuDetails.getSku().equals(skuId))
						{
							PurchaseDialog.this.skuDetails.add(skuDetails);
						}
					}
				}
				setColumn(1);
			}
		}, skuList);
	}
	
	/**
	 * Stacks rows downward from listTop, sums their heights into totalHeight, then derives
	 * maxScroll. On a 480-high screen viewHeight is 300, so three 100-high rows give 300 - 300 +
	 * 12 = 12 pixels of scroll.
	 */
	private void buildRows()
	{
		if (skuDetails == null)
		{
			return;
		}
		FontStyle titleFont = new FontStyle(FontStyle.BOLD_STYLE, 16);
		FontStyle descFont = new FontStyle(FontStyle.BOLD_STYLE, 12);
		totalHeight = 0;
		int y = listTop;
		for (int i = 0; i < skuDetails.size(); i++)
		{
			SkuDetails details = skuDetails.get(i);
			String title = details.getTitle();
			// The title is cut at the last '(' and the character before it. For "Gold Pack (My
			// Game)" the '(' is at 10, so substring(0, 9) gives "Gold Pack".
			int index = title.lastIndexOf("(");
			if (index != -1) // Cut off the part in parentheses
			{
				title = title.substring(0, index - 1);
			}
			String description = details.getDescription();
			// The wrap width is the screen width minus 40, 170 and the scroll strip; an 800-wide
			// screen gives 800 - 40 - 170 - 60 = 530.
			SyncList<String> lines = TextWrapper.wrap(description, width - 40 - 170 - buttonSize, descFont);
			InfoPanel row = new InfoPanel();
			row.setFonts(titleFont, descFont);
			Sprite picture = new Sprite(skuIcons[i]);
			// A row with a badge is 160 high instead of 100.
			int h = 100 + (badges == null || badges[i] == null ? 0 : 60);
			row.setSize(width - 4, h);
			row.init(picture, title, details.c(),
					lines, badges == null ? null : badges[i]);
			row.setPosition(0, y);
			y += h;
			totalHeight += h;
			rows.add(row);
		}
		maxScroll = totalHeight - viewHeight + 12;
	}
	
	/**
	 * For each skuDetails entry whose SKU is in the purchase, sets message and boughtSku and
	 * reports the SKU to the scene. The title is cut at the first '(', where buildRows uses the
	 * last. skuDetails must be non-null.
	 */
	final void applyPurchase(Purchase purchase)
	{
		// Put up a message to let the user know it worked
		for (int i = skuDetails.size() - 1; i >= 0; i--)
		{
			SkuDetails details = skuDetails.get(i);
			for (String id : purchase.getSkus())
			{
				if (details.getSku().equals(id))
				{
					String title = details.getTitle();
					int index = title.indexOf("(");
					if (index != -1) // Cut off the part in parentheses
					{
						title = title.substring(0, index - 1);
					}
					boughtSku = id;
					// When thankYou is null, the iap_bought text is used, with the quoted title
					// put in place of "$s".
					if (thankYou != null && thankYou[i])
					{
						message = AppRegistry.getSecondaryStrings().getStringByName("thank_you");
					}
					else
					{
						message = AppRegistry.getSecondaryStrings().getStringByName("iap_bought").replace("$s", "\"" + title + "\"");
					}
					scene.setPurchase(boughtSku);
					break;
				}
			}
		}
	}
	
	/**
	 * Checked before a flow is launched; true shows dont_need_to_buy instead of buying. Here it
	 * always returns false, so only subclasses can block a purchase.
	 */
	protected boolean isOwned(String skuId)
	{
		return false;
	}
	
	public void setTitle(String title)
	{
		this.title = title;
	}
	
	// Billing callback for purchase updates
	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)
	{
		// Results that arrive while the manager is not ready are dropped.
		if (!billing.isReady())
		{
			return;
		}
		
		// If they bought something...
		if (billingResult.getResponseCode() == 0 && purchases != null)
		{
			for (Purchase purchase : purchases)
			{
				// Entries not in the PURCHASED state are skipped, and each purchased one is
				// acknowledged with its own AcknowledgeCallback.
				if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
				{
					continue;
				}
				billing.acknowledgePurchase(purchase, new AcknowledgeCallback(this, purchase));
			}
		}
		else if (billingResult.getResponseCode() == 1)
		{
			setColumn(1);
		}
		else if (billingResult.getResponseCode() == 7) // Already bought
		{
			message = AppRegistry.getSecondaryStrings().getStringByName("iap_already_bought");
			setColumn(5);
		}
		else
		{
			Logger.error("onPurchasesUpdated: " + billingResult.getResponseCode() + ": " + billingResult.getDebugMessage());
			message = AppRegistry.getSecondaryStrings().getStringByName("ERROR_CONNECTION") + "\n(Error code: " + billingResult.getResponseCode() + ", error message: " + billingResult.getDebugMessage() + ")";
			setColumn(4);
		}
	}
	
	@Override
	public boolean onTouchMove(double x, double y)
	{
		if (!dragging || rows.size() == 0)
		{
			return false;
		}
		
		// dy is positive when the finger moves up, and the offset grows by the same number of
		// pixels.
		double dy = lastTouchY - y;
		lastTouchY = y;
		if (draggingScrollBar)
		{
			// On the scroll strip the finger position maps directly to an offset: maxScroll 200,
			// listTop 80, viewHeight 300 and y 230 give 200 * 150 / 300 = 100.
			scrollOffset = Truncator.truncate(
				maxScroll * (y - listTop) / viewHeight);
		}
		else
		{
			scrollOffset = (int) (scrollOffset + dy);
		}
		if (scrollOffset < 0)
		{
			scrollOffset = 0;
		}
		else if (maxScroll < scrollOffset)
		{
			scrollOffset = maxScroll;
		}
		// Every row gets the same offset, so the rows move as one list.
		for (int i = rows.size() - 1; i >= 0; i--)
		{
			rows.get(i).setOffset(0, scrollOffset);
		}
		return false;
	}
	
	@Override
	public boolean onTouchDown(double x, double y, int id)
	{
		// While a flow runs or a message is shown, touches are swallowed. On a message, 199 puts
		// frameCount one below the 200 at which onUpdate returns to column 1.
		if (purchasing || column == 3 || column == 5 || column == 4)
		{
			if (column == 3 || column == 5 || column == 4) // Only a message is showing
			{
				frameCount = 199;
			}
			return true;
		}
		else if (backButton.isHitAt(x, y))
		{
			setColumn(1);
			AppRegistry.getAppHost().queueSoundEffect(selectSoundName);
			return true;
		}
		else if (infoButton.isHitAt(x, y))
		{
			setColumn(6);
			AppRegistry.getAppHost().queueSoundEffect(selectSoundName);
			return true;
		}
		else
		{
			// Row i buys skuIds[i], which relies on the rows being built in skuIds order.
			for (int i = rows.size() - 1; i >= 0; i--)
			{
				InfoPanel row = rows.get(i);
				if (row.isButtonHit(x, y))
				{
					if (isOwned(skuIds[i]))
					{
						message = AppRegistry.getSecondaryStrings().getStringByName("dont_need_to_buy");
						setColumn(5);
						return true;
					}
					purchasing = true;
					lastTouchY = y;
					billing.launchFlow(skuIds[i]);
					return true;
				}
				else if (row.clickButton(x, y))
				{
					return true;
				}
			}
			// A touch on a row outside its button starts a drag; an x past width - buttonSize
			// lands on the scroll strip and moves the thumb instead of the content.
			for (int i = rows.size() - 1; i >= 0; i--)
			{
				if (rows.get(i).containsPoint(x, y))
				{
					dragging = true;
					lastTouchY = y;
					draggingScrollBar = width - buttonSize < x;
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	public boolean onTouchUp(double x, double y, int id)
	{
		// The base screen gets the touch first, and drag state and row focus are cleared only if
		// it declines.
		if (super.onTouchUp(x, y, id))
		{
			return true;
		}
		draggingScrollBar = false;
		dragging = false;
		for (int i = rows.size() - 1; i >= 0; i--)
		{
			rows.get(i).setFocused(false);
		}
		return false;
	}
	
	@Override
	protected void onReset()
	{
		// Sizes come from the scene's base draw size; listTop 80 and the 180 taken from the height
		// leave room for the title above the list and the buttons below it.
		width = scene.getBaseDrawWidth();
		height = scene.getBaseDrawHeight();
		listTop = 80;
		viewHeight = height - 180;
		buttonSize = 60;
		rows = new SyncList<InfoPanel>();
		StringResolver stringResolver = AppRegistry.getSecondaryStrings();
		infoLines = new SyncList<String>();
		infoLines.add(stringResolver.getStringByName("error_iap"));
		
		addComponent(infoButton = new MenuButton(
			stringResolver.getStringByName("information"),
			hostButton.getFont()));
		addComponent(backButton = new MenuButton(
			stringResolver.getStringByName("back"),
			hostButton.getFont()));
		
		// A billing manager is built and connected only when none is registered. It gets this
		// dialog as purchase listener and a refresh action that checks billing for null, because
		// the field is assigned only after the constructor returns.
		billing = AppRegistry.getSettings();
		if (billing == null)
		{
			AppRegistry.setSettings(billing = new BillingManager(scene.getActivity(), new Action()
			{
				@Override
				public void run()
				{
					if (billing != null)
					{
						billing.refresh();
					}
				}
			}, this, skuIds, skuTitles, skuDescriptions));
			billing.connect();
		}
	}
	
	@Override
	protected void onUpdate()
	{
		// Message columns time out at frame 200. Rows are built on the first frame of column 1
		// when none exist, and buildRows does nothing while skuDetails is still null.
		if ((column == 3 || column == 5 || column == 4) &&
		    frameCount == 200)
		{
			setColumn(1);
		}
		if (column == 1 && frameCount == 1 &&
			rows.size() == 0)
		{
			buildRows();
		}
	}
	
	@Override
	protected void onDraw(CanvasPainter painter)
	{
		StringResolver stringResolver = AppRegistry.getSecondaryStrings();
		painter.setColor(ArgbColor.black);
		painter.fillRect(0, 0, width + 1, height + 1);
		painter.applyFontSpec(new FontStyle(FontStyle.BOLD_STYLE, 28));
		painter.setColor(new ArgbColor(200, 200, 200));
		if (column == 0)
		{
			painter.drawTextCentered(stringResolver.getStringByName("connecting"), width / 2, height / 2);
		}
		else if (column == 3 || column == 4 || column == 5)
		{
			FontStyle font = new FontStyle(FontStyle.BOLD_STYLE, 20);
			painter.applyFontSpec(font);
			int lineCount = 0;
			
			// Each newline-separated part wraps to width - 60, and the lines are drawn 32 pixels
			// apart starting at mid-height.
			for (String line : message.split("\n"))
			{
				SyncList<String> wrapped = TextWrapper.wrap(line, width - 60, font);
				for (int j = 0; j < wrapped.size(); j++)
				{
					painter.drawTextCentered(wrapped.get(j), width / 2,
											 height / 2 + 32 * lineCount++);
				}
			}
		}
		else if (column == 6)
		{
			painter.drawTextCentered(stringResolver.getStringByName("information"), width / 2, 40);
			FontStyle font = new FontStyle(18);
			painter.applyFontSpec(font);
			int lineCount = 0;
			AppRegistry.getPrimaryStrings();
			
			// Info lines wrap to the width left after a margin on both sides. The first line of
			// each entry gets a dash and the rest two spaces, drawn 28 pixels apart from y 120.
			int margin = compactLayout ? 40 : 60;
			int desiredWidth = width - margin * 2;
			for (int i = 0; i < infoLines.size(); i++)
			{
				SyncList<String> wrapped = TextWrapper.wrap(infoLines.get(i), desiredWidth, font);
				for (int j = 0; j < wrapped.size(); j++)
				{
					if (j == 0)
					{
						painter.drawText("- " + wrapped.get(j),
										 margin, lineCount++ * 28 + 120);
					}
					else
					{
						painter.drawText("  " + wrapped.get(j),
										 margin, lineCount++ * 28 + 120);
					}
				}
			}
		}
		else
		{
			if (title != null)
			{
				painter.drawTextCentered(title, width / 2, 40);
			}
			painter.saveAndClipRect(0, listTop - 2, width, viewHeight + 4);
			for (int i = rows.size() - 1; i >= 0; i--)
			{
				rows.get(i).draw(painter);
			}
			painter.restore();
			
			if (maxScroll > 0)
			{
				painter.setColor(ArgbColor.darkGray);
				painter.fillRect(width - buttonSize, listTop,
								buttonSize, viewHeight);
				painter.setColor(ArgbColor.gray);
				// The thumb centre runs from listTop + buttonSize / 2 to that plus viewHeight -
				// buttonSize. With 80, 60 and 300 it moves from 110 at offset 0 to 350 at
				// maxScroll, so the thumb stays inside the track.
				int y = Truncator.truncate(listTop + buttonSize / 2 + (viewHeight - buttonSize) *
					(((double) scrollOffset) / maxScroll));
				painter.fillRect(width - buttonSize, y - buttonSize / 2,
								buttonSize, buttonSize);
			}

			// Column 2 draws the list under a translucent black layer.
			if (column == 2)
			{
				painter.setColor(new ArgbColor(0, 0, 0, 120));
				painter.fillRect(0, 0, width + 1, height);
			}
		}
	}
	
	@Override
	protected void onColumnChanged(int newColumn)
	{
		purchasing = false;
		if (newColumn == 1 || newColumn == 3 || newColumn == 5)
		{
			AppRegistry.getAppHost().queueSoundEffect(selectSoundName);
		}
		else if (newColumn == 4)
		{
			AppRegistry.getAppHost().queueSoundEffect("beep");
		}
		for (int i = rows.size() - 1; i >= 0; i--)
		{
			InfoPanel row = rows.get(i);
			// Rows show only in column 1 and only once details exist. The info and host buttons
			// follow column 1, and the back button shows only in column 6.
			row.setVisible(newColumn == 1 && skuDetails != null);
			row.setSelected(newColumn == 1);
		}
		infoButton.setVisible(newColumn == 1);
		infoButton.setVisible(newColumn == 1);
		hostButton.setVisible(newColumn == 1);
		hostButton.setEnabled(newColumn == 1);
		backButton.setVisible(newColumn == 6);
	}
	
	@Override
	protected void onLayout()
	{
		// Recomputes sizes from the scene and derives maxScroll again from the unchanged
		// totalHeight; rows keep their heights and change only their width.
		width = scene.getBaseDrawWidth();
		height = scene.getBaseDrawHeight();
		viewHeight = height - 180;
		maxScroll = totalHeight - viewHeight + 12;
		backButton.centerAt(width / 2, height - backButton.getHeight() / 2 - 20);
		infoButton.setPosition(compactLayout ? 20 : 120, backButton.getTop() - 20);
		for (int i = rows.size() - 1; i >= 0; i--)
		{
			InfoPanel row = rows.get(i);
			row.setSize(width - 4, row.getHeight());
		}
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		// Resets the scroll and hides the rows and buttons; enabling also refreshes billing and
		// starts a new SKU query, whose callback brings back column 1.
		scrollOffset = 0;
		for (int i = rows.size() - 1; i >= 0; i--)
		{
			rows.get(i).setVisible(false);
		}
		infoButton.setVisible(false);
		backButton.setVisible(false);
		if (enabled)
		{
			billing.refresh();
			querySkuDetails();
		}
	}
	
	// The billing manager reports to this dialog: a closed dialog gives it up for the next one
	@Override
	public void finalize()
	{
		AppRegistry.setSettings(null);
	}
	
}
