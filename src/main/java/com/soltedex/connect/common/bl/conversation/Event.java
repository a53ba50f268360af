/*
 * Wraps an event row as a business object, passing the locked, single-customer and external-XML
 * flags through to EventRow. The XML text lives only in a field of this object and is never passed
 * to the row. The parameter list is built on first use. updateEvent opens the superclass update to
 * this package, which EventCampaign.update uses to save a new event before saving its campaign.
 */
package com.soltedex.connect.common.bl.conversation;

import com.soltedex.connect.common.bl.BusinessObjectNotCreatedException;
import com.soltedex.connect.common.bl.MasterBusinessObject;
import com.soltedex.connect.common.db.EventRow;
import com.soltedex.connect.common.db.EventTable;
import com.soltedex.connect.common.db.TransactionManager;

/**
 * Business Layer representation of an event
 */
public class Event extends MasterBusinessObject {

  /**
   * Created on the first getParameters call and then reused.
   */
  private EventParameterList parameters = null;

  /**
   * Held only in memory; setXml and getXml never touch the event row.
   */
  private String xml;

  /***************************************************************************
   *************                 Constructors                  ***************
   **************************************************************************/

  public Event(long ID) throws BusinessObjectNotCreatedException {
    super(ID, EventTable.getInstance());
  }

  public Event(EventRow dataRow) {
    super(dataRow);
  }

  public Event() {
    super(EventTable.getInstance());
  }

  EventRow getEventRow() {
    return (EventRow)getDataRow();
  }

  public void setLocked(boolean flag) {
    getEventRow().setLocked(flag);
  }

  public EventParameterList getParameters() {
    if (parameters == null) {
      parameters = new EventParameterList(this);
    }
    addToDependentList(parameters);
    return parameters;
  }

  public boolean isSingleCustomer() {
    return getEventRow().isSingleCustomer();
  }

  public void setSingleCustomer(boolean flag) {
    getEventRow().setSingleCustomer(flag);
  }

  public boolean hasExternalXml() {
    return getEventRow().hasExternalXml();
  }

  public void setExternalXml(boolean flag) {
    getEventRow().setExternalXml(flag);
  }

  /*****************************************************************************
   * @return the event xml.
   ****************************************************************************/
  public String getXml() {
    return xml;
  }

  /******************************************************************************
   * set the event xml.
   * 
   * @param xml
   *          xml data to be set.
   *****************************************************************************/
  public void setXml(String xml) {
    this.xml = xml;
  }

  /*****************************************************************************
   * @param tm transaction manager 
   ****************************************************************************/
  void updateEvent(TransactionManager tm) {
    // Package-private path to the superclass update, so code outside this package can't save an
    // event this way.
    super.update(tm);
  }

  public boolean hasParameter() {
    // True when the list has at least one parameter; the list is built first if it does not exist
    // yet.
    if (getParameters().size() >= 1) {
      return true;
    } else {
      return false;
    }
  }
}
