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
        GameScene scene = new GameScene(activity, 480, 800) {};
        scene.setAppId("test");
        scene.init();
        final int[] calls = new int[4];
        scene.getEventManager().pushScreen(new Screen() {
            protected void onUpdate() { calls[0]++; }
            protected void onDraw(CanvasPainter g) { calls[1]++; }
            public boolean onTouchUp(double x, double y, int id) { calls[2] += (int) x; return true; }
        });
        calls[3] = scene.hasErrorLog() ? 1 : 0;
        scene.onUpdate();
        scene.onDraw(new CanvasPainter(null, new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)), new Paint()));
        scene.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 240, 400, 0));
        assertArrayEquals(new int[] {1, 1, 240, 0}, calls);
    }

    /** In mode 2 a touch keeps the direction of the touch from the centre. */
    @Test
    public void pickerAngleFollowsTheTouch() {
        DirectionPicker picker = new DirectionPicker(0, 0, 100, 2);
        assertEquals(0.0, picker.computeAngle(100, 50), 1e-9);
        assertEquals(Math.PI / 2, picker.computeAngle(50, 100), 1e-9);
    }
}
