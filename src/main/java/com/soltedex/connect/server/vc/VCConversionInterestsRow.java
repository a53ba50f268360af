/*
 * Typed accessors for one row linking a conversion to an interest with that interest's subtotal.
 * VCLogger fills all three columns, using the saved conversion row's id and the matched interest
 * row's id.
 */
package com.soltedex.connect.server.vc;

import com.soltedex.connect.common.db.DataRow;

public final class VCConversionInterestsRow extends DataRow
{

    protected void setRowDefaults()
    {
        // leave blank
    }

    public long getConversionId()
    {
        return getLong("CONVERSION_ID");
    }

    public void setConversionId(long id)
    {
        setLong("CONVERSION_ID", id);
    }

    public long getTotalValue()
    {
        return getLong("TOTAL_VALUE");
    }

    public void setTotalValue(long value)
    {
        setLong("TOTAL_VALUE", value);
    }

    public long getInterestId()
    {
        return getLong("INTEREST_ID");
    }

    public void setInterestId(long value)
    {
        setLong("INTEREST_ID", value);
    }

}
