/*
 * Static steps that run around customer inserts and updates. createCustomer and updateCustomer
 * fill derived fields: the current email client from CustomerBizRule and the lowercased email.
 * updateCustomer compares with the stored row, so it sees changes only while that row still holds
 * the old values, and it returns whether the status changed. That result is meant to go to
 * updateCustomerSubscriptions, which activates or suspends subscriptions.
 * updateEmailClientIdAttribute keeps a per-customer email-client-type attribute in step with the
 * current email client id.
 */
package com.soltedex.connect.common.biz.customer;

import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.biz.subscription.SubscriptionBizService;
import com.soltedex.connect.common.db.AttributeRow;
import com.soltedex.connect.common.db.AttributeTable;
import com.soltedex.connect.common.db.BaseCustAttributesRow;
import com.soltedex.connect.common.db.BaseCustAttributesTable;
import com.soltedex.connect.common.db.CustomerRow;
import com.soltedex.connect.common.db.CustomerTable;
import com.soltedex.connect.common.db.EmailClientRow;
import com.soltedex.connect.common.db.EmailClientTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.sysparam.profiler.EmailClientTypeDemo;

public class CustomerBizService
{
  
  /**
   *  This method will do the following to prepare a new customer row from a newly
   *  provisioned customer that is about to be inserted to database table.
   *  1. Calculate the default email client to which this customer should be
   *     be assigned.
   *  2. Normalize the email address
   *  @param newCustomer the customer row about to be inserted
   */
  public static void createCustomer(TransactionManager tm, CustomerRow newCustomer)
  {
    // A null row is logged and nothing else happens.
    if (newCustomer == null)
    {
      Errors.println("createCustomer(): Null customer passed in as argument");
      return;
    }
    
    String activeEmailAddress = newCustomer.getEmailAddress();
    boolean htmlDetected = newCustomer.isHtmlDetected();
    int contentTypeCode = newCustomer.getContentTypePreference();
    long xmailerClientId = newCustomer.getXMailerID();
    long emailClientId = newCustomer.getEmailClientID();
    
    // The row's own signals go to the rule unchanged; an explicit client id of 0 means none is
    // set.
    long currentEmailClientId =
      CustomerBizRule.calculateCurrentEmailClientId(activeEmailAddress,htmlDetected, contentTypeCode, emailClientId, xmailerClientId);
    
    newCustomer.setCurrentEmailClientID(currentEmailClientId);
    
    // With a null address, email_lower is left as it was.
    if (activeEmailAddress != null)
    {
      newCustomer.setEmailLower(activeEmailAddress.toLowerCase());
    }
  }


  /**
   *  Compares the updated customer with its persistent version, recalculates the
   *  current email client when email values have changed and normalizes the
   *  email address.
   *  @param updatedCustomer The updated customer info
   *  @return true if the status code has changed
   */
  public static boolean updateCustomer(TransactionManager tm, CustomerRow updatedCustomer)
  {
    // A null row or a missing stored row reports no status change, so the subscriptions are left
    // alone.
    if (updatedCustomer == null)
    {
      Errors.println("updateCustomer(): Null updated customer row passed in as argument");
      return false;
    }

    // get the persistent version of the row
    //
    CustomerRow persistentCustomer = (CustomerRow) CustomerTable.getInstance().getRow(tm, updatedCustomer.getID());

    if (persistentCustomer == null)
    {
      Errors.println("Customer "+updatedCustomer.getID()+" not found in database !! ");
      return false;
    }

    String activeEmailAddress = updatedCustomer.getEmailAddress();
    boolean htmlDetected = updatedCustomer.isHtmlDetected();
    int contentTypeCode = updatedCustomer.getContentTypePreference();
    long xmailerClientId = updatedCustomer.getXMailerID();
    long emailClientId = updatedCustomer.getEmailClientID();
    
    String persActiveEmailAddress = persistentCustomer.getEmailAddress();
    boolean persHtmlDetected = persistentCustomer.isHtmlDetected();
    int persContentTypeCode = persistentCustomer.getContentTypePreference();
    long persXmailerClientId = persistentCustomer.getXMailerID();
    long persEmailClientId = persistentCustomer.getEmailClientID();

    // A null-safe comparison: both null counts as unchanged, and only one null counts as changed.
    boolean emailAddressHasChanged = activeEmailAddress == null ? persActiveEmailAddress != null :
                                          !activeEmailAddress.equals(persActiveEmailAddress);
    
    // These are the five inputs of calculateCurrentEmailClientId; if none changed, the stored
    // current client is kept.
    boolean emailValuesHaveChanged = 
      emailAddressHasChanged
      || htmlDetected != persHtmlDetected
      || contentTypeCode != persContentTypeCode
      || xmailerClientId != persXmailerClientId
      || emailClientId != persEmailClientId;

    if (emailValuesHaveChanged)
    {
      long currentEmailClientID =
        CustomerBizRule.calculateCurrentEmailClientId(
          activeEmailAddress,htmlDetected, contentTypeCode, emailClientId, xmailerClientId);

      // The id must be set before the attribute update, because updateEmailClientIdAttribute reads
      // it from this row.
      if (currentEmailClientID != persistentCustomer.getCurrentEmailClientID())
      {
        updatedCustomer.setCurrentEmailClientID(currentEmailClientID);
        updateEmailClientIdAttribute(tm,updatedCustomer);
      }
    }
    
    // A null address clears email_lower, and any change of address calls setActiveStatus.
    if (emailAddressHasChanged)
    {
      // set email_lower
      if(activeEmailAddress != null)
        updatedCustomer.setEmailLower(activeEmailAddress.toLowerCase());
      else
        updatedCustomer.setEmailLower(null);

      updatedCustomer.setActiveStatus();
    }

    // The setActiveStatus call above can make this comparison true.
    return updatedCustomer.getStatus() != persistentCustomer.getStatus();

  }

