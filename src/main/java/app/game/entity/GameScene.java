/*
 * Base scene for a phase-driven game loop built on GameView. Each frame, onUpdate first applies
 * any queued phase or sub-phase change and runs the update hook for the current phase. It then
 * advances effects, actors, the screen shake and the enemy slots. onDraw mirrors this order,
 * painting the world, the current phase, the foreground, top effects and enemies inside one
 * painter save/restore shifted by the shake offset. Entities live in several SyncLists plus the
 * fixed enemies array and the mine group, and each list is walked from its end so removals during
 * the walk leave unvisited indices valid. Touches are converted to world coordinates and routed to
 * the pause button, the direction pad and the screen stack, while onPausedUpdate hit-tests queued
 * touch points against the pause button and the buttons list.
 */
package app.game.entity;

import android.app.Activity;
import android.graphics.PointF;
import android.view.MotionEvent;

import d.a.a.b.c.screen.widget.ScreenStack;
import app.game.view.Action;
import app.game.view.AppRegistry;
import app.game.view.CanvasPainter;
import app.game.view.Clock;
import app.game.view.ControlIds;
import app.game.view.GameView;
import app.game.view.HttpRequest;
import app.game.view.Platform;
import app.game.view.PreferenceStore;
import app.game.view.RandomHelper;
import app.game.view.StringResolver;
import app.game.view.SyncList;
import app.game.view.TextLabel;
import app.game.view.TextListener;
import app.game.view.TextSprite;

import java.util.Locale;

import jp.ne.valrevex.android.game.sorairo_garden.R;

import org.json.JSONObject;

public class GameScene extends GameView {
	/**
	 * Current phase. 0 is the opening (no world is painted), 1 is ready (updateReady moves to 2
	 * once a screen closes) and 2 is playing; any value beyond 5 goes to the OtherPhase hooks.
	 */
	protected int phase;
	protected int stage;
	protected int maxStage;
	/**
	 * Queued phase that onUpdate applies at the start of the next frame; -9999 means none. The
	 * sentinel is assigned in reset and after each applied change, and the field itself starts at
	 * 0.
	 */
	protected int nextPhase;
	protected int nextSubPhase;
	protected StringResolver cachedResources;
	protected StringResolver resources;
	protected RandomHelper stats;
	protected DirectionPicker directionPad;

	private boolean screenShaking;
	/**
	 * Shake offsets added through painter.translate in onDraw, so every layer moves together.
	 */
	private int shakeOffsetX;
	private int shakeOffsetY;
	/**
	 * Shake size in pixels; types 0, 1 and 2 lose one on every even frame, and reaching 0 ends the
	 * shake.
	 */
	private int shakeAmplitude;
	/**
	 * Counted down on every even frame only while positive; reaching 0 ends the shake, and 0 or a
	 * negative value puts no time limit on it.
	 */
	private int shakeDuration;
	/**
	 * 0 is horizontal, 1 vertical and 2 the direction table, each decaying; 3, 4 and 5 are the
	 * same three motions without decay.
	 */
	private int shakeType;

	/**
	 * When true, paintWorld draws the sprites list after mine instead of before it.
	 */
	protected boolean paintEnemiesAfterMine;
	/**
	 * setLanguage creates the reset button only while this is true.
	 */
	protected boolean useResetOnPausingButton = true;
	protected HomeStack pauseButton;
	protected Button retryButton;

	protected ScreenStack eventManager = new ScreenStack();
	/**
	 * Group that updatePlaying tests against every living sprite, its children and its own
	 * children in both directions.
	 */
	protected WidgetGroup mine = new WidgetGroup(0.0, 0.0, 4096);
	protected EntityLayer map = new EntityLayer();
	/**
	 * Twenty fixed slots where null means empty; they are emptied on every phase change, updated
	 * after the shake and painted last, above everything else.
	 */
	protected TextSprite[] enemies = new TextSprite[20];
	protected SyncList<GameEntity> sprites = new SyncList<GameEntity>();
	protected SyncList<GameEntity> backSprites = new SyncList<GameEntity>();
	protected SyncList<GameEntity> frontSprites = new SyncList<GameEntity>();
	protected SyncList<Sprite> effects = new SyncList<Sprite>();
	protected SyncList<Sprite> topEffects = new SyncList<Sprite>();
	/**
	 * Shown in a row to the right of the pause button while paused; onPausedUpdate hit-tests them
	 * from the last entry to the first.
	 */
	protected SyncList<TextLabel> buttons = new SyncList<TextLabel>();
	/**
	 * Off by default when the platform reports a TV.
	 */
	protected boolean usePauseButton = !Platform.isTv();
	/**
	 * Phase that updateOpening switches to once an opening screen closes.
	 */
	protected int phaseAfterOpening = 1;

