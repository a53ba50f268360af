/*
 * Holds one in-memory list of Deployment objects, built once from the rows of the deployment
 * table, and answers lookups over it: which deployments are active, which one matches a given id
 * or the current configuration, and a name or object by id. The single instance is created lazily
 * under a class lock and reads its rows only in the constructor, so deployments added later reach
 * it only through addObjectToList. Activating a deployment updates its row and may make it the
 * default. It then reloads the deployment and system configuration, rewrites the configuration
 * files, flags the update-version rows and invalidates the DeployQuery cache. If any step throws,
 * the row's status is rolled back.
 */
package com.soltedex.connect.common.bl.deploy;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.config.DeploymentConfig;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.DataUpdateVerRow;
import com.soltedex.connect.common.db.DataUpdateVerTable;
import com.soltedex.connect.common.db.DeploymentRow;
import com.soltedex.connect.common.db.DeploymentTable;
import com.soltedex.connect.common.db.SysparamUpdateRow;
import com.soltedex.connect.common.db.SysparamUpdateTable;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.gui.lib.Localizer;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**  This class is a list of Deployments in the deployment table.  It is implemented
  *  as a singleton.
  *<p>
  */
public final class DeployList extends BusinessObjectList
{
  /**
   * Created on the first getInstance call and not reset here, so the list reflects the table as it
   * was at that first call.
   */
  private static DeployList instance; // singleton
  //----------------------------------------
  private DeployList()
  {
    // Rows are loaded inside the constructor, which runs under getInstance's class lock before the
    // instance is stored.
    loadList();
  }

  //----------------------------------------
  public static synchronized DeployList getInstance()
  {
    if (instance == null)
    {
      instance = new DeployList();
    }
    return instance;
  }

  //----------------------------------------
  private void loadList()
  {
    DataRowArray rows = DeploymentTable.getInstance().getRows();
    addDeployments(rows);
  }

  //----------------------------------------
  private void addDeployments(DataRowArray dataRowArray)
  {
    // A null array means the table has no deployments; the list stays empty, and
    // getActiveDeployment then throws NoDeployException.
    if(dataRowArray == null) {   /* return immediately, when there is no deployment in */
        return;                 /* the deployment table. DO NOT throw null pointer */
    }
    DeploymentRow row = null;
    Deployment deploy = null;
    for(int i=0; i<dataRowArray.size(); ++i)
    {
      // Each row becomes one Deployment in table order, so get(0) in getActiveDeployment is the
      // first active row in that order.
      row = (DeploymentRow)dataRowArray.elementAt(i);
      deploy = new Deployment(row);
      addObjectToList(deploy);
    }
  }

  // --------------------------
  /** Returns an active deployment. An id of -1 returns the first active deployment,
    *  0 returns the default active deployment, any other id the active deployment with
    *  that id. Without an id, the active deployment of the current configuration is returned.
    */
  public synchronized Deployment getActiveDeployment(long ... deplIds) throws NoDeployException, NoActiveDeployException
    {
      // The two exceptions separate the cases "no deployments at all" and "some deployments, but
      // none active".
      if (size() == 0){
        throw new NoDeployException();
      }

      if (getActiveDeployments().size() == 0)
      {
        throw new NoActiveDeployException();
      }

      // Only the first id is read and any further arguments are ignored; for example,
      // getActiveDeployment(-1, 5) returns the first active deployment.
      if (deplIds != null && deplIds.length >= 1)
      {
        if (deplIds[0] == -1)
        {
            return getActiveDeployments().get(0);
        }
        else if (deplIds[0] == 0) {
            // Builds a fresh Deployment from the default active row instead of returning the
            // cached list entry, so the caller gets a separate object.
            return new Deployment(DeploymentTable.getInstance().getDefaultActiveDeployment());
        }
        // An id with no active match falls through to return null rather than throwing.
        for (Deployment depl : getActiveDeployments())
        {
            if (depl.getID() == deplIds[0])
            {
                return depl;
            }
        }
      }
      else
      {
        for (Deployment depl : getActiveDeployments())
        {
            // With no id, the match is against DeploymentConfig's current id; the result is null
            // if that deployment is not active.
            if (depl.getId() == DeploymentConfig.getInstance().getId())
            {
                return depl;
            }
        }
      }
      return null;
    }

