/*
 * Loads a classpath properties file into a Properties object and reads string or integer values
 * from it. Subclasses must call loadFile first; until then every lookup finds nothing.
 */
package com.veltefen.idocr.sdk.conf;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * PropertyFile
 * <br><b>功能简述：</b>
 * <br>读取配置文件
 */
public class PropertyFile {
	
	protected Properties instance;

	protected void loadFile() {
		String obj = this.getClass().getSimpleName();
		int s = obj.indexOf("Property");
		instance = null;
		// The file is loaded only when "Property" appears after the first character of the
		// subclass name. For ResourceProperty the index is 8; at 0 or -1, instance stays null.
		if (0 >= s || s > obj.length()) {
			return;
		}
		String propertiesName = "veltefen-idocr.properties";
		Properties prop = new Properties();
		try (InputStream in = PropertyFile.class.getClassLoader().getResource(propertiesName).openStream()) {
			prop.load(in);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// Assigned only after a complete read, so an IOException leaves instance null.
		instance = prop;
	}

	public String getProperty(String key) {
		if (instance == null) {
			return null;
		}
		return instance.getProperty(key);
	}

	public int getIntProperty(String key) {
		String value = getProperty(key);
		int result = 0;
		try {
			// A missing key yields null, which parseInt rejects like non-numeric text, giving 0.
			result = Integer.parseInt(value);
		} catch (NumberFormatException nfe) {
			result = 0;
		}
		return result;
	}

	public int getIntProperty(String key, int defaultValue) {
		String value = getProperty(key);
		int result = defaultValue;
		try {
			result = Integer.parseInt(value);
		} catch (NumberFormatException nfe) {
			result = defaultValue;
		}
		return result;
	}

}
