/*
 * Backs the machine summary form: the constructor copies the navigator's machine into page fields,
 * cacheValues refreshes those fields from the request, and the getHtml methods render them back as
 * attribute strings or tables. processEvent and setValues both call cacheValues first, so entries
 * typed before an event are kept across the round trip. The FTP user, password and home directory
 * come either from the deployment's default environment or from the machine itself, switched by
 * setDeployEnv and unSetDeployEnv. setValues writes the FTP settings back to the machine and keeps
 * the stored password when the field is left blank.
 */
package com.soltedex.connect.gui.deploy;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.deploy.Machine;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.html.HtmlSelect;

import javax.servlet.http.HttpServletRequest;
import com.soltedex.connect.common.db.DeploymentRow;

/***************************************************
 * Class Name   :   MachineDefineSummaryPage
 *
 * Description  :   Summary page of a machine definition.
 *                  Text fields are rendered READONLY when the
 *                  page is read-only.
 *
 **************************************************/
public class MachineDefineSummaryPage extends com.soltedex.connect.gui.lib.NewJspPage
{
  /**
   * Built on the first call to getHtmlOsSelect and reused for the life of the page.
   */
  private HtmlSelect OSSelect = null;
  /**
   * OS value shown as selected; getHtmlOsSelect offers the values 0 to 4.
   */
  private int selectOS = 1;
  private boolean useDeployEnv = false;
  private String name = null;
  private int numOfCPU = 1;
  private int cpuSpeed = 0;
  /**
   * Chooses which component table getHtmlDMZTable renders: the inside table when true, the outside
   * one when false.
   */
  private boolean inside = true;

  /**
   * Checkbox states, each parallel by index to a name array and a label array below: qavalue to
   * QAComp, insidevalue to InsideComp, outsidevalue to OutsideComp.
   */
  private boolean qavalue[] = {false};
  private boolean insidevalue[] = {false};
  private boolean outsidevalue[] = {false, false, false, false, false};

  private String ftpuser = null;
  private String ftppass = null;
  private String homedir = null;

  public final static String P_OS = "OsType";
  public final static String P_NUMOFCPU = "numOfCPU";
  public final static String P_CPUSPEED = "CPUSpeed";

  public final static String P_INSIDE = "insideFireWall";
  public final static int E_INSIDE = 1;

  public final static String P_MS = "mailSender";
  public final static String P_MR = "mailReceiver";
  public final static String P_TR = "tracker";
  public final static String P_SS = "smppSender";
  public final static String P_SR = "smppReceiver";
  public final static String P_VC = "vc";
  public final static String P_EL = "eventListener";

  public final static int E_USEDEPLOY = 2;
  public final static String P_USEDEPLOY = "useDeploy";

  public final static int E_DELVMS = 3;

  public final static String P_FTPUSER = "ftpUser";
  public final static String P_FTPPASS = "ftpPass";
  public final static String P_HOMEDIR = "homeDir";

  private String QAComp[] = {P_VC};
  /**
   * Labels are looked up once per page with loc, after the superclass constructor has run, so they
   * keep the locale in effect when the page was built.
   */
  private String QACompLable[] =
    {I18n.get("admin.deploy.label.machine.vc.detail", loc)};


  private String InsideComp[] = { P_EL };
  private String InsideCompLable[] =
    { I18n.get("admin.deploy.label.machine.inside.label.eventlistener", loc)};

  /**
   * The fifth name is P_SR, matching the parameter that cacheValues reads back.
   */
  private String OutsideComp[] =
    { P_MS, P_MR, P_TR, P_SS, P_SR };
  private String OutsideCompLable[] =
    {I18n.get("admin.deploy.label.machine.mailsender", loc),
     I18n.get("admin.deploy.label.machine.mailreceiver", loc),
     I18n.get("admin.deploy.label.machine.tracker", loc),
     I18n.get("admin.deploy.label.machine.smppsender", loc),
     I18n.get("admin.deploy.label.machine.smppreceiver", loc)};

