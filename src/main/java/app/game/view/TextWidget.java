/*
 * A Widget that shows HTML-formatted text in a platform TextView. The constructor posts a task to
 * the activity's UI thread that creates, styles and measures the view, so textView stays null
 * until that task runs. The other setters also post their changes, which then run after it in
 * order. A static default font, if set before construction, is applied to each new instance.
 */
package app.game.view;

import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class TextWidget extends Widget {
    
    private static FontStyle defaultFont;
    protected TextView textView;
    
    public static void setDefaultFont(FontStyle font) {
        defaultFont = font;
    }
    
    public TextWidget(final String text) {
        super();
        AppRegistry.getAppHost().getActivity().runOnUiThread(new Runnable () {
            @Override public void run() {
                textView = new TextView(AppRegistry.getAppHost().getContext());            
                // The text is parsed as HTML, so markup such as bold tags is rendered and literal
                // angle brackets must be escaped.
                textView.setText(Html.fromHtml(text));
                textView.setTextColor(Color.BLACK);
                textView.setPadding(4, 4, 4, 4);
                // This already runs on the UI thread, so applyFont's posted change runs at once
                // and the font is set before measure.
                if (defaultFont != null) applyFont(defaultFont);             
                measure();
                setView(textView);
            }
        });
    }
    
    
    /**
     * Must run on the UI thread after textView exists. It measures with no size limits, then
     * scales the measured pixels by 2/density: on a density-3 screen, a 300-pixel-wide view gives
     * width 200.
     */
    public void measure() {
        textView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        GameView gameView = AppRegistry.getAppHost();
        float divisor = (2.0f / gameView.getContext().getResources().getDisplayMetrics().density);
        width = (int)(textView.getMeasuredWidth() * divisor);
        height = (int)(textView.getMeasuredHeight() * divisor);
    }
   
    
    /**
     * Only LEFT or CENTER is set, and no new measure is taken.
     */
    public void setCenterAligned(final boolean centered) {
        AppRegistry.getAppHost().getActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
                textView.setGravity(centered ? Gravity.CENTER : Gravity.LEFT);
            }
        });
    }
    
    public void applyFont(final FontStyle font) {
        AppRegistry.getAppHost().getActivity().runOnUiThread(new Runnable () {
            @Override public void run () {
                textView.setTypeface(font.getTypeface(), font.getStyle());
                // The size is in density-independent units.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, font.getSize());
            }
        });
    }
        
    public void setTextColor(final ArgbColor color) {
        AppRegistry.getAppHost().getActivity().runOnUiThread(new Runnable () {
            @Override public void run () {
                textView.setTextColor(color.getArgb());
            }
        });
    }
}
