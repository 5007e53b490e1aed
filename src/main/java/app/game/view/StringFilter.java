package app.game.view;

/**
 * Filter special characters.
 */
public final class StringFilter {

    /**
     * Characters removed or replaced by filterChars and detected by containsSpecialChar; adding
     * one here changes all three filters at once.
     */
    public static final char[] SPECIAL_CHARS =  {',', '.', '+', '*', '\"', '\'', '`', '\\', '<', '\t'};

    /**
     * Omits the special characters returning the filtered string.
     *
     * @param str the string to be filtered
     * @return the string after having removed the special characters
     */
    public static String removeSpecialChars(String str) {
        // Passing 0 as the replacement makes filterChars drop each special character instead of
        // substituting it.
        return filterChars(str, (char) 0);
    }

    /**
     * Replaces/omit the special characters returning the filtered string.
     *
     * @param str   the string to be filtered
     * @param repChar the character to replace the special characters with.
     *                Use '\0' to omit the special character.
     * @return the filtered string
     */
    public static String filterChars(String str, char repChar) {
        StringBuilder buf = new StringBuilder();
        char c;
        int i, j;
        int len = str.length();

        for (i = 0; i < len; ++i) {
            c = str.charAt(i);
            j = 0;
            // Linear scan; j stays equal to SPECIAL_CHARS.length only when c matched none of the
            // entries.
            while (j < SPECIAL_CHARS.length) {
                if (c == SPECIAL_CHARS[j])
                    break; // to be replaced
                j++;
            }
            if (j == SPECIAL_CHARS.length) {
                buf.append(c);
            } else if (repChar != 0) {
                buf.append(repChar);
            }
        }
        return buf.toString();
    }

    /** @return true if str contains a special character. */
    public static boolean containsSpecialChar(String str) {
        int j = SPECIAL_CHARS.length - 1;
        while (j >= 0) {
            if (str.indexOf(SPECIAL_CHARS[j]) != -1)
                return true;
            j--;
        }
        return false;
    }

    /** @return true if str contains no special character and
     * at least one non-whitespace character */
    public static boolean hasVisibleText(String str) {
        // Any special character rejects the string even when it also has visible text.
        if (containsSpecialChar(str))
            return false;
        for (int i = 0; i < str.length(); ++i) {
            // Only space and tab count as blank; other whitespace such as a newline counts as
            // visible.
            if (str.charAt(i) != ' ' && str.charAt(i) != '\t')
                return true; // found a visible character
        }
        return false;
    }
}
