/*
 * Draws a combatant's battle sprite with optional overlays and maps character names and jobs to
 * numeric ids, sprite rows, skills and job labels. drawCharacter reads the combatant's image index
 * from its stats and passes it through getSpriteIndex to pick a row in one of two item sheets. It
 * then decides from the index and the job whether to add a face and an accessory. The sprite
 * sheets are static caches, loaded lazily on the first draw that needs them and shared by every
 * later call. Every id findCharacterId returns is one that getSpriteIndex maps to a row.
 */
package jp.ne.valrevex.android.game.sorairo_garden.party;

import app.game.view.AppRegistry;
import app.game.view.BitmapCache;
import app.game.view.CanvasPainter;
import app.game.view.Sprite;
import app.game.view.StringResolver;
import app.game.view.SyncList;

public final class CharacterHelper {
	/**
	 * Draws the body, then overlays for item, face and assassin accessory, all centred at (cx, cy)
	 * with the given alpha; each sprite's alpha is reset to 255 afterwards because the sprites are
	 * shared.
	 */
	public static void drawCharacter(CanvasPainter p, Combatant c, TurnManager tm, int pose, int alpha, int cx, int cy) {
		// キャラクター本体の描画
		Sprite[] array = tm.getSprites(c);
		// pose indexes the combatant's sprite array and is not range-checked, so it must be a
		// valid frame for every sheet used below.
		array[pose].setAlpha(alpha);
		// The 64-pixel cell is centred on (cx, cy); for example, cx = 100 and cy = 80 give a
		// top-left corner of (68, 48), which all overlays reuse.
		int x = cx - 64/2;
		int y = cy - 64/2;
		p.drawImage(array[pose], x, y);
		array[pose].setAlpha(255);

		// 隠れているときは描画しない	
		if (c.isHidden()) {
			// A hidden combatant gets only its body; the item, face and accessory overlays are all
			// skipped.
			return; // image is hidden
		}
		// アイテム画像の描画
		int imageIndex = c.getStats().getImageIndex();
		// -1 means no character image, so there is no item overlay. The accessory check further
		// down still runs for assassins.
		if (imageIndex != -1) {
			int spriteIndex = getSpriteIndex(imageIndex);
			if (spriteIndex != -1) {
				// Both item sheets are loaded together, so a null itemImages also means
				// itemImages2 is unset.
				if (itemImages == null) {
					itemImages = BitmapCache.getInstance().splitSpritesByName("vol_characters_item.png", 0, 0, 64, 64);
					itemImages2 = BitmapCache.getInstance().splitSpritesByName("vol_characters_item2.png", 0, 0, 64, 64);
				}
				Sprite[][] images;
				// Ids up to 27 use the first sheet and 28 and above use the second. getSpriteIndex
				// restarts at row 0 for 28, so id 30 is row 2 of the second sheet, while id 15 is
				// row 2 of the first.
				if (imageIndex <= 27) {
					images = itemImages;
				} else {
					images = itemImages2;
				}
				images[spriteIndex][pose].setAlpha(alpha);
				// The first flag flips the overlay for combatants not on the player side, matching
				// the mirrored body; the second flag is always false.
				p.drawFlippedImage(images[spriteIndex][pose], x, y, !c.isPlayerSide(),false);
				images[spriteIndex][pose].setAlpha(255);
			}
		}
		
		// 顔画像の描画
		if (imageIndex == 9) {
			if (faceImages == null) {
				faceImages = BitmapCache.getInstance().splitSpritesByName("vol_face.png", 0, 0, 64, 64);
			}
			int frameIndex;
			// Pose 5 uses frame 2 of the face row; every other pose uses frame 0.
			switch(pose) {
			case 5:
				frameIndex = 2;
				break;
			default:
				frameIndex = 0;
				break;
			}
			int faceX; 
			int faceY;
			// Per-pose pixel offsets move the face with the body; for example, pose 3 gives (4,
			// -2) and poses outside 1–5 give (0, 0).
			switch (pose) {
			case 1:
				faceX = 0;
				faceY = 3;
				break;
			case 2:
				faceX = 0;
				faceY = -2;
				break;
			case 3:
				faceX = 4;
				faceY = -2;
				break;
			case 4:
				faceX = 5;
				faceY = 3;
				break;
			case 5:
				faceX = 0;
				faceY = -2;
				break;
			default:
				faceX = faceY = 0;
				break;
			}
			// The horizontal offset is mirrored along with the flipped image, so pose 4 on the
			// opposing side gives (-5, 3).
			if (!c.isPlayerSide()) {
				faceX *= -1; 
			}
			// The face always comes from row 2 of the face sheet.
			faceImages[2][frameIndex].setAlpha(alpha);
			p.drawFlippedImage(faceImages[2][frameIndex], faceX + x, faceY + y, !c.isPlayerSide(), false);
			faceImages[2][frameIndex].setAlpha(255);
		}
		// Only the two assassin jobs get the accessory.
		if (c.getCurrentJob() != CharacterType.ASSASSIN_M && c.getCurrentJob() != CharacterType.ASSASSIN_F) {
			return; // not assassin
		}
		// findCharacterId returns 24, 30 and 31 for ASSASSIN_F and 27 for ASSASSIN_M, so those
		// named assassins are drawn without the accessory.
		if (imageIndex == 24 
				|| imageIndex == 27 
				|| imageIndex == 30 
				|| imageIndex == 31) {
			return; // これらのキャラにはアクセサリーを描画しない
		}
		if (accessoryImages == null) {
			// Only row 0 of the accessory sheet is kept, indexed by pose.
			accessoryImages = BitmapCache.getInstance().splitSpritesByName("vol_accessory.png", 0, 0, 64, 64)[0];
		}
		accessoryImages[pose].setAlpha(alpha);
		p.drawFlippedImage(accessoryImages[pose], x, y, !c.isPlayerSide(),false);
		accessoryImages[pose].setAlpha(255);
	}

