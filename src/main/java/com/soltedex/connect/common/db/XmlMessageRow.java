/*
 * Row type for XML_MESSAGE, keyed by the string column xml_message_id, with no column defaults.
 */
package com.soltedex.connect.common.db;

public final class XmlMessageRow extends DataRow {

	protected void setRowDefaults() {}

	public String getKey() {	
		return getString( "xml_message_id" ); 
	}
	public void setKey( String id ) {		
		setString( "xml_message_id", id ); 
	}

}
