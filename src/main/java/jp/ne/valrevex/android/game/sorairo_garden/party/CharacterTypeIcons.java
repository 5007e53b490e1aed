/*
 * Loads the class icon sheets for on-screen and save-screen use and keeps recolored copies that
 * callers read. loadIcons cuts one 48x48 sheet and one 36x36 sheet, giving each type the row at
 * its ordinal. tintIcons recolors both sets with face, body and eye colors into separate maps. The
 * getters only read those recolored maps, so loadIcons and then tintIcons must run before any icon
 * is requested.
 */
package jp.ne.valrevex.android.game.sorairo_garden.party;

import app.game.view.ArgbColor;
import app.game.view.BitmapCache;
import app.game.view.Sprite;
import app.game.view.SpriteUtils;
import app.game.view.SyncMap;

import jp.ne.valrevex.android.game.sorairo_garden.R;

public final class CharacterTypeIcons {
	private static SyncMap<CharacterType, Sprite> typeIcons;
	private static SyncMap<CharacterType, Sprite> saveTypeIcons;
	private static SyncMap<CharacterType, Sprite> tintedTypeIcons;
	private static SyncMap<CharacterType, Sprite> tintedSaveTypeIcons;
	
	/**
	 * アイコンを戻す
	 * @param _type タイプ
	 * @return アイコン
	 */
	public static Sprite getTypeIcon(final CharacterType _type) {
		return tintedTypeIcons.get(_type);
	}
	public static Sprite getSaveTypeIcon(final CharacterType _type) {
		return tintedSaveTypeIcons.get(_type);
	}
	
	/**
	 * クラスアイコンのロードを行う
	 */
	public static void loadIcons() {
		BitmapCache cache = BitmapCache.getInstance();
		// With one column and one row per type, sprites[i][0] is the icon for the type whose
		// ordinal is i, which assumes the sheet follows enum order.
		Sprite[][] sprites = cache.buildSprites(R.raw.vol_characters_type, 0, 0, 48, 48, 1, CharacterType.COUNT, null);
		typeIcons = new SyncMap<CharacterType, Sprite>();
		CharacterType[] types = CharacterType.values();
		for(int i = 0; i < types.length; i++){
			typeIcons.put(types[i], sprites[i][0]);
		}
		// 保存用
		sprites = cache.buildSprites(R.raw.vol_characters_type_for_save, 0, 0, 36, 36, 1, CharacterType.COUNT, null);
		saveTypeIcons = new SyncMap<CharacterType, Sprite>();
		for(int i = 0; i < types.length; i++){
			saveTypeIcons.put(types[i], sprites[i][0]);
		}
	}
	
	/**
	 * クラスアイコンを染色する
	 * @param _faceColor 顔の色
	 * @param _bodyColor 身体の色
	 * @param _eyeColor 目の色
	 */
	public static void tintIcons(final ArgbColor _faceColor,
			final ArgbColor _bodyColor, final ArgbColor _eyeColor) {
		applyTint(_faceColor, _bodyColor, _eyeColor, false);
		applyTint(_faceColor, _bodyColor, _eyeColor, true);
	}
	
	/**
	 * カラー適用を行う
	 * @param _faceColor 顔の色
	 * @param _bodyColor 身体の色
	 * @param _eyeColor 目の色
	 * @param _forSaved セーブ用かどうか
	 */
	private static void applyTint(final ArgbColor _faceColor, final ArgbColor _bodyColor, final ArgbColor _eyeColor,
			final boolean _forSaved) {
		SyncMap<CharacterType, Sprite> src = _forSaved? saveTypeIcons : typeIcons;
		SyncMap<CharacterType, Sprite> dst = _forSaved? tintedSaveTypeIcons : tintedTypeIcons;
		// キャッシュを開放しておく
		if(dst == null) {
			dst = new SyncMap<CharacterType, Sprite>();
			if(_forSaved) {
				tintedSaveTypeIcons = dst;
			}else {
				tintedTypeIcons = dst;
			}
		}else {
			Object[] keys = dst.keys();
			for (int i = 0; i < keys.length; i++) {
				CharacterType type = (CharacterType)keys[i];
				Sprite sprite = dst.get(type);
				sprite.releaseIfUncached();
			}
			dst.clear();
		}
		Object[] keys = src.keys();
		// These keys pair by position with changedColors: face, body, then eye. The body key is
		// always blue because these icons get no color filter, unlike the enemy-side character
		// frames.
		ArgbColor[] colors = new ArgbColor[] {
				new ArgbColor(255, 255, 120), new ArgbColor(0, 0, 255),
				new ArgbColor(1, 1, 1),
		};
		ArgbColor[] changedColors = new ArgbColor[] {
				_faceColor, _bodyColor, _eyeColor
		};
		for (int i = 0; i < keys.length; i++) {
			CharacterType type = (CharacterType)keys[i];
			Sprite src2 = src.get(type);
			Sprite changedImage = SpriteUtils.getChangedImage(src2, colors, changedColors, VoltageColors.palette);
			dst.put(type, changedImage);
		}
	}
}
