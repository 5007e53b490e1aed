package jp.ne.valrevex.android.game.sorairo_garden;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import d.a.a.b.c.screen.widget.Screen;
import app.game.view.BgmPlayer;
import app.game.entity.GameScene;
import app.game.view.AlertMessage;
import app.game.view.AppRegistry;
import app.game.view.ArgbColor;
import app.game.view.BrowserLauncher;
import app.game.view.CanvasPainter;
import app.game.view.EditOverlay;
import app.game.view.FontStyle;
import app.game.view.Sprite;
import app.game.view.StringResolver;
import app.game.view.TextInputView;
import app.game.view.TextWidget;
import app.game.view.Widget;

import jp.ne.valrevex.android.game.sorairo_garden.chat.BannedWordFilter;
import jp.ne.valrevex.android.game.sorairo_garden.chat.UserInfo;
import jp.ne.valrevex.android.game.sorairo_garden.ui.Callback;
import jp.ne.valrevex.android.game.sorairo_garden.ui.LocalizedButton;
import jp.ne.valrevex.android.game.sorairo_garden.ui.ToggleButton;
import jp.ne.valrevex.android.game.sorairo_garden.ui.UserSession;
import jp.ne.valrevex.android.game.sorairo_garden.event.MultiplayerScene;
import jp.ne.valrevex.android.game.sorairo_garden.event.scene.LoginScene;

/**
 * Main scene for Sorairo Garden.
 *
 * Extends {@link GameScene} to provide language support, sound/BGM management,
 * and message display functionality while delegating drawing and updates
 * to {@link MultiplayerScene} instances via the screen manager.
 */
public class SorairoGardenGame extends GameScene implements Callback
{
    private UserInfo member;
    private int backgroundX;
    private int backgroundY;
    private int backgroundWidth;
    private int backgroundHeight;

    private String vDate;

    // Message display state — shown at the bottom of the scene.
    /** The message text currently displayed at the bottom of the scene. */
    private String message;
    /** Whether the current message is rendered in the highlight color. */
    private boolean messageHighlighted;
    /** Background color used for the message panel at the bottom of the scene. */
    private final ArgbColor backgroundColor = new ArgbColor(120,120,200);
    /** Font used to render the message text. */
    private final FontStyle messageFont = new FontStyle(14);
    /** ArgbColor used to highlight an important in-game message. */
    private final ArgbColor highlightColor = new ArgbColor(0xff, 150, 0);

    // UI Widgets
    /** Toggle widget for enabling/disabling background music. */
    private ToggleButton bgmToggle;
    /** Toggle widget for enabling/disabling sound effects. */
    private ToggleButton soundToggle;
    /** Toggle widget for the "coming_bell" setting. */
    private ToggleButton bellToggle;
    /** Button that opens the in-game manual in the system browser. */
    private LocalizedButton manualButton;

    /**
     * Creates a new Sorairo Garden game scene.
     *
     * Configures the underlying {@link GameScene} with:
     * <ul>
     *   <li>Logical resolution of 800x500</li>
     *   <li>60 FPS</li>
     *   <li>Mouse-over button effects enabled</li>
     *   <li>Default font configurations for text widgets and input views</li>
     *   <li>Eight supported language codes</li>
     * </ul>
     *
     * @param activity the Android activity
     */
    public SorairoGardenGame(Activity activity)
    {
        super(activity, 800, 500);
        setUseHardwareAcceleration( false);
        setRunFps(60);
        setButtonMouseOverEnabled(true);
        setUsePauseButton(false);
        setShowFocusLost(false);
        setViewType(1);

        FontStyle mainFont = new FontStyle(12);
        FontStyle inputFont = new FontStyle(12);

        TextWidget.setDefaultFont(mainFont);
        TextInputView.setDefaultFontSpec(inputFont);
        // The second call repeats the first with the same font and changes nothing.
        TextInputView.setDefaultFontSpec(inputFont);
        EditOverlay.setDefaultFont(inputFont);

        supportedLangs = new String[]
        {
            "ja", "en", "es", "pt",
            "ko", "zh", "tr", "ru"
        };
    }

