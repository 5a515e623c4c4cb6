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
		instance = prop;
	}

	public String getProperty(String key) {
		if (instance == null) {
			return null;
		}
		return instance.getProperty(key);
	}

	public int getIntProperty(String key) {
		String v = getProperty(key);
		int r = 0;
		try {
			r = Integer.parseInt(v);
		} catch (NumberFormatException nfe) {
			r = 0;
		}
		return r;
	}

	public int getIntProperty(String key, int df) {
		String v = getProperty(key);
		int r = df;
		try {
			r = Integer.parseInt(v);
		} catch (NumberFormatException nfe) {
			r = df;
		}
		return r;
	}

}
