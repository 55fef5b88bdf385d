/*
 * Marks a field with a name string that stays readable through reflection at runtime.
 */
package cn.gov.zalralin.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
	/**
	 * Has no default, so every use must supply it.
	 */
	String name();
}
