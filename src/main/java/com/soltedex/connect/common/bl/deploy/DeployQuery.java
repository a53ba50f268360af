/*
 * Caches, for one active deployment, each machine's name by machine id and each component name by
 * machine id and VM id, and answers host-name and component-name lookups from those caches.
 * getInstance builds the cache on first use, after invalidate, or when a different deployment id
 * is requested. init picks the deployment from DeployList and catchInfo fills the tables. Lookups
 * take int ids and rebuild the same string keys that catchInfo stored.
 */
package com.soltedex.connect.common.bl.deploy;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.common.lib.LongCache;
import com.soltedex.connect.gui.lib.Localizer;

import java.util.Hashtable;

/** This is a singleton for deployment related queries.
  * Depends on the active deployment's Comp-->VM and hostInfo
  *<p>
  */

public class DeployQuery extends CRMObject
{
    /**
     * Created eagerly so that getInstance and invalidate always have an object to lock on.
     */
    private static DeployQuery instance = new DeployQuery();

    private Deployment activeDeploy = null;
    private DeployComponentList complist = null;

    private Hashtable machineHash = new Hashtable();    // key = machineId string; value = machine name(hostnam)
    private Hashtable componentHash = new Hashtable();  // key = "machineId/VMID" string; value = component name

    /**
     * Set only after catchInfo completes; invalidate clears it so the next getInstance reloads.
     */
    private boolean isInitialized = false;

    //------------------------------------------------------------------------------
    private DeployQuery()
    {
    }

    private void init(long ... deplIds)
    {
        try
        {
            // Only the first id is used; with none, DeployList returns the active deployment of
            // the current configuration.
            if (deplIds != null && deplIds.length > 0)
            {
                activeDeploy = DeployList.getInstance().getActiveDeployment(deplIds[0]);
            }
            else
            {
                activeDeploy = DeployList.getInstance().getActiveDeployment();
            }

            complist = new DeployComponentList(activeDeploy);

            catchInfo();
            isInitialized = true;
        }
        catch (NoDeployException ne)
        {
            // Both exceptions are escalated with the same message and leave isInitialized false,
            // so the next getInstance tries again.
            Errors.escalateCritical(I18n.get("admin.deploy.error.deployment.active.not.found",
                                             Localizer.getBrowserLocale(), new Object[0]));
        }
        catch (NoActiveDeployException nade)
        {
            Errors.escalateCritical(I18n.get("admin.deploy.error.deployment.active.not.found",
                                             Localizer.getBrowserLocale(), new Object[0]));
        }
    }

  //------------------------------------------------------------------------------
  public static DeployQuery getInstance(long ... deplIds)
  {
    synchronized(instance)
    {
        if (!instance.isInitialized)
        {
            instance.init(deplIds);
        }
        else if (deplIds != null && deplIds.length > 0 && instance.activeDeploy.getID() != deplIds[0])
        {
            instance.init(deplIds);
        }
    }
    return instance;
  }

  public static boolean isDeployInitialized()
  {
    // Read without the lock that getInstance and invalidate use.
    return instance.isInitialized;
  }

  public static void invalidate()
  {
    synchronized (instance)
    {
        instance.isInitialized = false;
    }
  }

  //------------------------------------------------------------------------------
  /** Caches all the results from the tables for this deployment up front
    */
  private void catchInfo()
  {

    MachineList list = activeDeploy.getMachines();
    for (int i=0; i<list.size(); ++i)
    {
      Machine m = (Machine)list.elementAt(i);

      machineHash.put(m.getIDString(), m.getName());

      VMList vmlist = m.getVms();
      for (int j=0; j<vmlist.size(); ++j)
      {
            VM vm = (VM) vmlist.elementAt(j);

            // Key example: machine id 4 and VM id 2 give "4/2", the form that findCompById
            // rebuilds from its int arguments.
            String key = m.getIDString()+"/"+vm.getIDString();
            String name = complist.getComponentName(vm.getComponentID());
            componentHash.put(key, name);
      }
    }
  }

    private String findMachineById(int hostid)
  {
      // Turns the int into its decimal string through a Long, the key form machineHash is read
      // with.
      String key = LongCache.getLong(hostid).toString();
    return (String) machineHash.get(key);
  }

    public String getHostName(int hostId) throws BusinessObjectException
    {
        String name = findMachineById(hostId);
        if (name == null)
        {
            throw new BusinessObjectException(I18n.get("admin.deploy.error.hostid.not.found",
                                                       Localizer.getBrowserLocale(), new Object[]{Integer.valueOf(hostId)}));
        }
        return name;
    }

  //  VM id 1 on a known host is the Monitor; any other VM id must be in the component
  //  cache, otherwise an exception is thrown.
  public String getComponentName(int hostId, int VMid) throws BusinessObjectException
  {
    // First of all, check if this host is Monitor
    if (VMid == 1 && findMachineById(hostId) != null)
    {
        return "Monitor";
    }

    String name = findCompById(hostId, VMid);

    if (name == null)
    {
        // Logs the whole component cache at QA level before throwing, to show which keys are
        // present.
        Debug.QA.println("VMid id "+VMid+" on node "+hostId +" not found. Component cache = "+ componentHash);
        throw new BusinessObjectException("VMid id "+VMid+" on node "+hostId +" not found.");
    }
    return name;
  }

    private String findCompById(int hostId, int VMid)
  {
      String key =  LongCache.getLong(hostId).toString() +"/"+ LongCache.getLong(VMid).toString();
    return (String) componentHash.get(key);
  }
    //--------------------------------------------------------------------------------
}
