package com.solritra.smtp.dms;

/**
 * Takes the statistics of direct delivery: how often a cached connection to a domain could be
 * used, and how long new connections take.
 */
public interface IMSStatistics
{
	/**
	 * A message went out on a cached connection.
	 */
	public void incrementConnectionCacheHits();

	/**
	 * A message needed a new connection.
	 */
	public void incrementConnectionCacheMisses();

	/**
	 * @param ms the time to look up the mail hosts, connect and open the SMTP session
	 */
	public void addConnectionCreationTime(long ms);
}
