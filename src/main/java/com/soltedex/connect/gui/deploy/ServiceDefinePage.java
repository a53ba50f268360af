/*
 * Edits a service's thread limit, queue length, connection limit and priority, writing all four
 * from the request in setValues. getHtmlPriority renders one radio button per priority value and
 * checks the one matching the service. On OK the update-and-go handling runs first; for an active
 * deployment the configuration is then reloaded from the database, written to file and pushed to
 * the nodes. A failed push alerts the user and keeps the page, while a failed file write becomes a
 * BusinessObjectException.
 */
package com.soltedex.connect.gui.deploy;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.deploy.Deployment;
import com.soltedex.connect.common.bl.deploy.MachineControler;
import com.soltedex.connect.common.bl.deploy.Service;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.OKButtonEvent;
import com.soltedex.connect.gui.lib.UpdateAndGoEvent;

import javax.servlet.http.HttpServletRequest;
import com.soltedex.connect.common.db.DeploymentRow;
import com.soltedex.connect.common.db.ServiceRow;

public class ServiceDefinePage
    extends com.soltedex.connect.gui.lib.NewJspPage
    implements com.soltedex.connect.gui.lib.OKCancelPage
{

  public final static String P_THREADS = "maxThreads";
  public final static String P_QUEUE = "queueLength";
  public final static String P_CONNECTIONS = "connections";
  public final static String P_PRIORITY = "priority";

  Service service = null;
  /**
   * Constructor.
   */
  public ServiceDefinePage(DeployNavigator nav, HttpServletRequest request)
  {
    super( nav, request);
    service = nav.getService();
    Debug.kcassert( service != null );
    setObject( service );
  }

  /**
   * Intialize data
   *
   * @exception BusinessObjectException
   */
  protected void setValues() throws com.soltedex.connect.common.bl.BusinessObjectException
  {
    service.setMaxThreads(getIntParam( P_THREADS));
    service.setQueueLength(getIntParam(P_QUEUE));
    service.setMaxConnections(getIntParam( P_CONNECTIONS));
    service.setPriority(getIntParam( P_PRIORITY));
  }

  public String getHtmlThreads() {
      return getHtmlNameValue(
            P_THREADS,
            ""+service.getMaxThreads());
  }
  public String getHtmlQueue() {
      return getHtmlNameValue(
            P_QUEUE,
            ""+service.getQueueLength());
  }
  public String getHtmlConnection() {
      return getHtmlNameValue(
            P_CONNECTIONS,
            ""+service.getMaxConnections());
  }
  public String getHtmlPriority(int value) {
      boolean disabled = false;
      boolean checked = false;
      // Checked only when value equals the current priority and that priority is LOW, NORMAL or
      // HIGH; a current NORMAL checks only the NORMAL button, and any other stored priority leaves
      // all three unchecked.
      if (service.getPriority() == ServiceRow.PRIORITY_LOW && value == ServiceRow.PRIORITY_LOW)
          checked = true;
      if (service.getPriority() == ServiceRow.PRIORITY_NORMAL && value == ServiceRow.PRIORITY_NORMAL)
          checked = true;
      if (service.getPriority() == ServiceRow.PRIORITY_HIGH && value == ServiceRow.PRIORITY_HIGH)
          checked = true;
      return getHtmlNameValue(
              P_PRIORITY,
              value,
              checked,
              disabled);
  }

  // OKCancelPage interface
  public void processEvent(OKButtonEvent ev) {
    // Runs the UpdateAndGoEvent overload first; the cast compiles because OKButtonEvent is a
    // subtype of UpdateAndGoEvent.
    processEvent( (UpdateAndGoEvent)ev );

    // middleware configuration should be spread
    // to every physical machine in the deployment
    Deployment currentDeployment = ((DeployNavigator) nav).getDeploy();
    // Only active deployments rebuild and push the configuration file; for others the method ends
    // after the update.
    if (currentDeployment.getDeployStatus() == DeploymentRow.STATUS_ACTIVE) {
      // The configuration is reloaded by deployment ID before getCurrent is read, so getCurrent
      // returns the freshly loaded copy.
      com.soltedex.connect.common.config.DeploymentConfig.
          initializeDeploymentFromDB(currentDeployment.getID());
      com.soltedex.connect.common.config.DeploymentConfig deploymentConfig =
          com.soltedex.connect.common.config.DeploymentConfig.getCurrent();
      try {
          deploymentConfig.writeToFile(deploymentConfig);
          // overwrite deployment.dat.new on the nodes with the new one
          try {
          // A failure here alerts the user and keeps the page instead of being rethrown; the log
          // line below still runs.
          MachineControler.
                  putDeploymentNewFileToNodes(currentDeployment);
          } catch (BusinessObjectException ex) {
              // show the error to the user and stay on the page
              String msg = ex.getMessage();
              ev.alertAndStay(msg);
          }
          Debug.CE.println("task_68: CAUSE: Service changed."
                           +" EFFECT: deployment.dat.new file was copied to nodes"
                           +" of deployment with id "+currentDeployment.getID());
      } catch (java.io.IOException e) {
          // A write failure is logged and rethrown as a BusinessObjectException whose localized
          // message names the deployment.
          String errorMessage = I18n.get("business.object.exception.cannotWriteDeployToFile",
                                         loc, new Object[]{currentDeployment.getName()});
          Debug.CE.println(errorMessage);
          throw new BusinessObjectException(errorMessage);
      }
    }
  }
}