	protected String server = "https://game-server.example";

	public GameScene(Activity activity, int width, int height) {
		super(activity, width, height);
	}

	@Override
	public void setLanguage(String lang) {
		// resources is read again after super.setLanguage so the reset label uses the new
		// language.
		super.setLanguage(lang);
		if (lang.equals("ja")) {
			setBooleanSetting("jkc", true);
			flushSettings();
		}
		resources = AppRegistry.getSecondaryStrings();
		// Removing the earlier reset button first keeps repeated language changes from leaving
		// extra buttons in the actors and the buttons list.
		if (useResetOnPausingButton) {
			if (retryButton != null) {
				removeActor(retryButton);
				buttons.remove(retryButton);
			}
			retryButton = new Button(resources.getString(R.string.reset), 0, 0);
			retryButton.setListener(new Action() {
				@Override
				public void run() {
					requestReset();
				}
			});
			// Hidden until togglePause lays out and shows the buttons row.
			retryButton.setVisible(false);
			addActor(retryButton);
			// Index 0 makes it the leftmost button in the togglePause layout.
			buttons.insert(0, retryButton);
		}
	}

	protected void beginCamera(CanvasPainter painter, Bounds camera) {
	}

	protected void updateDirectionPad(double cx, double cy) {
		if (directionPad.isHovered()) {
			int direction = directionPad.computeDirection(cx, cy);
			int directionBit1 = direction & 1;
			int directionBit4 = direction & 4;
			int directionBit8 = direction & 8;
			int directionBit2 = direction & 2;
		}
	}

	protected void endCamera(CanvasPainter painter, Bounds camera) {
	}

	/**
	 * Each clear method for a list finalizes every non-null entry, walking from the end, and then
	 * empties the list.
	 */
	public void clearEffects() {
		for (int i = effects.size() - 1; i >= 0; i--) {
			Sprite effect = effects.get(i);
			if (effect != null) {
				effect.finalize();
			}
		}
		effects.clear();
	}

	public void clearSprites() {
		for (int i = sprites.size() - 1; i >= 0; i--) {
			GameEntity entity = sprites.get(i);
			if (entity != null) {
				entity.finalize();
			}
		}
		sprites.clear();
	}

	@Override
	protected void onInitGame() {
		// stats must exist before registerGlobals, which hands it to AppRegistry.setConfig.
		stats = new RandomHelper();
		registerGlobals();
	}

	/**
	 * Only nulls the slots; unlike the list clear methods, nothing is finalized.
	 */
	public void clearEnemies() {
		for (int i = 0; i < enemies.length; i++) {
			enemies[i] = null;
		}
	}

	public void clearFrontSprites() {
		for (int i = frontSprites.size() - 1; i >= 0; i--) {
			GameEntity entity = frontSprites.get(i);
			if (entity != null) {
				entity.finalize();
			}
		}
		frontSprites.clear();
	}

	public void clearBackSprites() {
		for (int i = backSprites.size() - 1; i >= 0; i--) {
			GameEntity entity = backSprites.get(i);
			if (entity != null) {
				entity.finalize();
			}
		}
		backSprites.clear();
	}

	public void clearTopEffects() {
		for (int i = topEffects.size() - 1; i >= 0; i--) {
			Sprite effect = topEffects.get(i);
			if (effect != null) {
				effect.finalize();
			}
		}
		topEffects.clear();
	}

	/**
	 * A null response counts as failure: a beep is queued and an alert shown, and the listener is
	 * never called. On success the listener receives null, not the response text.
	 */
	public void checkConnection(TextListener listener) {
		HttpRequest request = new HttpRequest();
		request.setUrl(getServer() + "/soft/game/common/connection_test.json");
		request.execute(null, new TextListener() {
			@Override
			public void onMessage(String text) {
				if (text == null) {
					StringResolver strings = AppRegistry.getSecondaryStrings();
					GameScene.this.queueSoundEffect("beep");
					GameScene.this.showAlert(strings.getStringByName("TITLE_ERROR_INTERNET_CONNECTION"),
							strings.getStringByName("ERROR_INTERNET_CONNECTION"));
					return;
				}
				listener.onMessage(null);
			}
		});
	}

