package cn.gov.zalralin.wh.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Settings read once from config.properties at the classpath root; a missing key gives null.
 */
public class Config {
	private static Properties props = null;

	/**
	 * synchronized so the file is loaded only once when threads race on the first call.
	 */
	public static synchronized String getConfig(String key) {
		if(props == null) {
			props = new Properties();
			try (InputStream in = Config.class.getResourceAsStream("/config.properties")) {
				// A missing file leaves props empty, so every key then gives null rather than an
				// error.
				if(in != null)
					props.load(in);
			} catch (IOException e) {
				throw new RuntimeException("Read config.properties error!", e);
			}
		}
		return props.getProperty(key);
	}
}
