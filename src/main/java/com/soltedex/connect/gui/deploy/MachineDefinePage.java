/*
 * Edits one deployment machine through a form: its name, OS, CPU count and speed, inside or
 * outside placement, component options, and FTP user, password and home directory. The constructor
 * loads these from the navigator's Machine into page fields. Each option flag except SMPP and
 * virtual customer is inverted, because the business layer stores the complement. processEvent and
 * cacheValues copy the submitted request parameters back into those fields, so the form redisplays
 * what the user entered. setValues validates the input and writes it into the Machine; when the
 * options change on a deployment of status 2 with an SMPP component enabled, it bumps the data
 * update version in one transaction. The getHtml* methods render the fields and add READONLY once
 * the machine is installed.
 */
package com.soltedex.connect.gui.deploy;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.deploy.Deployment;
import com.soltedex.connect.common.bl.deploy.Machine;
import com.soltedex.connect.common.db.DataUpdateVerRow;
import com.soltedex.connect.common.db.DataUpdateVerTable;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.SystemSync;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.html.HtmlSelect;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.lib.NewJspPage;
import com.soltedex.connect.gui.lib.OKCancelPage;
import com.soltedex.connect.gui.lib.UIEvent;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

public class MachineDefinePage extends NewJspPage implements OKCancelPage
{
  /**
   * Built lazily on the first getHtmlOsSelect call and reused; only its selected value is
   * refreshed on later calls.
   */
  private HtmlSelect OSSelect = null;

  /**
   * This and the following scalar fields are loaded from the machine in the constructor,
   * overwritten by cacheValues from request parameters, and read by the getHtml* methods.
   */
  private int selectOS = 1;

  private boolean useDeployEnv = false;

  private String name = null;

  private int numOfCPU = 1;

  private int cpuSpeed = 0;

  private boolean inside = true;

  /**
   * Holds only the virtual-customer flag, kept in the UI sense; unlike most options it is never
   * inverted against the business layer.
   */
  private boolean[] qavalue = { false };


  /**
   * Index i matches InsideComp[i], InsideCompLabel[i], InsideCompNames[i] and the P_EL..P_MA order
   * used in cacheValues; the values are checkbox states, the complement of the machine's options.
   */
  private boolean[] insidevalue = { false, false, false, false, false, false, false };

  /**
   * Indexes 0 to 2 (mail sender, mail receiver, tracker) are complements of the machine options,
   * while 3 and 4 (SMPP sender and receiver) are copied as they are.
   */
  private boolean[] outsidevalue = { false, false, false, false, false };

  /**
   * When true for an inside machine, getHtmlDMZTable renders no inside component table, setValues
   * skips setOptions, and validateDeploymentConstraints is skipped.
   */
  private boolean insideAutoCompSelection = true;
  
  private String ftpuser = null;

  /**
   * Keeps the last non-blank password, because the password input is always rendered as blanks and
   * a blank submission must not wipe it.
   */
  private String ftppass = null;

  private String homedir = null;

  public static final String P_OS = "OsType";

  public static final String P_NUMOFCPU = "numOfCPU";

  public static final String P_CPUSPEED = "CPUSpeed";

  public static final String P_INSIDE = "insideFireWall";

  /**
   * E_* values are event codes compared with ev.getParam1AsInt() in processEvent; P_* values are
   * request parameter names.
   */
  public static final int E_INSIDE = 1;

  /**
   * These strings equal the entries of QAComp, InsideComp and OutsideComp, so a component name and
   * the parameter read back for it must be changed together.
   */
  public static final String P_MS = "mailSender";

  public static final String P_MR = "mailReceiver";
  public static final String P_TR = "tracker";
  public static final String P_VC = "vc";
  public static final String P_SS = "smppSender";
  public static final String P_SR = "smppreceiver";
  public static final String P_EL = "eventListener";
  public static final String P_PR = "profiler";
  public static final String P_CM = "conversationManager";
  public static final String P_MP = "mailProcessor";
  public static final String P_SM = "systemManager";
  public static final String P_DM = "dbManager";
  public static final String P_MA = "messageArchiver";

  public static final int E_USEDEPLOY = 2;

  public static final String P_USEDEPLOY = "useDeploy";

  public static final int E_DELVMS = 3;

  public static final String P_FTPUSER = "ftpUser";

  public static final String P_FTPPASS = "ftpPass";

  public static final String P_HOMEDIR = "homeDir";

