package com.solritra.smtp.dms;

/**
 * Tells how many connections direct delivery may have open at once to a domain.
 */
public interface IMaxConnectionsPerDomain
{
	/**
	 * @param domain the domain name
	 * @return the most connections open at once, in use or cached
	 */
	public int getMaxConnections(String domain);
}