  //----------------------------------------
  public synchronized void setActiveDeployment(Deployment newActdeploy)
                 throws BusinessObjectException
  {
    try
    {
      // Status and effective date are set before tryToSetDeploymentAsDefault, whose first check
      // requires the status to be ACTIVE already.
      newActdeploy.getDeployRow().setStatus(DeploymentRow.STATUS_ACTIVE);
      newActdeploy.getDeployRow().setEffectiveDate(new Date());
      Debug.CE.println("Active deploy: " + newActdeploy.getName());
      // The default flag is set on the in-memory row here and is stored by the update call that
      // follows.
      tryToSetDeploymentAsDefault(newActdeploy);
      newActdeploy.update();
      // The configuration is reloaded from the database only after update, so it reads the newly
      // active row.
      DeploymentConfig.initializeDeploymentFromDB(newActdeploy.getID());
      DeploymentConfig deploymentConfig = DeploymentConfig.getCurrent();
      Config.init();
      Config config = Config.getInstance();

      // Removes config0.dat if present before the configuration files are written again below.
      File configFile = new File("config0.dat");
      if (configFile.exists()) {
        configFile.delete();
      }

      DeploymentConfig.writeToFile(deploymentConfig);
      Config.writeToFile(config, 0);

      // Called before the static getTheRow lookup; its return value is discarded.
      SysparamUpdateTable.getInstance();
      SysparamUpdateRow row = SysparamUpdateTable.getTheRow();
      row.setSysParamVersion(row.getSysParamVersion());
      // System parameters are marked as updated while the data-update row with id 1 is marked not
      // updated; the log line names that row as the SMPP version.
      row.setUpdated(true);
      row.update();
      Debug.CE.println("Setting the update version of SMPP in DATA_UPDATE_VERSION to false");
      DataUpdateVerTable.getInstance();
      DataUpdateVerRow dataVersionRow = DataUpdateVerTable.getRow(1);
      dataVersionRow.setUpdated(false);
      dataVersionRow.update();
      Debug.CE.println("Invalidate the DeployQuery cache");
      // The DeployQuery cache is cleared last, so its next getInstance re-reads the newly active
      // deployment.
      DeployQuery.invalidate();
    }
  catch (IOException e)
  {
    // flawed deployment
    newActdeploy.getDeployRow().setStatus(DeploymentRow.STATUS_HISTORY);
    // An IOException from any step moves the deployment to history with a termination date, and
    // the error reports it as deactivated.
    newActdeploy.getDeployRow().setTerminationDate(new Date());
    newActdeploy.update();
    Debug.CE.println("DeActive deploy: " + newActdeploy.getName());
    throw new BusinessObjectException(I18n.get("admin.deploy.error.deployment.deactivated",
                                                Localizer.getBrowserLocale(), new Object[0]));
  }
  catch (Exception bex)
  {
    // Any other failure returns the row to editing status without a termination date and passes
    // the cause's message into the error.
    newActdeploy.getDeployRow().setStatus(DeploymentRow.STATUS_EDITING);
    newActdeploy.update();
    Debug.CE.println("DeActive deploy: " + newActdeploy.getName());
    throw new BusinessObjectException(I18n.get("admin.deploy.error.deployment.db",
                                                Localizer.getBrowserLocale(), new Object[]{bex.getMessage()}));
  }
  }

  //----------------------------------------
  /**  When activating the first deployment, there is no default deployment.  Thus
    *  the first time a deployment is activated, make it the default deployment.
    */
  private void tryToSetDeploymentAsDefault(Deployment newActdeploy)
  {
    // setActiveDeployment sets the status to ACTIVE before calling this, so the guard passes on
    // that path.
    if (newActdeploy.getStatus() != DeploymentRow.STATUS_ACTIVE)
    {
      return;
    }
    // Reads the stored table rather than the in-memory list: the deployment becomes default when
    // the table has no active row or no editing row. For example, a first activation with one
    // editing row and no active rows makes it the default.
    if (DeploymentTable.getInstance().getRowsByStatus(DeploymentRow.STATUS_ACTIVE).size() < 1 ||
          DeploymentTable.getInstance().getRowsByStatus(DeploymentRow.STATUS_EDITING).size() < 1)
    {
      // clear the current default before making this one the default
      DeploymentRow currentDefault = DeploymentTable.getInstance().getDefaultEditingDeployment();
      if (currentDefault != null)
      {
        currentDefault.setDefault(false);
        // Clears the flag on the cached list object too, so the list copy agrees with the table
        // row.
        getDeploymentById(currentDefault.getID()).setDefault(false);
        currentDefault.update();
      }
      newActdeploy.setDefault(true);
    }
  }

  //----------------------------------------
  public List<Deployment> getActiveDeployments()
  {
    // A new list is built on every call, so callers can change it without touching this list;
    // getActiveDeployment calls this up to three times.
    List<Deployment> result = new LinkedList<Deployment>();
    Deployment deploy = null;
    for (int i=0; i < size(); ++i)
    {
      deploy = (Deployment)elementAt(i);
      if (deploy.getStatus() == DeploymentRow.STATUS_ACTIVE)
      {
        result.add(deploy);
      }
    }
    return result;
  }

  /** Static convenience method for getting the deployment Name given the id.
    */
  public static String getDeploymentNameById(long id)
  {
    DeployList list = DeployList.getInstance();
    // Returns an empty string, not null, when no deployment has the id.
    String name = "";
    for (int i = 0; i<list.size(); i++)
    {
      Deployment d = (Deployment) list.elementAt(i);
      if (d.getId() == id)
      {
        name = d.getName();
        break;
      }
    }
    return name;
  }

    /**
     * Returns null when the id is not in the list; like the name lookup, it searches the singleton
     * rather than a passed instance.
     */
    public static Deployment getDeploymentById(long id)
    {
        DeployList list = DeployList.getInstance();
        Deployment depl = null;
        for (int i = 0; i<list.size(); i++)
        {
            depl = (Deployment)list.elementAt(i);
            if (depl.getId() == id)
            {
                return depl;
            }
        }
        return null;
    }
}
