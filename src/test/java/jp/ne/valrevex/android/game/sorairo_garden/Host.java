package jp.ne.valrevex.android.game.sorairo_garden;

import android.app.Dialog;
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
import android.webkit.WebView;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWebView;

import app.game.view.Widget;
import d.a.a.b.c.screen.widget.Screen;
import standin.GameServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The Android host's part under Robolectric, for the start command and the tests: starts
 * MainActivity, gives the game a surface (a bitmap) and calls the surface callbacks at a phone's
 * landscape size, keeps the main looper running while the game's own thread runs its loop, feeds
 * taps and typed text, and saves what was drawn.
 * Its test class needs @Config(qualifiers = Host.SCREEN, shadows = Host.HostSurfaceView.class).
 */
public class Host
{
    /**
     * 640×360 dp at xxhdpi (3×) is 1920×1080 pixels, which WIDTH and HEIGHT must match.
     */
    public static final String SCREEN = "w640dp-h360dp-land-xxhdpi";
    static final int WIDTH = 1920;
    static final int HEIGHT = 1080;
    /** The stand-in server's host; the start command and tests point the app at it. */
    public static final String LOCAL = "127.0.0.1";

    /**
     * Set only when ensureServer starts one; a server found already answering is not held here.
     */
    private static GameServer server;

    /** The surface Android would give a SurfaceView: a bitmap the game's thread draws on. */
    public static class HostSurface extends ShadowSurfaceView.FakeSurfaceHolder
    {
        /**
         * The game draws on back; unlockCanvasAndPost copies it to front, and copy() holds the
         * same lock, so copy never sees a frame half drawn.
         */
        private final Bitmap back = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        private final Bitmap front = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);

        @Override
        public Canvas lockCanvas()
        {
            // A new Canvas each frame on the same bitmap; what was drawn before stays until drawn
            // over.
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
            // Matches the size passed to surfaceChanged in the constructor.
            return new Rect(0, 0, WIDTH, HEIGHT);
        }

