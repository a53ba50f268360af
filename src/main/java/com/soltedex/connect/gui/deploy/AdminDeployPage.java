/*
 * Backs the deployment admin list page: it holds one Deployment taken from the navigator, lists
 * its machines, and turns UI events into start, stop, flush, storage-clean and cache-clear calls,
 * each made through a new MachineControler for the machine concerned. The toRun array mirrors the
 * machine list by index and is refreshed from the submitted check boxes before a bulk start or
 * stop. Getters called by the JSP read per-row state that getConnectStatus(i) stores in fields, so
 * that call must come first for each row. Add, edit and remove handlers lead to deployDefine1.jsp
 * after checks that machines are stopped and, for removal, that the flush is done.
 */
package com.soltedex.connect.gui.deploy;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.deploy.Deployment;
import com.soltedex.connect.common.bl.deploy.Machine;
import com.soltedex.connect.common.bl.deploy.MachineControler;
import com.soltedex.connect.common.db.SystemSync;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.common.sysparam.sys.RemoteStatus;
import com.soltedex.connect.gui.lib.ListCreateObjectEvent;
import com.soltedex.connect.gui.lib.ListDeleteEvent;
import com.soltedex.connect.gui.lib.ListPage;
import com.soltedex.connect.gui.lib.ListSelectAndGoEvent;
import com.soltedex.connect.gui.lib.UIEvent;
import com.soltedex.connect.gui.lib.UpdateAndGoEvent;

import javax.servlet.http.HttpServletRequest;

public class AdminDeployPage extends ListPage
{
  /**
   * Event codes compared against ev.getParam1AsInt() in processEvent(UIEvent); the single-machine
   * codes also carry the machine's row index in param 2.
   */
  public static final int E_STOPESS = 1;
  public static final int E_STARTSEL = 2;
  public static final int E_STOPSEL = 3;
  public static final int E_SELALL = 4;
  public static final int E_CLEARALL = 5;
  public static final int E_COPY = 6;
  public static final int E_FLUSH = 7;
  public static final int E_CLEAN = 8;
  public static final int E_STARTSINGLE = 9;
  public static final int E_STOPSINGLE = 10;
  public static final int E_CLEAR_CONTENT_CACHE_SINGLE = 11;

  /**
   * Prefix of the per-machine checkbox names: machine 3's box is named "bool3" both when
   * getHtmlRun renders it and when getMachineCheck reads it back.
   */
  public static final String P_CHECK_COMM = "bool";

  /**
   * Instance field initializers run after the ListPage constructor returns, so loc is read as that
   * constructor left it.
   */
  public final String flush1 = I18n.get("admin.deploy.label.flush.enable", loc);
  public final String flush2 = I18n.get("admin.deploy.label.flush.disable", loc);

  /**
   * Per-row state written by getConnectStatus and read back by getConnectControl and
   * getIsMailSenderNode.
   */
  private boolean isRunning = false;
  private boolean isMailSenderNode = false;
  private String connectStatus = I18n.get("admin.deploy.label.flush.notrunning", loc);
  private String control = I18n.get("admin.deploy.label.start", loc);

  /**
   * Every method that uses it first assigns a new controller for the machine at hand, so nothing
   * carries from one call to the next.
   */
  private MachineControler ftpControler;

  String machines_start_msg
      = I18n.get("business.object.exception.noMachineSelectedToStart", loc);

  String machines_stop_msg
      = I18n.get("business.object.exception.noMachineSelectedToStop", loc);

  String clean_storage_msg
      = I18n.get("business.object.exception.storageDirectoriesCleaned", loc);

  String no_clean_msg
    = I18n.get("business.object.exception.storageCannotBeCleaned", loc);
  
  String nodes_must_be_stopped_before_add
    = I18n.get("business.object.exception.machinesMustBeStopped", loc);
  
  String nodes_must_be_stopped_before_edit
    = I18n.get("business.object.exception.machinesMustBeStoppedBeforeEdit", loc);
  
