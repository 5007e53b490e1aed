package app.game.view;

import d.a.a.util.XorShiftRandom;

/** Random integer helpers. */
public class RandomHelper {
    protected XorShiftRandom random;

    public RandomHelper() {
        random = new XorShiftRandom();
    }
    public RandomHelper(int randomSeed) {
        random = new XorShiftRandom(randomSeed);
    }
    /** @return value below max, or 0 if max <= 0. */
    public int nextInt(int max) {
        // Java's % keeps the sign of the dividend, so this is in range only if nextRandom is
        // non-negative.
        return max <= 0 ? 0 : (int) (random.nextRandom() % max);
    }
    /** @return value from min below max, or 0 if max <= min. */
    public int nextRange(int min, int max) {
        return max <= min ? 0 : (int) (min + random.nextRandom() % (max - min));
    }
    /** @return signed value around zero, or 0 if max <= 0. */
    public int nextSigned(int max) {
        // Spans 2*max-1 values: max 3 gives -2 through 2 for non-negative nextRandom values.
        return max <= 0 ? 0 : (int) (random.nextRandom() % (2 * max - 1) - max + 1);

    }
}