  public static final int E_INSIDE_AUTO_COMP = 4;
  
  public static final String P_INSIDE_AUTO_COMP = "insideAutoCompSelection";
  
  /**
   * Parallel arrays with qavalue, passed together to TableFactory in getHtmlDMZTable.
   */
  private String QAComp[] = { "vc" };

  private String QACompLable[] = { "Enable Virtual Customer" };

  /**
   * Order matters: index 0 (eventListener) is the one component exempt from the uniqueness check
   * in validateDeploymentConstraints.
   */
  private String InsideComp[] = { "eventListener", "profiler",
      "conversationManager", "mailProcessor", "systemManager",
      "dbManager", "messageArchiver" };

  /**
   * Resolved with loc once, when the page instance is created.
   */
  private String InsideCompLabel[] = { I18n.get("admin.deploy.label.machine.inside.label.eventlistener", loc),
                                       I18n.get("admin.deploy.label.machine.inside.label.profiler", loc),
                                       I18n.get("admin.deploy.label.machine.inside.label.conversationmanager", loc),
                                       I18n.get("admin.deploy.label.machine.inside.label.mailprocessor", loc),
                                       I18n.get("admin.deploy.label.machine.inside.label.systemmanager", loc),
                                       I18n.get("admin.deploy.label.machine.inside.label.dbmanager", loc),
                                       I18n.get("admin.deploy.label.machine.inside.label.messagearchiver", loc)
                                     };

  /**
   * Used only to name the offending component in the error message from
   * validateDeploymentConstraints.
   */
  private String InsideCompNames[] = { I18n.get("admin.deploy.label.machine.inside.name.eventlistener", loc),
                                       I18n.get("admin.deploy.label.machine.inside.name.profiler", loc),
                                       I18n.get("admin.deploy.label.machine.inside.name.conversationmanager", loc),
                                       I18n.get("admin.deploy.label.machine.inside.name.mailprocessor", loc),
                                       I18n.get("admin.deploy.label.machine.inside.name.systemmanager", loc),
                                       I18n.get("admin.deploy.label.machine.inside.name.dbmanager", loc),
                                       I18n.get("admin.deploy.label.machine.inside.name.messagearchiver", loc)
                                     };

  /**
   * Rendered with OutsideCompLable and outsidevalue for machines outside the firewall.
   */
  private String OutsideComp[] = { "mailSender", "mailReceiver", "tracker",
      "smppSender", "smppreceiver" };

  private String OutsideCompWithoutSMPP[] = { "mailSender",
                                              "mailReceiver", "tracker" };
  private String OutsideCompWithoutSMPPSender[] = { "mailSender",
                                              "mailReceiver", "tracker", "smppreceiver" };
  private String OutsideCompWithoutSMPPRecvr[] = { "mailSender",
                                              "mailReceiver", "tracker", "smppSender"};
  
  private String OutsideCompLable[] = {
                                        I18n.get("admin.deploy.label.machine.mailsender", loc),
                                        I18n.get("admin.deploy.label.machine.mailreceiver", loc),
                                        I18n.get("admin.deploy.label.machine.tracker", loc),
                                        I18n.get("admin.deploy.label.machine.smppsender", loc),
                                        I18n.get("admin.deploy.label.machine.smppreceiver", loc)
                                     };

  private String OutsideCompLableWithoutSmppSender[] = {
                                                        I18n.get("admin.deploy.label.machine.mailsender", loc), 
                                                        I18n.get("admin.deploy.label.machine.mailreceiver", loc),
                                                        I18n.get("admin.deploy.label.machine.tracker", loc),
                                                        I18n.get("admin.deploy.label.machine.smppreceiver", loc)
                                                       };

  private String OutsideCompLableWithoutSmppRecvr[] = { 
                                                       I18n.get("admin.deploy.label.machine.mailsender", loc),
                                                       I18n.get("admin.deploy.label.machine.mailreceiver", loc),
                                                       I18n.get("admin.deploy.label.machine.tracker", loc),
                                                       I18n.get("admin.deploy.label.machine.smppsender", loc)
                                                      };

  /**
   * The machine being edited, taken from the navigator; setValues writes the form into this
   * object.
   */
  Machine machine = null;

