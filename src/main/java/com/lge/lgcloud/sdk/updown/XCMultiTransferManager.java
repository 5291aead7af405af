/*
 * Subclasses supply the key of a transfer, the transfer itself and the callbacks. startWorkers
 * starts the threads and add queues data; each worker takes the head of the queue, runs transfer
 * outside the lock and reports the end through onCanceled or onFailed. mQueue, mRunning and
 * mWorkers are guarded by this object's monitor, which also carries the wait and notifyAll between
 * add, stop and the workers.
 */
package com.lge.lgcloud.sdk.updown;

import com.lge.lgcloud.sdk.updown.exception.XCCancelException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Shared by the upload and the download manager: a queue of transfers, ordered by priority
 * (higher first, equal ones in order of adding), run by a fixed number of worker threads. Cancel
 * takes a transfer off the queue, or interrupts the worker running it; the transfer then throws
 * XCCancelException (or InterruptedException) and is reported as canceled.
 */
public abstract class XCMultiTransferManager<T> {

    private static class Entry<T> {
        final int priority;
        final T data;

        Entry(int priority, T data) {
            this.priority = priority;
            this.data = data;
        }
    }

    private final int mMaxCount;
    private final LinkedList<Entry<T>> mQueue = new LinkedList<Entry<T>>();
    /**
     * Maps a key to the worker thread running it, so cancel knows which thread to interrupt.
     */
    private final HashMap<String, Thread> mRunning = new HashMap<String, Thread>();
    /**
     * A worker loops only while it is listed here; stop clears the list, and a worker that no
     * longer finds itself ends.
     */
    private final ArrayList<Thread> mWorkers = new ArrayList<Thread>();

    protected XCMultiTransferManager(int maxCount) {
        mMaxCount = maxCount;
    }

    /**
     * Called on the same data in add, cancel, contains and work, so it must give the same key each
     * time; running transfers with equal keys share one slot in mRunning.
     */
    protected abstract String getKey(T data);

    /**
     * Runs one transfer on a worker thread, START and COMPLETE included.
     */
    protected abstract void transfer(T data) throws Exception;

    protected abstract void onReady(String key);

    protected abstract void onCanceled(String key);

    protected abstract void onFailed(String key, Exception e);

    protected synchronized void startWorkers() {
        // Counts from the current number of workers, so repeated calls only top up to mMaxCount:
        // with 3 allowed and 1 present, workers ending in -1 and -2 are started.
        for (int i = mWorkers.size(); i < mMaxCount; i++) {
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    work();
                }
            }, getClass().getSimpleName() + "-" + i);
            mWorkers.add(worker);
            worker.start();
        }
    }

    /**
     * Ends the workers; running transfers are canceled, queued ones wait for the next start.
     */
    public synchronized void stop() {
        for (Thread worker : mWorkers) {
            // A waiting worker wakes with InterruptedException and returns; a running one sees its
            // transfer canceled and then leaves.
            worker.interrupt();
        }
        mWorkers.clear();
        notifyAll();
    }

    protected synchronized boolean isRunning() {
        return !mRunning.isEmpty();
    }

    public void add(T data) {
        add(0, data);
    }

    public void add(int priority, T data) {
        synchronized (this) {
            int index = 0;
            // Skips every entry of equal or higher priority, so with priorities [5, 2, 2] a new 2
            // goes to index 3 and a new 3 to index 1.
            while (index < mQueue.size() && mQueue.get(index).priority >= priority) {
                index++;
            }
            mQueue.add(index, new Entry<T>(priority, data));
            notifyAll();
        }
        // Called after the lock is released, so the callback may call back into this manager.
        onReady(getKey(data));
    }

    /**
     * Queued and running transfers.
     */
    public synchronized int size() {
        return mQueue.size() + mRunning.size();
    }

    public synchronized boolean contains(String key) {
        if (mRunning.containsKey(key)) {
            return true;
        }
        for (Entry<T> entry : mQueue) {
            if (key.equals(getKey(entry.data))) {
                return true;
            }
        }
        return false;
    }

    public void cancel(String key) {
        boolean removed = false;
        synchronized (this) {
            Thread running = mRunning.get(key);
            if (running != null) {
                // onCanceled then comes from the worker when the transfer throws; a transfer that
                // ignores the interrupt and finishes is not reported as canceled.
                running.interrupt();
                return;
            }
            for (Entry<T> entry : mQueue) {
                if (key.equals(getKey(entry.data))) {
                    // Removing inside the loop works here only because break ends the iteration at
                    // once.
                    mQueue.remove(entry);
                    removed = true;
                    break;
                }
            }
        }
        if (removed) {
            onCanceled(key);
        }
    }

    private void work() {
        Thread current = Thread.currentThread();
        while (true) {
            T data;
            synchronized (this) {
                try {
                    // wait releases the monitor; the loop re-checks after every wake-up, including
                    // the one from stop.
                    while (mQueue.isEmpty() && mWorkers.contains(current)) {
                        wait();
                    }
                } catch (InterruptedException e) {
                    return;
                }
                // Reached after stop even with entries still queued; they stay for the next
                // startWorkers.
                if (!mWorkers.contains(current)) {
                    return;
                }
                data = mQueue.removeFirst().data;
                // Registered in the same locked step as the removal, so size and contains never
                // miss the transfer in between.
                mRunning.put(getKey(data), current);
            }
            String key = getKey(data);
            try {
                transfer(data);
            } catch (XCCancelException e) {
                onCanceled(key);
            } catch (InterruptedException e) {
                onCanceled(key);
            } catch (Exception e) {
                onFailed(key, e);
            } finally {
                synchronized (this) {
                    mRunning.remove(key);
                    // A cancel that came after the transfer ended must not reach the next one.
                    Thread.interrupted();
                }
            }
        }
    }

    /**
     * For transfer to call between steps; the flag stays set, so later blocking calls see the
     * cancel too.
     */
    protected static void checkCanceled() throws XCCancelException {
        if (Thread.currentThread().isInterrupted()) {
            throw new XCCancelException("Thread Interrupt");
        }
    }
}
