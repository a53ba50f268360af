package com.soltedex.connect.server.connection;

import static org.junit.Assert.assertEquals;

import com.soltedex.connect.common.db.SmppServerRow;
import com.soltedex.connect.common.db.SmppServerTable;

import org.junit.Test;

/**
 * An SMPP server's host/port entry, made from server rows of the database that
 * database.properties names (the rows are not stored).
 */
public class SmppHostPortTest
{
	/**
	 * An entry that has chosen a host takes the changed server as a whole: its port, limit and
	 * host list.
	 */
	@Test
	public void copyOntoAnEntryThatChoseAHostTakesTheNewServer() throws Exception
	{
		System.setProperty("connect.standalone", "true");
		SmppHostPort entry = new SmppHostPort(server(2775, 2));
		entry.getInetAddress();

		entry.copy(new SmppHostPort(server(2776, 3)));

		assertEquals(2776, entry.getPort());
		assertEquals(3, entry.getMaxConnections());
	}

	private static SmppServerRow server(int port, int maxConnections)
	{
		SmppServerRow row = (SmppServerRow) SmppServerTable.getInstance().createRow();
		row.setHostName("127.0.0.1");
		row.setServerPort(port);
		row.setMaxConnAllowed(maxConnections);
		return row;
	}
}
