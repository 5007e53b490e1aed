// Stand-in for the Firebase component dependency: one required instance or a set.
package com.google.firebase.components;

public final class Dependency {
  final Class<?> anInterface;
  final boolean required;

  private Dependency(Class<?> type, boolean required) {
    this.anInterface = type;
    this.required = required;
  }

  /** A single instance of the type that the container must hold. */
  public static Dependency required(Class<?> type) {
    return new Dependency(type, true);
  }

  /** Every instance of the type in the container, as a set (may be empty). */
  public static Dependency setOf(Class<?> type) {
    return new Dependency(type, false);
  }
}
