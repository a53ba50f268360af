/*
 * Starts the JMS connection factories recorded in the connection factory table. On construction it
 * scans every row: rows marked started or starting for the current deployment are built and
 * started at once, and rows left stopping are reset to stopped. The execute loop then runs
 * forever. Every UPDATE_CHECK_INTERVAL milliseconds it selects the rows marked starting for this
 * deployment and starts each one. A row is marked started on success and stopped on any failure,
 * so the loop picks it up again only after its status is set back to starting.
 */
package com.soltedex.connect.server.jms;

import com.solritra.common.lib.Util;
import com.solritra.common.logging.Errors;
import com.solritra.common.logging.Log;
import com.soltedex.connect.common.bl.admin.JmsConnectionFactoryBO;
import com.soltedex.connect.common.config.DeploymentConfig;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.DataSelect;
import com.soltedex.connect.common.db.JmsConnectionFactoryRow;
import com.soltedex.connect.common.db.JmsConnectionFactoryTable;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.lib.CRMThread;

import java.text.MessageFormat;
import java.util.Hashtable;

import javax.jms.JMSException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class JmsListener extends CRMThread {

	/*
	 * Public constants
	 */

	public static final int UPDATE_CHECK_INTERVAL = 5000;

	private static final String JMS_PREFIX = "JMS";

	/*
	 * Private attributes
	 */

	private String _name = null;

	/**
	 * Handed to every factory built here, whose consumers submit received messages to it.
	 */
	private JmsProcessor _processor = null;

	/*
	 * Methods implementation
	 */

	public JmsListener(JmsProcessor processor, String name) {
		Debug.kcassert(processor != null, "No JmsMessageProcessor found.");
		_name = JMS_PREFIX + name;
		_processor = processor;
		// init runs inside the constructor, on the caller's thread, so auto-started factories are
		// running before this thread's execute loop can begin.
		init();
	}

	public void execute() {
		while (true) {
			// Get a list of JMS ACDs waiting to be started (status 5 = starting).
			DataSelect ds = new DataSelect("STATUS_CODE = ? AND DEPLOYMENT_ID = ?");
			// Parameters bind in placeholder order: the status code first, then the deployment id.
			ds.addParam(JmsConnectionFactoryBO.STATUS_STARTING);
			ds.addParam(DeploymentConfig.getCurrent().getId());
			DataRowArray factories = JmsConnectionFactoryTable.getInstance().getRows(ds);
			JmsConnectionFactoryRow row = null;
			for (int i = 0; i < factories.size(); i++) {
				row = (JmsConnectionFactoryRow) factories.elementAt(i);

				// Start the JMS ACD.
				try {
					Log.println(Debug.JMS.getComponent(), "{0} starting connection factory ({1}) .",
							new Object[] { _name, row.getNameWithDeployment() });

					// Building the factory already looks up its JNDI objects and starts its
					// connections and consumers. start only launches the factory thread, whose
					// execute does nothing.
					JmsConnectionFactory cf = createConnectionFactory(row);
					cf.start();

					// Set it as running.
					row.setStatus(JmsConnectionFactoryBO.STATUS_STARTED);
					// The row is marked started only after both construction and start have
					// returned without throwing.
					row.update();

					Log.println(Debug.JMS.getComponent(), "{0} started connection factory ({1}) .",
							new Object[] { _name, row.getNameWithDeployment() });
				} catch (Exception e) {
					String errMsg = MessageFormat.format(
							"{0} failed to start connection factory ({1}): {2}.", new Object[] { _name,
									row.getNameWithDeployment(), e.getLocalizedMessage() });
					Errors.println(Debug.JMS.getComponent(), errMsg);
					Debug.JMSV.println(e);

					// Any exception, such as a failed JNDI lookup or JMS connection, marks the row
					// stopped, so the next poll skips it.
					row.setStatus(JmsConnectionFactoryBO.STATUS_STOPPED);
					row.update();
				}
			}
			// The sleep comes after each full pass, so a newly starting row waits up to one
			// interval plus the time to start the rows before it.
			Util.sleepMs(UPDATE_CHECK_INTERVAL);
		}
	}
	
	/**
	 * If a class is missing from the classpath, the error is logged, the row is marked stopped and
	 * null is returned. Naming and JMS exceptions propagate to the caller.
	 */
	private JmsConnectionFactory createConnectionFactory(JmsConnectionFactoryRow row) throws JMSException, NamingException{	
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, row.getJndiContextFactory());
		env.put(Context.PROVIDER_URL, row.getJndiProviderUrl());
		JmsConnectionFactory cf = null;
		try{
			cf = new JmsConnectionFactory(new InitialContext(env),
					new JmsConnectionFactoryBO(row), _processor);
		}catch(NoClassDefFoundError e){
			String errMsg = MessageFormat.format(
					"{0} failed to start connection factory ({1}): {2}. Make sure the classpath includes the correct JMS JAR files.", new Object[] { _name,
							row.getNameWithDeployment(), e.getLocalizedMessage() });
			Errors.println(Debug.JMS.getComponent(), errMsg);
			Debug.JMSV.println(e);

			row.setStatus(JmsConnectionFactoryBO.STATUS_STOPPED);
			row.update();
		}
		return cf;
	}

	private void init() {
		JmsConnectionFactoryRow cfRow = null;
		// Find out the ACDs which need to be automatically started.
		DataRowArray array = JmsConnectionFactoryTable.getInstance().getAllRows();
		JmsConnectionFactory cf = null;
		for (int i = 0; i < array.size(); i++) {
			cfRow = (JmsConnectionFactoryRow) array.elementAt(i);
			// A factory that fails to start is set stopped; the ones after it are still started.
			try {
				// Status codes: 0 = stopped, 1 = running, 5 = starting, 10 = stopping.
				switch (cfRow.getStatus()) {
				// Rows left marked started are handled like starting ones and are started again.
				case JmsConnectionFactoryBO.STATUS_STARTED:
				case JmsConnectionFactoryBO.STATUS_STARTING:
					// Only start ACDs for the current deployment.
					if (cfRow.getDeploymentId() == DeploymentConfig.getCurrent().getId()) {
						cf = createConnectionFactory(cfRow);
						cf.start();

						cfRow.setStatus(JmsConnectionFactoryBO.STATUS_STARTED);
						cfRow.update();

						Log.println(Debug.JMS.getComponent(), "Connection factory ({0}) started.",
								new Object[] { cfRow.getNameWithDeployment() });
					} else {
						Log
								.println(
										Debug.JMS.getComponent(),
										"Connection factory ({0}) belongs to a different deployment - current {1}.",
										new Object[] { cfRow.getNameWithDeployment(),
												new Long(DeploymentConfig.getCurrent().getId()) });
					}
					break;
				// Rows left stopping are moved to stopped without building anything; stopped rows
				// match no case and stay as they are.
				case JmsConnectionFactoryBO.STATUS_STOPPING:
					cfRow.setStatus(JmsConnectionFactoryBO.STATUS_STOPPED);
					cfRow.update();
					Debug.JMS.println("Status for connection factory {0} reset: stopping ({1}) -> stopped ({2}).",
							new Object[] { cfRow.getNameWithDeployment(), new Integer(JmsConnectionFactoryBO.STATUS_STOPPING),
									new Integer(JmsConnectionFactoryBO.STATUS_STOPPED) });
					break;
				}
			} catch (Exception e) {
				cfRow.setStatus(JmsConnectionFactoryBO.STATUS_STOPPED);
				cfRow.update();
				Log.println(Debug.JMS.getComponent(), "Failed to start connection factory ({0}): {1}.",
						new Object[] { cfRow.getNameWithDeployment(), e.getLocalizedMessage() });
				Debug.JMSV.println(e);
			}
		}
	}
}
