package jp.ne.valrevex.android.game.sorairo_garden;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import app.game.view.GameView;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: runs MainActivity under Robolectric, which plays the Android host here.
 * It gives the game a surface to draw on, calls the surface callbacks as Android would, keeps the
 * main looper running, feeds taps and typed text, and saves what was drawn as PNG files.
 *
 * mvn -q test -Dtest=Start [-Dsteps=FILE] [-Dserver=HOST] [-Dout=FOLDER]
 * A step file has one step a line: "tap X Y" (game coordinates), "type TEXT", "wait MS", "shot NAME".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-xxhdpi", shadows = Start.HostSurfaceView.class)
public class Start
{
    static final int WIDTH = 1920;
    static final int HEIGHT = 1080;

    /** The surface Android would give a SurfaceView: a bitmap the game's thread draws on. */
    public static class HostSurface extends ShadowSurfaceView.FakeSurfaceHolder
    {
        private final Bitmap back = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        private final Bitmap front = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);

        @Override
        public Canvas lockCanvas()
        {
            return new Canvas(back);
        }

        @Override
        public synchronized void unlockCanvasAndPost(Canvas canvas)
        {
            new Canvas(front).drawBitmap(back, 0, 0, null);
        }

        @Override
        public Rect getSurfaceFrame()
        {
            return new Rect(0, 0, WIDTH, HEIGHT);
        }

        synchronized Bitmap copy()
        {
            return front.copy(Bitmap.Config.ARGB_8888, true);
        }
    }

    @Implements(SurfaceView.class)
    public static class HostSurfaceView extends ShadowSurfaceView
    {
        static HostSurface surface;

        @Implementation
        protected SurfaceHolder getHolder()
        {
            if (surface == null)
                surface = new HostSurface();
            return surface;
        }
    }

    private MainActivity activity;
    private GameView game;
    private float lastX = -1, lastY = -1;

    @Test
    public void run() throws Exception
    {
        String server = System.getProperty("server", "");
        File out = new File(System.getProperty("out", "target/start"));
        out.mkdirs();
        String steps = System.getProperty("steps", "");
        List<String> lines = steps.isEmpty() ? Collections.singletonList("wait 4000")
                : Files.readAllLines(new File(steps).toPath());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (!server.isEmpty())
            intent.putExtra(MainActivity.EXTRA_SERVER_HOST, server);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        ViewGroup layout = (ViewGroup)activity.findViewById(android.R.id.content);
        layout = (ViewGroup)layout.getChildAt(0);
        game = (GameView)layout.getChildAt(0);

        SurfaceHolder holder = game.getHolder();
        game.surfaceCreated(holder);
        game.surfaceChanged(holder, PixelFormat.RGBA_8888, WIDTH, HEIGHT);

        String lastShot = null;
        for (String line : lines)
        {
            String[] w = line.trim().split(" ", 2);
            if (w[0].isEmpty() || w[0].startsWith("#"))
                continue;
            switch (w[0])
            {
            case "tap":
                String[] xy = w[1].trim().split("\\s+");
                tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
                break;
            case "type":
                type(w.length > 1 ? w[1] : "");
                break;
            case "wait":
                pump(Long.parseLong(w[1].trim()));
                break;
            case "shot":
                lastShot = w[1].trim();
                shot(layout, new File(out, lastShot + ".png"));
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + line);
            }
            pump(100);
        }
        if (lastShot == null)
            shot(layout, new File(out, "start.png"));
        controller.pause().stop().destroy();
    }

    /** Runs the main looper for ms milliseconds, while the game's own thread runs its loop. */
    private void pump(long ms) throws InterruptedException
    {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    private void tap(float x, float y) throws InterruptedException
    {
        lastX = game.getViewMarginX() + x * game.getViewScale();
        lastY = game.getViewMarginY() + y * game.getViewScale();
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, lastX, lastY, 0));
        pump(80);
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, lastX, lastY, 0));
    }

    /** Types into the text field under the last tap, or else the focused one. */
    private void type(String text)
    {
        View focus = activity.getCurrentFocus();
        EditText target = focus instanceof EditText ? (EditText)focus : null;
        EditText under = findEditText(activity.getWindow().getDecorView());
        if (under != null)
            target = under;
        if (target == null)
            throw new IllegalStateException("no text field to type into");
        target.setText(text);
    }

    private EditText findEditText(View view)
    {
        if (view.getVisibility() != View.VISIBLE)
            return null;
        if (view instanceof EditText)
        {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            return lastX >= at[0] && lastX < at[0] + view.getWidth() && lastY >= at[1] && lastY < at[1] + view.getHeight()
                    ? (EditText)view : null;
        }
        if (view instanceof ViewGroup)
            for (int i = ((ViewGroup)view).getChildCount() - 1; i >= 0; i--)
            {
                EditText found = findEditText(((ViewGroup)view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Saves what the game drew, with the Android views the game laid over it. */
    private void shot(ViewGroup layout, File file) throws Exception
    {
        Bitmap picture = HostSurfaceView.surface.copy();
        Canvas canvas = new Canvas(picture);
        for (int i = 0; i < layout.getChildCount(); i++)
        {
            View child = layout.getChildAt(i);
            if (child == game || child.getVisibility() != View.VISIBLE)
                continue;
            canvas.save();
            canvas.translate(child.getLeft(), child.getTop());
            child.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream stream = new FileOutputStream(file))
        {
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("saved " + file.getAbsolutePath());
    }
}
