// Stand-in for the Firebase marker of a library that takes heart beats.
package com.google.firebase.heartbeatinfo;

public interface HeartBeatConsumer {
}
