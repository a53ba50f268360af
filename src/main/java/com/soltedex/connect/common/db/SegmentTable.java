/*
 * Singleton access to SEGMENT_MASTER, keyed by segment model or by targeting query. Segments are
 * listed by SEGMENT_ORDER, so the left-over segment at order 999 comes last.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

public class SegmentTable extends MasterDataTable {
	
	private static SegmentTable table = new SegmentTable();
	
	public static SegmentTable getInstance() {
		return table;
	}
	
	private SegmentTable() {
		super("SEGMENT_MASTER");
	}
	
	public VArray getRows(SegmentModelRow segmentModel) {
		DataSelect ds = new DataSelect("SEGMENT_MODEL_ID = ?");
		ds.addParam(segmentModel.getID());
		ds.setOrder("SEGMENT_ORDER");
		return this.getRows(ds);
	}
	
	public int deleteRows(SegmentModelRow segmentModel) {

		String where = "SEGMENT_MODEL_ID = " + segmentModel.getID();
		DataDeletion dd = new DataDeletion("SEGMENT_MODEL_ID = ?"); 
		dd.addParam(segmentModel.getID());
		return this.deleteRows(dd);
	}
	
	/**
	 * Counts the segments that are not left-overs and adds one. For example, three normal segments
	 * and a left-over give 4, and createRow uses this as the new segment's order.
	 */
	public long getCount(SegmentModelRow segmentModel) {
		String where = "SEGMENT_MODEL_ID = ? and SEGMENT_ORDER != 999";
		DataSelect ds = new DataSelect(where);
		ds.addParam(segmentModel.getID());		
		return this.getCount(ds)+1;		
	}
	

	/**
	 * Counts every segment of the model, left-over included.
	 */
	public long getPureCount(SegmentModelRow segmentModel) {
		DataSelect ds = new DataSelect("SEGMENT_MODEL_ID = ?");
		ds.addParam(segmentModel.getID());
		return this.getCount(ds);
	}
	
	public SegmentRow createRow(SegmentModelRow segmentModel) {
		SegmentRow row = (SegmentRow)createRow(segmentModel.getUser());
		row.setSegmentModelID(segmentModel.getID());
		row.setOrder((int)getCount(segmentModel));
		return row;

	}

	/**
	 * Removes every segment that uses this query, not just one.
	 */
	public int deleteRow(TargetingQueryRow tq) {

		DataDeletion dd = new DataDeletion("TARGETING_QUERY_ID = ?"); 
		dd.addParam(tq.getID());
		return this.deleteRows(dd);
	}

    public SegmentRow getRowByTQ(TargetingQueryRow tq) {
        DataSelect ds = new DataSelect("TARGETING_QUERY_ID = ?");
        ds.addParam(tq.getID());
        return (SegmentRow)getRow(ds);
    }

    public SegmentRow getRowByTQ(long tqID) {
        DataSelect ds = new DataSelect("TARGETING_QUERY_ID = ?");
        ds.addParam(tqID);
        return (SegmentRow)getRow(ds);
    }

}
