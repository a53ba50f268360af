/*
 * Stand-in for org.jboss.seam.annotations.Logger of JBoss Seam 2 (not served by any registry).
 */
package org.jboss.seam.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a log field. No caller logs through one, so such fields are left as they are.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Logger
{}
