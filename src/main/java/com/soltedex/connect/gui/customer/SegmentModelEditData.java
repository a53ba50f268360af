/*
 * Keeps, for the user's session, the segment model being edited, whether segment edit mode is on,
 * and which node of the edit page's tree is selected. It only stores these values; callers set and
 * read them.
 */
package com.soltedex.connect.gui.customer;

import com.soltedex.connect.common.bl.tq.SegmentModel;

import java.io.Serializable;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

@Name("SegmentModelEditData")
@Scope(ScopeType.SESSION)
public class SegmentModelEditData implements Serializable {
    private SegmentModel segmentModel;
    /**
     * This is false until setSegmentEditMode is called.
     */
    private boolean segmentEditMode;
    /**
     * The node types are nested in SegmentModelEditPage. This is null until a node is set.
     */
    private SegmentModelEditPage.BaseNode selectedNode;

    public SegmentModel getSegmentModel() {
        return segmentModel;
    }

    public void setSegmentModel(SegmentModel segmentModel) {
        this.segmentModel = segmentModel;
    }

    public boolean isSegmentEditMode() {
        return segmentEditMode;
    }

    public SegmentModelEditPage.BaseNode getSelectedNode() {
        return selectedNode;
    }

    public void setSegmentEditMode(boolean segmentEditMode) {
        this.segmentEditMode = segmentEditMode;
    }

    public void setSelectedNode(SegmentModelEditPage.BaseNode selectedNode) {
        this.selectedNode = selectedNode;
    }
}
