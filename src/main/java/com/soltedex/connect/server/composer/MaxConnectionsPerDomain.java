/*
 * Gives the domain cache each domain's connection limit: a positive value in that domain's own
 * configuration wins, and otherwise the MaximumConnectionsPerDomain system parameter applies.
 */
package com.soltedex.connect.server.composer;

import com.solritra.smtp.dms.IMaxConnectionsPerDomain;
import com.soltedex.connect.common.sysparam.composer.MaximumConnectionsPerDomain;
import com.soltedex.connect.server.domain.DomainConfig;
import com.soltedex.connect.server.domain.DomainConfigCache;

public class MaxConnectionsPerDomain 
	implements IMaxConnectionsPerDomain
{
	/**
	 * Created eagerly and handed to DomainCache by the mail sender handler's constructor.
	 */
	private static MaxConnectionsPerDomain instance = new MaxConnectionsPerDomain();
	
	public static MaxConnectionsPerDomain getInstance()
	{
		return instance;
	}

	public int getMaxConnections(String domain)
	{
		// lookup the max connections in the domain specific config 
		// or revert to the system parameter

		int maxConnections = 0;
		DomainConfig dcfg;
		dcfg = DomainConfigCache.getInstance().getDomainConfig(domain);
		
		if (dcfg != null) 
		{
			// Zero or negative per-domain values mean "not set", so a domain config with 0 falls
			// back to the system parameter, just like a missing config.
			if (dcfg.maxConnections() > 0)
			{
				maxConnections = dcfg.maxConnections();
			}
			else
			{				
				maxConnections = MaximumConnectionsPerDomain.getInstance().getInt();
			}
		}
		else
		{
			maxConnections = MaximumConnectionsPerDomain.getInstance().getInt();
		}
		
		return maxConnections;
	}
}
