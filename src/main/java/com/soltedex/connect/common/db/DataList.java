/*
 * Runs one SQL query, wraps each result row in a DataObject and keeps the objects in a list.
 * Callers walk the list like an Enumeration through a shared cursor index. loadList prepares the
 * statement from getSql, lets setParameters bind values, records the metadata and column count,
 * calls handleFirstResultSet, then passes each row to addObject. Subclasses override these hooks
 * to change the query, the binding or the row objects.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.Compare;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.lib.CRMRuntime;
import com.soltedex.connect.common.lib.Debug;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Enumeration;

/**
 * enumeration to navigate through data object list
 */
public class DataList extends CRMObject implements Enumeration {

    protected VArray list = null;
    /**
     * The value -1 means before the first element, because nextDataObject increments before
     * reading.
     */
    private int index=-1;
    protected String sql=null; // Also may be accessed by subclass
    protected int numOfColumn=0;
    protected ResultSetMetaData rsMetaData = null;

    public DataList() {
    }

    //Caution: No sanity checking is done
    public DataList(String i_sql) {
        // The query runs at once, so the list is filled when the constructor returns.
        sql=i_sql;
        loadList();
    }

    public DataObject getObject(int index) {
        return (DataObject) list.elementAt(index);
    }

    /**
     * An index past the end gives null instead of an exception, and the index keeps advancing.
     */
    public DataObject nextDataObject()
    {
        index++;
        try {
            return (DataObject) list.elementAt(index);
        } catch (ArrayIndexOutOfBoundsException ex) {
            return null;
        }
    }

    /*
     *   implements interface Enumeration
     */
    public Object nextElement() {
        return nextDataObject();
    }

    public boolean hasMoreElements() {
        if (list == null) {
	    return false;
	}
        // For example, with 3 objects, index 1 gives true and index 2 gives false.
        return (index < (list.size()-1));
    }

    public DataObject getFirst() {
        index = -1;
        return nextDataObject();
    }

    //Set the index to start position means BEFORE first
    public void setToStart() {
	    index = -1;
    }

    protected String getSql() {
        return sql;
    }

    protected void setParameters(PreparedStatement pstmt) throws SQLException
    {
        // Does nothing - derived classes should override
    }

    public void loadList(String i_sql)
    {
        sql=i_sql;
        loadList();
    }

    public ResultSetMetaData getMetaData() {
	    return rsMetaData;
    }

    public void loadList()
    {
        // Each load replaces the list, so objects from an earlier load are dropped.
        list = new VArray();
        Database db = Database.getDB();

        while (true) {
            TransactionManager tm = db.getTransactionManager();
            PreparedStatement pstmt = null;
            ResultSet rs = null;
            try {
            // Read through getSql so that subclasses can build the statement text dynamically.
            sql=getSql();
            pstmt = tm.prepareStatement(sql);
            Debug.DBV.println(sql);
            setParameters(pstmt);
            rs=pstmt.executeQuery();
            // Metadata and handleFirstResultSet are set from the result, with or without rows.
            rsMetaData = rs.getMetaData();
            numOfColumn = rsMetaData.getColumnCount();
            handleFirstResultSet();
            while(rs.next()) {
                addObject(rs);
            }
            // Leaves the retry loop after a successful read. After an SQLException, the loop
            // repeats only if escalate returns.
            break;
	    } catch (SQLException ex) {
            tm.handleException(ex);
            tm.escalate();
	    } finally {
            Database.close(rs);
            Database.close(pstmt);
            tm.close();
	    }
	  }
    }

    protected void handleFirstResultSet() {
    }

    protected void addObject(ResultSet rs) throws SQLException {
        DataObject obj = new DataObject(rs);
        list.addElement(obj);
    }

    public int getNumOfColumn() {
        return numOfColumn;
    }

    public int size() {
	    if (list == null) {
	    	return 0;
	    }
        return list.size();
    }

    public void sortByColumn(Compare my_comp,boolean order) {
        if( list == null || list.size() == 0)
            return;
        list.sort(my_comp,order);
    }

    /**
     * Clones the first object and adds each remaining one into the clone. For rows A, B and C, the
     * result is A plus B plus C, followed by calculated fields. The cursor is left at the end.
     */
    public DataObject getSumObject() {
        if (size() == 0)
            return null;
        DataObject sdob = (DataObject) getFirst().clone();
        while (hasMoreElements())
        {
            sdob.add(nextDataObject());
        }
		sdob.addCalcFields();
        return sdob;
    }

    /**
     * Read from the current runtime user, not from any loaded row.
     */
    public long getCompanyId() {
        return CRMRuntime.getInstance().getUser().getCompanyID();
    }
}
