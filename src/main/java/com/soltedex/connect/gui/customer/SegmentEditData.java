/*
 * Wraps a segment for an edit form, passing its name through and marking itself as segment data
 * rather than filter data.
 */
package com.soltedex.connect.gui.customer;

import com.soltedex.connect.common.bl.tq.Segment;

import java.io.Serializable;

/**
 * Wraps a segment for editing
 */
public class SegmentEditData implements Serializable {
    private Segment segment;

    public SegmentEditData(Segment segment) {
        this.segment = segment;
    }

    public Segment getSegment() {
        return segment;
    }

    public boolean isFilterData() {
        return false;
    }

    public boolean isSegmentData() {
            return true;
    }

    public String getName() {
        return segment.getName();
    }

    public void setName(String name) {
        segment.setName(name);
    }

    public boolean isSegmentNameEditable() {
        // Any segment that is not the leftover one has an editable name; the leftover segment's
        // name is editable only when its model is equal-sized.
        return (!getSegment().isLeftOver() ||
                    (getSegment().isLeftOver()&& getSegment().getModel().isEqualSized()));

    }
}
