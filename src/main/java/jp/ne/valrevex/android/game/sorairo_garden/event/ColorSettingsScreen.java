/*
 * Lets the player pick a message colour by red, green and blue channels, shown over a dimmed copy
 * of the previous scene, and reports it to a ColorListener. The constructor copies the starting
 * colour into three 0 to 255 channel fields before reset builds the widgets, and onLayout places
 * them. Touches on the arrow buttons step a channel by 1, and holding one lets onUpdate step it by
 * 5 after half a second. Touching one of ten preset swatches copies its colour. Apply passes the
 * current channels to the listener before closing; cancel only closes.
 */
package jp.ne.valrevex.android.game.sorairo_garden.event;

import app.game.view.AppRegistry;
import app.game.view.ArgbColor;
import app.game.view.CanvasPainter;
import app.game.view.FontStyle;
import app.game.view.Stopwatch;
import app.game.view.StringResolver;
import app.game.view.SyncList;
import app.game.view.Truncator;
import jp.ne.valrevex.android.game.sorairo_garden.ui.ArrowButton;
import jp.ne.valrevex.android.game.sorairo_garden.ui.ExpandableBox;
import jp.ne.valrevex.android.game.sorairo_garden.ui.LocalizedButton;

/*
 * メッセージの色を RGB で指定する画面です。
 */
public class ColorSettingsScreen extends MultiplayerScene
{
    /**
     * Working channel values, kept within 0 to 255 by every step in onTouchDown and onUpdate.
     */
    private int red;
    private int green;
    private int blue;
    /**
     * Ten preset colour swatches; the first one holds the colour the screen was opened with.
     */
    private ExpandableBox[] presetSwatches;
    private LocalizedButton applyButton;
    private LocalizedButton cancelButton;
    private ColorListener listener;
    private ArrowButton redUpButton;
    private ArrowButton redDownButton;
    private ArrowButton greenUpButton;
    private ArrowButton greenDownButton;
    private ArrowButton blueUpButton;
    private ArrowButton blueDownButton;
    /**
     * Time of the latest arrow press; zero until the first press, and onUpdate uses that zero to
     * skip auto-repeat.
     */
    private long holdStartTime;
    /**
     * Held flags are set by a press on the matching arrow and cleared together on any touch
     * release.
     */
    private boolean redUpHeld;
    private boolean redDownHeld;
    private boolean greenUpHeld;
    private boolean greenDownHeld;
    private boolean blueUpHeld;
    private boolean blueDownHeld;
    /**
     * Drawn underneath this screen each frame, and its cached image fills the sample area.
     */
    private MultiplayerScene previousScene;

    /** コンストラクターです. */
    public ColorSettingsScreen( MultiplayerScene prev, ArgbColor c, ColorListener listener )
    {
        previousScene = prev;
        red = c.getRed();
        green = c.getGreen();
        blue = c.getBlue();
        this.listener = listener;
        // The channel values must be set before reset, because the first preset swatch is
        // built from them.
        reset();
    }

    @Override
    public boolean onTouchDown( double x, double y, int id )
    {
        // Hit tests run in a fixed order, so apply and cancel win over any widget that overlaps
        // them.
        if ( applyButton.isHitAt( x, y ) )
        {
            // The listener is notified before close, with a new colour built from the current
            // channels.
            listener.onColorSelected( new ArgbColor( red, green, blue ) );
            close();
        }
        else if ( cancelButton.isHitAt( x, y ) )
        {
            close();
        }
        else if ( redUpButton.isHitAt( x, y ) )
        {
            // A tap steps by 1 and stops at 255; the held flag then lets onUpdate repeat it
            // faster.
            if ( red < 255 ) red++;
            holdStartTime = Stopwatch.now();
            redUpHeld = true;
        }
        else if ( redDownButton.isHitAt( x, y ) )
        {
            if ( red > 0 ) red--;
            holdStartTime = Stopwatch.now();
            redDownHeld = true;
        }
        else if ( greenUpButton.isHitAt( x, y ) )
        {
            if ( green < 255 ) green++;
            holdStartTime = Stopwatch.now();
            greenUpHeld = true;
        }
        else if ( greenDownButton.isHitAt( x, y ) )
        {
            if ( green > 0 ) green--;
            holdStartTime = Stopwatch.now();
            greenDownHeld = true;
        }
        else if ( blueUpButton.isHitAt( x, y ) )
        {
            if ( blue < 255 ) blue++;
            holdStartTime = Stopwatch.now();
            blueUpHeld = true;
        }
        else if ( blueDownButton.isHitAt( x, y ) )
        {
            if ( blue > 0 ) blue--;
            holdStartTime = Stopwatch.now();
            blueDownHeld = true;
        }
        else
        {
            // 10色から選択
            for ( int i = 0; i < presetSwatches.length; i++ )
            {
                if ( presetSwatches[ i ].isHitAt( x, y ) )
                {
                    // The packed value is split by masks and shifts, so a swatch built as (0, 180,
                    // 0) gives red 0, green 180 and blue 0.
                    int rgb = presetSwatches[ i ].getColor().getRgb();
                    red = ( rgb & 0x00ff0000 ) >>> 16;
                    green = ( rgb & 0x0000ff00 ) >>> 8;
                    blue = rgb & 0x000000ff;
                    return true;
                }
            }
            // Returns false only when the touch hit no button and no swatch.
            return false;
        }
        return true;
    }

