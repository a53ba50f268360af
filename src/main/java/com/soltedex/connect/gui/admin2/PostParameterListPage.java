/*
 * Shows the post-install system parameter list. The field initializer runs after the superclass
 * constructor returns, so postl is filled before setList uses it.
 */
package com.soltedex.connect.gui.admin2;

import com.soltedex.connect.common.bl.sysparam.SysParamList;

import javax.servlet.http.HttpServletRequest;

public class PostParameterListPage extends SysParameterListPage
{
	SysParamList postl = super.postInstallList();

	public PostParameterListPage(AdminNavigator nav, HttpServletRequest request)
	{
		super(nav, request);
		setList (postl);  
	}
}