  String nodes_must_be_stopped_and_system_flushed_before_remove
    = I18n.get("business.object.exception.systemMustBeFlushed", loc);


  Deployment deploy = null;
  /**
   * One flag per machine, index-aligned with deploy.getMachines(); sized once in the constructor
   * from the machine count at that time.
   */
  boolean[] toRun = null;

  /**
   * Order matters: deploy must be fetched from the navigator before setObject, setList and the
   * toRun sizing, all of which read it.
   */
  public AdminDeployPage(DeployNavigator nav, HttpServletRequest request)
  {
    super(nav, request);
    deploy = nav.getDeploy();
    setObject(deploy);
    setList(deploy.getMachines());
    toRun = new boolean[deploy.getMachines().size()];
  }


  public boolean getIsMailSenderNode()
  {
    return isMailSenderNode;
  }

  protected void setValues() throws BusinessObjectException
  {
  }

//process events
  public void processEvent(UIEvent ev)
  {
    // A code with no case here is ignored and leaves the page unchanged.
    switch (ev.getParam1AsInt())
    {
      case E_STOPESS:
        stopNonEssential(ev);
        break;
      case E_STARTSEL:
        startConnect(ev); 
        break;
      case E_STOPSEL:
        stopConnect(ev); 
        break;
      case E_SELALL:
        // Select all and clear all change only the in-memory flags, which getHtmlRun shows on the
        // next render.
        for (int i = 0; i < toRun.length; i++)
        {
          toRun[i] = true;
        }
        break;
      case E_CLEARALL:
        for (int i = 0; i < toRun.length; i++)
        {
          toRun[i] = false;
        }
        break;
      case E_FLUSH:
        enableFlush(ev);
        break;
      case E_CLEAN:
        cleanStorage(ev);
        break;
      case E_STARTSINGLE:
        startConnectSingle(ev); 
        break;
      case E_STOPSINGLE:
        stopConnectSingle(ev); 
        break;
      case E_CLEAR_CONTENT_CACHE_SINGLE: 
        clearContentCacheSingle(ev);
        break;
    }
  }


  /**
   * Copies the deployment; on a BusinessObjectException its message is shown and the user stays on
   * the page.
   */
  public void processEvent(UpdateAndGoEvent ev)
  {
    try
    {
      deploy.copyDeployment();
    }
    catch (BusinessObjectException e)
    {
      String msg = e.getMessage();
      ev.alertAndStay(msg);
    }
  }
  
  
  /* starting all selected nodes */
  private void startConnect(UIEvent ev)
  {
    int i = 0;
    Machine machine = null;
    // Must run before the selection check so toRun reflects the boxes submitted with this request.
    this.getMachineCheck();

    if (checkBoxSelectionToStart(ev))
    {
      try
      {
        for (i = 0; i < toRun.length; i++)
        {
          if (toRun[i])
          {
            machine = (Machine)deploy.getMachines().elementAt(i);
            ftpControler = new MachineControler(machine);
            ftpControler.startConnect();
          }

            RemoteStatus.getInstance().setBoolean(true);
        }
      }
      catch (BusinessObjectException e)
      {
        String msg = e.getMessage();
        ev.alertAndStay(msg);
        // i still holds the index of the machine whose start threw, so only that box is cleared;
        // machines after it are not tried because the exception has left the loop.
        toRun[i] = false;
      }
    }
  }
  
