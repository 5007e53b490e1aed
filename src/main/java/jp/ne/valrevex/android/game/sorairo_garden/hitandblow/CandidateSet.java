/*
 * Keeps every possible hit-and-blow answer and narrows the set from feedback. The constructor
 * enumerates all candidates once. prune and pruneLimited drop those whose hits and blows against a
 * guess differ from the reported feedback, remove drops one sequence by value, and pickRandom
 * draws from what is left.
 */
package jp.ne.valrevex.android.game.sorairo_garden.hitandblow;

import app.game.view.SyncList;

public class CandidateSet {
	private SyncList<int[]> candidates = new SyncList<>();

	public CandidateSet() {
		enumerateCandidates(candidates);
	}

	/**
	 * Checks indices 0 through upto inclusive; the enumerator passes the current position, so only
	 * digits placed at or before it count.
	 */
	private final boolean containsDigit(int[] digits, int target, int upto) {
		for (int i = 0; i < digits.length && i <= upto; i++) {
			if (digits[i] == target) {
				return true;
			}
		}
		return false;
	}

	// Backtracking enumeration of every 4-digit sequence without repeated digits.
	private final void enumerateCandidates(SyncList<int[]> list) {
		// Each position starts at -1 and only moves to a larger unused digit, so sequences come
		// out in lexicographic order. The first is 0123, the last is 9876, and there are 10 × 9 ×
		// 8 × 7 = 5040 in all.
		int[] digits = new int[4];
		for (int i = 0; i < 4; i++) {
			digits[i] = -1;
		}
		int pos = 0;
		while (0 <= pos) {
			int d;
			for (d = 0; d < 10; d++) {
				if (containsDigit(digits, d, pos)) continue;
				if (d <= digits[pos]) {
					continue;
				}
				digits[pos] = d;
				if (pos == 3) {
					// Copied because digits keeps changing while the list keeps the array.
					int[] gen = new int[4];
					for (int j = 0; j < 4; j++) {
						gen[j] = digits[j];
					}
					list.add(gen);
				} else {
					pos++;
					digits[pos] = -1;
					break;
				}
			}
			// d reaches 10 only when no larger digit fits this position, so the search backtracks;
			// leaving position 0 ends the loop.
			if (d == 10) {
				pos--;
			}
		}
		return ;
	}

	public int size() {
		return candidates.size();
	}

	public int[] pickRandom() {
		int n = size();
		int idx = Colors.random.nextInt(n);
		return candidates.get(idx);
	}

	/**
	 * Compares element by element and removes only the first matching candidate; if none matches,
	 * nothing happens.
	 */
	public void remove(int[] target) {
		for (int i=0; i<candidates.size(); i++) {
			int[] c = candidates.get(i);
			if (c.length != target.length) {
				continue;
			}
			int j;
			for (j = 0; j < c.length; j++) {
				if (c[j] != target[j]) {
					break;
				}
			}
			if (j == c.length) {
				candidates.remove(c);
				return;
			}
		}
	}

	public void prune(int[] guess, int hit, int blow) {
		pruneLimited(guess, hit, blow, -1);
	}

	public void pruneLimited(int[] guess, int hit, int blow, int maxSize) {
		HitBlowJudge hab = new HitBlowJudge();
		SyncList<int[]> removed = new SyncList<>();
		// Iterates backwards so that removing the current candidate never shifts one still to be
		// visited. Each candidate is treated as the answer and judged against the guess.
		for (int i = candidates.size() - 1; 0 <= i; i--) {
			int[] c = candidates.get(i);
			HitBlowResult r = hab.countHitsAndBlows(c, guess);
			if (r.getHits() != hit || r.getBlows() != blow) {
				candidates.remove(c);
				removed.add(c);
			}
		}
		// -1 means no limit; nothing is restored when no more than maxSize were removed.
		if (maxSize == -1 || maxSize >= removed.size()) {
			return;
		}
		// Put random removed candidates back so that only maxSize of them stay removed.
		int size = removed.size();
		for (int i=0; i<size-maxSize; i++) {
			int idx = Colors.random.nextInt(removed.size());
			candidates.add(removed.removeAt(idx));
		}
		return;
	}
}
