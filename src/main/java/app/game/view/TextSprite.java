/*
 * Draws a string as a moving, blinking, color-fading sprite. Each update advances the position by
 * its speeds until a frame limit is reached, toggles visibility on blink frames, optionally picks
 * the next color-cycle target, and then steps each color and alpha channel towards its target.
 * draw reads this state and paints the text either whole or one character per line, with an
 * optional shadow and outline, centered or left-aligned. The target setters and stepColors share
 * the step fields: setting a target flips a step's sign so that it points towards the new target.
 */
package app.game.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import d.a.a.style.TextStyle;

public class TextSprite {
	/**
	 * Gates only stepColors; movement and blinking still advance while this is false.
	 */
	protected boolean enabled;

	protected TextStyle font;
	/**
	 * Per-character drawing uses the first charCount entries, one character per line.
	 */
	protected char[] chars;

	protected String text;

	protected int blinkRate;
	protected boolean blinking, blinkVisible;
	/**
	 * exactX and exactY keep the fractional position; posX and posY are their rounded copies.
	 */
	protected double exactX, exactY, xSpeed, ySpeed;
	protected int shadowOffsetX, shadowOffsetY, shadowColor, charCount;
	protected int red, blue, green;
	protected int redStep, greenStep, blueStep, alphaStep;
	protected int redTarget, greenTarget, blueTarget, alphaTarget;
	protected boolean perCharacter;
	protected boolean shadow;
	protected boolean outlined, colorCycling;
	protected boolean centered;
	protected int outlineWidth;
	protected ArgbColor outlineColor;
	/**
	 * A value of -1 means no limit; otherwise movement stops once frame reaches this value.
	 */
	protected int frameLimit;
	protected int alpha;

	public int frame, posX, posY;

	// Rounds towards negative infinity for values with a fractional part.
	protected double floor(double v) {
		double result;
		if (v < 0) {
			result = (int) v;
			if (((((v * 10.0) % 10) != 0)))
				result--;
		} else
			result = (int) v;
		return result;
	}

	/**
	 * Adds 0.5 and floors, so halves round upwards: 2.5 gives 3 and -2.5 gives -2.
	 */
	protected double round(double v) {
		return (long) floor((v + 0.5f));
	}

	public TextSprite(FontStyle font, String text, boolean centered, int x, int y) {
		this.shadowOffsetX = 2;
		this.shadowOffsetY = 2;
		// A value of -1 makes draw derive the shadow from the text color at 70 percent, so opaque
		// white, which is also -1, cannot be chosen explicitly.
		this.shadowColor = -1;
		this.blinkRate = 1;
		this.text = text;
		if (font != null)
			this.font = font.getFont();
		this.centered = centered;
		this.posX = x;
		this.posY = y;
		this.exactX = x;
		this.exactY = y;
		this.frameLimit = -1;
		this.red = 0;
		this.blue = 0;
		this.green = 0;
		this.alpha = 255;
		this.redStep = 15;
		this.greenStep = 15;
		this.blueStep = 15;
		this.alphaStep = 15;
		this.redTarget = 255;
		this.greenTarget = 255;
		this.blueTarget = 255;
		this.alphaTarget = 255;
		this.enabled = true;
		this.outlineWidth = 1;
		this.outlineColor = ArgbColor.white;
	}

	public int getFrame() {
		return frame;
	}

