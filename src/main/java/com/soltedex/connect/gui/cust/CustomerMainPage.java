/*
 * Backs the customer main page with no editable object: updateObject always returns false and
 * setValues reads no request fields.
 */
package com.soltedex.connect.gui.cust;

import com.soltedex.connect.gui.lib.NewJspPage;
import com.soltedex.connect.gui.lib.NewNavigator;
import com.soltedex.connect.gui.lib.UIEvent;

import javax.servlet.http.HttpServletRequest;

public class CustomerMainPage extends NewJspPage
{

    public CustomerMainPage(NewNavigator nav, HttpServletRequest request)
    {
        super(nav, request);
    }

    protected boolean updateObject(UIEvent ev)
    {
        return false;
    }

    protected void setValues()
    {
    }

}
