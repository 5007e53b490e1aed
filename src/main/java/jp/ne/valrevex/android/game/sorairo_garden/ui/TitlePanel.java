/*
 * Shows a screen title taken from the primary string table by the given key, with "$n" in that
 * text replaced by a number. setWaitingText can add a bracketed waiting-count suffix after it.
 */
package jp.ne.valrevex.android.game.sorairo_garden.ui;

import app.game.view.AppRegistry;
import app.game.view.ArgbColor;
import app.game.view.CanvasPainter;
import app.game.view.FontStyle;
import app.game.view.StringResolver;

/**
 * 画面タイトルを表示する UI コンポーネントクラスです.
 */
public class TitlePanel extends Widget
{
    private String key;
    private String text;
    /**
     * Stays null until setWaitingText runs, and drawContent then shows the title alone.
     */
    private String suffix;

    /** コンストラクターです. */
    public TitlePanel( String key )
    {
        this.key = key;
        // Filling the text here keeps drawContent from drawing before any text exists.
        setNumber( 0 );
    }

    /** コンテントを描画します. */
    @Override
    protected void drawContent( CanvasPainter painter )
    {
        painter.setColor( ArgbColor.black );
        painter.applyFontSpec( new FontStyle( 14 ) );
        if ( suffix != null )
        {
            painter.drawText( text + suffix, 5, 18 );
        }
        else
        {
            painter.drawText( text, 5, 18 );
        }
    }

    /**
     * 数値付きテキストを設定します.
     */
    public void setNumber( int n )
    {
        // The template is looked up again on each call, so the number can be changed any time; n 3
        // turns "$n" into "3".
        text = AppRegistry.getPrimaryStrings().getStringByName( key ).replace( "$n", "" + n );
    }

    /**
     * 待機中エントリー数を付記したテキストを設定します.
     */
    public void setWaitingText( int n )
    {
        StringResolver nav = AppRegistry.getPrimaryStrings();
        // The suffix is a space plus opening bracket, the waiting text with n in place of "$n",
        // and closing bracket, all from the string table.
        suffix = " " + nav.getStringByName( "opening_parenthesis" )
            + nav.getStringByName( "unit_and_waiting_challenge" ).replace( "$n", "" + n )
            + nav.getStringByName( "closing_parenthesis" );
    }
}
