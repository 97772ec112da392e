package com.jaldezo.monitor.util;

import java.util.regex.Pattern;

/**
 * Checks of account names.
 */
public class AccountNameUtil {
	/**
	 * The domain needs at least one dot, so "a@b" is refused.
	 */
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean isEmail(String text) {
		// A null text is not an email.
		return text != null && EMAIL.matcher(text).matches();
	}

	/** A mainland China mobile number: eleven digits starting 13 to 19. */
	public static boolean isMobileNO(String text) {
		return text != null && MOBILE.matcher(text).matches();
	}
}
