// Stand-in (written from its callers in com/google/firebase/l) for a component dependency: one required instance or a set.
package com.google.firebase.components;

public final class t {
  final Class<?> a;
  final boolean b;

  private t(Class<?> type, boolean required) {
    this.a = type;
    this.b = required;
  }

  /** A single instance of the type that the container must hold. */
  public static t h(Class<?> type) {
    return new t(type, true);
  }

  /** Every instance of the type in the container, as a set (may be empty). */
  public static t i(Class<?> type) {
    return new t(type, false);
  }
}
