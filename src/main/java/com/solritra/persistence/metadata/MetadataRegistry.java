package com.solritra.persistence.metadata;

import java.util.Hashtable;

/**
 * Maps each persistent class to the class id it was registered under.
 */
public final class MetadataRegistry
{
	/**
	 * A Hashtable because classes may be initialized on any thread.
	 */
	private static final Hashtable<Class, Integer> classIds = new Hashtable<Class, Integer>();

	private MetadataRegistry()
	{
	}

	/**
	 * Reached only from ServerClassManager.register, so the id here always equals the manager's
	 * index.
	 */
	static void register(Class objectClass, int classId)
	{
		classIds.put(objectClass, Integer.valueOf(classId));
	}

	/**
	 * A persistent class registers itself when it is initialized, which a class literal alone does
	 * not do; so the class is initialized here first.
	 *
	 * @param objectClass a persistent class
	 * @return its class id
	 * @throws IllegalArgumentException if the class is not persistent
	 */
	public static int getClassId(Class objectClass)
	{
		try
		{
			// Initializing runs the class's static initializer, which registers it. If the class
			// is already initialized, nothing happens.
			Class.forName(objectClass.getName(), true, objectClass.getClassLoader());
		}
		catch (ClassNotFoundException e)
		{
			throw new IllegalArgumentException(objectClass.getName(), e);
		}
		Integer classId = classIds.get(objectClass);
		if (classId == null)
		{
			throw new IllegalArgumentException(objectClass.getName() + " is not a persistent class");
		}
		return classId.intValue();
	}
}
