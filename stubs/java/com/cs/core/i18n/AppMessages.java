/* Stand-in for the probe appliance: its messages, each key formatted with its arguments. */
package com.cs.core.i18n;

import java.util.Locale;

public class AppMessages {

	public static Locale getDefaultAppLocale() {
		return Locale.getDefault();
	}

	public static String get(Locale locale, String key, Object... args) {
		return String.format(locale, key, args);
	}
}
