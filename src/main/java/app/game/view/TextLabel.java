package app.game.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * An image+text component.
 */
public class TextLabel extends Widget {

    /**
     * Used by the text constructor when no font is given.
     */
    protected static final FontStyle DEFAULT_FONT = new FontStyle(14);
    /** Overlay color used to shade the icon. */
    protected  static ArgbColor SHADOW_COLOR = new ArgbColor(0, 0, 0, 150);
    protected static boolean DEFAULT_SHADOW_ENABLED = false;

    protected boolean textOutlined;
    protected boolean textCentered;
    /** TRUE if the icon is to be shaded. */
    protected boolean shadowFlag;

    protected Sprite iconNormal;
    protected ArgbColor textColor;
    /** Color of the border. */
    protected ArgbColor borderColor;
    /** Icon, if any, to display when hovered. */
    protected Sprite iconHover;
    protected Sprite iconDisabled;

    /** Stored text. */
    protected String text;
    protected FontStyle font;

    /** Hover state. */
    protected boolean hovered;

    /** Icon vertical displacement offset to apply when hovered = true. */
    protected int iconOffset;
    /** If true, apply iconOffset. */
    protected boolean animateIcon;

    /** If true, render a box around the view. */
    protected boolean bordered;
    protected float borderWidth;
    /** Amount to expand the component to fit this spacing from each side. */
    protected int borderPadX, borderPadY;

    protected int centerX;
    protected int centerY;
    /** The Action to be triggered on click, if any. */
    protected Action listener;
    /** The hint text. */
    protected String hint;
    /** Lines of the text. */
    protected String[] lines;
    protected ArgbColor disabledTextColor;
    protected ArgbColor outlineColor;

    public TextLabel(Sprite iconNormal) {
        // Default position -100, -100 places the label off-screen until it is moved.
        this(iconNormal, -100, -100, false);
    }

    public TextLabel(Sprite iconNormal, int centerX, int centerY, boolean centered) {
        int width = 0, height = 0;
        if (iconNormal != null) {
            width = iconNormal.getWidth();
            height = iconNormal.getHeight();
        }
        initIcon(iconNormal, centerX, centerY, width, height, centered);
    }

    public TextLabel(String text, int left, int top, boolean centered,
                     FontStyle fontSpec) {
        this.font = fontSpec != null ? fontSpec : DEFAULT_FONT;
        initText(text, left, top, 0, 0, centered);
    }

    /** Gives all labels the same width, the largest one or setWidth if larger.
     * @return the width set */
    public static int maxWidth(int setWidth, TextLabel... labels) {
        // labels[0] must be non-null; later null entries are skipped.
        int w = labels[0].width;
        for (int i = 1; i < labels.length; i++)
            if (labels[i] != null && w < labels[i].width)
                w = labels[i].width;
        if (w < setWidth)
            w = setWidth;
        for (int i = 0; i < labels.length; i++)
            if (labels[i] != null)
                labels[i].width = w;
        return w;
    }

    /** @return y coordinate of the center of this component. */
    public int getCenterY() {
        return centerY;
    }
    /** @return width without the border padding. */
    public int getInnerWidth() {
        return width;
    }
    /** @return x coordinate of the center of this component. */
    public int getCenterX() {
        return centerX;
    }
    public FontStyle getFont() {
        return font;
    }
    /** @return the fill/foreground/text color. */
    public ArgbColor getTextColor() {
        return textColor;
    }
    /** @return hint text. */
    public String getHintText() {
        return hint;
    }

    /** Init for a text label. */
    protected void initText(String text, int left, int top, int width,
                            int height, boolean centered) {
        setText(text);
        initLayout(left, top, width, height, centered);
    }
    /** Center widget at [x, y] if centered, otherwise place upper left
     * position at [x, y]. */
    protected void initIcon(Sprite icon, int left, int top, int width,
                            int height, boolean centered) {
        iconNormal = icon;
        initLayout(left, top, width, height, centered);
    }

    /** Called at the end of ctors to do rest of initialization.
     * @param width if 0 and a font is set, size is taken from the text
     * @param height if 0 and a font is set, size is taken from the text
     * @param centered if true, center at the given position, else set
     * top-left corner position to the given value. */
    private void initLayout(int left, int top, int width,
                            int height, boolean centered) {
        // With a font and a zero width or height, the size comes from the text and both given
        // values are ignored.
        if ((width == 0 || height == 0) && font != null)
            setFont(font); // get (width, height) dimensions from text
        else {
            this.width = width;
            this.height = height;
        }
        // initLayout sets position before the defaults below, so setPosition and centerAt use the
        // width and height just set.
        if (centered)
            centerAt(left, top);
        else
            this.setPosition(left, top);
        textCentered = true;
        shadowFlag = DEFAULT_SHADOW_ENABLED;
        disabledTextColor = textColor = ArgbColor.black;
        outlineColor = ArgbColor.white;
        borderColor = new ArgbColor(140, 140, 140);
        iconOffset = 2;
        borderWidth = 2f;
    }