  /* Before click start buttont to start all selected machines, this method is called to
  check this is at least one machines has been selected */
  private boolean checkBoxSelectionToStart(UIEvent ev)
  {
    for (int i = 0; i < toRun.length; i++)
    {
      if (toRun[i])
      {
        return true;
      }
    }
    // Reached only when no flag is set, which includes a deployment with no machines.
    ev.alertAndStay(machines_start_msg);
    return false;
  }  
 
  
  /* Before click stop buttont to stop all selected machines, this method is called to
  check this is at least one machines has been selected */
  private boolean checkBoxSelectionToStop(UIEvent ev)
  {
    for (int i = 0; i < toRun.length; i++)
    {
      if (toRun[i])
      {
        return true;
      }
    }
    ev.alertAndStay(machines_stop_msg);
    return false;
  }  
 
  
  /* stops the checked machines */
  private void stopConnect(UIEvent ev)
  {
    int i = 0;
    int numToStop = 0;
    Machine machine = null;
    this.getMachineCheck();

    if (checkBoxSelectionToStop(ev))
    {
      try
      {
        for (i = 0; i < toRun.length; i++)
        {

          if (toRun[i])
          {
            machine = (Machine)deploy.getMachines().elementAt(i);
            ftpControler = new MachineControler(machine);
            ftpControler.stopConnect();
            numToStop++;
          }
        } 

        // The remote-status flag is cleared only when fullCheckForMonitorExit returns false: every
        // monitor reported exited, the list is empty, or the check threw.
        if (! fullCheckForMonitorExit(ev)) 
          RemoteStatus.getInstance().setBoolean(false);
      }
      catch (BusinessObjectException e)
      {
        String msg = e.getMessage();
        ev.alertAndStay(msg);
        // As in startConnect, only the box of the machine that threw is cleared and later machines
        // are not stopped.
        toRun[i] = false;
      }
    }
  }

  
  /* Starting the respective single machine which is checked.*/
  private void startConnectSingle(UIEvent ev)
  {
    Machine machine = null;

    // Param 2 carries the machine's row index in deploy.getMachines().
    int selectedIndex = ev.getParam2AsInt();
    Debug.CE.println("selectedIndex " + selectedIndex);

    try
    {
      machine = (Machine)deploy.getMachines().elementAt(selectedIndex);
      ftpControler = new MachineControler(machine);
      ftpControler.startConnect();
      RemoteStatus.getInstance().setBoolean(true);
    }
    catch (BusinessObjectException e)
    {
      String msg = e.getMessage();
      ev.alertAndStay(msg);
    }
  }
  
  
  /* Stopping the respective single machine which is checked.*/
  private void stopConnectSingle(UIEvent ev)
  {
    Machine machine = null;

    int selectedIndex = ev.getParam2AsInt();

    try
    {
      machine = (Machine)deploy.getMachines().elementAt(selectedIndex);
      ftpControler = new MachineControler(machine);
      ftpControler.stopConnect();

      if (! fullCheckForMonitorExit(ev)) 
          RemoteStatus.getInstance().setBoolean(false);
    }
    catch (BusinessObjectException e)
    {
      String msg = e.getMessage();
      ev.alertAndStay(msg);
    }
  }

     
  /* Clear the content cache of the respective single machine which is checked.*/
  private void clearContentCacheSingle(UIEvent ev)
  {
    Machine machine = null;

    int selectedIndex = ev.getParam2AsInt();

    try
    {
      machine = (Machine)deploy.getMachines().elementAt(selectedIndex);
      ftpControler = new MachineControler(machine);
      // Sends this named command through the controller instead of a start or stop.
      ftpControler.putConnectCommand("clear_content_cache");
    }
    catch (BusinessObjectException e)
    {
      String msg = e.getMessage();
      ev.alertAndStay(msg);
    }
  }
  
  
  /* toggles flushing of the active deployment between paused and resumed */
  private void enableFlush(UIEvent ev)
  {
      long activeDeploymentId = this.deploy.getID();
      // A flush status of 0 or above leads to syncedResume and anything below 0 to syncedPause;
      // getFlushEnable uses the same test so its label tracks which call a click will make.
      if (SystemSync.getFlushStatus(activeDeploymentId) >= 0)
      {
        SystemSync.syncedResume(activeDeploymentId);
      }
      else
      {
        SystemSync.syncedPause(activeDeploymentId);
      }
  }

