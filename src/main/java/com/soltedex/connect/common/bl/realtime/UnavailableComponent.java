/*
 * Resolves a failed node and VM pair into a host name and a component name through DeployQuery for
 * the given deployments. It then builds a localized not-running message from those two names.
 */
package com.soltedex.connect.common.bl.realtime;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.deploy.DeployQuery;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.Localizer;

public class UnavailableComponent extends CRMObject {

  private String node;
  private String component;

  public UnavailableComponent(int nodeID, int vmID, long... deplIds) {
    Debug.kcassert(nodeID != 0);
    Debug.kcassert(vmID != 0);

    try {
      node = DeployQuery.getInstance(deplIds).getHostName(nodeID);
      component = DeployQuery.getInstance(deplIds).getComponentName(nodeID, vmID);
    }
    catch (BusinessObjectException e) {
      // If the lookup throws and this call returns, any name not yet assigned stays null and
      // getMessage formats with it.
      Errors.escalateCritical(e);
    }
  }

  public String getNodeName() {
    return node;
  }

  public String getComponentName() {
    return component;
  }

  public String getMessage() {
    return I18n.get("business.object.exception.componentNotRunning", Localizer.getBrowserLocale(),
		new Object[] { component, node });
  }
}
