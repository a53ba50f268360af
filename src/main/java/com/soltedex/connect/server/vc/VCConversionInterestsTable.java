/*
 * Eagerly created singleton for VC_CONVERSION_INTERESTS with no queries of its own; callers add
 * rows through the inherited createRow.
 */
package com.soltedex.connect.server.vc;

import com.soltedex.connect.common.db.DataTable;

public class VCConversionInterestsTable extends DataTable
{
    private static VCConversionInterestsTable table = new VCConversionInterestsTable();

    public static VCConversionInterestsTable getInstance()
    {
        return table;
    }

    private VCConversionInterestsTable()
    {
        super("VC_CONVERSION_INTERESTS");
    }
}
