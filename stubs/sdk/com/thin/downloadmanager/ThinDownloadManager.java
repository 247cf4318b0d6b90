/*
 * Stand-in for ThinDownloadManager's com.thin.downloadmanager.ThinDownloadManager: not the
 * vendor's code; written from AppDownloadManager (new ThinDownloadManager(poolSize), add, cancel,
 * cancelAll, query). A small downloader: each request is fetched over HttpURLConnection on a pool
 * of worker threads and written to its destination file; progress, completion and failure reach
 * the request's listener on the main looper. Ids start at 1. A cancelled or finished request is
 * forgotten, and query then answers STATUS_NOT_FOUND (64, the value the app compares with); a
 * cancelled one reports onDownloadFailed with ERROR_DOWNLOAD_CANCELLED (1008, the code the app
 * treats as a cancel).
 */
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ThinDownloadManager {
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_NOT_FOUND = 64;

    /** The destination cannot be written. */
    public static final int ERROR_FILE_ERROR = 1001;
    /** The server answered with a status other than 2xx. */
    public static final int ERROR_HTTP_STATUS = 1002;
    /** The connection failed or broke, on every attempt. */
    public static final int ERROR_CONNECTION = 1003;
    public static final int ERROR_DOWNLOAD_CANCELLED = 1008;

    private final ExecutorService mExecutor;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final AtomicInteger mNextId = new AtomicInteger(1);
    /** Requests added and not yet finished or cancelled, with their status. */
    private final Map<Integer, DownloadRequest> mRequests = new ConcurrentHashMap<Integer, DownloadRequest>();
    private final Map<Integer, Integer> mStatus = new ConcurrentHashMap<Integer, Integer>();

    public ThinDownloadManager(int threadPoolSize) {
        mExecutor = Executors.newFixedThreadPool(threadPoolSize, new ThreadFactory() {
            private final AtomicInteger mCount = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "ThinDownload-" + mCount.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
    }

    /** Queues the request and returns its id. */
    public int add(final DownloadRequest request) {
        final int id = mNextId.getAndIncrement();
        request.mId = id;
        mRequests.put(id, request);
        mStatus.put(id, STATUS_PENDING);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                download(request);
            }
        });
        return id;
    }

    /** Returns 1 when the id was queued or running, 0 otherwise. */
    public int cancel(int id) {
        DownloadRequest request = mRequests.remove(id);
        mStatus.remove(id);
        if (request == null)
            return 0;
        request.mCancelled = true;
        return 1;
    }

    public void cancelAll() {
        for (Integer id : mRequests.keySet()) {
            cancel(id);
        }
    }

    public int query(int id) {
        Integer status = mStatus.get(id);
        return status == null ? STATUS_NOT_FOUND : status;
    }

    private void download(DownloadRequest request) {
        int id = request.mId;
        if (request.mCancelled) {
            postFailed(request, ERROR_DOWNLOAD_CANCELLED, "download cancelled");
            return;
        }
        mStatus.replace(id, STATUS_RUNNING);
        RetryPolicy policy = request.getRetryPolicy();
        int attemptsLeft = 1 + (policy == null ? 0 : policy.getMaxRetries());
        int timeout = policy == null ? DefaultRetryPolicy.DEFAULT_TIMEOUT_MS : policy.getTimeoutMs();
        while (true) {
            attemptsLeft--;
            try {
                transfer(request, timeout);
                return;
            } catch (HttpStatusException e) {
                postFailed(request, ERROR_HTTP_STATUS, e.getMessage());
                return;
            } catch (FileException e) {
                postFailed(request, ERROR_FILE_ERROR, e.getMessage());
                return;
            } catch (IOException e) {
                if (request.mCancelled) {
                    postFailed(request, ERROR_DOWNLOAD_CANCELLED, "download cancelled");
                    return;
                }
                if (attemptsLeft <= 0) {
                    postFailed(request, ERROR_CONNECTION, String.valueOf(e));
                    return;
                }
            }
        }
    }

    /** One attempt: fetch the URI and write it to the destination from the first byte. */
    private void transfer(DownloadRequest request, int timeout) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        conn.setInstanceFollowRedirects(true);
        try {
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300)
                throw new HttpStatusException("HTTP " + code);
            long total = conn.getContentLength();
            File dest = new File(request.getDestinationURI().getPath());
            InputStream in = conn.getInputStream();
            try {
                OutputStream out;
                try {
                    out = new FileOutputStream(dest);
                } catch (IOException e) {
                    throw new FileException(String.valueOf(e));
                }
                try {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int lastProgress = -1;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        if (request.mCancelled) {
                            postFailed(request, ERROR_DOWNLOAD_CANCELLED, "download cancelled");
                            return;
                        }
                        try {
                            out.write(buffer, 0, n);
                        } catch (IOException e) {
                            throw new FileException(String.valueOf(e));
                        }
                        done += n;
                        int progress = total > 0 ? (int) (done * 100 / total) : 0;
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            postProgress(request, total, done, progress);
                        }
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            if (request.mCancelled) {
                postFailed(request, ERROR_DOWNLOAD_CANCELLED, "download cancelled");
                return;
            }
            postComplete(request);
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Forgets a request once its end is delivered (on the main looper), so that progress still
     * queued before it sees the request as running.
     */
    private void finish(int id) {
        mRequests.remove(id);
        mStatus.remove(id);
    }

    private void postProgress(final DownloadRequest request, final long total, final long done, final int progress) {
        final DownloadStatusListener listener = request.getDownloadListener();
        if (listener == null)
            return;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(request.mId, total, done, progress);
            }
        });
    }

    private void postComplete(final DownloadRequest request) {
        final DownloadStatusListener listener = request.getDownloadListener();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                finish(request.mId);
                if (listener != null)
                    listener.onDownloadComplete(request.mId);
            }
        });
    }

    private void postFailed(final DownloadRequest request, final int errorCode, final String message) {
        final DownloadStatusListener listener = request.getDownloadListener();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                finish(request.mId);
                if (listener != null)
                    listener.onDownloadFailed(request.mId, errorCode, message);
            }
        });
    }

    /** A reply with a status other than 2xx: not tried again. */
    private static class HttpStatusException extends IOException {
        HttpStatusException(String message) {
            super(message);
        }
    }

    /** The destination cannot be written: not tried again. */
    private static class FileException extends IOException {
        FileException(String message) {
            super(message);
        }
    }
}
