package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.sysreport.SysReport;
import com.soltedex.connect.common.bl.sysreport.SysReportDisplayColumn;
import com.soltedex.connect.common.lib.Debug;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

public final class CounterHistoryTable extends MasterDataTable {
	private static CounterHistoryTable table = new CounterHistoryTable();
	
	/**
	 * We're a singleton class.
	 */
	public static CounterHistoryTable getInstance() {
		return table;
	}
	
	// We're a singleton class; so, private ctor
	private CounterHistoryTable() {
		super("COUNTER_HISTORY");
	}
	
	/**
	 * Returns every history row for the counter, with no date limit and no ordering.
	 */
	public VArray getRowsByCounter(CounterRow counterRow) {
		String where = Fields.COUNTER_ID  + " = ?";	
		DataSelect ds = new DataSelect(where);
		ds.addParam(counterRow.getID());
		return this.getRows(ds);
	}
	
    /**
     * The between test includes both ends, so a row starting exactly at end is returned. Results
     * are in start-date order.
     */
    public VArray getRowsByCounter(CounterRow counterRow, Date start, Date end) {
	    String where = Fields.COUNTER_ID + " = ? and " + Fields.START_DATE + " "
            + "between ? and ?" + " order by " + Fields.START_DATE;	    
	    DataSelect ds = new DataSelect(where);
	    ds.addParam(counterRow.getID());
	    ds.addParam(start);
	    ds.addParam(end);
	    return this.getRows(ds);	   
	}
	
    /** As getRowsByCounter, but for splice type 12 order rows by node id for later splicing. */
    public VArray getRowsByCounterSpliceByNode(
            CounterRow counterRow, Date start, Date end, int spliceType) {
        String where = Fields.COUNTER_ID + " = ? and " + Fields.START_DATE + " "
            + "between ? and ?";
        // Only splice type 12 groups rows by node, then time, so each node's rows are contiguous.
        // Every other value behaves like plain getRowsByCounter.
        switch (spliceType) {
            case SysReportDisplayColumn.SPLICE_NODE: {
                // splice by node
                where += " order by " + Fields.NODE_ID + ", " + Fields.START_DATE;
                break;
            }
            default: {
                where += " order by " + Fields.START_DATE;
            }
        }
        DataSelect ds = new DataSelect(where);
        ds.addParam(counterRow.getID());
        ds.addParam(start);
        ds.addParam(end);
        return this.getRows(ds);       
    }
    
    /**
     * Returns one datum per hour or day bucket, or null on a SQL error; the public wrapper retries
     * on null.
     */
    private VArray doGetDatumsByCounters(
			VArray vCounterRows, Date startDate, Date endDate, int timeIntervalType, int aggType) {
        // No counters give no data; an empty "in ()" list is an SQL error that would be retried
        // forever.
        if (vCounterRows.size() == 0) {
            return new VArray();
        }
        // Build the query
        // Fetch values from counter history table  
		String timeInterval = "";
		// Any interval code other than 202 (day) falls back to hours.
		switch (timeIntervalType) {
			case SysReport.TIME_INTERVAL_TYPE_DAY: {
				// day
				timeInterval = "days";
				break;
			}
			default: {
				// default to hour
				timeInterval = "hours";				
			}
		}
		
		// SQL to fetch min,max,avg or sum of values for each hour or day
        StringBuffer query = new StringBuffer(
        	"select " + Database.getSQLFunction().truncTime(Fields.START_DATE, timeInterval) + ", ");
		// The aggregate must be 1 sum, 2 max, 3 min or 4 avg. Any other code fails the assert, and
		// if asserts do not stop execution the select list has no value column and the SQL breaks.
		switch (aggType) {
			case 1: {
				query.append( " sum(VALUE) ");
				break;
			} 
			case 2: {
				query.append(" max(VALUE) ");
				break;
			}			
			case 3: {
				query.append(" min(VALUE) ");
				break;
			}			
			case 4: {
				query.append(" avg(VALUE) ");
				break;
			}
			default: {
			    Debug.kcassert(false, "Invalid agg type code " + aggType);
			}
		}
		query.append(" from COUNTER_HISTORY ");
		// Half-open range: start is included, end excluded. So 10:00 to 12:00 by hours gives the
		// 10:00 and 11:00 buckets only.
		query.append(" where START_DATE >= ? and START_DATE < ? "
		+ " and COUNTER_ID in (");
		// Comma-separated list of the counter IDs
		for (int i=0; i<vCounterRows.size(); i++) {
			CounterRow row = (CounterRow)vCounterRows.elementAt(i);
			query.append(row.getID());
			if (i < vCounterRows.size() - 1) {
				query.append(','); 
			}
		}	
		query.append(")");
		// group by hour or day
		switch (timeIntervalType) {
			case SysReport.TIME_INTERVAL_TYPE_DAY: {
				// day
				timeInterval = "days";
				break;
			}
			default: {
				// default to hour
				timeInterval = "hours";				
			}
		}
		query.append(" group by "
			+ Database.getSQLFunction().truncTime(Fields.START_DATE, timeInterval)); //group by 1st expr
				
		// order by clause same as select clause
		query.append(" order by 1");
		Debug.HS.println(query.toString() + " (STARTDATE = " + startDate +
		  " ENDDATE = " + endDate + " )");

        TransactionManager tm = Database.getDB().getTransactionManager();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
		try {
		    pstmt = tm.prepareStatement(query.toString());
		    // Only the two timestamps are bound, matching the two placeholders in the where
		    // clause.
		    pstmt.setTimestamp(1, new java.sql.Timestamp(startDate.getTime()));
		    pstmt.setTimestamp(2, new java.sql.Timestamp(endDate.getTime()));
		    rs = pstmt.executeQuery();
            VArray rc = new VArray();
			while (rs.next()) {
			    rc.addElement(
			    	new CounterHistoryDatum(rs.getTimestamp(1), rs.getDouble(2)));
			}
			return rc;
		} catch (SQLException ex) {
		    // After the exception is handled and escalated, null tells the caller to retry.
		    tm.handleException(ex);
		    tm.escalate();
		    return null;
		} finally {
		    // Cleanup runs on both the success and the failure path, releasing the result set, the
		    // statement and the transaction manager.
		    Database.close(rs);
		    tm.yieldStatement(pstmt);
		    tm.close();
		}
    }

