/*
 * Holds the segments of one SegmentModel, read from SegmentTable when the list is built. Each row
 * becomes a LeftOverSegment when its order equals SegmentRow.LEFT_OVER and a plain Segment
 * otherwise, which is how getLeftOverSegment finds it by type. sortByOrder puts segments in
 * ascending order, and removeSegments marks segments for deletion counting back from the end.
 */
package com.soltedex.connect.common.bl.tq;

import com.solritra.common.lib.Compare;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.SegmentRow;
import com.soltedex.connect.common.db.SegmentTable;
import com.soltedex.connect.common.lib.Debug;

public class SegmentList
        extends BusinessObjectList {
    public SegmentList(SegmentModel model) {
        super(model);
        loadList();
    }

    /**
     * The constructor calls this right after super(model), so the parent model is already set when
     * it is read here.
     */
    protected void loadList() {
        SegmentModel model = (SegmentModel) getParentObject();
        Debug.kcassert(model != null);
        SegmentRow row = null;

        // get the models
        DataRowArray rows = (DataRowArray)
                SegmentTable.getInstance().getRows(model.getSegmentModelRow());

        for (int i = 0; i < rows.size(); i++) {
            row = (SegmentRow) rows.elementAt(i);
            addSegment(row);
        }
    }

    private void addSegment(SegmentRow row) {
        SegmentModel model = (SegmentModel) getParentObject();
        Debug.kcassert(model != null);

        Segment segment = null;
        // order 999 marks the left over segment
        if (row.getOrder() == SegmentRow.LEFT_OVER) {
            segment = new LeftOverSegment(row, model);
        }
        else {
            segment = new Segment(row, model);
        }
        addObjectToList(segment);
    }

    public LeftOverSegment getLeftOverSegment() {
        for (int i = 0; i < size(); i++) {
            if (elementAt(i) instanceof LeftOverSegment) {
                return (LeftOverSegment) elementAt(i);
            }
        }
        // Reaching here means no row had the left over order, and the method returns null after
        // the assertion.
        Debug.kcassert(false, "this segment model doesn't contain a left over segment");
        return null;
    }

    public void sortByOrder() {
        sort(new SortByOrder());
    }

    private class SortByOrder
            implements Compare {
        public SortByOrder() {
        }

        /**
         * Subtracting the orders gives ascending order: orders 2 and 999 give -997, so order 2
         * sorts first.
         */
        public int compare(Object obj1, Object obj2) {
            int or1 = ( (Segment) obj1).getSegmentRow().getOrder();
            int or2 = ( (Segment) obj2).getSegmentRow().getOrder();
            return (or1 - or2);
        }

    }

    /**
     * @param numToRemove how many to remove, must not remove more that size - 2. since
     * you can't remove the left over and the one regular segment
     */
    public void removeSegments(int numToRemove) {
        int index = 0;
        Debug.kcassert(size() >= numToRemove + 2,
                "Can't remove first filter and the leftOver filter");
        // The index is recomputed from size() on every pass, and the assertions keep it above 0;
        // with size 5 and numToRemove 2, the check 5 >= 4 passes and the index is 3.
        for (int i = 0; i < numToRemove; i++) {
            index = size() - 2;
            Debug.kcassert(index > 0);
            markForDelete(index);
        }
    }
}
