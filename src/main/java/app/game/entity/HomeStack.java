/*
 * A button that holds two sprites and swaps its normal icon on each click, based on the host's
 * pause state. The constructor uses the first sprite as the start icon and a colour-scaled copy of
 * it as the hover icon. fireClick chooses the icon, calls requestPause, then runs the base click
 * handling.
 */
package app.game.entity;

import app.game.view.AppRegistry;
import app.game.view.ColorScaleFilter;
import app.game.view.Sprite;
import app.game.view.SpriteUtils;

public class HomeStack extends Button {
    private Sprite primarySprite;
    private Sprite secondarySprite;

    public HomeStack(Sprite spriteA, Sprite spriteB) {
        super(spriteA, 0, 0);
        setIconHover(SpriteUtils.applyFilter(spriteA, new ColorScaleFilter()));
        setBorderPad(5, 5);
        this.primarySprite = spriteA;
        this.secondarySprite = spriteB;
    }

    @Override
    public void fireClick() {
        GameScene host = AppRegistry.getAppHost();
        // The pause state is read before requestPause, so the icon reflects the state before this
        // click: primary if the host was already paused, secondary if not.
        this.iconNormal = host.isPaused() ? this.primarySprite : this.secondarySprite;
        host.requestPause();
        super.fireClick();
    }

    public void showPrimary() {
        this.iconNormal = this.primarySprite;
    }
}
