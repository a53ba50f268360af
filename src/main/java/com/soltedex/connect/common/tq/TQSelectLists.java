package com.soltedex.connect.common.tq;

import com.solritra.common.lib.CRMObject;
import com.soltedex.connect.common.db.InstanceQueueRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Package private class to keep changes to the select list consistent.
 */
class TQSelectLists extends CRMObject {
    private TQSelectLists() {

    }


    /**
     * Get the standard select clause for the simple (non-group-by) selects.
     * @return The standard select clause for the simple (non-group-by) selects.
     */
    static String getSelect() {
        return "select count(*) \n";
    }


    /**
     * Get the standard select clause for the simple (non-group-by) selects.
     * @param table The table name to use in the select list
     * @return The standard select clause for the simple (non-group-by) selects.
     */
    static String getSelect(String table) {
        return getSelect(table, null);
    }


    /**
     * Get the list of fields being returned in our SELECT statements.
     * @param table The table name.
     * @return A List<String> containing the list of select fields
     */
    static List<String> getSelectFields(String table) {
        return getSelectFields(table, null);
    }


    /**
     * Get the list of fields being returned in our SELECT statements.
     * @param table The table name.
     * @param ir The instance for this SELECT statement (null for field list when simply generating field list)
     * @return A List<String> containing the list of select fields
     */
    static List<String> getSelectFields(String table, InstanceQueueRow ir) {
        ArrayList<String> result = new ArrayList<String>();
        // CUSTOMER_ID is always first, so the list is never empty; order must match the columns
        // built by getSelect.
        result.add("CUSTOMER_ID");

        if( ir != null ) {
            // Only instance-specific selects carry these two columns, matching the segmentOrder
            // and instanceID aliases in getSelect(InstanceQueueRow).
            result.add("SEGMENTORDER");
            result.add("INSTANCEID");
        }

        return result;
    }


    /**
     * Get the standard select clause for the simple (non-group-by) selects.
     * @param table The table name in the select list
     * @param ir The instance for this SELECT (null for just the SELECT list)
     * @return The standard select clause for the simple (non-group-by) selects.
     */
    static String getSelect(String table, InstanceQueueRow ir) {
        StringBuffer sb = new StringBuffer(200);
        sb.append("select " + table + ".CUSTOMER_ID");
        sb.append(" \n");
        sb.append(getSelect(ir));
        return sb.toString();
    }


    /**
     * Get the standard select clause for selecting the event queue ID.
     * @return The select clause for the event queue ID.
     */
    static String getSelectEventQueueId() {
        StringBuffer sb = new StringBuffer(200);
        sb.append("select EVENT_QUEUE_ID");
        sb.append(" \n");
        return sb.toString();
    }


    /**
     * Get the standard select clause for the simple (non-group-by) selects.
     * @param ir The instance making the query (null for just the select portion of the statement)
     * @return The standard select clause for the simple (non-group-by) selects.
     */
    static String getSelect(InstanceQueueRow ir) {
        if (ir == null) return "";
        StringBuffer sb = new StringBuffer(200);
        // Segment order and instance ID are written as literal constants so every row of the query
        // is tagged with them.
        sb.append("," + ir.getSegment().getOrder() + " segmentOrder");
        sb.append("," + ir.getID() + " instanceID");
        sb.append(" \n");
        return sb.toString();
    }

    /**
     * Adds the standard select fields to the given list and returns the standard select clause.
     * @param table The table name in the select list
     * @param ir The instance for this SELECT (null for just the SELECT list)
     * @param alias Not used
     * @param fields The list the select fields are added to
     * @return The standard select clause for the simple (non-group-by) selects.
     */
    static String getMinusSql(String table, InstanceQueueRow ir, String alias, ArrayList<String> fields) {
        // Appends to the caller's list rather than replacing it, so repeated calls accumulate
        // fields.
        fields.addAll(getSelectFields(table, ir));
        if (fields == null || fields.size() == 0) {
            throw new IllegalArgumentException(" 'fields' needs to contain valid expression(s)");
        }
        return getSelect(table, ir);
    }

    /**
     * Get the standard list of fields being returned in our SELECT statements after adding the given prefix.
     * @param table The table name.
     * @param alias The field prefix for all fields being returned
     * @return A String containing the list of fields with given prefix for the standard SELECT
     */
    static String getSelectFieldListWithAlias(String table, String alias) {
        return getSelectFieldListWithAlias(table, alias, null);
    }

    /**
     * Get the list of fields being returned in our SELECT statements after adding the given prefix.
     * @param table The table name.
     * @param alias The field prefix for all fields being returned
     * @param ir The instance for this SELECT statement (null for field list when simply generating field list)
     * @return A String containing the list of fields with given prefix for the given SELECT
     */
    static String getSelectFieldListWithAlias(String table, String alias, InstanceQueueRow ir) {
        List<String> fields = getSelectFields(table, ir);
        StringBuffer sbFields = new StringBuffer();
        boolean first = true;

        for (String field : fields) {
            // Fields are joined as alias.field with commas; with a null alias each field is still
            // prefixed by a dot.
            sbFields.append(first ? "" : ",").append(alias == null ? "" : alias).append(".").append(field);
            first = false;
        }

        return sbFields.toString();
    }

    /**
     * Get the given list of fields prefixed by the given alias.
     * @param alias The field prefix for all fields being returned
     * @param fields The list of fields to return.
     * @return A String containing the list of fields with given prefix for the given SELECT
     */
    static String getSelectFieldList(String alias, List<String> fields) {
        StringBuffer sbFields = new StringBuffer();
        boolean first = true;

        for (String field : fields) {
            sbFields.append(first ? "" : ",").append(alias == null ? "" : alias).append(".").append(field);
            first = false;
        }

        return sbFields.toString();
    }
}