	/**
	 * Each channel adds its step, is clamped to 0..255, and snaps to its target once it passes it,
	 * shown by the step and the remaining distance having opposite signs. For example, red 200
	 * with step 15 and target 210 reaches 215, and 15 * (210 - 215) < 0 sets it to 210. A step
	 * pointing away from its target therefore jumps straight to the target.
	 */
	public void stepColors() {
		if (!enabled)
			return;
		red = red + redStep;
		if (red < 0)
			red = 0;
		else if (255 < red)
			red = 255;
		if (redStep * (redTarget - red) < 0)
			red = redTarget;
		green = green + greenStep;
		if (green < 0)
			green = 0;
		else if (255 < green)
			green = 255;
		if (greenStep * (greenTarget - green) < 0)
			green = greenTarget;
		blue = blue + blueStep;
		if (blue < 0)
			blue = 0;
		else if (255 < blue)
			blue = 255;
		if (blueStep * (blueTarget - blue) < 0)
			blue = blueTarget;
		alpha = alpha + alphaStep;
		if (alpha < 0)
			alpha = 0;
		else if (255 < alpha)
			alpha = 255;
		if (alphaStep * (alphaTarget - alpha) < 0)
			alpha = alphaTarget;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void update() {
		// The frame limit stops only movement; blinking and color changes continue.
		if ((frameLimit < 0) || (frame < frameLimit)) {
			exactX = exactX + xSpeed;
			exactY = exactY + ySpeed;
			posX = (int) round(exactX);
			posY = (int) round(exactY);
		}
		if (blinking)
			if ((frame % blinkRate == 0)) {
				blinkVisible = blinkVisible ^ true;
			}
		// cycleColor runs before stepColors, so a new target takes effect in the same frame.
		if (colorCycling)
			cycleColor();
		stepColors();
		this.frame = this.frame + 1;
	}

	public void draw(CanvasPainter painter) {
		int shadowcolor, textcolor;
		int charHeight;

		Canvas canvas = painter.getCanvas();
		Paint paint = painter.getPaint();

		if (!blinking || blinkVisible) {
			if (font != null)
				font.apply(paint);
			textcolor = Color.argb(alpha, red, green, blue);
			// With a shadow, the text color is set only after the shadow has been painted.
			if (!shadow)
				paint.setColor(textcolor);
			if (perCharacter) {
				Paint.FontMetrics metrics = paint.getFontMetrics();
				// Line height is the font's bottom minus top, and character i is drawn i lines
				// below posY.
				charHeight = (int) (metrics.bottom - metrics.top);
				for (int i = 0; i < charCount; i++) {
					if (shadow) {
						shadowcolor = shadowColor;
						if ((shadowColor == -1))
							shadowcolor = Color.argb(alpha, (int) (red * 0.7), (int) (green * 0.7), (int) (blue * 0.7));
						paint.setColor(shadowcolor);
						if (centered) {
							painter.drawTextCentered(chars[i] + "", posX + shadowOffsetX, posY + charHeight * i + shadowOffsetY);
						} else {
							canvas.drawText(chars, i, 1, posX + shadowOffsetX, posY + charHeight * i + shadowOffsetY, paint);
						}
						paint.setColor(textcolor);
					}
					if (centered) {
						if (outlined) {
							ArgbColor outlineColor = this.outlineColor;
							// The outline takes on the sprite's alpha so that it fades together
							// with the text.
							if (alpha != 255)
								outlineColor = new ArgbColor(outlineColor.getRed(), outlineColor.getGreen(),
										outlineColor.getBlue(), alpha);
							painter.drawOutlinedTextWithWidth(chars[i] + "", posX, posY + charHeight * i, new ArgbColor(red, green,
									blue, alpha), outlineColor, outlineWidth);
						} else {
							painter.drawTextCentered(chars[i] + "", posX, posY + charHeight * i);
						}
					} else {
						if (outlined) {
							ArgbColor outlineColor = this.outlineColor;
							if (alpha != 255)
								outlineColor = new ArgbColor(outlineColor.getRed(), outlineColor.getGreen(),
										outlineColor.getBlue(), alpha);
							painter.drawOutlinedTextAt(chars[i] + "", posX, posY + charHeight * i, new ArgbColor(red, green, blue,
									alpha), outlineColor, outlineWidth);
						} else {
							canvas.drawText(chars, i, 1, posX, posY + charHeight * i, paint);
						}
					}
				}
			} else {
				if (shadow) {
					shadowcolor = shadowColor;
					if (shadowColor == -1)
						shadowcolor = Color.argb(alpha, (int) (red * 0.7), (int) (green * 0.7), (int) (blue * 0.7));
					paint.setColor(shadowcolor);
					if (centered) {
						painter.drawTextCentered(text, posX + shadowOffsetX, posY + shadowOffsetY);
					} else {
						canvas.drawText(text, posX + shadowOffsetX, posY + shadowOffsetY, paint);
					}
					paint.setColor(textcolor);
				}
				if (centered) {
					if (outlined) {
						ArgbColor outlineColor = this.outlineColor;
						if (alpha != 255)
							outlineColor = new ArgbColor(outlineColor.getRed(), outlineColor.getGreen(), outlineColor.getBlue(),
									alpha);
						painter.drawOutlinedTextWithWidth(text, posX, posY, new ArgbColor(red, green, blue, alpha), outlineColor,
								outlineWidth);
					} else {
						painter.drawTextCentered(text, posX, posY);
					}
				} else {
					if (outlined) {
						ArgbColor outlineColor = this.outlineColor;
						if (alpha != 255)
							outlineColor = new ArgbColor(outlineColor.getRed(), outlineColor.getGreen(), outlineColor.getBlue(),
									alpha);
						painter.drawOutlinedTextAt(text, posX, posY, new ArgbColor(red, green, blue, alpha), outlineColor,
								outlineWidth);
					} else {
						canvas.drawText(text, posX, posY, paint);
					}
				}
			}
		}
	}

	/**
	 * Walks a fixed six-stop color loop: each test recognizes the color that has reached a stop
	 * and sets the next stop as the target. For example, from red 255 and blue 64 the target
	 * becomes (255, 255, 0); once green reaches 255, the second test sets (64, 255, 0). This
	 * relies on stepColors snapping channels exactly onto their targets.
	 */
	public void cycleColor() {
		if ((red == 255) && (blue == 64))
			setColorTarget(255, 255, 0);
		if ((red == 255) && (green == 255))
			setColorTarget(64, 255, 0);
		if ((red == 64) && (green == 255))
			setColorTarget(0, 255, 128);
		if ((green == 255) && (blue == 128))
			setColorTarget(0, 64, 255);
		if ((green == 64) && (blue == 255))
			setColorTarget(255, 0, 255);
		if ((red == 255) && (blue == 255))
			setColorTarget(255, 0, 64);
	}

	public void setColorCycling(boolean cycling) {
		this.colorCycling = cycling;
		// Setting red 255 and blue 64 makes the first stop of cycleColor match on the next update;
		// green is left as it is.
		if (cycling) {
			red = 255;
			blue = 64;
		}
	}

	/**
	 * Each out-of-range component is ignored on its own and keeps its previous value.
	 */
	public void setColor(int r, int g, int b) {
		if (r >= 0 && r <= 255)
			red = r;
		if (g >= 0 && g <= 255)
			green = g;
		if (b >= 0 && b <= 255)
			blue = b;
	}

	public void setColorWithAlpha(int r, int g, int b, int a) {
		setColor(r, g, b);
		if (a >= 0 && a <= 255) {
			alpha = a;
		}
	}

	/**
	 * Steps are stored as given; their signs are corrected only by the next target setter.
	 */
	public void setColorStep(int r, int g, int b) {
		redStep = r;
		greenStep = g;
		blueStep = b;
	}

	public void setColorStepWithAlpha(int r, int g, int b, int a) {
		setColorStep(r, g, b);
		alphaStep = a;
	}

	/**
	 * It also re-enables stepping, so a sprite stopped by setEnabled(false) resumes fading.
	 */
	public void setColorTarget(int r, int g, int b) {
		if (r >= 0 && r <= 255) {
			redTarget = r;
			// A zero step is never flipped and never moves its channel.
			if (redStep * (redTarget - red) < 0)
				redStep = -redStep;
		}
		if (g >= 0 && g <= 255) {
			greenTarget = g;
			if (greenStep * (greenTarget - green) < 0)
				greenStep = -greenStep;
		}
		if (b >= 0 && b <= 255) {
			blueTarget = b;
			if (blueStep * (blueTarget - blue) < 0)
				blueStep = -blueStep;
		}
		setEnabled(true);
	}

	/**
	 * The alpha step is sign-corrected against the current alpha in the same way as the color
	 * channels.
	 */
	public void setColorTargetWithAlpha(int r, int g, int b, int a) {
		setColorTarget(r, g, b);
		if (a >= 0 && a <= 255) {
			alphaTarget = a;
			if (alphaStep * (alphaTarget - alpha) < 0)
				alphaStep = -alphaStep;
		}
	}

	public void setOutlineColor(ArgbColor outlineColor) {
		this.outlineColor = outlineColor;
	}

	public void setOutline(boolean outlined) {
		this.outlined = outlined;
	}
}
