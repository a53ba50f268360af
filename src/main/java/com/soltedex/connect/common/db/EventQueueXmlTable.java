/*
 * Gives single shared access to the EVENT_QUEUE_XML table and finds the XML row for one event
 * queue entry by its id.
 */
package com.soltedex.connect.common.db;

public class EventQueueXmlTable extends DataTable
{
	private static EventQueueXmlTable table = new EventQueueXmlTable();

	public static EventQueueXmlTable getInstance()
	{
		return table;
	}

	private EventQueueXmlTable()
	{
		super("EVENT_QUEUE_XML");
	}

	public EventQueueXmlRow getRowById( long eventQueueId )
	{
		String where = "EVENT_QUEUE_ID = ?";

		DataSelect ds = new DataSelect(where);
		ds.addParam(eventQueueId);

		return (EventQueueXmlRow) getRow(ds);
	}
}