  /**
   * Set once in the constructor from the navigator and asserted non-null; the event and render
   * methods read it without a null check.
   */
  Machine machine = null;
  /**
   * Constructor.
   */
  public MachineDefineSummaryPage(
      DeployNavigator nav, HttpServletRequest request)
  {
    super( nav, request);
    machine = nav.getMachine();
    Debug.kcassert( machine != null );
    setObject( machine );

      name = machine.getName();
      selectOS = machine.getOSType();
      numOfCPU = machine.getNumberOfCPU();
      cpuSpeed = machine.getCPUSpeed();
      inside = machine.isInside();
      if (inside) {
        // Inside machines need at least two options: index 0 is shown inverted and index 1 feeds
        // the QA checkbox. For example options {true, true} give insidevalue[0] = false and
        // qavalue[0] = true.
        boolean[] temp = machine.getMachineLocation().getOptions();

        insidevalue[0] = !temp[0];
        qavalue[0] = temp[1];
      }
      else {
        // Outside machines need at least six options: indices 0 to 2 are inverted for display, 3
        // and 4 are copied as stored, and 5 is the QA flag. For example {false, true, false, true,
        // false, true} gives outsidevalue {true, false, true, true, false} and qavalue[0] = true.
        boolean[] temp = machine.getMachineLocation().getOptions();
        outsidevalue[0] = !temp[0];
        outsidevalue[1] = !temp[1];
        outsidevalue[2] = !temp[2];
        outsidevalue[3] = temp[3];
        outsidevalue[4] = temp[4];

        qavalue[0] = temp[5];
      }

    // setDeployEnv also writes the default environment's FTP user and password into the machine,
    // so building the page with this flag set already changes the machine.
    useDeployEnv = machine.isUseDefaultEnv();
    if (useDeployEnv)
      setDeployEnv();
    else
      unSetDeployEnv();
  }

  /**
   * Intialize data
   *
   * @exception BusinessObjectException
   */
  protected void setValues() throws com.soltedex.connect.common.bl.BusinessObjectException
  {
    // Refreshes the cached fields first so homedir below holds the submitted value.
    cacheValues();
    // The user name is read straight from the request, not from ftpuser.
    machine.setFTPUser(getStringParam(P_FTPUSER));
    String newPass = getStringParam(P_FTPPASS);
    // A password that trims to empty, such as the eight spaces getHtmlFTPPass renders, leaves the
    // machine's stored password unchanged.
    if (newPass.trim().length()>0)
      machine.setFTPPass(newPass);
    // With the default environment in use, setDeployEnv has already handled the home directory, so
    // it is not written here.
    if (!useDeployEnv)
      machine.setHomeDir(homedir);
  }

  /**
   * Process the event
   *
   * @param  ev  UIEvent
   */
  public void processEvent( com.soltedex.connect.gui.lib.UIEvent ev )
  {
    // Caches first so the form's current entries are kept whichever event fired.
    cacheValues();
    // The event's first parameter carries one of the E_ constants; any other value only caches.
    switch ( ev.getParam1AsInt() )
    {
    case E_INSIDE:
      // Re-reads P_INSIDE so the next render picks the inside or outside component table.
      if (getBoolParam(P_INSIDE))
        inside = true;
      else
        inside = false;
      break;
    case E_USEDEPLOY:
      boolean setting = getBoolParam(P_USEDEPLOY);
      // Switching reloads ftpuser, ftppass and homedir from the default environment or from the
      // machine, and the choice is then stored on the machine.
      if (setting)
        setDeployEnv();
      else
        unSetDeployEnv();
      machine.setUseDefaultEnv(setting);
      break;
    case E_DELVMS:
      // The machine's VMs are deleted at once, not deferred to setValues.
      machine.getVms().delete();
    }
  }

