package com.ixdetro.cartoon.http;

import android.util.Log;

import org.apache.http.Header;

/**
 * Parses the response string into T with parseResponse and passes both the raw and the parsed form
 * to the callbacks.
 */
public abstract class JsonHttpResponseHandler<T> extends AsyncHttpResponseHandler {
	private static final String LOG_TAG = "BaseJsonHttpResponseHandler";

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseBody) {

		// 204 No Content has no body, so parsing is skipped and both the string and the parsed
		// value are null.
		if (statusCode == 204) {
			onSuccess(statusCode, headers, null, null);
			return;
		}

		// A parse error on a successful response is reported through onFailure, with null as the
		// parsed value.
		try {
			final T jsonResponse = parseResponse(responseBody);
			onSuccess(statusCode, headers, responseBody, jsonResponse);
		} catch (Throwable t) {
			Log.d(LOG_TAG, "parseResponse thrown an problem", t);
			onFailure(statusCode, headers, t, responseBody, null);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable e, String responseBody) {

		// The body is parsed only if one is present; if parsing fails, the original throwable is
		// kept and null is passed as the parsed value.
		if (responseBody != null) {
			try {
				final T jsonResponse = parseResponse(responseBody);
				onFailure(statusCode, headers, e, responseBody, jsonResponse);
			} catch (Throwable t) {
				Log.d(LOG_TAG, "parseResponse thrown an problem", t);
				onFailure(statusCode, headers, e, responseBody, null);
			}
		} else {
			onFailure(statusCode, headers, e, null, null);
		}
	}

	/**
	 * @param statusCode
	 *            the HTTP Status Code
	 * @param headers
	 *            Response headers, if any
	 * @param responseString
	 *            the string response which was parsed
	 * @param jsonResponse
	 *            parsed response, Probably JSONObject or JSONArray, on failure
	 *            it might be null
	 */
	public abstract void onSuccess(int statusCode, Header[] headers, String responseString, T jsonResponse);

	/**
	 * @param statusCode
	 *            the HTTP Status Code returned by the server, 0 if unknown
	 * @param headers
	 *            Response headers, if any
	 * @param throwable
	 *            throwable describing the way request failed
	 * @param responseString
	 *            the raw response, if any
	 * @param errorResponse
	 *            parsed response, Probably JSONObject or JSONArray, might be
	 *            null or invalid if the server returns invalid data
	 */
	public abstract void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, T errorResponse);

	/**
	 * May throw anything; callers catch Throwable.
	 */
	abstract protected T parseResponse(String rawJsonResponse) throws Throwable;
}
