/*
 * Stand-in for org.jboss.seam.annotations.Scope of JBoss Seam 2 (not served by any registry).
 */
package org.jboss.seam.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The context of a component's instances; without it a component lives in the EVENT context.
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Scope
{
	/**
	 * @return the context the instances live in
	 */
	org.jboss.seam.ScopeType value();
}
