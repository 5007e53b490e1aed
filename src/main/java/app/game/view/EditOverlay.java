/*
 * Wraps an Android EditText in a RelativeLayout so a Widget can show a multi-line text field, with
 * the container as its view. Every method that touches the views hands its work to
 * Activity.runOnUiThread. Called from another thread, that work is posted to the UI thread's
 * queue; called on the UI thread, it runs at once. The constructor creates both views this way, so
 * container and editText stay null until that runnable has run. Setters posted later from other
 * threads run after it. The static default font, if set by the time creation runs, is applied to
 * each new field.
 */
package app.game.view;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.RelativeLayout;

public class EditOverlay extends Widget {
  protected static FontStyle defaultFont;

  protected RelativeLayout container;
  protected EditText editText;

  public EditOverlay() {
    AppRegistry.getAppHost().getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        /*
         * Create the container first
         */
        container = new RelativeLayout(AppRegistry.getAppHost().getContext());

        /*
         * Next create the text field
         */
        editText = new EditText(AppRegistry.getAppHost().getContext());
        editText.setTextColor(Color.BLACK);
        // This runs on the UI thread, so setFont executes immediately and editText is already
        // assigned.
        if (defaultFont != null)
          setFont(defaultFont);
        // Padding is in pixels: 18 left and right, 12 top and bottom.
        editText.setPadding(18, 12, 18, 12);
        editText.setGravity(Gravity.TOP);
        // Like setFont, these run inline here because the current thread is the UI thread.
        setLines(4);
        setEms(8);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
            LayoutParams.FILL_PARENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        container.addView(editText, params);
        // The Widget is given the EditText itself, while getView returns the surrounding
        // container.
        setView(editText);
      }
    });
  }

  public static void setDefaultFont(FontStyle font) {
    defaultFont = font;
  }

  public void setFont(final FontStyle font) {
    AppRegistry.getAppHost().getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        editText.setTypeface(font.getTypeface(), font.getStyle());
        // The font size is interpreted in density-independent pixels, so it scales with screen
        // density.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, font.getSize());
      }
    });
  }

  public void setSingleLine(final boolean singleLine) {
    AppRegistry.getAppHost().getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        editText.setSingleLine(singleLine);
      }
    });
  }
  
  public void setLines(final int lines) {
    AppRegistry.getAppHost().getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        editText.setLines(lines);
      }
    });
  }
  
  public void setText(final String text) {
    AppRegistry.getAppHost().getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        editText.setText(text);
      }
    });
  }

  /**
   * Returns null if called before the creation runnable has run.
   */
  @Override
  public View getView() {
    return container;
  }

  public void setEms(final int characters) {
    AppRegistry.getAppHost().getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        editText.setEms(characters);
      }
    });    
  }

}
