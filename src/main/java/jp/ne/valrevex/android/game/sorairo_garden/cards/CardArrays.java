/*
 * Copies cards and plays between arrays and SyncList containers, keeping element order. Card's
 * filter, shuffle and except helpers load an array into a list with addCards, edit the list, then
 * turn it back into an array with toCardArray.
 */
package jp.ne.valrevex.android.game.sorairo_garden.cards;

import app.game.view.SyncList;

public final class CardArrays {

    /**
     * Appends in index order after whatever dest already holds, null entries included.
     */
    public static void addCards(Card[] source, SyncList<Card> dest) {
        for (int i = 0; i < source.length; i++) {
            dest.add(source[i]);
        }
    }

    public static void addPlays(Play[] source, SyncList<Play> dest) {
        for (int i = 0; i < source.length; i++) {
            dest.add(source[i]);
        }
    }

    public static void appendAll(SyncList source, SyncList dest) {
        int size = source.size();
        for (int i = 0; i < size; i++) {
            dest.add(source.get(i));
        }
    }

    public static Play[] toPlayArray(SyncList<Play> list) {
        int size = list.size();
        Play[] result = new Play[size];
        // Filling from size - 1 downward still puts list element i at index i; an empty list gives
        // a zero-length array.
        for (int i = size - 1; i >= 0; i--) {
            result[i] = list.get(i);
        }
        return result;
    }

    /**
     * Same index mapping as toPlayArray, so list order is kept in the result.
     */
    public static Card[] toCardArray(SyncList<Card> list) {
        int size = list.size();
        Card[] result = new Card[size];
        for (int i = size - 1; i >= 0; i--) {
            result[i] = list.get(i);
        }
        return result;
    }

}
