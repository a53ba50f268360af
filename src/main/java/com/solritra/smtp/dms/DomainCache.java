package com.solritra.smtp.dms;

import com.solritra.smtp.SMTPModule;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * The domains that direct delivery sends to, the most recently used ones kept up to the given
 * number; a domain dropped from the cache closes its cached connections. Over all domains, at
 * most MSD.ConnectionCacheSize idle connections are kept.
 */
public class DomainCache
{
	private int size;

	/**
	 * The domains by lower case name, least recently used first.
	 */
	private LinkedHashMap<String, Domain> domains = new LinkedHashMap<String, Domain>(64, 0.75f, true);

	private IMSStatistics statistics = null;
	private IMaxConnectionsPerDomain maxConnectionsPerDomain = null;

	/**
	 * Idle connections kept over all domains.
	 */
	private int cIdle = 0;

	/**
	 * @param size the most domains kept
	 */
	public DomainCache(int size)
	{
		this.size = size;
	}

	public void setStatistics(IMSStatistics statistics)
	{
		this.statistics = statistics;
	}

	/**
	 * Sets what limits the connections open at once to each domain; without it there is no limit.
	 */
	public void setMaxConnectionsPerDomain(IMaxConnectionsPerDomain maxConnectionsPerDomain)
	{
		this.maxConnectionsPerDomain = maxConnectionsPerDomain;
	}

	/**
	 * @param domainName a domain name, in any case
	 * @return the domain, made on first use
	 */
	public Domain get(String domainName)
	{
		// Names differing only in case share one Domain.
		String key = domainName.toLowerCase();
		Domain domain;
		Domain evicted = null;
		synchronized (this)
		{
			domain = domains.get(key);
			if (domain == null)
			{
				domain = new Domain(key, this);
				domains.put(key, domain);
				// One domain is added at a time, so removing one restores the limit.
				if (domains.size() > size)
				{
					Iterator<Domain> eldest = domains.values().iterator();
					evicted = eldest.next();
					eldest.remove();
				}
			}
		}
		if (evicted != null)
		{
			// Evicted outside the cache lock, so the QUITs of its connections do not hold up other
			// callers.
			evicted.evict();
		}
		return domain;
	}

	int getMaxConnections(String domainName)
	{
		// Without a limit, Integer.MAX_VALUE lets a domain open connections freely.
		return (maxConnectionsPerDomain == null) ? Integer.MAX_VALUE : maxConnectionsPerDomain.getMaxConnections(domainName);
	}

	/**
	 * Counts a message sent on a cached connection (hit) or on a new one (miss).
	 */
	void countConnectionUse(boolean hit)
	{
		if (statistics != null)
		{
			if (hit)
			{
				statistics.incrementConnectionCacheHits();
			}
			else
			{
				statistics.incrementConnectionCacheMisses();
			}
		}
	}

	void countConnectionCreation(long ms)
	{
		if (statistics != null)
		{
			statistics.addConnectionCreationTime(ms);
		}
	}

	/**
	 * Reserves room for one more idle connection.
	 *
	 * @return false when MSD.ConnectionCacheSize connections are idle already
	 */
	synchronized boolean takeIdleSlot()
	{
		// The limit is read on each call; 300 by default.
		if (cIdle >= SMTPModule.getInstance().getInt("MSD.ConnectionCacheSize", 300))
		{
			return false;
		}
		cIdle++;
		return true;
	}

	/**
	 * An idle connection was taken into use or closed.
	 */
	synchronized void freeIdleSlot()
	{
		// Pairs with a successful takeIdleSlot.
		cIdle--;
	}
}
