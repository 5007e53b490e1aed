package com.google.firebase.heartbeatinfo;

/**
 * Reports which heart beats are due for an SDK name; DefaultHeartBeatInfo implements it here.
 */
public interface HeartBeatInfo {
  /**
   * Heart beat codes which indicate which heart beats are due.
   */
  enum HeartBeat {
    /**
     * The codes act as bit flags: SDK is 1, GLOBAL is 2, and COMBINED is 3, which is both
     * together.
     */
    NONE(0),
    SDK(1),
    GLOBAL(2),
    COMBINED(3);

    private final int code;

    HeartBeat(int code) {
      this.code = code;
    }

    /**
     * The numeric flag, from 0 to 3.
     */
    public int getCode() {
      return code;
    }
  }

  /** Checks the {@link HeartBeat} for the given sdk name. */
  HeartBeat getHeartBeatCode(String sdkName);
}