	/**
	 * The four caches stay null until the first drawCharacter call that needs them.
	 */
	private static Sprite[][] itemImages;
	private static Sprite[][] itemImages2;
	private static Sprite[][] faceImages;
	private static Sprite[] accessoryImages;

	/**
	 * Matches name case-insensitively against either an English literal or the localized string
	 * for that job. It returns -1 when the job has no entries or no name matches, so "Danish"
	 * gives 8 with FIGHTER_M but -1 with KNIGHT_M. Inside a listed job, a null name throws when
	 * equalsIgnoreCase is called on it.
	 */
	public static int findCharacterId(String name, CharacterType type) {
		StringResolver r = AppRegistry.getPrimaryStrings();
		if (type == CharacterType.FIGHTER_M) {
			if (name.equalsIgnoreCase("Danish") 
					|| name.equalsIgnoreCase(r.getStringByName("vol_character1"))) {
				return 8;
			}
			if (name.equalsIgnoreCase("Galette") 
					|| name.equalsIgnoreCase(r.getStringByName("vol_character2"))) {
				return 9;
			}
		} else if (type == CharacterType.FIGHTER_F) {
			if (name.equalsIgnoreCase("Kolone") 
					|| name.equalsIgnoreCase(r.getStringByName("vol_character21"))) {
				return 29;
			}
		} else if (type == CharacterType.KNIGHT_M) {
			if (name.equalsIgnoreCase("Bannock") 
					|| name.equalsIgnoreCase(r.getStringByName("vol_character3"))) {
				return 10;
			}
			if (name.equalsIgnoreCase("Bruno") 
					|| name.equalsIgnoreCase(r.getStringByName("vol_character8"))) {
				return 15;
			}
			if (name.equalsIgnoreCase("Hernan") 
					|| name.equalsIgnoreCase(r.getStringByName("vol_character12"))) {
				return 19;
			}
			if (name.equalsIgnoreCase("Julio") 
					|| name.equalsIgnoreCase(r.getStringByName("vol_character22"))) {
				return 28;
			}
		} else if (type == CharacterType.ASSASSIN_M) {
			if (name.equalsIgnoreCase("Urbano") 
					|| name.equalsIgnoreCase(r.getStringByName("vol_character15"))) {
				return 22;
			}
			if (name.equalsIgnoreCase("Stefano") 
					|| name.equalsIgnoreCase(r.getStringByName("vol_character16"))) {
				return 23;
			}
			if (name.equalsIgnoreCase("Brandon") 
					|| name.equalsIgnoreCase(r.getStringByName("vol_character20"))) {
				return 27;
			}
		} else if (type == CharacterType.ASSASSIN_F) {
			if (name.equalsIgnoreCase("Malvina") 
					|| name.equalsIgnoreCase(r.getStringByName("vol_character17"))) {
				return 24;
			}
			if (name.equalsIgnoreCase("Roberta") 
					|| name.equalsIgnoreCase(r.getStringByName("vol_character24"))) {
				return 30;
			}
			if (name.equalsIgnoreCase("Nilda") 
					|| name.equalsIgnoreCase(r.getStringByName("vol_character_nilda"))) {
				return 31;
			}
		} else if (type == CharacterType.ARCHER_M) {
			if (name.equalsIgnoreCase("Leon") 
					|| name.equalsIgnoreCase(r.getStringByName("vol_character6"))) {
				return 13;
			}
		} else if (type == CharacterType.ARCHER_F) {
			if (name.equalsIgnoreCase("Alta") 
					|| name.equalsIgnoreCase(r.getStringByName("vol_character7"))) {
				return 14;
			}
		} else if (type == CharacterType.HEALER_M) {
			if (name.equalsIgnoreCase("Aaron") 
					|| name.equalsIgnoreCase(r.getStringByName("vol_character11"))) {
				return 18;
			}
		} else if (type == CharacterType.HEALER_F) {
			if (name.equalsIgnoreCase("Isadora") 
					|| name.equalsIgnoreCase(r.getStringByName("vol_character5"))) {
				return 12;
			}
		} else if (type == CharacterType.SORCERER_M) {
			if (name.equalsIgnoreCase("Flavio") 
					|| name.equalsIgnoreCase(r.getStringByName("vol_character9"))) {
				return 16;
			}
			if (name.equalsIgnoreCase("Pepito") 
					|| name.equalsIgnoreCase(r.getStringByName("vol_character10"))) {
				return 17;
			}
			if (name.equalsIgnoreCase("Camilo") 
					|| name.equalsIgnoreCase(r.getStringByName("vol_character13"))) {
				return 20;
			}
			if (name.equalsIgnoreCase("Jorge") 
					|| name.equalsIgnoreCase(r.getStringByName("vol_character14"))) {
				return 21;
			}
			if (name.equalsIgnoreCase("Celedonio") 
					|| name.equalsIgnoreCase(r.getStringByName("vol_character19"))) {
				return 26;
			}
		} else if (type == CharacterType.SORCERER_F) {
			if (name.equalsIgnoreCase("Perpetua") 
					|| name.equalsIgnoreCase(r.getStringByName("vol_character18"))) {
				return 25;
			}
		} else if (type == CharacterType.CHEER_F) {
			if (name.equalsIgnoreCase("Sally") 
					|| name.equalsIgnoreCase(r.getStringByName("vol_character4"))) {
				return 11;
			}
			if (name.equalsIgnoreCase("Eugenie") 
					|| name.equalsIgnoreCase(r.getStringByName("vol_character26"))) {
				return 35;
			}
		}
		return -1;
	}
	
