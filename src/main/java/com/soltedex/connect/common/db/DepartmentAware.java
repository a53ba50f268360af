/*
 * Contract for objects whose department ID can be read and replaced.
 */
package com.soltedex.connect.common.db;

public interface DepartmentAware
{
	public long getDepartmentID();
	public void setDepartmentID(long id);
}
