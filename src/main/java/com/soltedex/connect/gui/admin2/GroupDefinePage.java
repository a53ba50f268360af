/*
 * Edits the group selected in the navigator and lists users with one checkbox each. Each checkbox
 * carries the user's ID and starts checked when the user is in the group. On save, setValues
 * stores the group name and the IDs of all checked boxes as the group's users.
 */
package com.soltedex.connect.gui.admin2;

import com.solritra.common.lib.Compare;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.CompareByName;
import com.soltedex.connect.common.bl.admin.Group;
import com.soltedex.connect.common.bl.admin.User;
import com.soltedex.connect.common.bl.admin.UserList;
import com.soltedex.connect.gui.lib.ListPage;
import com.soltedex.connect.gui.lib.OKCancelPage;

import javax.servlet.http.HttpServletRequest;

public class GroupDefinePage extends ListPage
	implements OKCancelPage
{
	public final static String P_CHECK = "check";

	protected Group group = null;
    UserList userList;

	public GroupDefinePage( AdminNavigator nav, HttpServletRequest request)
	{
		super(nav, request);
		group = (Group) nav.getSelectedObject();
		setObject(group);

		userList = new UserList();
		setList(userList);
	}

	protected void setValues()
	 throws BusinessObjectException
	{
		group.setName( getStringParam( "name" ));
		group.setUsers( getArryLongParam( P_CHECK ));
	}

	/**
	 * Column 0 sorts by name, column 1 by email address; other columns get null.
	 */
	protected Compare getCompareObject( int column)
	{
		switch (column) {
		case 0:
			return new CompareByName();
		case 1:
			return userList.new CompareByEmailAddress();
		}
		return null;
	}

	public String getHtmlGroupName()
	{
		return getHtmlNameValue( "name", group.getName() );
	}

	public String getHtmlChecked(User userc)
	{
		boolean checked = group.isUserInGroup(userc);

		return getHtmlNameValue( P_CHECK, userc.getID(), checked, false );
	}

	public String getString(String val)
	{
		// Turns null into an empty string for display.
		if (val == null)
			val = "";
		return val;
	}
}