    /**
     * Loads game assets: the image path, 37 sound effects, 7 BGM tracks,
     * and the banned word filter for the server connection.
     */
    @Override
    protected void onLoadAssets()
    {
        super.onLoadAssets();

        Sprite.noOp("jp/ne/valrevex/game/sorairo_garden/res/image/");

        String[] names =
        {
            "beep", "set", "set2", "select", "cancel", "cancel2", "cancel3", // 7
            "challenge", "coming", "get", //3
            "hab_set_number", "hab_shot", "hab_blow", "hab_hit", //4
            "hab_no_blow", "hab_4_hit", "hab_lose", "hab_win", //4
            "vol_kansei", "vol_power_up", "vol_reflect", "vol_bow", //4
            "vol_sword", "vol_charge", "vol_fire", "vol_change1", //4
            "vol_heal", "vol_cheer", "vol_change", "vol_dead", "vol_damage", //5
            "two_card", "two_pass", "two_revolution", "two_eleven_back", "two_cut", "two_bind" //6

        };
        int[] ids =
        {
            R.raw.beep, R.raw.set,R.raw.set2, R.raw.select, R.raw.cancel, R.raw.cancel2, R.raw.cancel3, //7
            R.raw.se_suc07, R.raw.bell02, R.raw.button26, //3
            R.raw.cursor33, R.raw.swing40_a, R.raw.bom06, R.raw.bom17_c, //4
            R.raw.pyoro54, R.raw.bom25, R.raw.puu79_a, R.raw.fan2, //4
            R.raw.kansei, R.raw.power33, R.raw.barrier, R.raw.swing30_a, //4
            R.raw.hit43_a, R.raw.tame, R.raw.honoo, R.raw.buble03, //4
            R.raw.fm010, R.raw.voice015, R.raw.push08, R.raw.hit81, R.raw.hit_p03_b, //5
            R.raw.paper01, R.raw.puu82, R.raw.bom35, R.raw.fall06, R.raw.metal40_b, R.raw.puu84 //6
        };
        // names and ids pair by index; both lists must keep the same length and order, or sounds
        // are bound to the wrong resource.
        for (int i = 0; i < names.length; i++)
        {
            getSoundPlayer().loadSound(names[i], ids[i]);
        }

        String[] bgms = new String[]
        {
            "win", "lose", "draw", "vol_fight1", "vol_fight2", "vol_fight3", "vol_fight4"
        };
        int[] bgmIds =
        {
            R.raw.jingle04, R.raw.fail, R.raw.jingle05,
            R.raw.battle01, R.raw.battle02, R.raw.pandem03, R.raw.boss01
        };
        // bgms and bgmIds pair by index as well.
        for (int i = 0; i < bgms.length; i++)
        {
            getBgmPlayer().loadSound(bgms[i], bgmIds[i]);
        }

        // The filter loads its words before it is stored, so the session holds a filter that is
        // ready to use.
        BannedWordFilter bwf = new BannedWordFilter(UserSession.getServerHost(), "");
        bwf.loadWords();
        UserSession.setWordFilter(bwf);
    }

    // --- Messaging ---

    /**
     * Updates the message displayed at the bottom of the scene.
     *
     * <p>If {@code isImportant} is true, also queues the "beep" sound effect
     * and renders the message in the highlight color.</p>
     *
     * @param message     the message text, or null to clear
     * @param isImportant if true, plays a beep and highlights the text
     */
    public void setMessage(String message, boolean isImportant)
    {
        if (isImportant)
        {
            queueSoundEffect("beep");
        }
        this.message = message;
        this.messageHighlighted = isImportant;
    }

    @Override
    public void setLanguage(String lang)
    {
        super.setLanguage(lang);
        // Clean up existing interactive widgets before creating new ones
        cachedResources = AppRegistry.getPrimaryStrings();
        // All four widgets are created together, so one null check covers them; on the first call
        // there is nothing to remove.
        if (bgmToggle != null)
        {
            removeActor(bgmToggle);
            removeActor(soundToggle);
            removeActor(bellToggle);
            removeActor(manualButton);
        }
        Sprite.noOp("jp/ne/valrevex/game/sorairo_garden/res/image/");
        StringResolver resources = AppRegistry.getSecondaryStrings();
        bgmToggle = new ToggleButton(resources.getStringByName("bgm"));
        bgmToggle.setChecked(getBooleanSetting("isBgmEnabled", true));
        bgmToggle.setTextColor(ArgbColor.white);

        soundToggle = new ToggleButton(resources.getStringByName("sound"));
        soundToggle.setChecked(getBooleanSetting("isSoundEnabled", true));
        soundToggle.setTextColor(ArgbColor.white);

        // The bell and manual labels come from the primary strings, the bgm and sound labels from
        // the secondary ones.
        bellToggle = new ToggleButton(cachedResources.getStringByName("coming_bell"));
        bellToggle.setChecked(getBooleanSetting("coming_bell", true));
        bellToggle.setTextColor(ArgbColor.white);

        manualButton = new LocalizedButton(cachedResources.getStringByName("manual"));
        manualButton.setBorderPadY(5);

        // Add all UI components to the scene for automatic drawing
        addActor(bgmToggle);
        addActor(soundToggle);
        addActor(bellToggle);
        addActor(manualButton);
        // Position the widgets in the bottom bar
        onViewSizeChanged();
    }