    @Override
    public boolean onTouchUp( double x, double y, int id )
    {
        // Any release stops the auto-repeat, but holdStartTime is not reset, so onUpdate keeps
        // checking the timer.
        redUpHeld = false;
        redDownHeld = false;
        greenUpHeld = false;
        greenDownHeld = false;
        blueUpHeld = false;
        blueDownHeld = false;
        return true;
    }

    @Override
    protected void onReset()
    {
        // Button captions come from the secondary string table, while the sample text in onDraw
        // uses the primary one.
        StringResolver nav = AppRegistry.getSecondaryStrings();
        redUpButton = new ArrowButton( "+", true );
        redDownButton = new ArrowButton( "-", false );
        greenUpButton = new ArrowButton( "+", true );
        greenDownButton = new ArrowButton( "-", false );
        blueUpButton = new ArrowButton( "+", true );
        blueDownButton = new ArrowButton( "-", false );
        addComponent( redUpButton );
        addComponent( redDownButton );
        addComponent( greenUpButton );
        addComponent( greenDownButton );
        addComponent( blueUpButton );
        addComponent( blueDownButton );
        // 10色のセットを作る
        {
            // Entry 0 takes the channels as they are when reset runs, which is the colour passed
            // to the constructor.
            ArgbColor[] presetColors =
            {
                new ArgbColor( red, green, blue ),
                ArgbColor.white,
                ArgbColor.black,
                ArgbColor.gray,
                ArgbColor.red, // 赤
                new ArgbColor( 0, 180, 0 ), // 緑
                ArgbColor.blue, // 青
                new ArgbColor( 185, 80, 120 ),
                ArgbColor.yellow, // 黄
                new ArgbColor( 255, 0, 235 ) // 紫
            };
            // The size must match the ten entries of presetColors, because the loop reads
            // presetColors by the same index.
            presetSwatches = new ExpandableBox[ 10 ];
            for ( int i = 0; i < presetSwatches.length; i++ )
            {
                presetSwatches[ i ] = new ExpandableBox( presetColors[ i ] );
                if ( i == 0 )
                {
                    // Only the first swatch is shown expanded.
                    presetSwatches[ i ].setExpanded( true );
                }
                addComponent( presetSwatches[ i ] );
            }
        }
        applyButton = new LocalizedButton( nav.getStringByName( "apply" ) );
        cancelButton = new LocalizedButton( nav.getStringByName( "cancel" ) );
        addComponent( applyButton );
        addComponent( cancelButton );
        // Layout runs after every component exists, because onLayout positions all of them.
        relayout();
    }

    @Override
    protected void onDraw( CanvasPainter painter )
    {
        previousScene.draw( painter );
        // A black fill at alpha 200 dims the previous scene so the controls stand out.
        painter.setColor( new ArgbColor( 0, 0, 0, 200 ) );
        painter.fillRect( 0, 0, drawWidth, drawHeight );

        // RGBの値
        int baseY = 120;
        painter.applyFontSpec( new FontStyle( 24 ) );
        painter.setColor( ArgbColor.red );
        // Values are centred at drawWidth / 2 + 140, halfway between the minus button at + 40 and
        // the plus button at + 240, on rows 120, 190 and 260.
        painter.drawTextCentered( red + "", drawWidth / 2 + 100 + 40, baseY );
        painter.setColor( ArgbColor.green );
        painter.drawTextCentered( green + "", drawWidth / 2 + 100 + 40, baseY + 70 );
        painter.setColor( new ArgbColor( 80, 80, 255 ) );
        painter.drawTextCentered( blue + "", drawWidth / 2 + 100 + 40, baseY + 140 );

        // サンプルテキストエリア
        painter.setColor( new ArgbColor( 255, 200, 152 ) );
        // The sample box is 240 by 180 and ends 70 pixels left of centre; with an 800 by 480 area
        // it spans x 90 to 330 and y 150 to 330.
        int tx = drawWidth / 2 - 70 - 240;
        int ty = drawHeight / 2 - 90;
        int tw = 240;
        int th = 180;
        painter.saveAndClipRect( tx, ty, tw, th );
        // Inside the clip the previous scene is redrawn from its cache without the dark overlay,
        // so the sample text is seen on the real background.
        previousScene.drawCached( painter, 0, 0, drawWidth, drawHeight );
        painter.restore();
        painter.applyFontSpec( new FontStyle( FontStyle.BOLD_STYLE, 28 ) );
        painter.setColor( new ArgbColor( red, green, blue ) );
        painter.drawTextCentered( AppRegistry.getPrimaryStrings().getStringByName( "message_color" ), tx + tw / 2, ty + th / 2 );
    }

