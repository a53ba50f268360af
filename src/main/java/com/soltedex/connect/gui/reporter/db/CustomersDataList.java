/*
 * Runs a caller-supplied SQL string and, when the first result set arrives, records its column
 * labels from the metadata in query order so getColumns can hand them to the caller.
 */
package com.soltedex.connect.gui.reporter.db;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.DataList;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class CustomersDataList extends DataList
{
    private VArray cols;

    /**
     * Constructor
     */
    public CustomersDataList(String sqlstr)
    {
        super(sqlstr);
    }

    public VArray getColumns()
    {
        return cols;
    }

    protected void handleFirstResultSet()
    {
        String name;
        int nCol = 0;
        ResultSetMetaData rs = getMetaData();
        try
        {
            // cols stays null when there is no metadata, when it reports zero columns, or when
            // reading it throws; getColumns then returns null.
            if(rs != null) nCol = rs.getColumnCount();
            if (nCol == 0) return;
            cols = new VArray(nCol);
            for(int i = 1; i <= nCol; ++i)
            {
                name = rs.getColumnLabel(i);
                cols.addElement(name);
            }
        }
        catch(SQLException sqle){}
    }
}
