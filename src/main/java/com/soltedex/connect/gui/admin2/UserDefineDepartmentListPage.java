/*
 * Page where an admin chooses the departments of the user selected on the navigator. The
 * constructor lists all departments except cross ones, sorted by name. It also records the user's
 * current department rows and whether the user belongs to the company's all-departments entry.
 * getHtmlSelected renders each checkbox from that record, and setValues replaces the user's
 * department rows with the ids posted under "index".
 */
package com.soltedex.connect.gui.admin2;

import com.solritra.common.lib.Compare;
import com.soltedex.connect.common.bl.BadValueException;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.CompareByName;
import com.soltedex.connect.common.bl.admin.DepartmentList;
import com.soltedex.connect.common.bl.admin.User;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.DepartmentUsersRow;
import com.soltedex.connect.common.db.DepartmentUsersTable;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.ListPage;
import com.soltedex.connect.gui.lib.OKCancelPage;

import javax.servlet.http.HttpServletRequest;

public class UserDefineDepartmentListPage extends ListPage implements OKCancelPage
{
    protected User                     _mUser         = null;
    protected DepartmentList           departmentList;
    /**
     * Read once in the constructor and used for every checkbox; it is not reloaded after
     * setValues.
     */
    protected DataRowArray             deptArray;
    boolean         allDepartments = false;
    /**
     * Id of the company's all-departments entry; allDepartments becomes true when the user has a
     * row for it.
     */
    long            allDepartmentsID;
    
    public UserDefineDepartmentListPage( AdminNavigator nav,  HttpServletRequest request )
    {
        super( nav, request );
        _mUser = (User) nav.getSelectedObject();
        setObject( _mUser );
        departmentList = new DepartmentList(true);
        departmentList.addAllDepartmentsMinusCross();
        setList( departmentList );
        getList().sort( new CompareByName() );
        deptArray = DepartmentUsersTable.getInstance().getRows(_mUser.getUserRow());
        allDepartmentsID = _mUser.getUserRow().getCompany().getDeptAll();
        if(DepartmentUsersTable.getInstance().getRow(_mUser.getID(),allDepartmentsID)!= null)
        	allDepartments=true;
    }
    
    protected void setValues() throws BusinessObjectException
    {
    	// An empty selection is rejected before anything is deleted, so the user's existing rows
    	// stay in place.
    	long[] departmentIdList = getArrayLongParam("index");
    	if(departmentIdList.length==0)
    		throw new BadValueException(I18n.get("admin.user.department.define.error.noDeparmentSelected", loc));
    	
		UserRow userRow = _mUser.getUserRow();
		// All current department rows for the user are deleted before the new id list is set on
		// the row.
		DepartmentUsersTable.getInstance().deleteRows(userRow);
        userRow.setDepartmentList(departmentIdList);
    }
    
    /**
     * index is a department id, not a list position; it is matched by a linear scan over the
     * recorded rows.
     */
    public String getHtmlSelected( long index )
    {
        boolean checked = false;
        boolean disabled = false;
        long departmentId = index;
        String name = "index";
        for ( int i = 0; i < deptArray.size(); i++ )
        {
            DepartmentUsersRow departmentDetail = (DepartmentUsersRow)deptArray.elementAt(i);
            if ( departmentDetail.getDepartmentID() == departmentId )
            {
                checked = true;
                break;
            }
        }
        // Membership in "all departments" locks every other department checkbox
        if(allDepartments&&(departmentId!=allDepartmentsID))
        	disabled=true;
        return getHtmlNameValue( name, index, checked, disabled );
    }
    
    protected Compare getCompareObject( int index )
    {
        // Only column 0 has a sort order (by name); any other column index returns null.
        switch ( index )
        {
            case 0:
                return new CompareByName(); 
        }
        return null;
    }
    
}
