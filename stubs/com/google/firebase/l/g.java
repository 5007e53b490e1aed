// Stand-in (written from its callers in com/google/firebase/l) for the heart beat storage: keeps the last heart beat time
// per sdk and the global one in the Context's SharedPreferences; a heart beat is due once a day.
package com.google.firebase.l;

import android.content.Context;
import android.content.SharedPreferences;

class g {
  private static final long DAY = 24L * 60 * 60 * 1000;
  private static final String GLOBAL = "fire-global";

  private final SharedPreferences a;

  private g(SharedPreferences preferences) {
    this.a = preferences;
  }

  static g a(Context context) {
    return new g(context.getSharedPreferences("heartbeat", Context.MODE_PRIVATE));
  }

  /** Whether the sdk's heart beat is due at the time; records the time when it is. */
  synchronized boolean d(String sdkName, long millis) {
    return b("sdk-" + sdkName, millis);
  }

  /** Whether the global heart beat is due at the time; records the time when it is. */
  synchronized boolean c(long millis) {
    return b(GLOBAL, millis);
  }

  private boolean b(String key, long millis) {
    if (a.contains(key) && millis - a.getLong(key, 0) < DAY) {
      return false;
    }
    a.edit().putLong(key, millis).apply();
    return true;
  }
}
