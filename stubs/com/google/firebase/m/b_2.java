// Stand-in (written from its callers in com/google/firebase/l) for the provider type: hands out a value.
package com.google.firebase.m;

public interface b_2<T> {
  T get();
}
