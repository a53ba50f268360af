package com.soltedex.connect.common.db;

import com.solritra.common.lib.CRMObject;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.NoSuchElementException;

/**
 * Wraps a ResultSet and copies each row into a map keyed by upper-case column name, so lookups
 * ignore case.
 */
public class DBTable extends CRMObject
{
    private int       cCols   = 0;
    private Hashtable fields  = null;
    private Hashtable types   = null;
    private ResultSet rs      = null;
    /**
     * Per-column decimal scale, clamped to at least 0; it is recorded but not read elsewhere in
     * this class.
     */
    private int []    s       = null;
    private String [] colName = null;
    private int []    colType = null;

    private static final int STRING      = 0;
    private static final int BIGDECIMAL  = 1;
    private static final int TIMESTAMP   = 2;

    private Object     rsObject     = null;
    private String     rsString     = null;
    private BigDecimal rsDecimal    = null;
    private Timestamp  rsTimestamp  = null;

    /**
     * Sentinels for SQL NULL: getString maps the empty string and initTimestamp back to null.
     */
    private static String     initString    = new String();
    private static BigDecimal initDecimal   = new BigDecimal(0);
    /**
     * -1000 ms, one second before the epoch, used only as a marker value.
     */
    private static Timestamp  initTimestamp = new Timestamp(-1000);

    public DBTable()
    {
    }

    /**
     * Constructor for processing a new ResultSet
     *
     * @param rs ResultSet to be wrapped by this DBTable instance
     * @exception java.sql.SQLException a SQL execution failure has occurred
     */
    public DBTable(ResultSet rs) throws SQLException
    {
        this.rs = rs;
        int cType = 0;
        ResultSetMetaData md = this.rs.getMetaData();
        cCols = md.getColumnCount();

        // init arrays
        colName = new String[cCols+1];
        // Arrays are sized cCols+1 so index i matches the 1-based JDBC column number; slot 0 is
        // unused.
        colType = new int[cCols+1];
        s = new int[cCols+1];

        // Table capacity is a prime near 1.5 times the column count, e.g. 10 columns gives 15,
        // then 17.
        fields = new Hashtable(iprime((int)(cCols * 1.5)));
        types  = new Hashtable(iprime((int)(cCols * 1.5)));

        int scale = 0;
        for (int i=1; i <= cCols; i++)
        {
            cType = md.getColumnType(i);
            // MySQL takes the column label so that a SELECT alias becomes the key; other databases
            // use the column name.
            if (Database.isMySql())
            {
	        colName[i] = md.getColumnLabel(i).toUpperCase();
            }
            else
            {
	        //for Oracle:
	        colName[i] = md.getColumnName(i).toUpperCase();
            }

            types.put(colName[i], new Integer(cType));
            // Relies on java.sql.Types ordering: DATE, TIME and TIMESTAMP are 91 to 93, NUMERIC to
            // DOUBLE are 2 to 8, and BIT to BIGINT are -7 to -5.
            if (cType >= java.sql.Types.DATE &&
                    cType <= java.sql.Types.TIMESTAMP)
            {
                colType[i] = TIMESTAMP;
                // Set it to defaultValue
                fields.put(colName[i], initTimestamp);
            }
            else if ((cType >= java.sql.Types.NUMERIC &&
                    cType <= java.sql.Types.DOUBLE)     ||
                    (cType >= java.sql.Types.BIT &&
                    cType <= java.sql.Types.BIGINT))
            {
                scale = md.getScale(i);
                s[i] = (scale < 0 ? 0 : scale);
                colType[i] = BIGDECIMAL;
                fields.put(colName[i], initDecimal);
            }
            else
            {
                colType[i] = STRING;
                fields.put(colName[i], initString);
            }
        }
    }

    /**
     * Gets the number of columns in the underlying ResultSet
     *
     * @return number of columns in the underlying ResultSet
     */
    public int getColumnCount()
    {
	return cCols;
    }