	@Override
	protected void onDraw(CanvasPainter painter) {
		// -9999 marks that no phase change is pending
		if (nextPhase != -9999) {
			// A frame with a queued phase is not drawn, so the old phase is never painted after
			// its replacement has been requested.
			return;
		}
		painter.save();
		painter.translate(shakeOffsetX, shakeOffsetY);
		// While the screen stack holds screens, only paintEvent draws; the world, phase,
		// foreground and enemy layers are all skipped.
		if (eventManager.hasScreens()) {
			paintEvent(painter);
		} else {
			if (phase != 0) {
				paintWorld(painter);
			}
			switch (phase) {
			case 0:
				paintOpening(painter);
				break;
			case 1:
				paintReady(painter);
				break;
			case 2:
				paintPlaying(painter);
				break;
			case 3:
				paintPhase3(painter);
				break;
			case 4:
				paintPhase4(painter);
				break;
			case 5:
				paintPhase5(painter);
				break;
			default:
				paintOtherPhase(painter);
				break;
			}
			// Later calls paint over earlier ones, so enemies from paintEnemies end up above the
			// top effects.
			paintOverPhase(painter);
			paintForeground(painter);
			paintTopEffects(painter);
			paintEnemies(painter);
		}
		// Restoring here drops the shake translation before anything else draws.
		painter.restore();
	}

	protected void registerGlobals() {
		// Publishes this scene's players, config, screen stack, painter and settings through
		// AppRegistry. onInitGame and onResume both call it, so the registry points at this scene
		// again after a resume.
		AppRegistry.setSoundPlayer(getSoundPlayer());
		AppRegistry.setBgmPlayer(bgmPlayer);
		AppRegistry.setConfig(stats);
		AppRegistry.resetConfig(new RandomHelper());
		AppRegistry.setAppHost(this);
		AppRegistry.setScreenStack(eventManager);
		AppRegistry.setPainter(getSKMGraphics());
		AppRegistry.setPreferences(getSettings());
	}

	protected boolean isExcludedSetting(String key) {
		// Hook for getAllSettingDataString: returning true keeps that setting name out of the
		// export.
		return false;
	}

	@Override
	protected void onUpdate() {
		int next = nextPhase;
		if (next != -9999) {
			// The queued phase is applied before the phase switch below, so the new phase's update
			// hook runs in this same frame with frameCount at 0.
			setPhase(next);
			nextPhase = -9999;
		}
		int nextSub = nextSubPhase;
		if (nextSub != -9999) {
			setSubPhase(nextSub);
			nextSubPhase = -9999;
		}
		switch (phase) {
		case 0:
			updateOpening();
			break;
		case 1:
			updateReady();
			break;
		case 2:
			updatePlaying();
			break;
		case 3:
			updatePhase3();
			break;
		case 4:
			updatePhase4();
			break;
		case 5:
			updatePhase5();
			break;
		default:
			updateOtherPhase();
			break;
		}
		updateEffects();
		updateTopEffects();
		updateOthers();
		updateActors();
		if (screenShaking) {
			int frame = frameCount;
			// The shake moves only on even frames. Example with type 0 and amplitude 15: frame 0
			// gives amplitude 14 and offsetX -14, frame 2 gives 13 and +13, and so on, until
			// amplitude reaches 0 after fifteen steps (30 frames) and the shake stops.
			if (frame % 2 == 0) {
				int type = shakeType;
				if (type == 0 || type == 1 || type == 2) {
					shakeAmplitude--;
				}
				int amplitude = shakeAmplitude;
				if (amplitude == 0) {
					setScreenShake(false);
				} else if (type == 3 || type == 0) {
					shakeOffsetX = (shakeOffsetX < 0 ? 1 : -1) * amplitude;
				} else if (type == 4 || type == 1) {
					shakeOffsetY = (shakeOffsetY < 0 ? 1 : -1) * amplitude;
				} else if (type == 2 || type == 5) {
					// eight directions, cycled frame by frame
					double[][] directions = { { 0.7, -0.7 }, { 1.0, 0.0 }, { -0.7, 0.7 }, { 0.0, -1.0 }, { 0.7, 0.7 },
							{ -1.0, 0.0 }, { 0.0, 1.0 }, { -0.7, -0.7 } };
					int index = frame % 8;
					// The int cast truncates toward zero: with amplitude 10 the 0.7 entries give
					// offsets of 7 or -7.
					shakeOffsetX = (int) (directions[index][0] * amplitude);
					shakeOffsetY = (int) (directions[index][1] * amplitude);
				}
				int duration = shakeDuration;
				// The count only runs while duration is positive, so the -1 passed by
				// setScreenShake never expires and that shake ends only when its amplitude runs
				// out.
				if (duration > 0 && (shakeDuration = duration - 1) == 0) {
					setScreenShake(false);
				}
			}
		}
		updateEnemies();
	}

	protected void updateEnemies() {
		for (int i = 0; i < enemies.length; i++) {
			if (enemies[i] != null) {
				enemies[i].update();
			}
		}
	}