    /**
     * Get data for several counters and an appropriate aggregation
     * function to produce one value for each hour or day in
     * the requested time period.
     * @param vCounterRows, an array of CounterRows.
     * @param startDate
     * @param endDate, startDate and endDate specify the desired date range.
     * endDate - startDate need not be an integer multiple of
     * an hour or a day.
     * @param timeIntervalType: days or hours
     * @param aggType: sum, avg, max or min.
     */
    public VArray getDatumsByCounters(
			VArray vCounterRows, Date startDate, Date endDate, int timeIntervalType, int aggType) {
        VArray rc = null;
        // Repeats until the query succeeds. A SQL error that keeps recurring makes this loop
        // forever.
        while (rc == null) {
            rc = doGetDatumsByCounters(
	            vCounterRows, startDate, endDate, timeIntervalType, aggType);
        }
        return rc;
    }
	    
    /**
     * See getDatumsByCounters. In addition to that behavior,
     * the returned data will include a column for node name,
     * and will be ordered by node name to facilitate within-node splicing.
     */
    private VArray doGetDatumsByCountersSpliceByNode(
            VArray vCounterRows, Date startDate, Date endDate, int timeIntervalType, int aggType) {
        if (vCounterRows.size() == 0) {
            return new VArray();
        }
        // Build the query
        // Fetch values from counter history table  
        String timeInterval = "";
        switch (timeIntervalType) {
            case SysReport.TIME_INTERVAL_TYPE_DAY: {
                // day
                timeInterval = "days";
                break;
            }
            default: {
                // default to hour
                timeInterval = "hours";               
            }
        }
        
        // SQL to fetch min,max,avg or sum of values for each hour or day
        StringBuffer query = new StringBuffer(
            "select " + Database.getSQLFunction().truncTime(Fields.START_DATE, timeInterval) + ", ");
        switch (aggType) {
            case 1: {
                query.append( " sum(VALUE) ");
                break;
            } 
            case 2: {
                query.append(" max(VALUE) ");
                break;
            }           
            case 3: {
                query.append(" min(VALUE) ");
                break;
            }           
            case 4: {
                query.append(" avg(VALUE) ");
                break;
            }
            default: {
                Debug.kcassert(false, "Invalid agg type code " + aggType);
            }
        }
        // Node name is the third select column, read as the datum's node name.
        query.append(", NODE_NAME from COUNTER_HISTORY ");
        query.append(" where START_DATE >= ? and START_DATE < ? "
        + " and COUNTER_ID in (");
        // Comma-separated list of the counter IDs
        for (int i=0; i<vCounterRows.size(); i++) {
            CounterRow row = (CounterRow)vCounterRows.elementAt(i);
            query.append(row.getID());
            if (i < vCounterRows.size() - 1) {
                query.append(','); 
            }
        }   
        query.append(")");
        // group by hour or day
        switch (timeIntervalType) {
            case SysReport.TIME_INTERVAL_TYPE_DAY: {
                // day
                timeInterval = "days";
                break;
            }
            default: {
                // default to hour
                timeInterval = "hours";               
            }
        }
        // Grouping by node first gives one value per node per bucket, not one per bucket.
        query.append(" group by NODE_NAME, "
            + Database.getSQLFunction().truncTime(Fields.START_DATE, timeInterval));
                
        // Column 1 is the truncated time, so rows are sorted by node name and then by time.
        query.append(" order by NODE_NAME, 1");
        Debug.HS.println(query.toString());

        TransactionManager tm = Database.getDB().getTransactionManager();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            pstmt = tm.prepareStatement(query.toString());
            pstmt.setTimestamp(1, new java.sql.Timestamp(startDate.getTime()));
            pstmt.setTimestamp(2, new java.sql.Timestamp(endDate.getTime()));
            rs = pstmt.executeQuery();
            VArray rc = new VArray();
            while (rs.next()) {
                rc.addElement(new CounterHistoryDatum(
                    rs.getTimestamp(1), rs.getDouble(2), -1, rs.getString(3)));
            }
            return rc;
        } catch (SQLException ex) {
            tm.handleException(ex);
            tm.escalate();
            return null;
        } finally {
            Database.close(rs);
            tm.yieldStatement(pstmt);
            tm.close();
        }
    }
    
    /**
     * See getDatumsByCounters. In addition to that behavior,
     * the returned data will include a column for node name,
     * and will be ordered by node name to facilitate within-node splicing.
     */
    public VArray getDatumsByCountersSpliceByNode(
            VArray vCounterRows, Date startDate, Date endDate, 
            int timeIntervalType, int aggType) {
        VArray rc = null;
        // Same unbounded retry as getDatumsByCounters.
        while (rc == null) {
            rc = doGetDatumsByCountersSpliceByNode(
                vCounterRows, startDate, endDate, timeIntervalType, aggType);
        }
        return rc;
    }
    
	
	private static class Fields {
		public static final String COUNTER_ID = "COUNTER_ID";
		public static final String NODE_ID = "NODE_ID";
        public static final String START_DATE = "START_DATE";
	}
}
