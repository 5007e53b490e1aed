/*
 * Holds a typeface, style flags and a text size, and applies them to a Paint by setting the size
 * and a typeface built from the base typeface with those flags.
 */
package d.a.a.style;

import android.graphics.Paint;
import android.graphics.Typeface;

public class TextStyle {

	private Typeface typeface;
	private int style;
	private int size;
	public TextStyle(Typeface typeface,int style, int size) {
		this.typeface = typeface;
		this.style = style;
		this.size = size;
	}
	public Typeface getTypeface() {
		return typeface;
	}
	public int getSize() {
		return size;
	}
	public int getStyle() {
		return style;
	}
	public void apply(Paint paint) {
		paint.setTextSize(size);
		paint.setTypeface(Typeface.create(typeface, style));
	}
}
