/*
 * Singleton access to LINK_MASTER, whose row cache limit comes from DefaultLinkTableCache when the
 * class loads. Queries find links updated since a date and links by company and URL, with or
 * without deleted rows. They also find the manual links of a user's company ordered by name, and
 * the links with click data for a message, wrapped as Link objects.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.conversation.Link;
import com.soltedex.connect.common.sysparam.dbm.DefaultLinkTableCache;

import java.util.Date;

/**
**********************************************************************
LinkTable is a class for select, update, and insert operations on
a link in the database
**********************************************************************
*/
public class LinkTable extends CompanyDataTable
{
	/**
	**********************************************************************
	TABLE SETUP
	**********************************************************************
	*/
	private static LinkTable table = new LinkTable();

	public static LinkTable getInstance()
	{
		return table;
	}


	private LinkTable()
	{
		super("LINK_MASTER");
		int defaultTableLinkCacheSize = 0;
		// The size is read and the cache registered while holding the cache object's lock, so no
		// other thread holding the same lock can run between the two steps.
		synchronized(DefaultLinkTableCache.getInstance())
		{
			defaultTableLinkCacheSize = DefaultLinkTableCache.getInstance().getInt();
			DefaultLinkTableCache.getInstance().registerImmutableCached();
		}
		// The limit is applied only after the super constructor has named the table.
		setCacheLimit(defaultTableLinkCacheSize);		
	}

	/**
	**********************************************************************
	Get recent links.
	**********************************************************************
	*/
	public VArray getRecent(Date since)
	{
		// LINK_ID > 0 leaves out the system links, whose IDs in LinkRow are negative, from -2 to
		// -7.
		String where =	"UPDATE_DATETIME > ? and LINK_ID > 0";
		DataSelect ds = new DataSelect(where);
        ds.addParam(since);
        return getRows(ds);
	}

	public LinkRow getLinkByUrl(String url, long companyId)
	{
		String where =	"COMPANY_ID = ? \n and ACTUAL_URL = ?";
		DataSelect ds = new DataSelect(where);
        ds.addParam(companyId);
        ds.addParam(url);
        return (LinkRow)getRow(ds);
	}

    public LinkRow getAnyLinkByUrl(String url, long companyId)
    {
        String where =  "COMPANY_ID = ? \n and ACTUAL_URL = ?";
        DataSelect ds = new DataSelect(where);
        // Unlike getLinkByUrl, this lookup also returns rows marked deleted, so a URL that was
        // once used can still be found.
        ds.setExcludeDeletedRows(false);
        ds.addParam(companyId);
        ds.addParam(url);
        return (LinkRow)getRow(ds);
    }
	/**
	**********************************************************************
	Get all the manual links of the given user's company.
	**********************************************************************
	*/
	public VArray getManualLinkRows(UserRow user)
	{
		String where = "PATTERN_IND = ? and COMPANY_ID = ?";
		DataSelect ds = new DataSelect(where);
		// PATTERN_MANUAL is "Y", the value stored in the pattern_ind column.
		ds.addParam(LinkRow.PATTERN_MANUAL);
        ds.addParam(user.getCompanyID());
		ds.setOrder("NAME");
		return getRows(ds);
	}

	/**
	**********************************************************************
	Retrieve all the links that have click data in MSG_SEG_LINK_AGG for
	the message passed in, wrapped as Link objects.
	**********************************************************************
	*/
	public VArray getAllLinksWithClicksForMessage(long messageID)
	{
		// The subquery picks links that have any aggregate row for this message, and because it is
		// used as an IN filter each link is returned once, however many rows it has there.
		String where = "LINK_ID in (select LINK_ID from MSG_SEG_LINK_AGG "
			+ "where MESSAGE_ID = ? ) ";
		DataSelect ds = new DataSelect(where);
		ds.addParam(messageID);
		ds.setOrder("NAME");
		VArray results = getRows(ds);
		VArray links = new VArray();
		// Each LinkRow is wrapped in a new Link, and the name order is kept.
		for (int i=0;i<results.size();i++)
		{
			links.addElement(new Link((LinkRow)results.elementAt(i)));
		}
		return links;
	}
}
