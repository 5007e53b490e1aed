package app.game.view;

/**
 * Builds HTML text piece by piece.
 */
public class HtmlBuilder extends TextBuilder {
}
