/*
 * One-method interface through which an implementer is asked to refresh its message bar.
 */
package jp.ne.valrevex.android.game.sorairo_garden.ui;

public interface Callback {
    void refreshMessageBar();
}