	/**
	 * Maps an image id to a row within an item sheet. Ids 8–27 take rows 0–19 of the first sheet,
	 * each row once and not in id order (for example 11→3, 16→4, 9→18). Ids 28–35 take rows 0–7 of
	 * the second sheet. Any other id gives -1, which drawCharacter treats as no item overlay.
	 */
	public static int getSpriteIndex(int imageIndex) {
		if (imageIndex == 8) {
			return 0;
		} else if (imageIndex == 10) {
			return 1;
		} else if (imageIndex == 15) {
			return 2;
		} else if (imageIndex == 16) {
			return 4;
		} else if (imageIndex == 11) {
			return 3;
		} else if (imageIndex == 17) {
			return 6;
		} else if (imageIndex == 12) {
			return 7;
		} else if (imageIndex == 18) {
			return 8;
		} else if (imageIndex == 13) {
			return 10;
		} else if (imageIndex == 14) {
			return 9;
		} else if (imageIndex == 19) {
			return 11;
		} else if (imageIndex == 20) {
			return 12;
		} else if (imageIndex == 21) {
			return 13;
		} else if (imageIndex == 22) {
			return 14;
		} else if (imageIndex == 23) {
			return 15;
		} else if (imageIndex == 24) {
			return 16;
		} else if (imageIndex == 25) {
			return 17;
		} else if (imageIndex == 26) {
			return 5;
		} else if (imageIndex == 9) {
			return 18;
		} else if (imageIndex == 27) {
			return 19;
		} else if (imageIndex == 28) {
			return 0;
		} else if (imageIndex == 29) {
			return 1;
		} else if (imageIndex == 30) {
			return 2;
		} else if (imageIndex == 31) {
			return 3;
		} else if (imageIndex == 32) {
			return 4;
		} else if (imageIndex == 33) {
			return 5;
		} else if (imageIndex == 34) {
			return 6;
		} else if (imageIndex == 35) {
			return 7;
		}
		return -1;
	}
	
