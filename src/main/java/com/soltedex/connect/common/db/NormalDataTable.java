package com.soltedex.connect.common.db;

/** The base table for the real world object.
  */
public class NormalDataTable extends DataTable
{
    
    /**
     * Protected, so only subclasses can create tables.
     */
    protected NormalDataTable(String tableName)
    {
        super(tableName);
    }
    
}
