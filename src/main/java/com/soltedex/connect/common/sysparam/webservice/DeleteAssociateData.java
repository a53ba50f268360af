/*
 * Declares a boolean system parameter, false by default, whose help text says that a failed web
 * service call deletes the data created during its transaction. It sits in the database category,
 * is marked rarely modified, and carries a question-style label for display. getInstance reads the
 * registered object from Config by its key.
 */
package com.soltedex.connect.common.sysparam.webservice;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

public final class DeleteAssociateData extends BooleanSysParam
{
    static private String  name         = "WS.DeleteAssociateData";
    static private String  help         = " If true, when a call to web service "
                                        + "fails, all associated information "
                                        + "created during the web service "
                                        + "transaction will be deleted.";
    static private boolean defaultValue = false;

    public DeleteAssociateData()
    {
        super(name, help, defaultValue, true);
        
        this.setCategoryCode(CATEGORY_DATABASE);
        this.setUsageFrequencyCode(RARELY_MODIFIED);
        this.setLabel("Delete the associated information when a web service call "
            + "fails?");
    }

    static public String getName()
    {
        return name;
    }
    
    static public DeleteAssociateData getInstance()
    {
        return (DeleteAssociateData)Config.getParam(getName());
    }
}
