/*
 * Stand-in for org.jboss.seam.annotations.faces.Validator of JBoss Seam 2 (not served by any registry).
 */
package org.jboss.seam.annotations.faces;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Registers a component (a javax.faces.validator.Validator) as a JSF validator whose id is the component name.
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Validator
{}
