/*
 * Wraps one conversation row as a business object: most getters and setters pass straight through
 * to ConversationRow, while the campaign list and the audience count are built on first use and
 * kept in fields. Forward addresses are stored in the row as one comma-joined string and split
 * back into a VArray when read. Deletion first checks that no non-expired campaign uses the
 * conversation; a conversation that still has campaigns is only given a termination date, and only
 * one with no campaigns is removed through the superclass. The class also builds department
 * selects from the user's department access and looks up campaigns of fixed types for this
 * conversation.
 */
package com.soltedex.connect.common.bl.conversation;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectNotCreatedException;
import com.soltedex.connect.common.bl.MasterBusinessObject;
import com.soltedex.connect.common.bl.admin.MailFarm;
import com.soltedex.connect.common.bl.tq.AudienceCount;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.CampaignTable;
import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.ConversationRow;
import com.soltedex.connect.common.db.ConversationTable;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.DepartmentRow;
import com.soltedex.connect.common.db.DepartmentTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.gui.html.DBSelect;
import com.soltedex.connect.gui.html.HtmlSelect;

import java.util.Date;
import java.util.StringTokenizer;

/**
 * Business Layer representation of a conversation
 */
public class Conversation extends MasterBusinessObject {

  /**
   * Built on the first getCampaigns call and registered as a dependent object, then reused by
   * canDelete, delete and getHtmlDepartment.
   */
  private CampaignList campaignList = null;

  /**
   * Created by getAudienceCount on first need and shared by getCount, getCountDate, calculate and
   * isCalculated.
   */
  private AudienceCount audience = null;

  /***************************************************************************
   *************                 Constructors                  ***************
   **************************************************************************/

  public Conversation(long ID) throws BusinessObjectNotCreatedException {
    // Loads an existing conversation by ID from ConversationTable; the exception is how the caller
    // learns it could not be built.
    super(ID, ConversationTable.getInstance());
  }

  public Conversation(ConversationRow dataRow) {
    super(dataRow);
  }

  public Conversation() {
    // Starts a new conversation bound to the conversation table that has not been saved yet.
    super(ConversationTable.getInstance());
  }

  public ConversationRow getConversationRow() {
    return (ConversationRow)getDataRow();
  }

  public CampaignList getCampaigns() {
    // The first call creates the list and adds it to the dependent list, so the superclass handles
    // it along with this object; later calls return the same instance.
    if (campaignList == null) {
      campaignList = new CampaignList(this);
      addToDependentList(campaignList);
    }
    return campaignList;
  }
  
  /****************************************************************************** 
   * @see com.soltedex.connect.common.bl.BusinessObject#canDelete()
   ******************************************************************************/
  private boolean canDeleteConversation = true;

  @Override
  public boolean canDelete() {
    // Once a check has answered false, the flag stays false and later calls return false without
    // looking at the campaigns again.
    if (!canDeleteConversation) { return false; }
    CampaignList clist = getCampaigns();
    while (clist.hasMoreElements()) {
      Campaign camp = clist.nextElement();
      // A single campaign that is not expired is enough to block deletion.
      if (!camp.isExpired()) {
        canDeleteConversation = false;
        return false;
      }
    }
    
    // With no blocking campaign, the superclass check decides, and its answer is stored in the
    // flag for later calls.
    canDeleteConversation = super.canDelete(); 
    return canDeleteConversation;
  }

  /****************************************************************************** 
  * @see com.soltedex.connect.common.bl.BusinessObject#delete(com.soltedex.connect.common.db.TransactionManager)
  ******************************************************************************/
  @Override
  public void delete(TransactionManager tm) {
    // Asserts the canDelete rule, so delete is meant to be called only after canDelete has
    // returned true.
    Debug.kcassert(canDelete(), "Can't delete conversation. It is used by one or more non expired campaigns");
    // Only a conversation without campaigns loses its row. Otherwise it gets a termination date,
    // which makes ConversationList leave it out while its campaigns keep their reference to it.
    if (getCampaigns().size() == 0) {
      super.delete(tm);
    } else { //campaign for conversation may contain responses
      getConversationRow().setTerminationDate();
      getConversationRow().update(tm);
    }
  }

