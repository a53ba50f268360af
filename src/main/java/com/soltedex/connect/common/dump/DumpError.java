/*
 * A Dump whose text is an error message prefixed with "Dump ERROR: ". It can be built from a plain
 * message, from a message plus a Throwable's message and stack trace, or from a DumpClient that
 * could not be reached. That last form is what DumpClientSet.fetchDumps adds for a client without
 * a response.
 */
package com.soltedex.connect.common.dump;

import com.solritra.common.dump.Dump;
import com.solritra.common.lib.Util;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.deploy.DeployQuery;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.Localizer;

public class DumpError extends Dump
{
    private String message;

    public DumpError(String message)
    {
        this(message, (Throwable)null);
    }

    /**
     * Records the node and VM ids so the error can be tied to the client, and builds a localized
     * could-not-contact message from the component and host names found through DeployQuery.
     */
    public DumpError(DumpClient dumpClient, long... dbConnectIds)
    {
        setNodeId(dumpClient.getNodeId());
        setVmId(dumpClient.getVmId());
        try
        {
            message = " " +
                      I18n.get("business.object.exception.couldNotContact",
                               Localizer.getBrowserLocale(),
                               new Object[]{DeployQuery.getInstance(dbConnectIds)
                                   .getComponentName(dumpClient.getNodeId(),
                                                     dumpClient.getVmId()),
                                   DeployQuery.getInstance(dbConnectIds)
                                   .getHostName(dumpClient.getNodeId())});
        }
        catch (BusinessObjectException e)
        {
            // Fallback when the lookup fails: it uses the numeric VM id and node id as the message
            // arguments instead of the names, and escalates the exception as critical.
            message = " " +
                      I18n.get("business.object.exception.couldNotContact",
                               Localizer.getBrowserLocale(),
                               new
                               Object[]{Integer.valueOf(dumpClient.getVmId()), Integer.valueOf(getNodeId())});
            Errors.escalateCritical(e);
        }
    }
    public DumpError(String message, Throwable throwable)
    {
        this.message = message;
        // A null throwable leaves the message exactly as given.
        if (throwable != null) {
            this.message += ": " + throwable.getMessage() + Util.newLine + Util.getStackTrace(throwable);
        }
    }

    public String getText()
    {
        return "Dump ERROR: " + message;
    }
}
