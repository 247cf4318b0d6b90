package com.ixdetro.cartoon.http;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * Used to intercept and handle the responses from requests made using
 * {@link AsyncHttpClient}. Receives response body as a byte array with a
 * reference to target File.
 */
public abstract class FileAsyncHttpResponseHandler extends AsyncHttpResponseHandler {
	/**
	 * getResponseData always returns null, so the body is only available through this file.
	 */
	protected File mFile;
	private static final String LOG_TAG = "FileAsyncHttpResponseHandler";

	/**
	 * The Context is not used.
	 */
	public FileAsyncHttpResponseHandler(Context context, File file) {
		this(file);
	}

	public FileAsyncHttpResponseHandler(Context context, String file) {
		this(new File(file));
	}

	/**
	 * Obtains new FileAsyncHttpResponseHandler
	 * @param file The File where the HTTP response body is saved
	 */
	public FileAsyncHttpResponseHandler(File file) {
		super();
		// The assert runs only when assertions are enabled; otherwise a null file is accepted.
		assert (file != null);
		mFile = file;
	}

	/**
	 * Attempts to delete File specified in constructor, should you need too.
	 * @return true if the file was deleted
	 */
	public boolean deleteTargetFile() {
		return getTargetFile() != null && getTargetFile().delete();
	}

	/**
	 * Retrieves File object in which the response is stored
	 * @return File in which the response is stored
	 */
	protected File getTargetFile() {
		assert (mFile != null);
		return mFile;
	}

	@Override
	protected byte[] getResponseData(HttpEntity entity) throws IOException, InterruptedException {
		if (null == entity) {
			return null;
		}

		PoolingByteArrayOutputStream bytes = new PoolingByteArrayOutputStream(mPool, (int) entity.getContentLength());

		InputStream instream = entity.getContent();
		long contentLength = entity.getContentLength();
		// The body is written to "<target>_temp" and renamed only when complete, so a partial
		// download is not left at the target path; "/sdcard/a.jpg" becomes "/sdcard/a.jpg_temp".
		File tempFile = new File(String.format("%s%s", getTargetFile().getPath(), "_temp"));
		// Removes a temp file left over from an earlier attempt.
		if (tempFile.exists()) {
			tempFile.delete();
		}

		boolean downSucc = false;
		FileOutputStream buffer = new FileOutputStream(tempFile);
		if (instream != null) {
			byte[] chunk = null;
			try {
				chunk = mPool.getBuf(1024);
				int l, count = 0;
				while ((l = instream.read(chunk)) != -1) {
					// Interruption is checked between chunks of up to 1024 bytes; the finally
					// block then deletes the partial file.
					if (Thread.currentThread().isInterrupted()) {
						bytes.close();
						buffer.flush();
						buffer.close();
						throw new InterruptedException();
					}
					count += l;
					buffer.write(chunk, 0, l);
					// count is the number of bytes written so far; the total is negative when the
					// server sent no length.
					sendProgressMessage(count, (int) contentLength);
				}
				downSucc = true;
			} catch (InterruptedException e) {
				e.printStackTrace();
				throw e;
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			} finally {
				try {
					// keep the download only if it completed, otherwise drop the partial file
					if (downSucc && tempFile.length() > 0) {
						tempFile.renameTo(getTargetFile());
					} else {
						tempFile.delete();
					}
					mPool.returnBuf(chunk);
					if (bytes != null) {
						bytes.close();
					}
					if (buffer != null) {
						buffer.flush();
						buffer.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Called when a request returns successfully and saves the incoming byte
	 * stream to response body File
	 * @param statusCode	the status code of the response
	 * @param headers   	return headers, if any
	 * @param file 			File in which the server response was saved
	 */
	public abstract void onSuccess(int statusCode, Header[] headers, File file);

	/**
	 * Called when a request returns an error
	 * @param statusCode 	the status code of the response
	 * @param headers		return headers, if any
	 * @param throwable 	error why the request failed
	 * @param file 			File in which the server response was saved, if any
	 */
	public abstract void onFailure(int statusCode, Header[] headers, Throwable throwable, File file);

	/**
	 * Routes the byte-array callback to the File variant; the byte array is dropped.
	 */
	@Override
	public final void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable throwable) {
		onFailure(statusCode, headers, throwable, getTargetFile());
	}

	@Override
	public final void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
		onSuccess(statusCode, headers, getTargetFile());
	}
}
