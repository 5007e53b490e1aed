/*
 * Lays out one sprite per character of a string, centered on a given x, and reveals them in an
 * order set by the mode by comparing each sprite's frame with startFrame. Each glyph gets a
 * staggered start frame; update enables a glyph when its frame reaches startFrame and moves it
 * toward the highlight color thirty frames later. With useHighlight on, update also watches the
 * first glyph's frame to swap the highlight between the two setColors colors, then calls layout(0)
 * at cycleLength to replay the reveal.
 */
package app.game.view;

/**
 * A text whose characters are revealed one after another.
 */
public class ArcText {

    /**
     * Color glyphs move toward thirty frames after they appear; a highlightA of -1 means the
     * target is set without alpha.
     */
    protected int highlightR, highlightG, highlightB;
    protected int mode;

    /**
     * One sprite per character of the text, all filled by the constructor.
     */
    protected TextSprite[] glyphs;
    protected int startFrame;
    protected int highlightA;
    /**
     * First-glyph frame at which useHighlight restarts the reveal through layout(0); half of it,
     * and half plus speed, are where the highlight color switches.
     */
    protected int cycleLength;
    protected int speed;
    /**
     * Second color from setColors; with useHighlight on, layout sends the glyphs back toward it.
     */
    protected int colorR, colorG, colorB, colorA;
    protected boolean animated;

    /**
     * First color from setColors, which becomes the highlight again once the first glyph's frame
     * reaches half the cycle plus speed.
     */
    protected int altR, altG, altB, altA;
    protected boolean useHighlight;

    public ArcText(FontStyle font, String text, int centerX,
                   int y, int startFrame, int mode) {

        glyphs = new TextSprite[text.length()];
        CanvasPainter painter = AppRegistry.getPainter();
        painter.applyFontSpec(font);
        // Half the full text width is subtracted so the text is centered on centerX; each later
        // glyph starts where the previous one's measured width ends.
        int x = centerX - (painter.measureTextWidth(text) >> 1);

        for (int i = 0; i < glyphs.length; ++i) {
            int j = i + 1;
            glyphs[i] = new TextSprite(font, text.substring(i, j), false,
                    x, y);
            glyphs[i].setEnabled(false);

            // staggered start frame per glyph
            switch (mode) {
                case 1:
                    // Mode 1 reverses the order: the last glyph starts at 0 and each glyph to its
                    // left is two frames further back, so a length of 4 gives -6, -4, -2, 0.
                    glyphs[i].frame = -(glyphs.length - i -1) * 2;
                    break;

                case 2:
                    // Mode 2 starts from the middle: for a length of 5, half is 2 and the frames
                    // are -4, -2, 0, -2, -4.
                    glyphs[i].frame = -Math.abs((glyphs.length >> 1) - i) * 2;
                    break;

                case 3:
                    // Mode 3 is the inverse of mode 2: for a length of 5 the frames are 0, -2, -4,
                    // -2, 0, so the outer glyphs lead.
                    glyphs[i].frame = -((glyphs.length >> 1) - Math.abs((glyphs.length >> 1) - i)) * 2;
                    break;

                case 0:
                    // Mode 0 runs left to right, two frames apart (0, -2, -4, ...); a mode outside
                    // 0 to 3 leaves the sprite's own frame untouched.
                    glyphs[i].frame = -i * 2;
                    break;
            }
            x += painter.measureTextWidth(text.substring(i, j));
        }

        this.startFrame = startFrame;
        this.mode = mode;
        // -1 makes update set the highlight target without alpha until setOverrideColor or
        // setColors stores an alpha.
        highlightA = -1;

        // The defaults restart the cycle at frame 120 and switch to the alternate color 5 frames
        // after the midpoint.
        cycleLength = 120;
        speed = 5;

        colorR = 255;
        colorG = 255;
        colorB = 255;
        colorA = 255;
    }

