/*
 * Base for deployment policies. The constructor keeps the machine list and splits the configured
 * components into inside ids, for components that need database access, and outside ids, for those
 * that do not, plus a combined list in scan order. Subclasses implement deployComponents and reach
 * the machines through getMyMachines; unDeploy deletes the VM list of each of those machines.
 */
package com.soltedex.connect.common.bl.deploy;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.config.ComponentConfig;
import com.soltedex.connect.common.lib.Debug;

/**  Common base for all deployment policies
  *<p>
  */
public abstract class DeployPolicy extends CRMObject
{
  protected long[] outsideCompIds = null;
  protected long[] insideCompIds = null;
  protected long[] totalCompIds = null;
  /**
   * Set only by the public constructor; the package-private constructor leaves it null, which
   * getMyMachines asserts against.
   */
  private VArray machines = null;
  protected long[] components = null;

  //----------------------------------------
  public DeployPolicy(VArray machines)
  {
    this.machines = machines;
    setComplistFromDef();
  }
  //----------------------------------------
  DeployPolicy()
  {
  }

  //----------------------------------------
  private final void setComplistFromDef()
  {
    VArray allComp = ComponentConfig.createComponents(); // all components
    VArray alldeploy = new VArray();    // in a deployment
    VArray incomp = new VArray();  // inside components in a deployment
    VArray outcomp = new VArray(); // outside components in a deployment

    // first create lists of components to deploy
    for (int i=0; i<allComp.size(); ++i)
    {
      ComponentConfig cp = (ComponentConfig) allComp.elementAt(i);
      if (cp.needsDatabaseAccess())
      {
        // inside
        if (cp.getId() != 3L &&
            cp.getId() != 18L)
          if (Debug.QA.verbose ||
              cp.getId() != 14L) // only deployed in verbose QA mode
          {
            incomp.addElement(cp);
            alldeploy.addElement(cp);
          }
      }
      else if (! cp.needsDatabaseAccess())
      {
        // outside
        long id = cp.getId();
        // Outside components with ids 1, 2 and 9 are left out of both the outside list and the
        // combined list.
        if (id == 1L || id == 2L ||
              id == 9L)
        {
          continue;
        }

        outcomp.addElement(cp);
        alldeploy.addElement(cp);
      }
    }

    // load up the id lists
    insideCompIds = new long[incomp.size()];
    for(int i=0; i<incomp.size(); ++i)
    {
      insideCompIds[i] = ((ComponentConfig)incomp.elementAt(i)).getId();
    }
    outsideCompIds = new long[outcomp.size()];
    for(int i=0; i<outcomp.size(); ++i)
    {
      outsideCompIds[i] = ((ComponentConfig)outcomp.elementAt(i)).getId();
    }
    // Combined ids keep the order of the component scan, so inside and outside ids can be
    // interleaved.
    totalCompIds = new long[alldeploy.size()];
    for(int i=0; i<alldeploy.size(); ++i)
    {
      totalCompIds[i] = ((ComponentConfig)alldeploy.elementAt(i)).getId();
    }
  }

  public abstract void deployComponents(Deployment deploy) throws MissingComponentException;
  protected VArray getMyMachines()
  {
      Debug.kcassert(machines != null);
      return machines;
  }

  // -----------------------------------------
  public void unDeploy()
  {
    Debug.CE.println("delete config");
    for(int i=0; i<getMyMachines().size(); ++i)
    {
      Machine machine = (Machine) getMyMachines().elementAt(i);
      VMList vmList = machine.getVms();
      if (vmList != null)
      {
        vmList.delete();
      }
    }
  }
}
