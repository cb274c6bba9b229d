/*
 * Measures wall-clock time elapsed since construction or the last reset, and logs it with a caller
 * message through a shared logger under a fixed tag.
 */
package com.evrovan.valdatra.core.util.logger;

public final class WatchDog
{
    private static final String TAG = "watch_dog";

    private static final Logger LOGGER = new Logger(true);

    private long mStartTime = System.currentTimeMillis();

    public long passedTimeMillis()
    {
        return System.currentTimeMillis() - mStartTime;
    }

    public void reset()
    {
        mStartTime = System.currentTimeMillis();
    }

    public void report(String msg)
    {
        LOGGER.i(TAG, String.format("%s: [%d] millis", msg, passedTimeMillis()));
    }

    public void reportAndReset(String msg)
    {
        // Reporting first means the logged time covers the interval being closed.
        report(msg);
        reset();
    }
}