    /** @param frame frame to initialize the timer */
    public void layout(int frame) {
        for (int i = 0; i < glyphs.length; i++) {
            if (glyphs[i] == null)
                continue;

            switch(mode) {
                case 1:
                    glyphs[i].frame = -(glyphs.length - i -1) * 2;
                    break;

                case 2:
                    glyphs[i].frame = -Math.abs((glyphs.length >> 1) - i) * 2;
                    break;

                case 3:
                    glyphs[i].frame = -((glyphs.length >> 1) - Math.abs((glyphs.length >> 1) - i)) * 2;
                    break;

                case 0:
                    glyphs[i].frame = -i *2;
                    break;
            }
            // With useHighlight on, the glyphs head back to the second color from setColors;
            // otherwise they head back to white.
            if(useHighlight)
                glyphs[i].setColorTargetWithAlpha(colorR, colorG, colorB, colorA);
            else
                glyphs[i].setColorTarget(255, 255, 255);
            // Glyphs are hidden again so that update can re-enable them one by one.
            glyphs[i].setEnabled(false);
        }
        startFrame = frame;
    }

    public void update() {

        for (int i = 0; i < glyphs.length; i++) {
            if (glyphs[i] == null)
                continue;

            if(animated){
                // In animated mode glyphs are not enabled here; reaching startFrame only turns on
                // color cycling.
                if (glyphs[i].frame == startFrame) {
                    glyphs[i].setColorCycling(true);
                }
            }
            else{
                if (glyphs[i].frame == startFrame) {
                    glyphs[i].setEnabled(true);
                }
                // Thirty frames after a glyph appears, it moves toward the highlight color, with
                // highlightA as alpha unless it is -1.
                if (glyphs[i].frame == startFrame + 30) {
                    if(highlightA == -1)
                        glyphs[i].setColorTarget(highlightR, highlightG, highlightB);
                    else
                        glyphs[i].setColorTargetWithAlpha(highlightR, highlightG, highlightB, highlightA);
                }
            }
            // Called for every non-null glyph, hidden ones included.
            glyphs[i].update();
        }

        // Reads glyphs[0], so useHighlight needs non-empty text. With cycleLength 120 and speed 5,
        // at frame 60 the highlight becomes the second color, at 65 it becomes the first color
        // again, and at 120 layout(0) resets everything.
        if(useHighlight){
            int a = Truncator.truncate(cycleLength / 2);
            if (glyphs[0].getFrame() == a)
                setOverrideColor(colorR, colorG, colorB, colorA);
            else if (glyphs[0].getFrame() == a + speed)
                setOverrideColor(altR, altG, altB, altA);
            else if (glyphs[0].getFrame() == cycleLength)
                layout(0);
        }
    }

    public void draw(CanvasPainter painter) {
        for (int i = 0; i < glyphs.length; i++) {
            if (glyphs[i] == null)
                continue;

            glyphs[i].draw(painter);
        }
    }

    public void setFillColor(int r, int g, int b, int a) {
        for (int i = 0; i < glyphs.length; i++) {
            if (glyphs[i] == null)
                continue;

            glyphs[i].setColorWithAlpha(r, g, b, a);
        }
    }

    public void setColorStep(int r, int g, int b, int a) {
        for (int i = 0; i < glyphs.length; i++) {
            if (glyphs[i] == null)
                continue;

            glyphs[i].setColorStepWithAlpha(r, g, b, a);
        }
    }

    /**
     * Stores the color glyphs move to at frame startFrame + 30; an alpha of -1 means no alpha is
     * passed.
     */
    public void setOverrideColor(int r, int g, int b, int a) {
        highlightR = r;
        highlightG = g;
        highlightB = b;
        highlightA = a;
    }

    public void setUseHighlight(boolean a){
        useHighlight = a;
    }

    public void setSpeed(int s){
        speed = s;
    }

    /**
     * The first color is applied at once and is the alternate; the second is applied at half of
     * cycleLength.
     */
    public void setColors(int r, int g, int b, int a, int r2, int g2, int b2, int a2){
        altR= r;
        altG = g;
        altB = b;
        altA = a;

        colorR= r2;
        colorG = g2;
        colorB = b2;
        colorA = a2;

        // The first color becomes both the current fill and the highlight target, so the glyphs
        // keep it until the cycle switches the highlight.
        setFillColor(r, g, b, a);
        setOverrideColor(r, g, b, a);
    }

    public void setCycleLength(int a){
        cycleLength = a;
    }

    public void setOutlineColor(ArgbColor color) {
        for (int i = glyphs.length - 1; i >= 0; --i) {
            glyphs[i].setOutlineColor(color);
        }
    }

    public void setOutline(boolean outlined) {
        for (int i = glyphs.length - 1; i >= 0; --i) {
            glyphs[i].setOutline(outlined);
        }
    }
}
