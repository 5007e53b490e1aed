/*
 * Wraps a TextStyle built from a typeface id, a style and a size, and exposes its parts to the
 * views that draw text. The id constants select the platform serif, sans-serif and monospace
 * typefaces. Constructors without an id use serif, and the one-argument form uses style 0. equals
 * and hashCode compare the same three values, so equal styles hash alike.
 */
package app.game.view;

import android.graphics.Typeface;
import d.a.a.style.TextStyle;

import java.util.Objects;

public class FontStyle {
  public static int SERIF_ID = 0;
  public static int SANS_SERIF_ID = 1;
  public static int MONOSPACE_ID = 2;

  private TextStyle font;

  public static int NORMAL_STYLE = 0;
  public static int BOLD_STYLE = 1;
  public static int ITALIC_STYLE = 2;

  public FontStyle(int size) {
    this.font = new TextStyle(Typeface.SERIF, 0, size);
  }

  public FontStyle(int style, int size) {
    this.font = new TextStyle(Typeface.SERIF, style, size);
  }

  public FontStyle(int typefaceId, int style, int size) {
    this.font = new TextStyle(toTypeface(typefaceId), style, size);
  }

  /**
   * Any id other than the three constants yields a null typeface.
   */
  private final Typeface toTypeface(int typefaceId) {
    if (typefaceId == SERIF_ID) {
      return Typeface.SERIF;
    } else if (typefaceId == SANS_SERIF_ID) {
      return Typeface.SANS_SERIF;
    } else if (typefaceId == MONOSPACE_ID) {
      return Typeface.MONOSPACE;
    }
    return null;
  }

  public TextStyle getFont() {
    return font;
  }

  public int getSize() {
    return font.getSize();
  }

  public int getStyle() {
    return font.getStyle();
  }

  public Typeface getTypeface() {
    return font.getTypeface();
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    } else if (!(object instanceof FontStyle)) {
      return false;
    } else {
      FontStyle rhs = (FontStyle) object;
      // Equal by typeface, style and size; hashCode uses the same three.
      return (font.getTypeface().equals(rhs.font.getTypeface()) &&
              font.getStyle() == rhs.font.getStyle() &&
              font.getSize() == rhs.font.getSize());
    }
  }

  @Override
  public int hashCode() {
    return Objects.hash(font.getTypeface(), font.getStyle(), font.getSize());
  }
}