  public void setForwardAddress(VArray addresses) {
    String str = null;
    if (addresses != null) {
      // Joins the entries with commas, for example ["a", "b", "c"] becomes "a,b,c"; a null or
      // empty array leaves str null, and null is stored.
      for (int i = 0; i < addresses.size(); i++) {
        if (str == null) {
          str = (String)addresses.elementAt(i);
        } else {
          str = str + "," + addresses.elementAt(i);
        }
      }
    }
    getConversationRow().setForwardAddress(str);
  }

  public VArray getForwardAddress() {
    VArray list = new VArray();
    String addresses = getConversationRow().getForwardAddresses();
    if (addresses != null) {
      // StringTokenizer skips empty tokens, so "a,,b" gives two entries, and a null column gives
      // an empty list rather than null.
      StringTokenizer tk = new StringTokenizer(addresses, ",");
      while (tk.hasMoreTokens()) {
        list.addElement(tk.nextToken());
      }
    }

    return list;
  }

  public void setDefaultURL(String url) {
    getConversationRow().setDefaultURL(url);
  }

  public String getDefaultURL() {
    return getConversationRow().getDefaultURL();
  }

  public String getReceiverName() {
    return getConversationRow().getReceiverName();
  }

  public void setReceiverName(String name) {
    getConversationRow().setReceiverName(name);
  }

  public long getRecvDomainID() {
    return getConversationRow().getRecvDomainID();
  }

  public void setRecvDomainID(long id) {
    getConversationRow().setRecvDomainID(id);
  }

  public String getTrackerDomain() {
    return getConversationRow().getTrackerDomain();
  }

  public void setTrackerDomain(String domain) {
    getConversationRow().setTrackerDomain(domain);
  }

  /****************************************************************************** 
   * @return the audience.
   ******************************************************************************/
  public AudienceCount getAudienceCount() {
    if (audience == null) {
      audience = new AudienceCount(this);
    }
    return audience;
  }

  public long getCount() {
    // Assigning the result of getAudienceCount only makes sure the cached count exists before it
    // is used; the same holds in getCountDate, calculate and isCalculated.
    audience = getAudienceCount();
    return audience.getCount();
  }

  public Date getCountDate() {
    audience = getAudienceCount();
    return audience.getCountDate();
  }

  public void calculate() {
    audience = getAudienceCount();
    audience.calculate();
  }

  public boolean isDblPermissions() {
    return getConversationRow().isDblPermissions();
  }

  public void setDblPermissions(boolean flag) {
    getConversationRow().setDblPermissions(flag);
  }

  private void resetAudienceCount() {
    if (audience == null) {
      getAudienceCount();
    }
    // Creating the count first means delete always runs on an object; clearing the field
    // afterwards makes the next access build a fresh AudienceCount.
    audience.delete();
    audience = null;
  }

  public SubscribeCampaign getSubscribeCampaign() {
    // Finds this conversation's campaign row of type 5; with no such row the method returns null
    // instead of a campaign.
    CampaignRow campRow = CampaignTable.getInstance().getRowByType(getConversationRow(), 5);
    if (campRow == null) { return null; }

    return new SubscribeCampaign(campRow);
  }

  public UnsubscribeCampaign getUnsubscribeCampaign() {
    // Same lookup as getSubscribeCampaign but for campaign type 6, again returning null when no
    // row exists.
    CampaignRow campRow = CampaignTable.getInstance().getRowByType(getConversationRow(), 6);
    if (campRow == null) { return null; }

    return new UnsubscribeCampaign(campRow);
  }

  public boolean isCalculated() {
    audience = getAudienceCount();
    // Only a calculate status of 0 counts as calculated; any other value returns false.
    if (audience.getCalculateStatus() == 0) { return true; }
    return false;
  }

  public long getDepartmentID() {
    return getConversationRow().getDepartmentID();
  }

  public void setDepartmentID(long departmentID) {
    getConversationRow().setDepartmentID(departmentID);
  }

