/*
 * Wraps one deployment table row and lazily builds its child lists: machines, services,
 * components, environment and send handlers. Each list is registered as a dependent on first
 * access and cached afterwards. Node ids come from a counter that starts one past the highest
 * stored node id for this deployment, or at 1 for a new one. deployComponents builds an inside and
 * an outside policy from the machines, checks for missing components, then lets each policy place
 * components. copyDeployment saves a new row and copies the settings, environment, machines and,
 * when the source is not in editing status, services, then adds the copy to DeployList.
 */
package com.soltedex.connect.common.bl.deploy;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BadValueException;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.MasterBusinessObject;
import com.soltedex.connect.common.db.DeploymentRow;
import com.soltedex.connect.common.db.DeploymentTable;
import com.soltedex.connect.common.db.InteractionTable;
import com.soltedex.connect.common.db.JmsConnectionFactoryTable;
import com.soltedex.connect.common.db.NodeTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** This is a deployment in the infrastructure.  A deployment is a platform upon
  *  which infrastructure components are deployed.  Each deployment contains machines
  *  and a deployment environment.
  *<p>
  */
public final class Deployment extends MasterBusinessObject
{
  /**
   * getNextNodeID returns the current value and then advances it, so a counter starting at 5 gives
   * 5, 6, 7 on successive calls.
   */
  private long nextNodeID = 0;  // used for deciding the node ID incrementally

  // child busines objects
  private MachineList machineList = null;
  private DeployEnv deployEnv = null;
  private ServiceList serviceList = null;
  private DeployComponentList componentList = null;
  private DeployPolicy policyin = null;
  private DeployPolicy policyout = null;
  ClusterSendHandlerList clusterSendHandlerList;

  //----------------------------------------
  public Deployment(DeploymentRow dataRow)
  {
    super(dataRow);
    // Example: if the node table's highest id for this deployment is 7, the first node handed out
    // gets 8.
    nextNodeID = NodeTable.getInstance().getMaxNodeID(getId()) + 1;
  }
  //----------------------------------------
  public Deployment()
  {
    super(DeploymentTable.getInstance());
    // New rows start with status 1 and these default timings and cipher flag; copyDeployment then
    // overwrites the timings with the source's values.
    getDeployRow().setStatus(1);
    getDeployRow().setSingleCustomerPollInterval(60);
    getDeployRow().setConversationManagerLoopSleepTime(5);
    getDeployRow().setInstancePrepFailureSleepTime(15);
    getDeployRow().setUseCipheredStreams(false);
    // A new deployment has no stored nodes, so numbering starts at 1 without querying the table.
    nextNodeID = 1;
  }

  //----------------------------------------
  DeploymentRow getDeployRow()
  {
    return (DeploymentRow)getDataRow();
  }
  //----------------------------------------
  long getId()
  {
    return  getDeployRow().getID();
  }

  //----------------------------------------
  long getNextNodeID()
  {
    return nextNodeID++;
  }

  //----------------------------------------
  public MachineList getMachines()
  {
    if (machineList == null)
    {
      machineList = new MachineList(this);
      addToDependentList(machineList);
    }
    return machineList;
  }

  //----------------------------------------
  public ServiceList getServices()
  {
    if (serviceList == null)
    {
      serviceList = new ServiceList(this);
      addToDependentList(serviceList);
    }
    // Asserts that the service list is not empty once built.
    Debug.kcassert(serviceList.size() != 0);
    return serviceList;
  }

  //----------------------------------------
  public ServiceList getServices(Deployment olddeploy, Deployment newdeploy)
  {
    // Once a list is cached, later calls return it and ignore the two deployments passed in.
    if (serviceList == null)
    {
      // Built from the old and the new deployment; copyDeployment uses this to carry services
      // across.
      serviceList = new ServiceList(olddeploy, newdeploy);
      addToDependentList(serviceList);
    }
    Debug.kcassert(serviceList.size() != 0);
    return serviceList;
  }

  //----------------------------------------
  public DeployComponentList getComponents()
  {
    if (componentList == null)
    {
      componentList = new DeployComponentList(this);
      addToDependentList(componentList);
    }
    Debug.kcassert(componentList.size() != 0);
    return componentList;
  }

  //----------------------------------------
  public DeployEnv getDeployEnv()
  {
    if (deployEnv == null)
    {
      deployEnv = new DeployEnv(this);
      addToDependentList(deployEnv);
    }
    return deployEnv;
  }