  public String getFlushEnable()
  {
      if (SystemSync.getFlushStatus(this.deploy.getID()) >= 0)
      {
        return (I18n.get("admin.deploy.label.disable", loc));
      }
      else
      {
        return (I18n.get("admin.deploy.label.enable", loc));
      }
  }

  public String getFlushCommentText()
  {
    long currentActiveDeploymentId = this.deploy.getID();
    long flushStatus = SystemSync.getFlushStatus(currentActiveDeploymentId);
    // Status -1 and 0 get fixed texts, a positive status is passed in as the message argument,
    // e.g. 5 is filled into the process text, and any value below -1 gives an empty string.
    if (flushStatus == -1)
    {
      return (I18n.get("admin.deploy.label.flush.comment.disabled", loc));
    }
    else if (flushStatus == 0)
    {
      return (I18n.get("admin.deploy.label.flush.comment.complete", loc));
    }
    else if (flushStatus > 0)
    {
      return (I18n.get("admin.deploy.label.flush.comment.process", loc, new Object[]{flushStatus}));
    }
    return "";
  }

  /**
   * Returns true at the first machine reporting running; a machine whose query throws is skipped
   * after its message is stored in connectStatus, and an empty list gives false.
   */
  private boolean checkRunning()
  {
    boolean isRuns = false;
    for (int i = 0; i < deploy.getMachines().size(); i++)
    {
      try
      {
        Machine machine = (Machine)deploy.getMachines().elementAt(i);
        ftpControler = new MachineControler(machine);
        isRuns = ftpControler.isKCSystemRunning();
        if(isRuns == true)
      {
        return isRuns;
      }
      }
      catch (BusinessObjectException e)
      {
        connectStatus = e.getMessage();
      }
    }
    return isRuns;
  }

  /**
   * Storage is cleaned only when no machine runs, at least one machine still has storage, and the
   * user confirms; a declined confirm does nothing, and the other two cases end in an alert.
   */
  private void cleanStorage(UIEvent ev)
  {
    int i = 0;
    Machine machine = null;
    String successString = "";
    if (!checkRunning())
    {
      if(this.fullCheckForStorageExist(ev))
      {
        if (ev.confirm(I18n.get("business.object.exception.confirmCleanStorage", loc)))
    {
      try
      {
        // Deletes on every machine in turn; the first exception ends the loop and its message is
        // shown instead of the completion alert.
        for (i = 0; i < deploy.getMachines().size(); i++)
        {
          machine = (Machine)deploy.getMachines().elementAt(i);
          ftpControler = new MachineControler(machine);
          ftpControler.deleteStorage();
          if(ftpControler.checkCleanStatus() == true)
          {
            // Collects names of machines whose clean check passed, e.g. " m1, m2," which the trim
            // below turns into " m1, m2".
            successString = successString +" "+ machine.getName() +",";
          }
        }
        if (successString.endsWith(","))
        {
          successString = successString.substring(0,successString.lastIndexOf(","));
        }
        ev.alertAndStay(I18n.get("business.object.exception.cleanStorageComplete", loc));
      }
      catch (BusinessObjectException e)
      {
        String msg = e.getMessage();
        ev.alertAndStay(msg);
        }
      }
        }
        else
        {
          // Reached when fullCheckForStorageExist returns false, either because no machine has
          // storage or because the check threw after its own alert.
          ev.alert(clean_storage_msg);
      }

    }
    else
    {
      ev.alert(no_clean_msg);
    }
  }


  /* Reads the selection check boxes into toRun. */
  private void getMachineCheck()
  {
    for (int i = 0; i < toRun.length; i++)
    {
        toRun[i] = getBoolParam(P_CHECK_COMM + i);
      }
  }
//set values for jsp page interface
  public String getHtmlName()
  {
    return getHtmlNameValue("name", deploy.getName());
    }

  public String getHtmlRun(int i)
  {
    boolean checked = toRun[i];
    // Renders name, value 1 and the checked state for row i's box; i must be below the machine
    // count fixed at construction.
    return getHtmlNameValue(new String(P_CHECK_COMM + i), 1L, checked, false);

  }


