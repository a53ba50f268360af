/*
 * Holds, as string constants, the JSP file names used by the deployment pages; the class is
 * abstract and declares no methods, so its constants are referenced directly and it is never
 * instantiated.
 */
package com.soltedex.connect.gui.deploy;

/***************************************************
 * Class Name   :   PageNames
 *
 * Description  :   deployment JSP page names.
 *
 **************************************************/
public abstract class PageNames {
  /**
   *  jsp file names.
   */
  public final static String J_DEPLOY_WIZ = "deployment.jsp";
  public final static String J_DEPLOY_LIST = "deployList.jsp";
  public final static String J_DEPLOY_DEFINE = "deployDefine.jsp";

  /**
   * Newer deployment define page.
   */
  public final static String J_DEPLOY_DEFINE1 = "deployDefine1.jsp";

  /**
   * Summary variant of deployDefine1.jsp.
   */
  public final static String J_DEPLOY_DEFINE1READONLY= "deployDefine1Summary.jsp";
  public final static String J_MACHINE_DEFINE = "machineDefine.jsp";
  /**
   * Summary variant of machineDefine.jsp.
   */
  public final static String J_MACHINE_DEFINESUMMARY = "machineDefineSummary.jsp";
  public final static String J_ENV_DEFINE = "deployEnvDefine.jsp";
  public final static String J_PORT_DEFINE = "portDefine.jsp";
  public final static String J_SERVICE_LIST = "serviceList.jsp";
  public final static String J_SERVICE_LISTSUMMARY = "serviceListSummary.jsp";
  public final static String J_SERVICE_DEFINE = "serviceDefine.jsp";
  public final static String J_SERVICE_INSTRUCTION = "serviceInstruction.jsp";
  public final static String J_DEPLOYMENT_PARAMETER_DEFINE =
    "deploymentParameterDefine.jsp";
  public final static String J_INSTALL_MACHINE = "installMachine.jsp";
  public final static String J_INSTALL_INFO = "installInfo.jsp";
  public final static String J_ACTIVATE_CLEAN = "activateCleanDeploy.jsp";
  public final static String J_ACTIVATE_DEPLOY = "activateDeploy.jsp";
  public final static String J_ADMIN_DEPLOY = "adminDeploy.jsp";

  /**
   * Debug pages, together with the two component and machine views that follow.
   */
  public final static String J_VM_DEBUG = "vmDebug.jsp";
  public final static String J_MACHINE_COMP = "MachineCompDebug.jsp";
  public final static String J_COMP_MACHINE = "CompMachineDebug.jsp";
  public final static String J_PORT_REPORT = "portReport.jsp";

  /**
   * Second port report page, kept alongside portReport.jsp.
   */
  public final static String J_PORT_REPORT1 = "portReport1.jsp";
  public final static String J_MAPPED_SEND_HANDLERS = "mappedSendHandlers.jsp";
}
