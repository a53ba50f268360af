/*
 * Edits the Interest held as the navigator's selected object: the constructor binds it as the page
 * object, setValues writes the trimmed "name" parameter onto it, and getHtmlInterestName renders
 * that name for the form.
 */
package com.soltedex.connect.gui.admin2;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.admin.Interest;
import com.soltedex.connect.gui.lib.NewJspPage;
import com.soltedex.connect.gui.lib.OKCancelPage;

import javax.servlet.http.HttpServletRequest;

public class InterestDefinePage extends NewJspPage implements OKCancelPage
{
    Interest interest = null;
    public InterestDefinePage(AdminNavigator nav, HttpServletRequest request)
    {
        super(nav, request);
        interest = (Interest)nav.getSelectedObject();
        setObject(interest);
    }

    protected void setValues() throws BusinessObjectException
    {
        interest.setName( getStringParam("name").trim() );
    }

    public String getHtmlInterestName()
    {
        return getHtmlNameValue("name", interest.getName());
    }
}
