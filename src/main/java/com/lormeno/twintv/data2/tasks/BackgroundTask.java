package com.lormeno.twintv.data2.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * Work off the UI thread, in the manner of AsyncTask: onPreExecute runs on the starting thread,
 * doInBackground on a thread of the shared pool, and onPostExecute, unless the task was cancelled,
 * is posted to the main looper with the result. A task runs once. A task of low priority runs its
 * thread at minimum priority, so that others come first.
 */
public abstract class BackgroundTask {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final FutureTask<Object> future;
    private volatile Object[] params;
    private volatile boolean highPriority = true;
    private volatile Thread worker;

    protected BackgroundTask() {
        future = new FutureTask<Object>(new Callable<Object>() {
            @Override
            public Object call() {
                worker = Thread.currentThread();
                try {
                    applyPriority(worker);
                    return doInBackground(params);
                } finally {
                    worker.setPriority(Thread.NORM_PRIORITY);
                    worker = null;
                }
            }
        }) {
            @Override
            protected void done() {
                if (isCancelled()) {
                    return;
                }
                try {
                    final Object result = get();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            onPostExecute(result);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.getCause().printStackTrace();
                }
            }
        };
    }

    protected abstract Object doInBackground(Object[] params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Object result) {
    }

    public BackgroundTask start(Object... params) {
        onPreExecute();
        this.params = params;
        EXECUTOR.execute(future);
        return this;
    }

    public BackgroundTask start(boolean highPriority, Object[] params) {
        setPriority(highPriority);
        return start(params);
    }

    public BackgroundTask startWithFlag(boolean highPriority, Object[] params) {
        return start(highPriority, params);
    }

    public BackgroundTask execute(Object... params) {
        return start(params);
    }

    public BackgroundTask executeTask(String[] params) {
        return start(params);
    }

    public BackgroundTask load() {
        return start(new Object[0]);
    }

    /** Waits for doInBackground and returns its result. */
    public Object get() throws InterruptedException, ExecutionException {
        return future.get();
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        return future.cancel(mayInterruptIfRunning);
    }

    /** Takes effect at once on a running task. */
    public void setPriority(boolean highPriority) {
        this.highPriority = highPriority;
        Thread running = worker;
        if (running != null) {
            applyPriority(running);
        }
    }

    private void applyPriority(Thread thread) {
        thread.setPriority(highPriority ? Thread.NORM_PRIORITY : Thread.MIN_PRIORITY);
    }
}
