/*
 * Computer opponent for hit and blow. It holds a secret answer drawn from a fresh candidate set,
 * judges the player's guesses against it, and picks its own guesses from the same set, which
 * learnFromFeedback narrows more or less strictly by level.
 */
package jp.ne.valrevex.android.game.sorairo_garden.hitandblow;

public class HitAndBlowCpu {
	private CandidateSet solver;
	private int[] answer;
	private int level;

	public HitAndBlowCpu() {
		this(1);
	}

	public HitAndBlowCpu(int level) {
		solver = new CandidateSet();
		this.level = level;
		answer = pickGuess();
	}

	public HitBlowResult judge(int[] guess) {
		return new HitBlowJudge().countHitsAndBlows(answer, guess);
	}

	public int getLevel() {
		return level;
	}

	public int[] getAnswer() {
		return (answer == null) ? null : answer.clone();
	}

	public int[] pickGuess() {
		return solver.pickRandom();
	}

	/**
	 * Levels 0 and 1 keep at most 400 or 800 inconsistent candidates removed per feedback, level 2
	 * removes them all, and any other level prunes nothing. The guess itself is removed afterwards
	 * so it cannot be picked again.
	 */
	public void learnFromFeedback(int[] guess, HitBlowResult result) {
		switch (level) {
			case 0:
				solver.pruneLimited(guess, result.getHits(), result.getBlows(), 400);
				break;
			case 1:
				solver.pruneLimited(guess, result.getHits(), result.getBlows(), 800);
				break;
			case 2:
				solver.prune(guess, result.getHits(), result.getBlows());
				break;
		}
		solver.remove(guess);
	}
}
