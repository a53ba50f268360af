/*
 * Lists the deployment's send-handler mappings as checkboxes and, on submit, activates the checked
 * ones and rolls them out. setValues records the selection, then validateSelectedHandlers refuses
 * modified handlers unless every machine is stopped, appends the handlers' jar names to the
 * classpath and copies the jars to each machine over an installer connection. Only when that
 * finishes without an exception is the sysparam row's version raised and its updated flag cleared.
 */
package com.soltedex.connect.gui.deploy;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.deploy.ClusterToSendHandler;
import com.soltedex.connect.common.bl.deploy.Deployment;
import com.soltedex.connect.common.bl.deploy.InstallEnv;
import com.soltedex.connect.common.bl.deploy.InstallStatusInstalling;
import com.soltedex.connect.common.bl.deploy.Installer;
import com.soltedex.connect.common.bl.deploy.Machine;
import com.soltedex.connect.common.db.SysparamUpdateRow;
import com.soltedex.connect.common.db.SysparamUpdateTable;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.common.net.ftp.FtpFailureException;
import com.soltedex.connect.gui.admin2.SendHandlerDefinePage;
import com.soltedex.connect.gui.lib.ListPage;
import com.soltedex.connect.gui.lib.Localizer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class MappedSendHandlersPage extends ListPage {
  private Deployment deployment;

  /**
   * Constructor.
   */
  public MappedSendHandlersPage(
      DeployNavigator nav, HttpServletRequest request) {
    super( nav, request);
    deployment = nav.getDeploy();
    setObject( deployment );

    setList( deployment.getSendHandlers( true ) );
  }

  /**
   * Renders a checkbox named index whose value is the row position, checked when the mapping is
   * activated; setValues reads the checked positions back with getArrayIntParam.
   */
  public String getHtmlSelected( int index )
  {
    ClusterToSendHandler clusterToSendHandler =
    (ClusterToSendHandler) getList().elementAt( index );
    Debug.kcassert( clusterToSendHandler != null );

    boolean checked = clusterToSendHandler.isActivated();
    boolean disabled = false;

    return getHtmlNameValue( "index", index, checked, disabled );
  }

  /**
   * Intialize data
   *
   * @exception BusinessObjectException
   */
  protected void setValues()
  throws com.soltedex.connect.common.bl.BusinessObjectException {
    // Before we leave this page, check the selected SendHandlers'
    // jarnames and make neccesary changes to KC classpath.
    deployment.getSendHandlers(false).setActivated(getArrayIntParam("index"));
    // Runs after the activation is recorded; if it throws, the sysparam update below is skipped.
    validateSelectedHandlers();

    SysparamUpdateRow row = SysparamUpdateTable.getTheRow();
    // The version goes up by one, for example 7 to 8, and updated is cleared before the row is
    // written.
    row.setSysParamVersion(row.getSysParamVersion()+1);
    row.setUpdated(false);
    row.update();
  }

  /*
   * This method does 3 things:
   * 1. pre-check
   * 2. append new jarnames to kcclasspath
   * 3. copy selected jars to import dir of all machines in deployment
   */
  private void validateSelectedHandlers() {
      // 1. pre-check
      List<ClusterToSendHandler> list = deployment.getSelectedSendHandlers();
      // With nothing selected, the check, the classpath change and the copying are all skipped.
      if (list.size()<1)
          return;
      if (list.size()>0 && !InstallMachinePage.isAllStop(deployment)){
          // While isAllStop reports false, only modified handlers block the save; unmodified
          // selections pass.
          for(ClusterToSendHandler handler: list){
              if(handler.isModified()){
                  throw new BusinessObjectException(I18n.get ("business.object.exception.sendHandler.machinesMustBeStopped",
                              Localizer.getBrowserLocale ()));
              }
          }
      }

      // 2. append new jarnames to kcclasspath
      List<String> jarNames = new ArrayList<String>();
      // Each handler's jar-name string is split by validateJarNames and every piece is added in
      // order, so a jar named by two handlers appears twice.
      for (ClusterToSendHandler handler: list) {
          String jarNamesPerHandler = handler.getSendHandlerRow().getJarName();
          String[] jarNamesPerHandlerAsArr =
              SendHandlerDefinePage.validateJarNames(jarNamesPerHandler);
          for (String jarName: jarNamesPerHandlerAsArr) {
              jarNames.add(jarName);
          }
      }
      InstallEnv.getInstance().appendToKcClasspath(jarNames);

      // 3. copy selected jars to import dir of all machines in deployment
      UserRow user = nav.getUser();
      // Machines are handled in list order; an exception on one ends the loop, and machines before
      // it have already received their files.
      for (int i = 0; i < deployment.getMachines().size(); i++) {
        Machine machine = (Machine) deployment.getMachines().elementAt( i );
        // Each machine gets a fresh installing status before the installer connects.
        InstallStatusInstalling status = new InstallStatusInstalling(machine);
        machine.setInstallStatus( status );
        Installer installer = new Installer( machine, status, user );
          try {
              installer.connectLogin();
              // OS type 1, the value MachineDefineSummaryPage lists under its windows label, gets
              // a run file; every other type gets an env file.
              if (machine.getOSType() == 1) {
                  installer.createAndSendRunfile();
              }
              if (machine.getOSType() != 1) {
                  installer.createAndSendEnvfile();
              }
              installer.sendJarFilesInImport(jarNames);
          }
          catch (IOException e) {
              // This method declares no throws clause yet throws BusinessObjectException, so that
              // exception is unchecked.
              throw new BusinessObjectException("IOException:" + e.getMessage());
          }
          catch (FtpFailureException e) {
            // FTP failures report the machine name and the failure message in the page's locale.
            throw new BusinessObjectException(
                  I18n.get ("business.object.exception.cannotCopyFileToHost",
                            loc, new Object[]{
                            machine.getName (), e.getMessage()}));
          }
      }
  }
}
