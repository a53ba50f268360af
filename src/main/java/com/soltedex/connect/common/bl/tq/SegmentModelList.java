/*
 * Builds lists of SegmentModel business objects for the current user, either across all models the
 * user can see or for one department, and optionally narrowed to models that fit a campaign's
 * event. The static getSegmentModel methods turn a row or an ID into the subclass that matches the
 * row's type. The two nested comparators sort models by department name under the browser locale,
 * or by whether an event is set.
 */
package com.soltedex.connect.common.bl.tq;

import com.solritra.common.lib.Compare;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.bl.BusinessObjectNotCreatedException;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.DepartmentRow;
import com.soltedex.connect.common.db.SegmentModelRow;
import com.soltedex.connect.common.db.SegmentModelTable;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.gui.lib.Localizer;

import java.text.Collator;
import java.util.Locale;

public class SegmentModelList
        extends BusinessObjectList {

    /**
     * The locale is read once when the list is created and is used by CompareByDepartmentName for
     * every later comparison.
     */
    private Locale locale = Localizer.getBrowserLocale(); //for sorting by Department
    /**
     * When this is null, loading takes every model visible to the user instead of one department's
     * models.
     */
    private DepartmentRow deptrow = null;

    public SegmentModelList() {
        loadList();
    }

    public SegmentModelList(DepartmentRow departmentRow) {
        this.deptrow = departmentRow;
        loadList();
    }

    public SegmentModelList(DepartmentRow departmentRow , Campaign campaign) {
        this.deptrow = departmentRow;
        loadList(campaign);
    }

    /**
     * Loads the same way as loadList() but keeps only the models that are usable for the
     * campaign's event.
     */
    protected void loadList(Campaign campaign) {
        Debug.kcassert(getUser() != null, "can't create Segment Model list without user!");

        SegmentModelRow row = null;
        DataRowArray rows = null;

        // get the models
        if (deptrow != null) {
            rows = SegmentModelTable.getInstance()
                   .getRowsByDepartment(deptrow, getUser());
        }
        else {
            rows = SegmentModelTable.getInstance()
                   .getRowsByUser(getUser());
        }

        for (int i = 0; i < rows.size(); i++) {
            row = (SegmentModelRow) rows.elementAt(i);
            // Because && binds tighter than ||, a row with event ID 0 is always kept. Any other
            // row needs the campaign to have an event with the same ID, so with a null event only
            // rows with ID 0 pass.
            if (row.getEventID() == 0 ||
                campaign.getEvent() != null && row.getEventID() == campaign.getEvent().getID()) {
                addObjectToList(getSegmentModel(row));
            }
        }
    }

    protected void loadList() {
        Debug.kcassert(getUser() != null, "can't create Segment Model list without user!");

        SegmentModelRow row = null;
        DataRowArray rows = null;

        // get the models
        if (deptrow != null) {
            rows = SegmentModelTable.getInstance()
                   .getRowsByDepartment(deptrow, getUser());
        }
        else {
            rows = SegmentModelTable.getInstance()
                   .getRowsByUser(getUser());
        }

        for (int i = 0; i < rows.size(); i++) {
            row = (SegmentModelRow) rows.elementAt(i);
            addObjectToList(getSegmentModel(row));
        }
    }

    /**
     * Unlike the row overload, a missing row raises BusinessObjectNotCreatedException here instead
     * of passing a null row on.
     */
    public static SegmentModel getSegmentModel(long ID) throws
            BusinessObjectNotCreatedException {
        SegmentModelRow row = (SegmentModelRow)
                              SegmentModelTable.getInstance().getRow(ID);
        if (row == null) {
            throw new BusinessObjectNotCreatedException("cant find Segment Model ID: " +
                    ID);
        }
        return getSegmentModel(row);
    }

    public static SegmentModel getSegmentModel(SegmentModelRow row) {
        SegmentModel model = null;

        int type = row.getType();

        // SPECIAL CASE: set to "NORMAL" to take care of the none segment model
        // and the segment model with the id of 2
        if (row.getID() == SegmentModel.NONE ||
            row.getID() == SegmentModel.ALL_EXCLUDE_LEFTOVER) {
            type = SegmentModel.NORMAL;
        }
        // An unknown type hits the assertion and the method returns null. The row's stored type is
        // never changed here, so rows with IDs 1 and 2 keep their stored type.
        switch (type) {
            case SegmentModel.NORMAL: {
                    model = new SegmentModel(row);
                    break;
                }
            case SegmentModel.RANDOM_EQUAL:
                model = new RandomEqualSegmentModel(row);
                break;
            case SegmentModel.RANDOM_CUSTOM:
                model = new RandomCustomSegmentModel(row);
                break;
            default:
                Debug.kcassert(false, "unknown segment model type: " + row.getType());
                break;
        }
        return model;
    }

    /**
     * Compare class for sorting SegmentModel objects according to the
     * department name.
     */
    public class CompareByDepartmentName
            implements Compare {
        public int compare(Object obj1, Object obj2) {
            Debug.kcassert(obj1 != null);
            Debug.kcassert(obj2 != null);

            String deptName1 = ( (SegmentModel) obj1).getDepartmentName();
            String deptName2 = ( (SegmentModel) obj2).getDepartmentName();

            // A Collator is built for the list's locale on each call, and both names are
            // upper-cased first so that case differences do not decide the order.
            Collator jpCollator = Collator.getInstance(locale);

            return jpCollator.compare(deptName1.toUpperCase(),
                                      deptName2.toUpperCase());
        }
    }

    /**
     * Compare class for sorting SegmentModel objects according to whether
     * they are event triggered.
     */
    public class CompareByEventTriggeredFlag
            implements Compare {
        public int compare(Object obj1, Object obj2) {
            Debug.kcassert(obj1 != null);
            Debug.kcassert(obj2 != null);

            boolean v1 = ( (SegmentModel) obj1).getEventID() != 0;
            boolean v2 = ( (SegmentModel) obj2).getEventID() != 0;

            //setting this to true reverses the sort order of the boolean value, making the true value lower
            final boolean trueLow = false;

            // With trueLow false, a model that has an event sorts after one without: event IDs 5
            // and 0 give 1, 0 and 5 give -1, and equal flags give 0.
            return v1 ^ v2 ? (v1 ^ trueLow ? 1 : -1) : 0;
        }
    }

}
