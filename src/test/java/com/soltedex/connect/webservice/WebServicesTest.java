package com.soltedex.connect.webservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.soltedex.connect.common.bl.conversation.Conversation;
import com.soltedex.connect.common.bl.tq.AudienceModel;
import com.soltedex.connect.common.bl.tq.Segment;
import com.soltedex.connect.common.bl.tq.SegmentModel;
import com.soltedex.connect.common.db.AttributeRow;
import com.soltedex.connect.common.db.AttributeTable;
import com.soltedex.connect.common.db.DataTable;
import com.soltedex.connect.common.db.LanguageRow;
import com.soltedex.connect.common.db.SegmentRow;
import com.soltedex.connect.common.db.SegmentTable;
import com.soltedex.connect.common.db.TQFilterTable;
import com.soltedex.connect.common.db.TargetingQueryTable;
import com.soltedex.connect.common.db.UserTable;
import com.soltedex.connect.common.lib.CRMRuntime;
import com.soltedex.connect.common.sysparam.Config;

import java.lang.reflect.Method;
import java.util.Date;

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
 * The SOAP services as deployed by WEB-INF/server-config.wsdd, called in-process through Axis's
 * local transport, against the seeded database that database.properties names: its company
 * "Default", user "server", language "Default" and attributes ("City", a string, is filtered on).
 */
public class WebServicesTest
{
	private static final QName BEAN = new QName("urn:WSAttributes", "AttributeBean");

	private static AxisServer server;

	/** A conversation of the company "Default", which campaigns are made in. */
	private static String conversation;

