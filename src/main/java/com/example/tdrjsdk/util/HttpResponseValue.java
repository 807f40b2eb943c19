package com.example.tdrjsdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.example.tdrjsdk.info.UpdateInfoList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HttpURLConnection client behind HttpUtil: GET and POST return the body decoded with the
 * given charset, or "" when the status is not 200 or anything fails (the callers' parse then fails
 * and their listeners get a null result).
 */
public class HttpResponseValue {
	Context mContext;
	/**
	 * Set by stop(); the running download checks it after every block.
	 */
	volatile boolean stop = false;

	public HttpResponseValue(Context context) {
		this.mContext = context;
	}

	public HttpResponseValue() {
	}

	public String getHttp(String url, String charset, int timeout) {
		return request(url, null, charset, timeout);
	}

	public String postHttp(String url, String body, String charset, int timeout) {
		return request(url, body, charset, timeout);
	}

	/**
	 * A null body means GET, anything else is written as the POST body.
	 */
	private String request(String url, String body, String charset, int timeout) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				OutputStream os = conn.getOutputStream();
				os.write(body.getBytes(charset));
				os.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return "";
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = is.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			is.close();
			return new String(bos.toByteArray(), charset);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * Downloads and decodes on a new thread, then sets the bitmap on the view's thread. A failed
	 * download leaves the view unchanged.
	 */
	public void setHttpImage(final ImageView view, final String url) {
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = ImageGetFromHttp.downloadBitmap(url);
				if (bitmap != null) {
					view.post(new Runnable() {
						@Override
						public void run() {
							view.setImageBitmap(bitmap);
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Blocking download of info.apkUrl to path. The listener gets (total, downloaded, "downloading")
	 * after every block and (total, downloaded, "finish") once the whole file is written. total is
	 * the Content-Length, -1 when the server sends none. stop() ends the download early.
	 */
	public void getDownLoadFileSize(UpdateInfoList.UpdateInfo info, String path,
			OnDownLoadFileProgressChangedListener listener) {
		stop = false;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(info.apkUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return;
			int total = conn.getContentLength();
			File file = new File(path);
			file.getParentFile().mkdirs();
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int cur = 0;
			int len;
			while (!stop && (len = is.read(buf)) != -1) {
				fos.write(buf, 0, len);
				cur += len;
				listener.onProgressChanged(total, cur, "downloading");
			}
			fos.close();
			is.close();
			if (!stop)
				listener.onProgressChanged(total, cur, "finish");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	public void stop() {
		stop = true;
	}

	public interface OnDownLoadFileProgressChangedListener {
		void onProgressChanged(int total, int cur, String state);
	}
}
