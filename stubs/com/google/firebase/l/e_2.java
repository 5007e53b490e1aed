// Stand-in (written from its callers in com/google/firebase/l) for the marker of a library that takes heart beats.
package com.google.firebase.l;

public interface e_2 {
}
