/*
 * Wraps a CountDownTimer that start creates fresh each time, cancelling any running one first, and
 * forwards its ticks with a computed percentage to the abstract callbacks.
 */
package unnamed;

import android.os.CountDownTimer;

/**
 * A countdown whose ticks also carry the share of the total time already passed, in percent.
 */
public abstract class CountDownHelper {

    public final long millisInFuture;
    public final long countDownInterval;
    public CountDownTimer timer;

    public CountDownHelper(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished, int percent);

    public abstract void onFinish();

    public synchronized CountDownHelper start() {
        cancel();
        timer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Example: 10000 ms in total with 7500 left gives 2500 * 100 / 10000 = 25; a total
                // of 0 or less reports 100.
                int percent = millisInFuture <= 0 ? 100
                        : (int) ((millisInFuture - millisUntilFinished) * 100L / millisInFuture);
                CountDownHelper.this.onTick(millisUntilFinished, percent);
            }

            @Override
            public void onFinish() {
                CountDownHelper.this.onFinish();
            }
        };
        timer.start();
        return this;
    }

    /**
     * Synchronized with start, so the timer field is never swapped while it is being cancelled.
     */
    public synchronized void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
