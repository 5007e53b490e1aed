package com.google.firebase.l;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.firebase.components.e;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HeartBeatTest {
  private final Context context = RuntimeEnvironment.getApplication();

  private f heartBeat() {
    return d_2.b().d(new e().d(Context.class, context));
  }

  @Test
  public void firstCallIsCombinedThenNothingIsDue() {
    f beat = heartBeat();
    assertEquals(f.a_2.COMBINED, beat.a("fire-a"));
    assertEquals(f.a_2.NONE, beat.a("fire-a"));
    assertEquals(3, f.a_2.COMBINED.a());
  }

  @Test
  public void sdkAndGlobalAreDueSeparately() {
    assertTrue(g.a(context).d("fire-a", System.currentTimeMillis()));
    f beat = heartBeat();
    assertEquals(f.a_2.GLOBAL, beat.a("fire-a"));
    assertEquals(f.a_2.SDK, beat.a("fire-b"));
    assertEquals(f.a_2.NONE, beat.a("fire-b"));
  }
}
