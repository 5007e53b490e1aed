package com.google.firebase.l;

import android.content.Context;

import com.google.firebase.components.m;
import com.google.firebase.components.t;
import com.google.firebase.components.y;
import com.google.firebase.m.b_2;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Used to provide the Heart Beat information via a provider.
 */
public class d_2 implements f {

  private b_2<g> a;
  private final Executor b;

  /**
   * Builds the heart beat store lazily and runs on a pool of at most one thread that is dropped
   * after 30 idle seconds.
   */
  private d_2(final Context context, Set<e_2> librarySources) {
    this(
        new y<>(() -> g.a(context)),
        librarySources,
        new ThreadPoolExecutor(
            /* corePoolSize= */ 0,
            /* maxPoolSize= */ 1,
            /* keepAliveTime= */ 30L,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(),
            c));
  }

  d_2(
      b_2<g> heartBeatProvider, Set<e_2> librarySources, Executor executor) {
    this.a = heartBeatProvider;
    this.b = executor;
  }

  /**
   * Registers this class as the f component; it needs a Context and takes every e_2 in the
   * container as a set.
   */
  public static m<f> b() {
    return m.a(f.class)
        .b(t.h(Context.class))
        .b(t.i(e_2.class))
        .e(container -> new d_2(
            container.a(Context.class),
            container.b(e_2.class)))
        .c();
  }

  /**
   * Checks whether an sdk and/or a global heart beat is due.
   * @return returns a heart beat code (value will be NONE|GLOBAL|SDK|COMBINED)
   */
  @Override
  public f.a_2 a(String sdkName) {
    // One timestamp serves both checks so the SDK and global decisions agree on the same instant.
    long now = System.currentTimeMillis();
    // Both checks always run, with no short circuit, since each may record state for its own
    // interval.
    final boolean shouldSendSdkHeartBeat = a.get().d(sdkName, now);
    final boolean shouldSendGlobalHeartBeat = a.get().c(now);

    // COMBINED only when both are due; GLOBAL is tested before SDK.
    if (shouldSendSdkHeartBeat && shouldSendGlobalHeartBeat) {
      return f.a_2.COMBINED;
    } else if (shouldSendGlobalHeartBeat) {
      return f.a_2.GLOBAL;
    } else if (shouldSendSdkHeartBeat) {
      return f.a_2.SDK;
    }
    return f.a_2.NONE;
  }

  private static final ThreadFactory c =
      runnable -> new Thread(runnable, "heartbeat-information-executor");
}
