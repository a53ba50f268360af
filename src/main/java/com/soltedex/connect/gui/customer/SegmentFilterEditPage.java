/*
 * Opens and closes a popup window for editing one segment's filter, while the filter state lives
 * in the session-scoped SegmentFilterEditData that Seam injects. edit loads the segment and filter
 * into that data and then opens the window. The base class's start and end hooks open and close
 * the same window.
 */
package com.soltedex.connect.gui.customer;

import com.soltedex.connect.common.bl.tq.Filter;
import com.soltedex.connect.common.bl.tq.Segment;
import com.soltedex.connect.survey.util.KCFacesUtils;

import ecruiser.advanced.window.Window;

import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;

@Name("SegmentFilterEditPage")
public class SegmentFilterEditPage extends BaseFilterEditPage {
    /**
     * This is bound through its setter. It must be set before edit or the hooks run, since they
     * use it without a null check.
     */
    private Window createSegmentFilterWindow;

    @In(value="SegmentFilterEditData", create = true)
    private SegmentFilterEditData segmentFilterEditData;

    @Override
    protected SegmentFilterEditData getFilterEditData() {
        return segmentFilterEditData;
    }

    @Override
    protected void onStartEdit() {
        // Submitted values held for the window are cleared before opening, so the form shows the
        // loaded filter rather than earlier input.
        KCFacesUtils.clearSubmitedValues(createSegmentFilterWindow);
        createSegmentFilterWindow.open();
    }

    @Override
    protected void onEndEdit() {
        createSegmentFilterWindow.close();
    }

    public void edit(Segment segment, Filter filter) {
        // Setup has to run before opening so the window renders the new segment and filter.
        segmentFilterEditData.setup(segment, filter);
        KCFacesUtils.clearSubmitedValues(createSegmentFilterWindow);
        createSegmentFilterWindow.open();
    }

    public Window getCreateSegmentFilterWindow() {
        return createSegmentFilterWindow;
    }

    public void setCreateSegmentFilterWindow(Window createSegmentFilterWindow) {
        this.createSegmentFilterWindow = createSegmentFilterWindow;
    }
}