	/**
	 * Starts from six job skills and removes the one tied to the given job's family, so a listed
	 * job gets the other five. For example, ARCHER_M gets everything except ROUND_BOW. A job
	 * reaching the default branch keeps all six, and a null job throws at the enum switch.
	 */
	public static SkillType[] getSkillsFor(CharacterType job) {
		SyncList<SkillType> list = new SyncList<SkillType>();
		
		SkillType dualAction = SkillType.DOUBLE_ATTACK;
		list.add(dualAction);
		SkillType roundBow = SkillType.ROUND_BOW;
		list.add(roundBow);
		SkillType magicFocus = SkillType.MAGIC_FOCUS;
		list.add(magicFocus);
		SkillType trueCritical = SkillType.TRUE_CRITICAL;
		list.add(trueCritical);
		SkillType antiHealing = SkillType.ANTI_HEALING;
		list.add(antiHealing);
		SkillType highTempo = SkillType.HIGH_TEMPO;
		list.add(highTempo);
		switch (job) {
		case FIGHTER_F:
		case FIGHTER_M:
		case KNIGHT_F:
		case KNIGHT_M:
			list.remove(dualAction);
			break;
		case ARCHER_F:
		case ARCHER_M:
			list.remove(roundBow);
			break;
		case ASSASSIN_F:
		case ASSASSIN_M:
			list.remove(trueCritical);
			break;
		case HEALER_F:
		case HEALER_M:
			list.remove(antiHealing);
			break;
		case SORCERER_F:
		case SORCERER_M:
			list.remove(magicFocus);
			break;
		case CHEER_F:
		case CHEER_M:
			list.remove(highTempo);
			break;
		default:
			break;
		}
		return ArrayConverter.toSkillArray(list);
	}
	
	/**
	 * The job's image name doubles as the resource name of its localized label.
	 */
	public static String getJobName(CharacterType ct) {
		StringResolver sr = AppRegistry.getPrimaryStrings();
		return sr.getStringByName(ct.getImageName());
	}
}
