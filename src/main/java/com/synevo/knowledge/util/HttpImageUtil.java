/*
 * Downloads a URL with GET and returns the whole body as bytes. Connect and read timeouts are 10
 * seconds, and any status other than 200 ends in an IOException that names the status and path.
 */
package com.synevo.knowledge.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 获取网络图片
 * 
 */
public class HttpImageUtil {
	/** 读取path处图片的全部字节 */
	public static byte[] getImage(String path) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.setRequestMethod("GET");
		try {
			// The status is checked before the stream is opened, so error pages are never returned
			// as image bytes.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + ": " + path);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// Copies the body in chunks of up to 4096 bytes until read returns -1. A 10000-byte
			// body, for example, takes at least three reads.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toByteArray();
		} finally {
			// Runs even when the status check throws.
			conn.disconnect();
		}
	}
}
