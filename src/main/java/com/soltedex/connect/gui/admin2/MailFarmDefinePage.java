/*
 * Edits the MailFarm held as the navigator's selected object. setValues copies the submitted name,
 * server list and TLS flag onto it, and alertMessage turns the validation codes it throws into
 * localized alerts that keep the user on the page. Before the name is set, it is checked against
 * every stored mail farm row plus the default row, skipping the farm being edited.
 * convertTextAreaString turns the multi-line server list text into one semicolon-separated string,
 * and getTextAreaString reverses this for display.
 */
package com.soltedex.connect.gui.admin2;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BadValueException;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.admin.MailFarm;
import com.soltedex.connect.common.db.MailFarmRow;
import com.soltedex.connect.common.db.MailFarmTable;
import com.soltedex.connect.common.db.MasterDataRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.ListPage;
import com.soltedex.connect.gui.lib.OKCancelPage;
import com.soltedex.connect.gui.lib.UIEvent;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

/**
 * Define page for a mailfarm.
 *
 */
public class MailFarmDefinePage extends ListPage implements OKCancelPage {

  MailFarm mailfarm;
  /**
   * Kept from the last setValues call so the duplicate-name alert can include the rejected name.
   */
  private String _mMailFarmName = null;
  /**
   * Exception message codes, matched by string equality in alertMessage, where EMPTY_SERVERLIST
   * and INVALID_MAILFARM are also handled.
   */
  private static final String MAILFARM_SAME_NAME = "MAILFARM_SAME_NAME";
  private static final String MAILFARM_SAME_NAME_DELETED =
    "MAILFARM_SAME_NAME_DELETED";
  public static final String SERVERLIST = "serverlist";
  private static final String EMPTY_SERVERLIST = "EMPTY_SERVERLIST";
  public static final String INVALID_MAILFARM = "INVALID_MAILFARM";
  public static final String P_TLS_CAPABLE = "tlscapable";
  /**
   * Value of the TLS checkbox; getBoolParam(P_TLS_CAPABLE, false) treats an unchecked, absent box
   * as false.
   */
  public static final String P_TLS_CAPABLE_VALUE = "1";

  private boolean _mNewObject = true;
  /**
   * Constructor
   *
   */
  public MailFarmDefinePage(AdminNavigator navigator, HttpServletRequest request)
    {
    super(navigator,request);
    mailfarm = (MailFarm)navigator.getSelectedObject();
    Debug.CE.println("mailfarm getSelected object ::" + mailfarm);
    setObject(mailfarm);
  }

  /**
   *  required by setting values
   *
   */
  @Override
  protected void setValues() throws BusinessObjectException {
    String mailFarmName = getStringParam("name");
    String serverList = getStringParam(SERVERLIST);
    if (mailFarmName != null) {
      _mMailFarmName = mailFarmName;
      VArray vMailFarmNames =
        com.soltedex.connect.common.db.MailFarmTable.getInstance().getRows();
      // The default row is appended so that no farm can take the default farm's name either.
      vMailFarmNames.addElement(
        com.soltedex.connect.common.db.MailFarmTable.getInstance().getRow(MailFarmRow.DEFAULT));

      int nStatusCode;
      MailFarmRow row = null;
      for (int i = 0; i < vMailFarmNames.size(); ++i) {
        row = (MailFarmRow) vMailFarmNames.elementAt(i);
        // Skipping the row with the edited farm's own ID lets the farm be saved again under its
        // current name.
        if (row.getID() != mailfarm.getID()) {
           String sName = row.getName();
           // Both names are trimmed before comparing, so " Farm1 " clashes with "Farm1"; the
           // comparison is case-sensitive.
           if (sName != null && mailFarmName.trim().equals(sName.trim())) {
             nStatusCode =
               ((MailFarmRow)vMailFarmNames.elementAt(i))
                 .getStatus();
             // A name held by a deleted farm throws a separate code, so the alert can say the
             // clash is with a deleted entry.
             if (nStatusCode == MasterDataRow.STATUS_DELETED) {
                throw new BusinessObjectException(
                   MAILFARM_SAME_NAME_DELETED);
             }
             else // not deleted
             {
                 throw new BusinessObjectException(
                    MAILFARM_SAME_NAME);
             }
          }
        }
      }
    }
    // The name is set before the server list is parsed, so if parsing throws, the new name is
    // already on the object.
    mailfarm.setName(mailFarmName);
    mailfarm.setServerList(convertTextAreaString());
    mailfarm.setTLSCapable(getBoolParam(P_TLS_CAPABLE, false));
  }