        synchronized Bitmap copy()
        {
            // A mutable copy, so shot can draw views and a dialog over it without touching front.
            return front.copy(Bitmap.Config.ARGB_8888, true);
        }
    }

    @Implements(SurfaceView.class)
    public static class HostSurfaceView extends ShadowSurfaceView
    {
        /**
         * One surface per shadowed view, given on every getHolder call, so shot can cast the
         * holder back to HostSurface.
         */
        private final HostSurface surface = new HostSurface();

        @Implementation
        protected SurfaceHolder getHolder()
        {
            return surface;
        }
    }

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final SorairoGardenGame game;
    public final ViewGroup layout;
    /**
     * Last tap in view pixels; -1 before any tap lies outside every field at a non-negative
     * position, so type falls back to focus.
     */
    private float lastX = -1, lastY = -1;
    /** The start command's taps on an open dialog go to the dialog (tests press its buttons themselves). */
    public boolean dialogTaps;

    /** Starts the stand-in server on this machine unless one answers there already. */
    public static synchronized void ensureServer(String host) throws Exception
    {
        // A 500 ms connect to the login port; success means a server is there, and the probe is
        // closed at once.
        try (Socket probe = new Socket())
        {
            probe.connect(new InetSocketAddress(host, GameServer.LOGIN_PORT), 500);
        }
        catch (Exception notRunning)
        {
            // Any failure, refused or timed out, starts one.
            server = GameServer.start(80);
        }
    }

    /** Starts the app, pointed at the server on host (null: the code's own addresses). */
    public Host(String host)
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (host != null)
            intent.putExtra(MainActivity.EXTRA_SERVER_HOST, host);
        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        // The content view's first child is the layout, and its first child the game view.
        layout = (ViewGroup)((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
        game = (SorairoGardenGame)layout.getChildAt(0);
        SurfaceHolder holder = game.getHolder();
        // Robolectric makes no real surface, so the callbacks are called here by hand, at the full
        // screen size.
        game.surfaceCreated(holder);
        game.surfaceChanged(holder, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
    }

    public Screen top()
    {
        return game.getEventManager().top();
    }

    /** Runs the main looper for ms milliseconds, while the game's own thread runs its loop. */
    public void pump(long ms)
    {
        long end = System.currentTimeMillis() + ms;
        // Runs at least once, even for ms ≤ 0.
        do
        {
            // Advances the looper clock by 10 ms and runs what is due; the real sleep below lets
            // the game's thread run in between.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            SystemClock.sleep(0);
            try
            {
                Thread.sleep(10);
            }
            catch (InterruptedException e)
            {
                // Rethrown unchecked so callers need not declare it.
                throw new IllegalStateException(e);
            }
        }
        while (System.currentTimeMillis() < end);
    }

    /** Pumps until the condition holds; false if it doesn't within ms milliseconds. */
    public boolean await(BooleanSupplier condition, long ms)
    {
        long end = System.currentTimeMillis() + ms;
        // Checked before each pump, so a condition that already holds returns without pumping;
        // after the last pump it is checked once more before false.
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
                return false;
            pump(20);
        }
        return true;
    }

    /** A tap at (x, y) in game coordinates, as the window would deliver it. */
    public void tap(float x, float y)
    {
        // Game to view pixels: margin plus scaled position; at scale 1.5 and margin 60, x = 100
        // becomes 210.
        lastX = game.getViewMarginX() + x * game.getViewScale();
        lastY = game.getViewMarginY() + y * game.getViewScale();
        long t = SystemClock.uptimeMillis();
        Dialog dialog = openDialog();
        View v = dialog == null ? null : dialog.getWindow().getDecorView();
        // The dialog's window is taken as centred on the screen, so the tap moves by half the
        // spare width and height into its coordinates.
        float x0 = v == null ? 0 : lastX - (WIDTH - v.getWidth()) / 2f, y0 = v == null ? 0 : lastY - (HEIGHT - v.getHeight()) / 2f;
        // Only with dialogTaps; otherwise the tap goes to the activity even while a dialog is
        // open.
        if (dialogTaps && v != null && x0 >= 0 && x0 < v.getWidth() && y0 >= 0 && y0 < v.getHeight())
        {
            // A tap on an open dialog goes to it; it is shown in the middle of the screen (see shot).
            dialog.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
            dialog.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x0, y0, 0));
            pump(160);
            return;
        }
        // Down and up 80 ms apart with pumping between, so the game sees the press before the
        // release.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, lastX, lastY, 0));
        pump(80);
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, lastX, lastY, 0));
        pump(80);
    }

    /** A tap in the middle of a widget. */
    public void tap(Widget w)
    {
        // Halves taken in float so odd sizes hit the exact centre.
        tap(w.getLeft() + w.getWidth() / 2f, w.getTop() + w.getHeight() / 2f);
    }

    /** What o (or a class it extends) keeps in its field of that name, private or not. */
    @SuppressWarnings("unchecked")
    public static <V> V field(Object o, String name)
    {
        // Walks up the superclasses so a field declared in a parent is found; the nearest
        // declaration wins when names repeat.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
            try
            {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (V)f.get(o);
            }
            catch (NoSuchFieldException e)
            {
            }
            catch (IllegalAccessException e)
            {
                throw new IllegalStateException(e);
            }
        // No class in the chain declares it.
        throw new IllegalArgumentException(name);
    }

    /** What an HTML panel (a WebView in a ScrollView) was last given; "" before its view is built. */
    public static String html(Widget panel)
    {
        ViewGroup view = (ViewGroup)panel.getView();
        // The panel's view is a group whose first child is the WebView.
        ShadowWebView.LoadDataWithBaseURL last = view == null ? null : shadowOf((WebView)view.getChildAt(0)).getLastLoadDataWithBaseURL();
        return last == null ? "" : last.data;
    }

    /** A press at (x1, y1), a move in four steps and a release at (x2, y2), in game coordinates. */
    public void drag(float x1, float y1, float x2, float y2)
    {
        long t = SystemClock.uptimeMillis();
        // Six events: down at the start, moves at steps 1 to 4, up at the end; max(0, i - 1) keeps
        // step 1 at the start, so the moves go 0, 1/4, 2/4, 3/4 of the way and the up lands at
        // (x2, y2).
        for (int i = 0; i <= 5; i++)
        {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float x = game.getViewMarginX() + (x1 + (x2 - x1) * Math.max(0, i - 1) / 4) * game.getViewScale();
            float y = game.getViewMarginY() + (y1 + (y2 - y1) * Math.max(0, i - 1) / 4) * game.getViewScale();
            // Event times 40 ms apart, matching the pump after each event; lastX and lastY are
            // left as they were, so type still targets the field of the last tap.
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40 * i, action, x, y, 0));
            pump(40);
        }
        pump(60);
    }

    /** Types a code name and password into the login screen's fields and taps its Connect button. */
    public void logIn(String user, String password)
    {
        // Game coordinates of the code name field, the password field and Connect on the login
        // screen.
        tap(450, 195);
        type(user);
        tap(450, 225);
        type(password);
        tap(655, 222);
    }

    /** Types into the text field under the last tap, or else the focused one. */
    public void type(String text)
    {
        // The field under the last tap comes first; focus is only the fallback.
        EditText target = findEditText(activity.getWindow().getDecorView());
        if (target == null && activity.getCurrentFocus() instanceof EditText)
            target = (EditText)activity.getCurrentFocus();
        if (target == null)
            throw new IllegalStateException("no text field to type into");
        target.setText(text);
        // Lets the app react to the new text on the main looper.
        pump(50);
    }

    private EditText findEditText(View view)
    {
        // A hidden or gone view is skipped with all its children.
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

    /** Saves what the game drew, with the Android views the game laid over it, as a PNG file. */
    public void shot(File file) throws Exception
    {
        // Starts from the last posted frame, so views and dialog are drawn over what the game
        // showed.
        Bitmap picture = ((HostSurface)game.getHolder()).copy();
        Canvas canvas = new Canvas(picture);
        for (int i = 0; i < layout.getChildCount(); i++)
        {
            View child = layout.getChildAt(i);
            // The game view is the bitmap already.
            if (child == game || child.getVisibility() != View.VISIBLE)
                continue;
            canvas.save();
            // Each child draws from its own origin, so the canvas is moved to its place first.
            canvas.translate(child.getLeft(), child.getTop());
            child.draw(canvas);
            canvas.restore();
        }
        Dialog dialog = openDialog();
        if (dialog != null)
        {
            View v = dialog.getWindow().getDecorView();
            // Dims the whole picture with semi-transparent black, then centres the dialog the same
            // way tap assumes.
            canvas.drawColor(0x99000000);
            canvas.translate((WIDTH - v.getWidth()) / 2f, (HEIGHT - v.getHeight()) / 2f);
            v.draw(canvas);
        }
        try (FileOutputStream stream = new FileOutputStream(file))
        {
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("saved " + file.getAbsolutePath());
    }

    /** The dialog (alert or question) the game shows over its screen, if one is open. */
    public static Dialog openDialog()
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog counts only while shown; a dismissed one gives null.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Pauses, stops and destroys the activity, which ends the game's thread. */
    public void close()
    {
        controller.pause().stop().destroy();
    }
}
