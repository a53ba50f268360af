/*
 * Reads a table's column and primary-key metadata once, when the table is constructed, then uses
 * it to build SQL for reads, counts, max, sum, grouping and deletes, all run through a
 * TransactionManager. Each public query method does one of two things. If the request object
 * carries its own TransactionManager, the method makes one attempt and leaves that manager open.
 * Otherwise it takes a fresh manager from the Database, retries until a pass succeeds, and closes
 * the manager after every pass. Rows are made by reflection on a row class derived from the
 * subclass name, and name lookups can use a synchronized per-table cache.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.HashCache;
import com.solritra.common.lib.StringHashtable;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.lib.Debug;

import java.io.Serializable;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/*
*@Function
*	DataTable contains metadata for a database table or view.
*	It is an abstraction of the tables in the database.
*/

public abstract class DataTable extends CRMObject implements Serializable {

    /**
     * Process value set on every row that createRowObject makes, in every table; it stays null
     * until setDefaultProcess is called.
     */
    private static String defaultProcess = null;
    /**
     * When true, getNextRow marks each row loaded by a query as read-only; the flag is shared by
     * all tables.
     */
    private static boolean fSetReadOnly = false;
    /**
     * Applies only to rows created after the call, in every table.
     */
    static public void setDefaultProcess( String process) {
	defaultProcess = process;
    }

    /**
     * Takes effect for rows loaded by later queries; rows already loaded keep their state.
     */
    static public void setRespectReadOnly( boolean really)
    {
	    fSetReadOnly = really;
    }

    private transient Database db;
    /**
     * Name-to-row cache for getRowByName(String, boolean). Access is guarded by synchronizing on
     * the cache object itself, and it is built with 100 as its size argument.
     */
    private transient HashCache rowCacheForName = new HashCache(100);

    private String tableName = null;
    private Class rowClass = null;
    /**
     * Columns in the order the metadata returned them; each column's index equals its position
     * here, and getSelectQueryBase lists columns in this same order.
     */
    private DataColumn[] columns = null;
    /**
     * The same columns keyed by their metadata name; it backs getColumn, getColumnIndex and
     * hasColumn.
     */
    private StringHashtable columnHash = new StringHashtable();
    /**
     * Count of the rows getPrimaryKeys reported, that is, the number of key columns.
     */
    private int cPKColumns = 0;
    /**
     * True only when the key is exactly one DECIMAL column; it is set in setup.
     */
    private boolean normalPK = false;
    /**
     * The key column whose key sequence is 1; it stands for the whole key only when normalPK is
     * true.
     */
    private DataColumn singleIDColumn = null;

    /**
     * db must be assigned before setup runs, because setup reads metadata through it, so every
     * construction queries the database.
     */
    protected DataTable( String tableName) {
	this.tableName = tableName;
	db = Database.getDB();
	setup();
	rowClass = getRowClass( tableName);
    }

    public String getName() {
	return tableName;
    }

    /**
     * Builds an empty row bound to this table with a null user; the overload below passes the
     * given user to init instead.
     */
    public DataRow createRow( ) {
	DataRow row = createRowObject();
	row.init( this, (UserRow)null);
	return row;
    }
    public DataRow createRow( UserRow user) {
	DataRow row = createRowObject();
	row.init( this, user);
	return row;
    }

	/**
	 * Changes the caller's DataSelect to a limit of one row, and the limit stays set after the
	 * call. Returns the first row, or null when nothing matched.
	 */
	public DataRow getRow( DataSelect ds) {
	ds.setMaxRows(1);
	DataRowArray rows = getRows( ds);
	return (rows.isEmpty() ? null : (DataRow)rows.firstElement());
    }

