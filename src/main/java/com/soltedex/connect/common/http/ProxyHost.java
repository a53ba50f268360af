/*
 * Host, port and enabled flag describing an HTTP proxy, with no setters after construction.
 * HttpUrl and HttpConnection check isEnabled to pick the socket target and the request-target
 * form. getProxyFromConfig builds one from three configuration parameters named under an
 * "HT.<user>." prefix.
 */
package com.soltedex.connect.common.http;

import com.solritra.common.lib.CRMObject;
import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PortSysParam;
import com.soltedex.connect.common.sysparam.StringSysParam;

public class ProxyHost extends CRMObject
{
    /**
     * Disabled instance; since isEnabled is false, callers use the URL's own host and port
     * instead.
     */
    public static final ProxyHost NULL_PROXY = new ProxyHost("", 0, false);
    
    private boolean enabled = false;
    private String host;
    private int port;

    public static final String PROXY_COMPOSER = "Composer";
    public static final String PROXY_GUI_CONTENT = "GuiContent";
    public static final String PROXY_GUI_LINKS = "GuiLinks";
	
	public ProxyHost(String host, int port, boolean enabled)
	{
	    this.host = host;
	    this.port = port;
	    this.enabled = enabled;
	}
	
	public boolean isEnabled()
	{
	    return enabled;
	}
	
	public String getHost()
	{
	    return host;
	}
	
	public int getPort()
	{
	    return port;
	}
	
	public static ProxyHost getProxyFromConfig(String user)
	{
	    // For user "Composer" the keys are "HT.Composer.ProxyHost", "HT.Composer.ProxyPort" and
	    // "HT.Composer.UseProxy"; each cast fails with ClassCastException if the parameter has
	    // another type.
	    String base = "HT." + user + ".";
	    String host = ((StringSysParam)Config.getParam(base + "ProxyHost")).getValueNoCache();
	    int port = ((PortSysParam)Config.getParam(base + "ProxyPort")).getValueNoCache();
        boolean use = ((BooleanSysParam)Config.getParam(base + "UseProxy")).getValueNoCache();
        return new ProxyHost(host, port, use);
	}
}
