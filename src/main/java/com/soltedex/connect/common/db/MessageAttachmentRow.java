package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

/**
 * Pointer to a file which contains some attachment
 * associated with a message.
 */
public final class MessageAttachmentRow extends MasterDataRow
{
    public boolean isAuditedTable()
    {
        return true; // All changes audited
    }

    protected void setRowDefaults()
    {   
    }

    public void setReadOnly()
    {
        // Attachments are considered read only if the associated
        // message is read only.
        MessageRow message = (MessageRow) MessageTable.getInstance().getRow(getMessageID());
        // This follows the message's read-only state, so the message must be loaded before the
        // attachment can be edited.
        setReadOnly(message.isReadOnly());
    }

    public long getMessageID()
    {
        return getLong("message_id");
    }

    public void setMessageID(long id)
    {
        setLong("message_id", id);
    }

    public String getContentURL()
    {
        return getString("content_url");
    }

    public void setContentURL(String url)
    {
        // The URL is stored without the length truncation check.
        setString("content_url", url, false);
    }

    public String getAttachmentName()
    {
        return getString("attachment_name");
    }

    public void setAttachmentName(String name)
    {
        // Can be really big, so skip the truncation check.
        setString("attachment_name", name, false);
    }
    
    public int getPosition()
    {
        return getInt("position");
    }

    public void setPosition(int pos)
    {
        setInt("position", pos);
    }

    public VArray getParameters() {
    	DataSelect ds = new DataSelect("ATTACHMENT_ID = ?");
    	ds.addParam(this.getID());
    	ds.setOrder("parameter_order");
    	// Parameters are returned ordered by parameter_order. Deleted rows are excluded by the
    	// master table.
    	return AttachmentParameterTable.getInstance().getRows(ds);
    }
}
