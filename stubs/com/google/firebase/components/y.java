// Stand-in (written from its callers in com/google/firebase/l) for the lazy provider: asks its provider once, then keeps the value.
package com.google.firebase.components;

import com.google.firebase.m.b_2;

public class y<T> implements b_2<T> {
  private b_2<T> a;
  private T b;

  public y(b_2<T> provider) {
    this.a = provider;
  }

  @Override
  public synchronized T get() {
    if (a != null) {
      b = a.get();
      a = null;
    }
    return b;
  }
}
