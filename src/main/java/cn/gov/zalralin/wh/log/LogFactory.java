/*
 * Each call builds a new Log4JLogger named after the class.
 */
package cn.gov.zalralin.wh.log;

public class LogFactory {
	public static Log getLog(Class<?> clazz) {
		// A null class throws NullPointerException here.
		return new Log4JLogger(clazz.getName());
	}
}
