package com.solritra.persistence.metadata;

import com.solritra.persistence.metadata.api.IClassDesc;
import com.solritra.persistence.metadata.api.IServerClassDesc;

/**
 * Finds the registered class descriptions.
 */
public interface IServerClassManager
{
	/**
	 * @param classId an id given by the manager
	 * @return the class description, or null
	 */
	IServerClassDesc getServerClassDesc(int classId);

	/**
	 * @param tableName a table name, in any case
	 * @return the description of the class stored in that table, or null
	 */
	IClassDesc getClassDescByTableName(String tableName);
}
