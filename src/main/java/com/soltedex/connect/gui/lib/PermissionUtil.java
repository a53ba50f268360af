package com.soltedex.connect.gui.lib;

import com.soltedex.connect.common.db.DepartmentRow;
import com.soltedex.connect.common.db.DepartmentTable;
import com.soltedex.connect.common.db.UserRow;

import javax.servlet.http.HttpServletRequest;

public class PermissionUtil {

    /**
     * Returns whether or not a user is allowed to perform some action. this takes into account the
     * department permission profile, if the department has one
     * 
     * @param functionId The function identifier that is being tested
     * @param deptId The deptartment id that is being tested
     * @param user The user whose permissions are used when the department has no profile
     * @return boolean Is the user allowed to perform this function
     */
    public static boolean isFunctionAllowed(long functionId, long deptId, UserRow user) {
        // A department with a profile decides alone. The user's own permissions apply only when
        // the department row is missing or has no profile.
        DepartmentRow dep = (DepartmentRow) DepartmentTable.getInstance().getRow(deptId);
        if (dep != null && dep.getProfile() != null) {
            return dep.isFunctionAllowed(functionId);
        }
        return user.isFunctionAllowed(functionId);
    }

    public static boolean isFunctionAllowed(long functionId, HttpServletRequest request, UserRow user) {
        return isFunctionAllowed(functionId, getDepartmentIdFromSession(request), user);
    }

    public static long getDepartmentIdFromSession(HttpServletRequest request) {
        // Needs a Long under "current_department", which the SelectChangeDepartmentEvent handler
        // stores. A missing value throws NullPointerException on unboxing.
        return ((Long) request.getSession().getValue("current_department")).longValue();
    }

    public static boolean isSuperuser(UserRow user, HttpServletRequest request) {
        return isFunctionAllowed(14L, request, user);
    }
}
