// Stand-in for the Firebase heart beat storage: keeps the last heart beat
// time per sdk and the global one in the Context's SharedPreferences; a heart beat is due once a day.
package com.google.firebase.heartbeatinfo;

import android.content.Context;
import android.content.SharedPreferences;

class HeartBeatInfoStorage {
  private static final long DAY = 24L * 60 * 60 * 1000;
  private static final String GLOBAL = "fire-global";

  private final SharedPreferences sharedPreferences;

  private HeartBeatInfoStorage(SharedPreferences preferences) {
    this.sharedPreferences = preferences;
  }

  static HeartBeatInfoStorage getInstance(Context context) {
    return new HeartBeatInfoStorage(context.getSharedPreferences("heartbeat", Context.MODE_PRIVATE));
  }

  /** Whether the sdk's heart beat is due at the time; records the time when it is. */
  synchronized boolean shouldSendSdkHeartBeat(String sdkName, long millis) {
    return shouldSendHeartBeat("sdk-" + sdkName, millis);
  }

  /** Whether the global heart beat is due at the time; records the time when it is. */
  synchronized boolean shouldSendGlobalHeartBeat(long millis) {
    return shouldSendHeartBeat(GLOBAL, millis);
  }

  private boolean shouldSendHeartBeat(String key, long millis) {
    if (sharedPreferences.contains(key) && millis - sharedPreferences.getLong(key, 0) < DAY) {
      return false;
    }
    sharedPreferences.edit().putLong(key, millis).apply();
    return true;
  }
}