    /**
     * Advance to the next row in the underlying ResultSet and load
     * the values for the columns in the ResultSet into the DBTable
     * instance's Hashtables for field and field type tracking.
     *
     * @return true if row was advance, else false
     * @exception java.sql.SQLException a SQL execution failure has occurred
     */
    public boolean next() throws SQLException
    {
        // Every column is overwritten on each row, so nothing carries over from the previous row.
        if (rs.next())
        {
            for (int i=1; i <= cCols; i++)
            {
                switch (colType[i])
                {
                    case STRING:
                        rsString = rs.getString(i);
			// A NULL string is stored as the empty-string sentinel, so a real empty string also
			// reads back as null.
			fields.put(colName[i], (rsString ==  null) ? initString : rsString);
			break;
                    case BIGDECIMAL:
                        rsDecimal = rs.getBigDecimal(i);
                        fields.put(colName[i], (rsDecimal == null) ? (Object) initDecimal : (Object) rsDecimal);
                        break;
                    case TIMESTAMP:
                        rsTimestamp = rs.getTimestamp(i);
                        fields.put(colName[i], (rsTimestamp == null) ? (Object) initTimestamp : (Object) rsTimestamp);
                        break;
                }
            }
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Inserts or updates a String value for a column in the DBTable's
     * row buffer.
     *
     * @param name column name
     * @param value new column value
     */
    public void setString(String name, String value)
    {
        // Keys are upper-cased to match the keys built in the constructor.
        fields.put(name.toUpperCase(), (value == null) ? (Object) initString : value);
    }

    /**
     * Inserts or updates an int value for a column in the DBTable's
     * row buffer.
     *
     * @param name column name
     * @param value new column value
     */
    public void setInt(String name, int value)
    {
        // Numbers are stored as BigDecimal so the numeric getters can cast to it.
        fields.put(name.toUpperCase(), new BigDecimal(String.valueOf(value)));
    }

    /**
     * Inserts or updates a long value for a column in the DBTable's
     * row buffer.
     *
     * @param name column name
     * @param value new column value
     */
    public void setLong(String name, long value)
    {
        fields.put(name.toUpperCase(), new BigDecimal(String.valueOf(value)));
    }

    /**
     * Inserts or updates a float value for a column in the DBTable's
     * row buffer.
     *
     * @param name column name
     * @param value new column value
     */
    public void setFloat(String name, float value)
    {
        fields.put(name.toUpperCase(), new BigDecimal(String.valueOf(value)));
    }

    /**
     * Inserts or updates a Timestamp value for a column in the DBTable's
     * row buffer.
     *
     * @param name column name
     * @param value new column value
     */
    public void setTimestamp(String name, Timestamp value)
    {
        // A null value is stored as the timestamp sentinel, like setString.
        fields.put(name.toUpperCase(), (value == null) ? initTimestamp : value);
    }

    /**
     * Gets the value for the specified column as an Object instance
     *
     * @param name column name
     * @return the value of column as an Object
     * @exception NoSuchElementException requested column does not exist
     */
    public Object getObject(String name)
    {
        try
        {
            // Hashtable.get returns null for an unknown name rather than throwing; only a null
            // name raises the NullPointerException.
            return fields.get(name.toUpperCase());
        }
        catch (NullPointerException ex)
        {
            throw new NoSuchElementException();
        }
    }

    public String getString(String name)
    {
        return getString(name, false);
    }

    /**
     * getString returns the value of a column as String instance
     *
     * @param name the column name
     * @param convertToMillis if true, converts timestamp column values to millisecond timestamps
     *          represented as String
     * @return the value of a column as String instance
     * @exception NoSuchElementException - a field does not exist
     * @exception IllegalArgumentException - a field is not a String
     */
    public String getString(String name, boolean convertToMillis)
    {
        try
        {
            // The stored Java type decides the conversion, not the SQL column type.
            if (fields.get(name.toUpperCase()) instanceof String)
            {
                rsString = (String)(fields.get(name.toUpperCase()));
                return rsString.equals(initString) ? null : rsString;
            }
            else if (fields.get(name.toUpperCase()) instanceof BigDecimal)
            {
                // A number is returned as text even when convertToMillis is set.
                return ((BigDecimal)(fields.get(name.toUpperCase()))).toString();
            }
            else
            {
                if (convertToMillis)
                {
                    long millis = ((Timestamp)(fields.get(name.toUpperCase()))).getTime();
                    // A NULL timestamp returns null in both modes.
                    return millis == initTimestamp.getTime() ? null : (millis+"");
                }
                else
                {
                    Timestamp value = (Timestamp)(fields.get(name.toUpperCase()));
                    return value.getTime() == initTimestamp.getTime() ? null : value.toString();
                }
            }
        }
        catch (NullPointerException ex)
        {
            throw new NoSuchElementException();
        }
        catch (ClassCastException ex)
        {
            throw new IllegalArgumentException();
        }
    }

    /**
     * getTimestamp returns the value of a column as Timestamp instance
     *
     * @param name the column name
     * @return the value of a column as Timestamp instance
     * @exception NoSuchElementException - a field does not exist
     * @exception IllegalArgumentException - field not Timestamp
     */
    public Timestamp getTimestamp(String name)
    {
        try
        {
            // A NULL timestamp column comes back as the -1000 ms sentinel, not as null.
            return (Timestamp)(fields.get(name.toUpperCase()));
        }
        catch (NullPointerException ex)
        {
            throw new NoSuchElementException();
        }
        catch (ClassCastException ex)
        {
            throw new IllegalArgumentException();
        }
    }

    /**
     * getLong returns the value of a column as long value
     *
     * @param name the column name
     * @return the value of a column as long value
     * @exception NoSuchElementException - a field does not exist
     * @exception IllegalArgumentException - a field is not a long
     */
    public long getLong(String name)
    {
        try
        {
            // An unknown name casts null and then dereferences it, which is mapped to
            // NoSuchElementException; a NULL number reads as 0.
            return  ((BigDecimal)(fields.get(name.toUpperCase()))).longValue();
        }
        catch (NullPointerException ex)
        {
            throw new NoSuchElementException();
        }
        catch (ClassCastException ex)
        {
            throw new IllegalArgumentException();
        }
    }

    /**
     * getInt returns the value of a column as int value
     *
     * @param name the column name
     * @return the value of a column as int value
     * @exception NoSuchElementException - a field does not exist
     * @exception IllegalArgumentException - a field is not an int
     */
    public int getInt(String name)
    {
        try
        {
            // intValue keeps only the low 32 bits, so values outside the int range wrap.
            return ((BigDecimal)(fields.get(name.toUpperCase()))).intValue();
        }
        catch (NullPointerException ex)
        {
            throw new NoSuchElementException();
        }
        catch (ClassCastException ex)
        {
            throw new IllegalArgumentException();
        }
    }

    /**
     * getDouble returns the value of a column as double value
     *
     * @param name the column name
     * @return the value of a column as double value
     * @exception NoSuchElementException - a field does not exist
     * @exception IllegalArgumentException - a field is not a double
     */
    public double getDouble(String name) {
        try {
            return ((BigDecimal)(fields.get(name.toUpperCase()))).doubleValue();
        } catch (NullPointerException ex) {
            throw new NoSuchElementException();
        } catch (ClassCastException ex) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * getFloat returns the value of a column as float value
     *
     * @param name the column name
     * @return the value of a column as float value
     * @exception NoSuchElementException - a field does not exist
     * @exception IllegalArgumentException - a field is not a float
     */
    public float getFloat(String name) {
        try {
            return ((BigDecimal)fields.get(name.toUpperCase())).floatValue();
        } catch (NullPointerException ex) {
            throw new NoSuchElementException();
        } catch (ClassCastException ex) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * getType returns an indication of the SQL datatype for the requested field.
     *
     * @param name the column name
     * @return indication of the SQL datatype for the requested field
     * @exception NoSuchElementException - a field does not exist
     * @exception IllegalArgumentException - a stored type is not an Integer
     * @see java.sql.Types
     */
     public int getType(String name)
     {
        try
        {
            return ((Integer)types.get(name.toUpperCase())).intValue();
        }
        catch (NullPointerException ex)
        {
            throw new NoSuchElementException();
        }
        catch (ClassCastException ex)
        {
            throw new IllegalArgumentException();
        }
     }

    // Find a prime number
    public static int iprime(int lx)
    {
        long i;
        long  w;
        w = lx;

        if(w <= 2)
            return 3;
        // Even starting values step to the next odd number, since only odd candidates are tested.
        if((w % 2) == 0)
            ++w;

        for(;;) {
            for(i=3;; i+=2) {
                // Trial division stops once i squared is larger than w, so no divisor was found.
                if((i*i) > w)
                    return (int)w;
                if((w % i) == 0) {
                    // w is composite, so try the next odd candidate and restart division from 3.
                    w += 2;
                    break;
                }
            }
        }
    }
}