  public MachineDefinePage( DeployNavigator nav, HttpServletRequest request )
  {
    super( nav, request );

    machine = nav.getMachine();
    // A null machine would fail on the next line anyway; the assertion marks it as a precondition
    // of the page.
    Debug.kcassert( machine != null );
    setObject( machine );
    name = machine.getName();
    selectOS = machine.getOSType();
    numOfCPU = machine.getNumberOfCPU();
    cpuSpeed = machine.getCPUSpeed();
    inside = machine.isInside();
    if( inside )
    {
      // Extra-caution: business layer has a bit-wise complement
      boolean[] temp = machine.getMachineLocation().getOptions();
      // Each of the seven inside options is inverted into its checkbox state.
      for( int i = 0; i < insidevalue.length; i++ )
        insidevalue[i] = !temp[i];
      // The virtual-customer flag comes from the last option and is not inverted.
      qavalue[0] = temp[temp.length - 1];
      insideAutoCompSelection = machine.isAutoComponentSelection();
    }
    else
    {
      // Extra-caution: business layer has a bit-wise complement
      boolean[] temp = machine.getMachineLocation().getOptions();
      // Only the first three are inverted; for example options {true,true,false,true,false,false}
      // give outsidevalue {false,false,true,true,false} and qavalue[0] false.
      outsidevalue[0] = !temp[0];
      outsidevalue[1] = !temp[1];
      outsidevalue[2] = !temp[2];
      outsidevalue[3] = temp[3];
      outsidevalue[4] = temp[4];
      qavalue[0] = temp[5];
      System.out.println( "In MachineDefine Page const = "
          + "outsidevalue[0] = " + outsidevalue[0] + "\n" + "outsidevalue[1] = "
          + outsidevalue[1] + "\n" + "outsidevalue[2] = " + outsidevalue[2]
          + "\n" + "outsidevalue[3] = " + outsidevalue[3] + "\n"
          + "outsidevalue[4] = " + outsidevalue[4] );

    }
    // Picks where the FTP user, password and home directory shown on the form come from: the
    // deployment default environment or the machine's own values.
    useDeployEnv = machine.isUseDefaultEnv();
    if( useDeployEnv )
      setDeployEnv();
    else
      unSetDeployEnv();
  }

  protected void setValues() throws BusinessObjectException
  {
    // Validation runs before any setter, so an exception from validateMachine or
    // validateDeploymentConstraints leaves the machine unchanged.
    validateMachine();
    // Caching first means that if a later step throws, the page redisplays the submitted values
    // rather than the stored ones.
    cacheValues();
    boolean[] insideCompValue = new boolean[insidevalue.length];
    boolean[] outsideCompValue = new boolean[outsidevalue.length];
    // extra-caution: business layer has a bit-wise complement.
    insideCompValue[0] = !getBoolParam( P_EL );
    insideCompValue[1] = !getBoolParam( P_PR );
    insideCompValue[2] = !getBoolParam( P_CM );
    insideCompValue[3] = !getBoolParam( P_MP );
    insideCompValue[4] = !getBoolParam( P_SM );
    insideCompValue[5] = !getBoolParam( P_DM );
    insideCompValue[6] = !getBoolParam( P_MA );

    outsideCompValue[0] = !getBoolParam( P_MS );
    outsideCompValue[1] = !getBoolParam( P_MR );
    outsideCompValue[2] = !getBoolParam( P_TR );
    // SMPP flags keep their submitted sense, as in the constructor.
    outsideCompValue[3] = getBoolParam( P_SS );
    outsideCompValue[4] = getBoolParam( P_SR );

    // Updates the shared array in place, so the rendered virtual-customer box follows the
    // submission.
    qavalue[0] = getBoolParam( P_VC );
    
    validateDeploymentConstraints( insideCompValue, outsideCompValue, qavalue );

    machine.setName( getStringParam( "name" ) );
    selectOS = getIntParam( P_OS );
    Debug.CE.println( "selectOS is " + selectOS );
    machine.setOsType( selectOS );
    machine.setNumberOfCPU( getIntParam( P_NUMOFCPU ) );
    machine.setCPUSpeed( getIntParam( P_CPUSPEED ) );
    // The branch below reads the placement from the machine, so it must be set first.
    machine.setInside( getBoolParam( P_INSIDE ) );

    boolean hasOptionsChanged = false;
    if( machine.isInside() )
    {
      // This is true when the auto-selection flag changed. With manual
      // selection the setOptions result is OR-ed in below.
      hasOptionsChanged = (insideAutoCompSelection != machine.isAutoComponentSelection());
      machine.setAutoComponentSelection( insideAutoCompSelection );
      // Options are restored before setOptions so its boolean result reflects a difference from
      // the stored state.
      machine.getMachineLocation().restoreOptions( machine );
      if( !insideAutoCompSelection )
        hasOptionsChanged |= machine.getMachineLocation().setOptions( insideCompValue, qavalue );
    }
    else
    {
      machine.getMachineLocation().restoreOptions( machine );
      // For an outside machine, only the setOptions result decides whether anything changed.
      hasOptionsChanged = machine.getMachineLocation().setOptions( outsideCompValue, qavalue );
    }
    
    if( hasOptionsChanged )
    {
      System.out.println("(((((((((( Machine options have changed" );
      machine.setNeedToSaveValues( true );
      // Passes the submitted SMPP sender and receiver flags, whichever placement the machine has.
      updateSmppVersionForActiveDeployment( outsideCompValue[3], outsideCompValue[4] );
    }

    machine.setFTPUser( getStringParam( P_FTPUSER ) );
    String newPass = getStringParam( P_FTPPASS );
    // A blank or all-space entry, e.g. "   ", trims to length 0, so the cached ftppass is kept
    // instead.
    if( newPass.trim().length() > 0 )
    {
      machine.setFTPPass( newPass );
    }
    else
    {
      machine.setFTPPass( ftppass );
    }
    machine.setHomeDir( getStringParam( P_HOMEDIR ) );
    machine.setUseDefaultEnv( getBoolParam( P_USEDEPLOY ) );
  }

