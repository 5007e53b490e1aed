/*
 * Loads the character sprite sheet once and makes recolored copies for each side. loadSprites cuts
 * the sheet into rows of 64x64 frames keyed by row index. It also builds an enemy-side set by
 * applying a color filter and flipping each frame. tintSprites then recolors either set with
 * chosen face, body and eye colors into a separate map, which getSprites reads. The calls must
 * come in that order: loadSprites, then tintSprites for a side, then getSprites for that side,
 * since each step reads maps created by the one before.
 */
package jp.ne.valrevex.android.game.sorairo_garden.party;

import app.game.view.ArgbColor;
import app.game.view.BitmapCache;
import app.game.view.ColorMapFilter;
import app.game.view.Sprite;
import app.game.view.SpriteUtils;
import app.game.view.SyncMap;

import jp.ne.valrevex.android.game.sorairo_garden.R;

public class CharacterSprites {
	public static final int TYPE_COUNT = CharacterType.COUNT;
	private static SyncMap<Integer, Sprite[]> normalSprites;	// 加工前
	private static SyncMap<Integer, Sprite[]> tintedSprites;	// 加工後
	private static SyncMap<Integer, Sprite[]> dyedSprites;		// 加工前の画像を染色したもの
	private static SyncMap<Integer, Sprite[]> dyedTintedSprites;	// 加工後の画像を染色したもの
	
	/**
	 * Spriteを戻す
	 * @param _index 番号
	 * @param _playerSide プレイヤー側のスプライトならtrue
	 * @return スプライト配列
	 */
	public static Sprite[] getSprites(final int _index, boolean _playerSide) {
		// The player side reads the dyed copies of the unfiltered frames, and the other side reads
		// the dyed copies of the filtered, flipped frames.
		return (_playerSide ? dyedSprites : dyedTintedSprites).get(_index);
	}

	/**
	 * キャラクター画像のロードを行う
	 */
	public static void loadSprites(){
		BitmapCache cache = BitmapCache.getInstance();
		Sprite[][] spriteLines = cache.splitSprites(R.raw.vol_characters, 0, 0, 64, 64);
		normalSprites = new SyncMap<Integer, Sprite[]>();
		for(int i = 0; i < spriteLines.length; i++){
			normalSprites.put(Integer.valueOf(i), spriteLines[i]);
		}
		tintedSprites = new SyncMap<Integer, Sprite[]>();
		//　スプライト色加工と反転
		ColorMapFilter f = new ColorMapFilter(0xff0000ff, 0xffff6600);
		for(int i = 0; i < spriteLines.length; i++){
			Sprite[] copyLine = SpriteUtils.applyFilterAll(spriteLines[i], f);
			for(int j = 0; j < copyLine.length; j++){
				Sprite sprite = copyLine[j];
				copyLine[j] = SpriteUtils.flip(sprite, 0);
			}
			tintedSprites.put(Integer.valueOf(i), copyLine);
		}
	}
	
	/**
	 * キャラクター画像を染色する
	 * <p>
	 * @param _faceColor 顔の色
	 * @param _bodyColor 身体の色
	 * @param _eyeColor 目の色
	 * @param _playerSide プレイヤー側の画像かどうか
	 */
	public static void tintSprites(final ArgbColor _faceColor,
			final ArgbColor _bodyColor, final ArgbColor _eyeColor, final boolean _playerSide) {
		SyncMap<Integer, Sprite[]> src = _playerSide? normalSprites : tintedSprites;
		SyncMap<Integer, Sprite[]> dst = _playerSide? dyedSprites : dyedTintedSprites;
		// 一応、キャッシュを開放しておく
		if(dst == null) {
			dst = new SyncMap<Integer, Sprite[]>();
			if(_playerSide) {
				dyedSprites = dst;
			}else {
				dyedTintedSprites = dst;
			}
		}else {
			Object[] keys = dst.keys();
			for (int i = 0; i < keys.length; i++) {
				Sprite[] src2 = dst.get((Integer)keys[i]);
				for (int j = 0; j < src2.length; j++) {
					Sprite s = src2[j];
					s.releaseIfUncached();
				}
			}
			dst.clear();
		}
		Object[] keys = src.keys();
		final ArgbColor bodyKey = _playerSide ? new ArgbColor(0, 0, 255) : new ArgbColor(0xffff6600);
		ArgbColor[] colors = new ArgbColor[] {
				new ArgbColor(255, 255, 120), bodyKey,
				new ArgbColor(1, 1, 1),
		};
		ArgbColor[] changedColors = new ArgbColor[] {
				_faceColor, _bodyColor,_eyeColor
		};
		for (int i = 0; i < keys.length; i++) {
			Integer key = (Integer)keys[i];
			Sprite[] src2 = src.get(key);
			Sprite[]changedImages = SpriteUtils.getChangedImages(src2, 
					colors, changedColors, VoltageColors.palette);
			dst.put(key, changedImages);
		}
	}
}