    /**
    * getRowByName should only be called on tables that uniquely identify
    * their rows by the name column alone. In general, that is just the rows
    * in global and master tables (that has no company id).
    */
    public DataRow getRowByName( String name) {
        // Every table except COMPANY_MASTER is checked for a company_id column before the lookup.
        if( ! tableName.equals( "COMPANY_MASTER")) {
            Debug.assertSkip( !hasColumn( "company_id"),
                getName() + " contains Company_ID. " +
                "Use: getRowByName(String name, UserRow user).");
        }
	// The match ignores case because both the column and the parameter are uppercased, so "abc"
	// finds "ABC". If several rows match, getRow returns the first one the database yields.
	String where = "upper(name) = ?";
	DataSelect ds = new DataSelect( where);
	ds.addParam( name.toUpperCase());
	return getRow( ds);
    }

    /**
    * getRowByName should only be called on tables that uniquely identify
    * their rows by the name column alone. In general, that is just the rows
    * in global and master tables (that has no company id).
    */

    public DataRow getRowByName( String name, boolean useCache) {

        // Without the cache this is the plain database lookup, and the cache is neither read nor
        // filled.
        if( !useCache) {
	    return getRowByName( name);
	}

        // The lock covers the lookup, the database read and the insert. A second caller asking for
        // the same missing name waits, then finds the cached row. All callers share that one row
        // object.
        synchronized( rowCacheForName) {

            //check cache
            DataRow  row = (DataRow)rowCacheForName.get( name);
            
	    if( row != null) {
		return row;
	}

	    row = getRowByName( name);
        
	    // A miss is not cached, so an unknown name goes to the database on every call.
	    if( row != null) {
	    addToCache( row, name);
	    }
        
	    return row;
    }
      }

    private void addToCache( DataRow row, String name) {
	rowCacheForName.put( name, row);
        }

        public DataRowArray getRows() {
	return getRows( new DataSelect());
        }
        
	/**
	 * The given TransactionManager is used once and is not closed here; the caller owns it.
	 */
	public DataRowArray getRows( TransactionManager tm) {
	    DataSelect ds = new DataSelect();
	    ds.setTransactionManager( tm);
	    return getRows( ds);
    }

    public DataRowArray getRows( DataSelect ds) {
	DataRowArray rows;
	TransactionManager tm;

	// A caller-supplied TransactionManager gets a single attempt with no retry and is left open.
	if( ds.getTransactionManager() != null) {
	    return doGetRows( ds.getTransactionManager(), ds);
	}

	// Each pass takes a new TransactionManager; on error it escalates and tries again. The finally
	// block closes the manager on every pass, including the pass that returns.
	while( true) {
	    tm = db.getTransactionManager();
	    rows = doGetRows( tm, ds);
	    try {
		if( ! tm.hasError()) {
		    return rows;
		} else {
		    tm.escalate();
	    }
	    } finally {
	    tm.close();
    }
       }
    }

    /**
     * Runs the built SELECT and turns each result row into a DataRow through getNextRow. A
     * SQLException goes to tm.handleException and the rows read so far are returned, so only
     * tm.hasError tells a failure apart from an empty result.
     */
    private DataRowArray doGetRows( TransactionManager tm, DataSelect ds) {
	DataRowArray rows = new DataRowArray();
	PreparedStatement pstmt = null;
	ResultSet rs = null;
	int cRows, max;
	String query = getSelectQuery(ds);

	Debug.DBV.println( query + "\n" + ds.getArgString());

	try {
	    pstmt = tm.prepareStatement( query, ds.getParams());
	    rs = pstmt.executeQuery();

	    cRows = 0;
	    max = ds.getMaxRows();

	    while( rs.next()) {
		rows.addElement( getNextRow( rs));
		// A max of 0 means no limit, and the counter only advances when a limit is set; with max 1
		// the loop stops right after the first row.
		if( max != 0 && ++cRows >= max) {
		    break;
		}
	    }

	} catch( SQLException ex) {
	    tm.handleException( ex, query);

	} finally {
	    // The result set is closed before the statement is handed back to tm.
	    Database.close( rs);
	    tm.yieldStatement( pstmt, query);
	}

	return rows;
    }