  /**
   * Rejects a manual inside selection that picks a component already chosen by another manually
   * configured inside machine in the same deployment.
   */
  private void validateDeploymentConstraints( final boolean[] insideComponents,
                                              final boolean[] outsideComponents, 
                                              final boolean[] qaComponents )
  {
    // simple check that two inside machines cannot 
    // share the same component except component EventListenerObject
    if( inside && !insideAutoCompSelection )
    {
      // Uses the cached inside and auto-selection flags, which at this point come from the
      // submitted form.
      final Deployment deploy = machine.getDeployment();
      // The array holds this machine only when it is already saved; a new machine passes a null
      // entry.
      final VArray otherMachines = deploy.getMachines().findMachines( inside, 
        new Machine[]{ !machine.isNewObject() ? machine : null } );

      // counters[c] counts the other manual machines whose option c is true; machines using auto
      // selection are ignored.
      final int[] counters = new int[insideComponents.length];
      for( Machine m : (java.util.List<Machine>) otherMachines.toList() )
      {
        if( !m.isAutoComponentSelection() )
          for( int c = 0; c < counters.length; counters[c] += m.getMachineLocation().getOptions()[c++] ? 1 : 0 );
      }
      
      // note option 0 (first one in insideCompValue) is EL and we skip checking it
      for( int comp = 0; comp < insideComponents.length; comp++ )
      {
        // For example, if one other manual machine has option 2 set and the submission also sets
        // it, the error names InsideCompNames[2].
        if( comp != 0 && insideComponents[comp] && counters[comp] > 0 )
          throw new BusinessObjectException(
            I18n.get("business.object.exception.cannotSelectComponent", 
                  loc, new Object[]{ InsideCompNames[comp] }));
      }
    }
  }

