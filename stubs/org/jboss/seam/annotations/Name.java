/*
 * Stand-in for org.jboss.seam.annotations.Name of JBoss Seam 2 (not served by any registry).
 */
package org.jboss.seam.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Makes a class a component, under the given name, that pages reach through EL.
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Name
{
	/**
	 * @return the component name, also its context variable name
	 */
	String value();
}
