/*
 * Reads and deletes the REPORT_PARAMETER rows that belong to one report and user pair.
 * getParameters returns all matching rows as one map from parameter name to typed value, and
 * deleteAllFor removes all of that pair's rows. A shared instance is created eagerly in a static
 * field.
 */
package com.soltedex.connect.common.db;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Table used to retain user defined parameters for reports. **/
public class ReportParameterTable extends DataTable {

    private static ReportParameterTable instance = new ReportParameterTable();
    public static ReportParameterTable getInstance() {
        return instance;
    }
    
    public ReportParameterTable() {
        super("REPORT_PARAMETER");
    }
    
    
    /**
     * Returns an empty map when the pair has no rows; if two rows share a name, the one put last
     * replaces the earlier value.
     */
    public Map<String,Object> getParameters(long reportId, long userId) {
        Map<String,Object> result = new HashMap<String,Object>();
        DataSelect ds = new DataSelect("REPORT_ID = ? "
        		+ " AND USER_ID = ?");
        ds.addParam(reportId);
        ds.addParam(userId);
        List<ReportParameterRow> rows = getRows(ds).toList();
        for(ReportParameterRow row : rows) {
        	// getValue converts each stored text back to its saved type, so map values can be
        	// Boolean, Integer, Long, Float, Double, Timestamp, String or null.
        	result.put(row.getName(), row.getValue());
        }
    	return result;
    }
    
    /**
     * The same two filters as getParameters are used, so a pair's parameters can be cleared and
     * then written again as a whole set.
     */
    public void deleteAllFor(long reportId, long userId) {
        DataDeletion dd = new DataDeletion("REPORT_ID = ?"
        		+ " AND USER_ID = ?");
        dd.addParam(reportId);
        dd.addParam(userId);
        deleteRows(dd);
    }
}