    @Override
    protected void onSetupScene()
    {
        setAppId("sorairo_garden");

        // putPort must run during scene setup, before any screen reads the port.
        UserSession.putPort(1, 8732);
        vDate = getStringSetting("vdate", "-");
        UserSession.setBellEnabled(getBooleanSetting("coming_bell", true));
    }

    @Override
    protected boolean mouseReleased(double posX, double posY, int fingerId)
    {
        // Checked only after the toggle has handled the release, so isChecked() holds the new
        // state that is applied and saved here.
        if (bgmToggle.isHitAt(posX, posY))
        {
            boolean enabled = bgmToggle.isChecked();
            getBgmPlayer().setEnabled(enabled);
            // The enabled flag is set before play() so the track can start at once when the toggle
            // is turned on.
            BgmPlayer player = getBgmPlayer(); // Start or stop the BGM to match the toggle
            if (enabled)
            {
                player.play();
            }
            else
            {
                player.stop();
            }
            // Persist the setting
            setBooleanSetting("isBgmEnabled", enabled);
            // Flushed at once so the choice survives if the process is killed before the next
            // save.
            flushSettings();
            return true;
        }
        else if (soundToggle.isHitAt(posX, posY))
        {
            boolean enabled = soundToggle.isChecked();
            getSoundPlayer().setEnabled(enabled);
            // Persist the setting
            setBooleanSetting("isSoundEnabled", enabled);
            flushSettings();
            return true;
        }
        else if (bellToggle.isHitAt(posX, posY))
        {
            boolean enabled = bellToggle.isChecked();
            // Persist the setting
            setBooleanSetting("coming_bell", enabled);
            UserSession.setBellEnabled(enabled);
            // The bell setting has no player of its own; UserSession holds it for wherever the
            // bell is played.
            flushSettings();
            return true;
        }
        else if (manualButton.isHitAt(posX, posY))
        {
            String url;
            int eventId = getEventId();
            String eventName = getEventName();
            String lang = AppRegistry.getSecondaryStrings().getStringByName("lang");
            // With no screen shown the name is "", so nothing opens and the release falls through
            // to the superclass.
            if (eventName != null && !eventName.equals(""))
            {
                url = "http://" + UserSession.getServerHost() + UserSession.getBasePath();

                // Event ids below 10 use "mainUnit/<name>_help.html", others "<name>/manual.html";
                // id 3 with name "abc" gives ".../mainUnit/abc_help.html?lang=..".
                if (eventId < 10)
                {
                    url += "mainUnit/" + eventName + "_help";
                }
                else
                {
                    url += (eventName + "/manual");
                }
                url += ".html?" + "lang=" + lang;
                BrowserLauncher.open(url);
                return true;
            }
        }
        // Reached on a miss of every widget, and also when the manual button is hit with no event
        // name.
        return super.mouseReleased(posX, posY, fingerId);
    }

    /**
     * Handles scene phase transitions.
     *
     * <p>On phase {@code 2}, pushes a new {@link LoginScene} onto the screen stack.</p>
     *
     * @param newState the new game state
     */
    @Override
    protected void phaseChanged(int newState)
    {
        switch (newState)
        {
        case 2:
            eventManager.pushScreen(new LoginScene());
            break;
        default:
            //Nothing to do
            break;
        }
    }

    /**
     * Draws the bottom message bar.
     *
     * <p>Draws the message panel at the bottom of the scene with:</p>
     * <ul>
     *   <li>A filled rectangle covering the bottom 32 pixels with the background color</li>
     *   <li>The message text near the left edge, rendered in either the highlight
     *       color (if important) or white (if not)</li>
     * </ul>
     *
     * @param graphics the graphics object for drawing operations
     */
    @Override
    protected void paintEvent(CanvasPainter graphics)
    {
        super.paintEvent(graphics);
        int drawHeight = getDrawHeight();
        // Fill the bottom message bar with background color
        graphics.setColor(backgroundColor);
        // The 32 here must match getFooterHeight() and getAreaHeight(), or screens would draw
        // under the bar.
        graphics.fillRect(0, drawHeight - 32,
            getDrawWidth(), 32);
        if (message != null)
        {
            int y = drawHeight - 16;
            graphics.setColor(messageHighlighted
                ? highlightColor
                : ArgbColor.white);
            graphics.applyFontSpec(messageFont);
            // The text is drawn by its center, so half its width is added to pin its left edge 5
            // px from the left.
            int centerX = 5 + graphics.measureTextWidth(message) / 2;

            graphics.drawTextCentered(message, centerX, y);
        }
    }

