package com.sollarix.utils.async;

/**
 * A background job run by TaskScheduler; the callbacks come on the main looper.
 */
public abstract class Task<T> {
    private volatile boolean mCanceled = false;

    public abstract T doInBackground() throws InterruptedException;

    public void onSuccess(T result) {
    }

    public void onFail(Throwable throwable) {
    }

    public void onCancel() {
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    void setCanceled(boolean canceled) {
        mCanceled = canceled;
    }
}
