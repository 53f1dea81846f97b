/*
 * Tracks a wall-clock deadline in milliseconds; the initial deadline is construction time, and
 * isExpired is true only once it is strictly passed.
 */
package hu.brarivan.utils;

public class StopWatch {
  private long mTimedoutTimeInMs = System.currentTimeMillis(); // boom! expired now!

  public void start (long timeoutInMs) {
    mTimedoutTimeInMs = System.currentTimeMillis() + timeoutInMs;
  }

  public boolean isExpired() {
    return System.currentTimeMillis() > mTimedoutTimeInMs;
  }
}
