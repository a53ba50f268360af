/*
 * Declares MS.DomainsNotEncodeUrl, a domain-list parameter naming email domains whose links are
 * sent without URL encoding; per the help, subdomains of a listed domain are covered too. The
 * constructor takes its default list from a static helper, and getInstance fetches the registered
 * object from Config by name.
 */
package com.soltedex.connect.common.sysparam.composer;

import com.solritra.common.lib.Parser;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.DomainListSysParam;

public final class DomainsNotEncodeUrl extends DomainListSysParam
{
    private static String name = "MS.DomainsNotEncodeUrl";

    private static String help = "specify email domains that when we send email, we don't URLEncode links. "
                                    + "For multiple domain names, separat by ';'.  If a subdomain ends with "
                                    + "a domain specified here,  that subdomain will not allow URLEncode also";

    public DomainsNotEncodeUrl()
    {
        // The helper must be static because instance methods cannot run before the super call
        // returns.
        super(name, help, getDefaultDomains(), true);
        setCategoryCode(CATEGORY_CONTENT);
        setUsageFrequencyCode(RARELY_MODIFIED);

        setLabel("Email domains that do not support encoding URL");
    }

    private static VArray getDefaultDomains()
    {
        String defaultDomains = "hotmail.com";

        // The delimiter passed is ';', the same separator the help text gives for multiple
        // domains.
        return Parser.getTokenList(defaultDomains, ';');
    }

    public static String getName()
    {
        return name;
    }

    public static DomainsNotEncodeUrl getInstance()
    {
        return (DomainsNotEncodeUrl) Config.getParam(getName());
    }
}
