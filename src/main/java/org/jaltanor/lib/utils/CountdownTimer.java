package org.jaltanor.lib.utils;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public abstract class CountdownTimer {

	/**
	 * Duration of the countdown in millis.
	 */
	private final long mMillisInFuture;

	/**
	 * The interval in millis that the user receives callbacks
	 */
	private final long mCountdownInterval;

	private long mStartTime;
	private long mStopTimeInFuture;
	private long mPauseTime;

	/**
	 * @param millisInFuture
	 *            The number of millis in the future from the call to
	 *            {@link #start()} until the countdown is done and {@link #onFinish()}
	 *            is called.
	 * @param countDownInterval
	 *            The interval along the way to receive {@link #onTick(long)}
	 *            callbacks.
	 */
	public CountdownTimer(long millisInFuture, long countDownInterval) {
		mMillisInFuture = millisInFuture;
		mCountdownInterval = countDownInterval;
	}

	/**
	 * Returns the milliseconds elapsed from the moment the countdown started.
	 */
	public final float cancel() {
		mHandler.removeMessages(MSG);
		return SystemClock.elapsedRealtime() - mStartTime;
	}

	/**
	 * Start the countdown.
	 */
	public synchronized final CountdownTimer start() {
		if (mMillisInFuture <= 0) {
			onFinish();
		} else {
			mStartTime = SystemClock.elapsedRealtime();
			mStopTimeInFuture = mStartTime + mMillisInFuture;
			mHandler.sendMessage(mHandler.obtainMessage(MSG));
		}
		return this;
	}

	public void pause() {
		mHandler.removeMessages(MSG);
		mPauseTime = SystemClock.elapsedRealtime();
	}

	public void restart() {
		long pauseLenght = SystemClock.elapsedRealtime() - mPauseTime;
		mStartTime += pauseLenght;
		addTime(pauseLenght);
		mHandler.sendMessage(mHandler.obtainMessage(MSG));
	}

	/**
	 * Add the given amount of milliseconds to the timer.
	 * 
	 * @param mls: milliseconds to add.
	 */
	public synchronized void addTime(long mls) {
		mStopTimeInFuture += mls;
	}

	/**
	 * Callback fired on regular interval.
	 * 
	 * @param millisUntilFinished
	 *            The amount of time until finished.
	 */
	public abstract void onTick(long millisUntilFinished);

	/**
	 * Callback fired when the time is up.
	 */
	public abstract void onFinish();

	private static final int MSG = 1;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			synchronized (CountdownTimer.this) {
				final long millisLeft = mStopTimeInFuture
						- SystemClock.elapsedRealtime();

				if (millisLeft <= 0) {
					onFinish();
				} else if (millisLeft < mCountdownInterval) {
					// no tick, just delay until done
					sendMessageDelayed(obtainMessage(MSG), millisLeft);
				} else {
					long lastTickStart = SystemClock.elapsedRealtime();
					onTick(millisLeft);

					// take into account user's onTick taking time to
					// execute
					long delay = lastTickStart + mCountdownInterval
							- SystemClock.elapsedRealtime();

					// special case: user's onTick took more than interval to
					// complete, skip to next interval
					while (delay < 0)
						delay += mCountdownInterval;

					sendMessageDelayed(obtainMessage(MSG), delay);
				}
			}
		}
	};
}
