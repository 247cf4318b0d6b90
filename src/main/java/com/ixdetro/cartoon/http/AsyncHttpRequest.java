/*
 * Runs one HTTP request on a worker thread and reports it to an AsyncHttpResponseHandler as start,
 * response, retry, failure and finish messages. run drives makeRequestWithRetries, which loops
 * over makeRequest and asks the client's retry handler after each caught failure. When the loop
 * ends, the last failure is rethrown and run turns it into a failure message. Each message is sent
 * only while the Activity behind mainContext is not finishing and a handler is set, and this is
 * checked again before every message.
 */
package com.ixdetro.cartoon.http;

import android.app.Activity;
import android.content.Context;

import com.ixdetro.cartoon.util.LogUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;

class AsyncHttpRequest implements Runnable {
	private static final String TAG = AsyncHttpRequest.class.getSimpleName();
	private final AbstractHttpClient client;
	private final HttpContext context;
	private final HttpUriRequest request;
	private final AsyncHttpResponseHandler responseHandler;
	/**
	 * Counts failed attempts. It is incremented before each call to the retry handler, so the
	 * first failure is reported as execution 1.
	 */
	private int executionCount;
	private Context mainContext;

	public AsyncHttpRequest(final Context maincontext, AbstractHttpClient client, HttpContext context, HttpUriRequest request, AsyncHttpResponseHandler responseHandler) {
		this.mainContext = maincontext;
		this.client = client;
		this.context = context;
		this.request = request;
		this.responseHandler = responseHandler;
	}

	@Override
	public void run() {
		if (willSendRequest()) {
			responseHandler.sendStartMessage();
		}

		try {
			makeRequestWithRetries();
		} catch (IOException e) {
			if (willSendRequest()) {
				// A failure before any response reaches the handler with status 0 and no headers
				// or body.
				responseHandler.sendFailureMessage(0, null, null, e);
			}
		}

		if (willSendRequest()) {
			responseHandler.sendFinishMessage();
		}
	}

	/**
	 * Expects mainContext to be an Activity, since it is cast without a check.
	 */
	private boolean isFinishing() {
		return ((Activity) mainContext).isFinishing();// 发送之前判断Activity是否结束
	}

	private boolean willSendRequest() {
		boolean result ;
		if (!isFinishing() && responseHandler != null) {
			result = true;
			LogUtil.i(TAG, "willSendRequest true");
		} else {
			result = false;
			LogUtil.i(TAG, "willSendRequest false");
		}
		return result;
	}

	private boolean makeRequest() throws IOException, InterruptedException {
		// If the thread is already interrupted, nothing is executed and true is returned, so no
		// abort follows.
		if (!Thread.currentThread().isInterrupted()) {
			if (request.getURI().getScheme() == null) {
				// subclass of IOException so processed in the caller
				throw new MalformedURLException("No valid URI scheme was provided");
			}

			HttpResponse response = client.execute(request, context);
			if (!Thread.currentThread().isInterrupted()) {
				// The response is passed on whatever its status; the 200 check below only decides
				// whether the request is aborted afterwards.
				if (willSendRequest()) {
					responseHandler.sendResponseMessage(mainContext, request, response);
				}
			}

			// 执行失败，返回false
			if (null == response || response.getStatusLine().getStatusCode() != 200) {
				return false;
			}
		}
		return true;
	}

	private void makeRequestWithRetries() throws IOException {
		boolean retry = true;
		boolean succ = false;
		IOException cause = null;
		HttpRequestRetryHandler retryHandler = client.getHttpRequestRetryHandler();
		try {
			while (retry) {
				try {
					// a completed request ends the retries; an unsuccessful one is aborted
					succ = makeRequest();
					return;
				} catch (ConnectionPoolTimeoutException e) {
					e.printStackTrace();
					cause = e;
					retry = retryHandler.retryRequest(cause, ++executionCount, context);
				} catch (UnknownHostException e) {
					// retried only if this is NOT the first attempt
					cause = new IOException("UnknownHostException exception: " + e.getMessage());
					// executionCount is tested before it is incremented. A first-attempt failure
					// sees 0, gives up at once and leaves the count unchanged. After one earlier
					// IOException the count is 1, and the handler is asked with 2.
					retry = (executionCount > 0) && retryHandler.retryRequest(cause, ++executionCount, context);
				} catch (NullPointerException e) {
					e.printStackTrace();
					cause = new IOException("NPE in HttpClient: " + e.getMessage());
					retry = retryHandler.retryRequest(cause, ++executionCount, context);
				} catch (IOException e) { // 网络问题或是无网络，结束之前重试
					cause = e;
					retry = retryHandler.retryRequest(cause, ++executionCount, context);
				}
				if (retry && willSendRequest()) {
					responseHandler.sendRetryMessage();
				}
			}
		} catch (InterruptedException e) {

		} catch (Exception e) {
			// Any other exception ends the loop and becomes the cause, which is thrown after the
			// finally block runs.
			e.printStackTrace();
			// can't retry other exceptions
			cause = new IOException("Unhandled exception: " + e.getMessage());
		} finally {
			if (!succ) {
				request.abort();
			}
		}
		throw (cause);
	}
}
