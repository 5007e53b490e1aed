/*
 * Widget tests that share a scene and a bitmap-backed painter, set up before each test. They cover
 * arc text reveal timing, single- and multi-line edit fields, text set from another thread, row
 * layout past null slots, rounding and hover tracking.
 */
package app.game.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;

import app.game.entity.GameScene;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    @Before
    public void host() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StringResolver.setPackageName(activity.getPackageName());
        GameScene scene = new GameScene(activity, 480, 800) {};
        scene.setAppId("test");
        scene.init();
        // Registers a painter backed by a 480 by 800 bitmap for widgets that draw or measure
        // through AppRegistry.
        AppRegistry.setPainter(new CanvasPainter(null, new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)), new Paint()));
    }

    /** Mode 1 reveals from the last glyph, also when layout restarts the reveal. */
    @Test
    public void arcTextKeepsItsRevealOrder() {
        ArcText text = new ArcText(new FontStyle(14), "abcde", 240, 100, 0, 1);
        text.layout(0);
        int[] frames = new int[text.glyphs.length];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = text.glyphs[i].frame;
        }
        // The five glyphs start 2 frames apart: the last one at 0 and the first one 8 frames
        // behind it.
        assertArrayEquals(new int[] {-8, -6, -4, -2, 0}, frames);
    }

    @Test
    public void singleLineFieldHasOneLine() {
        EditOverlay overlay = new EditOverlay();
        overlay.setSingleLine(true);
        // The line setting is applied on the UI thread, so the queued work is run before each
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, overlay.editText.getMaxLines());
        overlay.setSingleLine(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(overlay.editText.getMaxLines() > 1);
    }

    /** Text set from the game thread reaches the field on the UI thread. */
    @Test
    public void textFromAnotherThreadIsSetOnTheUiThread() throws Exception {
        final TextInputView field = new TextInputView();
        shadowOf(Looper.getMainLooper()).idle();
        final Thread[] changedOn = new Thread[1];
        // Records which thread the change listener runs on.
        field.textChangeListener = () -> changedOn[0] = Thread.currentThread();
        Thread game = new Thread(() -> field.setText("alice"));
        game.start();
        game.join();
        // join only waits for the game thread to end; idling the main looper runs the posted
        // setText.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("alice", field.getText());
        assertSame(Looper.getMainLooper().getThread(), changedOn[0]);
    }

    @Test
    public void rowSkipsANullSlot() {
        Widget a = new Widget();
        a.width = 10;
        Widget b = new Widget();
        b.width = 20;
        SyncList<Widget> row = new SyncList<Widget>();
        row.add(null);
        row.add(a);
        row.add(null);
        row.add(b);
        Widget.layoutRow(100, 50, 5, row);
        // widths 10 and 20 with one gap of 5 make 35, so the row starts at 100 - 17
        assertEquals(83, a.getLeft());
        // b follows a's width of 10 and the single gap of 5: 83 + 15 = 98.
        assertEquals(98, b.getLeft());
    }

    @Test
    public void roundGoesToTheNearestInteger() {
        // -2.6 rounds away from zero to -3, while -2.4 goes up to -2.
        assertEquals(-3.0, MathUtils.round(-2.6), 0.0);
        assertEquals(-2.0, MathUtils.round(-2.4), 0.0);
        assertEquals(3.0, MathUtils.round(2.6), 0.0);
    }

    @Test
    public void hoverEndsWhenThePointerLeaves() {
        TextLabel label = new TextLabel("OK", 10, 10, false, null);
        // isHitAt also sets the hover state: a hit at the top-left corner turns hover on, and a
        // miss at (300, 300) turns it off.
        assertTrue(label.isHitAt(label.getLeft(), label.getTop()));
        assertTrue(label.isHovered());
        assertFalse(label.isHitAt(300, 300));
        assertFalse(label.isHovered());
    }
}
