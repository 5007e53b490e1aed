/*
 * Maps the server's string status codes to localized message and title texts. It also provides
 * string-joining helpers and per-group code arithmetic. getErrorMessage and getErrorTitle pick a
 * resource key by comparing the code against constants and literals, look it up in the secondary
 * string table, and fall back to the primary table when that result is empty. getBaseCode,
 * matchesCode and buildCodeArray share the same per-group arithmetic, and StringTable calls
 * matchesCode to skip the base-code row.
 */
package jp.ne.valrevex.android.game.sorairo_garden.chat;

import app.game.view.AppRegistry;

public final class ErrorCodes {

	/**
	 * Codes are compared as strings with equals, so "-099" or " -99" would not match "-99".
	 */
	public static final String NO_ERROR	= "-99";
	public static final String ERROR_FATAL = "-14";
	public static final String ERROR_NO_DATA = "-8";
	public static final String ERROR_FULL_CLIENTS = "-11";
	public static final String ERROR_CONNECTION = "-10";
	public static final String ERROR_FULL_ROOM = "-12";
	public static final String ERROR_DISCONNECT = "-13";
	public static final String ERROR_DUP_LOGIN = "-15";
	public static final String ERROR_RANK_OUT	= "-1";
	public static final String ERROR_UNDER_RECORD	= "0";

	public static String getAltCode(final int groupIndex) {
		// 100 per group index plus 21. Group index 3 gives "321".
		return ""+(100 * groupIndex + 21);
	}

	public static String getBaseCode(final int groupIndex) {
		// 100 per group index plus 11. Group index 3 gives "311".
		return ""+(100 * groupIndex + 11);
	}

	/**
	 * An unknown code is looked up as a fatal error.
	 */
	public static String getErrorMessage(final String code) {
		// "-100" has a title key in getErrorTitle but no message key here, so it gets the fatal
		// message. A null code throws NullPointerException at the first equals.
		String key	= "ERROR_FATAL";
		if (code.equals(NO_ERROR)) {
			key	= "NO_ERROR";
		} else if (code.equals("-2")) {
			key	= "ERROR_CONNECT_DB";
		} else if (code.equals("-3")) {
			key	= "ERROR_CONNECT_CERT";
		} else if (code.equals("-4")) {
			key	= "ERROR_CERT_FAILED";
		} else if (code.equals("-5")) {
			key	= "ERROR_DUP_NAME";
		} else if (code.equals("-6")) {
			key	= "ERROR_DECRYPTION";
		} else if (code.equals(ERROR_RANK_OUT)) {
			key	= "ERROR_RANK_OUT";
		} else if (code.equals(ERROR_UNDER_RECORD)) {
			key	= "ERROR_UNDER_RECORD";
		} else if (code.equals("-7")) {
			key	= "ERROR_DATA_FORMAT";
		} else if (code.equals(ERROR_NO_DATA)) {
			key	= "ERROR_NO_DATA";
		} else if (code.equals("-9")) {
			key	= "ERROR_INVALID_SESSION";
		} else if (code.equals(ERROR_CONNECTION)) {
			key	= "ERROR_CONNECTION";
		} else if (code.equals(ERROR_FULL_CLIENTS)) {
			key	= "ERROR_FULL_CLIENTS";
		} else if (code.equals(ERROR_FULL_ROOM)) {
			key	= "ERROR_FULL_ROOM";
		} else if (code.equals(ERROR_DISCONNECT)) {
			key	= "ERROR_DISCONNECT";
		} else if (code.equals(ERROR_FATAL)) {
			// This branch picks the same key as the default.
			key	= "ERROR_FATAL";
		} else if (code.equals(ERROR_DUP_LOGIN)) {
			key	= "ERROR_DUP_LOGIN";
		} else if (code.equals(ERROR.NOT_EMPTY)) {
			key	= "ERROR_NOT_EMPTY";
		} else if (code.equals(ERROR.PREVIOUS_VISITOR)) {
			key	= "ERROR_PREVIOUS_VISITOR";
		} else if (code.equals(ERROR.WAIT_TIMEOUT)) {
			key	= "ERROR_WAIT_TIME_OUT";
		} else if (code.equals(ERROR.FIGHT_REQUEST_REFUSED)) {
			key	= "ERROR_FIGHT_REQUEST_REFUSED";
		} else if (code.equals(ERROR.ALREADY_FIGHTING)) {
			key	= "ERROR_ALREADY_FIGHTING";
		} else if (code.equals(ERROR.CANNOT_WAIT_TWO_ROOM)) {
			key	= "ERROR_CANNOT_WAIT_TWO_ROOM";
		}
		// The secondary table wins whenever it returns non-empty text; only an empty result is
		// looked up again in the primary table.
		String value	= AppRegistry.getSecondaryStrings().getStringByName(key);
		if (!value.equals("")) {
			return value;
		} else {
			return AppRegistry.getPrimaryStrings().getStringByName(key);
		}
	}

