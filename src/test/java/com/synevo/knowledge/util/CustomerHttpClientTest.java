/*
 * Calls CustomerHttpClient.post under plain JUnit against the local server. A successful reply
 * comes back as its raw body, markup included, with or without a form pair. A 404 status and a
 * refused connection both give null.
 */
package com.synevo.knowledge.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.synevo.knowledge.AppTestSupport;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

public class CustomerHttpClientTest extends AppTestSupport {

	@Test
	public void postsTheFormAndGivesNullWhenTheRequestFails() {
		assertEquals("<b>5</b>", CustomerHttpClient.post(ConstantUtil.http_more_url + "?id=2&flag=1", null));
		assertEquals("{\"result_code\":\"1\",\"result_msg\":\"没有更多数据\"}", CustomerHttpClient.post(
				ConstantUtil.http_notice_url, new BasicNameValuePair("page", "9")));
		assertNull(CustomerHttpClient.post(ConstantUtil.http_more_url + "?id=99&flag=1", null));// 404
		assertNull(CustomerHttpClient.post("http://127.0.0.1:1/station/list", null));// nothing listens
	}
}
