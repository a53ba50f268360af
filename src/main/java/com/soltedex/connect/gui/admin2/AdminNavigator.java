/*
 * Navigator for the admin section that holds the state its pages store and read: the business
 * objects being worked on (system parameter, campaign, SMPP server, sender list, TLV and
 * activation list, interaction list, message and body, machine logs, purge schedule, deployment)
 * plus a selected index, category and frequency indices, a quiet level and a company ID. Most
 * members are plain accessors that load and check nothing, so a getter returns null, 0 or the
 * empty quiet level until a page sets it. Instances come from the base class's lookup by class
 * name, and the default page is adminMain.jsp.
 */
package com.soltedex.connect.gui.admin2;

import com.solritra.common.lib.CRMString;
import com.soltedex.connect.common.bl.admin.PurgeSchedule;
import com.soltedex.connect.common.bl.admin.SmppSenderList;
import com.soltedex.connect.common.bl.admin.SmppServer;
import com.soltedex.connect.common.bl.admin.SmppServerList;
import com.soltedex.connect.common.bl.admin.SmppServerTLV;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.Interaction;
import com.soltedex.connect.common.bl.conversation.InteractionList;
import com.soltedex.connect.common.bl.conversation.MessageBody;
import com.soltedex.connect.common.bl.deploy.Deployment;
import com.soltedex.connect.common.bl.deploy.MachineLogList;
import com.soltedex.connect.common.bl.sysparam.SysParamBusinessObject;
import com.soltedex.connect.gui.lib.NewNavigator;

import javax.servlet.http.HttpServletRequest;

public class AdminNavigator extends NewNavigator {

  /**
   * Builds the admin entry URL with the base class's genKey value as the sessionKey query
   * parameter, giving admin.jsp?sessionKey=<key>.
   */
  public static String getHomePage() {
    return "admin.jsp?sessionKey=" + genKey();
  }

  /**
   * Looks the navigator up through the base class by this class's fully qualified name; the cast
   * relies on that lookup returning an AdminNavigator for this name.
   */
  public static AdminNavigator getInstance(HttpServletRequest request) {
    return (AdminNavigator) getInstance("com.soltedex.connect.gui.admin2.AdminNavigator", request);
  }

  /**
   * Exposed as getParameter and setParameter; null until a page sets it.
   */
  private SysParamBusinessObject sobject = null;
  /**
   * Public, so pages may write the category and frequency indices directly as well as through
   * setSelectedValues; both start at 0.
   */
  public int selectedCategoryIndex = 0;
  public int selectedFrequencyIndex = 0;
  public static final String DEFAULT_PAGE = "adminMain.jsp";
  private Campaign campaign = null;
  private SmppServer smppServer = null;
  private SmppSenderList smppSenderList = null;
  private SmppServerTLV smppServerTLV = null;
  private SmppServerList smppServerActivationList = null;
  private InteractionList interactionMessageList = null;
  private Interaction interactionMessage = null;
  private MessageBody body = null;
  private int selected = 0;
  private MachineLogList logList = null;
  private PurgeSchedule purgeManager = null;
  private Deployment deploy = null;
  /**
   * Starts as an empty string rather than null, so getQuietLevelCapitalized has a non-null value
   * to format until setQuietLevel changes it.
   */
  private String quietLevel = "";
  /**
   * Stays 0 until setCompanyId is called.
   */
  private int companyId = 0;

  public String getQuietLevel() {
    return quietLevel;
  }

  public void setQuietLevel(String quietLevel) {
    this.quietLevel = quietLevel;
  }

  public int getCompanyId() {
    return companyId;
  }

  public void setCompanyId(int companyId) {
    this.companyId = companyId;
  }

  public Deployment getDeploy() {
    return deploy;
  }

  public void setDeploy(Deployment deploy) {
    this.deploy = deploy;
  }

  public SysParamBusinessObject getParameter() {
    return sobject;
  }

  public void setParameter(SysParamBusinessObject obj) {
    sobject = obj;
  }

  public int getCategoryIndex() {
    return selectedCategoryIndex;
  }

  public int getFrequencyIndex() {
    return selectedFrequencyIndex;
  }

  /**
   * Stores a category and a frequency choice in one call; no range check is made on either index.
   */
  public void setSelectedValues(int category, int frequency) {
    selectedCategoryIndex = category;
    selectedFrequencyIndex = frequency;
  }

  public String getDefaultPage() { return DEFAULT_PAGE; }
  // navigation mode of the admin section
  public int currentNav() {
    return 4;
  }

  public Campaign getCampaign() {
    return campaign;
  }

  public void setCampaign(Campaign obj) {
    this.campaign = obj;
  }

  public Interaction getInteractionMessage() {
    return interactionMessage;
  }

  public void setInteractionMessage(Interaction inter) {
    this.interactionMessage = inter;
  }

  public InteractionList getMessageList() {
    return interactionMessageList;
  }

  public void setMessageList(InteractionList list) {
    this.interactionMessageList = list;
  }

  public MessageBody getMessageBodyLink() {
    return body;
  }

  public void setMessageBodyLink(MessageBody _bBody) {
    this.body = _bBody;
  }

  public MachineLogList getMachineLogList() {
    return logList;
  }

  public void setMachineLogList(MachineLogList list) {
    this.logList = list;
  }

  public int getSelected() {
    return selected;
  }

  public void setSelected(int number) {
    this.selected = number;
  }

  public SmppServer getSmppServer() {
    return smppServer;
  }

  public void setSmppServer(SmppServer obj) {
    this.smppServer = obj;
  }

  public SmppSenderList getSmppSenderList() {
    return smppSenderList;
  }

  public void setSmppSenderList(SmppSenderList list) {
    this.smppSenderList = list;
  }

  public SmppServerTLV getSmppServerTLV() {
    return smppServerTLV;
  }

  public void setSmppServerTLV(SmppServerTLV obj) {
    this.smppServerTLV = obj;
  }

  public SmppServerList getServerActivationList() {
    return smppServerActivationList;
  }

  public void setServerActivationList(SmppServerList list) {
    this.smppServerActivationList = list;
  }


  public PurgeSchedule getPurgeManager() {
    return purgeManager;
  }

  public void setPurgeManager(PurgeSchedule purgeManager) {
    this.purgeManager = purgeManager;
  }

  /**
   * Returns the CRMString.capWords form of quietLevel; the stored value is left as it was set.
   */
  public String getQuietLevelCapitalized() {
    return CRMString.capWords(quietLevel);
  }

}