    /**
     * Appends the optional alias, where clause and order by to the column list, then passes the
     * whole text to the DataSelect for pagination. Example: for columns ID and NAME of table T
     * with where "id = ?", the text before pagination is select ID, NAME from T where id = ?
     * spread over newlines and tabs.
     */
    private String getSelectQuery(DataSelect ds) {
	String where = ds.getWhere();
	String order = ds.getOrder();
	String query = getSelectQueryBase();	// "select x, y from table"
	if (ds.getAlias() != null)
		query += " " + ds.getAlias();

	if (where != null && where.length() > 0) {
	    query += "\nwhere\n\t" + where;
	    }

	if (order != null && order.length() > 0) {
	    query += "\norder by\n\t" + order;
	    }

	query = ds.paginate(query);

	return query;
        }

    //public function for embedded query building (pure SQL)

    public String buildSelectQuery(DataSelect ds) {
	return this.getSelectQuery(ds);
    }
        
    // selectQueryBase is "select x,y from table"
	private String selectQueryBase = null;

	/**
	 * Built on first use and then reused; it is synchronized so concurrent first calls do not race
	 * on the field. Columns appear in index order, so result column i+1 holds getColumn(i).
	 */
	private synchronized String getSelectQueryBase() {
	if (selectQueryBase == null) {
		StringBuffer temp = new StringBuffer();
		boolean first = true;
		int cColumns = getColumnCount();

		for (int i = 0; i < cColumns; i++) {
		    if (first) {
		    temp.append("select\t");
		    first = false;
		} else {
		    temp.append(", \n\t");
		}
		    temp.append(getColumnName(i));
	    }

		// Here the table name is used as given, while the count, max, sum, grouping and delete
		// builders uppercase it.
		temp.append("\nfrom ").append(tableName);
		selectQueryBase = temp.toString();
	    }
        
	return selectQueryBase;
    }

    /**
     * Unlike the read methods, the retry here depends on commit: a pass whose commit returns false
     * is repeated with a new TransactionManager. With a caller-supplied manager nothing is
     * committed here.
     */
    public int deleteRows( DataDeletion dd) {
	int cRows;
	if( dd.getTransactionManager() != null) {
	    return doDeleteRows( dd.getTransactionManager(), dd);
	}

	while( true) {
	    TransactionManager tm = db.getTransactionManager();
	    cRows = doDeleteRows( tm, dd);
	    try {
		// On a failed commit, continue still runs the finally block, so each pass's manager is
		// closed before the next one starts.
		if( !tm.commit()) {
		    continue;
		}
		return cRows;
	    } finally {
		tm.close();
	    }
	}
    }

    /**
     * A null or empty where deletes every row in the table. Returns the executeUpdate count, or 0
     * when a SQLException was handed to tm.
     */
    private int doDeleteRows( TransactionManager tm, DataDeletion dd) {
	PreparedStatement pstmt = null;
	int cRows = 0;
	String query = "delete from " + tableName.toUpperCase();
	String where = dd.getWhere();

	if( where != null && !where.equals("")) {
	    query += "\nwhere\t" + where;
	}

	Debug.DBV.println( query + "\n" + dd.getArgString());

	try {
	    pstmt = tm.prepareStatement( query, dd.getParams());
	    cRows = pstmt.executeUpdate();
	    Debug.DBV.println( "Rows deleted: " + cRows + " from " + tableName);

	} catch( SQLException ex) {
	    tm.handleException( ex, query);

	} finally {
	    tm.yieldStatement( pstmt, query);
	}

	return cRows;
    }

    public long getCount() {
	return getCount( new DataQuery());
    }

    /**
     * Follows the same retry pattern as getRows: a caller's manager gets one attempt; otherwise
     * passes repeat, escalating in between, until hasError is false.
     */
    public long getCount( DataQuery ds) {
	long cRows;
	TransactionManager tm;

	if( ds.getTransactionManager() != null) {
	    return doGetCount( ds.getTransactionManager(), ds);
	}

	while( true) {
	    tm = db.getTransactionManager();
	    cRows = doGetCount( tm, ds);
	    try {
		if( !tm.hasError()) {
		    break;
		}
		tm.escalate();
	    } finally {
		tm.close();
	    }
	}

	return cRows;
    }