    public boolean isHitAt(double mouseX, double mouseY) {
        return checkHitWithState(mouseX, mouseY, true, false);
    }
    public boolean checkHit(double mouseX, double mouseY, boolean changeState) {
        return checkHitWithState(mouseX, mouseY, changeState, false);
    }
    /** Hit test including the border padding; unless ignoreVisibility, requires
     * enabled and visible. */
    public boolean checkHitWithState(double mouseX, double mouseY, boolean mayChangeState,
                                     boolean ignoreVisibility) {
        // ignoreVisibility skips the enabled and visible check; the hit area is grown by the
        // border padding on every side.
        boolean inside = ignoreVisibility || (enabled && this.visible) ?
                (this.left - borderPadX <= mouseX && mouseX <= this.left + width + borderPadX &&
                        this.top - borderPadY <= mouseY && mouseY <= this.top + height + borderPadY) :
                false;
        // Sets the hover flag on entry and clears it on leaving.
        if (!ignoreVisibility && mayChangeState)
            setHovered(inside);
        return inside;
    }

    public boolean isHovered() {
        return hovered;
    }
    public void setAnimateIcon(boolean b) {
        this.animateIcon = b;
    }
    /** If true, a border is drawn around the label. */
    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    /** Icon shown when hovered. */
    public void setIconHover(Sprite icon) {
        iconHover = icon;
    }

    /** Sets the font and resizes this label to fit the text in it. */
    public void setFont(FontStyle font) {
        this.font = font;
        final Paint p = new Paint();
        font.getFont().apply(p);
        Paint.FontMetrics fontMetrics = p.getFontMetrics();
        // Measures the whole text as one line, so with line breaks the width is that of all lines
        // joined.
        width = (int) p.measureText(text);
        // Height is one line's bottom minus top from the font metrics, whatever the line count.
        height = (int) (fontMetrics.bottom - fontMetrics.top);
    }

    /** Set the border color. */
    public void setBorderColor(final ArgbColor color) {
        borderColor = color;
    }

    public void setBorderPad(int padX, int padY) {
        setBorderPadX(padX);
        setBorderPadY(padY);
    }
    public void setBorderPadX(int padX) {
        borderPadX = padX;
    }
    public void setBorderPadY(int padY) {
        borderPadY = padY;
    }

    public void setListener(Action actionListener) {
        listener = actionListener;
    }

    /** Performs the listener's action, if any. */
    public void fireClick() {
        if (listener != null)
            listener.run();
    }

    /** Set the text color used when disabled. */
    public void setDisabledTextColor(final ArgbColor c) {
        disabledTextColor = c;
    }

    /** Set text/foreground/fill color. */
    public void setTextColor(ArgbColor c) {
        this.textColor = c;
    }

    public void setHintText(String hint) {
        this.hint = hint;
    }

    /** @param text may contain multiple lines separated by "\n". */
    public void setText(String text) {
        this.text = text;
        // Throws on a null text; lines is kept in step with text for drawText.
        lines = text.split("\n");
    }

    /** @return true if the value is actually changed, otherwise false. */
    public boolean setHovered(boolean b) {
        boolean changed = false;
        // Hover state changes only while the widget is visible.
        if (visible) {
            changed = b != hovered;
            if (changed)
                hovered = b;
        }
        return changed;
    }

    @Override
    public void centerAt(int x, int y) {
        this.left = x - width / 2;
        this.top = y - height / 2;
        centerX = x;
        centerY = y;
    }

    @Override
    public boolean setVisible(boolean tf) {
        boolean changed = super.setVisible(tf);
        // Becoming visible clears any stale hover state.
        if (tf)
            hovered = false;
        return changed;
    }

