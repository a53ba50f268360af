/*
 * Parses a list of mail filter expressions, each a section with an optional "(range)", then "~"
 * and a keyword, into ReplyMessageFilter objects. The base constructor calls validateArray, which
 * rebuilds filters entry by entry through parseSubFilterExp and restores the previous filters if
 * any entry fails. getFilters returns the set built by the last successful validateArray. The list
 * is always created as editable.
 */
package com.soltedex.connect.common.sysparam;

import com.solritra.common.lib.Numbers;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.Errors;
import com.solritra.common.regexp.MatcherException;
import com.soltedex.connect.common.bl.sysparam.SysParamException;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.receiver.ReplyMessageFilter;

public class MailFilterSysParam extends ListSysParam {
   /**
    * Has no initializer, so the value assigned by validateArray during the base constructor is not
    * overwritten afterwards.
    */
   private VArray filters;
   
   public MailFilterSysParam(String privateKey, 
                                    String forHelpOnly, VArray values)  {
        super(privateKey, forHelpOnly, values, true);
   }

   public VArray getFilters() {
       return filters;
   }
   
    /**
     * Unlike the base list, an empty or null list is rejected. On failure the previous
     * filters are kept.
     */
    public void validateArray(VArray arrayInput) throws SysParamException{
        boolean invalidExpression = false;
        // Entries are appended to a fresh list; the old one is kept so that a failure can restore
        // it.
        VArray oldFilters = filters;
        filters = new VArray();
        
        if (arrayInput == null || arrayInput.size() == 0) {
            invalidExpression = true;
        } else { 
            for (int i=0; i < arrayInput.size(); i++) {
                // Stops at the first bad entry; the entries already parsed are discarded by the
                // restore below.
                if (!parseSubFilterExp((String)arrayInput.elementAt(i))) {
                    invalidExpression = true;
                    break;
                }
            }
        }

        if (invalidExpression) {
            filters = oldFilters;
            throw new SysParamException("Bad mail filter system parameter");
        }
    }
    
    /**
     * Example: "body(5)~reply" gives section "body", range 5 and keyword "reply"; "body~reply"
     * gives range 0. Appends to filters directly, so calling it outside validateArray adds to the
     * current set.
     */
    public boolean parseSubFilterExp(String subFilter) {
        // Format: section[(range)]~keyword
        int atIndex = subFilter.indexOf('~');
        if (atIndex == -1)
            return false;
        String section = subFilter.substring(0, atIndex).trim();
        
        long range = 0;
        int lparenIndex = section.indexOf('(');
        // Only a '(' after the first character starts a range; one at index 0 stays in the
        // section.
        if (lparenIndex > 0) {
            int rparenIndex = section.indexOf(')');
            if (rparenIndex == -1)
                return false;
            range = Numbers.getLong(section.substring(lparenIndex+1, rparenIndex), 0);
            // A negative range fails the entry.
            if (range < 0)
                return false;
            section = section.substring(0, lparenIndex);
        }
        
        String keyword = subFilter.substring(atIndex+1).trim();

        try {
            Debug.MRV.println("subfilter: " + subFilter);
            ReplyMessageFilter filter = new ReplyMessageFilter(section.trim(), keyword, range);
            filters.addElement(filter);
        } catch (MatcherException me) {
            Errors.println(me);
            return false;
        }
        return true;
    }

}
