package jp.ne.valrevex.android.game.sorairo_garden.event;

import app.game.view.ArgbColor;

/*
 * メッセージの色を RGB で指定してもらうための listener です。
 */
public interface ColorListener
{
    /**
     * 色が選択されたときに呼ばれます。
     *
     * @param color 選択された色。
     */
    public void onColorSelected( ArgbColor color );
}
