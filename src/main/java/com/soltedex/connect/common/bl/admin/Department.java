/*
 * Wraps one department row as a business object, with counts and the delete check read from that
 * row. getHtmlSecurityProfile renders an HTML select of the current user's security profiles, adds
 * a localized "none" entry with value 0 at the top, and preselects the department's profile.
 */
package com.soltedex.connect.common.bl.admin;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.MasterBusinessObject;
import com.soltedex.connect.common.db.DepartmentRow;
import com.soltedex.connect.common.db.DepartmentTable;
import com.soltedex.connect.common.db.ProfileTable;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.html.DBSelect;
import com.soltedex.connect.gui.lib.Localizer;

public class Department extends MasterBusinessObject {
    public static final String UNASSIGNED_DEPARTMENT = "-- Select --";
    public static final long UNASSIGNED_DEPARTMENT_VALUE = -1;

    public Department() {
        super(DepartmentTable.getInstance());
    }

    public Department(long departmentID) {
        super(departmentID, DepartmentTable.getInstance());
    }

    public Department(DepartmentRow departmentRow) {
        super(departmentRow);
    }

    public long getUserCount() {
        return ((DepartmentRow)getDataRow()).getCount();
    }

    public boolean canDelete() {
        return ((DepartmentRow)getDataRow()).canDelete();
    }

    public DepartmentRow getDepartmentRow() {
        return (DepartmentRow)getDataRow();
    }

    public String getHtmlSecurityProfile() {
        VArray profiles = ProfileTable.getInstance().getRows(getUser());
        DBSelect select = new DBSelect(profiles);
        // The "none" entry uses value 0, the same value that stands for no assigned profile in the
        // check below.
        select.insertElementAt(0, I18n.get("none", Localizer.getBrowserLocale()),
                0);

        // A profile ID of 0 selects the "none" entry inserted above; any other ID selects the
        // matching profile option.
        if (getDepartmentRow().getProfileID() != 0) {
            select.setSelectedValue(getDepartmentRow().getProfileID());
        } else {
            select.setSelectedValue(0L);
        }

        return select.getHTML();
    }
}