	protected boolean mouseDragged(double x, double y) {
		if (isPaused()) {
			// While paused, touch input is swallowed here; onPausedUpdate handles touches instead.
			return true;
		}
		updateDirectionPad(x, y);
		// Returns true only when a screen is open and the screen stack consumes the move.
		return eventManager.hasScreens() && eventManager.touchMove(x, y);
	}

	@Override
	public boolean onPointerDown(MotionEvent event) {
		// The superclass result is returned whatever multiTouched does with the converted pointer
		// positions.
		boolean result = super.onPointerDown(event);
		int pointerCount = event.getPointerCount();
		double[] xs = new double[pointerCount];
		double[] ys = new double[pointerCount];
		for (int i = 0; i < pointerCount; i++) {
			xs[i] = toWorldX(event.getX(i), null);
			ys[i] = toWorldY(event.getY(i), null);
		}
		multiTouched(xs, ys, 0);
		return result;
	}

	protected boolean mousePressed(double x, double y, int button) {
		if (isPaused()) {
			return true;
		}
		if (directionPad.isHitAt(x, y)) {
			int direction = directionPad.getDirection();
			int directionBit1 = direction & 1;
			int directionBit4 = direction & 4;
			int directionBit8 = direction & 8;
			int directionBit2 = direction & 2;
		}
		// The queued touch points are cleared so onPausedUpdate, which hit-tests them, does not
		// see this touch again.
		if (pauseButton.isHitAt(x, y)) {
			pauseButton.fireClick();
			touchPoints.clear();
			return true;
		}
		return eventManager.hasScreens() && eventManager.touchDown(x, y, button);
	}

	protected boolean mouseReleased(double x, double y, int button) {
		if (isPaused()) {
			return true;
		}
		// Any release clears the pad's hover state, whichever pointer lifted.
		directionPad.setHovered(false);
		return eventManager.hasScreens() && eventManager.touchUp(x, y, button);
	}

	protected boolean multiTouched(double[] xs, double[] ys, int button) {
		return false;
	}

	@Override
	public void onResume() {
		// The registry is refreshed before super.onResume.
		registerGlobals();
		super.onResume();
	}

	protected void phaseChanged(int phase) {
	}

	@Override
	public boolean onPointerMove(MotionEvent event) {
		super.onPointerMove(event);
		return mouseDragged(toWorldX(event.getX(), null), toWorldY(event.getY(), null));
	}

	protected void subPhaseChanged(int subPhase) {
	}

	protected void paintOverPhase(CanvasPainter painter) {
	}

	@Override
	protected void drawPauseOverlay(CanvasPainter painter) {
		// The direction pad is drawn over the pause overlay.
		super.drawPauseOverlay(painter);
		directionPad.render(painter);
	}

	protected void paintEffects(CanvasPainter painter) {
		// Drawn from the last entry to the first, so index 0 ends up on top; paintSprites,
		// paintFrontSprites, paintBackSprites and paintTopEffects use the same order.
		for (int i = effects.size() - 1; i >= 0; i--) {
			Sprite effect = effects.get(i);
			if (effect != null) {
				effect.draw(painter);
			}
		}
	}

	protected void paintPhase4(CanvasPainter painter) {
	}

	@Override
	protected void onPausedUpdate() {
		if (touchPoints.size() != 0) {
			try {
				boolean handled = false;
				// Newest touch points are checked first. A pause-button hit fires its click and
				// ends the scan; a button hit fires its click, then togglePause unpauses and hides
				// the row, and handled stops the outer loop.
				for (int i = touchPoints.size() - 1; i >= 0 && !handled; i--) {
					PointF point = touchPoints.get(i);
					double x = toWorldX(point.x, null);
					double y = toWorldY(point.y, null);
					if (pauseButton.isHitAt(x, y)) {
						pauseButton.fireClick();
						break;
					}
					for (int j = buttons.size() - 1; j >= 0; j--) {
						if (buttons.get(j) instanceof TextLabel) {
							TextLabel button = buttons.get(j);
							if (button.checkHit(x, y, false)) {
								button.fireClick();
								togglePause();
								handled = true;
								break;
							}
						}
					}
				}
			} catch (Exception e) {
			}
			// Cleared even after an exception, so each touch is looked at only once.
			touchPoints.clear();
		}
	}

	public void paintSprites(CanvasPainter painter) {
		for (int i = sprites.size() - 1; i >= 0; i--) {
			GameEntity entity = sprites.get(i);
			if (entity != null) {
				entity.render(painter);
			}
		}
	}

	protected void paintEvent(CanvasPainter painter) {
		eventManager.drawTop(painter);
	}

