/*
 * An entity at the origin that does nothing when overlapped, with a shared default size of 30.
 */
package app.game.entity;

public class Layer extends GameEntity {

	private static int defaultSize = 30;

	public static int getDefaultSize() {
		return defaultSize;
	}

	protected Layer() {
		super(0.0, 0.0, 0);
	}

	protected void onOverlappedBy(GameEntity entity) {
	}

}
