/*
 * Stand-in for xUtils 2 HttpUtils, written from this app's calls; not the real library.
 * It sends real HTTP with java.net.HttpURLConnection.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends one request per {@link #send} call on a background thread. onStart runs on the calling
 * thread; onSuccess (2xx answers) or onFailure (anything else, or no answer) run on the main
 * looper. POST bodies are form-urlencoded UTF-8, or multipart/form-data when a File was added.
 */
public class HttpUtils {

	private static final String CHARSET = "UTF-8";

	private int timeout = 15 * 1000;

	public HttpUtils configTimeout(int timeout) {
		this.timeout = timeout;
		return this;
	}

	public void send(final HttpRequest.HttpMethod method, final String url,
			final RequestParams params, final RequestCallBack<String> callBack) {
		// onStart runs at once on the calling thread, whereas xUtils 2 delivers it to the main
		// thread from its background task.
		callBack.onStart();
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final String body = execute(method, url, params);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<String>(body));
						}
					});
				} catch (final HttpException e) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, e.getMessage());
						}
					});
				}
			}
		}, "HttpUtils " + url);
		worker.setDaemon(true);
		worker.start();
	}

	private String execute(HttpRequest.HttpMethod method, String url, RequestParams params)
			throws HttpException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod(method.name());
			// Only a POST sends params; for other methods they are dropped, whereas xUtils adds
			// the query-string parameters of RequestParams to the URL. A failed request is also
			// not retried here, unlike xUtils' default retries.
			if (method == HttpRequest.HttpMethod.POST) {
				writeBody(conn, params);
			}
			int code = conn.getResponseCode();
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			String body = in == null ? "" : readAll(in, charsetOf(conn.getContentType()));
			if (code < 200 || code >= 300) {
				throw new HttpException(code, code + " " + conn.getResponseMessage());
			}
			return body;
		} catch (IOException e) {
			throw new HttpException(e.toString(), e);
		} catch (RuntimeException e) {
			throw new HttpException(e.toString(), e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void writeBody(HttpURLConnection conn, RequestParams params) throws IOException {
		conn.setDoOutput(true);
		if (params != null && !params.getFileParams().isEmpty()) {
			String boundary = "----xutils" + System.currentTimeMillis();
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			for (String[] pair : params.getStringParams()) {
				out.write(("--" + boundary + "\r\n"
						+ "Content-Disposition: form-data; name=\"" + pair[0] + "\"\r\n"
						+ "Content-Type: text/plain; charset=" + CHARSET + "\r\n\r\n"
						+ (pair[1] == null ? "" : pair[1]) + "\r\n").getBytes(CHARSET));
			}
			for (Object[] pair : params.getFileParams()) {
				File file = (File) pair[1];
				out.write(("--" + boundary + "\r\n"
						+ "Content-Disposition: form-data; name=\"" + pair[0] + "\"; filename=\""
						+ file.getName() + "\"\r\n"
						+ "Content-Type: application/octet-stream\r\n\r\n").getBytes(CHARSET));
				InputStream in = new FileInputStream(file);
				try {
					copy(in, out);
				} finally {
					in.close();
				}
				out.write("\r\n".getBytes(CHARSET));
			}
			out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
			out.close();
		} else {
			StringBuilder form = new StringBuilder();
			if (params != null) {
				for (String[] pair : params.getStringParams()) {
					if (form.length() > 0) {
						form.append('&');
					}
					form.append(URLEncoder.encode(pair[0], CHARSET)).append('=');
					if (pair[1] != null) {
						form.append(URLEncoder.encode(pair[1], CHARSET));
					}
				}
			}
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=" + CHARSET);
			byte[] bytes = form.toString().getBytes(CHARSET);
			conn.setFixedLengthStreamingMode(bytes.length);
			OutputStream out = conn.getOutputStream();
			out.write(bytes);
			out.close();
		}
	}

	private static String charsetOf(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					return part.substring("charset=".length()).replace("\"", "").trim();
				}
			}
		}
		return CHARSET;
	}

	private static String readAll(InputStream in, String charset) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try {
			copy(in, buffer);
		} finally {
			in.close();
		}
		return new String(buffer.toByteArray(), charset);
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] chunk = new byte[8192];
		int n;
		while ((n = in.read(chunk)) != -1) {
			out.write(chunk, 0, n);
		}
	}
}
