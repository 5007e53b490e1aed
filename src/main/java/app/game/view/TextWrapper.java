package app.game.view;

import android.graphics.Paint;

/**
 * Line wrapping and number padding for drawn text.
 */
public final class TextWrapper {

    /**
     * Splits text into lines no wider than width in the given font, breaking at newlines and
     * otherwise between any two characters.
     */
    public static SyncList<String> wrap(String text, int width, FontStyle font) {
        Paint paint = new Paint();
        font.getFont().apply(paint);
        SyncList<String> lines = new SyncList<String>();
        // A limit of -1 keeps trailing empty strings, so "a\n" gives the line "a" and then an
        // empty line.
        for (String para : text.split("\n", -1)) {
            int start = 0;
            for (int end = 1; end <= para.length(); end++) {
                // A line always keeps at least one character, so a character wider than width gets
                // a line of its own.
                if (end - start > 1 && paint.measureText(para, start, end) > width) {
                    lines.add(para.substring(start, end - 1));
                    start = end - 1;
                }
            }
            lines.add(para.substring(start));
        }
        return lines;
    }

    /**
     * The number left-padded with c to length characters, e.g. pad(7, 3, ' ') is "  7".
     */
    public static String pad(int value, int length, char c) {
        StringBuilder s = new StringBuilder().append(value);
        // A value that is already length long or longer is returned unchanged, e.g. pad(1234, 3, '
        // ') is "1234".
        while (s.length() < length) {
            s.insert(0, c);
        }
        return s.toString();
    }
}