	protected void paintEnemies(CanvasPainter painter) {
		for (int i = 0; i < enemies.length; i++) {
			if (enemies[i] != null) {
				enemies[i].draw(painter);
			}
		}
	}

	protected void paintPlaying(CanvasPainter painter) {
	}

	@Override
	public void dispose() {
		// Finalizes back, middle and front sprites, empties the enemy slots and finalizes the map
		// before the superclass disposes.
		for (int i = sprites.size() - 1; i >= 0; i--) {
			GameEntity entity = sprites.get(i);
			if (entity != null) {
				entity.finalize();
			}
		}
		sprites.clear();
		for (int i = backSprites.size() - 1; i >= 0; i--) {
			GameEntity entity = backSprites.get(i);
			if (entity != null) {
				entity.finalize();
			}
		}
		backSprites.clear();
		for (int i = frontSprites.size() - 1; i >= 0; i--) {
			GameEntity entity = frontSprites.get(i);
			if (entity != null) {
				entity.finalize();
			}
		}
		frontSprites.clear();
		clearEnemies();
		map.finalize();
		super.dispose();
	}

	protected void paintPhase5(CanvasPainter painter) {
	}

	protected void paintWorld(CanvasPainter painter) {
		map.drawBackground(painter, frameCount);
		Bounds viewCamera = getViewCamera();
		// The camera transform covers only the middle layers; map.drawBackground runs before it is
		// applied and map.drawOverlay runs after it.
		if (viewCamera != null) {
			painter.save();
			beginCamera(painter, viewCamera);
		}
		map.drawForeground(painter, frameCount);
		paintBackSprites(painter);
		// Whether sprites are drawn below or above mine depends on paintEnemiesAfterMine; back
		// sprites are always below both and front sprites and effects above.
		if (!paintEnemiesAfterMine) {
			paintSprites(painter);
		}
		mine.render(painter);
		if (paintEnemiesAfterMine) {
			paintSprites(painter);
		}
		paintFrontSprites(painter);
		paintEffects(painter);
		map.drawOverlay(painter, frameCount);
		if (viewCamera != null) {
			endCamera(painter, viewCamera);
			painter.restore();
		}
	}

	public void paintFrontSprites(CanvasPainter painter) {
		for (int i = frontSprites.size() - 1; i >= 0; i--) {
			GameEntity entity = frontSprites.get(i);
			if (entity != null) {
				entity.render(painter);
			}
		}
	}

	public void paintBackSprites(CanvasPainter painter) {
		for (int i = backSprites.size() - 1; i >= 0; i--) {
			GameEntity entity = backSprites.get(i);
			if (entity != null) {
				entity.render(painter);
			}
		}
	}

	protected void paintOpening(CanvasPainter painter) {
	}

	public String getAllSettingDataString() {
		// The appId prefix is stripped only to test the name, and the value is stored under the
		// full key. Example with appId "foo": "foo_password" gives "password" and is skipped,
		// while "foo_score" is exported as "foo_score".
		String prefix = appId + "_";
		PreferenceStore settings = getSettings();
		if (settings == null) {
			// Without a settings store the result is an empty string rather than "{}".
			return "";
		}
		String[] keys = settings.getKeys(null);
		JSONObject object = new JSONObject();
		for (int i = 0; i < keys.length; i++) {
			String key = keys[i];
			String name;
			if (key.startsWith(prefix)) {
				name = key.substring(prefix.length());
			} else {
				name = key;
			}
			// account data and internal counters are never exported
			if (!name.equals("user_id") && !name.equals("password") && !name.startsWith("twitter_access_")
					&& !name.equals("jkc") && !name.equals("p_ck") && !name.equals("run_count")
					&& !isExcludedSetting(name)) {
				try {
					object.put(key, settings.getAnyValue(key));
				} catch (Exception e) {
					logError(e);
					try {
						logError(new Exception("key = " + key));
					} catch (Exception e2) {
					}
					try {
						logError(new Exception("value = " + settings.getAnyValue(key)));
					} catch (Exception e2) {
					}
				}
			}
		}
		return object.toString();
	}

	public ScreenStack getEventManager() {
		return eventManager;
	}

	public EntityLayer getMap() {
		return map;
	}

	public int getMaxStage() {
		return maxStage;
	}

	public GameEntity getMine() {
		return mine;
	}

	protected HomeStack getNewPauseButton() {
		return new HomeStack(new app.game.view.Sprite(ControlIds.PAUSE), new app.game.view.Sprite(ControlIds.PAUSE_PRESSED));
	}

