/*
 * Shows one user's name and a text beside two buttons, result_abst and result_detail, which are
 * added to the owning scene rather than drawn here. setPosition places the buttons 80 px right of
 * the panel and 10 px apart, and render places the text 10 px past the detail button, so positions
 * must be set before drawing. Callers test touches through isAbstractHit and isDetailHit and match
 * panels by getUserId.
 */
package jp.ne.valrevex.android.game.sorairo_garden.event;

import app.game.view.AppRegistry;
import app.game.view.CanvasPainter;
import app.game.view.StringResolver;
import app.game.view.Widget;
import jp.ne.valrevex.android.game.sorairo_garden.chat.UserInfo;
import jp.ne.valrevex.android.game.sorairo_garden.ui.LocalizedButton;

final class ResultPanel extends Widget{
	
	private String text;
	private LocalizedButton abstractLabel;
	private LocalizedButton detailLabel;
	private UserInfo user;

	public ResultPanel(MultiplayerScene scene,UserInfo user) {
		this.user = user;
		text = "";
		StringResolver appNavigation = AppRegistry.getPrimaryStrings();
		abstractLabel = new LocalizedButton(appNavigation.getStringByName("result_abst"));
		detailLabel = new LocalizedButton(appNavigation.getStringByName("result_detail"));
		scene.addComponent(abstractLabel);
		scene.addComponent(detailLabel);
	}
	public boolean isAbstractHit(double x, double y) {
		return abstractLabel.isHitAt(x, y);
	}
	public boolean isDetailHit(double x, double y) {
		return detailLabel.isHitAt(x, y);
	}

	public void setText(String text) {
		this.text = text;
	}
	public void setDetailEnabled(boolean detail) {
		detailLabel.setEnabled(detail);
	}
	@Override
	public void render(CanvasPainter b) {
		// The name and the text share a baseline 16 px below the top.
		b.drawText(user.getName(), left, top + 16);
		int textX = detailLabel.getLeft() + detailLabel.getWidth() + 10;
		b.drawText(text, textX, top + 16);
	}
	@Override
	public void setPosition(int x, int y) {
		super.setPosition(x, y);
		abstractLabel.setPosition(x + 80, y);
		detailLabel.setPosition(x + 80 + abstractLabel.getWidth() + 10,y);
	}
	public String getUserId() {
		return user.getUserId();
	}

}
