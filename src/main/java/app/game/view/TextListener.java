/*
 * A callback that receives one string result; UrlLoadTask delivers its response text through it.
 */
package app.game.view;

public interface TextListener {    
    public void onMessage(String result);
}
