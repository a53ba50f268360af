package com.soltedex.connect.webservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.soltedex.connect.common.db.DataTable;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.configuration.FileProvider;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.server.AxisServer;
import org.apache.axis.transport.local.LocalTransport;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SOAP calls to the attribute service as deployed by WEB-INF/server-config.wsdd, made in-process
 * through Axis's local transport, against the MariaDB on loopback that database.properties names.
 */
public class WSAttributesServiceTest
{
	private static final QName BEAN = new QName("urn:WSAttributes", "AttributeBean");

	private static AxisServer server;

	@BeforeClass
	public static void deploy()
	{
		System.setProperty("connect.standalone", "true");
		DataTable.setDefaultProcess("TST");
		server = new AxisServer(new FileProvider("src/main/webapp/WEB-INF/server-config.wsdd"));
	}

	private static Object call(String operation, Object... args) throws Exception
	{
		LocalTransport transport = new LocalTransport(server);
		transport.setRemoteService("WSAttributes");
		Call call = (Call) new Service().createCall();
		call.setTransport(transport);
		call.registerTypeMapping(AttributeBean.class, BEAN,
				new BeanSerializerFactory(AttributeBean.class, BEAN),
				new BeanDeserializerFactory(AttributeBean.class, BEAN));
		call.setOperationName(new QName("urn:WSAttributes", operation));
		return call.invoke(args);
	}

	/**
	 * A bounded varchar attribute created through the service is read back as a bean.
	 */
	@Test
	public void attributeIsCreatedAndReadBack() throws Exception
	{
		String name = "Tier" + System.nanoTime();
		long id = ((Long) call("createAttribute", name, "1", "Y", "Gold;Silver", ";")).longValue();

		AttributeBean bean = (AttributeBean) call("getAttributeById", Long.valueOf(id));
		assertEquals(String.valueOf(id), bean.getAttributeId());
		assertEquals(name, bean.getName());
		assertEquals("1", bean.getType());
		assertEquals("Y", bean.getBounded());
		assertArrayEquals(new String[] { "Gold", "Silver" }, bean.getValue());
	}

	/**
	 * Failures reach the client as SOAP faults whose code is the error number.
	 */
	@Test
	public void unknownAttributeIsAFault() throws Exception
	{
		try
		{
			call("getAttributeById", Long.valueOf(-1));
			fail("no attribute has ID -1");
		}
		catch (AxisFault fault)
		{
			assertEquals(String.valueOf(ErrorCodes.ATT_DOES_NOT_EXIST), fault.getFaultCode().getLocalPart());
		}
	}
}
