/*
 * Command-line tool that applies values from a properties file to existing system parameters. main
 * loads a connection file that gives database.connect, then runs an update from a second file when
 * the action is -update. Each updateSysParams pass reloads the file, seeds every listed parameter
 * that exists, reports those that do not, then commits and closes its transaction manager. update
 * repeats passes until a commit returns true.
 */
package com.soltedex.connect.common.db.init;

import com.solritra.common.logging.Errors;
import com.solritra.common.logging.Log;
import com.soltedex.connect.common.db.DataTable;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.CRMProperties;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.SysParam;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

/**
 Utility for creating seed data in sysparam
 */
public class SeedSysParams {
	/**
	 * Replaced with a fresh transaction manager on every pass of updateSysParams.
	 */
	TransactionManager tm = null;
	String sysparamFilename;
	private static final String pFilename = "SysParam.properties";

	public SeedSysParams() {
		sysparamFilename = pFilename;
	}

	public SeedSysParams(String _sysparamFilename) {
		sysparamFilename = _sysparamFilename;
	}

	/**
	 * Main function.
	 */
	public static void main(String[] args)
	{
		// Exactly three arguments are required: the connection properties file, the sysparam file
		// and the action.
		if (args.length != 3) {
			Errors.println("SeedSysParams.main: incorrect usage.");
			return;
		}

		Log.init("SeedSysParams");

		Properties props = new Properties();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(args[0]);
			props.load(fis);
		} catch (Exception x) {
			Errors.println("Error loading properties file " + args[0] + " "
					+ x.getMessage());
			return;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException iox) {
					iox.printStackTrace(System.err);
				}
			}
		}

		String prop_dbconnect = props.getProperty("database.connect");
		try {
			Database.setInstance(prop_dbconnect);
			String sysparamFile = args[1];
			String action = args[2];

			// -update is the only recognised action, and Config.init runs before the update
			// starts.
			if (action.equals("-update")) {
				Config.init();
				SeedSysParams ssp = new SeedSysParams(sysparamFile);
				ssp.update();
			} else {
				Errors.println("SeedSysParams.main: unknown option - " + action);
			}

		} catch (RuntimeException ex) {
			Errors.println(ex);
		}
	}

	private void update() {
		DataTable.setDefaultProcess("SED");

		// Each retry reloads the file and reapplies every value, and the loop has no attempt
		// limit.
		Log.println("Updating System Parameters");

		// Retry until the commit succeeds.
		while (!updateSysParams())
			;
	}

	private boolean updateSysParams() {
		tm = Database.getDB().getTransactionManager();
		Log.println("Using sysparam properties file: " + sysparamFilename);
		Properties sysParams = new CRMProperties(sysparamFilename);
		Enumeration e = sysParams.keys();
		while (e.hasMoreElements()) {
			String name = (String)e.nextElement();
			// Values are trimmed before they are logged and seeded.
			String value = sysParams.getProperty(name).trim();
			
			if (value == null)
				continue;
			
			Log.println("UPDATE " + name + "=" + value);
			SysParam temp = SysParam.getSysParamByName(name);
			// A missing parameter is only reported, and the remaining keys are still applied in
			// the same pass.
			if (temp == null) {
				Errors.println("SysParam " + name + " is not found in database.");
			} else {
				temp.seedValue(value);
			}
		}
		
		try {
			// The commit result is returned only after the finally block has closed the
			// transaction manager, which also happens if commit throws.
			return tm.commit();
		} finally {
			tm.close();
		}
	}
}
