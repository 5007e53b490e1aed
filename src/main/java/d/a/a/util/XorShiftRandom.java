/*
 * Produces pseudo-random numbers with a xorshift step on 32-bit values. Each call shifts the three
 * state words along, feeds the previous output in as the newest word, and returns the absolute
 * value of the new output.
 */
package d.a.a.util;

import java.util.Date;

/** Xorshift random number source. **/
public class XorShiftRandom {
  private long stateOne = 123456789;
  private long stateTwo = 362436069;
  private long stateThree = 521288629;
  private long lastOutput = 0;
  
  public XorShiftRandom() {
    // The default seed is the current time in milliseconds, truncated to an int.
    this((int)(new Date().getTime()));
  }
  
  public XorShiftRandom(int seed) {
    lastOutput = seed;
  }
  
  public long nextRandom() {
    long t = stateOne;
    t = (int)t ^ (int)(t << 11);
    stateOne = stateTwo;
    stateTwo = stateThree;
    long v = lastOutput;
    stateThree = v;
    v = (int)v ^ ((int)v >>> 19) ^ ((int)t ^ ((int)t >>> 8));
    lastOutput = v;
    return v < 0 ? -v : v;
  }
}