  /**
   * Resets connectStatus first so that an empty string after the query means no error; a caught
   * exception leaves its message as the status, otherwise running or not-running text is filled
   * in. It also sets control to the stop label when running and the start label otherwise.
   */
  public String getConnectStatus(int i)
  {

    try
    {
      connectStatus = "";
      Machine machine = (Machine)deploy.getMachines().elementAt(i);
      ftpControler = new MachineControler(machine);
      isRunning = ftpControler.isKCSystemRunning();
      isMailSenderNode = machine.isMailSenderNode();

    }
    catch (BusinessObjectException e)
    {
      connectStatus = e.getMessage();
    }

    control = (isRunning ? I18n.get("admin.deploy.label.stop", loc) : I18n.get("admin.deploy.label.start", loc));

    if (connectStatus.length() == 0)
    {
      connectStatus = (isRunning ? I18n.get("admin.deploy.label.flush.running", loc) : I18n.get("admin.deploy.label.flush.notrunning", loc));
    }

    return connectStatus;
  }
  
  
  /**
   * Returns the label set by the latest getConnectStatus call, so it must follow that call for the
   * same row.
   */
  public String getConnectControl()
  {
    return control;
  }

  /* Returns true if the monitor of any machine has not exited yet. */
  public boolean fullCheckForMonitorExit(UIEvent ev)
  {
    // An empty machine list yields false, and so does an exception, after its message is alerted.
    boolean status = false;

    try
    {
      for (int i = 0; i < deploy.getMachines().size(); i++)
        {
          Machine machine = (Machine)deploy.getMachines().elementAt(i);
          ftpControler = new MachineControler(machine);
          status = ftpControler.checkMonitorExit();

        if (status == false)
        {
          return true;
      }
        }
    }
    catch (BusinessObjectException e)
    {
      String msg = e.getMessage();
      ev.alertAndStay(msg);
      return false;
    }
    return false;
  }

   /** Checks whether storage still exists on any machine,
  to see if it already is empty
  (maybe somebody already cleaned it).
  */
  public boolean fullCheckForStorageExist(UIEvent ev)
  {
  // True as soon as one machine reports storage; an empty list gives false, as does an exception
  // after its message is alerted.
  boolean status = false;

  try
  {
    for (int i = 0; i < deploy.getMachines().size(); i++)
      {
        Machine machine = (Machine)deploy.getMachines().elementAt(i);
        ftpControler = new MachineControler(machine);
        status = ftpControler.checkStorageExist();

      if (status == true)
      {
        return true;
    }
      }
    }
  catch (BusinessObjectException e)
  {
    String msg = e.getMessage();
    ev.alertAndStay(msg);
    return false;
  }

  return false;
  }

  /**
   * Stops every machine that is not a tracker node, and inside the loop clears the remote-status
   * flag whenever fullCheckForMonitorExit returns false; the first exception ends the loop and is
   * alerted.
   */
  private void stopNonEssential(UIEvent ev)
  {
    Machine machine = null;
    try
    {
      for (int i = 0; i < deploy.getMachines().size(); i++)
      {
        machine = (Machine)deploy.getMachines().elementAt(i);

        if (! machine.isTrackerNode())
        {
          ftpControler = new MachineControler(machine);
          ftpControler.stopConnect();
        }

        if (! fullCheckForMonitorExit(ev)) 
          RemoteStatus.getInstance().setBoolean(false);
      }
    }
    catch (BusinessObjectException e)
    {
      String msg = e.getMessage();
      ev.alertAndStay(msg);
    }

  }
  
  
  /**
   * Refused with an alert unless all machines are stopped; otherwise builds a new Machine on this
   * deployment, makes it the navigator's current and selected object, hands it the page list
   * through setListToAddAfterFirstSaveToDB, and sets both current and previous page to
   * deployDefine1.jsp.
   */
  public void processEvent(ListCreateObjectEvent ev)
  {
    if (! validateAddMachine(ev))
      return;
    
    updateObject(ev);
    Machine machine = new Machine(deploy);
    ((DeployNavigator)nav).setMachine(machine);
    nav.setSelectedObject(machine);
    machine.setListToAddAfterFirstSaveToDB(getList());
    nav.setCurrentPage("deployDefine1.jsp");
    nav.setPrevPage("deployDefine1.jsp");        
  }
  
  
  public void processEvent(ListSelectAndGoEvent ev)
  {
    if (! validateEditMachine(ev))
      return;
    
    // The selected object is read back only after super.processEvent has handled the event.
    super.processEvent(ev);
    ((DeployNavigator)nav).setMachine((Machine)nav.getSelectedObject());
    nav.setCurrentPage("deployDefine1.jsp");
    nav.setPrevPage("deployDefine1.jsp");        
  }


