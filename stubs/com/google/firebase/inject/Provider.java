// Stand-in for the Firebase provider type: hands out a value.
package com.google.firebase.inject;

public interface Provider<T> {
  T get();
}