    /**
     * Returns 0 when the query fails or yields no row.
     */
    private long doGetCount( TransactionManager tm, DataQuery ds) {
	long cRows = 0;
	String query = "select count(*) from " + tableName.toUpperCase();
	String where = ds.getWhere();

	if( where != null && !where.equals("")) {
	    query += "\nwhere\t" + where;
	}

	Debug.DBV.println( query + "\n" + ds.getArgString());
	ResultSet rs = null;
	PreparedStatement pstmt = null;

	try {
	    pstmt = tm.prepareStatement( query, ds.getParams());
	    rs = pstmt.executeQuery();
	    if( rs.next()) {
		cRows = rs.getLong( 1);
	    }

	} catch( SQLException ex) {
	    tm.handleException( ex, query);

	} finally {
	    Database.close( rs);
	    tm.yieldStatement( pstmt, query);
	}

	return cRows;
    }

    /**
     * Follows the same retry pattern as getCount, using the DataSummation's column.
     */
    public long getMax( DataSummation ds) {
	long max;
	TransactionManager tm;

	if( ds.getTransactionManager() != null) {
	    return doGetMax( ds.getTransactionManager(), ds);
	}

	while( true) {
	    tm = db.getTransactionManager();
	    max = doGetMax( tm, ds);
	    try {
		if( !tm.hasError()) {
		    break;
		}
		tm.escalate();
	    } finally {
		tm.close();
	    }
	}

	return max;
    }

    /**
     * JDBC getLong turns SQL NULL into 0, so when nothing matches, or when the maximum really is
     * 0, the result is 0 either way.
     */
    private long doGetMax( TransactionManager tm, DataSummation ds) {
	long max = 0;
	String query = "select max(" + ds.getColumnName().toUpperCase() +
	    ") from " + tableName.toUpperCase();
	String where = ds.getWhere();

	if( where != null && !where.equals("")) {
	    query += "\nwhere\t" + where;
	}

	Debug.DBV.println( query + "\n" + ds.getArgString());
	ResultSet rs = null;
	PreparedStatement pstmt = null;

	try {
	    pstmt = tm.prepareStatement( query, ds.getParams());
	    rs = pstmt.executeQuery();
	    if( rs.next()) {
		max = rs.getLong( 1);
	    }

	} catch( SQLException ex) {
	    tm.handleException( ex, query);

	} finally {
	    Database.close( rs);
	    tm.yieldStatement( pstmt);
	}

	return max;
    }

    /**
     * True when at least one row matches; it is answered with a full count.
     */
    public boolean exists( DataQuery ds) {
	return (getCount( ds) > 0);
    }

    public long getSum( DataSummation ds) {
	long sum;
	TransactionManager tm;

	if( ds.getTransactionManager() != null) {
	    return doGetSum( ds.getTransactionManager(), ds);
	}

	while( true) {
	    tm = db.getTransactionManager();
    sum = doGetSum( tm, ds);
	    try {
		if( !tm.hasError()) {
		    break;
		}
		tm.escalate();
	    } finally {
    tm.close();
	    }
	}

	return sum;
    }

    /**
     * As in doGetMax, an empty match yields SQL NULL, which getLong reads as 0.
     */
    private long doGetSum( TransactionManager tm, DataSummation ds) {
	long sum = 0;
	String query = "select sum(" + ds.getColumnName().toUpperCase() +
	    ") from " + tableName.toUpperCase();
	String where = ds.getWhere();
	if( where != null && !where.equals("")) {
	    query += "\nwhere\t" + where;
	}

	Debug.DBV.println( query + "\n" + ds.getArgString());
	ResultSet rs = null;
	PreparedStatement pstmt = null;

	try {
	    pstmt = tm.prepareStatement( query, ds.getParams());
	    rs = pstmt.executeQuery();
	    if( rs.next()) {
		sum = rs.getLong( 1);
	    }

	} catch( SQLException ex) {
	    tm.handleException( ex, query);

	} finally {
	    Database.close( rs);
	    tm.yieldStatement( pstmt);
	}

	return sum;
    }

