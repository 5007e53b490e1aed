package app.game.view;

/**
 * Builds a string piece by piece.
 */
public class TextBuilder {

    private final StringBuilder text = new StringBuilder();

    public TextBuilder append(Object value) {
        text.append(value);
        return this;
    }

    public TextBuilder appendChar(char c) {
        return append(c);
    }

    public TextBuilder appendInt(int i) {
        return append(i);
    }

    public TextBuilder a(char c) {
        return append(c);
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