	/**
	 * The four screen-edge getters give the visible area in world coordinates: with a camera, its
	 * top-left corner plus the draw size; without one, 0 up to the draw size.
	 */
	public double getScreenBottomY() {
		Bounds viewCamera = this.viewCamera;
		if (viewCamera != null) {
			return viewCamera.getY() + getDrawHeight();
		}
		return getDrawHeight();
	}

	public double getScreenLeftX() {
		Bounds viewCamera = this.viewCamera;
		if (viewCamera != null) {
			return viewCamera.getX();
		}
		return 0.0;
	}

	public double getScreenRightX() {
		Bounds viewCamera = this.viewCamera;
		if (viewCamera != null) {
			return viewCamera.getX() + getDrawWidth();
		}
		return getDrawWidth();
	}

	public double getScreenTopY() {
		Bounds viewCamera = this.viewCamera;
		if (viewCamera != null) {
			return viewCamera.getY();
		}
		return 0.0;
	}

	public int getSeries() {
		// Defaults to 1 when no value is stored.
		return getIntSetting("series", 1);
	}

	public String getServer() {
		return server;
	}

	public int getStage() {
		return stage;
	}

	@Override
	public void reset() {
		// Shake, queued changes, screens, mine's children, enemy slots and every list are cleared
		// before super.reset.
		screenShaking = false;
		shakeOffsetX = 0;
		shakeOffsetY = 0;
		nextPhase = -9999;
		nextSubPhase = -9999;
		eventManager.closeAll();
		mine.clearChildren();
		clearEnemies();
		clearSprites();
		clearBackSprites();
		clearFrontSprites();
		clearEffects();
		clearTopEffects();
		super.reset();
		// records the time once when the package name does not match the expected one
		if (getLongSetting("p_ck", 0L) == 0L) {
			String packageName = activity.getApplicationContext().getPackageName();
			// A trailing "_android" (8 characters) is cut before comparing; for example
			// "a.b_android" is compared as "a.b". App ids containing "mijinko" or "osanpo" are
			// exempt. Since p_ck is tested for 0 first, only the first mismatch records a time.
			if (!(packageName.endsWith("_android") ? packageName.substring(0, packageName.length() - 8) : packageName)
					.equals("jp.ne.example.android." + appGroup + "." + appId) && !appId.contains("mijinko")
					&& !appId.contains("osanpo")) {
				setLongSetting("p_ck", new Clock().getTime());
				flushSettings();
			}
		}
	}

	protected void paintOtherPhase(CanvasPainter painter) {
	}

	@Override
	protected void onDrawBackground(CanvasPainter painter, int x, int y, int width, int height) {
		// The map layer is drawn behind the scene only in phases 2, 3 and 5.
		if (phase == 2 || phase == 3 || phase == 5) {
			map.drawLayer(painter, x, y, width, height);
		}
	}

	protected void paintPhase3(CanvasPainter painter) {
	}

	protected void paintReady(CanvasPainter painter) {
	}

	protected void paintForeground(CanvasPainter painter) {
	}

	protected void paintTopEffects(CanvasPainter painter) {
		for (int i = topEffects.size() - 1; i >= 0; i--) {
			Sprite effect = topEffects.get(i);
			if (effect != null) {
				effect.draw(painter);
			}
		}
	}

	protected void updateOthers() {
	}

	protected void updateEffects() {
		// Walking from the end and removing by object keeps the lower, unvisited indices valid.
		// Entries are not null-checked here, unlike in paintEffects.
		for (int i = effects.size() - 1; i >= 0; i--) {
			Sprite effect = effects.get(i);
			effect.update();
			if (effect.isDone()) {
				effects.remove(effect);
			}
		}
	}

	protected void updatePhase4() {
	}

