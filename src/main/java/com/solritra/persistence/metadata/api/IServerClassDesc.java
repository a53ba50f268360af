package com.solritra.persistence.metadata.api;

/**
 * A class description registered with the server class manager, which gave it its class id.
 */
public interface IServerClassDesc extends IClassDesc
{
	/**
	 * @return the id the class manager gave the class
	 */
	int getClassId();

	/**
	 * @param id the field's number, e.g. 0 for the key field
	 * @return the field
	 */
	IFieldDesc getFieldDesc(int id);
}
