// Stand-in (written from its callers in com/google/firebase/l) for the component container: holds instances by type.
package com.google.firebase.components;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class e {
  private final Map<Class<?>, List<Object>> c = new HashMap<>();

  /** Adds an instance under its type. */
  public <T> e d(Class<T> type, T value) {
    c.computeIfAbsent(type, k -> new ArrayList<>()).add(value);
    return this;
  }

  /** The one instance held for the type. */
  public <T> T a(Class<T> type) {
    List<Object> held = c.get(type);
    if (held == null || held.size() != 1) {
      throw new IllegalArgumentException("Expected exactly one " + type.getName());
    }
    return type.cast(held.get(0));
  }

  /** Every instance held for the type. */
  public <T> Set<T> b(Class<T> type) {
    Set<T> set = new LinkedHashSet<>();
    for (Object o : c.getOrDefault(type, new ArrayList<>())) {
      set.add(type.cast(o));
    }
    return set;
  }
}
