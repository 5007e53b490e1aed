// Stand-in for the Firebase component: its dependencies and the factory that makes it from a
// container, built with builder(Class), add(dependency), factory(factory), build().
package com.google.firebase.components;

import java.util.ArrayList;
import java.util.List;

public final class Component<T> {
  /** Makes the component's instance from the container. */
  public interface ComponentFactory<T> {
    T create(ComponentContainer container);
  }

  private final List<Dependency> dependencies;
  private final ComponentFactory<T> factory;

  private Component(List<Dependency> dependencies, ComponentFactory<T> factory) {
    this.dependencies = dependencies;
    this.factory = factory;
  }

  public static <T> Builder<T> builder(Class<T> type) {
    return new Builder<>();
  }

  /** Makes the instance from the container, once its required dependencies are there. */
  public T create(ComponentContainer container) {
    for (Dependency dependency : dependencies) {
      if (dependency.required) {
        container.get(dependency.anInterface);
      }
    }
    return factory.create(container);
  }

  public static final class Builder<T> {
    private final List<Dependency> dependencies = new ArrayList<>();
    private ComponentFactory<T> factory;

    public Builder<T> add(Dependency dependency) {
      dependencies.add(dependency);
      return this;
    }

    public Builder<T> factory(ComponentFactory<T> factory) {
      this.factory = factory;
      return this;
    }

    /**
     * A missing factory is accepted here; Firebase's build() throws IllegalStateException.
     */
    public Component<T> build() {
      return new Component<>(dependencies, factory);
    }
  }
}
