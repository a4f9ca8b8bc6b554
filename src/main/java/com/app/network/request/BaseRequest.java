/*
 * Holds one request's tag, form parameters and headers. Subclasses fill them through addParam and
 * addHeader, then startTask hands this object to an HttpRequestTask and runs it.
 */
package com.app.network.request;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

import com.app.lib.core.net.http.HttpRequestTask;
import com.app.lib.core.net.http.ResultCallback;

/**
 * 请求实体
 */
public abstract class BaseRequest {
	private String tag;
	/**
	 * No shown code changes this, so isEncrypted reports true for every request.
	 */
	private boolean encrypted = true;

	private ArrayList params = new ArrayList();
	private ArrayList headers = new ArrayList();

	public BaseRequest(String tag) {
		this.tag = tag;
	}

	protected final void addParam(String name, int value) {
		NameValuePair pair = new BasicNameValuePair(name, String.valueOf(value));
		params.add(pair);
	}

	/**
	 * String.valueOf on a null String returns the text "null", so a null value is sent as that
	 * text rather than dropped.
	 */
	protected final void addParam(String name, String value) {
		NameValuePair pair = new BasicNameValuePair(name, String.valueOf(value));
		params.add(pair);
	}

	protected final void addHeader(String name, String value) {
		Header header = new BasicHeader(name, value);
		headers.add(header);
	}

	public final String getTag() {
		return tag;
	}

	/**
	 * Returns the live list, so any change made by the caller alters the request itself.
	 */
	public final ArrayList getParams() {
		return params;
	}

	@Override
	public final String toString() {
		// Joins the pairs as name=value& with a trailing ampersand, for example
		// FriendID=7&Type=0&; values are not URL-encoded here.
		StringBuffer content = new StringBuffer();
		for (NameValuePair pair : (ArrayList<NameValuePair>) params) {
			content.append(pair.getName() + "=" + pair.getValue() + "&");
		}
		return content.toString();
	}

	public final ArrayList getHeaders() {
		return headers;
	}

	public final boolean isEncrypted() {
		return encrypted;
	}

	public final HttpRequestTask startTask(String url, ResultCallback resultCallback) {
		// Mode 1 is used here, while DownloadRequest passes 0.
		HttpRequestTask requestTask = new HttpRequestTask(url, this, resultCallback, 1);
		requestTask.execute();
		return requestTask;
	}

}
