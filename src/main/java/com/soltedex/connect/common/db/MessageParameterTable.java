/*
 * Gives single-instance access to MESSAGE_PARAMETERS rows. Rows are found either by owning message
 * or by the attribute or preference they reference through ID_COLUMN and ID_COLUMN_VALUE.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

public final class MessageParameterTable extends MasterDataTable
{
    private static MessageParameterTable table = new MessageParameterTable();
    
    public static MessageParameterTable getInstance()
    {
        return(table);
    }

    private MessageParameterTable()
    {
        super("MESSAGE_PARAMETERS");
    }

    public VArray getRows(MessageRow message)
    {
        DataSelect ds = new DataSelect("MESSAGE_ID = ?");
        ds.addParam(message.getID());
        return(getRows(ds));
    }

    /**
     * Deletes every parameter of the message. MessageRow calls this when a message stops being
     * dynamic or XSL content.
     */
    public int deleteRows(MessageRow message)
    {
        DataDeletion dd = new DataDeletion("MESSAGE_ID = ?");
        dd.addParam(message.getID());
        return(deleteRows(dd));
    }
    
    public MessageParameterRow createRow(MessageRow message)
    {
        // The new parameter takes the message's user and ID.
        MessageParameterRow row = (MessageParameterRow)createRow(message.getUser());
        row.setMessageID(message.getID());
        return(row);
    }
    
	public boolean exists(AttributeRow attRow)
	{
		// Matches rows whose ID_COLUMN is attribute_id in any letter case and whose value is the
		// attribute's ID, across all messages. getCount and getRows(AttributeRow) use the same
		// clause.
		DataSelect ds = new DataSelect("lower(ID_COLUMN) = 'attribute_id' and ID_COLUMN_VALUE= ?");
		ds.addParam(attRow.getID());
		return(exists(ds));
	}
     
    public boolean exists(PreferenceRow preRow)
    {
        DataSelect ds = new DataSelect("lower(ID_COLUMN) = 'preference_id' and ID_COLUMN_VALUE= ?");
        ds.addParam(preRow.getID());
        return(exists(ds));
    }

	public long getCount(AttributeRow attRow)
	{
		DataSelect ds = new DataSelect("lower(ID_COLUMN) = 'attribute_id' and ID_COLUMN_VALUE= ?");
		ds.addParam(attRow.getID());
		return(getCount(ds));
	}

	public VArray getRows(AttributeRow attRow)
	{
		DataSelect ds = new DataSelect("lower(ID_COLUMN) = 'attribute_id' and ID_COLUMN_VALUE= ?");
		ds.addParam(attRow.getID());
		return(getRows(ds));
	}
    
}
