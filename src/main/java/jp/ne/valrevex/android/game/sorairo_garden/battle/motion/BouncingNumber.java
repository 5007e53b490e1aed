/*
 * Shows an integer as a row of digit sprites that hop up one after another and settle, then holds
 * briefly before reporting itself finished. loadDigitImages must run first: it fills a static
 * table of three digit sprite sets, and the constructor picks its set from that table by type.
 * Each update moves the bounce along until every digit is down, then counts a short hold. draw
 * lays the digits out around x, using the heights that update wrote into digitYs.
 */
package jp.ne.valrevex.android.game.sorairo_garden.battle.motion;

import app.game.view.BitmapCache;
import app.game.view.CanvasPainter;
import app.game.view.ColorMapFilter;
import app.game.view.DigitUtils;
import app.game.view.MathUtils;
import app.game.view.Sprite;
import app.game.view.SpriteUtils;
import app.game.view.Truncator;

import jp.ne.valrevex.android.game.sorairo_garden.R;

public class BouncingNumber {
  /**
   * Indexed by type, then by digit value; null until loadDigitImages runs.
   */
  private static Sprite[][] digitImages;

  private boolean finished;

  private boolean landed;

  private final int x;

  private final int baseY;

  private final int digitCount;

  private final Sprite[] digits;

  private final int[] digitYs;

  private int frame;

  private int[] xPositions;

  private int[] yPositions;

  public BouncingNumber(int aX, int aY, int aNumber) {
    // The short form picks set 0 for zero or negative numbers and set 1 for positive ones; the
    // main constructor then drops the sign.
    this(aX, aY, aNumber, aNumber <= 0 ? 0 : 1);
  }

  public BouncingNumber(int aX, int aY, int aNumber, int aType) {
    x = aX;
    baseY = aY;
    int number = MathUtils.absInt(aNumber);
    digitCount = DigitUtils.digitCount(number);
    digits = new Sprite[digitCount];
    digitYs = new int[digitCount];

    Sprite[] images = digitImages[aType];
    // Digits are peeled off the low end, so digits holds them least significant first: 352 gives
    // 2, 5, 3. Every digitYs entry starts on the base line.
    for (int i = digitCount - 1; i >= 0; i--) {
      digits[digitCount - i - 1] = images[number % 10];
      number = number / 10;
      digitYs[i] = aY;
    }
    xPositions = new int[digitCount];
    yPositions = new int[digitCount];
  }

  public static void loadDigitImages() {
    // Loading happens once; later calls keep the existing table.
    if (digitImages != null) {
      return;
    }
    Sprite[][] images = BitmapCache.getInstance().splitSprites(R.raw.vol_number, 0, 0, 38, 38);

    Sprite[] redDigits = images[0];
    digitImages = new Sprite[3][];
    digitImages[0] = redDigits;
    digitImages[1] = new Sprite[redDigits.length];
    digitImages[2] = new Sprite[redDigits.length];

    // Sets 1 and 2 are filtered copies of set 0, one sprite per digit.
    ColorMapFilter cyanMapper = new ColorMapFilter(2, 1, 0);
    ColorMapFilter greenMapper = new ColorMapFilter(0, 1, 0);

    for (int i = 0; i < redDigits.length; i++) {
      digitImages[1][i] = SpriteUtils.applyFilter(redDigits[i], cyanMapper);
      digitImages[2][i] = SpriteUtils.applyFilter(redDigits[i], greenMapper);
    }
  }

  public boolean isFinished() {
    return finished;
  }

  public void update() {
    // After landing, frame becomes a hold counter: finished turns true on the 17th update after
    // landing.
    if (landed) {
      frame++;
      if (16 < frame) {
        finished = true;
      }
      return;
    }

    boolean allLanded = true;
    for (int i = digits.length - 1; i >= 0; i--) {
      // Parabolic bounce height, each digit starting 4 frames after the previous one
      double bounceHeight = (frame - i * 4 - 16d) * -0.3d * (frame - i * 4 - 16d) + 76.8d;
      // For loop index i, the height is about zero at frames 4i and 4i + 32 and peaks at 76.8 at
      // frame 4i + 16. Outside that window it is negative, so that digit keeps its last y.
      if (bounceHeight < 0) {
        continue;
      }
      // Loop index 0 writes the last slot, which holds the most significant, leftmost digit, so
      // the hop runs from the left digit toward the ones digit.
      digitYs[digits.length - 1 - i] = Truncator.truncate(baseY - bounceHeight);
      if (0 <= bounceHeight) {
        allLanded = false;
      }
    }

    // The number counts as landed only when no digit has a non-negative height; frame then
    // restarts for the hold.
    if (allLanded) {
      landed = true;
      frame = 0;
    } else {
      frame++;
    }
  }

  public void draw(CanvasPainter aPainter) {
    // Digits overlap by 5 pixels. With three 38-pixel sprites, margin is 33 and halfWidth is 16,
    // which places them at x + 16, x - 17 and x - 50, with the ones digit rightmost.
    int margin = digits[0].getWidth() - 5;
    int halfWidth = (digitCount * margin) / 2 - margin;
    for (int i = digits.length - 1; i >= 0; i--) {
      if (landed || frame - (i - digits.length - 1) * 2 >= 0) {
        xPositions[i] = x + halfWidth - margin * i;
        yPositions[i] = digitYs[i] - 10;
        aPainter.drawImage(digits[i], xPositions[i], yPositions[i]);
      }
    }

  }

}
