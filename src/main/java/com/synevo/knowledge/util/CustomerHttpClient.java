/*
 * Sends form-encoded POST requests and returns the response body as text. post turns its varargs
 * into a list and delegates to postArray. postArray builds a new client for each call with
 * 10-second connect and read timeouts, encodes the form in UTF-8, and returns null for any I/O
 * failure or non-200 status.
 */
package com.synevo.knowledge.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 表单方式提交的HTTP请求
 * 
 */
public class CustomerHttpClient {
	private static final String CHARSET = "UTF-8";
	private static final int TIMEOUT = 10000;

	/** 参数可为null；请求失败时返回null */
	public static String post(String url, NameValuePair... params) {
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		// A null varargs array becomes an empty form, so a call with no parameters still sends a
		// POST.
		if (params != null) {
			formparams.addAll(Arrays.asList(params));
		}
		return postArray(url, formparams);
	}

	/** 以UTF-8表单提交，返回应答文本；请求失败或应答不是200时返回null */
	public static String postArray(String url, List<NameValuePair> params) {
		// No client is shared between calls. Shutting down its connection manager in finally
		// releases the connections whether the call succeeds or throws.
		HttpClient client = new DefaultHttpClient();
		HttpParams httpParams = client.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);
		try {
			HttpPost request = new HttpPost(url);
			request.setEntity(new UrlEncodedFormEntity(params, CHARSET));
			HttpResponse response = client.execute(request);
			HttpEntity entity = response.getEntity();
			// The body is read before the status is checked, so the entity is consumed either way.
			// A response without an entity yields "" on status 200.
			String text = entity == null ? "" : EntityUtils.toString(entity, CHARSET);
			return response.getStatusLine().getStatusCode() == 200 ? text : null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
