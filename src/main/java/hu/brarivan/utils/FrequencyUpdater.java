/*
 * Counts events and, about once a second, posts the count to the handler as arg1 of an
 * UPDATE_REALTIME_FREQUENCY message, then restarts counting. Nothing is posted unless update is
 * called, so it must be polled; reset starts a fresh window.
 */
package hu.brarivan.utils;

import android.os.Handler;

import hu.brarivan.display.VemsDisplayMessages;

public class FrequencyUpdater {
  private final int UPDATE_TIME_IN_MS = 1000;
  private int mEvents; // received events during 1 sec
  private StopWatch mStopWatch = new StopWatch();

  private Handler mHandler = null;

  public FrequencyUpdater(Handler handler) {
    mHandler = handler;
  }

  public void reset() {
    mEvents = 0;
    mStopWatch.start(UPDATE_TIME_IN_MS);
  }

  public void receive() {
    mEvents++;
  }

  public void update() {
    if (mStopWatch.isExpired()) {
      mHandler.obtainMessage(VemsDisplayMessages.UPDATE_REALTIME_FREQUENCY, mEvents, 0, null).sendToTarget();
      mEvents = 0;
      mStopWatch.start(UPDATE_TIME_IN_MS);
    }
  }
}