	protected void updatePlaying() {
		// The map updates first, so mine and every sprite move against this frame's blocks.
		map.update(stage, frameCount);
		SyncList<Layer> blocks = map.getEntities();
		mine.update(blocks);
		int size = sprites.size();
		for (int i = size - 1; i >= 0; i--) {
			GameEntity entity = sprites.get(i);
			if (entity != null) {
				entity.update(blocks);
				// For a group sprite, each child that touches mine makes mine collide with that
				// child.
				if (entity instanceof WidgetGroup) {
					WidgetGroup group = (WidgetGroup) entity;
					for (int j = group.children.size() - 1; j >= 0; j--) {
						GameEntity part = group.children.get(j);
						if (part != null && mine.isColliding(part)) {
							mine.collideWith(part);
						}
					}
				}
				WidgetGroup mineGroup = mine;
				if (mineGroup instanceof WidgetGroup) {
					// Each child of mine that touches the sprite makes the sprite collide with
					// that child.
					for (int j = mineGroup.children.size() - 1; j >= 0; j--) {
						GameEntity part = mine.children.get(j);
						if (part != null && entity.isColliding(part)) {
							entity.collideWith(part);
						}
					}
				}
				if (entity.isDead()) {
					entity.finalize();
					// Setting i to the entity's current index means the loop's i-- lands on the
					// entry before it, even if the list changed during the update.
					i = sprites.indexOf(entity);
					sprites.remove(entity);
				} else {
					// Collision with mine as a whole is checked only for sprites still alive after
					// the update.
					if (entity.isColliding(mine)) {
						entity.collideWith(mine);
					}
					// the list may have changed while moving; continue from the entity's new index
					int newSize = sprites.size();
					if (size != newSize) {
						i = sprites.indexOf(entity);
						size = newSize;
					}
				}
			}
		}
		// Back and front sprites only move and are dropped when dead; they take no part in
		// collision checks.
		int backSize = backSprites.size();
		for (int i = backSize - 1; i >= 0; i--) {
			GameEntity entity = backSprites.get(i);
			if (entity != null) {
				entity.update(blocks);
				if (entity.isDead()) {
					i = backSprites.indexOf(entity);
					backSprites.remove(entity);
				} else {
					int newSize = backSprites.size();
					if (backSize != newSize) {
						i = backSprites.indexOf(entity);
						backSize = newSize;
					}
				}
			}
		}
		int frontSize = frontSprites.size();
		for (int i = frontSize - 1; i >= 0; i--) {
			GameEntity entity = frontSprites.get(i);
			if (entity != null) {
				entity.update(blocks);
				if (entity.isDead()) {
					i = frontSprites.indexOf(entity);
					frontSprites.remove(entity);
				} else {
					int newSize = frontSprites.size();
					if (frontSize != newSize) {
						i = frontSprites.indexOf(entity);
						frontSize = newSize;
					}
				}
			}
		}
	}

	protected void updatePhase5() {
	}

	protected void updateOpening() {
		// With no screens open the opening phase never ends; a closed screen is removed and the
		// game moves to phaseAfterOpening (1 unless set otherwise).
		if (eventManager.hasScreens()) {
			eventManager.update();
			if (eventManager.hasClosedScreen()) {
				eventManager.removeClosedScreens();
				setPhase(phaseAfterOpening);
			}
		}
	}

	protected void updateOtherPhase() {
	}

	@Override
	public void setAppId(String id) {
		super.setAppId(id);
		AppRegistry.setPreferences(getSettings());
		(directionPad = new DirectionPicker(10, getDrawHeight() - 10 - 150, 150)).setVisible(false);
		// This checks the device locale, while setLanguage checks the chosen language; either one
		// sets jkc, which the settings export skips.
		if (Locale.getDefault().getLanguage().equals("ja")) {
			setBooleanSetting("jkc", true);
			flushSettings();
		}
	}

	protected void setDirectionButtonVisible(boolean visible) {
		directionPad.setVisible(visible);
	}

	public void setMaxStage(int maxStage) {
		this.maxStage = maxStage;
	}

	public void setNextPhase(int nextPhase) {
		this.nextPhase = nextPhase;
	}

	public void setNextSubPhase(int nextSubPhase) {
		this.nextSubPhase = nextSubPhase;
	}

	public void setPaintEnemiesAfterMine(boolean paintEnemiesAfterMine) {
		this.paintEnemiesAfterMine = paintEnemiesAfterMine;
	}

	public void setPhase(int phase) {
		// frameCount restarts at 0 on every phase change, so phase timing and the shake cadence both
		// start over from this point.
		frameCount = 0;
		// Every phase change closes all screens and empties the enemy slots.
		eventManager.closeAll();
		clearEnemies();
		TextLabel button = pauseButton;
		if (button != null) {
			// The pause button shows only when usePauseButton is set and isPauseButtonPhase
			// accepts the phase, which by default is phase 2 alone.
			button.setVisible(usePauseButton && isPauseButtonPhase(phase));
			pauseButton.showPrimary();
		}
		// phaseChanged runs before the field is assigned, so a hook reading phase still sees the
		// old value.
		phaseChanged(phase);
		this.phase = phase;
	}

	public void setPhaseAfterOpening(int phaseAfterOpening) {
		this.phaseAfterOpening = phaseAfterOpening;
	}

	public final void setScreenShake(boolean shaking) {
		// true starts a horizontal, decaying shake of 15 pixels with no time limit, ending after
		// 30 frames; false stops and zeroes it.
		configureScreenShake(shaking, 0, -1, 15);
	}

	public void setSeries(int series) {
		setIntSetting("series", series);
		flushSettings();
	}

