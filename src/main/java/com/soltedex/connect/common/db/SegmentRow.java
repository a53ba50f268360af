/*
 * Row of one segment inside a segment model, holding its order, its value and the id of its
 * targeting query, with the query row cached in tqRow. The cache is loaded on first use, replaced
 * when a query is attached and dropped when the stored id changes.
 */
package com.soltedex.connect.common.db;

public final class SegmentRow extends MasterDataRow {
	/**
	 * LEFT_OVER must stay 999, since SegmentTable.getCount excludes that order as a literal.
	 */
	public static final int ALL_SEGMENTS = 1,
							ALL_SEGMENTS_EXCLUDE_LEFTOVER = 2,
							LEFT_OVER = 999;

    private TargetingQueryRow tqRow = null;

	protected void setRowDefaults() {
        setName("Unnamed");     // for display
        setTargetingQueryID(0);
	}


	public long getTargetingQueryID() {
		return getLong("targeting_query_id");
	}

	public void setTargetingQueryID(long id) {
		setLong("targeting_query_id", id);

        if (tqRow != null && tqRow.getID() != id) {
            tqRow = null;   // force reload
        }
	}

	public long getSegmentModelID() {
		return getLong("segment_model_id");
	}

	public void setSegmentModelID(long id) {
		setLong("segment_model_id", id);
	}

	public int getOrder() {
		return getInt("segment_order");
	}

	public void setOrder(int order) {
		this.setInt("segment_order", order);
	}

	public double getSegmentValue() {
		return getDouble("segment_value");
	}

	public void setSegmentValue(double value) {
		setDouble("segment_value", value);
	}

	public TargetingQueryRow getTargetingQuery() {
        if (tqRow == null) {
            // The loaded query is given this segment's user.
            tqRow = (TargetingQueryRow)TargetingQueryTable.getInstance().getRow(getTargetingQueryID());
            if (tqRow != null) {
                tqRow.setUser(getUser());
            }
        }

        return tqRow;
	}

    /**
     * tq must be non-null. Because the cache is set first, the ids match in setTargetingQueryID
     * and the cache is kept.
     */
    public void setTargetingQuery(TargetingQueryRow tq) {
        tqRow = tq;
        setTargetingQueryID(tqRow.getID());
    }

    public TargetingQueryRow createTargetingQuery() {
        tqRow = (TargetingQueryRow)TargetingQueryTable.getInstance().createRow(getUser());
        tqRow.setType(TargetingQueryRow.SEGMENT_TQ);
        setTargetingQuery(tqRow);

        return tqRow;
    }

	/**
	 * The segment's audience rows are deleted under the same transaction before the segment
	 * itself.
	 */
	public void delete(TransactionManager tm) {
		AudienceTable.getInstance().deleteRows(tm, this);

		super.delete(tm);
	}

    public boolean hasInteraction() {
        return (InteractionTable.getInstance().getCount(this) > 0);
    }
}
