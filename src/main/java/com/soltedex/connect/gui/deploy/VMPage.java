/*
 * Lists the virtual machines of the navigator's current machine. The machine is fixed in the
 * constructor and also supplies the name field through getHtmlName.
 */
package com.soltedex.connect.gui.deploy;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.deploy.Machine;
import com.soltedex.connect.gui.lib.ListPage;

import javax.servlet.http.HttpServletRequest;

public class VMPage extends ListPage{
   Machine machine = null;

    public VMPage(DeployNavigator nav, HttpServletRequest request) {
        super(nav, request);
        machine = nav.getMachine();
        setObject(machine);
        setList(machine.getVms());
    }

    /**
     * No values are set from this page.
     */
    protected void setValues() throws BusinessObjectException {
    }

    public String getHtmlName(){
      return getHtmlNameValue("name",machine.getName());
    }
}
