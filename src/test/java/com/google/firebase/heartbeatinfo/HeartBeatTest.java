/*
 * Tests the heartbeat component built through its factory from a Context alone. They check which
 * codes come back as the SDK and global heartbeats are recorded.
 */
package com.google.firebase.heartbeatinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.firebase.components.ComponentContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HeartBeatTest {
  private final Context context = RuntimeEnvironment.getApplication();

  private HeartBeatInfo heartBeat() {
    // The container supplies the Context; the set of consumers is the only other dependency.
    return DefaultHeartBeatInfo.component().create(new ComponentContainer().add(Context.class, context));
  }

  @Test
  public void firstCallIsCombinedThenNothingIsDue() {
    HeartBeatInfo beat = heartBeat();
    assertEquals(HeartBeatInfo.HeartBeat.COMBINED, beat.getHeartBeatCode("fire-a"));
    assertEquals(HeartBeatInfo.HeartBeat.NONE, beat.getHeartBeatCode("fire-a"));
    assertEquals(3, HeartBeatInfo.HeartBeat.COMBINED.getCode());
  }

  @Test
  public void sdkAndGlobalAreDueSeparately() {
    // Records the SDK beat for fire-a ahead of time, so only the global beat stays due for it.
    assertTrue(HeartBeatInfoStorage.getInstance(context).shouldSendSdkHeartBeat("fire-a", System.currentTimeMillis()));
    HeartBeatInfo beat = heartBeat();
    assertEquals(HeartBeatInfo.HeartBeat.GLOBAL, beat.getHeartBeatCode("fire-a"));
    // The global beat is already spent, so a new SDK name gets SDK alone, and asking again gets
    // NONE.
    assertEquals(HeartBeatInfo.HeartBeat.SDK, beat.getHeartBeatCode("fire-b"));
    assertEquals(HeartBeatInfo.HeartBeat.NONE, beat.getHeartBeatCode("fire-b"));
  }
}
