package com.soltedex.connect.common.db;

import com.solritra.common.lib.CRMObject;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

/** Retrieves object names from *_master tables directly
 */
public class ObjectName extends CRMObject
{
    /**
     * Cache keyed by the upper-cased object name plus the id, e.g. "CAMPAIGN42". It is never
     * evicted, and missing objects are cached as "".
     */
    static private Hashtable names = new Hashtable();

    public static final String CONVERSATION = "conversation";
    public static final String CAMPAIGN = "campaign";
    public static final String MESSAGE = "message";
    public static final String SEGMENT = "segment";
    public static final String LINK = "link";
    public static final String INTEREST = "interest";
    public static final String ATTRIBUTE = "attribute";


    /**
     * Return the object name based on the objectName and object ID.
     * If not cached, retrieve it from the database and cache it.
     * An empty string is returned for non-existent objects.
     */
    public static String get(String objectName, long id)
    {
        // convert to all upper to match column name
        objectName = objectName.toUpperCase();

        String key = objectName + id;
        String name = (String) names.get(key);  // get from cache

        // The unsynchronized check is a fast path; createName checks again under its lock.
        if (name == null) {
            name = createName(objectName, id);
            // A null NAME column value is stored as "" so it is not queried again.
            if (name == null) name = "";
            names.put(key, name);
        }

        return name;
    }


    /**
     * look up the name of the specified object in the database
     */

    static protected synchronized String createName(String objectName, long id)
    {
        String name = "";

        objectName = objectName.toUpperCase();

        String key = objectName + id;
        // Another thread may have filled the cache while this one waited for the lock.
        name = (String) names.get(key);  // get from cache (again)

        if (name != null) return name;

        Database db = Database.getDB();
        TransactionManager tm = db.getTransactionManager();
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
        // The object name becomes the table and column name, e.g. "CAMPAIGN" gives CAMPAIGN_master
        // and CAMPAIGN_id, so it must be one of the constants above.
        pstmt = tm.prepareStatement(
            "select NAME from " + objectName + "_master" +
            " where " + objectName + "_id = ?");

            pstmt.setLong(1, id);

            rs = pstmt.executeQuery();
            if (rs.next()) {
                name = rs.getString(1);
            }
        }
        catch (SQLException ex) {
            tm.handleException(ex);
            tm.escalate();
        }
        finally {
            Database.close(rs);
            Database.close(pstmt);
            tm.close();
        }

        return name;
    }

}
