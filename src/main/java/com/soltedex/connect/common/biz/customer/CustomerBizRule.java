/*
 * Chooses the email client id for a customer from several signals in a fixed order of priority.
 * The first that applies wins: the domain's client when the AOL or domain priority parameter
 * applies, then the content type preference, the explicit client id, the domain's client, detected
 * HTML, the X-Mailer's mapped client, and finally 0.
 */
package com.soltedex.connect.common.biz.customer;

import com.soltedex.connect.common.db.EmailClientRow;
import com.soltedex.connect.common.db.EmailClientTable;
import com.soltedex.connect.common.db.XMailerRow;
import com.soltedex.connect.common.db.XMailerTable;
import com.soltedex.connect.common.sysparam.profiler.PrioritizeAOL;
import com.soltedex.connect.common.sysparam.profiler.PrioritizeDomain;

public class CustomerBizRule
{
  private static final String AOL_DOMAIN = "aol.com";


  /**
   *  Implements the business rule to figure out the email client to which
   *  this customer should be assigned.
   */
  public static long calculateCurrentEmailClientId(String activeEmailAddress, boolean htmlDetected,
    int contentTypeCode, long emailClientId, long xmailerClientId)
  {
    String domain = "";
    if(activeEmailAddress != null)
    {
      int startIndex = activeEmailAddress.indexOf('@');
      if(startIndex != -1)
      {
        domain = activeEmailAddress.substring(startIndex+1);
      }
      domain = domain.toLowerCase();
      domain = domain.trim();
    }
    EmailClientRow domainEmailClient =
        EmailClientTable.getInstance().getEmailClientByDomain(domain);

      // The domain's own client wins for AOL addresses (when prioritizeAOL is set)
      // or for any domain (when prioritizeDomain is set).
      boolean prioritizeAOL =
        com.soltedex.connect.common.sysparam.profiler.PrioritizeAOL.getInstance().getBoolean();
      boolean prioritizeDomain = 
        com.soltedex.connect.common.sysparam.profiler.PrioritizeDomain.getInstance().getBoolean();
      
      // The override needs a client row for the domain; without one, the later rules decide.
      if(((domain.equals(AOL_DOMAIN) && prioritizeAOL) || prioritizeDomain) && domainEmailClient != null)
      {
        return domainEmailClient.getID();
      }

        // A nonzero preference keeps the explicit client when that client's content type matches.
        // Otherwise codes 1, 2 and 4 return the client id with the same number; for example, code
        // 2 with client 7 of type 1 returns 2. Any other code falls through to the rules below.
        if (contentTypeCode != 0)
        {
         EmailClientRow emailClientIdRow =
           (EmailClientRow) EmailClientTable.getInstance().getRow(emailClientId);
         if(emailClientIdRow != null && contentTypeCode == emailClientIdRow.getContentType())
         {
          return emailClientId;
         }
         else if(contentTypeCode == 1)
         {
          return 1L;
         }
         else if(contentTypeCode == 2)
         {
          return 2L;
         }
         else if(contentTypeCode == 4)
         {
          return 4L;
         }
        }

    if(emailClientId != 0)
    {
      return emailClientId;
    }

    if (domainEmailClient != null)
    {
      return domainEmailClient.getID();
    }

    // Detected HTML maps to client 2, the same id that content type 2 picks above.
    if(htmlDetected) {
      return 2L;
    }

    if(xmailerClientId != 0)
    {
       XMailerRow xmailerClientIdRow =
         (XMailerRow) XMailerTable.getInstance().getRow(xmailerClientId);
       // An X-Mailer id with no matching row falls through to 0.
       if(xmailerClientIdRow != null)
         return xmailerClientIdRow.getEmailClientID();
    }
    return 0;
  }
}
