/*
 * Part of the stand-in for JBoss Seam 2 (not served by any registry): the EL resolver, registered
 * in META-INF/faces-config.xml, through which pages reach the components.
 */
package org.jboss.seam.el;

import java.beans.FeatureDescriptor;
import java.util.Iterator;

import javax.el.ELContext;
import javax.el.ELResolver;

import org.jboss.seam.Component;

/**
 * Resolves top level names that are components or factory (DataModel) variables through
 * Component.getInstance, which creates and injects the instances.
 */
public class SeamELResolver extends ELResolver
{
	public Object getValue(ELContext context, Object base, Object property)
	{
		if (base != null || !(property instanceof String) || !Component.isVariable((String) property))
		{
			return null;
		}
		context.setPropertyResolved(true);
		return Component.getInstance((String) property, true);
	}

	public Class<?> getType(ELContext context, Object base, Object property)
	{
		return null;
	}

	public void setValue(ELContext context, Object base, Object property, Object value)
	{
	}

	public boolean isReadOnly(ELContext context, Object base, Object property)
	{
		return false;
	}

	public Iterator<FeatureDescriptor> getFeatureDescriptors(ELContext context, Object base)
	{
		return null;
	}

	public Class<?> getCommonPropertyType(ELContext context, Object base)
	{
		return base == null ? String.class : null;
	}
}
