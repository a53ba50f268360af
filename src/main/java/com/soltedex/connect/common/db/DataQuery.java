package com.soltedex.connect.common.db;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.lib.Debug;

public class DataQuery extends CRMObject
{
    private TransactionManager tm;
    private String where;
    private VArray params = new VArray();

    public DataQuery() {
    }

    public DataQuery(String where) {
        this.where = where;
    }

    public String getWhere() {
        return where;
    }

    public void setWhere(String where) {
        this.where = where;
    }

    public VArray getParams() {
        return params;
    }

    public void addParam(Object param) {
        // Parameters are positional and must not be null; callers bind SQL NULL some other way.
        Debug.kcassert(param != null, "where clause arguments may not be null.");
        params.addElement(param);
    }

    public void addParam(int param) {
        addParam(new Integer (param));
    }

    public void addParam(long param) {
        addParam(new Long (param));
    }

    public TransactionManager getTransactionManager() {
        return tm;
    }

    public void setTransactionManager(TransactionManager tm) {
        this.tm = tm;
    }

    /**
     * Output for logging, e.g. params 5 and "x" give "Arguments: 5, x".
     */
    public String getArgString() {
        StringBuffer temp = new StringBuffer();
        for (int i=0; i<params.size(); i++) {
            if (i > 0) {
                temp.append(", ");
            }
            temp.append(params.elementAt(i).toString());
        }
        return "Arguments: " + temp.toString();
    }

    /**
     * Set an argument value on this query for a dynamic query.
     * This method will grow the number of arguments that this query has stored if necessary.
     * @param index the index of the argument
     * @param value new value of the argument
     */
    public void setParamAt(int index, Object value) {
        Debug.kcassert(value != null, "where clause arguments may not be null.");
        // Growing pads with null slots between the old size and index, so gaps stay null until
        // set.
        if (index >= params.size()) {
            params.setSize(index + 1);
        }
        params.setElementAt(value, index);
    }

    public void setParamAt(int index, int value) {
        setParamAt(index, new Integer(value));
    }

    public void setParamAt(int index, long value) {
        setParamAt(index, new Long(value));
    }
}
