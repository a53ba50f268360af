/*
 * Declares MS.DomainsNotSupportMPA, a domain-list parameter for email domains that do not support
 * MPA, with subdomains included per the help. getInstance returns the copy registered in Config
 * under getName.
 */
package com.soltedex.connect.common.sysparam.composer;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.DomainListSysParam;

public final class DomainsNotSupportMPA extends DomainListSysParam
{
    private static String name = "MS.DomainsNotSupportMPA";

    private static String help = "specify email domains that do not support MPA. For multiple domain names, "
                                    + "separat them by ';'.  If a subdomain ends with a domain specified here,  "
                                    + "that subdomain will not support MPA also.";

    public DomainsNotSupportMPA()
    {
        super(name, help, getDefaultDomains(), true);
        setCategoryCode(CATEGORY_CONTENT);
        setUsageFrequencyCode(RARELY_MODIFIED);

        setLabel("Email domains that do not support MPA");
    }

    private static VArray getDefaultDomains()
    {
        // The default list is empty, and each call builds a new VArray, so each constructed
        // parameter is handed its own list.
        return new VArray();
    }

    public static String getName()
    {
        return name;
    }

    public static DomainsNotSupportMPA getInstance()
    {
        return (DomainsNotSupportMPA) Config.getParam(getName());
    }
}