  /**
   * Forces a refresh of SMPP data by bumping the data update version and stamping the SMPP tables,
   * all in one transaction.
   */
  private void updateSmppVersionForActiveDeployment( final boolean smppSenderEnabled, 
                                                     final boolean smppReceiverEnabled )
  {
    // this only does it when deployment is active and the machine
    // has an smpp component enabled.
    if( machine.getDeployment().getStatus() != 2 )
      return;
    
    if( !smppSenderEnabled && !smppReceiverEnabled )
      return;

    // bump the data update version and touch the smpp tables so the
    // smpp data file gets refreshed; failures are only logged.
  
    TransactionManager tm = Database.getDB().getTransactionManager();
    PreparedStatement ps  = null;
    PreparedStatement ps2 = null;
    PreparedStatement ps3 = null;
    
    try
    {
      DataUpdateVerTable.getInstance();
      // Row 1 of the data update version table is incremented by one and flagged as not yet
      // updated before the SMPP tables are touched.
      DataUpdateVerRow row = DataUpdateVerTable.getRow( 1 );
      Debug.QA.println("get the row of data_update_version" +
                        row.getDataVersion());
      row.setDataVersion( row.getDataVersion() + 1 );
      row.setUpdated( false );
      Debug.QA.println("set the row of data_update_version " + 
                        row.getDataVersion());
      row.update( tm );

      ps = updateTableToRefreshSmppDatFile( "SMPP_SERVER_MASTER", tm );
      ps2 = updateTableToRefreshSmppDatFile( "SMPP_SENDER_MASTER", tm );
      ps3 = updateTableToRefreshSmppDatFile( "SMPP_SERVER_TLV", tm );
      // The commit is reached only if the version row and all three table updates succeed; on
      // SQLException nothing is committed.
      tm.commit();
    }
    catch( SQLException ex )
    {
      Errors.println("Could not update smpp version or smpp server update_datetime: " + ex.getMessage() );
      return;  // tm will be closed anyway in finally
    }
    finally
    {
      // Any statement created before a failure is still non-null here and gets closed; a close
      // failure is logged and tm is still closed.
      try
      {
        if( ps != null )
          ps.close();
        if( ps2 != null )
          ps2.close();
        if( ps3 != null )
          ps3.close();
      }
      catch( SQLException e )
      {
        Errors.println("Could not close prepared statement " + e.getMessage() );
      }
      tm.close();
    }   
  }

  /**
   * Sets UPDATE_DATETIME on every row of the named table to the current date and returns the open
   * statement for the caller to close.
   */
  private PreparedStatement updateTableToRefreshSmppDatFile( final String tableName,
                                                             final TransactionManager tm )
    throws SQLException
  {
    // The table name is concatenated into the SQL; the only callers pass fixed table names.
    String sql = "update " + tableName + " set UPDATE_DATETIME = ?";
    VArray params = new VArray();
    params.addElement( CRMTime.getCurrentDate() );
    PreparedStatement ps = tm.prepareStatement( sql, params );
    ps.executeUpdate();
    return ps;
  }

  /**
   * Applies only to deployments of status 2, and reads raw checkbox states for eventListener,
   * mailSender, mailReceiver and tracker.
   */
  private void validateMachine()
  {
    if( machine.getDeployment().getStatus() != 2 )
      return;

    boolean[] arrDisableComponents = new boolean[] {
                                                    getBoolParam( MachineDefinePage.P_EL ),
                                                    getBoolParam( MachineDefinePage.P_MS ),
                                                    getBoolParam( MachineDefinePage.P_MR ),
                                                    getBoolParam( MachineDefinePage.P_TR )
                                                   };

    // while the deployment is not flushed, none of these components
    // (eventlistenerobject, pop senders/receivers, smtp tracker) may be set
    if( SystemSync.getFlushStatus( machine.getDeployment().getID() ) != 0 )
      for( boolean disable : arrDisableComponents )
        if( disable )
          throw new BusinessObjectException(
            I18n.get("business.object.exception.flushMustBeCompleted", Localizer.getBrowserLocale() ) );
  }

  /**
   * Handles in-page events that redisplay the form without saving the machine's form values.
   */
  public void processEvent( UIEvent ev )
  {
    // Caching first keeps every other field at its submitted value across the round trip.
    cacheValues();
    switch ( ev.getParam1AsInt() )
    {
      case E_INSIDE:
        if( getBoolParam( P_INSIDE ) )
        {
          inside = true;
        }
        else
        {
          inside = false;
        }
        break;
      case E_USEDEPLOY:
        // Overwrites the FTP fields that cacheValues just loaded with the default-environment or
        // machine values.
        if( getBoolParam( P_USEDEPLOY ) )
          setDeployEnv();
        else
          unSetDeployEnv();
        break;
      case E_DELVMS:
        // Acts on the machine's VMs directly, not on any cached field.
        machine.getVms().delete();
        break;
      case E_INSIDE_AUTO_COMP:
        insideAutoCompSelection = getBoolParam( P_INSIDE_AUTO_COMP );
        break; 
      default :
        break;
    }
  }