    /**
     * Refreshes the bar with the top screen's name, or with the app name when the stack is empty.
     */
    @Override
    public void refreshMessageBar()
    {
        String message;
        if (eventManager.hasScreens())
        {
            // Every screen pushed through this class is assumed to be a MultiplayerScene; any
            // other type fails this cast.
            MultiplayerScene scene = (MultiplayerScene) eventManager.top();
            message = scene.getAppName();
        }
        else
        {
            message = AppRegistry.getPrimaryStrings().getStringByName("app_name");
        }
        setMessage(message, false);
    }

    @Override
    public void releaseAudio()
    {
        removeActor(bgmToggle);
        removeActor(soundToggle);
        removeActor(bellToggle);
        removeActor(manualButton);

        super.releaseAudio();
    }

    @Override
    protected void paintWorld(CanvasPainter g)
    {
        // Nothing to draw here
    }

    /**
     * Returns the draw area height available for screen content.
     *
     * <p>This is the full draw height minus the 32-pixel message bar.</p>
     *
     * @return the available drawing height in pixels
     */
    public int getAreaHeight()
    {
        return getDrawHeight() - 32;
    }

    /**
     * Returns the event id of the screen on top of the stack.
     *
     * @return the event id, or 0 if no screen is shown
     */
    public int getEventId()
    {
        if (eventManager.hasScreens())
        {
            return ((MultiplayerScene)(eventManager.top())).getGroupIndex();
        }
        else
        {
            return 0;
        }
    }

    /**
     * Returns the event name of the screen on top of the stack.
     *
     * @return the event name, or an empty string if no screen is shown
     */
    public String getEventName()
    {
        if (eventManager.hasScreens())
        {
            return ((MultiplayerScene) eventManager.top()).getRoomName();
        }
        else
        {
            return "";
        }
    }

    /**
     * Returns the height of the message bar at the bottom of the scene.
     *
     * @return the footer height in pixels (32)
     */
    public int getFooterHeight()
    {
        return 32;
    }

    /**
     * Returns the current member.
     *
     * @return the member set by {@link #setMember(UserInfo)}
     */
    public UserInfo getMember()
    {
        return member;
    }

    public String getVDate()
    {
        return vDate;
    }

    /**
     * Closes and removes all screens, resets the superclass,
     * and sets the phase to 0.
     */
    @Override
    public void reset()
    {
        // Each screen is closed before removal so it can free its resources; the loop ends only
        // when the stack is empty.
        while(eventManager.hasScreens())
        {
            Screen screen = eventManager.top();
            screen.close();
            eventManager.removeScreen(screen);
        }
        super.reset();

        // Phase 0 makes the next updateOpening move to phase 2, which pushes a fresh LoginScene.
        setPhase(0);
    }

    @Override
    protected void onDrawBackground(CanvasPainter g, int x, int y, int w, int h)
    {
        // The last background rectangle is kept so setEvent can pre-draw a new scene at the same
        // place.
        backgroundX = x;
        backgroundY = y;
        backgroundWidth = w;
        backgroundHeight = h;
        if(eventManager.hasScreens())
        {
            MultiplayerScene scene = (MultiplayerScene) eventManager.top();
            scene.drawCached(g, x, y, w, h);
        }
    }
    @Override
    protected void updatePlaying()
    {
        if(eventManager.hasScreens())
        {
            eventManager.update();

            // A pending next screen replaces the current one only after the current one's update
            // has run.
            if(eventManager.hasClosedScreen())
            {
                eventManager.removeClosedScreens();
            }
        }
    }

    @Override
    protected void updateOpening()
    {
        setPhase(2);

    }

    public void setEvent(MultiplayerScene event)
    {
        // The new scene draws its cached background before it is pushed, so the first frame is not
        // blank.
        event.drawCached(getSKMGraphics(), backgroundX, backgroundY, backgroundWidth, backgroundHeight);
        // A LoginScene clears the whole stack, so logging in again never leaves old scenes
        // underneath.
        if(event instanceof LoginScene)
        {
            while(eventManager.hasScreens())
            {
                Screen screen = eventManager.top();
                screen.close();
                eventManager.removeScreen(screen);
            }
        }
        eventManager.pushScreen(event);
        // Run after the push so the bar shows the new scene's name.
        refreshMessageBar();
    }

