package com.veltefen.idocr.sdk.util;

/**
 * 参数判空
 */
public final class ArgCheck {

	/**
	 * @throws IllegalArgumentException 参数为 null 或空字符串
	 */
	public static void check(Object arg) {
		if (arg == null || (arg instanceof CharSequence && ((CharSequence) arg).length() == 0)) {
			throw new IllegalArgumentException("参数不能为空！");
		}
	}
}
