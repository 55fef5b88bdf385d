/*
 * Marks a class, interface or enum with a name string kept for runtime reflection.
 */
package cn.gov.zalralin.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
	/**
	 * Has no default, so omitting it fails compilation.
	 */
	String name();
}
