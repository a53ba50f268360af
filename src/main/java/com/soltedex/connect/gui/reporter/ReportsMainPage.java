/*
 * Main reports page, built from a reports navigator and servlet request through the shared JSP
 * page base, with no page values of its own.
 */
package com.soltedex.connect.gui.reporter;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.gui.lib.NewJspPage;

import javax.servlet.http.HttpServletRequest;

/**
 * The main reports page.
 */
public class ReportsMainPage extends NewJspPage
{
	public ReportsMainPage(ReportsNavigator nav, HttpServletRequest request)
	{
		super(nav, request);
	}

	/**
	 * The body is empty, so this never throws BusinessObjectException.
	 */
	public void setValues() throws BusinessObjectException 
 {
  }
	
}
