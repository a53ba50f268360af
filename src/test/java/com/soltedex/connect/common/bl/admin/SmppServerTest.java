package com.soltedex.connect.common.bl.admin;

import static com.soltedex.connect.server.test.Sql.sql;
import static org.junit.Assert.assertEquals;

import com.soltedex.connect.common.db.DataTable;
import com.soltedex.connect.common.db.SmppServerRow;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An SMPP server's message modes and its list of senders, in the seeded MariaDB that
 * database.properties names. Rows of the test: server 980051 with senders 980052 and 980053.
 */
public class SmppServerTest
{
	private static final long SERVER = 980051;

	@BeforeClass
	public static void standalone()
	{
		System.setProperty("connect.standalone", "true");
		DataTable.setDefaultProcess("TST");
	}

	@After
	public void removeRows() throws Exception
	{
		sql("delete from SMPP_SENDER_MASTER where SMPPSERVER_ID = ?", SERVER);
		sql("delete from SMPP_SERVER_MASTER where SMPPSERVER_ID = ?", SERVER);
	}

	/**
	 * Each mode name becomes the ID the server's mode list holds: transaction mode is 2, not the
	 * datagram ID 1.
	 */
	@Test(timeout = 60000)
	public void modeNamesBecomeTheirIds() throws Exception
	{
		sql("insert into SMPP_SERVER_MASTER (SMPPSERVER_ID, HOSTNAME, NAME, STATUS_CODE, COMPANY_ID) values (?, 'smsc.example.com', 'modes', 1, 100)", SERVER);
		SmppServer server = new SmppServer(SERVER);

		assertEquals("3;1;2", server.convertModeNamesToID(SmppServerRow.MODE_STORE_AND_FORWARD_NAME + ";"
			+ SmppServerRow.MODE_DATAGRAM_NAME + ";" + SmppServerRow.MODE_TRANSACTION_NAME));
	}

	/**
	 * The senders of a server sort by its host name, and so keep their order by address.
	 */
	@Test(timeout = 60000)
	public void sendersSortByTheirServersHostName() throws Exception
	{
		sql("insert into SMPP_SERVER_MASTER (SMPPSERVER_ID, HOSTNAME, NAME, STATUS_CODE, COMPANY_ID) values (?, 'smsc.example.com', 'senders', 1, 100)", SERVER);
		sql("insert into SMPP_SENDER_MASTER (SMPP_SENDER_ID, SENDER_ADDRESS, SMPPSERVER_ID, STATUS_CODE) values (980052, '1000', ?, 1)", SERVER);
		sql("insert into SMPP_SENDER_MASTER (SMPP_SENDER_ID, SENDER_ADDRESS, SMPPSERVER_ID, STATUS_CODE) values (980053, '2000', ?, 1)", SERVER);
		SmppSenderList senders = new SmppSenderList(new SmppServer(SERVER));

		senders.sort(senders.new CompareByHostName());

		assertEquals(2, senders.size());
		assertEquals("1000", ((SmppSenderObj) senders.elementAt(0)).getSenderAddress());
		assertEquals("2000", ((SmppSenderObj) senders.elementAt(1)).getSenderAddress());
	}
}
