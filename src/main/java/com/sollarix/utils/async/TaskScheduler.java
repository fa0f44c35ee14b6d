/*
 * Runs each Task's doInBackground on a shared pool of daemon threads and posts one of onSuccess,
 * onCancel or onFail back to the main looper.
 */
package com.sollarix.utils.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a Task's doInBackground on a background thread and posts its result to the main looper.
 */
public class TaskScheduler {
    /**
     * A cached pool creates threads on demand and reuses idle ones; because they are daemon
     * threads, they do not hold the JVM open.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "sdk-task");
        t.setDaemon(true);
        return t;
    });

    public static <T> void execute(final Task<T> task) {
        // The Handler is bound to the main looper, not the caller's, so execute may be called from
        // any thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final T result = task.doInBackground();
                    handler.post(() -> task.onSuccess(result));
                } catch (InterruptedException e) {
                    // 被中断即视为取消
                    task.setCanceled(true);
                    // The canceled flag is set on the worker thread before the post, so isCanceled
                    // already reads true when onCancel runs.
                    handler.post(task::onCancel);
                } catch (final Throwable e) {
                    // Any other Throwable, errors included, goes to onFail on the main looper
                    // instead of ending the pool thread.
                    handler.post(() -> task.onFail(e));
                }
            }
        });
    }
}
