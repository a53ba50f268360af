package com.solritra.persistence.metadata;

import com.solritra.persistence.metadata.api.IClassDesc;
import com.solritra.persistence.metadata.api.IServerClassDesc;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Registry of the class descriptions: each persistent class registers its own when it is loaded,
 * the survey engine registers the data table of each survey deployment.
 */
public class ServerClassManager implements IServerClassManager
{
	private static final ServerClassManager manager = new ServerClassManager();

	/** Indexed by class id. */
	private final Vector<ServerClassDesc> classDescs = new Vector<ServerClassDesc>();
	/** Keyed by the table name in upper case. */
	private final Hashtable<String, ServerClassDesc> classDescsByTable = new Hashtable<String, ServerClassDesc>();

	private ServerClassManager()
	{
	}

	/**
	 * @return the one instance
	 */
	public static ServerClassManager get()
	{
		return manager;
	}

	/**
	 * Gives the class description the next class id and registers it. A description registered
	 * later for the same table replaces the earlier one in the look-up by table name.
	 *
	 * @param classDesc the description
	 * @return the description
	 */
	public synchronized ServerClassDesc register(ServerClassDesc classDesc)
	{
		// The id is the size before adding, so ids run 0, 1, 2 and equal the Vector index. The
		// synchronized method keeps the two steps together.
		classDesc.setClassId(classDescs.size());
		classDescs.addElement(classDesc);
		// The upper-case key makes the look-up ignore case. A later description for the same table
		// replaces this entry, but its id stays valid.
		classDescsByTable.put(classDesc.getTableName().toUpperCase(), classDesc);
		if (classDesc.getObjectClass() != null)
		{
			// Survey data tables have no Java class, so only persistent classes get a
			// MetadataRegistry entry.
			MetadataRegistry.register(classDesc.getObjectClass(), classDesc.getClassId());
		}
		return classDesc;
	}

	public synchronized IServerClassDesc getServerClassDesc(int classId)
	{
		// An id outside the range gives null, not an exception.
		return classId >= 0 && classId < classDescs.size() ? classDescs.elementAt(classId) : null;
	}

	public IClassDesc getClassDescByTableName(String tableName)
	{
		// Not synchronized; the Hashtable locks itself. A null name throws NullPointerException.
		return classDescsByTable.get(tableName.toUpperCase());
	}
}