  /**
   * Stores raw checkbox states with no inversion; setValues does the inversion itself.
   */
  private void cacheValues()
  {

    name = getStringParam( "name" );
    selectOS = getIntParam( P_OS );
    numOfCPU = getIntParam( P_NUMOFCPU );
    cpuSpeed = getIntParam( P_CPUSPEED );
    inside = getBoolParam( P_INSIDE );
    qavalue[0] = getBoolParam( P_VC );
    
    insideAutoCompSelection = getBoolParam( P_INSIDE_AUTO_COMP );

    insidevalue[0] = getBoolParam( P_EL );
    insidevalue[1] = getBoolParam( P_PR );
    insidevalue[2] = getBoolParam( P_CM );
    insidevalue[3] = getBoolParam( P_MP );
    insidevalue[4] = getBoolParam( P_SM );
    insidevalue[5] = getBoolParam( P_DM );
    insidevalue[6] = getBoolParam( P_MA );

    outsidevalue[0] = getBoolParam( P_MS );
    outsidevalue[1] = getBoolParam( P_MR );
    outsidevalue[2] = getBoolParam( P_TR );
    outsidevalue[3] = getBoolParam( P_SS );
    outsidevalue[4] = getBoolParam( P_SR );

    System.out.println( "In Cache Values = " + "outsidevalue[0] = "
        + outsidevalue[0] + "\n" + "outsidevalue[1] = " + outsidevalue[1]
        + "\n" + "outsidevalue[2] = " + outsidevalue[2] + "\n"
        + "outsidevalue[3] = " + outsidevalue[3] + "\n" + "outsidevalue[4] = "
        + outsidevalue[4] );
    ftpuser = getStringParam( P_FTPUSER );
    String tmp = getStringParam( P_FTPPASS );
    // The password field is rendered as blanks, so only a non-blank submission replaces the kept
    // password.
    if( tmp.trim().length() > 0 )
      ftppass = tmp;
    homedir = getStringParam( P_HOMEDIR );
  }

  /**
   * Also called from the constructor, where it fills the FTP fields from the deployment default
   * environment.
   */
  private void setDeployEnv()
  {
    ftpuser = machine.getDefaultEnv().getFTPUser();
    ftppass = machine.getDefaultEnv().getFTPPass();
    homedir = machine.getDefaultEnv().getHomeDir();
    useDeployEnv = true;
  }

  /**
   * Restores the FTP fields from the machine's own stored values.
   */
  private void unSetDeployEnv()
  {
    ftpuser = machine.getFTPUser();
    ftppass = machine.getFTPPass();
    homedir = machine.getHomeDir();
    useDeployEnv = false;
  }

  public String getHtmlName()
  {

    // Passing false leaves only the page read-only state and installation to decide READONLY.
    return appendReadonlyAttribute( getHtmlNameValue( "name", name, false ) );
  }

  public HtmlSelect getHtmlOsSelect()
  {
    if( OSSelect == null )
    {
      OSSelect = new HtmlSelect();

      // Option values 0 to 4 are the OS type codes that selectOS holds and that setValues stores
      // with setOsType.
      OSSelect.addElement( I18n.get("admin.deploy.label.os.any", loc), 0);
      OSSelect.addElement( I18n.get("admin.deploy.label.os.windows", loc), 1);
      OSSelect.addElement( I18n.get("admin.deploy.label.os.solaris", loc), 2);
      OSSelect.addElement( I18n.get("admin.deploy.label.os.aix", loc), 3);
      OSSelect.addElement( I18n.get("admin.deploy.label.os.linux", loc), 4);
    }
    OSSelect.setSelectedValue( selectOS );
    return OSSelect;
  }

  public String getHtmlNumberOfCPU()
  {
    return getHtmlNameValue( P_NUMOFCPU, "" + numOfCPU );
  }

  public String getHtmlCPUSpeed()
  {
    return getHtmlNameValue( P_CPUSPEED, "" + cpuSpeed );
  }

  public String getHtmlInside()
  {
    boolean checked = inside;
    boolean disabled = machine.isReadOnly();
    // The placement checkbox is disabled when the machine is read-only.
    return getHtmlNameValue( P_INSIDE, 1, checked, disabled );
  }

  public String getHtmlInsideAutoCompSelection()
  {
    boolean checked = insideAutoCompSelection;
    boolean disabled = machine.isReadOnly();
    return getHtmlNameValue( P_INSIDE_AUTO_COMP, 1, checked, disabled );
  }
  
