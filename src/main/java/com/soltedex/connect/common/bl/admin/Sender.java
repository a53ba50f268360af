package com.soltedex.connect.common.bl.admin;

import com.soltedex.connect.common.bl.MasterBusinessObject;
import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.CompanyTable;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.DepartmentRow;
import com.soltedex.connect.common.db.DepartmentTable;
import com.soltedex.connect.common.db.MessageTable;
import com.soltedex.connect.common.db.SenderRow;
import com.soltedex.connect.common.db.SenderTable;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.gui.html.DBSelect;
import com.soltedex.connect.gui.html.HtmlSelect;

/**
 * Class Sender
 */
public class Sender extends MasterBusinessObject {

    public Sender() {
        super(SenderTable.getInstance());
    }

    public Sender(SenderRow dataRow) {
        super(dataRow);
    }
    
    public SenderRow getSenderRow() {
        return (SenderRow) getDataRow();
    }
    
    public long getDepartmentID() {
        return getSenderRow().getDepartmentID();
    }
    
    public void setDepartmentID(long dept) {
        getSenderRow().setDepartmentID(dept);
    }
    
    
    /**
     * Check if an sender belongs to cross department.
     *
     */
    public boolean isCrossDepartment() {
        SenderRow sender = getSenderRow();
        CompanyRow company = sender.getCompany();
        // Compares the sender's department ID with the company's cross-department ID; the sender
        // row needs a company.
        return (sender.getDepartmentID() == company.getDeptCross());
    }
    /**
     * Gets department name for this sender
     *
     * @return              Return department name for this sender.
     */
    public String getDepartmentName() {
        // Throws if the sender row has no department.
        return getSenderRow().getDepartment().getName(); 
    }
    
    /**
     * Checks whether the sender should be  deactived
     * or not.
     *
     */
    public boolean isDeactivate() {
        return getSenderRow().isDeactivate();
    }
    
    /**
     * Sets whether the sender should be deactived or not.
     *
     */
    public void setDeactivate(boolean flag) {
        getSenderRow().setDeactivate(flag);
    }


    /**
     * Read-only status of sender:
     * if sender is in cross department, and the login user has no access to
     * all departments, then sender is read-only
     */
    @Override
    public boolean isReadOnly() {
        // A cross-department sender is read-only for a user without access to all departments,
        // whatever the base rule would say.
        if (!(getUser().hasAccessToAllDepartments()) && isCrossDepartment()) {
            return true;
        }
        return super.isReadOnly();
    }
    

    public String getHtmlDepartment() {
        UserRow user=getUser();
        CompanyRow company = (CompanyRow) CompanyTable.getInstance()
                                                  .getRow(user.getCompanyID());
        HtmlSelect select=null;
        //a dept is allowed to change only if there are no messages associated with the sender
        if(MessageTable.getInstance().isSenderUsed(getSenderRow())){
            select=new HtmlSelect();
            select.addElement(getSenderRow().getDepartment().getName(),getSenderRow().getDepartmentID());
            return select.getHTML();
        }
        
        DataRowArray list = null;
        if (user.hasAccessToAllDepartments()) {
            list = DepartmentTable.getInstance().getRows(company);
        }
        else {
            list = DepartmentTable.getInstance().getRowsByUser(user);
        }
        // A restricted user with one department gets just that option; with none, only the
        // "not chosen" entry, which the form refuses.
        if (list.size()<=1 && !user.hasAccessToAllDepartments()) {
            if (list.size()==1) {
            //only have one dept, the dept cannot be changed
                select= new HtmlSelect();
                DepartmentRow departmentRow = (DepartmentRow) list.elementAt(0);
                select.addElement(departmentRow.getName(), departmentRow.getID());
            }
            else {
                select= new HtmlSelect();
                select.addElement("-- Select --", -1L);
            }
        }else{
            select= new DBSelect(list);
            // Only users with access to all departments may pick the cross department.
            if (user.hasAccessToAllDepartments()) {
                DepartmentRow departmentRow = DepartmentTable.getCrossDepartmentRow(
                                              company);
                select.addElement(departmentRow.getName(), departmentRow.getID());
            }

            // The -1 entry is the "not chosen" value, and new senders start on it.
            select.addElement("-- Select --", -1L);
            if (this.isNewObject()) {
                select.setSelectedValue(-1L);
            }
            else {
                select.setSelectedValue(getDepartmentID());
            }

        }
        return select.getHTML();
    } 
}
