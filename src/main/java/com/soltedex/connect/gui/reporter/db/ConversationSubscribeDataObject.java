/*
 * Wraps one conversation row from a JDBC result set and, on top of the parent's calculated fields,
 * adds total_subscribes: the subscribe count the event queue table reports for that row's
 * conversation_id.
 */
package com.soltedex.connect.gui.reporter.db;

import com.soltedex.connect.common.db.EventQueueTable;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ConversationSubscribeDataObject extends ConversationDataObject
{
	public ConversationSubscribeDataObject( ResultSet i_rs ) throws SQLException
	{
		super( i_rs );
	}	
	
	public void addCalcFields()
	{
		super.addCalcFields();

		long conversationID = getLong( "conversation_id" );

		long subscribes = 0;

		subscribes = EventQueueTable.getInstance().getSubscribesCount( conversationID );
		addField( "total_subscribes", new Long( subscribes ) );	
	}
}
