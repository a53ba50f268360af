package com.soltedex.connectweb.rule;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * Tells which properties of a business object class (a customer, a campaign row, a company row)
 * rules can read: the bean properties with a getter whose value is a text, a number, a date or a
 * yes/no.
 */
public final class BusinessObjectSymbolMetadataManager
{
	/**
	 * Hashtable is synchronized; two threads may both build one class's metadata, and the later
	 * put replaces the earlier, equal one.
	 */
	private static final Hashtable<String, RuleSymbolMetadata> metadataByClass = new Hashtable<String, RuleSymbolMetadata>();

	private BusinessObjectSymbolMetadataManager()
	{
	}

	/**
	 * @param className the class's name, e.g. "com.soltedex.connect.common.bl.customer.Customer"
	 * @return its metadata, or null if it is no class or a value class (e.g. the return type
	 *         java.lang.String of a rule action that returns a plain value)
	 */
	public static RuleSymbolMetadata getMetadata(String className)
	{
		if (className == null)
		{
			return null;
		}
		RuleSymbolMetadata metadata = metadataByClass.get(className);
		if (metadata != null)
		{
			return metadata;
		}
		try
		{
			Class objectClass = Class.forName(className);
			// Value classes and unknown classes are never cached, so each call for them looks them
			// up anew.
			if (isValueType(objectClass))
			{
				return null;
			}
			List<RuleSymbolPropertyMetadata> properties = new ArrayList<RuleSymbolPropertyMetadata>();
			// Stopping at Object leaves out getClass, which would otherwise show as a property
			// named "class".
			PropertyDescriptor[] descriptors = Introspector.getBeanInfo(objectClass, Object.class).getPropertyDescriptors();
			for (int i = 0; i < descriptors.length; i++)
			{
				// A setter is not needed: rules only read.
				if (descriptors[i].getReadMethod() != null && isValueType(descriptors[i].getPropertyType()))
				{
					properties.add(new RuleSymbolPropertyMetadata(descriptors[i].getName(), displayName(descriptors[i].getName())));
				}
			}
			metadata = new RuleSymbolMetadata(properties);
			metadataByClass.put(className, metadata);
			return metadata;
		}
		catch (ClassNotFoundException | IntrospectionException e)
		{
			return null;
		}
	}

	/**
	 * @return whether the values of the class are plain values: texts, numbers, dates, yes/no
	 */
	private static boolean isValueType(Class type)
	{
		// Primitives, Number subclasses and Date subclasses count; Boolean is listed on its own
		// because it is no Number.
		return type != null && (type.isPrimitive() || type == String.class || Number.class.isAssignableFrom(type)
			|| Date.class.isAssignableFrom(type) || type == Boolean.class);
	}

	/**
	 * Spells a property name out, e.g. "emailAddress" gives "Email Address".
	 */
	private static String displayName(String propertyName)
	{
		StringBuffer name = new StringBuffer();
		for (int i = 0; i < propertyName.length(); i++)
		{
			char c = propertyName.charAt(i);
			if (i == 0)
			{
				c = Character.toUpperCase(c);
			}
			else if (Character.isUpperCase(c) && Character.isLowerCase(propertyName.charAt(i - 1)))
			{
				name.append(' ');
			}
			name.append(c);
		}
		return name.toString();
	}
}
