/*
 * Keeps per-data version rows in DATA_UPDATE_VERSION. One shared table instance loads a row by
 * data ID, inserting it when absent. A static update marks a given data ID and version as done.
 */
package com.soltedex.connect.common.db;

import com.soltedex.connect.common.lib.Debug;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class DataUpdateVerTable extends DataTable
{
    /**
     * Created when the class loads, so the metadata read in DataTable's constructor happens then.
     */
    private static DataUpdateVerTable table = new DataUpdateVerTable();
    
	public static DataUpdateVerTable getInstance() 
	{
		return table;
	}
	
	private DataUpdateVerTable()
	{
		super( "DATA_UPDATE_VERSION");
	}
	
	
	/**
	 * Get the version row for the data, creating it if it does not exist
	 * 
	 * @param dataID
	 * @return - The row that contains the version
	 */
	public synchronized static DataUpdateVerRow getRow( long dataID)
	{
		// The method is static and synchronized on the class, so two threads cannot both miss and
		// insert the same data ID. Note that table.getRow below resolves to the inherited
		// getRow(DataSelect), not to this method.
		DataSelect ds = new DataSelect();
		
		String where = "DATA_ID = ?";
		ds.setWhere( where);
		ds.addParam( dataID);

		DataUpdateVerRow row = (DataUpdateVerRow)table.getRow( ds);
		if( row == null)
		{
			// A new row gets its data ID and is saved with update() before it is returned.
			row = (DataUpdateVerRow)table.createRow();
			row.setDataID( dataID);
			row.update();
		}
		return row;
	}
	
	public static boolean setUpdateDone(long data_id, long version)
	{
		// Sets UPDATE_IND to 'Y' only when both the data ID and the version match. Returns false
		// when no row matched (without committing) or on a SQLException, and true after a
		// successful commit. When commit returns false, the whole update repeats with a new
		// manager.
		String query = "update DATA_UPDATE_VERSION " +   
 	 			"   set UPDATE_IND = 'Y' where DATA_ID = ?" +
				"  and VERSION_ID = ?" ; 		
 	 	 	 	
 	 	while( true) 
 	 	{ 
 	 		TransactionManager tm = Database.getDB().getTransactionManager(); 
 	 		PreparedStatement pstmt = null; 
 	 		try 
 	 		{ 
 	 			Debug.QA.println("setUpdateDone start to update data_id " + data_id + " ,version" + version +" to Y"); 	 	 			
 	 			pstmt = tm.prepareStatement( query); 
 	 			pstmt.setLong( 1, data_id); 
 	 			pstmt.setLong( 2, version);
 	 			int iRet = pstmt.executeUpdate(); 
 	 			if (iRet <= 0)
 	 			{
 	 				return false;
 	 			}
 	 		    if( tm.commit()) 
 	 		    { 	 		    	
					return true; 
 	 		    } 	 				
 	 		} 
 	 		catch( SQLException ex) 
 	 		{ 
 	 			tm.handleException( ex); 
 	 			tm.releaseStatement( pstmt); 
 	 			return false;
 			} 
 	 		finally 
 	 		{ 
 	 			tm.yieldStatement( pstmt); 
 	 			tm.close(); 
 	 		} 
 	 	 } 
	}
}
