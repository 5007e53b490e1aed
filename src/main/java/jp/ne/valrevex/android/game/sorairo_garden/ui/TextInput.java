/*
 * Builds the Android widgets behind a text input on the UI thread: an EditText with the app's
 * frame background and black text, filling and centred in a RelativeLayout, then passed to
 * setView. State set before the view existed, such as pending text and the default font, is
 * applied during this build. The focus and Done-key handlers call whatever listeners are set at
 * the time of the event.
 */
package jp.ne.valrevex.android.game.sorairo_garden.ui;

import android.graphics.Color;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;

import app.game.view.AppRegistry;
import app.game.view.TextInputView;

import jp.ne.valrevex.android.game.sorairo_garden.R;

public class TextInput extends TextInputView {

    /**
     * Read only when focus changes, so it may be set before or after the view is built. While it
     * is null, focus changes are ignored.
     */
    private View.OnFocusChangeListener focusListener;

    @Override
    protected void initView(boolean password) {
        AppRegistry.getAppHost().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                container = new RelativeLayout(AppRegistry.getAppHost().getContext());
                editText = new EditText(AppRegistry.getAppHost().getContext());
                // Text set before the EditText existed is copied in once and then cleared, so it
                // is not applied again.
                if (pendingText != null) {
                    editText.setText(pendingText);
                    pendingText = null;
                }
                editText.setBackgroundResource(R.drawable.frame_style);
                editText.setTextColor(Color.BLACK);

                editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (focusListener != null) {
                            focusListener.onFocusChange(v, hasFocus);
                        }
                    }
                });
                if (defaultFontSpec != null) {
                    applyFontSpec(defaultFontSpec);
                }

                editText.setPadding(18, 2, 18, 2);
                // The keyboard's Done runs the action listener, as in TextInputView (the chat sends on it).
                editText.setOnEditorActionListener((v, actionId, event) -> {
                    if (actionId == EditorInfo.IME_ACTION_DONE && actionListener != null) actionListener.run();
                    // Returning false leaves the event unconsumed, so the EditText's own Done
                    // handling still runs.
                    return false;
                });
                // Combining the text class with the password variation masks the typed characters.
                if (password) {
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }

                RelativeLayout.LayoutParams lp =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

                container.addView(editText, lp);
                setView(editText);
            }
        });
    }

    public void setFocusListener(View.OnFocusChangeListener focusListener) {
        this.focusListener = focusListener;
    }
}
