/*
 * Read-only variant of the service list for the navigator's deployment. The constructor sets up
 * the same sorted list as the editable page, but without the event handlers or key generation, so
 * list events fall to ListPage.
 */
package com.soltedex.connect.gui.deploy;

import com.solritra.common.lib.Compare;
import com.soltedex.connect.common.bl.deploy.Deployment;
import com.soltedex.connect.common.bl.deploy.Service;
import com.soltedex.connect.common.bl.deploy.ServiceList;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.ListPage;

import javax.servlet.http.HttpServletRequest;

public class ServiceListSummaryPage extends ListPage{

    /**
     * The navigator must already hold a deployment. Services are sorted by category name before
     * setList.
     */
    public ServiceListSummaryPage(DeployNavigator nav, HttpServletRequest request) {
        super(nav, request);
        deploy = nav.getDeploy();
        serviceList = deploy.getServices();
        serviceList.sort(serviceList.new CompareByCategoryName());
        Debug.CE.println("servicelist size " + serviceList.size());
        setObject(deploy);
        setList(serviceList);
    }

    public String getDeployName() {
        if (deploy == null)
            return I18n.get("admin.deploy.label.notavailable", loc, new Object[0]);
        else
            return deploy.getName();
    }

    /**
     * Priorities 1, 2 and 3 give the low, normal and high labels; any other value gives an empty
     * string.
     */
    public String getPriorityName(Service service){
        if (service.getPriority() == 1)
            return I18n.get("admin.deploy.label.service.priority.low", loc, new Object[0]);
	else if (service.getPriority() == 2)
            return I18n.get("admin.deploy.label.service.priority.normal", loc, new Object[0]);
	else if (service.getPriority() == 3)
            return I18n.get("admin.deploy.label.service.priority.high", loc, new Object[0]);
	else return "";
    }	
	
    /**
     * Only column 0 sorts, by category name; any other column returns null.
     */
    protected Compare getCompareObject(int column) {
        Debug.CE.println("Inside compare method");
	switch (column) {
	case 0: return serviceList.new CompareByCategoryName();
	default: return null;
    	}
    }

    Deployment deploy = null;
    ServiceList serviceList = null;
}
