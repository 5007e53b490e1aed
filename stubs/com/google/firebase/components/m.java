// Stand-in (written from its callers in com/google/firebase/l) for a component: its dependencies and the factory that
// makes it from a container, built with a(Class) b(dep) e(factory) c().
package com.google.firebase.components;

import java.util.ArrayList;
import java.util.List;

public final class m<T> {
  /** Makes the component's instance from the container. */
  public interface n<T> {
    T a(e container);
  }

  private final List<t> a;
  private final n<T> b;

  private m(List<t> dependencies, n<T> factory) {
    this.a = dependencies;
    this.b = factory;
  }

  public static <T> a_2<T> a(Class<T> type) {
    return new a_2<>();
  }

  /** Makes the instance from the container, once its required dependencies are there. */
  public T d(e container) {
    for (t dependency : a) {
      if (dependency.b) {
        container.a(dependency.a);
      }
    }
    return b.a(container);
  }

  public static final class a_2<T> {
    private final List<t> a = new ArrayList<>();
    private n<T> b;

    public a_2<T> b(t dependency) {
      a.add(dependency);
      return this;
    }

    public a_2<T> e(n<T> factory) {
      this.b = factory;
      return this;
    }

    public m<T> c() {
      return new m<>(a, b);
    }
  }
}
