/*
 * Singleton access to the ATTACHMENT_PARAMETERS table. Rows are fetched, deleted and created by
 * their attachment_id. The attribute and preference lookups instead match rows whose id_column
 * names the referenced key and whose id_column_value holds its ID.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

public class AttachmentParameterTable extends MasterDataTable {
    /**
     * The single instance is created eagerly when the class is initialised.
     */
    private static AttachmentParameterTable table = new AttachmentParameterTable();

    public static AttachmentParameterTable getInstance() {
        return table;
    }

    private AttachmentParameterTable()
    {
        super("ATTACHMENT_PARAMETERS");
    }


    public VArray getRows(MessageAttachmentRow msgAttach) {
        DataSelect ds = new DataSelect("attachment_id = ?");
        ds.addParam(msgAttach.getID());
        return getRows(ds);
    }


    public int deleteRows(MessageAttachmentRow msgAttach) {
        DataDeletion dd = new DataDeletion("attachment_id = ?");
        dd.addParam(msgAttach.getID());
        return deleteRows(dd);
    }


    public AttachmentParameterRow createRow(MessageAttachmentRow msgAttach, UserRow user) {
        // The generic createRow(user) gives the base row type, which is cast here before the
        // attachment link is set.
        AttachmentParameterRow row = (AttachmentParameterRow)createRow(user);
        row.setAttachmentID(msgAttach.getID());
        return row;
    }

    public boolean exists(AttributeRow attRow) {
        DataSelect ds;
        // Comparing lower(id_column) makes the key-name match independent of case. The same filter
        // is repeated in getCount and getRows for attributes.
        ds = new DataSelect("lower(id_column) = 'attribute_id' and id_column_value= ?");
        ds.addParam(attRow.getID());
        return exists(ds);
    }

    public boolean exists(PreferenceRow preRow) {
        DataSelect ds;
        ds = new DataSelect("lower(id_column) = 'preference_id' and id_column_value= ?");
        ds.addParam(preRow.getID());
        return exists(ds);
    }


 	/**
 	 * Counts the same rows that exists(AttributeRow) tests for and getRows(AttributeRow) returns.
 	 */
 	public long getCount(AttributeRow attRow)
	{
        DataSelect ds;
        ds = new DataSelect("lower(id_column) = 'attribute_id' and id_column_value= ?");
        ds.addParam(attRow.getID());
        return getCount(ds);

	}

    public VArray getRows(AttributeRow attRow) {
        DataSelect ds;
        ds = new DataSelect("lower(id_column) = 'attribute_id' and id_column_value= ?");
        ds.addParam(attRow.getID());
        return getRows(ds);
    }

}
