/*
 * Stand-in for xUtils 2 RequestParams, written from this app's calls; not the real library.
 */
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Body parameters of a request, kept in the order they were added. String values go into a
 * form-urlencoded body; once a File is added the body is sent as multipart/form-data.
 */
public class RequestParams {

	private final List<String[]> stringParams = new ArrayList<String[]>();
	private final List<Object[]> fileParams = new ArrayList<Object[]>();

	public void addBodyParameter(String name, String value) {
		stringParams.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		fileParams.add(new Object[] { name, file });
	}

	/** Name/value pairs in the order added. */
	public List<String[]> getStringParams() {
		return stringParams;
	}

	/** Name/File pairs in the order added. */
	public List<Object[]> getFileParams() {
		return fileParams;
	}
}
