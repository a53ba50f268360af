/*
 * Shows the deployment's base port in the basePort field; setValues is empty, so this class stores
 * nothing from the form.
 */
package com.soltedex.connect.gui.deploy;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.deploy.Deployment;

import javax.servlet.http.HttpServletRequest;

public class PortDefinePage extends com.soltedex.connect.gui.lib.NewJspPage {
  public final static String P_BASEPORT = "basePort";

  Deployment deploy = null;

  /**
   * Constructor.
   */
  public PortDefinePage(
            DeployNavigator nav, HttpServletRequest request) {
      super( nav, request );
      deploy = nav.getDeploy();
    setObject( deploy );
  }

  /**
   * Intialize data
   *
   * @exception BusinessObjectException
   */
  protected void setValues() throws com.soltedex.connect.common.bl.BusinessObjectException {}

  /**
   * The port is turned into text by concatenating it with an empty string, so 9000 becomes "9000".
   */
  public String getHtmlPort() {
      return getHtmlNameValue(
            P_BASEPORT,
            ""+deploy.getBasePort());
  }
}
