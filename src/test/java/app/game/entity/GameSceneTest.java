/*
 * Robolectric tests for the scene. They check that one update, draw and touch reach the screen on
 * top of the event stack, and that the direction picker turns a touch into an angle. They also
 * check that a pinch centre comes from view coordinates even when the view sits below the window's
 * top.
 */
package app.game.entity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import app.game.view.CanvasPainter;
import app.game.view.StringResolver;
import d.a.a.b.c.screen.widget.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameSceneTest {

    @Test
    public void frameReachesTopScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StringResolver.setPackageName(activity.getPackageName());
        // An empty anonymous subclass gives a 480 by 800 scene; setAppId is called before init.
        GameScene scene = new GameScene(activity, 480, 800) {};
        scene.setAppId("test");
        scene.init();
        // The slots hold the update count, the draw count, the sum of touched x values, and
        // whether an error log existed before the frame.
        final int[] calls = new int[4];
        scene.getEventManager().pushScreen(new Screen() {
            protected void onUpdate() { calls[0]++; }
            protected void onDraw(CanvasPainter g) { calls[1]++; }
            // Adds the touched x, so the expected 240 shows the touch at (240, 400) arrived
            // unscaled.
            public boolean onTouchDown(double x, double y, int id) { calls[2] += (int) x; return true; }
        });
        calls[3] = scene.hasErrorLog() ? 1 : 0;
        scene.onUpdate();
        // The painter draws into a bitmap of the scene's size, so drawing runs without a screen.
        scene.onDraw(new CanvasPainter(null, new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)), new Paint()));
        scene.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 240, 400, 0));
        assertArrayEquals(new int[] {1, 1, 240, 0}, calls);
    }

    /** In mode 2 a touch keeps the direction of the touch from the centre. */
    @Test
    public void pickerAngleFollowsTheTouch() {
        DirectionPicker picker = new DirectionPicker(0, 0, 100, 2);
        // With the picker at (0, 0) and size 100, the expected values fit a centre at (50, 50). A
        // touch at (100, 50) points right, giving 0. A touch at (50, 100), with y growing
        // downward, gives π/2.
        assertEquals(0.0, picker.computeAngle(100, 50), 1e-9);
        assertEquals(Math.PI / 2, picker.computeAngle(50, 100), 1e-9);
    }

    /** A pinch below the top of the window keeps the fingers' view coordinates. */
    @Test
    public void pinchCentreInViewCoordinates() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StringResolver.setPackageName(activity.getPackageName());
        class Scene extends GameScene {
            Scene(Activity a) { super(a, 480, 800); }
            PointF centre() { return pinchCenter; }
        }
        Scene scene = new Scene(activity);
        scene.setAppId("test");
        scene.init();
        FrameLayout frame = new FrameLayout(activity);
        // Top padding of 100 moves the scene down in the window, so using window coordinates would
        // shift the centre.
        frame.setPadding(0, 100, 0, 0);
        frame.addView(scene);
        activity.setContentView(frame);
        // Runs the pending layout, so the padding has taken effect before the location is read.
        shadowOf(Looper.getMainLooper()).idle();
        int[] location = new int[2];
        scene.getLocationInWindow(location);
        // Guards the setup: without the offset, the test could not tell view coordinates from
        // window coordinates.
        assertTrue(location[1] >= 100);
        // The second pointer going down, with index 1 packed into the action bits, starts the
        // pinch.
        scene.onTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 300, 400));
        scene.onTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 100, 200, 300, 400));
        // The midpoint of (100, 200) and (300, 400).
        assertEquals(new PointF(200, 300), scene.centre());
    }

    private static MotionEvent twoFingers(int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        float[][] points = {{x0, y0}, {x1, y1}};
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        // Pointer count 2, precision 1 on both axes, and zero for device, edge flags, source and
        // flags.
        return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
