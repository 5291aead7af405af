/*
 * Loops on one background thread. Each pass either starts the control point (at first, after a
 * failed start, or after reset) or sends a search. It then reports the outcome to the listener and
 * waits on mLock until the interval ends or awakeThread, reset or exit wakes it. mStarted and
 * mAwake are guarded by mLock, while mRunning and the listener are volatile so other threads can
 * change them without the lock.
 */
package com.lge.lgsmartshare.service;

import android.content.Context;

import com.lge.lgsmartshare.utils.Trace;

import org.cybergarage.net.HostInterface;
import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.LocalHostManager;

/**
 * Runs the UPnP control point of DLNAMediaService: starts it on the phone's Wi-Fi address (the
 * first search goes out with the start), then searches again every SEARCH_INTERVAL ms or when
 * woken, until exit().
 */
public class ControlCenterWorkThread extends Thread {
    private static final long SEARCH_INTERVAL = 10000;

    public interface ISearchDeviceListener {
        void onSearchComplete(boolean searchSuccess);
    }

    private final ControlPoint mControlPoint;
    private final Object mLock = new Object();
    private volatile ISearchDeviceListener mSearchListener;
    private volatile boolean mRunning = true;
    private boolean mStarted = false;
    /**
     * Set by a wake-up so that a notify arriving while a pass is running is not lost: the next
     * wait is skipped.
     */
    private boolean mAwake = false;

    public ControlCenterWorkThread(Context context, ControlPoint controlPoint) {
        super("ControlCenterWorkThread");
        mControlPoint = controlPoint;
    }

    public void setSearchListener(ISearchDeviceListener listener) {
        mSearchListener = listener;
    }

    /**
     * Searches at once.
     */
    public void awakeThread() {
        synchronized (mLock) {
            mAwake = true;
            mLock.notifyAll();
        }
    }

    /**
     * Starts the control point again, which searches at once.
     */
    public void reset() {
        synchronized (mLock) {
            mStarted = false;
            mAwake = true;
            mLock.notifyAll();
        }
    }

    /**
     * Ends the thread after the step it is in; it does not stop the control point.
     */
    public void exit() {
        mRunning = false;
        awakeThread();
    }

    @Override
    public void run() {
        while (mRunning) {
            boolean searchSuccess;
            boolean start;
            synchronized (mLock) {
                // Reading and setting the flag under one lock means a reset made during a start is
                // seen on the next pass, which starts again.
                start = !mStarted;
                mStarted = true;
            }
            if (start) {
                // UPnP uses the Wi-Fi interface only
                HostInterface.setInterface(LocalHostManager.getInstance().getLocalIPAddress());
                searchSuccess = mControlPoint.start();
                // A failed start clears the flag so the next pass tries start again instead of
                // searching. Example: start returns false, the listener gets false, and after the
                // wait the pass retries start.
                if (!searchSuccess) {
                    synchronized (mLock) {
                        mStarted = false;
                    }
                }
            } else {
                mControlPoint.search();
                searchSuccess = true;
            }
            Trace.Debug("UPnP search :: " + searchSuccess);

            // Read once into a local so a concurrent setSearchListener(null) cannot null it
            // between the check and the call.
            ISearchDeviceListener listener = mSearchListener;
            if (listener != null) {
                listener.onSearchComplete(searchSuccess);
            }

            synchronized (mLock) {
                try {
                    // Skips the wait when a wake-up came in during the pass or exit was called.
                    if (mRunning && !mAwake) {
                        mLock.wait(SEARCH_INTERVAL);
                    }
                } catch (InterruptedException e) {
                    // An interrupt ends the loop the same way exit does.
                    mRunning = false;
                }
                // Cleared after every wait, so one wake-up triggers exactly one extra pass.
                mAwake = false;
            }
        }
    }
}
