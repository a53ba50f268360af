/*
 * Row linking a conversion_id to an interest_id with a double total_value, each read and written
 * through typed getters and setters on its column.
 */
package com.soltedex.connect.common.db;

public final class ConversionInterestRow extends NormalDataRow {

    public ConversionInterestRow() {
    }

    @Override
    protected void setRowDefaults() {
    }

    public long getConversionId() {
        return getLong("conversion_id");
    }

    public void setConversionId(long id) {
        setLong("conversion_id", id);
    }

    public long getInterestId() {
        return getLong("interest_id");
    }

    public void setInterestId(long id) {
        setLong("interest_id", id);
    }

    public double getTotalValue() {
        return getDouble("total_value");
    }

    public void setTotalValue(double value) {
        setDouble("total_value", value);
    }

}
