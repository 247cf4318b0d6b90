package com.ixdetro.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * android.os.AsyncTask with its finish step open to subclasses. execute runs onPreExecute on the
 * calling thread and doInBackground on a worker thread; finish then runs on the main thread and
 * calls onCancelled if the task was cancelled, otherwise onPostExecute.
 */
public abstract class AsyncTaskNew<Params, Progress, Result> {

    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();
    private static Handler sHandler;

    private final AtomicBoolean mCancelled = new AtomicBoolean();
    private final AtomicBoolean mTaskInvoked = new AtomicBoolean();
    private FutureTask<Result> mFuture;

    private static synchronized Handler getHandler() {
        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper());
        }
        return sHandler;
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled() {
    }

    /**
     * Marks the task cancelled, so onCancelled runs instead of onPostExecute, and stops the
     * worker (interrupting it if mayInterruptIfRunning).
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        mCancelled.set(true);
        return mFuture != null && mFuture.cancel(mayInterruptIfRunning);
    }

    public final AsyncTaskNew<Params, Progress, Result> execute(final Params... params) {
        onPreExecute();
        mFuture = new FutureTask<Result>(new Callable<Result>() {
            @Override
            public Result call() throws Exception {
                mTaskInvoked.set(true);
                Result result = null;
                try {
                    result = doInBackground(params);
                } catch (RuntimeException e) {
                    // A failed task ends like a cancelled one.
                    mCancelled.set(true);
                    e.printStackTrace();
                    throw e;
                } finally {
                    postFinish(result);
                }
                return result;
            }
        }) {
            @Override
            protected void done() {
                // A task cancelled before its worker started still reaches finish.
                if (!mTaskInvoked.get()) {
                    postFinish(null);
                }
            }
        };
        sExecutor.execute(mFuture);
        return this;
    }

    private void postFinish(final Result result) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                finish(result);
            }
        });
    }

    /**
     * Runs on the main thread once the background work is over.
     */
    protected void finish(Result result) {
        if (mCancelled.get()) {
            onCancelled();
        } else {
            onPostExecute(result);
        }
    }
}
