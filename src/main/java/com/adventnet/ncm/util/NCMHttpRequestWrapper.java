/*
 * Builds a servlet request from plain maps for code that expects an HttpServletRequest. The
 * wrapped request is a dynamic proxy whose every method throws, so only the methods overridden
 * here answer. Any other call fails with UnsupportedOperationException naming the method. Each
 * parameter holds a single value, and both maps keep the order in which keys were inserted.
 */
package com.adventnet.ncm.util;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * A request made up by the server itself (e.g. for a scheduled report): the URI, the parameters and
 * the attributes it is given; anything else a real request would answer is unsupported.
 */
public class NCMHttpRequestWrapper extends HttpServletRequestWrapper {

	private final String requestURI;
	private final Map<String, String> parameters = new LinkedHashMap<String, String>();
	private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();

	public NCMHttpRequestWrapper(String requestURI, HashMap parameterMap, HashMap attributeMap) {
		// The handler throws for every method dispatched to the proxy, including toString, equals
		// and hashCode, so nothing can be read from the inner request.
		super((HttpServletRequest) Proxy.newProxyInstance(NCMHttpRequestWrapper.class.getClassLoader(), new Class[] {HttpServletRequest.class},
				(proxy, method, args) -> {
					throw new UnsupportedOperationException(method.getName() + " of a server-made request");
				}));
		this.requestURI = requestURI;
		// Both maps must be non-null. Keys, and values that are not null, become text through
		// String.valueOf; a null value stays null.
		for (Object key : parameterMap.keySet()) {
			parameters.put(String.valueOf(key), parameterMap.get(key) == null ? null : String.valueOf(parameterMap.get(key)));
		}
		for (Object key : attributeMap.keySet()) {
			attributes.put(String.valueOf(key), attributeMap.get(key));
		}
	}

	public void setParameter(String name, String value) {
		parameters.put(name, value);
	}

	@Override
	public String getRequestURI() {
		return requestURI;
	}

	@Override
	public String getParameter(String name) {
		return parameters.get(name);
	}

	@Override
	public String[] getParameterValues(String name) {
		// A parameter holds one value, so the array has a single element. A name set to null gives
		// {null}, not null, because the key is checked rather than the value.
		return parameters.containsKey(name) ? new String[] {parameters.get(name)} : null;
	}

	@Override
	public Map<String, String[]> getParameterMap() {
		// Built anew on each call, so changes to the returned map never reach the request.
		Map<String, String[]> map = new LinkedHashMap<String, String[]>();
		for (String name : parameters.keySet()) {
			map.put(name, getParameterValues(name));
		}
		return map;
	}

	@Override
	public Enumeration<String> getParameterNames() {
		return Collections.enumeration(parameters.keySet());
	}

	@Override
	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	@Override
	public Enumeration<String> getAttributeNames() {
		return Collections.enumeration(attributes.keySet());
	}

	@Override
	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	@Override
	public void removeAttribute(String name) {
		attributes.remove(name);
	}
}
