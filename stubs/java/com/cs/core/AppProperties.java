/* Stand-in for the probe appliance: its settings, read from the file that the APPLIANCE_SETTINGS environment variable names. */
package com.cs.core;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

public class AppProperties {

	public static Properties load() {
		Properties settings = new Properties();
		try (InputStream input = new FileInputStream(System.getenv("APPLIANCE_SETTINGS"))) {
			settings.load(input);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return settings;
	}

	public static String get(String key) {
		return load().getProperty(key);
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		String value = get(key);
		return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
	}
}
