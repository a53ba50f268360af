/*
 * Stand-in for org.jboss.seam.annotations.intercept.BypassInterceptors of JBoss Seam 2 (not served by any registry).
 */
package org.jboss.seam.annotations.intercept;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Turns off injection for a component.
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface BypassInterceptors
{}
