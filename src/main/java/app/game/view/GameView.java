/*
 * Runs a game on a SurfaceView: a scaled drawing area with letterbox margins, a fixed-rate loop on
 * its own thread, touch tracking, queued sound commands, queued Android widget changes, and stored
 * settings and language. surfaceCreated starts a thread that runs run(). Each pass handles pending
 * reset or pause requests and calls the subclass hooks onFrameStart and onUpdate. It then hands
 * queued widget adds and removes to the UI thread, flushes the sound queues, clears the frame's
 * touches, and draws through drawFrame when time allows. The UI thread writes touch state and the
 * actors list while the game thread reads them, so both lists are synchronized. init() creates the
 * timer that reset() and the loop use, so it must run before the surface appears; setAppId creates
 * the settings store that all setting accessors depend on.
 */
package app.game.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.game.entity.Bounds;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public abstract class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener
{
	//!< 1フレームあたりのミリ秒数。
	private double msPerFrame = 1000D / 30;
	/**
	 * Loop condition for run(): surfaceCreated sets it, and surfaceDestroyed and stopGameThread
	 * clear it, so the thread exits after its current pass.
	 */
	private boolean running;
	/**
	 * Set by onPause and cleared by onResume; while set, the loop skips all updates but still
	 * clears touches and draws.
	 */
	private boolean backgrounded;
	/**
	 * Remembers whether BGM was playing when the app went to the background, so onResume resumes
	 * it only in that case and only if the game is not paused.
	 */
	private boolean bgmWasPlaying;
	private Thread gameThread;
	/**
	 * Counts unpaused foreground frames; reset() sets it back to 0.
	 */
	protected int frameCount;

	// view
	protected int baseDrawWidth;
	/**
	 * Logical drawing size in base units; surfaceChanged may widen it when viewType is 1.
	 */
	protected int baseDrawHeight;
	/**
	 * Keeps the constructor sizes so that viewType 1 can recompute from them on every surface
	 * change, not from an already widened size.
	 */
	protected int initialBaseWidth;
	protected int initialBaseHeight;
	/**
	 * viewWidth and viewHeight are the surface size plus one pixel; viewType picks the layout mode
	 * in surfaceChanged.
	 */
	protected int viewWidth, viewHeight, viewType;
	/**
	 * Pixels left over on each side after scaling, which center the base area on the surface.
	 */
	protected float viewMarginX, viewMarginY;
	/**
	 * Uniform pixels-per-base-unit factor chosen by computeViewLayout.
	 */
	protected float viewScale;
	/**
	 * Reciprocal of viewScale; drawMargins scales by it to get back to pixel coordinates.
	 */
	protected float inverseScale;
	/**
	 * Divisor for getDrawWidth and getDrawHeight; 1.0 makes them equal the base size.
	 */
	protected double drawScale;
	private int marginColor;
	protected boolean useHardwareAcceleration;
	/**
	 * When true, the margins are painted last and cover anything drawn past the base area; when
	 * false, they are painted before onDraw.
	 */
	private boolean drawMarginAfter;

	// elements
	protected List<TextLabel> actors;
	/**
	 * Cleared by reset().
	 */
	private HashMap<String, Integer> counters;

	// input events
	protected List<PointF> touchPoints;
	/**
	 * Position of the latest single touch, in view pixels; set on down, on pointer down (first
	 * pointer) and on one-finger moves.
	 */
	protected float touchX;
	protected float touchY;
	/**
	 * True from a second pointer going down until fewer than two pointers remain; it selects the
	 * pinch path in onPointerMove.
	 */
	protected boolean multiTouch;
	/**
	 * Number of pointers believed to be down; onTouchEnd keeps it from going below zero.
	 */
	protected int pointerCount;
	/**
	 * Midpoint of pointers 0 and 1 at the latest multi-touch move; onPointerDown nulls both
	 * centers so the first move after it has no previous center.
	 */
	protected PointF pinchCenter;
	protected PointF previousPinchCenter;
	/**
	 * Pixel distance between the two pinch pointers at the latest move.
	 */
	protected float pinchDistance;
	/**
	 * Angle in radians from Math.atan2 of the vector from pointer 1 to pointer 0, in the range -π
	 * to π.
	 */
	protected float pinchAngle;

	// audio
	protected SoundPlayer soundPlayer;
	protected BgmPlayer bgmPlayer;
	/**
	 * Sound queues are filled by game code, with duplicate names dropped on enqueue, and
	 * flushSoundQueues empties them once per unpaused frame.
	 */
	private ArrayList<String> sePlayQueue;
	private ArrayList<String> seStopQueue;
	private ArrayList<String> bgmPlayQueue;
	private ArrayList<String> bgmStopQueue;
	private ArrayList<String> soundLoadQueue;

	//!< ミリ秒単位で、この時間だけ眠る。
	protected int extraSleepMs;

	// view camera
	protected Bounds viewCamera;

	//!< 描画用のグラフィックス。
	private CanvasPainter skmGraphics;

	//!< UI構成要素へアクセスするためのレイアウト。
	protected ViewGroup layout;

	/**
	 * Reused Paint handed to the shared painter at the start of every drawFrame.
	 */
	private Paint paint;

	// pause support
	private boolean paused;
	/**
	 * Set by requestPause and consumed at the top of the next loop pass, which calls togglePause,
	 * so a pause change always happens between frames.
	 */
	protected boolean pauseRequested;
	/**
	 * Set by requestReset; the loop then runs reset() and skips the rest of that pass.
	 */
	protected boolean resetRequested;
	// settings
	protected String appGroup;
	/**
	 * Substituted for $a in the URL builders and used as the preference store name by setAppId.
	 */
	protected String appId;
	/** Where error reports are posted. */
	protected String reportServer = "https://examplesoft.example";
	/**
	 * Language tag such as "en" or "zh-TW"; applyLocale splits it at "-" into language and
	 * country.
	 */
	protected String language;
	protected String[] supportedLangs; //!< サポートしている言語。未設定の場合、端末の言語がそのまま適用される。
	/**
	 * Null until applyLocale runs; getLocale falls back to the JVM default until then.
	 */
	protected Locale locale;

	protected Activity activity;
	/**
	 * Null until setAppId and set back to null by releaseAudio; each setting accessor checks for
	 * null and isReady, then returns its default or does nothing.
	 */
	private PreferenceStore settings;
	/**
	 * Widgets queued from any thread by addElement or removeElement; only the loop drains these
	 * queues.
	 */
	private SyncList<Widget> removeQueue;
	private SyncList<Widget> addQueue;
	private GestureDetector gestureDetector;
	/**
	 * Created in init(); laps while paused and accumulates on each unpaused frame.
	 */
	private Stopwatch timer;

	public GameView(Activity activity, int baseWidth, int baseHeight)
	{
		// The view is built on the application context, while the activity itself is kept for
		// runOnUiThread, the files directory and the base context used for locale changes.
		super(activity.getApplicationContext());
		this.baseDrawWidth = baseWidth;
		this.initialBaseWidth = baseWidth;
		this.baseDrawHeight = baseHeight;
		this.initialBaseHeight = baseHeight;
		this.appGroup = "game";

		this.activity = activity;
		new Handler();
		this.paint = new Paint();

		Context context = activity.getApplicationContext();
		// Registers for surface callbacks, so surface creation, size changes and destruction drive
		// the game thread and the layout.
		getHolder().addCallback(this);
		this.bgmPlayer = new BgmPlayer(context);
		this.soundPlayer = new SoundPlayer(context);
		// Synchronized because onTouchEvent adds points on the UI thread while the game thread
		// reads and clears them.
		this.touchPoints = Collections.synchronizedList(new ArrayList<PointF>());
		this.gestureDetector = new GestureDetector(context, this);
		new RandomHelper();
		BitmapCache.init(this.getResources());
		// Synchronized because attachViews adds actors on the UI thread while the game thread
		// updates and draws them.
		this.actors = Collections.synchronizedList(new ArrayList<TextLabel>());
		this.sePlayQueue = new ArrayList<String>();
		this.seStopQueue = new ArrayList<String>();
		this.bgmPlayQueue = new ArrayList<String>();
		this.bgmStopQueue = new ArrayList<String>();
		this.soundLoadQueue = new ArrayList<String>();
		this.counters = new HashMap<String, Integer>();

		this.marginColor = Color.BLACK;
		this.useHardwareAcceleration = true;
		this.drawMarginAfter = true;
		this.viewScale = 1f;
		this.inverseScale = 1f;
		this.drawScale = 1.0;

		BrowserLauncher.setActivity(activity);

		this.skmGraphics = new CanvasPainter(this);
		this.removeQueue = new SyncList<Widget>();
		this.addQueue = new SyncList<Widget>();
	}

	/**
	 * Picks the smaller of the width and height ratios so the whole base area fits, then centers
	 * it. Example: a 480x800 base on a 1080x1920 surface gives ratios 2.25 and 2.4, so the scale
	 * is 2.25, marginX is (1080-1080)/2 = 0 and marginY is (1920-1800)/2 = 60.
	 */
	private final void computeViewLayout(int w, int h)
	{
		if ((float)w / baseDrawWidth < (float)h / baseDrawHeight)
			viewScale = (float)w / baseDrawWidth;
		else
			viewScale = (float)h / baseDrawHeight;

		this.inverseScale = 1f / this.viewScale;

		// 縦方向・横方向に余るピクセル数。
		viewMarginX = (w - baseDrawWidth * viewScale) / 2;
		viewMarginY = (h - baseDrawHeight * viewScale) / 2;

		viewWidth = w + 1;
		viewHeight = h + 1;
	}

	/**
	 * Runs on the UI thread from the loop's runOnUiThread call. TextLabel widgets join the
	 * canvas-drawn actors list, and other widgets have their Android View placed in the layout, so
	 * setLayout must have been called first.
	 */
	private final void attachViews(SyncList<Widget> attachList)
	{
		for (int i = attachList.size() - 1; i >= 0; i--)
		{
			Widget widget = attachList.get(i);
			if (widget == null)
				continue;

			if (widget instanceof TextLabel)
			{
				addActor((TextLabel)widget);
			}
			else
			{
				View view = widget.getView();
				if (view != null)
				{
					// すでに追加済のボタンを除外する。
					getLayout().removeView(view);

					if (widget instanceof DropdownSpinner)
						((DropdownSpinner)widget).getSpinner().setPadding(0, 0, 0, 0);

					// Converts base-unit bounds to pixel layout params. Example: a 200x60 widget
					// at (100, 50) with scale 2.25 and marginY 60 gets size 450x135, leftMargin
					// 225 and topMargin (int)(60 + 112.5) = 172.
					final int widgetWidth = (int)(widget.getWidth() * viewScale);
					final int widgetHeight = (int)(widget.getHeight() * viewScale);
					android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(widgetWidth, widgetHeight);
					params.leftMargin = (int)(viewMarginX + widget.getLeft() * viewScale);
					params.topMargin = (int)(viewMarginY + widget.getTop() * viewScale);
					getLayout().addView(view, params);
				}
			}
		}
	}

	/**
	 * The counterpart of attachViews, also run on the UI thread: labels leave the actors list and
	 * views are removed from the layout; null entries are skipped.
	 */
	private final void detachViews(SyncList<Widget> detachList)
	{
		for (int i = detachList.size() - 1; i >= 0; i--)
		{
			Widget widget = detachList.get(i);
			if (widget == null)
				continue;

			if (widget instanceof TextLabel)
			{
				removeActor((TextLabel)widget);
			}
			else
			{
				View view = widget.getView();
				if (view != null)
					getLayout().removeView(view);
			}
		}
	}

	/**
	 * GestureDetector reports later gestures only after onDown returns true; the other listener
	 * callbacks do nothing except claim their events.
	 */
	@Override
	public boolean onDown(MotionEvent event)
	{
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e)
	{
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e)
	{
		return true;
	}

	@Override
	public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY)
	{
		return true;
	}

	@Override
	public void onLongPress(MotionEvent event)
	{
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		return true;
	}

	@Override
	public void onShowPress(MotionEvent event)
	{
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e)
	{
		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event)
	{
		return true;
	}

	/**
	 * onSetup() から呼ばれる。
	 */
	protected void onSetupScene()
	{
	}

	//!< init() から呼ばれる。
	protected void onSetup()
	{
		// Subclasses that override onSetup must call super to keep onSetupScene running.
		onSetupScene();
	}

	protected void onLoadAssets()
	{
	}

	protected void onInitGame()
	{
	}

	protected void onReset()
	{
	}

	//!< ポーズ中に毎フレーム呼ばれる。
	protected void onPausedUpdate()
	{
	}

	//!< init() の最初に呼ばれる。
	protected void onPreload()
	{
	}

	/**
	 * Called after the canvas is translated by the margins but before it is scaled, so this hook
	 * draws in pixel units.
	 */
	protected void onDrawBackground(CanvasPainter g, int left, int top, int drawableRight, int drawableBottom)
	{
	}

	/**
	 * 1コマのゲームロジックの最初に呼ばれる。
	 */
	protected void onFrameStart()
	{
	}

	/**
	 * Handles the first finger down: it records the point for this frame and counts the pointer.
	 */
	public void onTouchBegin(MotionEvent event)
	{
		this.touchX = event.getX();
		this.touchY = event.getY();
		this.touchPoints.add(new PointF(this.touchX, this.touchY));
		pointerCount++;
	}

	/**
	 * Runs on the last finger up and from onPointerUp; it clears hover on every actor, ends
	 * multi-touch and lowers pointerCount without letting it go below zero.
	 */
	public void onTouchEnd(MotionEvent event)
	{
		this.notifyActorsTouchEnd();
		event.getX();
		event.getY();
		multiTouch = false;
		pointerCount--;
		if (pointerCount < 0)
			pointerCount = 0;
	}

	protected void onViewSizeChanged()
	{
	}

	/**
	 * Called at the end of every loop pass, so touchPoints holds only the points gathered since
	 * the previous pass.
	 */
	protected void clearTouches()
	{
		touchPoints.clear();
	}

	/**
	 * Walks the list back to front and draws each label through the shared skmGraphics painter.
	 * Any exception, such as an index made stale by a concurrent removal, just ends this frame's
	 * pass.
	 */
	protected void drawActors(CanvasPainter g)
	{
		try {
			for (int i = actors.size() - 1; i >= 0; i--)
			{
				TextLabel label = actors.get(i);
				if (label != null)
				{
					label.render(skmGraphics);
				}
			}
		} catch (Exception ex) {
			// 例外は無視する。
		}
	}

	/**
	 * Called by drawFrame while paused; it draws nothing while a pause toggle is still pending.
	 */
	protected void drawPauseOverlay(CanvasPainter g)
	{
		if (pauseRequested)
			return;

		// font
		g.applyFontSpec(new FontStyle(FontStyle.SERIF_ID, FontStyle.BOLD_STYLE, 32));

		// draw text
		g.setColor(ArgbColor.black);
		// Three passes make an outlined caption: a dark copy offset by (+2, +2), a white copy
		// offset by (-1, -1), then the orange text on top at (5, 80). The coordinates are in base
		// units because the canvas is already scaled.
		g.drawText("Pause", 7, 82);

		g.setColor(ArgbColor.white);
		g.drawText("Pause", 4, 79);

		g.setColor(new ArgbColor(255, 140, 0));
		g.drawText("Pause", 5, 80);
	}

	/**
	 * 単位時間を経過させ、各種ゲームデータを更新する。
	 */
	protected abstract void onUpdate();

	public Activity getActivity()
	{
		return activity;
	}

	public String getAppGroup()
	{
		return appGroup;
	}

	public String getAppId()
	{
		return appId;
	}

	public int getBaseDrawHeight()
	{
		return baseDrawHeight;
	}

	public int getBaseDrawWidth()
	{
		return baseDrawWidth;
	}

	public BgmPlayer getBgmPlayer()
	{
		return bgmPlayer;
	}

	/**
	* ストアのダウンロードページのURL。
	*
	* @return URL文字列
	*/
	public String getDownloadUrl()
	{
		// $a becomes the app id and $l the "lang" string of the secondary resolver, which must
		// already have been set by applyLocale.
		String format = "https://play.google.com/store/apps/details?id=com.examplesoft.android.game.$a&lang=$l";
		return format.replace("$a", getAppId()).replace("$l", AppRegistry.getSecondaryStrings().getStringByName("lang"));
	}

	public int getDrawHeight()
	{
		// Example: with a base height of 800 and a drawScale of 2.0, this returns 400.
		return (int)(baseDrawHeight / drawScale);
	}

	public int getDrawWidth()
	{
		return (int)(baseDrawWidth / drawScale);
	}

	/**
	 * FAQのURL。
	 * @return URL文字列。
	 */
	public String getFaqUrl()
	{
		String format = "https://examplesoft.example/soft/game/faq_app.html?lang=$l";
		return format.replace("$l", AppRegistry.getSecondaryStrings().getStringByName("lang"));
	}

	/**
	 * 他ゲームの紹介ページのURL。
	 *
	 * @return URL文字列
	 */
	public String getGameListUrl()
	{
		String format = "https://play.google.com/store/apps/developer?id=ExampleSoft&hl=$l";
		return format.replace("$l", AppRegistry.getSecondaryStrings().getStringByName("lang"));
	}

	public ViewGroup getLayout()
	{
		return layout;
	}

	public Locale getLocale()
	{
		if (this.locale == null)
			return Locale.getDefault();

		return locale;
	}

	/**
	 * 素材一覧ページのURL。
	 *
	 * @return URL文字列
	 */
	public String getMaterialListUrl()
	{
		return buildMaterialUrl(getAppId());
	}

	/**
	 * プライバシーポリシーのページのURL。
	 *
	 * @return URL文字列
	 */
	public String getPrivacyPolicyUrl()
	{
		return buildPrivacyUrl(getAppId());
	}

	/**
	 * ランキングのURL。
	 *
	 * @return URL文字列
	 */
	public String getRankingUrl()
	{
		return buildRankingUrl(getAppId());
	}

	/**
	 * スコア登録のURL。
	 *
	 * @return URL文字列
	 */
	public String getRegisterScoreUrl()
	{
		return buildRegisterScoreUrl(getAppId());
	}

	/**
	 * ユーザー登録ページのURL。
	 *
	 * @return URL文字列
	 */
	public String getRegisterUserUrl()
	{
		String format = "https://examplesoft.example/cgi-bin/tool/admin_user.html?lang=$l";
		return format.replace("$l", AppRegistry.getSecondaryStrings().getStringByName("lang"));
	}

	public double getRunMspf()
	{
		return msPerFrame;
	}

	public CanvasPainter getSKMGraphics()
	{
		return skmGraphics;
	}

	public PreferenceStore getSettings()
	{
		return settings;
	}

	public SoundPlayer getSoundPlayer()
	{
		return soundPlayer;
	}

	/**
	 * 支援ページのURL。
	 *
	 * @return URL文字列
	 */
	public String getSupportMeUrl()
	{
		return "https://www.patreon.com/examplesoft";
	}

	public String[] getSupportedLangs()
	{
		return supportedLangs;
	}

	public Stopwatch getTimer()
	{
		return timer;
	}

	/**
	 * Drops duplicates by keeping only the earliest copy of each coordinate pair, and returns the
	 * points in reverse order. Example: for [A, B, A2] with A2 equal to A, index 2 matches index 0
	 * and is dropped, B is kept, then A is kept, so the result is [B, A]. The shared list itself
	 * is left untouched.
	 */
	protected List<PointF> getTouchPoints()
	{
		// remove duplicate points
		List<PointF> points = new ArrayList<PointF>();
		for (int i = touchPoints.size() - 1; i >= 0; i--)
		{
			PointF p1 = touchPoints.get(i);
			// find same point in array
			for (int j = 0; j < i; j++)
			{
				PointF p2 = touchPoints.get(j);
				try
				{
					if (p1.x == p2.x && p1.y == p2.y)
					{
						// remove point
						p1 = null;
						break;
					}
				}
				catch (Exception ex)
				{
				}
			}
			// keep point
			if (p1 != null)
				points.add(p1);
		}

		return points;
	}

	/**
	 * 翻訳ページのURL。
	 *
	 * @return URL文字列
	 */
	public String getTranslationUrl()
	{
		return buildTranslationUrl(getAppId());
	}

	/**
	 * Returns "" when the package manager cannot find this package.
	 */
	public String getVersionName()
	{
		String versionName = "";
		try {
			versionName = getActivity().getApplicationContext().getPackageManager()
				.getPackageInfo(getActivity().getApplicationContext().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// ignore
		}
		return versionName;
	}

	public Bounds getViewCamera()
	{
		return viewCamera;
	}

	public int getViewHeight()
	{
		return viewHeight;
	}

	public float getViewMarginX()
	{
		return viewMarginX;
	}

	public float getViewMarginY()
	{
		return viewMarginY;
	}

	public float getViewScale()
	{
		return viewScale;
	}

	public int getViewWidth()
	{
		return viewWidth;
	}

	// ----------------------------------------------------------------------

	public float distance(PointF point1, PointF point2)
	{
		float u = point1.x - point2.x;
		float v = point1.y - point2.y;
		return (float)Math.sqrt(u * u + v * v);
	}

	/**
	 * Checks for the same file that logError writes and sendErrorReport reads, then deletes on
	 * success.
	 */
	public boolean hasErrorLog()
	{
		File logFile = new File(activity.getFilesDir(), "examplesoft_error_log.txt");
		return logFile.exists();
	}

	/**
	 * Returns false until a secondary resolver exists; only "ja", "zh" and "zh_TW" count.
	 */
	public boolean isCjkLanguage()
	{
		StringResolver nav = AppRegistry.getSecondaryStrings();
		if (nav == null)
			return false;

		String lang = nav.getStringByName("lang");
		return lang.equals("ja") || lang.equals("zh") || lang.equals("zh_TW");
	}

	public boolean isPaused()
	{
		return paused;
	}

	/**
	 * Called on the UI thread from onTouchEnd; an exception from any label stops the pass
	 * silently.
	 */
	public void notifyActorsTouchEnd()
	{
		try {
			for (int i = actors.size() - 1; i >= 0; i--)
			{
				TextLabel label = actors.get(i);
				label.setHovered(false);
			}
		} catch (Exception ex) {
			// 例外は無視する。
		}
	}

	/**
	 * Runs once per unpaused foreground frame, before onUpdate.
	 */
	protected void updateActors()
	{
		try {
			for (int i = actors.size() - 1; i >= 0; i--)
			{
				TextLabel label = actors.get(i);
				if (label != null)
					label.update();
			}
		} catch (Exception ex) {
			// 例外は無視する。
		}
	}

	// ----------------------------------------------------------------------

	public String buildMaterialUrl(String appId)
	{
		// $group defaults to "game" and can be changed through setAppGroup.
		String format = "https://examplesoft.example/soft/$group/$a/material.html?lang=$l";
		return format.replace("$group", appGroup).replace("$a", appId).replace("$l", AppRegistry.getSecondaryStrings().getStringByName("lang"));
	}

	public String buildPrivacyUrl(String appId)
	{
		String format = "https://examplesoft.example/soft/$group/$a/privacy_policy.html?lang=$l";
		return format.replace("$group", appGroup).replace("$a", appId).replace("$l", AppRegistry.getSecondaryStrings().getStringByName("lang"));
	}

	public String buildRankingUrl(String appId)
	{
		String format = "https://examplesoft.example/soft/game/$a/print_score.cgi?lang=$l";
		return format.replace("$a", appId).replace("$l", AppRegistry.getSecondaryStrings().getStringByName("lang"));
	}

	public String buildRegisterScoreUrl(String appId)
	{
		// Unlike the other builders, this one substitutes only the app id and adds no language.
		String format = "https://examplesoft.example/soft/game/$a/register_score.cgi";
		return format.replace("$a", appId);
	}

	public String buildTranslationUrl(String appId)
	{
		String lang = AppRegistry.getSecondaryStrings().getStringByName("lang");
		// Japanese users get the English page; any other language code is used as is.
		String langSuffix = (lang.equals("ja")) ? "en" : lang;
		String format = "https://examplesoft.example/soft/translation/$a/translation_$l.html";
		return format.replace("$a", appId).replace("$l", langSuffix);
	}

	// ----------------------------------------------------------------------

	public void addElement(Widget element)
	{
		// Only queues the widget; it is attached on the UI thread after the next unpaused
		// onUpdate, and null is ignored.
		if (element == null)
			return;

		addQueue.add(element);
	}

	/**
	 * Removing before adding keeps each actor in the list at most once; the method returns false
	 * only for null.
	 */
	public boolean addActor(TextLabel actor)
	{
		if (actor == null)
			return false;

		// remove same actors.
		removeActor(actor);
		actors.add(actor);
		return true;
	}

	public void clearQueues()
	{
		sePlayQueue.clear();
		bgmPlayQueue.clear();
		seStopQueue.clear();
		bgmStopQueue.clear();
		soundLoadQueue.clear();
		// Besides dropping queued commands, this stops every sound effect already playing.
		soundPlayer.stopAll();
	}

	public CanvasPainter createGraphics(Sprite image)
	{
		// The painter has no view and draws straight into the sprite's bitmap.
		return new CanvasPainter(null, new Canvas(image.getBitmap()), new Paint());
	}

	public void queueSoundEffect(String name)
	{
		// Queuing the same name twice before a flush plays it only once.
		if (!sePlayQueue.contains(name))
			sePlayQueue.add(name);
	}

	public void queueSound(String name, boolean useBgmPlayer)
	{
		if (useBgmPlayer)
		{
			if (!bgmPlayQueue.contains(name))
				bgmPlayQueue.add(name);
		}
		else
		{
			queueSoundEffect(name);
		}
	}

	public void playSoundEffect(String name)
	{
		// Plays at once on the caller's thread, bypassing the per-frame queue.
		soundPlayer.playSound(name);
	}

	public void queueSoundLoad(String name)
	{
		if (!soundLoadQueue.contains(name))
			soundLoadQueue.add(name);
	}

	public Sprite createImage(int width, int height)
	{
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		return new Sprite("-", bmp);
	}

	/**
	 * Requires language to be set. Example: "zh-TW" gives Locale("zh", "TW") and "en" gives
	 * Locale("en"); tokens after the second one are ignored.
	 */
	public void applyLocale()
	{
		// set locale
		if (language.contains("-"))
		{
			// locale with country
			String[] tokens = language.split("-");
			locale = new Locale(tokens[0], tokens[1]);
		}
		else
		{
			// locale without country
			locale = new Locale(language);
		}

		// set default locale
		Locale.setDefault(locale);
		Context context = activity.getBaseContext();
		Resources rsc = context.getResources();

		// set configuration
		Configuration config = rsc.getConfiguration();
		// API 17 and later get a configuration context with its own resources; older versions
		// update the shared resources in place.
		if (Build.VERSION_CODES.JELLY_BEAN_MR1 <= android.os.Build.VERSION.SDK_INT)
		{
			config.setLocale(locale);
			context = context.createConfigurationContext(config);
			rsc = context.getResources();
		}
		else
		{
			config.locale = locale;
			rsc.updateConfiguration (config, rsc.getDisplayMetrics());
		}

		// apply configuration
		// Both resolvers are set to the same localized resolver.
		AppRegistry.setSecondaryStrings(new StringResolver(rsc));
		// Both resolvers end up pointing to the same localized resolver.
		AppRegistry.setPrimaryStrings(AppRegistry.getSecondaryStrings());
	}

	/**
	 * A stored "lang" setting takes priority; the English fallback applies only to the device
	 * language, and setLanguage checks the result again.
	 */
	public void useDeviceLanguage()
	{
		// system default language
		String lang = Locale.getDefault().getLanguage();

		// if system default language is not supported, set English.
		if (supportedLangs != null)
		{
			int i = supportedLangs.length - 1;
			// Searches from the end of the array, so i reaches -1 only when nothing matched.
			// Example: for supported {"en", "ja"} and a device language of "fr", lang becomes
			// "en".
			while (0 <= i && !supportedLangs[i].equals(lang))
				i--;
			if (i == -1)
				lang = "en";
		}

		// apply language.
		setLanguage(getStringSetting("lang", lang));
	}

	/**
	 * Checks the language against supportedLangs, applies the locale, then stores and commits the
	 * choice.
	 */
	public void setLanguage(String lang)
	{
		// if system default language is not supported, set English.
		if (supportedLangs != null)
		{
			int i = supportedLangs.length - 1;
			while (0 <= i && !supportedLangs[i].equals(lang))
				i--;
			if (i == -1)
				lang = "en";
		}

		// apply language.
		language = lang;
		applyLocale();
		setStringSetting("lang", language);
		flushSettings();
	}

	public void flushSettings()
	{
		if (settings != null && settings.isReady())
			settings.commit();
	}

	/**
	 * Sound and BGM default to enabled; the language comes from the stored value or else the
	 * device language and still passes through setLanguage's check.
	 */
	public void loadSettings()
	{
		soundPlayer.setEnabled(getBooleanSetting("isSoundEnabled", true));
		bgmPlayer.setEnabled(getBooleanSetting("isBgmEnabled", true));

		setLanguage(getStringSetting("lang", Locale.getDefault().getLanguage()));
	}

	/**
	 * Writes a timestamp, package name, app version, language and the stack trace to the log file.
	 * FileWriter opens without append, so each call replaces what was there.
	 */
	public void logError(Exception ex)
	{
		StringWriter sw = new StringWriter();
		PrintWriter pw = null;
		BufferedWriter bw = null;
		ex.printStackTrace();
		ex.printStackTrace(new PrintWriter(sw));
		String data = sw.toString();
		if (data == null || data.length() == 0)
			return;

		try
		{
			String appVersion = getVersionName();
			File logFile = new File(activity.getFilesDir(), "examplesoft_error_log.txt");
			bw = new BufferedWriter(new FileWriter(logFile));
			pw = new PrintWriter(bw, true);
			pw.println(new Date());
			pw.println(activity.getApplicationContext().getPackageName());
			pw.println("app version: " + appVersion);
			pw.println("lang: " + AppRegistry.getSecondaryStrings().getStringByName("lang"));
			pw.println(data);
			pw.println("----");

			// Closing the PrintWriter flushes and closes the BufferedWriter and FileWriter beneath
			// it.
			pw.close();
		}
		catch (Exception ex2)
		{
			if (pw != null)
				pw.close();
		}
	}

	public void removeElement(Widget element)
	{
		if (element == null)
			return;

		// Like addElement, this only queues; the loop detaches the widget on the UI thread.
		removeQueue.add(element);
	}

	public void removeActor(TextLabel actor)
	{
		actors.remove(actor);
	}

	//!< アクターとサウンドのキューを片付ける。
	public void dispose()
	{
		// Empties the actors and the sound queues and stops playing effects.
		actors.clear();
		clearQueues();
	}

	/**
	 * Requires timer, which init() creates. It clears per-run state, stops effects, rewinds BGM
	 * and resets the stopwatch.
	 */
	public void reset()
	{
		frameCount = 0;
		touchPoints.clear();
		sePlayQueue.clear();
		bgmPlayQueue.clear();
		seStopQueue.clear();
		bgmStopQueue.clear();
		soundLoadQueue.clear();
		counters.clear();
		soundPlayer.stopAll();
		bgmPlayer.reset();
		timer.stop();
		timer.reset();

		// ポーズ中なら次のループで解除する。
		if (isPaused())
			requestPause();

		// Runs last so that subclasses see the state already cleared.
		onReset();
	}

	/**
	 * Locks a hardware canvas on API 26 and later when useHardwareAcceleration is on, and a
	 * software canvas otherwise. Drawing happens under the holder's lock, and the canvas is posted
	 * in finally only if one was obtained.
	 */
	@SuppressLint("NewApi")
	public void drawFrame()
	{
		Canvas canvas = null;
		SurfaceHolder holder = null;
		try
		{
			holder = getHolder();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && useHardwareAcceleration)
				canvas = holder.lockHardwareCanvas();
			else
				canvas = holder.lockCanvas();

			// lockCanvas returns null while the surface is unavailable; the frame is then skipped
			// and finally posts nothing.
			if (canvas == null)
				return;

			synchronized (holder)
			{
				skmGraphics.setCanvas(canvas);
				skmGraphics.setPaint(paint);

				// background
				{
					// Translating first lets the background draw in pixels; the scale that follows
					// makes all later drawing use base units. Example: with a scale of 2.25 and
					// marginY 60, base point (100, 100) lands on pixel (225, 285).
					canvas.translate(viewMarginX, viewMarginY);
					onDrawBackground(skmGraphics, (int)viewMarginX, (int)viewMarginY, viewWidth, viewHeight);
					canvas.scale(viewScale, viewScale);
				}

				if (drawMarginAfter == false)
					drawMargins(canvas);

				onDraw(skmGraphics);

				if (paused)
					drawPauseOverlay(skmGraphics);

				drawActors(skmGraphics);

				if (drawMarginAfter)
					drawMargins(canvas);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if (canvas != null)
			{
				try
				{
					holder.unlockCanvasAndPost(canvas);
				}
				catch (Exception e)
				{
					// 未解決の例外を出さないようにする目的で例外処理を追加。
				}
			}
		}
	}

	/**
	 * Saves the canvas, undoes the scale and translation to get pixel coordinates, fills side bars
	 * only for margins of at least one pixel, then restores. Example: with marginY 60 and
	 * viewHeight 1921, it fills rows 0 to 60 and 1861 to 1921.
	 */
	protected void drawMargins(Canvas canvas)
	{
		// draw margin
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(this.marginColor);
		int stackIndex = canvas.save();
		canvas.scale(this.inverseScale, this.inverseScale);
		canvas.translate(-viewMarginX, -viewMarginY);
		if (1 <= viewMarginX)
		{
			canvas.drawRect(0, viewMarginY, viewMarginX, viewHeight - viewMarginY, paint);
			canvas.drawRect(viewWidth - viewMarginX, viewMarginY, viewWidth, viewHeight - viewMarginY, paint);
		}

		if (1 <= viewMarginY)
		{
			canvas.drawRect(viewMarginX, 0, viewWidth - viewMarginX, viewMarginY, paint);
			canvas.drawRect(viewMarginX, viewHeight - viewMarginY, viewWidth - viewMarginX, viewHeight, paint);
		}

		canvas.restoreToCount(stackIndex);
	}

	protected void onDraw(CanvasPainter g)
	{
	}

	/**
	 * Runs on the UI thread. It feeds the gesture detector, then routes the masked action to the
	 * matching handler, and returns true so Android keeps delivering the rest of the gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		gestureDetector.onTouchEvent(event);

		//手動で各タッチイベントを呼び出す。
		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			onTouchBegin(event);
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			onPointerDown(event);
			break;

		case MotionEvent.ACTION_MOVE:
			onPointerMove(event);
			break;

		case MotionEvent.ACTION_POINTER_UP:
			onPointerUp(event);
			break;

		case MotionEvent.ACTION_UP:
			onTouchEnd(event);
			break;
		}

		return true;
	}

	public double toWorldX(double x, Bounds camera)
	{
		// ビュー上のx座標を描画座標に変換する。
		double worldX = (x - (double)this.viewMarginX) / (double)this.viewScale;

		// カメラ付きの変換は行えない。
		if (camera != null)
		{
			camera.getWidth();
			throw new NullPointerException();
		}

		return worldX;
	}

	public double toWorldY(double y, Bounds camera)
	{
		// ビュー上のy座標を描画座標に変換する。
		double worldY = (y - (double)this.viewMarginY) / (double)this.viewScale;

		// カメラ付きの変換は行えない。
		if (camera != null)
		{
			camera.getHeight();
			throw new NullPointerException();
		}

		return worldY;
	}

	/**
	 * Records every current pointer and sets pointerCount to the real count; clearing the pinch
	 * centers makes the next move start a fresh pinch.
	 */
	public boolean onPointerDown(MotionEvent event)
	{
		// すべての指の位置を記録する。
		for (int i = event.getPointerCount() - 1; i >= 0; i--)
		{
			this.touchPoints.add(new PointF(event.getX(i), event.getY(i)));
		}
		this.touchX = event.getX();
		this.touchY = event.getY();
		this.pinchCenter = null;
		this.previousPinchCenter = null;
		this.multiTouch = true;
		this.pointerCount = event.getPointerCount();
		return true;
	}

	public boolean onPointerUp(MotionEvent event)
	{
		// When the count reaches zero, onTouchEnd decrements again, but its clamp keeps the count
		// at zero.
		pointerCount--;
		if (pointerCount <= 0)
			this.onTouchEnd(event);

		if (pointerCount < 2)
			multiTouch = false;

		return true;
	}

	/**
	 * Ignored while paused. With two or more pointers, it tracks pointers 0 and 1 for distance,
	 * angle and midpoint; otherwise it follows a single finger.
	 */
	public boolean onPointerMove(MotionEvent event)
	{
		if (this.isPaused())
			return false;

		// ウィンドウ内でのビューの位置。
		int[] location = new int[2];
		getLocationInWindow(location);

		if (this.multiTouch)
		{
			// 二つの指の位置を代入する。
			PointF point0 = new PointF(event.getX(0), event.getY(0));
			PointF point1 = new PointF(event.getX(1), event.getY(1));
			this.touchPoints.add(point0);
			this.touchPoints.add(point1);
			this.pinchDistance = this.distance(point0, point1);

			//計算用変数。
			float previousAngle = this.pinchAngle;
			this.pinchAngle = (float)Math.atan2(point0.y - point1.y, point0.x - point1.x);

			// 二つの指の中点を計算。
			this.previousPinchCenter = this.pinchCenter;
			this.pinchCenter = new PointF((point0.x + point1.x) / 2, (point0.y + point1.y) / 2);

			if (this.previousPinchCenter != null)
			{
				float pinchTravelPerFrame = this.distance(this.pinchCenter, this.previousPinchCenter);
				PointF pinchVelocity = new PointF(pinchCenter.x - previousPinchCenter.x, this.pinchCenter.y - previousPinchCenter.y);
				double angleDelta = Math.abs(this.pinchAngle - previousAngle);
				int rotation = angleDelta < 0.1 ? -1 : (angleDelta == 0.1 ? 0 : 1);
			}
		}
		else
		{
			this.touchX = event.getX();
			this.touchY = event.getY();
			this.touchPoints.add(new PointF(this.touchX, this.touchY));
		}

		return true;
	}

	public String getStringSetting(String name, String defaultValue)
	{
		// Returns the default when no store exists or the store is not ready; the other getters
		// follow the same rule.
		if (settings == null || !settings.isReady())
			return defaultValue;

		return settings.getString(name, defaultValue);
	}

	public int getIntSetting(String name, int defaultValue)
	{
		if (settings == null || !settings.isReady())
			return defaultValue;

		return settings.getInt(name, defaultValue);
	}

	public boolean getBooleanSetting(String name, boolean defaultValue)
	{
		if (settings == null || !settings.isReady())
			return defaultValue;

		return settings.getBoolean(name, defaultValue);
	}

	public long getLongSetting(String name, long defaultValue)
	{
		if (settings == null || !settings.isReady())
			return defaultValue;

		return settings.getLong(name, defaultValue);
	}

	public void setStringSetting(String name, String value)
	{
		// Silently does nothing without a ready store. Values are written only to the store and
		// persist after flushSettings or releaseAudio commits them.
		if (settings == null || !settings.isReady())
			return;

		settings.putString(name, value);
	}

	public void setIntSetting(String name, int value)
	{
		if (settings == null || !settings.isReady())
			return;

		settings.putInt(name, value);
	}

	public void setBooleanSetting(String name, boolean value)
	{
		if (settings == null || !settings.isReady())
			return;

		settings.putBoolean(name, value);
	}

	public void setLongSetting(String name, long value)
	{
		if (settings == null || !settings.isReady())
			return;

		settings.putLong(name, value);
	}

	public void sendErrorReport()
	{
		// Reads the log file on a background thread, posts it as form fields, and handles the
		// reply on the UI thread in onPostExecute.
		new AsyncTask<Uri.Builder, Void, String> ()
		{
			private File logFile;

			@Override
			protected String doInBackground(Uri.Builder... builders)
			{
				// Kept in a field so onPostExecute can delete the same file.
				logFile = new File(activity.getFilesDir(), "examplesoft_error_log.txt");
				StringBuilder sb = new StringBuilder();
				try
				{
					BufferedReader br = new BufferedReader(new FileReader(logFile));
					String line;
					while ((line = br.readLine()) != null)
					{
						sb.append(line);
						sb.append("\n");
					}
					br.close();
				}
				catch (Exception ex)
				{
					// A read failure, including a missing file, returns null, which onPostExecute
					// reports using HttpRequest's texts for code -10.
					return null;
				}

				// エラーログを送信する。
				HttpRequest request = new HttpRequest();
				request.setUrl(reportServer + "/cgi-bin/tool/error_report_receiver.cgi");
				request.setEncoding("UTF-8");
				SyncMap<String, String> params = new SyncMap<String, String>();
				String tag = AppRegistry.getPrimaryStrings().getStringByName("tweet_tag");
				// Takes the text from the second character up to the first space, so "#Foo bar"
				// gives "Foo"; the tag must contain a space after its first character.
				params.put("app_name", tag.substring(1, tag.indexOf(' ')));
				params.put("date", new Date().toString());
				params.put("model", android.os.Build.MODEL);
				params.put("os_version", android.os.Build.VERSION.RELEASE);
				params.put("data", sb.toString());
				return request.post(params);
			}

			@Override
			protected void onPostExecute(String result)
			{
				if (result == null)
				{
					showAlert(HttpRequest.errorTitle(-10), HttpRequest.errorMessage(-10));
				}
				else
				{
					// エラーコードに対応するエラーの明示。
					int errorCode = Integer.parseInt(result);
					if (errorCode == -99)
					{
						String message = AppRegistry.getSecondaryStrings().getStringByName("thank_you");
						message += " " + AppRegistry.getSecondaryStrings().getStringByName("check_app_version");
						showAlert("", message);
						logFile.delete();
					}
					else
					{
						showAlert(HttpRequest.errorTitle(errorCode), HttpRequest.errorMessage(errorCode));
					}
				}
			}
		}.execute(new Uri.Builder());
	}

	public void showAlert(String title, String message)
	{
		new AlertMessage("alert", title, message).show(true);
	}

	// ---------------------------------------------------------------------------

	public void drawOverlay(CanvasPainter g, Sprite canvas) {}

	// -----------------------------------------------------------------------------------

	public void init()
	{
		// Creates the timer before the hooks run because reset() at the end stops and resets it.
		this.timer = new Stopwatch();

		// Each step has its own try, so a failing hook is logged and reported while the later
		// steps still run.
		try { onPreload(); } catch (Exception ex) { ex.printStackTrace(); logError(ex); sendErrorReport(); }
		try { onLoadAssets(); } catch (Exception ex) { ex.printStackTrace(); logError(ex); sendErrorReport(); }
		try { onInitGame(); } catch (Exception ex) { ex.printStackTrace(); logError(ex); sendErrorReport(); }
		try { onSetup(); } catch (Exception ex) { ex.printStackTrace(); logError(ex); sendErrorReport(); }
		try { loadSettings(); } catch (Exception ex) { ex.printStackTrace(); logError(ex); sendErrorReport(); }
		try { reset(); } catch (Exception ex) { ex.printStackTrace(); logError(ex); sendErrorReport(); }
	}

	//!< ゲームの進行を止める。バックグラウンド遷移で使う。
	public void onPause()
	{
		// Called when the app goes to the background. It pauses BGM only if it was playing and
		// drops queued sounds.
		backgrounded = true;
		bgmWasPlaying = bgmPlayer.isPlaying();
		if (bgmWasPlaying)
			bgmPlayer.pause();
		clearQueues();
	}

	//!< ゲームの進行を再開する。フォアグラウンド復帰で使う。
	public void onResume()
	{
		if (backgrounded)
		{
			backgrounded = false;
			if (bgmWasPlaying && !isPaused())
				bgmPlayer.resume();
		}

		// Reapplies the current language on every resume, so language must already be set.
		applyLocale();
	}

	//!< ゲームを終了する。
	public void stopGameThread()
	{
		// Saves the audio flags and commits settings before the loop ends, then spins until the
		// game thread finishes its current pass.
		releaseAudio();
		running = false;
		if (gameThread != null)
		{
			while (gameThread.isAlive())
			{
				// スレッドの終了を待つ。
			}
		}

		gameThread = null;
	}

	public void releaseAudio()
	{
		// Saves the enabled flags and commits the store, then drops it, so setting getters return
		// defaults until setAppId runs again.
		this.setBooleanSetting("isSoundEnabled", this.soundPlayer.isEnabled());
		this.setBooleanSetting("isBgmEnabled", this.bgmPlayer.isEnabled());
		this.soundPlayer.finalize();
		this.bgmPlayer.finalize();
		if (this.settings != null && this.settings.isReady())
		{
			this.settings.commit();
			this.settings = null;
		}
	}

	public void setDrawMarginAfter(boolean drawMarginAfter)
	{
		this.drawMarginAfter = drawMarginAfter;
	}

	public void setMarginColor(int argb)
	{
		this.marginColor = argb;
	}

	public void setPurchase(String adId)
	{
	}

	public void requestPause()
	{
		// The toggle takes effect at the top of the next loop pass, so calling this while paused
		// unpauses.
		pauseRequested = true;
	}

	public void requestReset()
	{
		resetRequested = true;
	}

	public void setSupportedLangs(String[] langs)
	{
		// Changes the caller's array in place, so "zh_TW" becomes "zh-TW" to match the tags
		// applyLocale splits.
		for (int i = langs.length - 1; i >= 0; i--)
		{
			if (langs[i].contains("_"))
				langs[i] = langs[i].replace("_", "-");
		}
		this.supportedLangs = langs;
	}

	public void setAppGroup(String appGroup)
	{
		this.appGroup = appGroup;
	}

	public void setAppId(String appId)
	{
		this.appId = appId;
		// Must run before init so that loadSettings reads stored values instead of defaults.
		settings = new PreferenceStore(getContext(), appId);
		settings.load();
	}

	public void setButtonMouseOverEnabled(boolean buttonMouseOverEnabled)
	{
	}

	public void setReportServer(String reportServer)
	{
		this.reportServer = reportServer;
	}

	public void setLayout(ViewGroup layout)
	{
		this.layout = layout;
	}

	protected void setUseHardwareAcceleration(boolean enable)
	{
		this.useHardwareAcceleration = enable;
	}

	/**
	 * Example: 60 fps gives about 16.67 ms per frame.
	 */
	public void setRunFps(int fps) {this.msPerFrame = 1000.0 / (double)fps;}

	public void setShowFocusLost(boolean showFocusLost)
	{
	}

	//! 次のフレームの後に追加で眠る時間をミリ秒単位で指定する。
	/*!
	 0 を指定すると解除し、それ以外は現在の値より大きい場合だけ採用する。
	 */
	public void setTimeRag(int r)
	{
		// The loop sleeps this extra time once and then resets it to 0. Example: with 30 pending,
		// a request of 20 is ignored and a request of 50 replaces it.
		if (r == 0 || extraSleepMs < r)
			extraSleepMs = r;
	}

	protected void setViewType(int type)
	{
		this.viewType = type;
	}

	public void setViewCamera(Bounds viewCamera)
	{
	}

	/**
	 * Type 0 letterboxes and type 1 widens the base area to fill the surface; any other type
	 * leaves the layout as it was. Example for type 1: a 480x800 base on 1080x2400 gives a scale
	 * of 2.25 and marginY 300, so baseDrawHeight becomes (int)(2400 / 2.25) + 2 = 1068 and marginY
	 * becomes 0.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		// 0: 余白付きで拡大縮小する。1: 余白の分だけ描画領域を広げる。
		if (this.viewType == 0)
		{
			computeViewLayout(width, height);
		}
		else if (this.viewType == 1)
		{
			this.baseDrawWidth = initialBaseWidth;
			this.baseDrawHeight = initialBaseHeight;

			computeViewLayout(width, height);

			if (viewMarginX != 0)
			{
				baseDrawWidth = (int)(width / viewScale) + 2;
				viewMarginX = 0;
			}

			if (viewMarginY != 0)
			{
				baseDrawHeight = (int)(height / viewScale) + 2;
				viewMarginY = 0;
			}
		}

		this.onViewSizeChanged();
		// Screens receive the surface size in pixels, not base units.
		AppRegistry.getScreenStack().resizeAll(width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		running = true;
		// A new thread starts each time the surface is created; surfaceDestroyed only clears
		// running, so the old thread ends on its own.
		gameThread = new Thread(this);
		gameThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		running = false;
	}

	// other

	//!< ゲームループ。更新・描画を行い、1フレームの時間に合わせて眠る。
	@Override
	public void run()
	{
		// overrun holds how many milliseconds the last drawn frame ran past msPerFrame; the frames
		// that follow skip drawing until it is used up.
		long overrun = 0;
		long start;
		long end;
		while (running)
		{
			start = System.currentTimeMillis();

			if (resetRequested)
			{
				// リセットが要求されている場合は、リセットのみを行い、フレームベースの更新を行わない。
				resetRequested = false;
				try
				{
					reset();
				}
				catch (Exception ex)
				{
					logError(ex);
				}

				// A reset pass skips the update, drawing and sleep, and goes straight to the next
				// pass.
				continue;
			}

			if (pauseRequested)
			{
				togglePause();
			}

			if (!backgrounded)
			{
				if (isPaused())
				{
					onPausedUpdate();
					// While paused, frameCount stays the same and the stopwatch only laps.
					timer.markLap();
				}
				else
				{
					frameCount++;
					onFrameStart();
					updateActors();

					try
					{
						onUpdate();

						// UI要素の追加・削除はUIスレッドで行う。
						if (removeQueue.size() != 0 || addQueue.size() != 0)
						{
							// キューの中身を別のリストへ移してからUIスレッドに渡す。
							final SyncList<Widget> pendingRemovals = new SyncList<Widget>();
							while (removeQueue.size() != 0)
							{
								Widget widget = removeQueue.removeAt(0);
								pendingRemovals.add(widget);
							}

							final SyncList<Widget> pendingAdds = new SyncList<Widget>();
							while (addQueue.size() != 0)
							{
								Widget widget = addQueue.removeAt(0);
								pendingAdds.add(widget);
							}

							// 二重追加・二重削除のミスを防ぐ。
							for (int i = pendingRemovals.size() - 1; i >= 0; i--)
							{
								pendingAdds.remove(pendingRemovals.get(i));
							}

							this.getActivity().runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									// Removals run before adds, so a widget that is removed and
									// added again ends up attached.
									if (pendingRemovals.size() != 0)
										detachViews(pendingRemovals);

									if (pendingAdds.size() != 0)
										attachViews(pendingAdds);
								}
							});
						}
					}
					catch (Exception ex)
					{
						logError(ex);
					}

					timer.accumulate();
					flushSoundQueues();
				}
			}

			// Runs on every pass, even while paused or in the background, so old touches never
			// carry over.
			clearTouches();

			end = System.currentTimeMillis();

			// 前回の描画で超過した時間が残っている間は、描画せずに1フレーム分眠る。
			if (0 < overrun)
			{
				overrun -= end - start;
				if (overrun <= 0)
				{
					overrun = 0;
				}
				else if (msPerFrame <= overrun)
				{
					start = (long)(overrun - msPerFrame);
					sleepMs(msPerFrame);
					overrun = start;
					continue;
				}
				else
				{
					start = 0;
					sleepMs(msPerFrame - start);
					overrun = 0;
					continue;
				}
			}

			// 更新が1フレームの時間内に終わった場合だけ描画する。
			if (end - start < msPerFrame)
			{
				try
				{
					drawFrame();
				}
				catch (Exception ex)
				{
					logError(ex);
				}

				// フレーム開始からの経過時間。
				end = System.currentTimeMillis() - start;
				if (end <= msPerFrame)
				{
					overrun = 0;
					sleepMs(msPerFrame - (double)end);
				}
				else
				{
					overrun = (long)(end - msPerFrame);
				}
			}

			// 休眠。
			if (0 != extraSleepMs)
			{
				sleepMs(extraSleepMs);
				extraSleepMs = 0;
			}
		}
	}

	//!< キューSEのサウンドプレイヤーへのフラッシュ処理。
	private void flushSoundQueues()
	{
		// play sound effects.
		for (int i = sePlayQueue.size() - 1; i >= 0; i--)
		{
			String name = sePlayQueue.get(i);
			soundPlayer.playSound(name);
		}

		sePlayQueue.clear();

		for (int i = seStopQueue.size() - 1; i >= 0; i--)
		{
			String name = seStopQueue.get(i);
			soundPlayer.stopSound(name);
		}

		seStopQueue.clear();

		// play background sound.
		for (int i = bgmPlayQueue.size() - 1; i >= 0; i--)
		{
			String name = bgmPlayQueue.get(i);
			bgmPlayer.play(name, true);
		}

		bgmPlayQueue.clear();

		for (int i = bgmStopQueue.size() - 1; i >= 0; i--)
		{
			String name = bgmStopQueue.get(i);
			bgmPlayer.stop();
		}

		bgmStopQueue.clear();

		// load sound
		for (int i = soundLoadQueue.size() - 1; i >= 0; i--)
		{
			String name = soundLoadQueue.get(i);
			soundPlayer.loadSound(name);
		}

		soundLoadQueue.clear();
	}

	private final void sleepMs(double ms)
	{
		// Thread.sleep gets the value truncated to whole milliseconds, so 33.3 sleeps 33; an
		// interrupt just cuts the sleep short.
		if (ms == 0)
			return;

		try
		{
			Thread.sleep((int)ms);
		}
		catch (InterruptedException e)
		{
		}
	}

	protected void togglePause()
	{
		// Flipping the flag and clearing the request together makes one request equal one toggle.
		// Pausing stops effects and pauses BGM, and unpausing resumes BGM.
		paused = !paused;
		pauseRequested = false;
		if (this.isPaused())
		{
			this.soundPlayer.stopAll();
			bgmPlayer.pause();
		}
		else
		{
			bgmPlayer.resume();
		}
	}
}