  /**
   * Does nothing when the status is unchanged; an active status activates subscriptions, and any
   * other status suspends them.
   */
  public static void updateCustomerSubscriptions(TransactionManager tm, CustomerRow updatedCustomer, boolean statusCodeHasChanged)
  {
    if (!statusCodeHasChanged)
    {
      return;
    }

    if (updatedCustomer.isStatusActive()) {
      SubscriptionBizService.activateSubscriptions(tm,updatedCustomer);
    }
    else if (!updatedCustomer.isStatusActive()) {
      SubscriptionBizService.suspendSubscriptions(tm,updatedCustomer);
    }
    return;
  }

  /**
   *  When the email client changes for the customer, then the assignment of customer
   *  to the email client type attribute is also updated.
   */
  public static void updateEmailClientIdAttribute(TransactionManager tm, CustomerRow customerRow)
  {
    // get the persistent version of the row
    //
    CustomerRow tempCustomer = (CustomerRow) CustomerTable.getInstance().getRow(tm, customerRow.getID());

    // Logs only for a nonzero id; in both cases the attribute is left untouched.
    if (tempCustomer == null)
    {
      if (customerRow.getID() != 0)
      {
        Errors.println("updateEmailClientAttribute(): Customer " +customerRow.getID() +" not found in database !! ");
      }
      return;
    }

    // The attribute name comes from a system parameter; a null name is logged and nothing is
    // changed.
    String attributeName = EmailClientTypeDemo.getInstance().getString();

    if (attributeName == null)
    {
      Errors.println("updateEmailClientAttribute(): attributeName not retrieved from EmailClientTypeDemo");
      return;
    }
    // The attribute is looked up by name within the customer's company, and a missing one is
    // logged only for a nonzero company id.
    AttributeRow attributeRow =
      (AttributeRow) AttributeTable.getInstance().getRowByName(tm, attributeName, customerRow.getCompanyID());
    if (attributeRow == null)
    {
      if (customerRow.getCompanyID() != 0)
      {

        Errors.println("updateEmailClientAttribute(): attributeRow null for attributeName = " +attributeName +
                       " and company_id = " +customerRow.getCompanyID());
      }
      return;
    }

    BaseCustAttributesRow customerAttribute =
      BaseCustAttributesTable.getInstance(attributeRow).getRow(tm, customerRow, attributeRow);

    // A customer without this attribute gets a new row; update below saves it either way.
    if (customerAttribute == null)
    {
      customerAttribute = BaseCustAttributesTable.getInstance(attributeRow).createRow(customerRow, attributeRow);
    }

    // Uses the current client id from the passed row, not the stored one, so callers must set it
    // first, as updateCustomer does.
    EmailClientRow assignedEmailClient =
      (EmailClientRow) EmailClientTable.getInstance().getRow(tm,customerRow.getCurrentEmailClientID());

    String attributeValue = null;
    if (assignedEmailClient == null)
    {
      attributeValue = "UNKNOWN";
    }
    else
    {
      String customerDomain = assignedEmailClient.getDomain();
      // The aol.com domain gives "AOL" before the content type is checked.
      if (customerDomain != null    && customerDomain.equals("aol.com"))
      {
        attributeValue = "AOL";
      }
      else
      {
        // map the client's content type to the attribute value
        switch (assignedEmailClient.getContentType())
        {
          // These are the same codes CustomerBizRule uses; for example, a client of type 4 outside
          // aol.com gives "SHORT TEXT", and a missing client gives "UNKNOWN".
          case 1:
            attributeValue = "TEXT";
            break;
          case 2:
            attributeValue = "HTML";
            break;
          case 4:
            attributeValue = "SHORT TEXT";
            break;
          default:
            attributeValue = "UNKNOWN";
            break;
        }
      }
    }

    // Every path above sets a value, and it is saved within the caller's transaction manager.
    customerAttribute.setValue(attributeValue);
    customerAttribute.update(tm);
  }


}
