/*
 * Mutable holder that pairs a difficulty level with an enabled flag, and both constructors leave
 * the flag true.
 */
package jp.ne.valrevex.android.game.sorairo_garden.ui;

public class DifficultySetting {
    public enum Difficulty {
        EASY,
        NORMAL,
        HARD,
        SPECIAL
    }

    private Difficulty difficulty;
    private boolean enabled;

    public Difficulty getDifficulty() {
        return difficulty;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDifficulty(Difficulty difficulty) {
        this.difficulty = difficulty;
    }

    /**
     * With no argument the setting starts at EASY.
     */
    public DifficultySetting() {
        this(Difficulty.EASY);
    }

    /**
     * The given value is stored through the setter as is, null included, and enabled always starts
     * true here.
     */
    public DifficultySetting(Difficulty difficulty) {
        setDifficulty(difficulty);
        setEnabled(true);
    }
}
