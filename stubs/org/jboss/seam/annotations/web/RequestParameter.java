/*
 * Stand-in for org.jboss.seam.annotations.web.RequestParameter of JBoss Seam 2 (not served by any registry).
 */
package org.jboss.seam.annotations.web;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Injects a request parameter, converted to the field type, into a field.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface RequestParameter
{
	/**
	 * @return the request parameter name; empty means the field name
	 */
	String value() default "";
}
