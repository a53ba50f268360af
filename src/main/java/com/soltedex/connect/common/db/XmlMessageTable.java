/*
 * Single shared instance for XML_MESSAGE that adds a lookup of one message by its string id.
 */
package com.soltedex.connect.common.db;

public class XmlMessageTable extends DataTable {

	private static XmlMessageTable table = new XmlMessageTable();

	public static XmlMessageTable getInstance() {
		return table;
	}

	private XmlMessageTable() {
		super("XML_MESSAGE");
	}
	
	/**
	 * Binds id as the only parameter and casts the row that getRow finds to XmlMessageRow.
	 */
	public XmlMessageRow getRowById (String id) {
		String where = "XML_MESSAGE_ID = ?";
		DataSelect ds = new DataSelect(where);
		ds.addParam(id);
		
		return(XmlMessageRow) getRow(ds);

	}
	
}
