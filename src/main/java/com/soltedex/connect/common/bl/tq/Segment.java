package com.soltedex.connect.common.bl.tq;

import com.soltedex.connect.common.bl.BadValueException;
import com.soltedex.connect.common.bl.BusinessObjectNotCreatedException;
import com.soltedex.connect.common.bl.MasterBusinessObject;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.InteractionTable;
import com.soltedex.connect.common.db.SegmentRow;
import com.soltedex.connect.common.db.SegmentTable;
import com.soltedex.connect.common.db.TargetingQueryRow;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.Localizer;

/**
 * <p>Title: Segment</p> <p>Description: a segment can be either left over or
 * regular. A regular segment is based on a TargetingQuery. A Segment can
 * only have a TargetingQuery of type regular (TargetingQueryRow.type == 1)</p>
 */

public class Segment
        extends MasterBusinessObject {
    /**
     * Segment selector value; ALL_SEGMENTS_EXCLUDE_LEFTOVER is the same set without the left over
     * segment.
     */
    public static final int ALL_SEGMENTS = 1;
    /**
     * All segments, but not including the left over segment
     */
    public static final int ALL_SEGMENTS_EXCLUDE_LEFTOVER = 2;

    /**
     * try not to use this, the TQ should only be touched by the segment
     */
    TargetingQuery tq = null;

    public Segment(SegmentRow dataRow,
                   SegmentModel model) {
        super(dataRow, model);
    }

    public SegmentModel getModel() {
        return (SegmentModel) getParentObject();
    }

    /**
     * Random segment models have no targeting query, so this returns null for them. Otherwise the
     * TQ is built on first use and registered as a dependent so it is saved with the segment.
     */
    public TargetingQuery getTQ() {
        SegmentModel model = getModel();
        Debug.kcassert(model != null);
        if (model instanceof RandomCustomSegmentModel ||
            model instanceof RandomEqualSegmentModel) {
            return null;
        }

        if (tq == null) {
            try {
                tq = new TargetingQuery(this);
            }
            catch (BusinessObjectNotCreatedException ex) {
                Debug.kcassert(false, ex);
            }
            // Registered even if construction failed, in which case tq stays null and null is
            // added.
            addToDependentList(tq);
        }
        return tq;
    }

    /**
     * should only be called by this class and Segment Table
     */
    SegmentRow getSegmentRow() {
        return (SegmentRow) getDataRow();
    }

    /**
     * Goes through getTQ so the TQ is loaded first; reading the tq field directly could see null
     * before first use.
     */
    TargetingQueryRow getTqRow() {
        if (getTQ() == null) {
            return null;
        }
        return tq.getTqRow();
    }

    /**
     * Used for creating a new Segment during creation of a Segment Model
     * Only creates what is needed, a segment, not a TQ!
     * @param model
     */
    public Segment(SegmentModel model) {
        // The row is created through SegmentTable with no targeting query ID; the TQ is only
        // created later, when getTQ runs.
        super(SegmentTable.getInstance(), model);
        getSegmentRow().setSegmentModelID(model.getID());
    }

    public long getTqID() {
        return getSegmentRow().getTargetingQueryID();
    }

    /**
     * Null for random segment models. The list comes from getFiltersUnmodified, so loading it for
     * display alone does not mark it changed.
     */
    public FilterList getFilters() {
        if (getTQ() == null) {
            return null;
        }
        return tq.getFiltersUnmodified();
    }

    /**
     * Note: this function should only be used to udate this value in a GUI
     * or business layer
     */
    public double getPercentage() {
        double val = getSegmentRow().getSegmentValue();
        Debug.kcassert(val >= 0 && val <= 100);
        return val;
    }

    /**
     * Note: use this function you need to update this segment value
     * in a business layer rule
     * @param percentage a value between 0-100
     */
    public void setPercentage(double percentage) throws BadValueException {
        // Only custom sized random models may set a percentage. Zero is rejected here even though
        // getPercentage accepts 0 to 100.
        Debug.kcassert(getModel().getType() == SegmentModel.RANDOM_CUSTOM);
        if (percentage <= 0 || percentage > 100) {
            throw new BadValueException(I18n.get("segmentModel.segment.error.percentage.invalid",
                                                 Localizer.getBrowserLocale()));
        }
        getSegmentRow().setSegmentValue(percentage);
        return;
    }

    /** @return segment order, used to determine how segments reletive position */
    public int getOrder() {
        return getSegmentRow().getOrder();
    }

    /**
     * Deleting is allowed only while the model keeps more than two segments, i.e. the left over
     * segment and at least one regular one.
     */
    public boolean canDelete() {
        if (super.canDelete()) {
            return getModel().canRemoveOneMoreSegment();
        }
        return false;
    }

    /**
     * The TQ is saved before the segment row, in the same transaction. A new TQ has already
     * written its ID into the segment row, so that ID is in place when the row is saved.
     */
    public void update(TransactionManager tm) {
        TargetingQuery tq = getTQ();
        if (tq != null) {
            tq.update(tm);
        }
        super.update(tm);
    }

    /**
     * The segment is read only when it or its model is, so cross department locks on the model
     * reach each segment.
     */
    public boolean isReadOnly() {
        Debug.kcassert(getParentObject() instanceof SegmentModel);
        return super.isReadOnly() || getParentObject().isReadOnly();
    }

    /**
     * @param camp_row
     * @return true if the segment has been set as a main segment in the given campaign
     */
    public boolean isMainAllowed(CampaignRow camp_row) {
        return InteractionTable.getInstance().
                isMainAllowed(camp_row, getSegmentRow());
    }

    /**
     * @param camp_row
     * @return true if the segment has been set as a trial segment in the given campaign
     */
    public boolean isTrialAllowed(CampaignRow camp_row) {
        return InteractionTable.getInstance().
                isTrialAllowed(camp_row, getSegmentRow());
    }

    /**
     * @param camp_row
     * @return true if the segment has been set as a automated main segment in
     * the given campaign
     */
    public boolean isAutomatedMainAllowed(CampaignRow camp_row) {
        return InteractionTable.getInstance().
                isAutomatedMainAllowed(camp_row, getSegmentRow());
    }

    // the left over segment always has order 999
    public boolean isLeftOver() {
        // Must match the 999 check SegmentList uses to build LeftOverSegment objects.
        return getOrder() == SegmentRow.LEFT_OVER;
    }
}