    /**
     * Follows the same retry pattern as getCount.
     */
    public GroupingResult getGrouping( DataGrouping dg) {
	GroupingResult result;
	TransactionManager tm;

	if( dg.getTransactionManager() != null) {
	    return doGetGrouping( dg.getTransactionManager(), dg);
	}

	while( true) {
	    tm = db.getTransactionManager();
	    result = doGetGrouping( tm, dg);
	    try {
		if( !tm.hasError()) {
		    break;
		}
		tm.escalate();
	    } finally {
		tm.close();
	    }
	}

	return result;
    }

    /**
     * Runs select CODE, count(*) ... group by CODE and adds one item per distinct code. Codes are
     * read with getInt, so a NULL code is reported as 0.
     */
    private GroupingResult doGetGrouping( TransactionManager tm,
	DataGrouping dg) {
	int codeValue;
	long count;
	String codeColumnName = dg.getCodeColumnName().toUpperCase();
	String query = "select " + codeColumnName + ", count(*) " +
			"from " + tableName.toUpperCase();
	String where = dg.getWhere();
	if( where != null && !where.equals("")) {
	    query += "\nwhere\t" + where;
	}
	query += "\n group by " + codeColumnName;
	Debug.DBV.println( query + "\n" + dg.getArgString());

	GroupingResult result = new GroupingResult( tableName, codeColumnName);
	PreparedStatement pstmt = null;
	ResultSet rs = null;

	try {
	    pstmt = tm.prepareStatement( query, dg.getParams());
	    rs = pstmt.executeQuery();
	    while( rs.next()) {
		codeValue = rs.getInt( 1);
		count = rs.getLong( 2);
		result.addItem( codeValue, count);
	    }

	} catch( SQLException ex) {
	    tm.handleException( ex, query);

	} finally {
	    Database.close( rs);
	    tm.yieldStatement( pstmt, query);
	}

	return result;
    }

    /**
     * Asserts that the status_code column exists before grouping on it.
     */
    public GroupingResult getStatusGrouping() {
	Debug.kcassert( hasColumn( "status_code"),
	    tableName + " does not have a status_code column.");
	return getGrouping( new DataGrouping( "status_code"));
    }

    /**
     * Drops every cached row, so later cached lookups read the database again.
     */
    public void flushCache() {
        synchronized( rowCacheForName) {
	    rowCacheForName.clear();
        }
    }

    /**
     * Reads column and primary-key metadata with a fresh TransactionManager and starts over after
     * any SQLException. The continue still runs the finally block, so each attempt's result set
     * and manager are closed.
     */
    private void setup() {

        while( true) {
            VArray temp = new VArray();
	    TransactionManager tm = db.getTransactionManager();
	    ResultSet rs = null;

            try {
                DatabaseMetaData dbmd = tm.getMetaData();
                String catalog = null;
		String columnFilter = null;

                // columns
                rs = dbmd.getColumns( catalog, db.getSchema(),
		    tableName, columnFilter);
                int i = 0;
                // JDBC getColumns fields used: 4 is COLUMN_NAME, 5 is DATA_TYPE (a java.sql.Types
                // code) and 7 is COLUMN_SIZE. Indexes follow the order in which rows arrive.
                while( rs.next()) {
                    DataColumn column = new DataColumn();
                    column.setName(     rs.getString( 4));
                    column.setType(     rs.getInt( 5));
                    column.setSize(     rs.getInt( 7));
                    column.setIndex( i++);
                    temp.addElement( column);
                    columnHash.put( column.getName(), column);
                }

                Database.close( rs);

                columns = new DataColumn[ temp.size()];
                temp.copyInto( columns);

                // primary keys
                rs = dbmd.getPrimaryKeys( catalog, db.getSchema(), tableName);
                // getPrimaryKeys field 4 is the column name and field 5 is KEY_SEQ, which starts
                // at 1. A key column absent from the column list makes getColumn throw.
                while( rs.next()) {
                    String columnName = rs.getString( 4);
                    int pkseq = rs.getInt( 5);
                    DataColumn column = getColumn( columnName);
                    column.setPKOrder( pkseq);
                    ++cPKColumns;
                    if( pkseq == 1) {
                        singleIDColumn = column;
                    }
                }

                // A two-column key, or a single key column of a non-DECIMAL type, leaves this
                // false, and getNormalPKColumnName then throws.
                normalPK = false;
                if( cPKColumns == 1 &&
                		singleIDColumn.getType() == Types.DECIMAL) {
                    normalPK = true;
                }

	    } catch( SQLException ex) {
		tm.handleException( ex);
		tm.escalate();
		// retry reading the metadata
		continue;
	    } finally {
		Database.close( rs);
		tm.close();
	    }

	    break;
        }
    }

