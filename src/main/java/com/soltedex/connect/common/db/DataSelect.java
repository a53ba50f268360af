package com.soltedex.connect.common.db;

import java.util.Iterator;

public class DataSelect extends DataQuery {
    /**
     * A value of 0 means no row limit.
     */
    public static final int NO_ROW_LIMIT = 0;
    private int maxRows = NO_ROW_LIMIT;
    private String order;
    private String alias;
    private boolean fExcludeDeletedRows = true;

    public DataSelect() {
    }

    /**
     * @param where the Sql where clause for this Select.
     */
    public DataSelect(String where) {
        super(where);
    }

    /**
     * @return sql segment contain the after where clase 'order by' of this Select.
     */
    public String getOrder() {
        return order;
    }

    /**
     * @param order sql segment contain the after where clase 'order by' of this Select.
     */
    public void setOrder(String order) {
        this.order = order;
    }

    /**
     * @return the maximum number of rows that should be retrieved, or DataSelect.NO_ROW_LIMIT.
     */
    public int getMaxRows() {
        return maxRows;
    }

    /**
     * @param maxRows the maximum number of rows that should be retrieved, or DataSelect.NO_ROW_LIMIT.
     */
    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
    }

    /**
     *
     * @return whether {@link DataRow} instances that are marked deleted should be excluded from the results.
     */
    public boolean excludeDeletedRows() {
        return fExcludeDeletedRows;
    }

    /**
     *
     * @param flag whether {@link DataRow} instances that are marked deleted should be excluded from the results.
     */
    public void setExcludeDeletedRows(boolean flag) {
        fExcludeDeletedRows = flag;
    }

    /**
     * @return sql segment which is mapped to the table containing the records you want (if the query is a subselect) for this select.
     */
    public String getAlias() {
        return alias;
    }

    /**
     * @param alias sql segment which is mapped to the table containing the records you want (if the query is a subselect) for this select.
     */
    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * AND the given DataSelect with this DataSelect.
     *
     * @param ds something to AND with me
     */
    public void and(DataSelect ds) {
        // Differing aliases cannot be merged; if only the argument has one, it is adopted.
        if (null != getAlias() && null != ds.getAlias() && ! getAlias().equals(ds.getAlias())) {
            throw new UnsupportedOperationException("cannot join DataSelect instances that have different aliases");
        } else if (null == getAlias()) {
            setAlias(ds.getAlias());
        }

        // Both clauses are wrapped in parentheses so an OR inside either one cannot bind across
        // the AND. A null where clause is left out and the other clause is used on its own.
        if (null == getWhere()) {
            setWhere(ds.getWhere());
        } else if (null != ds.getWhere()) {
            setWhere(" (" + getWhere() + ") and (" + ds.getWhere() + ") ");
        }

        // The argument's parameters are appended after this query's own, matching the order of
        // their clauses in the combined where.
        for (Iterator i = ds.getParams().toList().iterator(); i.hasNext();) {
            addParam(i.next());
        }

        // This query's ordering keys come first; when only one side has an order, that order is
        // used.
        if (null != getOrder() && null != ds.getOrder()) {
            setOrder(getOrder() + ", " + ds.getOrder());
        } else if (null == getOrder()) {
            setOrder(ds.getOrder());
        }
    }

    /**
     * Returns the query unchanged; maxRows is not applied here.
     */
    public String paginate(String query) {
        return query;
    }
}
