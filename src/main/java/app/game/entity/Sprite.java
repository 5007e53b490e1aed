/*
 * Tracks a drawable's position, visibility and frame-counted lifetime. Each update runs the
 * onUpdate hook, then either moves the sprite by its offset or follows a parent entity, then
 * finishes it once the lifetime is reached.
 */
package app.game.entity;

import app.game.view.CanvasPainter;

public class Sprite {

    protected int lifetime;
    protected boolean visible, done;

    protected int frameCount;
    protected GameEntity parent;
    protected int parentOffsetX, parentOffsetY;

    protected int pixelX, pixelY;
    protected double baseX, baseY;
    protected double offsetX, offsetY;  // added to the base position on every update

    public boolean isDone() {
		return done;
	}

	public void finish() {
		done = true;
	}

	public void update() {
        double nx, ny;
        frameCount++;
        // Restarts at zero if the counter overflows to a negative value.
        if (frameCount < 0)
            frameCount = 0;

        onUpdate();
        if (parent == null) {
            // The sum becomes the new base, so the offset acts per update: a base of 10 with an
            // offset of 2 gives 12, then 14.
            nx = baseX + offsetX;
            ny = baseY + offsetY;
        }
        else {
            nx = parent.getScreenX() + parentOffsetX;
            ny = parent.getScreenY() + parentOffsetY;
        }
        setPosition(nx, ny);

        // A lifetime of -1 means no limit; with a lifetime of 3, the third update finishes the
        // sprite.
        if (lifetime != -1 && lifetime <= frameCount)
            finish();
    }

	protected void onUpdate() { }

	protected void onDraw(CanvasPainter painter) { }

	public void draw(CanvasPainter painter) {
		if (!visible) return;
		onDraw(painter);
	}

	@Override
	public void finalize() { }

    /* ================================================== Positioning methods */

    public void setPosition(double left, double top) {
        baseX = left;
        baseY = top;
        // The cast truncates toward zero, so 12.9 draws at pixel 12.
        pixelX = (int) left;
        pixelY = (int) top;
    }

}
