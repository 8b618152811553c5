/*
 * execute moves a task from PENDING to RUNNING and calls onPreExecute on the calling thread before
 * queuing the work. The result comes back through a Handler on the main looper, where the status
 * becomes FINISHED just before onPostExecute receives it.
 */
package com.wellaren.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground off the main thread between onPreExecute and onPostExecute on it. Tasks run
 * one after another on one background thread, so a task ends before the next one starts.
 */
public abstract class BackgroundTask {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    public volatile Status status = Status.PENDING;

    protected void onPreExecute() {
    }

    protected abstract Object doInBackground();

    protected void onPostExecute(Object result) {
    }

    protected void onCancelled() {
    }

    public final void execute() {
        // Any execute after the first throws, whatever the status, so running the work again needs
        // a new task.
        if (status != Status.PENDING)
            throw new IllegalStateException("A task runs only once");
        status = Status.RUNNING;
        onPreExecute();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // An exception thrown here never reaches onPostExecute, so subclasses catch their
                // own, as ForumSignInActivity's task does.
                final Object result = doInBackground();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        status = Status.FINISHED;
                        onPostExecute(result);
                    }
                });
            }
        });
    }
}
