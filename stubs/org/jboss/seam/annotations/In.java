/*
 * Stand-in for org.jboss.seam.annotations.In of JBoss Seam 2 (not served by any registry).
 */
package org.jboss.seam.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Injects a context variable into a field each request the component is used in.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface In
{
	/**
	 * @return the context variable name, or an EL expression "#{...}"; empty means the field name
	 */
	String value() default "";

	/**
	 * @return true to create the component when the variable is not set
	 */
	boolean create() default false;

	/**
	 * @return false to allow a null value
	 */
	boolean required() default true;
}
