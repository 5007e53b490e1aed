/*
 * Lets the player pick the game's language from the codes the host reports as supported. onReset
 * builds one radio button per code, with its localized label, and ticks the active language.
 * onTouchDown records the tapped button's code, and onLayout arranges the buttons three to a row.
 * When the back button is pressed, the scene simply closes if the choice still equals the active
 * language; otherwise it hands the code to the host and resets the host.
 */
package jp.ne.valrevex.android.game.sorairo_garden.event.scene;

import app.game.view.AppRegistry;
import app.game.view.ArgbColor;
import app.game.view.CanvasPainter;
import app.game.view.FontStyle;
import app.game.view.RadioButton;
import app.game.view.RadioGroup;
import app.game.view.StringResolver;
import app.game.view.TextLabel;
import app.game.view.Truncator;

import jp.ne.valrevex.android.game.sorairo_garden.SorairoGardenGame;
import jp.ne.valrevex.android.game.sorairo_garden.ui.LocalizedButton;
import jp.ne.valrevex.android.game.sorairo_garden.event.MultiplayerScene;

/**
 * 言語設定シーン
 */
public class LanguageSettingsScene extends MultiplayerScene {
    private LocalizedButton backButton;
    private RadioButton[] langButtons;
    /**
     * Language code currently picked on this screen; it starts as the active language, so pressing
     * back without a change only closes the scene.
     */
    private String selectedLang;
    private SorairoGardenGame host;

    public LanguageSettingsScene() {
        reset();
    }

    /**
     * Reads the "lang" entry of the secondary strings and swaps underscores for hyphens (for
     * example "pt_BR" becomes "pt-BR"), so the supported codes must use the hyphen form to match
     * it.
     */
    private final String currentLanguageCode() {
        return AppRegistry.getSecondaryStrings().getStringByName("lang").replace("_", "-");
    }

    @Override
    public boolean onTouchDown(double x, double y, int pointerId) {
        if (backButton.isHitAt(x, y)) {
            // Comparing against the active language decides between a plain close and a full
            // language switch.
            if (selectedLang.equals(currentLanguageCode())) {
                close();
            } else {
                // On a change the host is told the new code and reset; this scene does not call
                // close itself on this path.
                host.setLanguage(selectedLang);
                host.reset();
            }
            return true;
        }
        // The back button is tested first, so a touch on it never changes the selection; the first
        // language button hit wins.
        for (int i = 0; i < langButtons.length; i++) {
            if (langButtons[i].isHitAt(x, y)) {
                // Each button carries its language code in its hint text, so the selection is
                // taken from there rather than from the localized label.
                selectedLang = langButtons[i].getHintText();
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onReset() {
        host = (SorairoGardenGame) AppRegistry.getAppHost();
        // Reset discards any pick that was not applied and goes back to the active language.
        selectedLang = currentLanguageCode();
        StringResolver loc = AppRegistry.getSecondaryStrings();
        RadioGroup rg = new RadioGroup();
        String langCode = currentLanguageCode();
        String[] codes = host.getSupportedLangs();
        langButtons = new RadioButton[codes.length];
        FontStyle st = new FontStyle(18);
        for (int i = 0; i < codes.length; i++) {
            // The visible label comes from the "lang_" + code string, while the code itself is
            // stored separately as hint text.
            langButtons[i] = new RadioButton(loc.getStringByName("lang_" + codes[i]), 0, 0, false, st);
            langButtons[i].setChecked(langCode.equals(codes[i]));
            langButtons[i].setHintText(codes[i]);
            langButtons[i].setStateColors(ArgbColor.white, ArgbColor.gray);
            rg.add(langButtons[i]);
            addComponent(langButtons[i]);
        }
        TextLabel.maxWidth(0, langButtons);
        backButton = new LocalizedButton(loc.getStringByName("back"));
        addComponent(backButton);

        relayout();
    }

    /**
     * 描画処理
     */
    @Override
    protected void onDraw(CanvasPainter painter) {
        int w = host.getDrawWidth();
        int h = host.getDrawHeight();
        StringResolver loc = AppRegistry.getSecondaryStrings();
        painter.setColor(ArgbColor.black);
        painter.fillRect(0, 0, w, h);
        painter.applyFontSpec(new FontStyle(FontStyle.BOLD_STYLE, 28));
        painter.setColor(new ArgbColor(200, 200, 200));
        painter.drawTextCentered(loc.getStringByName("settings"), w / 2, 50);
        painter.applyFontSpec(new FontStyle(FontStyle.BOLD_STYLE, 18));
        String lang = loc.getStringByName("language");
        int lw = painter.measureTextWidth(lang);
        // Draws the "language" caption right-aligned so it ends 50 px left of the first button
        // column at w/2 - 140; with w = 800 and a caption width of 80, it starts at x = 130 and
        // ends at 210.
        painter.drawText(lang, w / 2 - 140 - lw - 50, 130);
    }

    /**
     * レイアウト処理
     */
    @Override
    protected void onLayout() {
        int w = host.getDrawWidth();
        for (int i = 0; i < langButtons.length; i++) {
            // Column i % 3 steps 120 px and row i / 3 steps 40 px; for example i = 4 sits in
            // column 1, row 1, at (w/2 - 20, 150).
            langButtons[i].setPosition(w / 2 - 140 + (i % 3) * 120, 110 + Truncator.truncate(i / 3) * 40);
        }
        backButton.centerAt(w / 2, 440);
    }

}
