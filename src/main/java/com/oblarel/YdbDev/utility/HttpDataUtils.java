/*
 * Performs HTTP GET requests through HttpURLConnection: download streams a 200 response body into
 * any output stream, getJsonData buffers it in memory and decodes it as UTF-8, and downLoadFile
 * writes it to a file. Failures come back as null or false instead of exceptions.
 */
package com.oblarel.YdbDev.utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDataUtils {
	/**
	 * GET请求，返回内容文本，失败时返回null
	 */
	public static String getJsonData(String url) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (!download(url, out)) {
			return null;
		}
		try {
			return out.toString("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * 下载文件，成功时返回true
	 */
	public static boolean downLoadFile(String url, File file) {
		// Creates the target's folders first, so callers may pass paths whose directories don't
		// exist yet.
		file.getParentFile().mkdirs();
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				return download(url, out);
			} finally {
				// Closed on every path; after a failed download the file remains, possibly empty
				// or partial.
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	private static boolean download(String url, OutputStream out) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Allows 10 s to connect and 20 s without data while reading; a timeout becomes false.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// Only 200 counts: a 404, for instance, returns false before anything is written.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = conn.getInputStream();
			copy(in, out);
			in.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
	/**
	 * 把输入流写入输出流
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		// Copies 8 KB at a time until read gives -1 and closes neither stream, which stay the
		// caller's.
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}
}
