package com.soltedex.connect.webservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.admin.Attribute;
import com.soltedex.connect.common.db.DataTable;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.db.UserTable;
import com.soltedex.connect.common.lib.CRMRuntime;

import java.lang.reflect.Method;
import java.sql.Types;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.configuration.FileProvider;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ServiceDesc;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.handlers.soap.SOAPService;
import org.apache.axis.server.AxisServer;
import org.apache.axis.transport.local.LocalTransport;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The SOAP services as deployed by WEB-INF/server-config.wsdd, called in-process
 * through Axis's local transport, against the MariaDB on loopback that database.properties names.
 */
public class WebServicesTest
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

	/**
	 * Each service runs the class that implements its interface and offers every method of the
	 * interface as an operation, each bound to the implementing method.
	 */
	@Test
	public void everyServiceIsDeployedWithItsInterface() throws Exception
	{
		Class<?>[] impls = { WSAttributesImpl.class, WSAudienceModelImpl.class, WSSegmentModelImpl.class,
				WSCampaignImpl.class, WSBlockCampaignImpl.class };
		for (Class<?> impl : impls)
		{
			Class<?> service = impl.getInterfaces()[0];
			SOAPService soap = server.getService(service.getSimpleName());
			assertEquals(impl.getName(), soap.getOption("className"));
			ServiceDesc desc = soap.getServiceDescription();
			assertEquals(service.getName(), service.getMethods().length, desc.getOperations().size());
			for (Method m : service.getMethods())
			{
				OperationDesc op = desc.getOperationByName(m.getName());
				assertEquals(m.getName(), m.getParameterTypes().length, op.getMethod().getParameterTypes().length);
			}
		}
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
	 * A bounded varchar attribute is read through the service as a bean.
	 */
	@Test
	public void attributeIsReadAsABean() throws Exception
	{
		// Business objects are made on behalf of the runtime's user.
		UserRow user = (UserRow) UserTable.getInstance().createRow();
		user.setLogin("ws" + System.nanoTime());
		user.update();
		CRMRuntime.getInstance().setUser(user);
		Attribute attr = new Attribute();
		attr.setName("Tier" + System.nanoTime());
		attr.setDataType(Types.VARCHAR);
		attr.setBoundedValues(new VArray(new String[] { "Gold", "Silver" }));
		attr.update();
		CRMRuntime.getInstance().unsetUser();

		AttributeBean bean = (AttributeBean) call("getAttributeById", Long.valueOf(attr.getID()));
		assertEquals(String.valueOf(attr.getID()), bean.getAttributeId());
		assertEquals(attr.getName(), bean.getName());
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