  public void processEvent(ListDeleteEvent ev)
  {
    // Fetched before super.processEvent so its name and status are at hand for the message and the
    // next-page choice.
    Machine machine = (Machine)getList().elementAt(ev.getIndex());

    
    if (! validateRemoveMachine(ev, machine))
      return;
    
    String msg = null;
    super.processEvent(ev);

    // A confirm gets the delete-confirm text and an alert gets the cannot-delete text, both naming
    // the machine; any other message type keeps its text.
    if (ev.getMsgType() == UIEvent.E_MSG_TYPE_CONFIRM)
      msg = I18n.get("business.object.exception.deleteMachineConfirm", loc, new Object[]{machine.getName()});
    else if (ev.getMsgType() == UIEvent.E_MSG_TYPE_ALERT)
      msg = I18n.get("business.object.exception.cannotDeleteMachine", loc, new Object[]{machine.getName()});
    
    if (msg != null) 
      ev.setMsgText(msg);

    setNextPageForEvent(ev, machine);
  }  
  
  
  private void setNextPageForEvent(ListDeleteEvent ev, Machine machine)
  {
    // A machine whose status reports 1 keeps the event's default page; otherwise an OK response
    // sets the previous page to deployDefine1.jsp.
    if (machine.getCurrentStatus().myStatus() == 1)
      return;

    if (ev.getMsgResponse() == UIEvent.E_MSG_RESPONSE_OK)
      ev.setPrevPage("deployDefine1.jsp");
  }
  
  
  private boolean validateAddMachine(ListCreateObjectEvent ev)
  {
    if (! InstallMachinePage.isAllStop(deploy))
    {
      ev.alertAndStay(nodes_must_be_stopped_before_add);    
      return false;
    }
    
    return true;
  }
  
  
  private boolean validateEditMachine(ListSelectAndGoEvent ev)
  {
    if (! InstallMachinePage.isAllStop(deploy))
    {
      ev.alertAndStay(nodes_must_be_stopped_before_edit);
      // Points the next page at the previous one so navigation returns there after the alert.
      ev.setNextPage(ev.getPreviousPage());
      return false;
    }
    
    return true;
  }
  
  
  private boolean validateRemoveMachine(ListDeleteEvent ev, Machine machine)
  {
    // A machine whose current status is 1 may be removed with no further checks.
    if (machine.getCurrentStatus().myStatus() == 1)
      return true;
    
    // Removal is refused only when the deployment's status is 2 and either some machine still runs
    // or the flush status is not 0; e.g. status 2, all stopped, flush status 3 refuses, while
    // flush status 0 allows.
    if ((machine.getDeployment().getStatus() == 2) &&
         (! InstallMachinePage.isAllStop(deploy) ||
         (SystemSync.getFlushStatus(machine.getDeployment().getID()) != 0L )))
    {
        ev.alertAndStay(nodes_must_be_stopped_and_system_flushed_before_remove);
        return false;
    }
    
    return true;
  }    
}