  //----------------------------------------
  public void notifyMachine() throws BusinessObjectException
  {
    for(int i=0; i<getMachines().size(); ++i)
    {
      Machine machine = (Machine) getMachines().elementAt(i);
      // Only machines that use the default environment and have a current status whose code is not
      // 3 get their environment updated.
      if (machine.isUseDefaultEnv() && machine.getCurrentStatus() != null &&
          machine.getCurrentStatus().myStatus() != 3)
      {
        machine.updateEnv();
      }
    }
  }

  public int getBasePort()
  {
    int port = getDeployRow().getBasePortNumber();
    // Stored values outside 1 to 64000 read back as 16001; for example, both 0 and 65000 give
    // 16001.
    if ((port <1) || (port > 64000))
    {
      port = 16001;
    }
    return port;
  }

  public void setBasePort(int port) throws BadValueException
  {
    // Uses the same 1 to 64000 range as the getter, but a bad value is rejected with
    // BadValueException instead of being replaced.
    if ((port < 1) || (port > 64000))
    {
      throw new BadValueException("Base Port",Integer.toString(port));
    }
    getDeployRow().setBasePortNumber(port);
  }
  
  public int getDeployStatus() {
      return getDeployRow().getStatus();
  }
  
  public Date getDeployEffectDate() {
      return getDeployRow().getEffectiveDate();
  }
  
  public void setDeployEffectDate(Date date) {
      getDeployRow().setEffectiveDate(date);
  }
  
  public Date getDeployTerminatDate() {
      return getDeployRow().getTerminationDate();
  }

  public void setDeployTerminateDate(Date date) {
      getDeployRow().setTerminationDate(date);
  }
  
  //----------------------------------------
  @Override
  public void update(TransactionManager tm)
  {
    super.update(tm);
  }

  //----------------------------------------
  public void createPolicy() throws BadValueException,
                                    MissingComponentException
  {
    PolicyMaker policyMaker = PolicyMaker.getInstance();
    try
    {
      // Both policies are built from the same machine list; a NoInsideException or
      // NoOutsideException is turned into BadValueException with the same message.
      policyin = policyMaker.createPolicyIn(getMachines());
      policyout = policyMaker.createPolicyOut(getMachines());
      Debug.CE.println("policyin: " + policyin.toString());
      Debug.CE.println("policyout: " + policyout.toString());
      // Runs after both policies exist, so a missing component stops deployComponents before any
      // component is placed.
      validateForMissingComponents(policyMaker);  // throw exception if fail
    }
    catch (NoInsideException nie)
    {
      throw new BadValueException(nie.getMessage());
    }
    catch (NoOutsideException noe)
    {
      throw new BadValueException(noe.getMessage());
    }
  }

  //----------------------------------------
  private void clearMachineListCache()
  {
    machineList = null;
  }

  //----------------------------------------
  private void validateForMissingComponents(PolicyMaker policyMaker) throws MissingComponentException
  {
    policyMaker.validateForMissingComponents(getMachines());
  }

  //----------------------------------------
  public void deployComponents() throws BadValueException
  {
    try
    {
      createPolicy();
      // Inside components are placed before outside ones; a MissingComponentException from any
      // step is rethrown as BadValueException.
      policyin.deployComponents(this);
      policyout.deployComponents(this);
    }
    catch (MissingComponentException mce)
    {
      throw new BadValueException(mce.getMessage());
    }
  }

  public void copyDeployment() throws BusinessObjectException
  {
    try
    {
      Deployment newDeploy = new Deployment();
      // The new row is saved once before its fields and children are filled in, and saved again at
      // the end.
      newDeploy.update();
      newDeploy.setSingleCustomerPollInterval(this.getSingleCustomerPollInterval());
      newDeploy.setConversationManagerLoopSleepTime(this.getConversationManagerLoopSleepTime());
      newDeploy.setInstancePrepFailureSleepTime(this.getInstancePrepFailureSleepTime());
      newDeploy.setName("Copy of " + getName());
      // getBasePort always returns a value in range, so this does not fail here; its checked
      // BadValueException is handled by the catch below.
      newDeploy.setBasePort(this.getBasePort());
      // sets the default (first time) Status (CREATED) and the db update call from the parent are done
      //  in the constructor and update call above !
      newDeploy.getDeployEnv().copyFrom(this.getDeployEnv());
      newDeploy.getMachines().copyFrom(this.getMachines());

      // services are copied unless this deployment is still in its created state
      if (getStatus() != DeploymentRow.STATUS_EDITING)
      {
        newDeploy.getServices(this, newDeploy);
      }

      newDeploy.update();
      // Makes the copy visible through the DeployList singleton, which does not re-read the table
      // after it is built.
      DeployList.getInstance().addObjectToList(newDeploy);
    }
    catch (BadValueException bex)
    {
      throw new BusinessObjectException(bex.getMessage());
    }
  }

