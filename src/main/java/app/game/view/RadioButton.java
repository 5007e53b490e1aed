/*
 * Extends the text label with a checked state and optional check icons, and tells a bound
 * RadioGroup when a click checks it so the group can uncheck the others. Hit tests run the label's
 * own test first and may then change the state. Drawing takes one of two paths: with hasIcon, the
 * check icon sits at the left and the text is shifted right past it; without it, the state is
 * shown only by setting the text color to checkedColor or uncheckedColor before the label's own
 * draw.
 */
package app.game.view;

/**
 * Radio button label.
 */
public class RadioButton extends TextLabel implements ElementRenderer {

    protected Sprite iconChecked;
    protected Sprite iconUnchecked;
    protected int iconSpacing;
    protected boolean checked;
    private RadioGroup group;
    /**
     * Text colors for the two states, used only when hasIcon is false.
     */
    private ArgbColor checkedColor = ArgbColor.black;
    private ArgbColor uncheckedColor = ArgbColor.gray;
    protected boolean hasIcon;
    private int leftPad;

    public RadioButton(String text, int centerX, int centerY, boolean centered) {
        this(text, centerX, centerY, centered, null);
    }

    public RadioButton(String text, int centerX, int centerY, boolean centered,
                       FontStyle fontSpec) {
        super(text, centerX, centerY, centered, fontSpec);
    }

    @Override
    public boolean checkHitWithState(double mouseX, double mouseY, boolean changeState,
                                     boolean ignoreVisibility) {
        boolean inside = super.checkHitWithState(mouseX, mouseY, changeState,
                ignoreVisibility);
        // Only an unchecked button reacts, so clicking a checked one leaves it checked and the
        // toggle always sets true; hit tests with ignoreVisibility never change the state.
        if (changeState && inside && (!ignoreVisibility && !isChecked())) {
            setChecked(!isChecked());
            // The group then unchecks every other bound item.
            if (group != null)
                group.select(this);
        }
        return inside;
    }

    @Override
    protected void drawText(CanvasPainter g) {
        double exactLineHeight = font.getSize();
        exactLineHeight *= 1.3;
        // Line height is 1.3 times the font size, so size 20 gives 26; with three lines, 3 / 2 =
        // 1, so the first baseline is lifted by 13 from the vertical middle.
        int lineHeight = Truncator.truncate(exactLineHeight);
        int startX = this.left;
        int baseLine = this.top + height / 2 -
                lineHeight * (Truncator.truncate(lines.length / 2)) / 2;
        int x;
        if (hasIcon) {
            // Without a checked icon, the text is pushed right by leftPad plus iconSpacing instead
            // of by an icon width.
            if (iconChecked == null)
                for (int l = lines.length - 1; l >= 0; --l) {
                    // drawTextCentered centers the line on x, so adding half the line width puts
                    // the line's left edge at the offset.
                    x = startX + leftPad + iconSpacing + g.measureTextWidth(lines[l]) / 2;
                    g.drawTextCentered(lines[l], x, baseLine + l * lineHeight);
                } else {
                int iconWidth = iconChecked.getWidth();
                for (int l = lines.length - 1; l >= 0; --l) {
                    x = startX + iconWidth + iconSpacing + g.measureTextWidth(lines[l]) / 2;
                    g.drawTextCentered(lines[l], x, baseLine + l * lineHeight);
                }
            }
        } else
            super.drawText(g);
    }

    @Override
    public void setFont(FontStyle font) {
        super.setFont(font);
        // The label's setFont sizes the label to the text alone, so the icon width and its spacing
        // are added here.
        if (hasIcon && iconChecked != null)
            width += iconChecked.getWidth() + iconSpacing;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public boolean isChecked() {
        return this.checked;
    }

    @Override
    public void bind(RadioGroup group) {
        this.group = group;
    }

    public void setStateColors(final ArgbColor checked, final ArgbColor unchecked) {
        this.checkedColor = checked;
        this.uncheckedColor = unchecked;
    }

    @Override
    protected void draw(CanvasPainter g) {
        if (hasIcon) {
            // The normal or hover icon is placed to the right of the check icon, so iconChecked
            // must be set whenever iconNormal is.
            if (iconNormal != null) {
                if (hovered && iconHover != null)
                    g.drawImage(iconHover, this.left + iconChecked.getWidth(),
                            this.top);
                else
                    g.drawImage(iconNormal, this.left + iconChecked.getWidth(),
                            this.top);
            }
            if (text != null) {
                if (font != null)
                    g.applyFontSpec(font);
                if (enabled) {
                    if (textColor != null)
                        g.setColor(textColor);
                } else if (disabledTextColor == null) {
                    if (textColor != null)
                        g.setColor(textColor);
                } else
                    g.setColor(disabledTextColor);
                drawText(g);
            }
            if (iconChecked != null && iconUnchecked != null) {
                Sprite icon;
                if (checked)
                    icon = iconChecked;
                else
                    icon = iconUnchecked;
                // Both state icons are centered vertically using the checked icon's height.
                g.drawImage(icon, this.left,
                        this.top + height / 2 - iconChecked.getHeight() / 2);
            }
        } else {
            // The state color is stored as textColor, so it stays set after this call and the
            // label's draw uses it.
            setTextColor(checked ? checkedColor : uncheckedColor);
            super.draw(g);
        }
    }
}
