package com.soltedex.connect.common.bl.tq;

import com.soltedex.connect.common.bl.BusinessObjectNotCreatedException;
import com.soltedex.connect.common.bl.MasterBusinessObject;
import com.soltedex.connect.common.db.TargetingQueryRow;
import com.soltedex.connect.common.db.TargetingQueryTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;

public class TargetingQuery
        extends MasterBusinessObject {

    /**
     * the filters of this targeting query
     */
    private FilterList filters = null;

    /**
     * @param ID the id of the TargetingQuery to create
     * @exception BusinessObjectNotCreatedException if there is no TargetingQueryRow with the given ID
     */
    public TargetingQuery(long ID) throws BusinessObjectNotCreatedException {
        super(ID, TargetingQueryTable.getInstance());
    }

    public TargetingQuery(TargetingQueryRow dataRow) {
        super(dataRow);
    }

    /**
     * With no linked TQ (ID 0), a new type 1 row is created and its ID is written into the segment
     * row. An existing linked TQ must be type 1.
     */
    public TargetingQuery(Segment segment) throws BusinessObjectNotCreatedException {
        long ID = segment.getTqID();
        if (ID == 0) {
            // no TQ yet: create a segment type TQ and link it to the segment
            createDataRow(TargetingQueryTable.getInstance());
            setParentObject(segment);
            getTqRow().setType(1);
            segment.getSegmentRow().setTargetingQueryID(getID());
        } else {
            retriveDataRow(ID, TargetingQueryTable.getInstance());
            setParentObject(segment);
            Debug.kcassert(getTqRow().getType() == TargetingQueryRow.SEGMENT_TQ,
                    "Segment assosiated with non segment type tq");
        }
    }

    public TargetingQuery() {
        super(TargetingQueryTable.getInstance());
    }

    TargetingQueryRow getTqRow() {
        return (TargetingQueryRow) getDataRow();
    }


    public FilterList getFilters() {
        if (filters == null) {
            filters = new FilterList(this);
            addToDependentList(filters);
        }
        return filters;
    }

    /**
     * like getFilters, but a newly loaded list is marked unmodified
     */
    public FilterList getFiltersUnmodified() {
        if (filters == null) {
            filters = new FilterList(this);
            addToDependentList(filters);
            filters.markListUnmodified();
        }
        return filters;
    }

    public void update(TransactionManager tm) {
        super.update(tm);
    }

    /**
     * The TQ is read only when it or its parent, such as its segment, is read only; with no parent
     * only its own rule applies.
     */
    public boolean isReadOnly() {
        boolean ro = false;
        if (getParentObject() != null) {
            ro = getParentObject().isReadOnly();
        }  
        return super.isReadOnly() || ro;
    }

}
