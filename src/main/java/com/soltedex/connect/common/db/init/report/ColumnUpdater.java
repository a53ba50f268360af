/*
 * Applies the three column update steps inside the table object's transaction. Deletion removes
 * database columns the external data lacks, unless a display column outside the SED and CD update
 * processes still refers to them. Insertion uses the framework's default, then adds a debug column
 * for every counter that no column refers to. Updating copies external values onto existing
 * columns whose update process is SED or CD. The database and external snapshots and the
 * transaction manager come from the table object when the updater is built.
 */
package com.soltedex.connect.common.db.init.report;

import com.solritra.common.logging.Log;
import com.soltedex.connect.common.db.CounterRow;
import com.soltedex.connect.common.db.CounterTable;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.SysReportColumnRow;
import com.soltedex.connect.common.db.SysReportColumnTable;
import com.soltedex.connect.common.db.SysReportDisplayColumnsRow;
import com.soltedex.connect.common.db.SysReportDisplayColumnsTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.db.init.SeedLoader;
import com.soltedex.connect.common.db.init.exception.DBUtilException;
import com.soltedex.connect.common.db.init.exception.UpdateDBException;
import com.soltedex.connect.common.db.init.fw.AbstractUpdater;
import com.soltedex.connect.common.db.init.fw.DataUtil;
import com.soltedex.connect.common.db.init.fw.UpdateSequence;

public final class ColumnUpdater extends AbstractUpdater {

    ColumnUpdater(ColumnTableObject tableObject) {
        super(tableObject);     
    }

	public boolean handleAction(int action) throws UpdateDBException{
		
		switch (action) 
		{
			case UpdateSequence.DELETE_DIFF:
				
				Log.println("Deleting columns from database that are not in external data ...");
				
				deleteColumnDifference();
				
				Log.println("Deleting columns from database that are not in external data successful");
				
				break;
				
			case UpdateSequence.INSERT_DIFF:
				
				Log.println("Inserting columns from external file to database ...");
				
				// The framework does the insertion itself. Auto-creation runs afterwards so that
				// newly inserted columns already count as covering their counters.
				super.handleAction(action);
				
				Log.println("Inserting columns from external file to database successful");
				
				Log.println("Auto creating debug columns for unused counters ...");
				
				autoCreateColumns();
				
				Log.println("Auto creating debug columns for unused counters successful");				
				
				break;
					
			case UpdateSequence.UPDATE_EXISTING:
				
				Log.println("Updating existing report columns in database ...");	
				
				updateExistingColumns();
				
				Log.println("Updating existing report columns in database successful");
				
				break;
					
			// Any action other than these three is logged and rejected with an UpdateDBException.
			default:
			{
				UpdateDBException ue =  new UpdateDBException("System Report", "Column", "Invalid action = " + 
						action + " for Column");
				ue.writeToLog();
				throw ue;
			}
    	
		}
		
		return true;		
		
	}
	
	private void deleteColumnDifference() throws UpdateDBException{
			
		try{			
			
			int matchType = columnTableObject.getUpdateRule().getMatchType();
		
			// Uses the rule's match type, which is by name for columns, to pick the database rows
			// that DataUtil reports as differing from the external rows.
			DataRowArray diffArray = DataUtil.getDifference(this.dbData, this.extData, matchType);		
	
			for (int i = 0; i < diffArray.size(); i++){
				
				SysReportColumnRow columnToDelete = (SysReportColumnRow) diffArray.elementAt(i);	
				
				DataRowArray displayColumns = SysReportDisplayColumnsTable.getInstance().getRowsBySysReportColumn(columnToDelete);
				
				boolean columnInUseByUser = false;
				// The scan stops at the first display column whose update process is neither SED
				// nor CD, and one such reference keeps the column. Example: processes SED, CD and
				// one other value keep it, while SED and CD alone let it go.
				for (int j = 0; j < displayColumns.size() && !columnInUseByUser; j++){
					SysReportDisplayColumnsRow displayColumn = (SysReportDisplayColumnsRow) displayColumns.elementAt(j);
					String value = displayColumn.getUpdateProcess();
					if (!value.equals("SED") && 
							!value.equals("CD"))
						columnInUseByUser = true;
				}
				
				if (!columnInUseByUser){
					// Referencing display columns are deleted before the column itself, both in
					// the same transaction.
					displayColumns.delete(tm);
					columnToDelete.delete(tm);	
				}
				
			}
	
		}catch(DBUtilException e){
			UpdateDBException ve = new UpdateDBException(e.getMessage());
			ve.writeToLog();
			throw ve;
		}
	
	}
	
