/*
 * A callback that receives a chosen string together with an integer code.
 */
package app.game.view;

public interface StringIntListener {
    public void onSelected(String result, int resultCode);
}
