// Stand-in for the Firebase component container: holds instances by type.
package com.google.firebase.components;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ComponentContainer {
  private final Map<Class<?>, List<Object>> instances = new HashMap<>();

  /** Adds an instance under its type. */
  public <T> ComponentContainer add(Class<T> type, T value) {
    instances.computeIfAbsent(type, k -> new ArrayList<>()).add(value);
    return this;
  }

  /** The one instance held for the type. */
  public <T> T get(Class<T> type) {
    List<Object> held = instances.get(type);
    if (held == null || held.size() != 1) {
      throw new IllegalArgumentException("Expected exactly one " + type.getName());
    }
    return type.cast(held.get(0));
  }

  /** Every instance held for the type. */
  public <T> Set<T> setOf(Class<T> type) {
    Set<T> set = new LinkedHashSet<>();
    for (Object o : instances.getOrDefault(type, new ArrayList<>())) {
      set.add(type.cast(o));
    }
    return set;
  }
}
