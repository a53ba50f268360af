/*
 * Stand-in for org.jboss.seam.annotations.datamodel.DataModel of JBoss Seam 2 (not served by any registry).
 */
package org.jboss.seam.annotations.datamodel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Publishes a List or array field as a JSF DataModel under the field name, in the component's context.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface DataModel
{}