    @Override
    protected void onUpdate()
    {
        if ( holdStartTime != 0 )
        {
            long elapsed = Stopwatch.now() - holdStartTime;
            // Auto-repeat starts once the hold passes 500 ms and then acts on every second frame
            // only.
            if ( elapsed > 500 && frameCount % 2 == 0 )
            {
                // The else-if chain changes at most one channel per tick; if several flags are
                // set, the first in this order wins.
                if ( redUpHeld )
                {
                    red += 5;
                    // Steps of 5 are clamped at the ends, so 252 goes to 255 rather than 257.
                    if ( red > 255 ) red = 255;
                }
                else if ( redDownHeld )
                {
                    red -= 5;
                    if ( red < 0 ) red = 0;
                }
                else if ( greenUpHeld )
                {
                    green += 5;
                    if ( green > 255 ) green = 255;
                }
                else if ( greenDownHeld )
                {
                    green -= 5;
                    if ( green < 0 ) green = 0;
                }
                else if ( blueUpHeld )
                {
                    blue += 5;
                    if ( blue > 255 ) blue = 255;
                }
                else if ( blueDownHeld )
                {
                    blue -= 5;
                    if ( blue < 0 ) blue = 0;
                }
            }
        }
    }

    @Override
    protected void onLayout()
    {
        int w = game.getDrawWidth();
        int h = game.getDrawHeight();
        // RGBのボタン
        int baseY = 120;
        // Each row has the minus button at w / 2 + 40 and the plus button at w / 2 + 240, matching
        // the value positions in onDraw.
        redUpButton.centerAt( w / 2 + 100 + 140, baseY );
        redDownButton.centerAt( w / 2 + 40, baseY );
        greenUpButton.centerAt( w / 2 + 100 + 140, baseY + 70 );
        greenDownButton.centerAt( w / 2 + 40, baseY + 70 );
        blueUpButton.centerAt( w / 2 + 100 + 140, baseY + 140 );
        blueDownButton.centerAt( w / 2 + 40, baseY + 140 );
        // 10色の設定ボタンの配置
        int baseX = w / 2;
        for ( int i = 0; i < presetSwatches.length; i++ )
        {
            // Swatches form a grid of five columns and two rows, 60 apart across and 50 down;
            // swatch 7 lands at column 2, row 1, that is x = w / 2 + 140 and y = 380.
            int x = baseX + 20 + i % 5 * 60;
            int y = 270 + 60 + Truncator.truncate( i / 5 ) * 50;
            presetSwatches[ i ].centerAt( x, y );
        }
        // ボタンの配置
        {
            SyncList<LocalizedButton> buttons = new SyncList<>();
            buttons.add( applyButton );
            buttons.add( cancelButton );
            int margin = 20;
            int width = 0;
            // Total width is the sum of the button widths plus a 20 pixel margin between
            // neighbours, used to centre the row horizontally.
            for ( int i = 0; i < buttons.size(); i++ )
            {
                width += buttons.get( i ).getWidth();
                if ( i != 0 )
                {
                    width += margin;
                }
            }
            int left = ( w - width ) / 2;
            // Both buttons share a y of h - 60.
            int bottom = h - 30 - 30;
            for ( int i = 0; i < buttons.size(); i++ )
            {
                LocalizedButton b = buttons.get( i );
                // Buttons are laid left to right; widths 100 and 120 on an 800 wide area give
                // width 240, so apply goes at x 280 and cancel at 400.
                b.setPosition( left, bottom );
                left += b.getWidth() + margin;
            }
        }
    }
}