  public String getHtmlDMZTable( String cssRowClass )
  {
    StringBuffer buffer = new StringBuffer();

    // The virtual-customer table appears only in verbose QA mode, and not for an inside machine
    // using auto selection.
    if( Debug.QA.verbose )
      if( !inside || !insideAutoCompSelection ) // inside && auto comp selection disables virtual customer
      buffer.append( TableFactory.getInstance().getTable( QAComp, QACompLable, qavalue, cssRowClass ) );

    if( inside )
    {
      System.out.println("******************* Inside getHtmlDMZTable insidevalue[0] = " + insidevalue[0] );
      if( !insideAutoCompSelection )
        buffer.append( TableFactory.getInstance().getTable( InsideComp, InsideCompLabel, insidevalue, cssRowClass ) );
    }
    else
    {
      System.out.println("******************* Inside getHtmlDMZTable");
        // Outside machines always get the full five-component table, whatever the auto-selection
        // flag is.
        buffer.append( TableFactory.getInstance().getTable( OutsideComp, OutsideCompLable, outsidevalue, cssRowClass ) );
    }
    return buffer.toString();
  }

  public String getDebugInfo()
  {
    // Returns an empty string unless verbose CE debugging is on; otherwise it returns a table row
    // linking to the VM debug page.
    if( Debug.CE.verbose )
    {
      StringBuffer buffer = new StringBuffer();
      buffer.append( "<tr class=InputData height=20> \n" );
      buffer.append( "<td  colspan=2> \n" );
      buffer.append( "<a href=\"javascript:fireKCEvent('com.soltedex.connect.gui.lib.GoNoUpdateEvent','vmDebug.jsp','null')\">" );
      buffer.append( I18n.get("admin.deploy.label.debug", loc) + "</A></td>\n" );
      return buffer.toString();
    }
    return "";
  }

  public String getHtmlUseDeploy()
  {
    return appendReadonlyAttribute( getHtmlNameValue( P_USEDEPLOY, 1, useDeployEnv, false ) );
  }

  public String getHtmlOsName()
  {
    return appendReadonlyAttribute( getHtmlName( P_OS ) );
  }

  private String appendReadonlyAttribute( String htmlName )
  {
    String appendAttribute = " READONLY";

    // The contains check stops a second READONLY when getHtmlNameValue has already added one; e.g.
    // "name='homeDir' READONLY" is returned unchanged.
    if( isMachineInstalled() && !htmlName.contains( appendAttribute ) )
      htmlName += appendAttribute;

    return htmlName;
  }

  public String getHtmlFTPUser()
  {
    return appendReadonlyAttribute( getHtmlNameValue( P_FTPUSER, ftpuser, useDeployEnv ) );
  }

  public String getHtmlFTPPass()
  {
    // Always renders eight spaces, never the stored password; submitting them back keeps the old
    // password because they trim to empty.
    return appendReadonlyAttribute( getHtmlNameValue( P_FTPPASS, "        ", useDeployEnv ) );
  }

  public String getHtmlHomeDir()
  {
    return appendReadonlyAttribute( getHtmlNameValue( P_HOMEDIR, homedir, useDeployEnv ) );
  }

  /**
   * A null value omits the value attribute; READONLY is added when the caller asks for it or the
   * whole page is read-only.
   */
  protected String getHtmlNameValue( String name, String value, boolean disabled )
  {
    String ret = "name='" + name + "'";
    if( value != null )
      ret += " value='" + escapeAttributeValue( value ) + "'";
    if( disabled || this.isPageReadOnly() )
      ret += " READONLY";

    return ret;
  }

  /**
   * Called only with non-null values, because getHtmlNameValue checks for null first.
   */
  private static String escapeAttributeValue( String value )
  {
    // Each of &, <, >, " and ' becomes its entity. For example, a'b becomes a&#39;b.
    StringBuilder sb = new StringBuilder( value.length() );
    for( int i = 0; i < value.length(); i++ )
    {
      char c = value.charAt( i );
      switch ( c )
      {
        case '&': sb.append( "&amp;" ); break;
        case '<': sb.append( "&lt;" ); break;
        case '>': sb.append( "&gt;" ); break;
        case '"': sb.append( "&quot;" ); break;
        case '\'': sb.append( "&#39;" ); break;
        default : sb.append( c ); break;
      }
    }
    return sb.toString();
  }

  /**
   * @return true if the machine has already been installed on the VM's else false
   */
  public boolean isMachineInstalled()
  {
    // A missing machine or a missing current status counts as not installed.
    if( machine == null || machine.getCurrentStatus() == null )
      return false;

    return machine.getCurrentStatus().myStatus() == 3;
  }

  public boolean isInside()
  {
    // Returns the page's cached flag, which follows the latest submission rather than the stored
    // machine.
    return inside;
  }
}