  //----------------------------------------
  public boolean isSMPPDeployed()
  {
    try
    {
      MachineList machineList = getMachines();
      // True when findMachines(19L) returns any machine; any exception during the lookup yields
      // false instead of propagating.
      VArray ssMachine = machineList.findMachines(19L);
      return (ssMachine.size() > 0);
    }
    catch (Exception e)
    {
      return false;
    }
  }

    public void setStatus(int status)
    {
        getDeployRow().setStatus(status);
    }
    public void setTerminationDate(Date date)
    {
        getDeployRow().setTerminationDate(date);
    }

    /**
     * Gets the sendHandlers.
     * @param isfresh reload the send handlers instead of using the cached list
     * @return ClusterSendHandlerList
     */
    public ClusterSendHandlerList getSendHandlers(boolean isfresh)
    {
        // Passing true drops the cached list so a new one is built and registered as a dependent.
        if (isfresh){
            clusterSendHandlerList = null;
        }

        if (clusterSendHandlerList == null)
        {
            clusterSendHandlerList = new ClusterSendHandlerList(this);
            addToDependentList(clusterSendHandlerList);
        }
        return clusterSendHandlerList;
    }

    public List<ClusterToSendHandler> getSelectedSendHandlers()
    {
        // Returns a new list holding only the selected handlers, taken from the cached handler
        // list when one exists.
        List<ClusterToSendHandler> result = new ArrayList<ClusterToSendHandler>();
        ClusterSendHandlerList list = getSendHandlers(false);
        for(int i = 0; i < list.size(); i++)
        {
            ClusterToSendHandler clusterToSendHandler = (ClusterToSendHandler) list.elementAt(i);
            if(clusterToSendHandler.isSelected())
            {
                result.add(clusterToSendHandler);
            }
        }
        return result;
    }
    //--------------------------------------------------------------------------------
  /**
   * Override MasterBusineesObject method.
   */
  @Override
  public boolean canDelete()
  {
    boolean result = true;

    // if this deployment is used by any interaction or JMS connection factory, do not allow the delete

    if (InteractionTable.getInstance().isDeploymentUsed(this) ||
        JmsConnectionFactoryTable.getInstance().isDeploymentUsed(this))
    {
        result = false;
    }

    return result;
  }

  // --------------------------
  /** Convenience method that gets the underlying data row value for editing deployment flag.
    */
    public boolean isDefault()
    {
        // This is the same row flag that DeployList's tryToSetDeploymentAsDefault sets and clears.
        return ((DeploymentRow)getDataRow()).isDefault();
    }

  // --------------------------
  /** Convenience method that sets the underlying data row value for editing deployment flag.
    */
  public void setDefault(boolean def)
  {
    ((DeploymentRow)getDataRow()).setDefault(def);
  }
  // --------------------------
    public int getSingleCustomerPollInterval() {
        return getDeployRow().getSingleCustomerPollInterval();
    }
    public void setSingleCustomerPollInterval(int value) {
        getDeployRow().setSingleCustomerPollInterval(value);
    }
    // --------------------------
    public int getConversationManagerLoopSleepTime() {
        return getDeployRow().getConversationManagerLoopSleepTime();
    }
    public void setConversationManagerLoopSleepTime(int value) {
        getDeployRow().setConversationManagerLoopSleepTime(value);
    }
    // --------------------------
    public int getInstancePrepFailureSleepTime() {
        return getDeployRow().getInstancePrepFailureSleepTime();
    }
    public void setInstancePrepFailureSleepTime(int value) {
        getDeployRow().setInstancePrepFailureSleepTime(value);
    }
    // --------------------------
    public boolean useCipheredStreams() {
        return getDeployRow().useCipheredStreams();
    }
    public void setUseCipheredStreams(boolean value) {
        getDeployRow().setUseCipheredStreams(value);
    }

    // --------------------------
    public String getCipherAlgorithm() {
        return getDeployRow().getCipherAlgorithm();
    }
    public void setCipherAlgorithm(String value) {
        getDeployRow().setCipherAlgorithm(value);
    }

    // --------------------------
    public byte[] getCipherKey() {
        return getDeployRow().getCipherKey();
    }
    public void setCipherKey(byte[] value) {
        getDeployRow().setCipherKey(value);
    }

    // --------------------------
    public byte[] getParameterSpec() {
        return getDeployRow().getParameterSpec();
    }
    public void setParameterSpec(byte[] value) {
        getDeployRow().setParameterSpec(value);
    }
    // --------------------------
}
