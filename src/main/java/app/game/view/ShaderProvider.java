package app.game.view;

import android.graphics.Shader;

/** Anything that provides a shader (eg. LinearGradient). **/
public interface ShaderProvider {
	/**
	 * May return null; CanvasPainter.setShader then clears the shader.
	 */
	public Shader getShader();
}
