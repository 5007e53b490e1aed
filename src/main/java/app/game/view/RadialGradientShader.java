package app.game.view;

import android.graphics.RadialGradient;
import android.graphics.Shader;

/**
 * Encapsulates an Android RadialGradient shader.
 */
public class RadialGradientShader implements ShaderProvider {

    /**
     * Non-final statics; changing them alters the mapping in toTileMode.
     */
    public static int TILE_MIRROR = 1, TILE_REPEAT = 2;

    /**
     * Left at 0, which matches neither tile constant and so gives CLAMP.
     */
    public static int DEFAULT_TILE_MODE;

    private Shader shader;

    /**
     * Creates a radial gradient shader centered at x,y,
     * with the default edge behavior.
     *
     * @param x         the center's x coordinate
     * @param y         the center's y coordinate
     * @param radius    the gradient radius
     * @param positions relative positions [0..1] of each corresponding color in the
     *                  colors array. If this is null, the the colors are distributed evenly
     *                  along the gradient line.
     * @param colors    the colors to be distributed along the gradient line
     */
    public RadialGradientShader(float x, float y,
                           float radius, float[] positions,
                           final ArgbColor[] colors) {
        // Reads DEFAULT_TILE_MODE at construction, so a later change affects only new shaders.
        this(x, y, radius, positions, colors, DEFAULT_TILE_MODE);
    }

    /**
     * Creates a radial gradient shader centered at x,y,
     * specifying the edge behavior (CLAMP/MIRROR/REPEAT).
     *
     * @param x         the center's x coordinate
     * @param y         the center's y coordinate
     * @param radius    the gradient radius
     * @param positions relative positions [0..1] of each corresponding color in the
     *                  colors array. If this is null, the the colors are distributed evenly
     *                  along the gradient line.
     * @param colors    the colors to be distributed along the gradient line
     * @param edgeType  TILE_MIRROR, TILE_REPEAT, or anything else for CLAMP.
     */
    public RadialGradientShader(float x, float y,
                           float radius, float[] positions,
                           final ArgbColor[] colors, int edgeType) {
        // convert colors
        int[] iColors = new int[colors.length];
        // Each ArgbColor becomes a packed ARGB int. RadialGradient needs at least two colours, and
        // positions, when given, must be the same length.
        for (int i = 0, n = colors.length; i < n; i++)
            iColors[i] = colors[i].getArgb();
        // The shader is built once, so later changes to the static fields don't alter it.
        this.shader = new RadialGradient(
                x, y, radius,
                iColors,
                positions,
                toTileMode(edgeType));
    }

    /**
     * If TILE_MIRROR and TILE_REPEAT are set to the same value, MIRROR wins because it is tested
     * first.
     */
    private Shader.TileMode toTileMode(int edgeType) {
        if (edgeType == TILE_MIRROR)
            return Shader.TileMode.MIRROR;
        if (edgeType == TILE_REPEAT)
            return Shader.TileMode.REPEAT;
        // CLAMP is the default
        return Shader.TileMode.CLAMP;
    }

    /**
     * Returns the shader object created internally.
     *
     * @return the android shader object.
     */
    @Override
    public Shader getShader() {
        // Returns the same Shader instance on every call.
        return this.shader;
    }

}
