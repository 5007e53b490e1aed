/*
 * Downloads a list of chat patterns over HTTP on a background thread and tests chat text against
 * them. The constructor only stores the host and path prefix, and loadWords starts the fetch.
 * isBanned reads the shared SyncList that the download thread appends to, so until the download
 * ends it checks against whatever lines have arrived so far.
 */
package jp.ne.valrevex.android.game.sorairo_garden.chat;

import app.game.view.SyncList;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Locale;

public class BannedWordFilter {

	private String host;
	private String pathPrefix;
	private SyncList<String> words;

	public BannedWordFilter(final String host, final String pathPrefix) {
		this.host = host;
		this.pathPrefix = pathPrefix;
		this.words = new SyncList<String>();
	}

	/**
	 * Returns true as soon as the thread starts, not when the download succeeds. A failed
	 * connection or read only prints the stack trace, and any lines already added stay in the
	 * list.
	 */
	private boolean startDownload(final String host, final String pathPrefix, final String path, final String encoding) {
		new Thread() {
			public void run() {
				BufferedReader reader = null;
				try {
					URL url	= new URL("http", host, pathPrefix + path);
					reader	= new BufferedReader(new InputStreamReader(url.openConnection().getInputStream(), encoding));
					String line;

					while ((line = reader.readLine()) != null) {
						words.add(line);
					}
				} catch (final Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (reader != null) {
							reader.close();
						}
					} catch (final IOException e) {
					}
				}
			}
		}.start();

		return true;
	}

	/**
	 * Patterns: "^" matches a prefix, "$" a suffix, "*" any substring, otherwise the whole text.
	 */
	public boolean isBanned(final String chatText) {
		// Only the text is lowercased, so a pattern must be written in lowercase to match. For
		// example, "^hello" matches "Hello there".
		final String text = chatText.toLowerCase(Locale.ENGLISH);
		for(int i = this.words.size() - 1; i >= 0; i--) {
			String word	= this.words.get(i);
			if (word.startsWith("^")) {
				if (text.startsWith(word.substring(1))) {
					return true;
				}
			} else if (word.startsWith("$")) {
				if (text.endsWith(word.substring(1))) {
					return true;
				}
			} else if (word.startsWith("*")) {
				if (text.indexOf(word.substring(1)) != -1) {
					return true;
				}
			} else if (text.equals(word)) {
				return true;
			}
		}
		return false;
	}

	public boolean loadWords() {
		// Each call starts another download that appends to the same list, so calling it twice
		// stores every pattern twice.
		return startDownload(this.host, this.pathPrefix, "/arashi/drowng.txt", "UTF-8");
	}

}
