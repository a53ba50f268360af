/*
 * Stand-in for org.jboss.seam.annotations.Factory of JBoss Seam 2 (not served by any registry).
 */
package org.jboss.seam.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method that initializes a context variable when it is not set: the method either returns the value or sets a DataModel field of that name.
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Factory
{
	/**
	 * @return the context variable the method initializes; empty means the method (property) name
	 */
	String value() default "";
}
