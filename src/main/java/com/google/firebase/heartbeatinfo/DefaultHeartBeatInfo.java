package com.google.firebase.heartbeatinfo;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;
import com.google.firebase.components.Lazy;
import com.google.firebase.inject.Provider;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Used to provide the Heart Beat information via a provider.
 */
public class DefaultHeartBeatInfo implements HeartBeatInfo {

  private Provider<HeartBeatInfoStorage> storageProvider;
  private final Executor backgroundExecutor;

  /**
   * Builds the heart beat store lazily and runs on a pool of at most one thread that is dropped
   * after 30 idle seconds.
   */
  private DefaultHeartBeatInfo(final Context context, Set<HeartBeatConsumer> librarySources) {
    // Lazy defers HeartBeatInfoStorage.getInstance until the first get(). With a core size of 0
    // and an unbounded queue, tasks queue up and run one at a time on a single thread.
    this(
        new Lazy<>(() -> HeartBeatInfoStorage.getInstance(context)),
        librarySources,
        new ThreadPoolExecutor(
            /* corePoolSize= */ 0,
            /* maxPoolSize= */ 1,
            /* keepAliveTime= */ 30L,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(),
            THREAD_FACTORY));
  }

  /**
   * Takes the storage provider and the executor directly instead of building them.
   */
  DefaultHeartBeatInfo(
      Provider<HeartBeatInfoStorage> heartBeatProvider, Set<HeartBeatConsumer> librarySources, Executor executor) {
    this.storageProvider = heartBeatProvider;
    this.backgroundExecutor = executor;
  }

  /**
   * Registers this class as the HeartBeatInfo component; it needs a Context and takes every
   * HeartBeatConsumer in the container as a set.
   */
  public static Component<HeartBeatInfo> component() {
    return Component.builder(HeartBeatInfo.class)
        .add(Dependency.required(Context.class))
        .add(Dependency.setOf(HeartBeatConsumer.class))
        .factory(container -> new DefaultHeartBeatInfo(
            container.get(Context.class),
            container.setOf(HeartBeatConsumer.class)))
        .build();
  }

  /**
   * Checks whether an sdk and/or a global heart beat is due.
   * @return returns a heart beat code (value will be NONE|GLOBAL|SDK|COMBINED)
   */
  @Override
  public HeartBeatInfo.HeartBeat getHeartBeatCode(String sdkName) {
    // One timestamp serves both checks so the SDK and global decisions agree on the same instant.
    long now = System.currentTimeMillis();
    // Both checks always run, with no short circuit, since each may record state for its own
    // interval.
    final boolean shouldSendSdkHeartBeat = storageProvider.get().shouldSendSdkHeartBeat(sdkName, now);
    final boolean shouldSendGlobalHeartBeat = storageProvider.get().shouldSendGlobalHeartBeat(now);

    // COMBINED only when both are due; GLOBAL is tested before SDK.
    if (shouldSendSdkHeartBeat && shouldSendGlobalHeartBeat) {
      return HeartBeatInfo.HeartBeat.COMBINED;
    } else if (shouldSendGlobalHeartBeat) {
      return HeartBeatInfo.HeartBeat.GLOBAL;
    } else if (shouldSendSdkHeartBeat) {
      return HeartBeatInfo.HeartBeat.SDK;
    }
    return HeartBeatInfo.HeartBeat.NONE;
  }

  /**
   * Although it is declared after the constructors, this static field is set when the class loads,
   * before any instance uses it.
   */
  private static final ThreadFactory THREAD_FACTORY =
      runnable -> new Thread(runnable, "heartbeat-information-executor");
}
