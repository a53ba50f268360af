/*
 * Decides whether a user may use a function, letting the current department's profile override the
 * user's own permissions. The request-based forms read the department id from the session first.
 */
package com.soltedex.connect.common.lib;

import com.soltedex.connect.common.db.DepartmentRow;
import com.soltedex.connect.common.db.DepartmentTable;
import com.soltedex.connect.common.db.UserRow;

import javax.servlet.http.HttpServletRequest;

public class PermissionUtil{
	
	// A department with a profile decides; otherwise the user's own permissions apply
	public static boolean isFunctionAllowed(long function_id, long department_id, UserRow user){
		DepartmentRow dep = (DepartmentRow) DepartmentTable.getInstance().getRow(department_id);
		if (dep != null && dep.getProfile() != null){
			return dep.isFunctionAllowed(function_id);
		} else {
			return user.isFunctionAllowed(function_id);
		}
	}
	
	public static boolean isFunctionAllowed(long function_id, HttpServletRequest request, UserRow user){
		return isFunctionAllowed(function_id, getDepartmentIdFromSession(request), user);
	}

	public static long getDepartmentIdFromSession(HttpServletRequest request){
		// Unboxes the session's "current_department" attribute, so a missing attribute throws
		// NullPointerException and a non-Long value throws ClassCastException.
		return (Long) request.getSession().getValue("current_department");
	}

	public static boolean isSuperuser(UserRow user, HttpServletRequest request) {
		// Superuser status is just the request-based check applied to function id 14.
		return isFunctionAllowed(14L, request, user);
	}
}
