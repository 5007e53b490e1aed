/*
 * Turns a point in a square area into a direction, and draws four arrows inside a circle to show
 * it. A hit passes the point, according to mode, to computeDirection (eight directions in mode 0,
 * four in mode 1) or to computeAngle (a raw angle in mode 2). Directions are bit flags: 1 is up, 2
 * right, 4 down and 8 left, and diagonals are sums, such as 6 for down-right.
 */
package app.game.entity;

import app.game.view.ArgbColor;
import app.game.view.CanvasPainter;
import app.game.view.TextLabel;
import app.game.view.Truncator;

public class DirectionPicker extends TextLabel {

	private int direction;
	private double angle;
	/**
	 * The mode is 0, 1 or 2; any other value leaves direction and angle unchanged by hits.
	 */
	private int mode;
	private ArgbColor activeColor, inactiveColor;

	public DirectionPicker(int left, int top, int length) {
		this(left, top, length, 0);
	}

	public DirectionPicker(int left, int top, int length, int _mode) {
		super("", left, top, false, null);
		width = length;
		height = length;
		mode = _mode;

		activeColor = new ArgbColor(150, 150, 150, 100);
		inactiveColor = new ArgbColor(255, 255, 255, 100);
	}

	@Override
	public boolean checkHitWithState(double x, double y, boolean active, boolean byDrag) {
		boolean ret;
		ret = super.checkHitWithState(x, y, active, byDrag);
		if (ret) {
			switch (mode) {
				case 0:
				case 1:
					direction = computeDirection(x, y);
					break;
				case 2:
					angle = computeAngle(x, y);
					break;
			}
		}
		return ret;
	}

	public int computeDirection(double x, double y) {
		int ret;
		double dx, dy, dr;
		ret = 0;
		// The centre uses integer division, so for a length of 31 it sits at 15, not 15.5.
		dy = top + height / 2;
		dx = left + width / 2;
		dr = Math.atan2(y - dy, x - dx);

		switch (mode) {
			case 0:
				// Each sector is 45 degrees wide. A point at 1.0 radian (below right) lies between
				// 0.39 and 1.18, which gives 6. Angles near plus or minus pi fall to the else
				// branch and give 8.
				if (-Math.PI * 0.125 < dr && dr <= Math.PI * 0.125)
					ret = 2;
				else if (Math.PI * 0.125 < dr && dr <= Math.PI * 0.375)
					ret = 6;
				else if (Math.PI * 0.375 < dr && dr <= Math.PI * 0.625)
					ret = 4;
				else if (Math.PI * 0.625 < dr && dr <= Math.PI * 0.875)
					ret = 12;
				else if (-Math.PI * 0.875 < dr && dr <= -Math.PI * 0.625)
					ret = 9;
				else if (-Math.PI * 0.625 < dr && dr <= -Math.PI * 0.375)
					ret = 1;
				else if (-Math.PI * 0.375 < dr && dr <= -Math.PI * 0.125)
					ret = 3;
				else
					ret = 8;
				break;
			case 1:
				// Four 90-degree sectors, using the same bit values as mode 0.
				if (Math.PI * 0.25 < dr && dr <= Math.PI * 0.75)
					ret = 4;
				else if (-Math.PI * 0.25 < dr && dr <= Math.PI * 0.25)
					ret = 2;
				else if (-Math.PI * 0.75 < dr && dr <= -Math.PI * 0.25)
					ret = 1;
				else
					ret = 8;
				break;
		}

		// The result is stored as well as returned, so a direct call also changes which arrows
		// draw highlights.
		direction = ret;
		return ret;
	}

	public double computeAngle(double x, double y) {
		// Measured from the centre like computeDirection, with screen y pointing down.
		angle = Math.atan2(y - (top + height / 2), x - (left + width / 2));
		return angle;
	}

	public int getDirection() {
		return direction;
	}

	@Override
	protected void draw(CanvasPainter painter) {
		int i;
		painter.setColor(inactiveColor);
		painter.strokeOval(left, top, width, height);

		int[][] tri;
		// A single arrow pointing right from the centre, with its tip 3 pixels inside the edge and
		// a base a quarter of the width back and 36% of the height tall.
		tri = new int[][]{
				new int[]{
						width / 2 - 3,
						width / 2 - 3 - Truncator.truncate(width * 0.25),
						width / 2 - 3 - Truncator.truncate(width * 0.25)
				},
				new int[]{
						0,
						0 + Truncator.truncate(height * 0.18),
						0 - Truncator.truncate(height * 0.18)
				}
		};

		int dx, dy;
		dx = left + width / 2;
		dy = top + height / 2;
		for (i = 0; i < tri[0].length; i++) {
			tri[0][i] += dx;
			tri[1][i] += dy;
		}
		int[] d;
		// The bit that lights the arrow at each quarter turn, starting from the right-pointing
		// one.
		d = new int[]{2, 4, 8, 1};

		// Mode 2 stores no direction bits, so its arrows never highlight.
		boolean useActiveColor = (hovered && mode != 2);

		for (i = 0; i < 4; i++) {
			painter.pushMatrix();

			painter.rotate(i * Math.PI / 2, dx, dy);  // rotate around point [dx, dy]
			painter.setColor(useActiveColor && (d[i] & direction) != 0 ?
					activeColor : inactiveColor);
			painter.fillPolygon(tri[0], tri[1]);
			painter.setColor(inactiveColor);
			painter.strokePolygon(tri[0], tri[1]);

			painter.popMatrix();
		}
	}

}