  /**
   * Cache the values from the UI to the session.
   */
  private void cacheValues()
  {
    // Each read passes the current value as the default, so a parameter absent from the request
    // keeps what the constructor or an earlier event set.
    name = getStringParam( "name", name );
    selectOS = getIntParam( P_OS, selectOS );

    numOfCPU = getIntParam( P_NUMOFCPU, numOfCPU);
    cpuSpeed = getIntParam( P_CPUSPEED, cpuSpeed );
    inside = getBoolParam( P_INSIDE, inside );

    qavalue[0] = getBoolParam( P_VC, qavalue[0] );

    insidevalue[0] = getBoolParam( P_EL, insidevalue[0] );

    outsidevalue[0] = getBoolParam( P_MS, outsidevalue[0] );
    outsidevalue[1] = getBoolParam( P_MR, outsidevalue[1] );
    outsidevalue[2] = getBoolParam( P_TR, outsidevalue[2] );
    outsidevalue[3] = getBoolParam( P_SS, outsidevalue[3] );
    outsidevalue[4] = getBoolParam( P_SR, outsidevalue[4] );

    ftpuser = getStringParam(P_FTPUSER, ftpuser);
    String newPass = getStringParam(P_FTPPASS);
    // Only a non-blank password replaces the cache, and it is stored trimmed; the eight spaces
    // from getHtmlFTPPass trim to empty and are ignored.
    if (newPass.trim().length()>0)
      ftppass = newPass.trim();
    homedir = getStringParam(P_HOMEDIR, homedir);
  }

  /***************************************************
   * Method Name  :   setDeployEnv
   * Description  :   takes the FTP settings and home directory
   *                  from the deployment's default environment
   * Parameters   :   none
   * Return Value :   void
   **************************************************/
  private void setDeployEnv()
  {
      // All three values come from the machine's default environment; the flag is set after them.
      ftpuser = machine.getDefaultEnv().getFTPUser();
      ftppass = machine.getDefaultEnv().getFTPPass();
      homedir = machine.getDefaultEnv().getHomeDir();
      useDeployEnv = true;

      // set current machine to be default.
      machine.setFTPUser( ftpuser );
      machine.setFTPPass( ftppass );
      // The home directory is pushed to the machine only while its deploy status is not
      // STATUS_ACTIVE; otherwise the machine keeps its own directory although homedir shows the
      // default.
      if ( machine.getDeployStatus() != DeploymentRow.STATUS_ACTIVE )
          machine.setHomeDir( homedir );
  }

  /***************************************************
   * Method Name  :   unSetDeployEnv
   * Description  :   takes the FTP settings and home directory
   *                  from the machine itself
   * Parameters   :   none
   * Return Value :   void
   **************************************************/
  private void unSetDeployEnv()
  {
    // Reloads the page fields from the machine's own settings without changing the machine.
    ftpuser = machine.getFTPUser();
    ftppass = machine.getFTPPass();
    homedir = machine.getHomeDir();
    useDeployEnv = false;
  }

  public String getHtmlName()
  {
    // Not disabled here, so READONLY appears only when the whole page is read-only.
    return getHtmlNameValue(
        "name", name,
        false );
  }
  public HtmlSelect getHtmlOsSelect()
  {
    // The option list is built once, but the selection is reset on every call so it follows
    // selectOS after cacheValues.
    if ( OSSelect == null )
    {
      OSSelect = new HtmlSelect();
      OSSelect.addElement(I18n.get("admin.deploy.label.os.any", loc), 0);
      OSSelect.addElement(I18n.get("admin.deploy.label.os.windows", loc), 1);
      OSSelect.addElement(I18n.get("admin.deploy.label.os.solaris", loc), 2);
      OSSelect.addElement(I18n.get("admin.deploy.label.os.aix", loc), 3);
      OSSelect.addElement(I18n.get("admin.deploy.label.os.linux", loc), 4);
    }

    OSSelect.setSelectedValue(selectOS);
    return OSSelect;
  }
  public String getHtmlNumberOfCPU()
  {
      // Calls the two-argument form from the parent class, not the three-argument overload defined
      // below.
      return getHtmlNameValue(P_NUMOFCPU, ""+numOfCPU);
  }
  public String getHtmlCPUSpeed()
  {
      return getHtmlNameValue(P_CPUSPEED, ""+cpuSpeed);
  }
  public String getHtmlInside()
  {
      boolean checked = inside;
      boolean disabled = machine.isReadOnly();
      // Passes E_INSIDE, the event number processEvent handles for this checkbox, and is disabled
      // when the machine is read-only.
      return getHtmlNameValue(
              P_INSIDE,
              E_INSIDE,
              checked,
              disabled);
  }

