package com.soltedex.connect.common.db;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A send handler with a servlet, as the admin pages save it, is served by the deployments it is
 * active for (Config reads the servlets of its deployment so), in the seeded MariaDB that
 * database.properties names. Rows of the test: deployment 980021.
 */
public class SendHandlerTableTest
{
	private static final long DEPLOYMENT = 980021;

	@BeforeClass
	public static void standalone()
	{
		System.setProperty("connect.standalone", "true");
		DataTable.setDefaultProcess("TST");
	}

	@Test
	public void servletOfAnActiveHandlerIsServed()
	{
		// The context is unique per run. It is the key of the servlet table read below.
		String context = "/handler" + System.nanoTime();
		SendHandlerRow handler = (SendHandlerRow) SendHandlerTable.getInstance().createRow(UserTable.getInstance().getRowByLogin("server"));
		handler.setName("servlet handler");
		handler.setClassName("com.example.Handler");
		handler.setJarName("handler.jar");
		handler.setServletContext(context);
		handler.setServletClassName("com.example.HandlerServlet");
		handler.update();
		ClusterToSendHandlerRow registration = (ClusterToSendHandlerRow) ClusterToSendHandlerTable.getInstance().createRow();
		registration.setSendHandlerId(handler.getID());
		registration.setDeploymentId(DEPLOYMENT);
		// Only an active registration makes the deployment serve the handler.
		registration.setStatus(ClusterToSendHandlerRow.STATUS_ACTIVE);
		registration.update();
		try
		{
			// The servlet table maps a servlet context to its servlet class name.
			assertEquals("com.example.HandlerServlet", SendHandlerTable.getInstance().getServletsHashtable(DEPLOYMENT).get(context));
			assertEquals("handler.jar", ((SendHandlerRow) SendHandlerTable.getInstance().getRow(handler.getID())).getJarName());
		}
		finally
		{
			// The registration is removed before the handler it references.
			registration.delete();
			handler.delete();
		}
	}
}
