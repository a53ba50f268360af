/*
 * Row of a segment model that belongs to a company and one department and owns a set of segments
 * stored in SegmentTable. The department is cached in departmentRow. Every department change is
 * pushed down to the targeting query of each segment, and deactivating likewise locks and
 * deactivates those queries; both save the queries at once through update().
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.lib.Debug;

public final class SegmentModelRow extends CompanyDataRow implements DepartmentAware {

	private DepartmentRow departmentRow;


    public static final int   NONE = 1,
    ALL_EXCLUDE_LEFTOVER = 2;

	/**
	 * Lowest id treated as a normal model; SegmentModelTable lists only ids at or above this
	 * value.
	 */
	public static final int MIN_NORMAL_ID = 3;

    public static final int 	NORMAL = 1;
    public static final int 	RANDOM_EQUAL = 2;
	public static final int 	RANDOM_CUSTOM = 3;

	/**
	 * The department is set before the type; initDepartment does nothing when the row has no
	 * company yet.
	 */
	protected void setRowDefaults() {
		// Initialize department row
		this.initDepartment();

		setType(0);
	}

	public void initDepartment() {
		CompanyRow company = this.getCompany();
		if (company != null) {
			// The department is cached before setDepartmentID is called, so the ids match there
			// and no second lookup is made.
			this.departmentRow = (DepartmentRow)DepartmentTable.getInstance().getRow(company.getDeptDefault());
			Debug.kcassert(this.departmentRow != null, "Default department not available");
			setDepartmentID(departmentRow.getID());
		}
	}


	public int getType() {
		return getInt("segmentation_type_code");
	}

	public void setType(int type) {
		setInt("segmentation_type_code", type);
	}

	public String getTypeName() {
		return decode("segmentation_type_code");
	}

	public VArray getSegments() {
		return SegmentTable.getInstance().getRows(this);
	}

	public SegmentRow createSegment() {
		return SegmentTable.getInstance().createRow(this);
	}

	public boolean isLocked() {
		return getIndicator("lockdown_ind");
	}

	public void setLocked(boolean flag) {
		setIndicator("lockdown_ind", flag);
	}

    /**
     * createSegment gives the new segment the next normal order. That order is overwritten with
     * LEFT_OVER (999), so the left-over sorts last and getSegmentationCount does not count it.
     */
    public SegmentRow createLeftOverSegment() {
        SegmentRow otherSegment = createSegment();
        otherSegment.setName("Left-Overs");
        otherSegment.setOrder(SegmentRow.LEFT_OVER);
        return otherSegment;
    }

	public long getSegmentationCount() {
		return SegmentTable.getInstance().getCount(this);
	}

	/**
	 * Runs one interaction count per segment and stops at the first segment that has any.
	 */
	public boolean hasInteractions() {
		VArray segments = this.getSegments();
		SegmentRow segment = null;

		for (int i = 0; i < segments.size(); i++) {
			segment = (SegmentRow)(segments.elementAt(i));
			if (InteractionTable.getInstance().getCount(segment) > 0)
				return true;
		}

		return false;
	}


	// Department-specific methods

	public long getDepartmentID() {
		return this.getLong("department_id");
	}

	public void setDepartmentID(long departmentID) {
		// Each segment's targeting query is saved on its own here, before this row's own column
		// changes and without this row being saved.
		VArray segArr = this.getSegments();
		for (int i = 0; i < segArr.size(); i++) {
			SegmentRow segRow = (SegmentRow)segArr.elementAt(i);
			TargetingQueryRow tqRow = segRow.getTargetingQuery();
			if (null != tqRow){
				tqRow.setDepartmentID(departmentID);
				tqRow.update();
			}
		}

		this.setLong("department_id", departmentID);

		// The cached department is swapped only when one is cached and its id differs; with no
		// cache, getDepartment loads it lazily.
		if (this.departmentRow != null && departmentID != this.departmentRow.getID()) {
			this.departmentRow = (DepartmentRow)DepartmentTable.getInstance().getRow(departmentID);
		}
	}

	public DepartmentRow getDepartment() {
		if (this.departmentRow == null) {
			this.departmentRow = (DepartmentRow)DepartmentTable.getInstance().getRow(this.getDepartmentID());
		}
		return this.departmentRow;
	}

    public boolean isDeactivate() {
		return getIndicator("deactivate_ind");
	}

	public void setDeactivate(boolean flag) {
		// Turning the flag on also locks the model and deactivates and locks each segment's query;
		// turning it off only clears the flag and leaves locks and queries as they are.
		if(flag)
		{
			this.setLocked(true);

			VArray segArr = this.getSegments();
			for (int i = 0; i < segArr.size(); i++) {
				SegmentRow segRow = (SegmentRow)segArr.elementAt(i);
				TargetingQueryRow tqRow = segRow.getTargetingQuery();
				if (null != tqRow){
					tqRow.setDeactivate(true);
					tqRow.setLocked(true);
					tqRow.update();
				}
			}
		}

		setIndicator("deactivate_ind", flag);
	}

	public long getEventID() {
		return getLong("EVENT_ID");
	}

	public void setEventID(long id) {
		setLong("EVENT_ID", id);
	}
}
