package com.soltedex.connect.common.bl.tq;

import com.soltedex.connect.common.bl.BusinessObjectNotCreatedException;
import com.soltedex.connect.common.bl.MasterBusinessObject;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.db.CampaignTable;
import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.CompanyTable;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.DepartmentRow;
import com.soltedex.connect.common.db.DepartmentTable;
import com.soltedex.connect.common.db.SegmentModelRow;
import com.soltedex.connect.common.db.SegmentModelTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.gui.html.DBSelect;
import com.soltedex.connect.gui.html.HtmlSelect;

public class SegmentModel
        extends MasterBusinessObject {

    // IDs of special segment models ->

    public final static int NONE = 1;
    /**
     * IDs 1 and 2 are fixed special models; models users create have IDs of MIN_NORMAL_ID and up.
     */
    public final static int ALL_EXCLUDE_LEFTOVER = 2;
    public final static int MIN_NORMAL_ID = 3;

    // Type of segment models ->

    public final static int NORMAL = 1;
    public final static int RANDOM_EQUAL = 2;
    public final static int RANDOM_CUSTOM = 3;

    private SegmentList segmentList = null;

    /**
     * @param ID the id of the segment to create
     * @exception BusinessObjectNotCreatedException if there is no SegmentModelRow
     * with this ID
     */
    public SegmentModel(long ID) throws BusinessObjectNotCreatedException {
        super(ID, SegmentModelTable.getInstance());
    }

    public SegmentModel(SegmentModelRow dataRow) {
        super(dataRow);
    }

    /**
     * A new model is NORMAL and starts with a left over segment plus one regular segment, the
     * smallest set canRemoveOneMoreSegment allows.
     */
    public SegmentModel() {
        super(SegmentModelTable.getInstance());
        getSegmentModelRow().setType(NORMAL);
        getSegments();
        segmentList.addObjectToList(new LeftOverSegment(this));
        addSegment();
    }

    public SegmentModelRow getSegmentModelRow() {
        return (SegmentModelRow) getDataRow();
    }

    public void setLocked(boolean flag) {
        getSegmentModelRow().setLocked(flag);
    }

    public LeftOverSegment getLeftOverSegment() {
        return getSegments().getLeftOverSegment();
    }

    public SegmentList getSegments() {
        if (segmentList == null) {
            segmentList = new SegmentList(this);
            addToDependentList(segmentList);
        }
        return segmentList;
    }

    public boolean canAddSegment() {
        return !isReadOnly();
    }

    public int getType() {
        return getSegmentModelRow().getType();
    }

    public void setType(int type) {
        getSegmentModelRow().setType(type);
    }

    /**
     * Segments are sorted first so the left over segment is last and the one before it has the
     * highest regular order. The new segment gets that order + 1, e.g. 1,2,999 gives the new
     * segment order 3. When only the left over segment exists, the new one gets order 1.
     */
    public Segment addSegment() {
        Segment segment = null;
        int prevOrder = 0;
        getSegments();
        segmentList.sortByOrder();

        if (segmentList.size() > 1) {
            prevOrder = ( (Segment) segmentList.elementAt(segmentList.size() - 2)).getOrder();
        }

        /**
         * a left over segment is added to segment in the construtor
         * @see SegmentModel, SegmentModel()
         */
        segment = new Segment(this); // always create new segment
        segmentList.addObjectToList(segment);
        segment.getSegmentRow().setOrder(prevOrder + 1);

        return segment;
    }

    /**
     * Two is the floor: the left over segment plus one regular segment.
     */
    public boolean canRemoveOneMoreSegment() {
        return getSegments().size() > 2;
    }

    public boolean canDelete() {

        SegmentModelRow seg_model = getSegmentModelRow();
        if (isReadOnly()) {
            return false;
        }
        if (CampaignTable.getInstance().isSegmentModelUsed(seg_model)) {
            return false;
        }
        return true;
    }

    /**
     * Returns the HTML object for displaying the available departments
     * @return an HtmlSelect object with available departments
     */
    public HtmlSelect getHtmlDepartment() {
        // A model in use by a campaign shows only its current department, so the department cannot
        // change. Otherwise a user with one department gets just that one. A user with none gets
        // only the "-- Select --" entry. Everyone else gets a full list with a "-- Select --"
        // entry, selected for a new model with no department (-1 or 0).
        HtmlSelect departmentSelect = null;
        UserRow user = this.getUser();
        CompanyRow company = user.getCompany();

        if (CampaignTable.getInstance().isSegmentModelUsed(getSegmentModelRow())) {
            departmentSelect = new HtmlSelect();
            departmentSelect.addElement(getSegmentModelRow().getDepartment().getName(),
                                        getSegmentModelRow().getDepartmentID());
        }
        else {
            DataRowArray departments = null;
            if (user.hasAccessToAllDepartments()) {
                departments = DepartmentTable.getInstance().getRows(company);
            }
            else {
                departments = DepartmentTable.getInstance().getRowsByUser(user);
            }

            if (departments.size() <= 1 && !user.hasAccessToAllDepartments()) {
                if (departments.size() == 1) {
                    departmentSelect = new HtmlSelect();
                    DepartmentRow departmentRow = (DepartmentRow) departments.elementAt(0);
                    if (this.isNewObject()) {
                        departmentSelect.addElement(departmentRow.getName(),
                                departmentRow.getID());
                    }
                    else {
                        departmentSelect.addElement(getSegmentModelRow().getDepartment().getName(),
                                                    getSegmentModelRow().getDepartmentID());
                    }
                }
                else {
                    departmentSelect = new HtmlSelect();
                    departmentSelect.addElement("-- Select --", -1L);
                }
            }
            else {
                departmentSelect = new DBSelect(departments);

                //show cross department if user has access to it.
                if (user.hasAccessToAllDepartments()) {
                    DepartmentRow deptCross = DepartmentTable.getCrossDepartmentRow(company);
                    departmentSelect.addElement(deptCross.getName(), deptCross.getID());
                }
                departmentSelect.addElement("-- Select --", -1L);
                if (this.isNewObject() &&
                    (getDepartmentID() == -1 || getDepartmentID() == 0)) {
                    departmentSelect.setSelectedValue( -1L);
                }
                else {
                    departmentSelect.setSelectedValue(getDepartmentID());
                }
            }
        }
        return departmentSelect;
    }

    /**
     * A new model may use only the campaign's department, or the cross department for users with
     * access to all departments. A model that already exists shows only its own department.
     */
    public HtmlSelect getHtmlDepartment(Campaign campaign) {

        UserRow user = this.getUser();
        CompanyRow company = (CompanyRow)
                                   CompanyTable.getInstance().getRow(user.getCompanyID());
        HtmlSelect departmentSelect = new HtmlSelect();
        DepartmentRow departmentRow = (DepartmentRow)
                                      DepartmentTable.getInstance().getRow(campaign.getDepartmentID());
        if (isNewObject()) {
            departmentSelect.addElement(departmentRow.getName(),
                                        campaign.getDepartmentID());
            if (getUser().hasAccessToAllDepartments()) {
                DepartmentRow deptCross = DepartmentTable.getCrossDepartmentRow(company);
                departmentSelect.addElement(deptCross.getName(), deptCross.getID());
            }
        }
        else {
            departmentSelect.addElement(getSegmentModelRow().getDepartment().getName(),
                                        getSegmentModelRow().getDepartmentID());
        }
        return departmentSelect;
    }

    public long getDepartmentID() {
        return getSegmentModelRow().getDepartmentID();
    }

    public void setDepartmentID(long departmentID) {
        getSegmentModelRow().setDepartmentID(departmentID);
    }

    /**
     * Check if the segment model was created for cross-department use.
     * @return true if the segment model was created for cross-department use.
     */
    public boolean isCrossDepartment() {
        // A model belongs to the cross department when its department ID equals the company's
        // cross department ID.
        SegmentModelRow smRow = getSegmentModelRow();
        CompanyRow company = smRow.getCompany();
        return (smRow.getDepartmentID() == company.getDeptCross());
    }

    public long getEventID() {
        return getSegmentModelRow().getEventID();
    }

    public void setEventID(long eventID) {
        getSegmentModelRow().setEventID(eventID);
    }

    public String getDepartmentName() {
        return getSegmentModelRow().getDepartment().getName();
    }

    /**
     *
     * @return deactive flag
     */
    public boolean isDeactivate() {
        return getSegmentModelRow().isDeactivate();
    }

    /**
     * Used to set the deactivate flag on the segmentModelRow. Passing in a true
     * sets the flag and a false resets the flag.
     * @param flag boolean value to set the deactivate on the segmentModelRow
     */
    public void setDeactivate(boolean flag) {
        getSegmentModelRow().setDeactivate(flag);
    }

    /**
     * Users limited to some departments cannot edit cross department models, whatever the base
     * rule says.
     */
    public boolean isReadOnly() {
        //-- If user doesn't have access to all departments,
        //   they can't edit cross-department segmentModels.
        if (!this.getUser().hasAccessToAllDepartments() && this.isCrossDepartment()) {
            return true;
        }
        return super.isReadOnly();
    }

    /**
     * The copy is committed in its own transaction, and the manager is closed even when the commit
     * throws.
     */
    public SegmentModelRow copySegmentModelRow() {
        TransactionManager tm = Database.getDB().getTransactionManager();
        SegmentModelRow segRow = this.getSegmentModelRow();
        SegmentModelRow newSegRow = SegmentModelTable.getInstance().copySegmentModelRow(segRow , tm);
        try {
            tm.commit();
        } finally {
            tm.close();
        }
        return newSegRow;
    }

    /**
     * Factory method for load of segment model object.
     * @param segmentId
     * @return SegmentModel object
     */
    public static SegmentModel load(long segmentId) {
        SegmentModelRow row = (SegmentModelRow) SegmentModelTable.getInstance().getRow(segmentId);
        return SegmentModel.create(row.getType() , row);
    }

    /**
    * Factory method for segment model.
    * @param type
    * @param row
    * @return SegmentModel object
    */
   public static SegmentModel create(int type , SegmentModelRow row) {
       // Overwrites the row's type with the type passed in before building the matching subclass.
       // An unknown type throws.
       row.setType(type);
       SegmentModel segmentModel;
       switch (type) {
           case SegmentModel.NORMAL : {
               segmentModel = new SegmentModel(row);
               break;
           }
           case SegmentModel.RANDOM_EQUAL :
               segmentModel = new RandomEqualSegmentModel(row);
               break;
           case SegmentModel.RANDOM_CUSTOM :
               segmentModel = new RandomCustomSegmentModel(row);
               break;
           default:
               throw new IllegalStateException("unknown segment model type");
       }
       return segmentModel;
   }

    public boolean isNormal() {
        return getType() == NORMAL;
    }

    public boolean isEqualSized() {
        return getType() == RANDOM_EQUAL;
    }

    public boolean isCustomSized() {
        return getType() == RANDOM_CUSTOM;
    }

}