  public String getHtmlDMZTable()
  {
    StringBuffer buffer = new StringBuffer();
    // The QA table is added only when Debug.QA.verbose is set; then exactly one of the inside or
    // outside tables follows, chosen by inside.
    if (Debug.QA.verbose)
      buffer.append(TableFactorySummary.getInstance().getTable(QAComp, QACompLable, qavalue));
    if (inside)
      buffer.append(TableFactorySummary.getInstance().getTable(InsideComp, InsideCompLable, insidevalue));
    else
      buffer.append(TableFactorySummary.getInstance().getTable(OutsideComp, OutsideCompLable, outsidevalue));

    return buffer.toString();
  }

  /***************************************************
   * Method Name  :   getDebugInfo
   * Description  :   Debug link row, shown only when Debug.CE is verbose.
   * Parameters   :   none
   * Return Value :   String
   **************************************************/
  public String getDebugInfo()
  {
      // Returns an empty string unless Debug.CE is verbose.
      if ( Debug.CE.verbose )
      {
          StringBuffer buffer = new StringBuffer();
          buffer.append( "<tr class=InputData height=20> \n" );
          buffer.append( "<td  colspan=2> \n" );
          buffer.append( "<a href=\"javascript:fireKCEvent('com.soltedex.connect.gui.lib.GoNoUpdateEvent','vmDebugSummary.jsp','null')\">");
          buffer.append(I18n.get("admin.deploy.label.debug", loc) + "</A></td>\n");
          return buffer.toString();
      }
      return "";
  }

  /***************************************************
   * Method Name  :   getHtmlUseDeploy
   * Parameters   :   none
   * Return Value :   String
   **************************************************/
  public String getHtmlUseDeploy() {
      // Checked when the default environment is in use; this call never disables it.
      return getHtmlNameValue(P_USEDEPLOY, 1, useDeployEnv, false);
  }
  /***************************************************
   * Method Name  :   getHtmlFTPUser
   * Parameters   :   none
   * Return Value :   String
   **************************************************/
  public String getHtmlFTPUser() {
    // The FTP user, password and home directory fields are READONLY while the default environment
    // supplies them.
    return getHtmlNameValue(P_FTPUSER, ftpuser, useDeployEnv);
  }
  /***************************************************
   * Method Name  :   getHtmlFTPPass
   * Description  :   the real password is never sent to the page
   * Parameters   :   none
   * Return Value :   String
   **************************************************/
  public String getHtmlFTPPass() {
    // The field is filled with eight spaces; cacheValues and setValues ignore a value that trims
    // to empty, so submitting it untouched keeps the stored password.
    return getHtmlNameValue(P_FTPPASS, "        ", useDeployEnv);
  }
  /***************************************************
   * Method Name  :   getHtmlHomeDir
   * Parameters   :   none
   * Return Value :   String
   **************************************************/
  public String getHtmlHomeDir() {
    return getHtmlNameValue(P_HOMEDIR, homedir, useDeployEnv);
  }

  /***************************************************
   * Method Name  :   getHtmlNameValue
   * Description  :   help function for generating html code for read-only page
   * Parameters   :   String name, String value, boolean disabled
   * Return Value :   String
   **************************************************/
  protected String getHtmlNameValue(String name, String value, boolean disabled) {
    // Example: name homeDir, value /opt/a'b, not disabled, on an editable page gives
    // name='homeDir' value='/opt/a&#39;b'. A null value leaves out the value attribute.
    String ret = "name='"+name+"'";
    if (value!=null) ret += " value='"+escapeAttribute(value)+"'";
    if (disabled || isPageReadOnly()) ret+=" READONLY";
    return ret;
  }

  // escape characters that would break out of a quoted HTML attribute
  private static String escapeAttribute(String value) {
    // Ampersand is replaced first so the entities added by the later replacements are not escaped
    // again; a<b becomes a&lt;b rather than a&amp;lt;b.
    return value.replace("&", "&amp;").replace("'", "&#39;").replace("\"", "&quot;")
        .replace("<", "&lt;").replace(">", "&gt;");
  }
}
