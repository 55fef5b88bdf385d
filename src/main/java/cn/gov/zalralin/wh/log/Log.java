/*
 * Minimal logging contract whose level checks let callers skip building messages they would not
 * log.
 */
package cn.gov.zalralin.wh.log;

public interface Log {
	public boolean isDebugEnabled();

	public boolean isErrorEnabled();

	public boolean isWarnEnabled();

	public void debug(Object message);

	public void warn(Object message);

	public void error(Object message);

	public void error(Object message, Throwable t);
}
