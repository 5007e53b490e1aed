/*
 * Base for frame-driven animations. init runs onInit at most once, and update or render call it on
 * demand if nothing has yet. After finish, update no longer calls onUpdate, but render keeps
 * drawing. Exceptions from either hook are printed and swallowed, so a failing effect does not
 * stop the frame loop.
 */
package jp.ne.valrevex.android.game.sorairo_garden.animation;

import app.game.view.CanvasPainter;

public abstract class Effect {
	private boolean initialized;
	private boolean finished;

	protected abstract void onInit();

	/**
	 * Synchronized, and the flag is set only after onInit returns, so concurrent callers cannot
	 * run onInit twice. If onInit throws, it runs again on the next call.
	 */
	public synchronized void init() {
		if (initialized)
			return;
		onInit();
		initialized = true;
	}

	protected abstract void onUpdate();

	protected abstract void onRender(CanvasPainter g);

	public void finish() {
		finished = true;
	}

	public boolean isFinished() {
		return finished;
	}

	public void update() {
		if (!initialized) {
			init();
		}
		if (finished) {
			return;
		}

		try {
			onUpdate();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void render(CanvasPainter g) {
		if (!initialized) {
			init();
		}
		try {
			onRender(g);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
