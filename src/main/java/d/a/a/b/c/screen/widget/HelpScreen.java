/*
 * A help menu of seven text buttons laid out in two columns. Each button opens a web page from the
 * scene or sends an error report. The constructor calls reset, which runs onReset to create the
 * buttons and register them with the scene. relayout reads the buttons, so it works only after
 * that. A touch on a button wraps its action in a listener and hands it to the scene's
 * checkConnection. onDraw paints the background, title, version and error-report text around the
 * buttons. setEnabled and onUpdate control which buttons are visible and whether the error button
 * is enabled.
 */
package d.a.a.b.c.screen.widget;

import app.game.entity.GameScene;
import app.game.view.AppRegistry;
import app.game.view.ArgbColor;
import app.game.view.BrowserLauncher;
import app.game.view.CanvasPainter;
import app.game.view.FontStyle;
import app.game.view.StringResolver;
import app.game.view.TextLabel;
import app.game.view.TextListener;

public class HelpScreen extends Screen {
    private final ArgbColor textColor = new ArgbColor(230, 230, 230);
    /**
     * onReset always sets this to true, so only the enabled flag and the language check in
     * setEnabled decide whether the translation button is shown.
     */
    private boolean translationReady;
    private MenuButton errorReportButton;
    private MenuButton faqButton;
    private MenuButton materialButton;
    private MenuButton otherGamesButton;
    private MenuButton privacyButton;
    private MenuButton supportButton;
    private MenuButton translationButton;
    /**
     * The scene's app id, with "_" and the series number appended unless the series is 1. For
     * example, id abc with series 3 gives abc_3. Only the translation link uses it.
     */
    private String appIdWithSeries;

    /**
     * Screen's constructor has already stored the scene by this point, which onReset relies on.
     */
    public HelpScreen() {
        reset();
    }

    /**
     * Two columns centered on the screen with a 20 px gap; with w=800 and 150 px buttons, leftX=240
     * and rightX=410.
     */
    @Override
    public void relayout() {
        int w = AppRegistry.getAppHost().getDrawWidth();
        // Both columns are spaced by materialButton's width alone.
        int buttonWidth = this.materialButton.getWidth();
        int leftX = (w / 2) - buttonWidth - 10;
        int rightX = buttonWidth + leftX + 20;
        this.materialButton.setPosition(leftX, 110);
        this.faqButton.setPosition(rightX, 110);
        this.otherGamesButton.setPosition(leftX, 170);
        this.translationButton.setPosition(rightX, 170);
        this.privacyButton.setPosition(leftX, 230);
        this.supportButton.setPosition(rightX, 230);
        // The error report button sits at y=370, which onDraw also uses as the baseline for its
        // explanation text.
        this.errorReportButton.setPosition(leftX, 370);
    }

    /**
     * Buttons are tested in a fixed order and the first hit wins. No action runs here directly:
     * the chosen listener is passed to checkConnection, and the listener ignores the message it
     * receives.
     */
    @Override
    public boolean onTouchDown(double screenX, double screenY, int pointerId) {
        TextListener onNetworkAvailable;
        GameScene scene = AppRegistry.getAppHost();
        if (this.materialButton.isHitAt(screenX, screenY)) {
            onNetworkAvailable = new TextListener() {
                @Override
                public void onMessage(String msg) {
                    BrowserLauncher.open(scene.getMaterialListUrl());
                }
            };
        } else if (this.translationButton.isHitAt(screenX, screenY)) {
            onNetworkAvailable = new TextListener() {
                @Override
                public void onMessage(String msg) {
                    BrowserLauncher.open(scene.buildTranslationUrl(HelpScreen.this.appIdWithSeries));
                }
            };
        } else if (this.otherGamesButton.isHitAt(screenX, screenY)) {
            onNetworkAvailable = new TextListener() {
                @Override
                public void onMessage(String msg) {
                    BrowserLauncher.open(scene.getGameListUrl());
                }
            };
        } else if (this.faqButton.isHitAt(screenX, screenY)) {
            onNetworkAvailable = new TextListener() {
                @Override
                public void onMessage(String msg) {
                    BrowserLauncher.open(scene.getFaqUrl());
                }
            };
        } else if (this.privacyButton.isHitAt(screenX, screenY)) {
            onNetworkAvailable = new TextListener() {
                @Override
                public void onMessage(String msg) {
                    BrowserLauncher.open(scene.getPrivacyPolicyUrl());
                }
            };
        } else if (this.supportButton.isHitAt(screenX, screenY)) {
            onNetworkAvailable = new TextListener() {
                @Override
                public void onMessage(String msg) {
                    BrowserLauncher.open(scene.getSupportMeUrl());
                }
            };
        } else if (!this.errorReportButton.isHitAt(screenX, screenY)) {
            return false;
        } else {
            onNetworkAvailable = new TextListener() {
                @Override
                public void onMessage(String msg) {
                    scene.sendErrorReport();
                }
            };
        }
        // This point is reached only when a button was hit, so the touch is reported as consumed.
        scene.checkConnection(onNetworkAvailable);
        return true;
    }