  /***************************************************************************
   * get department name for conversation
   ***************************************************************************/
  public String getDepartmentName() {
    // Reads the name through the row's department, which is used without a null check.
    return getConversationRow().getDepartment().getName();
  }

  /***********************************************************************************
   * @deprecated Retrieve the departments a user has access to.
   **********************************************************************************/
  @Deprecated
  public HtmlSelect getHtmlDepartment() {
    HtmlSelect departmentSelect = null;
    UserRow user = getUser();
    CompanyRow company = user.getCompany();

    // Once campaigns reference the conversation, the select holds only the current department, so
    // it can't be changed.
    if (getCampaigns().size() > 0) {
      //user can not change department of conversation if it is referenced by campaign
      departmentSelect = new HtmlSelect();
      departmentSelect.addElement(getConversationRow().getDepartment().getName(), getConversationRow().getDepartmentID());
    } else {
      DataRowArray departments = null;
      // Users with access to all departments get every department of their company; other users
      // get only the departments assigned to them.
      if (user.hasAccessToAllDepartments()) {
        departments = DepartmentTable.getInstance().getRows(company);
      } else {
        departments = DepartmentTable.getInstance().getRowsByUser(user);
      }

      // More than one department, or all-department access, gives a real dropdown with a "--
      // Select --" placeholder whose value is -1.
      if (departments.size() > 1 || user.hasAccessToAllDepartments()) {
        //More than one available department
        departmentSelect = new DBSelect(departments);
        departmentSelect.addElement("-- Select --", -1L);
        // A new conversation whose department ID is still -1 or 0 shows the placeholder selected;
        // any other case preselects the stored department.
        if (isNewObject() && (getDepartmentID() == -1 || getDepartmentID() == 0)) {
          //force the "select" to be selected for a new Conversation
          departmentSelect.setSelectedValue(-1L);
        } else {
          departmentSelect.setSelectedValue(getDepartmentID());
        }
      } else if (departments.size() == 1) {
        departmentSelect = new HtmlSelect();
        DepartmentRow departmentRow = (DepartmentRow)departments.elementAt(0);
        departmentSelect.addElement(departmentRow.getName(), departmentRow.getID());
      } else {
        // With no departments at all, the placeholder is the only option.
        departmentSelect = new HtmlSelect();
        departmentSelect.addElement("-- Select --", -1L);
      }
    }

    return departmentSelect;
  }

  /***********************************************************************************
   * @param campaign 
   * @deprecated 
   **********************************************************************************/
  @Deprecated
  public HtmlSelect getHtmlDepartment(Campaign campaign) {
    HtmlSelect departmentSelect = null;
    departmentSelect = new HtmlSelect();
    // Uses the campaign's department rather than the conversation's, as one fixed option.
    DepartmentRow departmentRow = (DepartmentRow)DepartmentTable.getInstance().getRow(campaign.getDepartmentID());
    departmentSelect.addElement(departmentRow.getName(), campaign.getDepartmentID());

    return departmentSelect;
  }

  public void setMailFarmID(long mailfarmID) {
    getConversationRow().setMailFarmID(mailfarmID);
  }

  public long getMailFarmID() {
    return getConversationRow().getMailFarmID();
  }

  public MailFarm getMailFarm() {
    long mailfarmID = getMailFarmID();
    // A mail farm ID of 0 means none and gives null; any other ID builds a new MailFarm object on
    // each call.
    if (mailfarmID == 0) { return null; }
    return new MailFarm(mailfarmID);
  }

  public boolean isSigningEnabled() {
    return getConversationRow().isSignEmails();
  }

  public void setSigningEnabled(boolean sign) {
    getConversationRow().setSignEmails(sign);
  }
  
  /**
   * @return the name cut to at most 140 characters, or null if there is no name
   */
  public String getShortName() {
    String name = getName();    
    if (name != null) {
    	// For example, a 200-character name gives its first 140 characters, and a 50-character
    	// name is returned unchanged.
    	name = name.substring(0, Math.min(name.length(), 140));      
    }
    return name;
  }
}
