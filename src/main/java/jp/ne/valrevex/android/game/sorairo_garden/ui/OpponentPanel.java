/*
 * Draws one opponent slot as a bordered panel with the player's name, a coloured state label and a
 * message line, and owns an action button whose caption and enabled state follow the room state.
 * The button is added to the scene as its own component and uses scene coordinates. The panel
 * keeps it at its right edge in setPosition, draws it in drawContent and tests touches on it in
 * hitTest. Scroll offsets set by setScroll shift drawing, hit testing and the visibility check
 * together.
 */
package jp.ne.valrevex.android.game.sorairo_garden.ui;

import app.game.view.AppRegistry;
import app.game.view.ArgbColor;
import app.game.view.CanvasPainter;
import app.game.view.FontStyle;
import app.game.view.StringResolver;
import app.game.view.TextLabel;
import jp.ne.valrevex.android.game.sorairo_garden.DonationConstants;
import jp.ne.valrevex.android.game.sorairo_garden.event.MultiplayerScene;

/*
 * 対戦相手情報を表すパネルの UI コンポーネントクラスです。
 */
public class OpponentPanel extends Widget
{
    private String title;
    private String message;
    private String stateText;
    private ArgbColor stateColor;
    private LocalizedButton actionButton;
    private String id;
    /**
     * Scroll offsets are subtracted when drawing and added to touch points, so all three uses must
     * see the same values.
     */
    private int scrollX;
    private int scrollY;
    private MultiplayerScene scene;

    /** コンストラクター */
    public OpponentPanel( String id, String name, MultiplayerScene scene )
    {
        this.id = id;
        this.scene = scene;
        title = name;
        message = "";
        // Starts with the wait caption, and the constructor's call to setState puts the panel in
        // the EMPTY state.
        actionButton = new LocalizedButton( AppRegistry.getPrimaryStrings().getStringByName( "wait_opponent" ) );
        TextLabel.maxWidth( 100, actionButton );
        scene.addComponent( actionButton );
        setState( DonationConstants.Phase.EMPTY, null, null, false );
    }

    /** 内容を描画します。 */
    @Override
    protected void drawContent( CanvasPainter painter )
    {
        painter.setColor( ArgbColor.black );
        painter.applyFontSpec( new FontStyle( 14 ) );
        painter.drawText( title, 5, 18 );
        // The state label is drawn after the title, 15 pixels past the title's width as measured
        // in the regular 14 pt font.
        int titleWidth = painter.measureTextWidth( title );
        painter.drawText( message, 30, 40 );
        painter.setColor( stateColor );
        painter.applyFontSpec( new FontStyle( FontStyle.BOLD_STYLE, 14 ) );
        painter.drawText( stateText, titleWidth + 15, 18 );
        painter.setColor( ArgbColor.gray );
        painter.strokeRect( 0, 0, width - 1, height - 1 );
        // Undoes the panel translation from draw, because the button holds absolute scene
        // coordinates set in setPosition; the scroll shift stays applied.
        painter.translate( -x, -y );
        // The button is active only around its own render and hit test here and is left inactive
        // otherwise.
        actionButton.setActive( true );
        actionButton.render( painter );
        actionButton.setActive( false );
    }

    /** 描画します（スクロール・クリップ適用済み）。 */
    @Override
    public void draw( CanvasPainter painter )
    {
        painter.pushMatrix();
        painter.translate( x - scrollX, y - scrollY );
        painter.saveAndClipRect( 0, 0, width, height );
        drawContent( painter );
        painter.restore();
        painter.popMatrix();
    }

    /** 位置を設定し、アクションボタンのサイズに合わせて右端に配置します。 */
    @Override
    public void setPosition( int x, int y )
    {
        super.setPosition( x, y );
        // Centres the button vertically and puts its right edge 28 pixels inside the panel's right
        // edge; with x 10, width 300 and a button 80 wide the centre is 242 and the right edge
        // 282.
        actionButton.centerAt( x + getWidth() - actionButton.getWidth() / 2 - 28, y + getHeight() / 2 );
    }

    /** アクションボタンをシーンから削除します。 */
    public void removeButton()
    {
        scene.removeComponent( actionButton );
    }

    public String getId()
    {
        return id;
    }

    /** ボタンがタッチされたか判定します。 */
    public boolean hitTest( double x, double y )
    {
        actionButton.setActive( true );
        // Adds the scroll offset to turn the screen touch point into the coordinates the button
        // was placed in.
        x += scrollX;
        y += scrollY;
        boolean b = actionButton.isHitAt( x, y );
        actionButton.setActive( false );
        return b;
    }

    /** パネルが表示領域にあるかを判定します。 */
    public boolean overlapsRange( int y0, int y1 )
    {
        // True when the scrolled panel span overlaps y0 to y1; with y 100, height 50 and scrollY
        // 80 the panel covers 20 to 70, so a range of 0 to 30 overlaps.
        return y0 < ( y + height - scrollY ) && ( y - scrollY ) < y1;
    }

    /** スクロールオフセットを設定します。 */
    public void setScroll( int scrollX, int scrollY )
    {
        this.scrollX = scrollX;
        this.scrollY = scrollY;
    }

    /** プレイヤーの状態を設定します。 */
    public void setState( DonationConstants.Phase state, String name, String opponentName, boolean canClose )
    {
        // A null name becomes an empty string, so the message in the later states never shows null
        // for the player.
        if ( name == null )
        {
            name = "";
        }
        StringResolver nav = AppRegistry.getPrimaryStrings();
        switch ( state )
        {
            case EMPTY:
                message = "";
                stateText = nav.getStringByName( "state_empty_room" );
                stateColor = ArgbColor.gray;
                actionButton.setEnabled( true );
                actionButton.setText( nav.getStringByName( "wait_opponent" ) );
                break;
            case WAITING:
                message = name;
                stateText = nav.getStringByName( "state_waiting" );
                stateColor = ArgbColor.blue;
                actionButton.setEnabled( true );
                // While waiting, the button either stops our own wait or challenges the waiting
                // player, depending on canClose.
                actionButton.setText( canClose ? nav.getStringByName( "stop_wait" ) : nav.getStringByName( "challenge" ) );
                break;
            case REQUESTING:
                message = name;
                stateText = nav.getStringByName( "state_requesting" );
                stateColor = ArgbColor.orange;
                // Requesting and fighting keep the challenge caption but disable the button, so
                // the slot cannot be challenged again.
                actionButton.setEnabled( false );
                actionButton.setText( nav.getStringByName( "challenge" ) );
                break;
            case FIGHTING:
                message = name + " VS. " + opponentName;
                stateText = nav.getStringByName( "state_fighting" );
                stateColor = ArgbColor.red;
                actionButton.setEnabled( false );
                actionButton.setText( nav.getStringByName( "challenge" ) );
                break;
        }
    }
}
