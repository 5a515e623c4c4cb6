package com.veltefen.idocr.sdk.http;

import java.util.Collection;
import java.util.Map;

import net.sf.json.JSONNull;
import net.sf.json.JSONObject;

public final class JsonUtils
{
	public static boolean isEmpty2(Object paramObject)
	{	
		if (paramObject == null)
		{
			return true;
		}
		else if (paramObject instanceof JSONNull)
		{
			return true;
		}
		
		else if (paramObject instanceof CharSequence)
		{
			String text = (String)paramObject;
			return "".equals(text) || "{}".equals(text) || "\"{}\"".equals(text)
					|| "null".equals(text) || "\"null\"".equals(text) || "[]".equals(text) || "\"[]\"".equals(text);
		}
		if (paramObject instanceof JSONObject)
		{
			String text = ((JSONObject)paramObject).toString();
			if (text == null || "".equals(text) || "[]".equals(text) || "\"[]\"".equals(text)
					|| "{}".equals(text) || "\"{}\"".equals(text)
					|| "null".equals(text) || "\"null\"".equals(text))
			{
				return true;
			}
		}
		
		if (paramObject instanceof Collection)
		{
			return ((Collection<?>)paramObject).isEmpty();
		}
		else if (paramObject instanceof Map)
		{
			return ((Map<?, ?>)paramObject).isEmpty();
		}
		else if (paramObject instanceof Object[])
		{
			Object[] arrayOfObject = (Object[])paramObject;
			boolean bool1 = true;
			for (int i = 0; i < arrayOfObject.length; i++)
			{
				if (!isEmpty2(arrayOfObject[i]))
				{
					boolean bool2 = false;
					bool1 = bool2;
					break;
				}
			}
			return bool1;
		}
		return false;
	}
	
	/**
	 * 字符串为空：null、空串及 "null"、"{}"、"[]" 等（同 isEmpty2）
	 */
	public static boolean isEmpty(String text)
	{
		return isEmpty2(text);
	}

	public static String trimSafely(String paramString)
	{
		if (isEmpty2((Object)paramString))
		{
			return paramString;
		}
		return paramString.trim();
	}
}
