/*
 * Holds an SQL string together with an ordered list of parameter values and a cacheable flag. The
 * query, parameters and flag are set independently and read back by whoever runs the query.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.VArray;

public class DBQuery extends CRMObject
{
    private String         query;
    /**
     * Starts as an empty VArray, so addParam works without setParams. setParams swaps in the
     * caller's list, and later addParam calls append to that list.
     */
    private VArray         params = new VArray();
    private boolean        fCacheable = false;

    public DBQuery()
    {

    }

    public DBQuery (String query)
    {
        this.query = query;
    }

    public String getQuery()
    {
        return query;
    }

    public void setQuery (String query)
    {
        this.query = query;
    }

    public VArray getParams()
    {
        return params;
    }

    public void setParams (VArray params)
    {
        this.params = params;
    }

    public void addParam (Object param)
    {
        params.addElement (param);
    }

    /**
     * Boxes the primitive into an Integer, and the long overload into a Long. Values are appended
     * in call order, so calls must follow the order of the placeholders.
     */
    public void addParam (int param)
    {
        addParam (new Integer (param));
    }

    public void addParam (long param)
    {
        addParam (new Long (param));
    }

    public boolean isCacheable()
    {
        return fCacheable;
    }

    public void setCacheable (boolean flag)
    {
        fCacheable = flag;
    }
}
