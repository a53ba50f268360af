/*
 * Turns an EventRequest DOM element into a request that can be validated and written to the
 * database. The constructor reads the id, resolves the company name to an id, takes the campaign
 * name and the optional archive flag, and turns each Customer and Event child into a KcXmlCustomer
 * or KcXmlEvent. save and process then look up the campaign by name within that company, reject it
 * when it is missing, expired or not event-triggered, and store customers before events through
 * the caller's TransactionManager. save also checks interactions and deployments, while process
 * returns the response of the last event.
 */
package com.soltedex.connect.common.net.xml.event;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.Numbers;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.EventCampaign;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.CampaignTable;
import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.CompanyTable;
import com.soltedex.connect.common.db.DeploymentRow;
import com.soltedex.connect.common.db.DeploymentTable;
import com.soltedex.connect.common.db.InteractionRow;
import com.soltedex.connect.common.db.InteractionTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.net.xml.KcXmlException;
import com.soltedex.connect.common.net.xml.KcXmlInvalidCampaignException;
import com.soltedex.connect.common.net.xml.KcXmlRequest;
import com.soltedex.connect.common.net.xml.KcXmlResponse;
import com.soltedex.connect.common.subscriptions.SubscriptionMgrException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Handles an event request from the <EventRequest> tag.
 */
