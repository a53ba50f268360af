/*
 * Single table object for CONVERSION_INTERESTS, created eagerly and reachable only through
 * getInstance.
 */
package com.soltedex.connect.common.db;

public final class ConversionInterestTable extends MasterDataTable {
 
    private static ConversionInterestTable table = new ConversionInterestTable();

    public static ConversionInterestTable getInstance() {
        return table;
    }

    private ConversionInterestTable() {
        super("CONVERSION_INTERESTS");
    }
}
