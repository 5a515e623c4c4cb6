/*
 * Decides whether a value counts as empty, treating null, JSONNull, placeholder strings such as
 * "null", "{}" and "[]", empty collections and maps, and arrays whose elements are all empty
 * alike; the string helpers route through the same check.
 */
package com.veltefen.idocr.sdk.http;

import java.util.Collection;
import java.util.Map;

import net.sf.json.JSONNull;
import net.sf.json.JSONObject;

public final class JsonUtils
{
	public static boolean isEmptyValue(Object value)
	{	
		if (value == null)
		{
			return true;
		}
		else if (value instanceof JSONNull)
		{
			return true;
		}
		
		else if (value instanceof CharSequence)
		{
			String text = (String)value;
			// Strings are compared exactly, without trimming, so " " or " null" is not empty.
			return "".equals(text) || "{}".equals(text) || "\"{}\"".equals(text)
					|| "null".equals(text) || "\"null\"".equals(text) || "[]".equals(text) || "\"[]\"".equals(text);
		}
		if (value instanceof JSONObject)
		{
			String text = ((JSONObject)value).toString();
			if (text == null || "".equals(text) || "[]".equals(text) || "\"[]\"".equals(text)
					|| "{}".equals(text) || "\"{}\"".equals(text)
					|| "null".equals(text) || "\"null\"".equals(text))
			{
				return true;
			}
		}
		
		if (value instanceof Collection)
		{
			return ((Collection<?>)value).isEmpty();
		}
		else if (value instanceof Map)
		{
			return ((Map<?, ?>)value).isEmpty();
		}
		else if (value instanceof Object[])
		{
			Object[] values = (Object[])value;
			// Recurses per element; a zero-length array is empty, and {null, "x"} is not.
			boolean allEmpty = true;
			for (int i = 0; i < values.length; i++)
			{
				if (!isEmptyValue(values[i]))
				{
					allEmpty = false;
					break;
				}
			}
			return allEmpty;
		}
		return false;
	}
	
	/**
	 * 字符串为空：null、空串及 "null"、"{}"、"[]" 等（同 isEmptyValue）
	 */
	public static boolean isEmpty(String text)
	{
		return isEmptyValue(text);
	}

	public static String trimSafely(String text)
	{
		// Placeholder strings are returned untouched, so "null" stays "null" while " x " becomes
		// "x".
		if (isEmptyValue(text))
		{
			return text;
		}
		return text.trim();
	}
}