public final class KcEventRequest
  implements KcXmlRequest
{
  /**
   * A non-blank Id attribute must yield a positive long; a missing or blank one is accepted.
   */
  private long requestId;
  private long companyId;
  private String campaignName;
  /**
   * Null until save or process looks it up by campaign name and company id.
   */
  private CampaignRow campaignRow;
  /**
   * After construction it holds at least one event whenever the element had a child list, because
   * a default event is added when no Event tag is seen.
   */
  private ArrayList<KcXmlEvent> eventDataCol = new ArrayList<KcXmlEvent>();
  private VArray customerData = new VArray();
  /**
   * Set by processElement when an Event child is parsed, and read once after the child loop.
   */
  private boolean eventTagExists = false;
  /**
   * Null means the archived attribute was absent or was neither true nor false. isArchived must
   * only be called when hasArchiveFlag returns true, because unboxing null throws
   * NullPointerException.
   */
  private Boolean isArchived = null;
  /**
   * Set by save from the interaction table. A paused interaction is recorded here but does not
   * stop the save.
   */
  public boolean isInteractionPaused = false;
  
  // ===========================================================
  // constructor
  // ===========================================================
  /**
   * Initializes the KcEventRequest from an DOM Element tag, where the tag is
   * built from the following format:
   *
   * <pre>
   * <EventRequest
   *               Id = id
   *               CompanyName = companyName
   *               CampaignName = campaignName
   *               {other campaign event parameters...}
   *               >
   *    <Event>
   *       {one or more event parameters...}
   *    </Event>
   *    <Customer>
   *       format from <Customer/> tag of Id request.
   *    </Customer>
   * </EventRequest>
   * </pre>
   *
   * @param aElement
   *          the DOM Element representing an Event Request.
   */
  protected KcEventRequest(Element aElement)
    throws KcXmlException
  {
    Debug.kcassert(aElement.getTagName().equals("EventRequest"));

    String idString = aElement.getAttribute("Id");
    this.requestId = Numbers.getLong(idString, 0);
    // Rejects a non-blank Id that yields zero or less, such as "-5" or "0"; a blank or missing Id
    // raises no error.
    if ((this.requestId <= 0) && (idString != null) && (idString.trim().length() > 0)) {
      throw new KcXmlException("Unique id " + idString + " should be a positive long!"); 
    }
    
    // The company must resolve through CompanyTable, so an unknown name fails here, before any
    // child element is parsed.
    String companyName = aElement.getAttribute("CompanyName");
    if (companyName == null || companyName.trim().length() == 0) {
      throw new KcXmlException("Event Request has no company name.");
    } else {  
      setCompanyName(companyName);
    }

    String campaignName = aElement.getAttribute("CampaignName");
    if (campaignName != null || campaignName.trim().length() == 0) {
      setCampaignName(campaignName);
    }
    
    String archiveFlag = aElement.getAttribute("archived");
    // Matched case-insensitively, so "TRUE" sets the flag; any value other than true or false
    // leaves it null.
    if ("true".equalsIgnoreCase(archiveFlag)) {
      isArchived = true;
    }
    if ("false".equalsIgnoreCase(archiveFlag)) {
      isArchived = false;
    }
    
    // Only element children are dispatched, so whitespace text and comments between tags are
    // skipped.
    NodeList children = aElement.getChildNodes();
    if (children != null) {
      int len = children.getLength();
      for (int i = 0; i < len; ++i) {
        Node node = children.item(i);
        if (node.getNodeType() == Node.ELEMENT_NODE) {
          processElement((Element) node);
        }
      }
      // A request with no Event tag still gets one event, built from a null element, so save and
      // process have an event to store.
      if (!eventTagExists){
        this.addEvent(new KcXmlEvent(null, this));
      }
    }
    
    // An empty CampaignName is rejected only here, after the company lookup and all child elements
    // have been parsed; MessageFormat fills {0} to give "CampaignName must be specified."
    if (this.campaignName.equals("")) {
      String errMsg = MessageFormat.format("{0} must be specified.", "CampaignName");
      throw new KcXmlException(errMsg);
    }
    
    
  }

  /**
   * Accepts only Customer and Event tags, and any other element name aborts construction with an
   * exception. Repeated Customer or Event tags are each appended in document order, and each parse
   * time is logged at the ELVV level.
   */
  void processElement(Element element)
  throws KcXmlException
  {
    String name = element.getTagName();

    if (name.equals("Customer"))
    {
      long startMillis = CRMTime.getCurrentMillis();
        setCustomer(new KcXmlCustomer(element, this));
        Debug.ELVV.println("EL_Timer: parent: EventRequest tag, child: Customer tag processed in (millis) "+(CRMTime.getCurrentMillis()-startMillis));
    }
    else if (name.equals("Event"))
    {
        eventTagExists = true;
        long startMillis = CRMTime.getCurrentMillis();
        addEvent(new KcXmlEvent(element, this));
        Debug.ELVV.println("EL_Timer: parent: EventRequest tag, child: Event tag processed in (millis) "+(CRMTime.getCurrentMillis()-startMillis));
    }
    else
    {
      throw new KcXmlException("Element " + name + " is unknown ");
    }
  }

  // ===========================================================
  // public methods
  // ===========================================================
  public long getCompanyId()
  {
      return companyId;
  }

  /**
   * Resolves the name to a row and keeps only its id; a missing row raises KcXmlException.
   */
  private void setCompanyName(String aCompanyName)
  throws KcXmlException
  {
    CompanyRow cRow = (CompanyRow) CompanyTable.getInstance().getRowByName(aCompanyName, true);
    if (cRow == null)
    {
      throw new KcXmlException("Bad Company Name: " + aCompanyName);
    }

    this.companyId = cRow.getID();
  }

  void setCampaignName(String aCampaignName)
  {
    this.campaignName = aCampaignName;
  }

  String getCampaignName()
  {
    return this.campaignName;
  }

  CampaignRow getCampaignRow()
  {
      return this.campaignRow;
  }

  /**
   * Returns the internal VArray itself, so changes made by the caller affect what save and process
   * store.
   */
  VArray getCustomers()
  {
    return this.customerData;
  }

  private void setCustomer(KcXmlCustomer aCustomer)
  throws KcXmlException
  {
    customerData.addElement(aCustomer);
  }

  public void addEvent(KcXmlEvent aEvent){
    eventDataCol.add(aEvent);
  }
  
  /**
   * Returns the internal list rather than a copy.
   */
  public List<KcXmlEvent> getEvents(){
    return eventDataCol;
  }

  private void setEvent(List<KcXmlEvent> aEventDataCol){
    eventDataCol = new ArrayList<KcXmlEvent>(aEventDataCol);
  }

  
  public long getId()
  {
    return this.requestId;
  }

  public void setId(long aId)
  {
    this.requestId = aId;
  }

  
  public boolean hasArchiveFlag()
  {
      return this.isArchived != null;
  }
  
  public boolean isArchived()
  {
      return this.isArchived.booleanValue();
  }
  
  /**
   * Validates the campaign in a fixed order (it exists, it is an event campaign, it is not
   * expired, it has a launched interaction, and every interaction's deployment is usable) and
   * throws KcXmlInvalidCampaignException at the first failure, so no customer or event is saved
   * for a campaign that fails. Customers are then saved before events.
   */
  public void save(TransactionManager aXmlProcessTransactionManager)
  throws KcXmlException, SubscriptionMgrException
  {
      // Stored on the instance so that getCampaignRow returns it afterwards.
      this.campaignRow =  (CampaignRow)CampaignTable.getInstance().getRowByName(this.campaignName, companyId, true);
      
      if (this.campaignRow == null)
      {
          String errMsg = MessageFormat.format("The campaign {0} does not exist.", this.campaignName );
          throw new KcXmlInvalidCampaignException(errMsg);
      }

      // type 3 is an event-triggered campaign
      if (this.campaignRow.getType() != CampaignRow.EVENT_CAMPAIGN)
      {
          String errMsg = MessageFormat.format("The campaign {0} is not an event-triggered campaign.", getCampaignName());
          throw new KcXmlInvalidCampaignException(errMsg);
      }

      Campaign c = new EventCampaign(this.campaignRow);
      if (c.isExpired())
      {
          String errMsg = MessageFormat.format("The campaign {0} is expired.", getCampaignName());
          throw new KcXmlInvalidCampaignException(errMsg);
          
      }
        
      if (!InteractionTable.getInstance().hasLaunched(this.campaignRow))
      {
          String errMsg = MessageFormat.format("The campaign ''{0}'' doesn''t have any launched interaction.", getCampaignName()); 
          throw new KcXmlInvalidCampaignException(errMsg);
      }

      isInteractionPaused = InteractionTable.getInstance().hasPaused(this.campaignRow);
      
      checkIfDeploymentExistsForCampaign(this.campaignRow);

      // Each customer save is timed at the ELVV level. An exception from any save propagates and
      // stops the saves that remain.
      for (int i = 0; i < this.customerData.size(); i++)
      {
        KcXmlCustomer cust = (KcXmlCustomer) this.customerData.elementAt(i);
        long startMillis = CRMTime.getCurrentMillis();
          cust.save(aXmlProcessTransactionManager);
          Debug.ELVV.println("EL_Timer: parent: EventLoaderHandler saved (not commited) KcEventRequest in database, child: KcEventRequest saved (not commited) KcXmlCustomer in database in (millis) "+(CRMTime.getCurrentMillis()-startMillis));
      }
      if(eventDataCol != null && eventDataCol.size() > 0){
          for(KcXmlEvent eventData:eventDataCol){
              long startMillis = CRMTime.getCurrentMillis();
              eventData.save(aXmlProcessTransactionManager);
              Debug.ELVV.println("EL_Timer: parent: EventLoaderHandler saved (not commited) KcEventRequest in database, child: KcEventRequest saved (not commited) KcXmlEvent in database in (millis) "+(CRMTime.getCurrentMillis()-startMillis));
          }
      }
  }

  /**
   * Walks every interaction of the campaign and throws at the first bad one. An active deployment
   * id of 0 means the interaction uses the deployment marked Default, which must exist; any other
   * id must name an existing deployment whose status is 2.
   */
  private void checkIfDeploymentExistsForCampaign(final CampaignRow aCampRow) throws KcXmlInvalidCampaignException
  {

      VArray interactions = InteractionTable.getInstance().getRows(aCampRow);
         
      InteractionRow inter = null;
      for(int i=0; i < interactions.size(); i++ )
      {
          inter = (InteractionRow) interactions.elementAt(i);
          
          if(inter.getActiveDeployment() == 0)
          {
              if( !DeploymentTable.getInstance().existsDefaultActiveDeployment())
              {
                  String errMsg = MessageFormat.format("The campaign {0} has message {1} which refers to the deployment marked as Default. This deployment does not exist.", 
                          getCampaignName(),inter.getName());
                  throw new KcXmlInvalidCampaignException(errMsg);
              }
          }
          else
          {
                DeploymentRow deployment = (DeploymentRow)DeploymentTable.getInstance().getRow(inter.getActiveDeployment());
                if(deployment == null)
                {
                    String errMsg = MessageFormat.format("The campaign {0} has message {1} which refers to a deleted deployment.", 
                            getCampaignName(),inter.getName());
                    throw new KcXmlInvalidCampaignException(errMsg);
                }
                // status 2 is an active deployment
                if(2 != deployment.getStatus())
                {
                    String errMsg = MessageFormat.format("The campaign {0} has message {1} which refers to a non-active deployment.", 
                            getCampaignName(),inter.getName());
                    throw new KcXmlInvalidCampaignException(errMsg);
                }
          }
      }
      
  }

  /**
   * Checks less than save does: it tests existence, then expiry, then the type through the
   * Campaign object, but not launched interactions or deployments, and it does not set
   * isInteractionPaused. Customers are stored with save and events with saveIt; the response of
   * the last event is returned, or null when there are no events.
   */
  @Override
  public KcXmlResponse process(TransactionManager aXmlProcessTransactionManager)
  throws KcXmlException, SubscriptionMgrException
  {
    this.campaignRow =  (CampaignRow)CampaignTable.getInstance().getRowByName(this.campaignName, companyId, true);
    
    if (this.campaignRow == null)
    {
        String errMsg = MessageFormat.format("The campaign {0} does not exist.", this.campaignName );
        throw new KcXmlInvalidCampaignException(errMsg);
    }

    Campaign c = new EventCampaign(this.campaignRow);
    if (c.isExpired())
    {
        String errMsg = MessageFormat.format("The campaign {0} is expired.", getCampaignName());
        throw new KcXmlInvalidCampaignException(errMsg);
        
    }
      
    if (c.getType() != Campaign.EVENT_CAMPAIGN)
    {
        String errMsg = MessageFormat.format("The campaign {0} is not an event-triggered campaign.", getCampaignName());
        throw new KcXmlInvalidCampaignException(errMsg);
    }

    for (int i = 0; i < this.customerData.size(); i++)
    {
      KcXmlCustomer cust = (KcXmlCustomer) this.customerData.elementAt(i);
      cust.save(aXmlProcessTransactionManager);
    }
    
    if(eventDataCol != null && eventDataCol.size() > 0){
        return saveEventDataCol(aXmlProcessTransactionManager);
    }
    
    return null;
  }

    /**
     * Only the last event's response is kept. For example, with three events the responses of the
     * first two are discarded and the third is returned.
     */
    private KcXmlResponse saveEventDataCol(
            TransactionManager aXmlProcessTransactionManager) throws KcXmlException {
        
        KcXmlResponse result = null;
        
        for(KcXmlEvent eventData:eventDataCol){
            result = eventData.saveIt(aXmlProcessTransactionManager);
        }
        
        return result;
    }

    /**
     * This form produces no response and stores nothing; only the overload that takes a
     * TransactionManager saves data.
     */
    @Override
    public KcXmlResponse process()
  {
    return null;
  }


  // ===========================================================
  // overriden methods.
  // ===========================================================
  @Override
  public String toString()
  {
      // Each event is followed by ", ", so the output reads, for example, "KcEventRequest(
      // companyId = 7, event=E1, , customer=... )".
      StringBuffer sb = new StringBuffer("KcEventRequest( companyId = ");
      sb.append(this.companyId).append(", event=");
      for(KcXmlEvent eventData:eventDataCol){
          sb.append(eventData).append(", ");
      }
      sb.append(", customer=").append(this.customerData).append(" )");

      return sb.toString();
  }


}
