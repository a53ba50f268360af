package com.soltedex.connect.common.db;

/**
 * One row of EVENT_QUEUE_XML, holding the XML payload of a queue entry.
 */
public final class EventQueueXmlRow extends DataRow
{
	protected void setRowDefaults()
	{
	}

	public long getEventQueueId()
	{
		return getLong("event_queue_id");
	}

	public void setEventQueueId( long id )
	{
		setLong("event_queue_id", id);
	}

	public String getXml()
	{
		String xmlStr = null;

		//DO NOT LOG VARIBLE value in database, since it could be sensitive data.

		if( Database.isMsSql() )
		{
			// for SQL Server, the column is read as a string
			xmlStr = new String(getString("xml"));
		}
		else
		{
			xmlStr = new String(getChars("xml"));
		}
		return xmlStr;
	}

	public void setXml( String xml )
	{
		//DO NOT LOG VARIBLE value in database, since it could be sensitive data.
		setChars("xml", xml.toCharArray());
	}
}
