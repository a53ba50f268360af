package com.solritra.persistence.metadata.api;

/**
 * Describes one field of a persistent class: one column of its table.
 */
public interface IFieldDesc
{
	/**
	 * @return the field's number within its class, counted from 0 in column order
	 */
	int getId();

	/**
	 * @return the column's name, in upper case
	 */
	String getColumnName();

	/**
	 * @return the name shown to a user for the field
	 */
	String getLocalizedName();
}