	@BeforeClass
	public static void deploy()
	{
		System.setProperty("connect.standalone", "true");
		DataTable.setDefaultProcess("TST");
		server = new AxisServer(new FileProvider("src/main/webapp/WEB-INF/server-config.wsdd"));
		Config.init();
		CRMRuntime.getInstance().setUser(UserTable.getInstance().getRowByLogin("server"));
		Conversation conv = new Conversation();
		conversation = "Conversation " + System.nanoTime();
		conv.setName(conversation);
		conv.update();
		CRMRuntime.getInstance().unsetUser();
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

	/**
	 * Calls an operation of a service, on a thread of its own as a servlet container would: the
	 * services find no user set on it.
	 */
	private static Object call(final String service, String operation, Object... args) throws Exception
	{
		LocalTransport transport = new LocalTransport(server);
		transport.setRemoteService(service);
		final Call call = (Call) new Service().createCall();
		call.setTransport(transport);
		call.registerTypeMapping(AttributeBean.class, BEAN,
				new BeanSerializerFactory(AttributeBean.class, BEAN),
				new BeanDeserializerFactory(AttributeBean.class, BEAN));
		call.setOperationName(new QName("urn:" + service, operation));
		final Object[] params = args;
		final Object[] result = new Object[1];
		final Exception[] failure = new Exception[1];
		Thread thread = new Thread()
		{
			public void run()
			{
				try
				{
					result[0] = call.invoke(params);
				}
				catch (Exception e)
				{
					failure[0] = e;
				}
			}
		};
		thread.start();
		thread.join();
		if (failure[0] != null)
		{
			throw failure[0];
		}
		return result[0];
	}

	/**
	 * Calls an operation that must fail and returns the code of its SOAP fault.
	 */
	private static int faultOf(String service, String operation, Object... args) throws Exception
	{
		try
		{
			call(service, operation, args);
		}
		catch (AxisFault fault)
		{
			return Integer.parseInt(fault.getFaultCode().getLocalPart());
		}
		fail(operation + " did not fail");
		return 0;
	}

	/**
	 * A bounded string attribute is made in the company "Default", read back as a bean, by name and
	 * by ID, and deleted: it keeps its values in the customer attribute table.
	 */
	@Test
	public void attributeIsCreatedAndReadBack() throws Exception
	{
		String name = "Tier" + System.nanoTime();
		Long id = (Long) call("WSAttributes", "createAttribute", name, "1", "y", "Gold|Silver", "|");

		AttributeBean bean = (AttributeBean) call("WSAttributes", "getAttributeByName", name);
		assertEquals(String.valueOf(id), bean.getAttributeId());
		assertEquals("1", bean.getType());
		assertEquals("Y", bean.getBounded());
		assertArrayEquals(new String[] { "Gold", "Silver" }, bean.getValue());
		assertEquals(name, ((AttributeBean) call("WSAttributes", "getAttributeById", id)).getName());

		assertEquals(id, call("WSAttributes", "deleteAttribute", id));
		assertEquals(ErrorCodes.ATT_DOES_NOT_EXIST, faultOf("WSAttributes", "getAttributeById", id));
	}

	/**
	 * An attribute updated from bounded to unbounded keeps none of its values.
	 */
	@Test
	public void attributeUpdatedToUnboundedDropsItsValues() throws Exception
	{
		String name = "Size" + System.nanoTime();
		Long id = (Long) call("WSAttributes", "createAttribute", name, "1", "Y", "S,M", ",");
		assertEquals(id, call("WSAttributes", "updateAttribute", id, name, "1", "N", "", ","));

		assertEquals(0, ((AttributeRow) AttributeTable.getInstance().getRow(id)).getValues().size());
	}

	/**
	 * Failures reach the client as SOAP faults whose code is the error number; a refused attribute
	 * is not stored.
	 */
	@Test
	public void refusedCallsAreFaultsWithTheirCode() throws Exception
	{
		assertEquals(ErrorCodes.ATT_DOES_NOT_EXIST, faultOf("WSAttributes", "getAttributeById", Long.valueOf(-1)));
		String name = "Odd" + System.nanoTime();
		assertEquals(ErrorCodes.ATT_INVALID_DATATYPE, faultOf("WSAttributes", "createAttribute", name, "7", "N", "", ","));
		assertEquals(ErrorCodes.ATT_DOES_NOT_EXIST, faultOf("WSAttributes", "getAttributeByName", name));
		assertEquals(ErrorCodes.CMP_DOES_NOT_EXIST, faultOf("WSCampaign", "getCampaignStatus", Long.valueOf(Long.MAX_VALUE)));
		assertEquals(ErrorCodes.SM_DOES_NOT_EXIST, faultOf("WSSegmentModel", "createSegment", Long.valueOf(0),
				Long.valueOf(Long.MAX_VALUE), "Gold"));
	}

	/**
	 * An audience model is made with a filter on a string attribute.
	 */
	@Test
	public void audienceModelIsCreatedWithAFilter() throws Exception
	{
		String name = "Audience " + System.nanoTime();
		long id = (Long) call("WSAudienceModel", "createAudienceModel", name, "made by a test");
		call("WSAudienceModel", "createAudienceModelStringAttributeFilter", Long.valueOf(id), "City", "1", "Y", "Paris");

		AudienceModel model = new AudienceModel(id);
		assertEquals(name, model.getName());
		assertEquals(1, model.getFilters().size());
	}

	/**
	 * A segmentation model is made with a named segment filtered on a string attribute.
	 */
	@Test
	public void segmentModelIsCreatedWithASegment() throws Exception
	{
		String name = "Segments " + System.nanoTime();
		long id = (Long) call("WSSegmentModel", "createSegmentationModel", Long.valueOf(0), name, "made by a test");
		long segmentId = (Long) call("WSSegmentModel", "createSegment", Long.valueOf(0), Long.valueOf(id), "Parisians");
		call("WSSegmentModel", "createSegmentStringAttributeFilter", Long.valueOf(0), Long.valueOf(segmentId), "City", "1",
				"Y", "Paris");

		SegmentModel model = new SegmentModel(id);
		assertEquals(name, model.getName());
		Segment segment = new Segment((SegmentRow) SegmentTable.getInstance().getRow(segmentId), model);
		assertEquals("Parisians", segment.getName());
		assertEquals(1, segment.getFilters().size());
	}

	/**
	 * A standard campaign is made on a conversation and the given audience and segmentation models.
	 */
	@Test
	public void campaignIsCreatedOnItsModels() throws Exception
	{
		long audience = (Long) call("WSAudienceModel", "createAudienceModel", "Audience " + System.nanoTime(), "");
		long segments = (Long) call("WSSegmentModel", "createSegmentationModel", Long.valueOf(audience),
				"Segments " + System.nanoTime(), "");
		long id = (Long) call("WSCampaign", "createCampaign", "Campaign " + System.nanoTime(), "made by a test", "1", "1",
				conversation, Long.valueOf(audience), Long.valueOf(segments), new Date(System.currentTimeMillis() + 86400000L),
				"Default");

		assertEquals(audience, call("WSCampaign", "getCampaignAudienceModelId", Long.valueOf(id)));
		assertEquals(segments, call("WSCampaign", "getCampaignSegmentModelId", Long.valueOf(id)));
		assertEquals("False", call("WSCampaign", "isCampaignIsLocked", Long.valueOf(id)));
	}

	/**
	 * One call makes the audience model, the segmentation model with its segments and the campaign
	 * on them, in the default language when none is named.
	 */
	@Test
	public void blockCampaignIsCreatedInOneCall() throws Exception
	{
		String audience = "Audience " + System.nanoTime();
		long id = (Long) call("WSBlockCampaign", "createBlockCampaign", audience, "", "City", "1", "Y", "Paris",
				"Segments " + System.nanoTime(), "", "North;South", "City;City", "1;1", "N;N", "Lille;Nice",
				"Campaign " + System.nanoTime(), "", "1", "1", conversation, new Date(System.currentTimeMillis() + 86400000L),
				null, ";", ",");

		long audienceId = (Long) call("WSCampaign", "getCampaignAudienceModelId", Long.valueOf(id));
		assertEquals(audience, new AudienceModel(audienceId).getName());
		long segmentsId = (Long) call("WSCampaign", "getCampaignSegmentModelId", Long.valueOf(id));
		assertEquals(3, new SegmentModel(segmentsId).getSegments().size());
		assertEquals(LanguageRow.DEFAULT, WSUtils.getCampaign(id).getLanguageID());
	}

	/**
	 * When the campaign of a block cannot be made, the models made before it are deleted again;
	 * lists of unequal length are refused before anything is made.
	 */
	@Test
	public void failedBlockCampaignLeavesNoModels() throws Exception
	{
		String audience = "Audience " + System.nanoTime();
		assertEquals(ErrorCodes.CMP_INVALID_CONVERSATION, faultOf("WSBlockCampaign", "createBlockCampaign", audience, "",
				"City", "1", "Y", "Paris", "Segments " + System.nanoTime(), "", "North", "City", "1", "N", "Lille",
				"Campaign " + System.nanoTime(), "", "1", "1", "No such conversation", null, "Default", ";", ","));
		assertEquals(ErrorCodes.CM_INVALID_ARGUMENT, faultOf("WSBlockCampaign", "createBlockCampaign", audience, "",
				"City,City", "1", "Y", "Paris", "Segments", "", "North", "City", "1", "N", "Lille",
				"Campaign", "", "1", "1", conversation, null, "Default", ";", ","));

		assertNull(TargetingQueryTable.getInstance().getRowByName(audience, UserTable.getInstance().getRowByLogin("server")));
	}

	/**
	 * A filter is deleted only through its own segment: named with another segment, it is refused
	 * as no filter of that segment and stays.
	 */
	@Test
	public void segmentFilterIsDeletedOnlyThroughItsSegment() throws Exception
	{
		long model = (Long) call("WSSegmentModel", "createSegmentationModel", Long.valueOf(0), "Segments " + System.nanoTime(), "");
		long north = (Long) call("WSSegmentModel", "createSegment", Long.valueOf(0), Long.valueOf(model), "North");
		long south = (Long) call("WSSegmentModel", "createSegment", Long.valueOf(0), Long.valueOf(model), "South");
		long filter = (Long) call("WSSegmentModel", "createSegmentStringAttributeFilter", Long.valueOf(0), Long.valueOf(north),
				"City", "1", "Y", "Lille");

		assertEquals(ErrorCodes.SM_INVALID_SEGMENT_FILTER, faultOf("WSSegmentModel", "deleteSegmentFilter", Long.valueOf(south),
				Long.valueOf(filter)));
		assertNotNull(TQFilterTable.getInstance().getRow(filter));
		assertEquals(filter, call("WSSegmentModel", "deleteSegmentFilter", Long.valueOf(north), Long.valueOf(filter)));
	}
}