	public static String getErrorTitle(final String code) {
		// Makes the same code-to-key choices as getErrorMessage with a "TITLE_" prefix, plus
		// "-100", which maps to "admin_message". When a code is added, both chains need the new
		// branch.
		String key	= "TITLE_ERROR_FATAL";
		if (code.equals(NO_ERROR)) {
			key	= "TITLE_NO_ERROR";
		} else if (code.equals("-2")) {
			key	= "TITLE_ERROR_CONNECT_DB";
		} else if (code.equals("-3")) {
			key	= "TITLE_ERROR_CONNECT_CERT";
		} else if (code.equals("-4")) {
			key	= "TITLE_ERROR_CERT_FAILED";
		} else if (code.equals("-5")) {
			key	= "TITLE_ERROR_DUP_NAME";
		} else if (code.equals("-6")) {
			key	= "TITLE_ERROR_DECRYPTION";
		} else if (code.equals(ERROR_RANK_OUT)) {
			key	= "TITLE_ERROR_RANK_OUT";
		} else if (code.equals(ERROR_UNDER_RECORD)) {
			key	= "TITLE_ERROR_UNDER_RECORD";
		} else if (code.equals("-7")) {
			key	= "TITLE_ERROR_DATA_FORMAT";
		} else if (code.equals(ERROR_NO_DATA)) {
			key	= "TITLE_ERROR_NO_DATA";
		} else if (code.equals("-9")) {
			key	= "TITLE_ERROR_INVALID_SESSION";
		} else if (code.equals(ERROR_CONNECTION)) {
			key	= "TITLE_ERROR_CONNECTION";
		} else if (code.equals(ERROR_FULL_CLIENTS)) {
			key	= "TITLE_ERROR_FULL_CLIENTS";
		} else if (code.equals(ERROR_FULL_ROOM)) {
			key	= "TITLE_ERROR_FULL_ROOM";
		} else if (code.equals(ERROR_DISCONNECT)) {
			key	= "TITLE_ERROR_DISCONNECT";
		} else if (code.equals(ERROR_FATAL)) {
			key	= "TITLE_ERROR_FATAL";
		} else if (code.equals(ERROR_DUP_LOGIN)) {
			key	= "TITLE_ERROR_DUP_LOGIN";
		} else if (code.equals("-100")) {  //ADMIN_MESSAGE
			key	= "admin_message";
		} else if (code.equals(ERROR.NOT_EMPTY)) {
			key	= "TITLE_ERROR_NOT_EMPTY";
		} else if (code.equals(ERROR.PREVIOUS_VISITOR)) {
			key	= "TITLE_ERROR_PREVIOUS_VISITOR";
		} else if (code.equals(ERROR.WAIT_TIMEOUT)) {
			key	= "TITLE_ERROR_WAIT_TIME_OUT";
		} else if (code.equals(ERROR.FIGHT_REQUEST_REFUSED)) {
			key	= "TITLE_ERROR_FIGHT_REQUEST_REFUSED";
		} else if (code.equals(ERROR.ALREADY_FIGHTING)) {
			key	= "TITLE_ERROR_ALREADY_FIGHTING";
		} else if (code.equals(ERROR.CANNOT_WAIT_TWO_ROOM)) {
			key	= "TITLE_ERROR_CANNOT_WAIT_TWO_ROOM";
		}
		String value	= AppRegistry.getSecondaryStrings().getStringByName(key);
		if (!value.equals("")) {
			return value;
		} else {
			return AppRegistry.getPrimaryStrings().getStringByName(key);
		}
	}

	/**
	 * True only for the base code of that group index. With index 3, "311" matches, but "321" and
	 * "0001" do not.
	 */
	public static boolean matchesCode(final String code, final int groupIndex) {
		return code.equals(getBaseCode(groupIndex));
	}

	/**
	 * An empty array gives null rather than an empty string. For example, {1, 2, 3} joined with
	 * "," gives "1,2,3".
	 */
	public static String joinInts(final int[] list, final String delim) {
		if (list.length == 0) {
			return null;
		}
		// Seeding the buffer with the first element puts the delimiter only between elements.
		final StringBuffer result	= new StringBuffer(""+list[0]);
		for(int i = 1; i < list.length; i++) {
			result.append(delim);
			result.append(list[i]);
		}
		return result.toString();
	}

	public static String joinWithTab(final String[] lines) {
		return join(lines, "\t");
	}

	/**
	 * Behaves like joinInts for strings: an empty array returns null. A null first element throws
	 * from the StringBuffer constructor, while a later null element is appended as "null".
	 */
	public static String join(final String[] lines, final String delim) {
		if (lines.length == 0) {
			return null;
		}
		final StringBuffer result	= new StringBuffer(lines[0]);
		for(int i = 1; i < lines.length; i++) {
			result.append(delim);
			result.append(lines[i]);
		}
		return result.toString();
	}

	/**
	 * Example: group index 3 and length 2 give {"0001", "311", "321", "322"}. The alternate code
	 * lies 90 below the next group index's base code, so a length above 90 would reach it.
	 */
	public static String[] buildCodeArray(int groupIndex, int length) {
		// two fixed leading codes, then "length" consecutive codes starting at the alternate code
		String[] codes	= new String[length + 2];
		// "0001" and the base code are the two rows that StringTable.getKeys skips when asked to
		// skip system rows.
		codes[0]	= "0001";
		codes[1]	= getBaseCode(groupIndex);
		// Parses the alternate code back to an int so that consecutive codes can be added. Group
		// index 3 gives an anchor of 321, followed by 322, 323 and so on.
		int anchor	= Integer.parseInt(getAltCode(groupIndex));
		for(int i = 2; i < codes.length; i++) {
			codes[i]	= "" + (anchor + (i - 2));
		}
		return codes;
	}

	/**
	 * Six codes, from "-101" to "-106", each recognized by both lookup chains.
	 */
	public static class ERROR {
		public static final String NOT_EMPTY = "-101";
		public static final String PREVIOUS_VISITOR	= "-102";
		public static final String WAIT_TIMEOUT = "-103";
		public static final String FIGHT_REQUEST_REFUSED = "-104";
		public static final String ALREADY_FIGHTING = "-105";
		public static final String CANNOT_WAIT_TWO_ROOM = "-106";
	}

}
