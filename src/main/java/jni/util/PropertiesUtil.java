/*
 * Loads rtcsdk.properties from the class path once into a shared instance and answers each lookup
 * with a caller-supplied default.
 */
package jni.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** 读取随 SDK 发布的配置文件 rtcsdk.properties */
public class PropertiesUtil {
	private static PropertiesUtil instance = null;
	private final Properties props = new Properties();

	private PropertiesUtil() {
		// If the resource is missing, props stays empty and every getValue returns its default. A
		// load error is printed and ignored.
		InputStream in = PropertiesUtil.class.getClassLoader().getResourceAsStream("rtcsdk.properties");
		if (in != null) {
			try {
				props.load(in);
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The method is synchronized, so concurrent first calls create and load only one instance.
	 */
	public static synchronized PropertiesUtil getInstance() {
		if (instance == null)
			instance = new PropertiesUtil();
		return instance;
	}

	public String getValue(String key, String def) {
		return props.getProperty(key, def);
	}
}
