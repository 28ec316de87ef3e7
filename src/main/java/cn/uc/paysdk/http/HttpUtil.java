/*
 * Sends form-encoded POST requests and returns the raw response body. postBytes first resolves the
 * target URL and writes the encoded parameters in one piece. It then turns any status outside 200
 * to 299 into an IOException and reads the whole body before the connection is released.
 */
package cn.uc.paysdk.http;

import android.content.Context;

import cn.uc.paysdk.config.sign.FormEncoder;
import cn.uc.paysdk.crypto.StringEncoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * HTTP表单请求。系统属性paysdk.server(如 http://127.0.0.1:8123)设置后，所有请求改发到该地址
 */
public class HttpUtil {
	private static final int TIMEOUT_MS = 15 * 1000;
	private final Context context;

	public HttpUtil(Context context) {
		this.context = context;
	}

	/**
	 * POST表单，返回响应内容
	 * 
	 * @throws IOException 网络错误或响应码不是2xx
	 */
	public byte[] postBytes(String url, Map<String, ?> params) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(resolve(url)).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			// The whole encoded form is written and the stream closed before the status is read,
			// because getResponseCode sends the request.
			out.write(StringEncoder.toBytes(FormEncoder.encode(params)));
			out.close();
			int code = connection.getResponseCode();
			if (code < 200 || code > 299) {
				// The message shows the url as passed in, even when resolve sent the request to
				// another server.
				throw new IOException("HTTP " + code + " from " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toByteArray();
		} finally {
			// Runs on success and on every exception, so the connection is released even when the
			// status check or a read throws.
			connection.disconnect();
		}
	}

	private static String resolve(String url) throws IOException {
		String server = System.getProperty("paysdk.server");
		if (server == null || server.length() == 0) {
			return url;
		}
		return server.replaceAll("/+$", "") + new URL(url).getFile();
	}
}