    @Override
    public void setLeft(int left) {
        // Stored left includes borderPadX, and getLeft subtracts it, so the padded box starts at
        // the given x.
        super.setLeft(borderPadX + left);
        // With borderPadX 4, left 10, width 20: stored left 14, centerX 24.
        centerX = borderPadX + left + width / 2;
    }
    @Override
    public void setPosition(int x, int y) {
        this.setLeft(x);
        this.setTop(y);
    }
    @Override
    public void setTop(int top) {
        super.setTop(borderPadY + top);
        centerY = borderPadY + top + height / 2;
    }
    /** @return width including border padding. */
    @Override
    public int getWidth() {
        return width + borderPadX * 2;
    }
    /** @return height including border padding. */
    @Override
    public int getHeight() {
        return height + borderPadY * 2;
    }

    @Override
    public int getLeft() {
        return left - borderPadX;
    }
    @Override
    public int getTop() {
        return top - borderPadY;
    }

    protected void drawBorder(final CanvasPainter g) {
        final Canvas canvas = g.getCanvas();
        final Paint paint = g.getPaint();
        // Stroke width and style are saved and restored so the shared paint is left as it was.
        float strokeWidth = paint.getStrokeWidth();
        final Paint.Style style = paint.getStyle();

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        paint.setColor(borderColor.getArgb());

        // The border is drawn around the padded box with corner radii of 6.
        canvas.drawRoundRect(
                new RectF(left - borderPadX, top - borderPadY,
                        left + width + borderPadX,
                        top + height + borderPadY), 6, 6, paint);

        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(style);
    }

    /** Draws the text lines, outlined if {@link #textOutlined}. */
    protected void drawText(CanvasPainter g) {
        if (lines == null) {
            if (text == null)
                return;
            lines = text.split("\n");
        }
        // workaround to estimate line height:
        double exactLineHeight = font.getSize();
        exactLineHeight *= 1.3;
        int lineHeight = Truncator.truncate(exactLineHeight);
        int startX = this.left;
        // Shifts up by half a line per two lines: three lines at height 18 move the baseline up 9.
        int baseLine = this.top + height / 2 -
                lineHeight * (Truncator.truncate(lines.length / 2)) / 2;
        if (textCentered) {
            if (textOutlined)
                for (int l = lines.length - 1; l >= 0; --l) {
                    g.drawOutlinedText(lines[l], startX + width / 2,
                            baseLine + l * lineHeight, textColor, outlineColor);
                }
            else
                for (int l = lines.length - 1; l >= 0; --l) {
                    g.drawTextCentered(
                            lines[l], width / 2 + startX, baseLine + l * lineHeight);
                }
        }
        else {
            if (textOutlined)
                for (int l = lines.length - 1; l >= 0; --l) {
                    g.drawOutlinedText(lines[l],
                            startX + g.measureTextWidth(lines[l]) / 2,
                            baseLine + l * lineHeight, textColor, outlineColor);
                }
            else
                for (int l = lines.length - 1; l >= 0; --l) {
                    // Centers on the width of the whole text, not of each line.
                    g.drawTextCentered(lines[l],
                            g.measureTextWidth(text) / 2 + startX, baseLine + l * lineHeight);
                }
        }
    }

    /** Render visual representation of this widget. */
    @Override
    protected void draw(final CanvasPainter g) {
        if (iconNormal != null) {
            int offset;
            // Draw offset is added on top of the shift in render, so the icon moves twice
            // iconOffset when hovered.
            if (animateIcon && hovered)
                offset = iconOffset;
            else
                offset = 0;
            if (!enabled && iconDisabled != null)
                g.drawImage(iconDisabled, this.left, this.top + offset);
            else if (hovered && iconHover != null)
                g.drawImage(iconHover, this.left, this.top + offset);
            else {
                g.drawImage(iconNormal, this.left, this.top + offset);

                // Shading applies only to the normal icon, when disabled or hovered.
                if (shadowFlag && (!enabled || hovered)) { // shade icon
                    g.setColor(SHADOW_COLOR);
                    g.fillRect(this.left, this.top, width, height);
                }
            }
        }

        if (text != null) {
            if (font != null)
                g.applyFontSpec(font);
            if (enabled) {
                if (textColor != null)
                    g.setColor(textColor);
            } else if (disabledTextColor != null)
                g.setColor(disabledTextColor);
            drawText(g);
        }
        if (bordered)
            drawBorder(g);
    }

    /** If not visible, return immediately. Shifts down by iconOffset while
     * drawing when hovered and animateIcon. */
    @Override
    public void render(final CanvasPainter g) {
        if (!visible)
            return;
        final boolean hovered = this.hovered;
        // top is moved only for drawing and restored after, so hit tests keep the unshifted
        // position.
        if (animateIcon && hovered)
            this.top += iconOffset;

        this.draw(g);

        if (animateIcon && hovered)
            this.top -= iconOffset;
    }
}
