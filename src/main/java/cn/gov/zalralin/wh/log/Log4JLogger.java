/*
 * Adapts Log onto log4j: the constructor looks up the logger once and every method forwards to it,
 * so levels and appenders come from the log4j configuration.
 */
package cn.gov.zalralin.wh.log;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Hands each call to the log4j 1.2 logger of the same name.
 */
public class Log4JLogger implements Log {
	private Logger logger;

	public Log4JLogger(String name) {
		logger = Logger.getLogger(name);
	}

	public boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}

	/**
	 * log4j 1.2 has no isErrorEnabled or isWarnEnabled, so warn and error ask isEnabledFor with
	 * the level.
	 */
	public boolean isErrorEnabled() {
		return logger.isEnabledFor(Level.ERROR);
	}

	public boolean isWarnEnabled() {
		return logger.isEnabledFor(Level.WARN);
	}

	public void debug(Object message) {
		logger.debug(message);
	}

	public void warn(Object message) {
		logger.warn(message);
	}

	public void error(Object message) {
		logger.error(message);
	}

	public void error(Object message, Throwable t) {
		logger.error(message, t);
	}
}