    public void setMember(UserInfo info)
    {
        member = info;
    }

    /**
     * Hides the soft keyboard of whichever input field has it.
     */
    public void hideKeyboard()
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        });
    }

    /**
     * Drops the ids of the previous session before a new login sets its own.
     */
    public void prepareConnection()
    {
        UserSession.setUserId(null);
        UserSession.setSessionId(null);
    }

    /**
     * Asks the hosted input views to draw again; the game itself is drawn every frame.
     */
    public void requestRedraw()
    {
        if (layout != null)
        {
            layout.postInvalidate();
        }
    }

    /**
     * Displays a localized alert dialog with context-appropriate string resources.
     *
     * <p>Tries the primary navigation resources first for finding the message via key.
     * If not found there, falls back to sub resources for both message and title.</p>
     *
     * @param messageKey the string resource key for the alert message
     * @param titleKey  the string resource key for the alert title
     * @param isSystemSound true if a beep sound should be played when showing the alert
     */
    public void showTitledAlert(String messageKey, String titleKey, boolean isSystemSound)
    {
        if (isSystemSound)
        {
            queueSoundEffect("beep");
        }
        // Try primary resources first, fall back to sub resources if not found
        String message = AppRegistry.getPrimaryStrings().getStringByName(messageKey);
        StringResolver stringRes;
        // An empty message means the key is missing from the primary strings; the title is then
        // taken from the same secondary set as the message.
        if (message.equals(""))
        {
            // Primary resource not found - fall back to sub resources for both message and title
            message = AppRegistry.getSecondaryStrings().getStringByName(messageKey);
            stringRes = AppRegistry.getSecondaryStrings();
        }
        else
        {
            stringRes = AppRegistry.getPrimaryStrings();
        }
        String title = stringRes.getStringByName(titleKey);
        // Create and show the alert dialog
        AlertMessage alert = new AlertMessage("alert", title, message, isSystemSound);
        alert.show(true);
    }

    /**
     * Called when the view size changes (e.g., device rotation or window resize).
     *
     * <p>Repositions bottom-bar widgets from right to left, 25 pixels apart.</p>
     */
    @Override
    protected void onViewSizeChanged()
    {
        // Widgets are laid out right to left: the manual button sits 5 px from the right edge,
        // then each toggle 25 px left of the one before. With width 800 and a 60 px manual button,
        // it spans 735..795, and the bell toggle ends at 710.
        int x;
        int y;
        int w;
        Widget widget;
        int right = getDrawWidth();
        int bottom = getDrawHeight();
        widget = manualButton;
        w = widget.getWidth();
        x = right - 5 - w;
        // y = height - 16 centers the widgets in the 32 px message bar, the same line the message
        // text uses.
        y = bottom - 16;
        widget.centerAt(x + w / 2, y);
        right = x - 25;
        widget = bellToggle;
        w = widget.getWidth();
        x = right - w;
        widget.centerAt(x + w / 2, y);
        right = x - 25;
        widget = soundToggle;
        w = widget.getWidth();
        x = right - w;
        widget.centerAt(x + w / 2, y);
        right = x - 25;
        widget = bgmToggle;
        w = widget.getWidth();
        x = right - w;
        widget.centerAt(x + w / 2, y);
    }

    /**
     * Displays an error message dialog based on a server error code.
     *
     * <p>This method:</p>
     * <ol>
     *   <li>Optionally queues a beep sound effect</li>
     *   <li>Looks up the error texts from {@link jp.ne.valrevex.android.game.sorairo_garden.chat.ErrorCodes}</li>
     *   <li>Creates and shows an {@link AlertMessage} dialog</li>
     * </ol>
     *
     * @param errorCode     the server error code
     * @param isSystemSound true if a beep sound should be played when showing the alert
     */
    public void showMessageAlert(String errorCode, boolean isSystemSound)
    {
        if ( isSystemSound)
        {
            queueSoundEffect("beep");
        }
        // Both texts come from the same error code, so an unknown code gives a matching title and
        // message.
        String title = jp.ne.valrevex.android.game.sorairo_garden.chat.ErrorCodes.getErrorTitle(errorCode);
        String message = jp.ne.valrevex.android.game.sorairo_garden.chat.ErrorCodes.getErrorMessage(errorCode);
        AlertMessage alert = new AlertMessage("alert", title, message, isSystemSound);
        alert.show(true);
    }
}
