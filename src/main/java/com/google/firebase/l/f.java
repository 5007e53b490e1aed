package com.google.firebase.l;

public interface f {
  /**
   * Heart beat codes which indicate which heart beats are due.
   */
  enum a_2 {
    /**
     * The codes act as bit flags: SDK is 1, GLOBAL is 2, and COMBINED is 3, which is both
     * together.
     */
    NONE(0),
    SDK(1),
    GLOBAL(2),
    COMBINED(3);

    private final int b;

    a_2(int b) {
      this.b = b;
    }

    public int a() {
      return b;
    }
  }

  /** Checks the {@link a_2} for the given sdk name. */
  a_2 a(String sdkName);
}
