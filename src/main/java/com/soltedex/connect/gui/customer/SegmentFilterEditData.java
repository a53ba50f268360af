/*
 * Pairs a filter with the segment that owns it so a session-scoped edit form can work on it. Both
 * must come in through setup: calling setFilter directly throws, and the targeting query is read
 * from the segment. The display name combines the filter's 1-based position in the segment's
 * filter list with a formatted form of the filter. Setting a name is ignored because the name is
 * derived.
 */
package com.soltedex.connect.gui.customer;

import com.soltedex.connect.common.bl.tq.Filter;
import com.soltedex.connect.common.bl.tq.FilterList;
import com.soltedex.connect.common.bl.tq.Segment;
import com.soltedex.connect.common.bl.tq.TargetingQuery;
import com.soltedex.connect.gui.cust.FormatFilter;
import com.soltedex.connect.survey.util.KCFacesUtils;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

/**
 * Wraps a filter of a segment for editing
 */
@Name("SegmentFilterEditData")
@Scope(ScopeType.SESSION)
public class SegmentFilterEditData extends BaseFilterEditData {
    private Segment segment;

    public void setup(Segment segment, Filter filter) {
        this.segment = segment;
        // This calls the superclass setter directly, which skips the throwing override below.
        super.setFilter(filter);
    }

    /**
     * Override this method and prevent setting a filter without a segment
     */
    @Override
    public void setFilter(Filter filter) {
        throw new IllegalStateException("please set the filter using the setup method");
    }

    @Override
    protected TargetingQuery getTargetingQuery() {
        return segment.getTQ();
    }

    public Segment getParentSegment() {
        return segment;
    }

    public boolean isFilterData() {
        return true;
    }

    public boolean isSegmentData() {
        return false;
    }

    public String getName() {
        // find filter index
        Filter filter = getFilter();

        FilterList list = getParentSegment().getFilters();
        int val = 0;
        for (int i = 0; i < list.size(); i++) {
            // Matching is by identity, not equals. If the filter is not in the list, val stays 0.
            if (list.elementAt(i) == filter) {
                // Positions are 1-based, so the filter at index 2 is numbered 3.
                val = i+1;
                break;
            }
        }

        String text = KCFacesUtils.i18n("filter.namePattern", val);
        text += ": " + FormatFilter.format(filter);

        return text;
    }

    public void setName(String name) {
        // no-op: the name is derived from the filter
    }

    /**
     * This returns null, so getParentSegment is the way to reach the owning segment.
     */
    public Segment getSegment() {
        return null;
    }

    public void setSegment(Segment segment) {
        // no-op
    }
}
