package com.soltedex.connect.common.content;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.CRMString;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.sysparam.composer.InvalidContentMsgs;

/**
 * Validates email content by checking for the configuration
 * setting in the <code>InvalidContentMsgs</code> class i.e admin
 *  can configure strings which can be blocked in an email content.
 *
 */
public final class ContentValidator extends CRMObject {

    public static final String NONE = "none";

    /**
     * Filters are stored in lower case when added, and matching is done ignoring case.
     */
    private VArray filterExp;

    private static ContentValidator val = null;

    private ContentValidator() {
       filterExp = new VArray ();
       setup ();
    }

    /**
     * This lazy singleton is synchronized so that setup runs only once, even when several threads
     * call it first at the same time.
     */
    public synchronized static ContentValidator getInstance()
    {
       if (val == null) {
            val = new ContentValidator ();
       }
       return val;
   }

    /**
     * Adds the filter expression to the filter list.
     * 
     * @param fExp
     */
    protected synchronized void addFilter (String fExp) {
    	// A null filter expression would fail here.
    	filterExp.addElement (fExp.toLowerCase());
    }


    /**
     * This method gets the count of filter expressions/strings
     * present in the filter list.
     *
     * @return Number of filter strings/expressions.
     */
    protected int count() {
        return filterExp.size();
    }

     /**
      * This method retrieves the ith filter
      * expression in the filter list.
      *
      * @param i
      */
    protected String getFilterExpAt (int i) {
        return (String) filterExp.elementAt (i);
    }


    /**
     * This methods validates the given email content
     * by checking for the matching strings present in the configuration.
     *
     * @param content Content for which this method
     *                  iterates thru and inspects.
     * @return false if any filter string is found in content, true otherwise.
     */
    public boolean validate(String content) {
      
        boolean valid = true;

        // The loop stops at the first filter found in the content; with no filters configured, all
        // content is valid.
        for (int i = 0; i < count(); i++) {
            String sub = getFilterExpAt (i);
            if (CRMString.indexOfIgnoreCase (content, sub) > -1) {
                valid = false;
                break;
            }
        }
        return valid;
    }

    /**
     * Gets the list of filter expressions from the configuration
     * without using the cache and loads them into the filter list.
     */
    public void setup () {
        // The configuration is read without the cache, so each call to setup reads the current
        // value.
        VArray filterExp = InvalidContentMsgs.getInstance().getValueNoCache();

        if (filterExp == null || filterExp.size() == 0) {
            return;
        }

        for (int i = 0; i < filterExp.size(); i++) {
            // Filters are appended, so calling setup again on the same instance adds duplicate
            // entries.
            this.addFilter ((String) filterExp.elementAt (i));
        }
     }
}