    protected final int getColumnCount() {
	return columns.length;
    }

    private DataColumn fetchColumn( String columnName) {
	return (DataColumn)columnHash.get( columnName);
    }

    /**
     * Throws UnknownColumnException for an unknown name rather than returning a sentinel index.
     */
    protected final int getColumnIndex( String columnName) {
	DataColumn column = fetchColumn( columnName);
	if( column != null) {
	    return column.getIndex();
	}
	throw new UnknownColumnException( "Unknown column: " +
					  getName() + "." + columnName);
    }

    protected final String getColumnName( int index) {
	return columns[ index].getName();
    }

    protected final DataColumn getColumn( String columnName) {
	DataColumn column = fetchColumn( columnName);
	if( column != null) {
	    return column;
	}
	throw new UnknownColumnException( "Column not found: " +
					  getName() + "." + columnName);
    }

    protected final DataColumn getColumn( int index) {
	return columns[ index];
    }

    /**
     * The non-throwing counterpart of getColumn.
     */
    protected final boolean hasColumn( String columnName) {
	DataColumn column = fetchColumn( columnName);
	return (column != null);
    }

    protected final int getPKColumnCount() {
	return cPKColumns;
    }
    /**
     * Key order starts at 1, so 0 marks a column outside the key.
     */
    protected final boolean isPKColumn( int index) {
	return (columns[ index].getPKOrder() > 0);
    }

    protected final boolean hasNormalPK() {
	return normalPK;
    }

    protected final String getNormalPKColumnName() {
	if( hasNormalPK()) {
	    return singleIDColumn.getName();
	}
	throw new RuntimeException( "Table not normal: " + tableName);
    }

    /**
     * The row class needs a public no-argument constructor. Any failure becomes a RuntimeException
     * that names the class.
     */
    protected DataRow createRowObject() {
	DataRow row;
	try {
	    row = (DataRow)rowClass.newInstance();
	    row.setProcess(defaultProcess);
	} catch( Exception ex) {
	    throw new RuntimeException( "Cannot instantiate class: " + rowClass.getName());
	}
	return row;
    }

    /**
     * Builds the row from the current cursor position of rs and marks it read-only when
     * setRespectReadOnly(true) has been called.
     */
    private DataRow getNextRow( ResultSet rs) throws SQLException {
	DataRow row = createRowObject();
	row.init( this, rs);
	if ( fSetReadOnly )
		row.setReadOnly();
	return row;
    }

    /**
     * Derives the row class by cutting the subclass name at its last "Table" and appending "Row":
     * com.x.FooTable gives com.x.FooRow. A subclass name without "Table" makes substring throw.
     */
    private Class getRowClass( String tableName) {
        String tableClassName = getClass().getName();
        int index = tableClassName.lastIndexOf( "Table");
        String base = tableClassName.substring( 0, index);
        String rowClassName = base + "Row";
        Class cls = null;
        try {
	    cls = Class.forName( rowClassName);
	} catch( ClassNotFoundException ex) {
	    throw new RuntimeException( "Row class missing: " + rowClassName);
	}
        return cls;
    }
}