	public void setServer(String server) {
		this.server = server;
	}

	public void setSpecialOpeningDone(boolean done) {
	}

	public void setStage(int stage) {
		this.stage = stage;
	}

	public void setSubPhase(int subPhase) {
		// The sub-phase value is only passed to the hook and is not stored anywhere.
		subPhaseChanged(subPhase);
		frameCount = 0;
	}

	@Deprecated
	public void setTriggerToNextPhase(int nextPhase) {
		// Same effect as setNextPhase.
		this.nextPhase = nextPhase;
	}

	protected void setUsePauseButton(boolean usePauseButton) {
		this.usePauseButton = usePauseButton;
	}

	protected void setUseResetOnPausingButton(boolean useResetOnPausingButton) {
		this.useResetOnPausingButton = useResetOnPausingButton;
	}

	protected void updatePhase3() {
	}

	protected void updateReady() {
		if (eventManager.hasScreens()) {
			eventManager.update();
			if (eventManager.hasClosedScreen()) {
				eventManager.removeClosedScreens();
				setPhase(2);
			}
		}
	}

	@Override
	public void togglePause() {
		if (usePauseButton) {
			// Buttons are hidden when paused and laid out and shown otherwise; this runs before
			// super.togglePause(), so it sees the pause state from before that call.
			if (isPaused()) {
				for (int i = buttons.size() - 1; i >= 0; i--) {
					buttons.get(i).setVisible(false);
				}
			} else if (buttons.size() != 0) {
				// lay the buttons out in a row to the right of the pause button
				int x = pauseButton.getWidth() + 20;
				int size = buttons.size();
				for (int i = 0; i < size; i++) {
					TextLabel button = buttons.get(i);
					int width = button.getWidth();
					int y = button.getHeight() / 2 + 5;
					button.setPosition(width / 2 + x, y);
					button.setVisible(true);
					x += width + 20;
				}
			}
		}
		super.togglePause();
	}

	protected void updateTopEffects() {
		for (int i = topEffects.size() - 1; i >= 0; i--) {
			Sprite effect = topEffects.get(i);
			effect.update();
			if (effect.isDone()) {
				topEffects.remove(effect);
			}
		}
	}

	@Override
	public void onTouchBegin(MotionEvent event) {
		super.onTouchBegin(event);
		mousePressed(toWorldX(event.getX(), null), toWorldY(event.getY(), null), 0);
	}

	public final void configureScreenShake(boolean shaking, int type, int duration, int amplitude) {
		// Turning off zeroes offsets, duration and amplitude. Turning on keeps the current
		// offsets, and the first even frame overwrites them.
		if (!shaking) {
			shakeOffsetY = 0;
			shakeOffsetX = 0;
			shakeDuration = 0;
			shakeAmplitude = 0;
		} else {
			shakeDuration = duration;
			shakeAmplitude = amplitude;
		}
		screenShaking = shaking;
		// The type is stored even when turning off, where it has no effect.
		shakeType = type;
	}

	@Override
	public void onTouchEnd(MotionEvent event) {
		super.onTouchEnd(event);
		mouseReleased(toWorldX(event.getX(), null), toWorldY(event.getY(), null), 0);
	}

	protected boolean isPauseButtonPhase(int phase) {
		return phase == 2;
	}

	@Override
	public void onSetup() {
		super.onSetup();
		shakeOffsetY = 0;
		shakeOffsetX = 0;
		shakeAmplitude = 0;
		shakeDuration = 0;
		screenShaking = false;
		HomeStack newPauseButton = getNewPauseButton();
		pauseButton = newPauseButton;
		// Placed at the top-left with a 5-pixel margin, offset by half its size as togglePause
		// does for the buttons beside it.
		newPauseButton.setPosition(newPauseButton.getWidth() / 2 + 5, pauseButton.getHeight() / 2 + 5);
		pauseButton.setVisible(false);
		addActor(pauseButton);
		// run_count goes up by one on each setup and is written out at once.
		setIntSetting("run_count", getIntSetting("run_count", 0) + 1);
		flushSettings();
		long checkedAt = getLongSetting("p_ck", 0L);
		// If reset recorded a p_ck time and more days than AppRegistry.getConfig().nextRange(2, 4)
		// (times 86,400,000 ms per day) have passed since then, the scene switches to phase
		// -10000, which onUpdate and onDraw send to the OtherPhase hooks.
		if (checkedAt != 0L
				&& AppRegistry.getConfig().nextRange(2, 4) * 24 * 60 * 60 * 1000 < new Clock().getTime() - checkedAt) {
			setPhase(-10000);
		}
	}
}