  /**
   * Returns the mailfarm name
   *
   */
  public String getHtmlMailFarmName() {
    return getHtmlNameValue("name", mailfarm.getName());
  }

  /**
  * Returns serverlist in text area string
  */
  public String getTextAreaString() {
    String text = "";
    text = MailFarm.arrayToString(mailfarm.getServerList(), "\n");
    return text;
  }

  /**
   * Shows the alerts for mailfarm validation errors and returns false;
   * other errors are passed to the superclass
   */
  @Override
  protected boolean alertMessage(UIEvent ev, Exception ex) {
    // Each recognised code raises an alert and returns false; any other exception goes to the
    // superclass, which decides the outcome.
    if (ex
      .getMessage()
      .equals(MAILFARM_SAME_NAME)
      || ex.getMessage().equals(MAILFARM_SAME_NAME_DELETED)) {
      String sAlertStr =
        I18n.get(
          "admin.configuration.mailfarm.define.add.constraint.prefix",
          loc,
          _mMailFarmName);
      if (ex.getMessage().equals(MAILFARM_SAME_NAME_DELETED)) {
        sAlertStr =
          sAlertStr
            + " "
            + I18n.get(
              "admin.configuration.mailfarm.define.add.constraint.same.deleted",
              loc);
      }
      else {
        sAlertStr =
          sAlertStr + " "
            + I18n.get(
              "admin.configuration.mailfarm.define.add.constraint.same",
              loc);
      }
      ev.alertAndStay(sAlertStr);
      return false;
    }
    else if (ex.getMessage().equals(EMPTY_SERVERLIST))
    {
      ev.alertAndStay(
                I18n.get(
                    "admin.configuration.mailfarm.define.add.constraint.empty",
                    loc));
      return false;
    }
    else if (ex.getMessage().equals(INVALID_MAILFARM))
    {
      ev.alertAndStay(
                I18n.get(
                    "admin.configuration.mailfarm.define.add.constraint.invalid",
                    loc));
      return false;

    }
    else
      return super.alertMessage(ev, ex);
  }

  /**
   * Example: input "  mx1\r\n\r\nmx2  \n" trims to "mx1\r\n\r\nmx2", the tokenizer skips the empty
   * pieces between line breaks, and the result is "mx1;mx2".
   */
  public String convertTextAreaString() throws BadValueException {

    String stringVal = null;
    StringBuffer sb = new StringBuffer();
    if (!getStringParam (SERVERLIST).equals("")) {
      stringVal = (getStringParam (SERVERLIST)).trim(); //throws exception if semicolon is there
      // A semicolon is rejected because it is the separator used in the joined value.
      if (stringVal.indexOf(';') != -1 ) {
                throw new BadValueException (
                I18n.get("admin.configuration.mailfarm.define.add.constraint.semicolon",
                    loc));
      }
    }
    else {
        // Empty text throws the EMPTY_SERVERLIST code, which alertMessage maps to its own alert.
        throw new BusinessObjectException(EMPTY_SERVERLIST);
    }

    StringTokenizer values = new StringTokenizer(stringVal, "\n\r");
    if (values.hasMoreTokens()) {
      sb.append(values.nextToken().trim()) ;
    }
    // A line holding only spaces becomes an empty entry, so "a\n  \nb" yields "a;;b".
    while (values.hasMoreTokens()) {
      sb.append(";").append(values.nextToken().trim());
    }
    return sb.toString();
  }

  public String getTLSCapableCheckbox() {
    boolean disabled = false;
    String val = P_TLS_CAPABLE_VALUE;
    boolean checked;
    if (mailfarm.isTLSCapable())
      checked=true;
    else
      checked=false;

    // The checkbox is never disabled, and its checked state follows the stored TLS flag.
    return getHtmlNameValue("tlscapable",val,checked,disabled);
  }
}
