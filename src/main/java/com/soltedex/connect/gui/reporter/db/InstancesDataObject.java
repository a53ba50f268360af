/*
 * Wraps a database row and adds computed duration fields for the preparation and execution phases.
 * Each phase gets its length in whole seconds and in whole minutes, derived from its start and end
 * date fields.
 */
package com.soltedex.connect.gui.reporter.db;

import com.soltedex.connect.common.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class InstancesDataObject extends DataObject {
	public InstancesDataObject(ResultSet i_rs)  throws SQLException{
		super(i_rs);
	}

	public void addCalcFields()
	{   
    // Both calls write new fields, so their four target names must differ from the columns read
    // from the row.
    addDuration("prep_start_datetime", "prep_end_datetime", "prep_duration", "prep_duration_min");
    addDuration("exec_start_datetime", "exec_end_datetime", "exec_duration", "exec_duration_min");  
  }
    
  private void addDuration(String startFieldName, String endFieldName, String durationFieldName, String durationFieldNameMin){
     Long duration = null;
     long lduration = 0;
     long ldurationMin = 0;
     
     Date start = getDate(startFieldName);
     Date end = getDate(endFieldName);

     // If either date is missing, both duration fields are still added with the value 0.
     if (start != null && end != null)
     {
       // Integer division truncates. A start of 10:00:00 and an end of 10:02:30 give 150000 ms, so
       // 150 seconds and 150/60 = 2 minutes.
       lduration = (( end.getTime() - start.getTime() ) / 1000);
       ldurationMin = lduration/60;
     }   
     duration = new Long(lduration);     
     addField(durationFieldName, duration);
       
     duration = new Long(ldurationMin);     
     addField(durationFieldNameMin, duration);     
  }
}