	private void updateExistingColumns(){
		
		boolean hasNullNameValues = false;
		// Re-reads the table through the transaction, shadowing the dbData field, so rows inserted
		// by the previous step are included.
		DataRowArray dbData = SysReportColumnTable.getInstance().getRows(this.tm);
		
		for (int i = 0; i < dbData.size(); i++){
			
			SysReportColumnRow dbColumn = (SysReportColumnRow) dbData.elementAt(i);
			
			// Rows without a name cannot be matched. They are skipped and reported once as a
			// warning after the loop.
			if (dbColumn.getName() == null){
				hasNullNameValues = true;
			}else{
			
				String value = dbColumn.getUpdateProcess();
								
				// Only SED or CD rows are refreshed, and rows under any other process keep their
				// database values.
				if (value.equals("SED") ||						
					value.equals("CD") ){
					
					for (int j = 0; j < this.extData.size(); j++){						
						SysReportColumnRow extColumn = (SysReportColumnRow) this.extData.elementAt(j);						
						// Every field except the name is copied. If several external rows share
						// the name, each match writes in turn and the last one wins.
						if (dbColumn.getName().equals(extColumn.getName())){							
							dbColumn.setDescription( extColumn.getDescription() );
							dbColumn.setGroupName( extColumn.getGroupName() );
							dbColumn.setColumnType( extColumn.getColumnType() );
							dbColumn.setDebugOnly( extColumn.isDebugOnly() );
							dbColumn.setCreatorName1( extColumn.getCreatorName1() );
							dbColumn.setTypeName1( extColumn.getTypeName1() );
							dbColumn.setSubTypeName1( extColumn.getSubTypeName1() );
							dbColumn.setAggType1( extColumn.getAggType1() );
							dbColumn.setCreatorName2( extColumn.getCreatorName2() );
							dbColumn.setTypeName2( extColumn.getTypeName2() );
							dbColumn.setSubTypeName2( extColumn.getSubTypeName2() );
							dbColumn.setAggType2( extColumn.getAggType2() );
							dbColumn.setOperatorType( extColumn.getOperatorType() );							
							dbColumn.update(this.tm);							
						}	
					}
					
				}
				
			}
			
		}		
		
		if (hasNullNameValues){
			Log.println("Warning! Some null report column names have been found.");
			SeedLoader.setWarnings(true);			
		}
		
	}
	
	private void autoCreateColumns (){
		
		// Both lists are read once, and columns created in this loop are not added to them. So
		// counters that differ only in subtype or aggregate type each get their own column.
		DataRowArray existingColumns = SysReportColumnTable.getInstance().getRows(this.tm);
		DataRowArray existingCounters = CounterTable.getInstance().getRows(this.tm);
		
		for (int i = 0; i < existingCounters.size(); i++){
			
			CounterRow counter = (CounterRow) existingCounters.elementAt(i);			
			
			String creatorName = counter.getCreatorName();
			String typeName = counter.getTypeName();
			int aggType = counter.getAggType();
			String subTypeName = counter.getSubTypeName();
			
			boolean used = false;

			for (int j = 0; j < existingColumns.size() && !used; j++){
			
				SysReportColumnRow column = (SysReportColumnRow) existingColumns.elementAt(j);
				
				String creatorName1 = column.getCreatorName1();
				String creatorName2 = column.getCreatorName2();
				String typeName1 = column.getTypeName1();
				String typeName2 = column.getTypeName2();

				// && binds tighter than ||, so a counter counts as used when a column matches both
				// creator and type in pair 1, or both in pair 2. Subtype and aggregate type are
				// not compared.
				used = creatorName.equals(creatorName1) && typeName.equals(typeName1) ||
						creatorName.equals(creatorName2) && typeName.equals(typeName2);
				 
			}
			
			if (!used){
				SysReportColumnRow autoColumn = (SysReportColumnRow) SysReportColumnTable.getInstance().createRow();
				
				
				// Example: creator A, type B, subtype C and aggregate 3 give A::B::C::3. A null
				// subtype would appear as the text null.
				String name = creatorName + ColumnUpdater.DEBUG_COL_NAME_DELIMITER + 
						typeName + ColumnUpdater.DEBUG_COL_NAME_DELIMITER +
						subTypeName + ColumnUpdater.DEBUG_COL_NAME_DELIMITER +
						aggType;
				
				autoColumn.setName( name );
				autoColumn.setGroupName( "Debug" );
				autoColumn.setAggType1( aggType );
				autoColumn.setCreatorName1( creatorName );
				autoColumn.setTypeName1( typeName );
				autoColumn.setSubTypeName1( subTypeName );
								
				autoColumn.setDebugOnly( true );
				
				// The new row is written through the transaction with update.
				autoColumn.update(this.tm);
				
			}
			
		}
		
	}
	
	/**
	 * These initializers run after the superclass constructor returns and in the order written, so
	 * columnTableObject is set before the next two lines use it.
	 */
	private ColumnTableObject columnTableObject = (ColumnTableObject)getTableObject();
	/**
	 * dbData and extData capture what the views' getData return when the updater is built, so both
	 * views must have loaded their data first.
	 */
	private DataRowArray dbData = columnTableObject.getDatabaseView().getData();
	private DataRowArray extData = columnTableObject.getExternalView().getData();	
	private TransactionManager tm = getTableObject().getTM();
	
	/**
	 * Separates the counter parts in auto-created column names.
	 */
	private static final String DEBUG_COL_NAME_DELIMITER = "::";	

}
