/*
 * Wraps an Android Canvas and Paint behind a drawing API of integer rectangles, polygons, arcs,
 * text and sprites. Every drawing call uses the one shared Paint, so colour, shader, font, alpha
 * and stroke width set through the setters carry over to later calls. Shape methods set the paint
 * style they need and then leave it at FILL_AND_STROKE, the resting style the other methods rely
 * on. Transforms can be undone two ways: pushMatrix and popMatrix keep their own list of matrices,
 * while save, saveAndClipRect and restore use the canvas save stack. Stroke widths get their own
 * list through pushStrokeWidth and popStrokeWidth.
 */
package app.game.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CanvasPainter {

    /**
     * Phase counter shared by every instance; each pulsed bevel draw advances it one step, so all
     * pulsing rectangles move in the same phase.
     */
    private static int arcCounter = 0;

    private Canvas canvas;
    private Paint paint;
    /**
     * Matrices saved by pushMatrix, most recent last, popped in reverse order.
     */
    private List<Matrix> matrixStack;
    /**
     * Stroke widths saved by pushStrokeWidth, most recent last.
     */
    private List<Float> strokeWidthStack;
    
	/**
	 * Returns the baseline origin that centres the string on (x, y): half the measured width to
	 * the left, and a baseline half the line height below y, raised by the descent. For example,
	 * with top -20, bottom 6, descent 5 and a width of 40 at (100, 50), the height is 26 and the
	 * origin is (80, 58).
	 */
	public final static PointF getCenteredTextOrigin(Paint paint, String string, int x, int y) {
        final Paint.FontMetrics fm = paint.getFontMetrics();
        // The height is truncated before being halved with >> 1, so an odd height loses half a
        // pixel.
        int textHeight = (int)(fm.bottom - fm.top);
        float textX = x - paint.measureText(string) / 2;
        float textY = y + (textHeight >> 1) - fm.descent;
        return new PointF(textX, textY);
    }

    /**
     * Starts with a new Canvas and Paint; setCanvas can swap in the canvas to draw on.
     */
    public CanvasPainter(Object colorParser) {
        setCanvas(new Canvas());
        setPaint(new Paint());
        matrixStack = new ArrayList<Matrix>();
        strokeWidthStack = new ArrayList<Float>();
    }

    public CanvasPainter(Object colorParser, Canvas canvas, Paint paint) {
        setCanvas(canvas);
        setPaint(paint);
        matrixStack = new ArrayList<Matrix>();
        strokeWidthStack = new ArrayList<Float>();
    }

    /**
     * Canvas takes right and bottom edges, so width and height are added to x and y.
     */
    public void fillRect(int x, int y, int width, int height) {
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(x, y, x + width, y + height, paint);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(new RectF(x, y, x + width, y + height), arcWidth, arcHeight, paint);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    public int getAscent() {
        // Font ascent is negative because it lies above the baseline, so it is negated to give a
        // positive pixel count.
        return -(int)paint.getFontMetrics().ascent;
    }

    public Canvas getCanvas() {
        return canvas;
    }

    public int getDescent() {
        return (int)paint.getFontMetrics().descent;
    }

    public Paint getPaint() {
        return paint;
    }

    /**
     * Restores the last width saved by pushStrokeWidth; with nothing saved it only logs and leaves
     * the width as it is.
     */
    public void popStrokeWidth() {
        if (strokeWidthStack.size() > 0) {
            paint.setStrokeWidth(strokeWidthStack.remove(strokeWidthStack.size() - 1));
        } else {
            Log.d("valrevex", "stroke array is empty");
        }
    }

    /**
     * Sets the canvas matrix back to the last one saved by pushMatrix; with nothing saved it only
     * logs and leaves the transform unchanged.
     */
    public void popMatrix() {
        if (matrixStack.size() > 0) {
            canvas.setMatrix(matrixStack.remove(matrixStack.size() - 1));
        } else {
            Log.d("valrevex", "transform array is empty");
        }
    }

    public void rotate(double angleRadians, double x, double y) {
        // Canvas rotates in degrees around the pivot, so the radian angle is converted first.
        canvas.rotate((float)Math.toDegrees(angleRadians), (float)x, (float)y);
    }

    public void pushStrokeWidth() {
        strokeWidthStack.add(paint.getStrokeWidth());
    }

    public void pushMatrix() {
        // Canvas.getMatrix returns a copy, so later transforms do not alter the saved entry.
        matrixStack.add(canvas.getMatrix());
    }

    public void scaleUniform(double scale) {
        canvas.scale((float)scale, (float)scale);
    }

    public void scale(double x, double y) {
        canvas.scale((float)x, (float)y);
    }

    public void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    public void setColor(ArgbColor color) {
        // Clears any shader first, since a shader on the paint would be drawn in place of the
        // plain colour.
        paint.setShader(null);
        paint.setColor(color.getArgb());
    }

    public void applyFontSpec(FontStyle f) {
        f.getFont().apply(paint);
    }

    public void setShader(ShaderProvider provider) {
        // An opaque colour is set because the paint's alpha still applies to shader output; a null
        // provider clears the shader.
        paint.setColor(Color.rgb(0, 0, 0));
        paint.setShader(provider == null ? null : provider.getShader());
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public void setStrokeWidth(float width) {
        paint.setStrokeWidth(width);
    }

    /**
     * Full font extent from top to bottom, truncated to int.
     */
    public int getTextHeight() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int)(fm.bottom - fm.top);
    }

    public int measureTextWidth(String text) {
        return (int)paint.measureText(text);
    }

    public void translate(double x, double y) {
        canvas.translate((float)x, (float)y);
    }

    public void save() {
        canvas.save();
    }

    /**
     * Undoes the save made in save or saveAndClipRect; pushMatrix and popMatrix do not use the canvas
     * save stack.
     */
    public void restore() {
        canvas.restore();
    }

    /**
     * Saves canvas state before clipping, so a matching restore removes the clip; clipRect takes
     * right and bottom edges, built from width and height.
     */
    public void saveAndClipRect(int x, int y, int width, int height) {
        canvas.save();
        canvas.clipRect(x, y, width + x, height + y);
    }

    public void strokeArc(int x, int y, int width, int height, int startAngle, int sweepAngle) {
        paint.setStyle(Paint.Style.STROKE);
        // Angles are negated because Canvas measures them clockwise on screen, so positive start
        // and sweep values here run counterclockwise; start 0 with sweep 90 goes from the
        // right-hand point up to the top. useCenter false strokes only the curve.
        canvas.drawArc(new RectF(x, y, x + width, y + height), -startAngle, -sweepAngle, false, paint);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    public void drawImageCentered(Sprite sprite, int x, int y) {
        // Halves width and height by shifting; a 33 by 20 sprite centred at (100, 100) gets its
        // top-left corner at (84, 90).
        drawImage(sprite, x - (sprite.getWidth() >> 1), y - (sprite.getHeight() >> 1));
    }

    public void drawOutlinedText(String text, int x, int y, ArgbColor fillColor, ArgbColor outlineColor) {
        // Uses a two-pixel outline.
        drawOutlinedTextWithWidth(text, x, y, fillColor, outlineColor, 2);
    }

    public void drawOutlinedTextWithWidth(String text, int x, int y, ArgbColor fillColor, ArgbColor outlineColor, int outlineWidth) {
        // The outline pass goes first, stroked at outlineWidth, and the fill pass then covers the
        // inner half of that stroke, so only the outer rim shows. The old stroke width is restored
        // before the fill pass, and the paint keeps fillColor afterwards.
        paint.setColor(outlineColor.getArgb());
        float w = paint.getStrokeWidth();
        paint.setStrokeWidth(outlineWidth);
        paint.setStyle(Paint.Style.STROKE);
        drawTextCentered(text, x, y);
        paint.setColor(fillColor.getArgb());
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(w);
        drawTextCentered(text, x, y);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

	public void drawCenteredShadowText(String text, int x, int y, ArgbColor fillColor, ArgbColor shadowColor, int depth) {
        // The origin is computed once and truncated, so shadow and text keep the same offset from
        // each other.
        PointF p = getCenteredTextOrigin(paint, text, x, y);
        drawShadowText(text, (int)p.x, (int)p.y, fillColor, shadowColor, depth);
    }

    public void drawTextCentered(String text, int x, int y) {
        PointF p = getCenteredTextOrigin(paint, text, x, y);
        canvas.drawText(text, p.x, p.y, paint);
    }

    public void drawBevelRectNormal(int x, int y, int width, int height, int bevelWidth, int style) {
        // Non-pulsing form of drawBevelRectStyled.
        drawBevelRectStyled(x, y, width, height, bevelWidth, style, false);
    }

    public void drawBevelRectStyled(int x, int y, int width, int height, int bevelWidth, int style, boolean pulse) {
        boolean highlighted = false, selected = false;
        // Style 0 is plain, 1 highlighted and 2 selected; any other value leaves both flags false
        // and draws as plain.
        switch (style) {
	        case 0: {
	            highlighted = false;
	            selected = false;
	            break;
	        }
	        case 1: {
	            highlighted = true;
	            selected = false;
	            break;
	        }
	        case 2: {
	            highlighted = false;
	            selected = true;
	            break;
	        }
        }

        drawBevelRect(x, y, width, height, bevelWidth, highlighted, selected, pulse);
    }

    public void drawBevelRect(int x, int y, int width, int height, int bevelWidth, boolean highlighted, boolean selected, boolean pulse) {
        // Fill color.
        double mul = 1;
        // Without pulse, mul stays 1 and variance is a fixed 30. With pulse, mul is the sine of
        // twice arcCounter in degrees, between -1 and 1, so variance swings between -30 and 30
        // over a cycle of 180 calls.
        if (pulse) {
            // The angle advances by two degrees per call.
            mul = Math.sin((double)(arcCounter++ * 2) * (Math.PI / 180));
        }
        int variance = (int)(30 * mul);
        // Selected or highlighted rectangles start at full intensity 255, plain ones at 127.
        int intensity = (selected || highlighted ? 255 : 127);

        int r, g, b;
        // Only a selected, unhighlighted rectangle gets colour: equal red and green with blue 0,
        // which is yellow. Without pulse, 255 + 30 clamps to 255; with pulse, the value ranges
        // over 225 to 255. The other cases are grey: 255 when highlighted, 127 when plain.
        if (!highlighted && selected) {
            r = intensity + variance;
            if (255 < r) r = 255;
            if (0 > r) r = 0;
            g = r;
            b = 0;
        } else {
            r = intensity;
            g = intensity;
            b = intensity;
        }

        int light = Color.rgb(r, g, b);
        // The dark shade is three quarters of each channel with integer division, so 255 gives 191
        // and 127 gives 95.
        int dark = Color.rgb((r * 3) / 4, (g * 3) / 4, (b * 3) / 4);

        // The current width is saved so it can be restored at the end.
        float w = paint.getStrokeWidth();

        paint.setStyle(Paint.Style.STROKE);

        // Fill stroke style.
        paint.setStrokeWidth(bevelWidth);
        paint.setColor(light);
        // Outer band: the rectangle outline stroked bevelWidth wide in the light colour, with
        // corners rounded by bevelWidth.
        canvas.drawRoundRect(new RectF(x, y, x + width, y + height), bevelWidth, bevelWidth, paint);

        // Inner stroke style.
        paint.setStrokeWidth(2);
        paint.setColor(dark);
        // Two thin dark outlines, one just outside the band and one just inside it. bevelWidth / 2
        // * 2 uses integer division, so for bevelWidth 5 the half step is 2, the outer rectangle
        // runs from x - 2 to x + width + 1, and the inner one from x + 2 to x + width - 1.
        canvas.drawRoundRect(new RectF(x - (bevelWidth / 2), y - (bevelWidth / 2), (x + width) + (bevelWidth / 2 * 2) - 3, (y + height) + (bevelWidth / 2 * 2) - 3), bevelWidth, bevelWidth, paint);
        canvas.drawRoundRect(new RectF(x + (bevelWidth / 2), y + (bevelWidth / 2), (x + width) - (bevelWidth / 2 * 2) + 3, (y + height) - (bevelWidth / 2 * 2) + 3), bevelWidth, bevelWidth, paint);

        paint.setStrokeWidth(w);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    public void drawImage(Sprite img, int x, int y) {
        int alpha = img.getAlpha();
        // A fully transparent sprite is skipped without touching the paint.
        if (alpha == 0) return;
        Bitmap bitmap = img.getBitmap();
        paint.setAlpha(alpha);
        // The source is the whole bitmap, scaled into a destination sized by the sprite's width
        // and height, which may differ from the bitmap's.
        Rect source = new Rect(0, 0, img.getBitmapWidth(), img.getBitmapHeight());
        Rect dest = new Rect(x, y, x + img.getWidth(), y + img.getHeight());
        canvas.drawBitmap(bitmap, source, dest, paint);
        // Alpha goes back to 255 afterwards, since other draws expect an opaque paint.
        if (alpha != 255) paint.setAlpha(255);
    }

    public void drawFlippedImage(Sprite img, int x, int y, boolean flipX, boolean flipY) {
        int alpha = img.getAlpha();
        if (alpha == 0) return;

        // The current matrix is kept so the canvas can be put back to it after the draw.
        Matrix m = canvas.getMatrix();
        Matrix mt = new Matrix(m);
        Matrix md = new Matrix();
        mt.invert(md);
        // Scaling by -1 about the sprite's centre mirrors it in place, so the flipped image covers
        // the same rectangle drawImage would.
        mt.preScale(
            (flipX ? -1 : 1), 
            (flipY ? -1 : 1), 
            x + (img.getWidth() >> 1),
            y + (img.getHeight() >> 1)
        );
        canvas.setMatrix(mt);
        drawImage(img, x, y);
        canvas.setMatrix(md);
        // Leaves the canvas with the matrix read at the start.
        canvas.setMatrix(m);
    }

    public void drawLine(int startX, int startY, int endX, int endY) {
        canvas.drawLine(startX, startY, endX, endY, paint);
    }

    public void strokeOval(int x, int y, int width, int height) {
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawOval(new RectF(x, y, x + width, y + height), paint);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    /**
     * Outlines the closed polygon through paired coordinates. At least one point is needed,
     * yPoints must be at least as long as xPoints, and close joins the last point back to the
     * first.
     */
    public void strokePolygon(int xPoints[], int yPoints[]) {
        paint.setStyle(Paint.Style.STROKE);
        Path path = new Path();
        path.moveTo(xPoints[0], yPoints[0]);
        for (int p = 1; p < xPoints.length; p++) {
            path.lineTo(xPoints[p], yPoints[p]);
        }
        path.close();
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    /**
     * Same as strokePolygon, with x values in points[0] and y values in points[1].
     */
    public void strokePolygonFromArray(int points[][]) {
        paint.setStyle(Paint.Style.STROKE);
        Path path = new Path();
        path.moveTo(points[0][0], points[1][0]);
        for (int p = 1; p < points[0].length; p++) {
            path.lineTo(points[0][p], points[1][p]);
        }
        path.close();
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    public void strokeRect(int x, int y, int width, int height) {
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(x, y, x + width, y + height, paint);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    public void strokeRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(new RectF(x, y, x + width, y + height), arcWidth, arcHeight, paint);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    /**
     * Same two-pass outline as drawOutlinedTextWithWidth, but (x, y) is the baseline origin
     * instead of the centre.
     */
    public void drawOutlinedTextAt(String text, int x, int y, ArgbColor fillColor, ArgbColor outlineColor, int outlineWidth) {
        paint.setColor(outlineColor.getArgb());
        float w = paint.getStrokeWidth();
        paint.setStrokeWidth(outlineWidth);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawText(text, x, y, paint);
        paint.setColor(fillColor.getArgb());
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(w);
        canvas.drawText(text, x, y, paint);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    /**
     * The shadow is drawn first, offset depth pixels right and down, then the text on top; the
     * paint keeps textColor afterwards.
     */
    public void drawShadowText(String text, int x, int y, ArgbColor textColor, ArgbColor shadowColor, int depth) {
        paint.setColor(shadowColor.getArgb());
        canvas.drawText(text, x + depth, y + depth, paint);
        paint.setColor(textColor.getArgb());
        canvas.drawText(text, x, y, paint);
    }
    
    public void drawText(String text, int x, int y) {
        canvas.drawText(text, x, y, paint);
    }

    public void fillArc(int x, int y, int width, int height, int startAngle, int sweepAngle) {
        paint.setStyle(Paint.Style.FILL);
        // Uses the same angle convention as strokeArc; useCenter true fills a pie slice out to the
        // oval's centre.
        canvas.drawArc(new RectF(x, y, x + width, y + height), -startAngle, -sweepAngle, true, paint);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    public void fillOval(int x, int y, int width, int height) {
        paint.setStyle(Paint.Style.FILL);
        canvas.drawOval(new RectF(x, y, x + width, y + height), paint);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    /**
     * Filling joins the last point to the first, so no close is needed; at least one point is
     * required.
     */
    public void fillPolygon(int xPoints[], int yPoints[]) {
        paint.setStyle(Paint.Style.FILL);
        Path path = new Path();
        path.moveTo(xPoints[0], yPoints[0]);
        for (int p = 1; p < xPoints.length; p++) {
            path.lineTo(xPoints[p], yPoints[p]);
        }
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    /**
     * Takes x values from points[0] and y values from points[1].
     */
    public void fillPolygonFromArray(int points[][]) {
        paint.setStyle(Paint.Style.FILL);
        Path path = new Path();
        path.moveTo(points[0][0], points[1][0]);
        for (int p = 1; p < points[0].length; p++) {
            path.lineTo(points[0][p], points[1][p]);
        }
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

}
