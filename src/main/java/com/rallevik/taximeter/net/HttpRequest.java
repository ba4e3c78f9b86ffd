package com.rallevik.taximeter.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the server requests. start() runs execute() on a new thread; sendRequest POSTs the
 * form fields to the server base + m_szUrl. The base is SERVER_URL unless the system property
 * "taximeter.server" names another one.
 */
public class HttpRequest implements Runnable {
	private static String TAG = "HttpRequest";
	public static final String SERVER_URL = "http://service.example:8056/api";
	/**
	 * Set by the activities: the context for the network check and the handler that is told when
	 * there is no network.
	 */
	public static Context m_context;
	public static Handler m_noNetworkHandler;

	protected String m_szUrl;
	protected boolean m_bIsCanceled = false;
	protected boolean m_bIsSuccess = false;
	protected String m_szTextMessage;

	public void start() {
		new Thread(this).start();
	}

	/**
	 * Only marks the request canceled; the subclasses then skip their callback.
	 */
	public void stop() {
		m_bIsCanceled = true;
	}

	@Override
	public void run() {
		execute();
	}

	public void execute() {
		sendRequest(new HashMap<String, String>());
	}

	/**
	 * m_bIsSuccess is true only for a 200 answer, whose body becomes m_szTextMessage. Without a
	 * network connection the request is not sent and m_noNetworkHandler is told instead.
	 */
	protected void sendRequest(HashMap<String, String> params) {
		m_bIsSuccess = false;
		if (!isConnect(m_context)) {
			m_noNetworkHandler.sendEmptyMessage(0);
			return;
		}
		try {
			String url = System.getProperty("taximeter.server", SERVER_URL) + m_szUrl;
			m_szTextMessage = new String(readStream(getInputStreamByPost(url, params, "utf-8")), "utf-8");
			m_bIsSuccess = true;
		} catch (Exception e) {
			Log.e(TAG, m_szUrl + ": " + e);
		}
	}

	public static boolean isConnect(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * POSTs the map form-encoded; a null value is sent empty. Throws unless the answer is 200.
	 */
	public static InputStream getInputStreamByPost(String url, Map<String, String> params, String encoding)
			throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (body.length() > 0)
				body.append('&');
			body.append(URLEncoder.encode(entry.getKey(), encoding)).append('=');
			if (entry.getValue() != null)
				body.append(URLEncoder.encode(entry.getValue(), encoding));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encoding);
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes(encoding));
		out.close();
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			throw new IOException(url + " answered " + conn.getResponseCode());
		return conn.getInputStream();
	}

	public static byte[] readStream(InputStream inp) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = inp.read(buffer)) > 0) {
			out.write(buffer, 0, len);
		}
		inp.close();
		return out.toByteArray();
	}
}
