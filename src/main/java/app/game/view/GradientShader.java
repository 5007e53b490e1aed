/*
 * Wraps a platform linear gradient between two points and two colours, built once in the
 * constructor. Beyond either end, the edge colour is held (clamp mode).
 */
package app.game.view;

import android.graphics.LinearGradient;
import android.graphics.Shader;

public class GradientShader implements ShaderProvider {
    
    private Shader shader;
    
    public GradientShader(float x0, float y0, ArgbColor start, 
        float x1, float y1, ArgbColor end) {
        
        shader = new LinearGradient(x0, y0, x1, y1, start.getArgb(), end.getArgb(), Shader.TileMode.CLAMP);
    }

    @Override
    public Shader getShader() {
        return shader;
    }
    
}