    @Override
    protected void onReset() {
        this.translationReady = true;
        GameScene scene = AppRegistry.getAppHost();
        StringResolver dict = AppRegistry.getSecondaryStrings();
        FontStyle fontNormal = new FontStyle(14);
        // The id is rebuilt on every reset, so a series change is picked up the next time reset
        // runs.
        this.appIdWithSeries = scene.getAppId();
        int ser = scene.getSeries();
        if (ser != 1) {
            this.appIdWithSeries += "_" + ser;
        }
        this.materialButton = new MenuButton(dict.getStringByName("material_list"), fontNormal);
        this.translationButton = new MenuButton(dict.getStringByName("translation_link_button"), fontNormal);
        this.otherGamesButton = new MenuButton(dict.getStringByName("other_games"), fontNormal);
        this.faqButton = new MenuButton(dict.getStringByName("faq"), fontNormal);
        this.privacyButton = new MenuButton(dict.getStringByName("privacy_policy"), fontNormal);
        this.supportButton = new MenuButton(dict.getStringByName("support_me"), fontNormal);
        this.errorReportButton = new MenuButton(dict.getStringByName("error_report"), fontNormal);
        TextLabel.maxWidth(0, this.materialButton, this.translationButton, this.otherGamesButton, this.faqButton, this.privacyButton, this.supportButton, this.errorReportButton);
        // addComponent adds each button to the scene as well as to the widget list that Screen
        // uses to hide, restore and remove them.
        addComponent(this.materialButton);
        addComponent(this.translationButton);
        addComponent(this.otherGamesButton);
        addComponent(this.faqButton);
        addComponent(this.privacyButton);
        addComponent(this.supportButton);
        addComponent(this.errorReportButton);
    }

    @Override
    protected void onDraw(CanvasPainter canvas) {
        int w = AppRegistry.getAppHost().getDrawWidth();
        int h = AppRegistry.getAppHost().getDrawHeight();
        StringResolver dict = AppRegistry.getSecondaryStrings();
        canvas.setColor(ArgbColor.black);
        // The fill is one pixel larger than the draw size in each direction, so the right and
        // bottom edges are covered too.
        canvas.fillRect(0, 0, w + 1, h + 1);
        canvas.applyFontSpec(new FontStyle(FontStyle.BOLD_STYLE, 28));
        canvas.setColor(this.textColor);
        canvas.drawTextCentered(dict.getStringByName("help"), w / 2, 40);
        canvas.applyFontSpec(new FontStyle(14));
        // The version line is aligned with the left column at y=90, just above the first button
        // row at y=110.
        canvas.drawText(dict.getStringByName("version") + " " + AppRegistry.getAppHost().getVersionName(), this.materialButton.getLeft(), 90);
        // The explanation lines end just above the error report button.
        String[] expl = dict.getStringByName("error_report_exp").split("\n");
        for (int i = 0; i < expl.length; i++) {
            // Lines are 18 px apart and the block ends 18 px above y=370. For example, three lines
            // are drawn at y=316, 334 and 352.
            canvas.drawText(expl[i], this.errorReportButton.getLeft(), 370 - (expl.length * 18) + (i * 18));
        }
    }

    @Override
    protected void onUpdate() {
        // The error log is rechecked only every 100th frame and only while the button is enabled.
        // Once the button is disabled, only setEnabled(true) turns it back on.
        if (!this.errorReportButton.isEnabled() || this.frameCount % 100 != 0) {
            return;
        }
        this.errorReportButton.setEnabled(AppRegistry.getAppHost().hasErrorLog());
    }

    /**
     * This replaces Screen's save-and-restore of visible widgets. Visibility is set directly for
     * each button, and the method does not return early when the value is unchanged.
     */
    @Override
    public void setEnabled(boolean enabled) {
        StringResolver dict = AppRegistry.getSecondaryStrings();
        // When the language string is "ja", the translation and support buttons stay hidden even
        // while the screen is enabled.
        boolean isJapanese = dict.getStringByName("lang").equals("ja");
        this.materialButton.setVisible(enabled);
        this.translationButton.setVisible(enabled && this.translationReady && !isJapanese);
        this.otherGamesButton.setVisible(enabled);
        this.faqButton.setVisible(enabled);
        this.privacyButton.setVisible(enabled);
        this.supportButton.setVisible(enabled && !isJapanese);
        this.errorReportButton.setVisible(enabled);
        if (enabled) {
            this.errorReportButton.setEnabled(AppRegistry.getAppHost().hasErrorLog());
        }
        this.enabled = enabled;
    }
}
