/*
 * Command-line seeding of a company's reference data. main opens the database, reads KCHOME from
 * install.properties as the home directory and parses the arguments into instance fields. It then
 * finds or creates the named company and sets it on CRMRuntime. Next, updateSeedData builds one
 * business type per name in the setup XML, runs each one's seed update and then runs SeedDB. After
 * that main checks the customer_id sequence, writes DE.InstallHome, encrypts deployment system
 * users and records the outcome in install/SeedLoader.properties through handleStatus. parseArgs
 * must run before createCompany, which needs companyName, and createCompany must run before
 * updateSeedData, which hands the company field to every business type.
 */
package com.soltedex.connect.common.db.init;

import com.solritra.common.lib.VArray;
import com.solritra.common.logging.Log;
import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.CompanyTable;
import com.soltedex.connect.common.db.CustomerTable;
import com.soltedex.connect.common.db.DBQuery;
import com.soltedex.connect.common.db.DataSummation;
import com.soltedex.connect.common.db.DataTable;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.DeploymentRow;
import com.soltedex.connect.common.db.DeploymentTable;
import com.soltedex.connect.common.db.SystemParametersRow;
import com.soltedex.connect.common.db.SystemParametersTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.db.init.attribute.AttributeBusinessType;
import com.soltedex.connect.common.db.init.code.CodeBusinessType;
import com.soltedex.connect.common.db.init.company.CompanyBusinessType;
import com.soltedex.connect.common.db.init.department.DepartmentBusinessType;
import com.soltedex.connect.common.db.init.domain.DomainBusinessType;
import com.soltedex.connect.common.db.init.emailclient.EmailClientBusinessType;
import com.soltedex.connect.common.db.init.error.ErrorBusinessType;
import com.soltedex.connect.common.db.init.exception.LoadDataException;
import com.soltedex.connect.common.db.init.exception.UpdateDBException;
import com.soltedex.connect.common.db.init.exception.ValidationException;
import com.soltedex.connect.common.db.init.fw.AbstractBusinessType;
import com.soltedex.connect.common.db.init.fw.Setup;
import com.soltedex.connect.common.db.init.jasperreport.JasperReportBusinessType;
import com.soltedex.connect.common.db.init.report.SystemReportBusinessType;
import com.soltedex.connect.common.db.init.smpptlv.SmppTLVBusinessType;
import com.soltedex.connect.common.db.init.sysparam.SystemParameterBusinessType;
import com.soltedex.connect.common.db.init.user.UserBusinessType;
import com.soltedex.connect.common.lib.CRMProperties;
import com.soltedex.connect.common.lib.CRMRuntime;
import com.soltedex.connect.common.lib.Password;
import com.soltedex.connect.common.messageengine.MessageEngineConfig;
import com.soltedex.connect.common.sysparam.Config;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Seed Loader that integrates the old and the new seed data.
 * Loads the business types listed in the setup XML for a company,
 * then runs the older seed data.
 */
public final class SeedLoader
{

	/**
	 * The one flag string serves both the usage text and the case-insensitive prefix match in
	 * parseArgs, so renaming it changes both.
	 */
	private static String superuserFlag = "--doNotAddSuperuserFunctionToAdministratorProfile";

	/**
	 * Constructor
	 */
	public SeedLoader(String homeDir)
	{
		// homeDir is the base for finding the setup XML in updateSeedData and for the install/
		// directory that handleStatus writes to.
		this.homeDir = homeDir;
	}

	/**
	 * main
	 */
	public static void main(String[] args)
	{
		// Only the setup XML file name is required; with no arguments the tool prints usage and
		// exits with code 1.
		if (args.length < 1) {
			System.out.println("Usage: Setup-Xml-Filename [Company-Name] [--updateCustomerIdSequence] [" + superuserFlag + "]");
			System.out.println("Example: SeedSetup.xml Default --updateCustomerIdSequence");
			System.out.println("Example for creating or updating a company without SUPERUSER function:");
			System.out.println("SeedSetup.xml Default --updateCustomerIdSequence " + superuserFlag);
			System.exit(1);
		}

		Database.getDB();   // Initialize database connection
		String insProp = "install.properties";
		Properties props = new CRMProperties("install.properties");
		// KCHOME is used as homeDir for this whole run, and main later stores it in the
		// DE.InstallHome system parameter.
		String homeDir = props.getProperty("KCHOME");

		MessageEngineConfig.getInstance().start();
		// Console output is on only for the banner line; it is switched off again before any
		// seeding work starts.
		Log.init("SeedLoader");
		Log.enableConsoleOutput();
		Log.println("Updating Seed Data ...");
		Log.disableConsoleOutput();

		// This is set before createCompany and the seed updates so the default is already in place
		// when they write rows.
		DataTable.setDefaultProcess("SED");

		SeedLoader loader = new SeedLoader(homeDir);
		// A non-null message from parseArgs ends the run with exit code 2, and no status file is
		// written.
		String errorMessage = loader.parseArgs(args);
		if (errorMessage != null) {
			System.out.println(errorMessage);
			System.exit(2);
		}

		// On failure, handleStatus(1) (FAILURE_STATUS) writes Success=0 to the status file before
		// the process exits with code 1.
		CompanyRow companyRow = loader.createCompany();
		if (companyRow == null) {
			Log.println("Creating Company failed");
			loader.handleStatus(1);
			System.exit(1);
		}

		// set the company context on CRMRuntime
		CRMRuntime.getInstance().setCompany(companyRow);

		// updateSeedData reports every exception as false, so a business type or SeedDB failure
		// ends here with exit code 1 and Success=0.
		boolean status = loader.updateSeedData();
		if (status == false) {
			Log.println("Updating Seed Data failed");
			loader.handleStatus(1);
			System.exit(1);
		}

		// Perform verification of the CUSTOMER_ID sequence.
		verifyCustomerIdSequence(loader.isUpdateCustomerIdSequence());

		// Update the DE.InstallHome parameter with current installation path
		SystemParametersRow sysparRow = (SystemParametersRow) SystemParametersTable.getInstance().getRowByName("DE.InstallHome");
		// sysparRow is dereferenced without a null check, so a DE.InstallHome row must exist by
		// this point.
		sysparRow.setValue(homeDir);
		sysparRow.update();

		// This runs only after seeding and the sequence check have succeeded, on every deployment
		// row that has a system user.
		encryptDeploymentSystemUser();

		Log.println("Updating Seed Data successful");
		// Status 0 is SUCCESS_STATUS, which handleStatus writes as Success=1.
		loader.handleStatus(0);
		System.exit(0);
	}

	/**
	 * Check the current customer_id sequence and verify it's in sync with
	 * CUSTOMER_MASTER.CUSTOMER_ID.
	 */
	private static void verifyCustomerIdSequence(boolean updateCustomerIdSequence)
	{
		// Get sequence current value.
		long currentSeqId =
			Database.getDbFactory().getSequence().getCurrentId("customer_id");

		// Get max customer ID from CUSTOMER_MASTER.
		DataSummation ds = new DataSummation("customer_id");
		// DataSummation on the customer_id column makes getMax return the highest customer ID in
		// the customer table.
		long maxCustomerId = CustomerTable.getInstance().getMax(ds);

		// Re-sync the sequence if it is behind the max customer_id.
		if(maxCustomerId > currentSeqId) {
			// The sequence is reset only when it is behind the table and the
			// --updateCustomerIdSequence flag was given; equal or ahead counts as in sync.
			if (updateCustomerIdSequence) {
				Log.println("Customer ID not in sync with sequence SEQ_CUSTOMER_ID. Updating...");

				Database db = Database.getDB();

				TransactionManager tm = db.getTransactionManager();

				String qStr;
				DBQuery q;
				// success stays false unless the Oracle branch completes or the table update
				// touches at least one row.
				boolean success = false;
				// Value the customer_id sequence is reset to.
				long sequenceValueForUpdate = maxCustomerId + 2;

				// Update the sequence information in the underlying database.
				if (Database.getType() == Database.ORACLE) {
					//
					// To alter the sequence we must first drop and recreate the
					// sequence.  Execute as two SQL statements, one at a time.
					//
					qStr = "DROP SEQUENCE SEQ_CUSTOMER_ID";

					// Execute the query
					q = new DBQuery(qStr);
					Log.println("Customer ID sequence update: " + qStr);
					// Oracle is handled by dropping and recreating the sequence. For example, with
					// a max customer_id of 1001 the new sequence has MINVALUE 1003 and steps by 2.
					// Oracle starts an ascending sequence at MINVALUE when no START WITH is given.
					db.executeQuery(tm, q);

					// Recreate the sequence
					qStr = "CREATE SEQUENCE SEQ_CUSTOMER_ID " +
					"INCREMENT BY 2 MINVALUE "+sequenceValueForUpdate+
					" MAXVALUE 999999999999999999999999999 CACHE 20 NOCYCLE";

					// Execute the query
					q = new DBQuery(qStr);
					Log.println("Customer ID sequence update: " + qStr);
					db.executeQuery(tm, q);

					// The commit covers both statements; if either one throws, success is never
					// set and the exception leaves this method.
					tm.commit();

					success = true;
				} else {
					// Other databases keep sequence values as rows of DB_SEQUENCE_LIST keyed by
					// the lower-case name, so only CURRENT_VALUE is overwritten, here with max+2.
					q = new DBQuery("UPDATE DB_SEQUENCE_LIST " +
										"SET CURRENT_VALUE = ? " +
										"WHERE sequence_name = ?");
					q.addParam(sequenceValueForUpdate);
					q.addParam("seq_customer_id");

					Log.println("Customer ID sequence update: " + q.getQuery());

					// If no seq_customer_id row exists, zero rows are updated and FAILED is
					// logged, but the commit still runs.
					success = (db.executeQuery(tm, q) > 0) ? true : false;
					tm.commit();
				}
				Log.println("Customer ID update " + (success ? "SUCCEEDED" : "FAILED"));
			} else {
				// Without the flag the mismatch is only logged; nothing in the database changes
				// and the run still counts as successful.
				Log.println("WARNING: Customer ID not in sync with sequence and "
					+ "--updateCustomerIdSequence"
					+ " command line parameter not supplied.");
				Log.println("WARNING: Max of CUSTOMER_MASTER.CUSTOMER_ID is greater than CUSTOMER_ID sequence (SEQ_CUSTOMER_ID), customer_id="
					+ maxCustomerId + ", seq_customer_id=" + currentSeqId);
			}
		}
		else {
			Log.println("Customer ID in sync with sequence SEQ_CUSTOMER_ID, moving on...");
		}
	}

	/**
	 * Finds the company named by companyName, creating it if missing.
	 */
	public CompanyRow createCompany()
	{
		// The lookup is by exact name, so rerunning with the same company name reuses the existing
		// row instead of creating another.
		CompanyRow companyRow = (CompanyRow)CompanyTable.getInstance().getRowByName(companyName);
		if (companyRow == null) {
			companyRow = (CompanyRow)CompanyTable.getInstance().createRow();
			companyRow.setName(companyName);
			companyRow.update();
			Log.println("Created company: \"" + companyName + "\" (" + Long.toString(companyRow.getID()) + ")");
		} else {
			Log.println("Found existing company: \"" + companyRow.getName() + "\" (" + Long.toString(companyRow.getID()) + ")");
		}

		// The company field is what createBusinessType and SeedDB receive, so this call has to
		// come before updateSeedData.
		company = companyRow;

		return company;
	}

	/**
	 * Creates a file that store the status of the seed update 
	 * @param status - status of the update seed operation
	 */
	void handleStatus(int status)
	{
		try {

			// Any status other than 0 or 1 is logged and writes no file at all.
			if (status != SUCCESS_STATUS && status != FAILURE_STATUS) {
				Log.println("Unable to handle status and create properties file");
				return;
			}

			String fileName = "SeedLoader.properties";
			String dirPath = homeDir + "/install/";
			String propertyName = "Success";
			String propertyValue = null;			

			// An existing SeedLoader.properties is truncated. A missing install directory raises
			// FileNotFoundException, which is caught below and only logged.
			FileOutputStream fStream = new FileOutputStream(new File(dirPath, fileName));
			Properties properties = new Properties();
			
			// The stored value is the inverse of the status code: status 0 (success) becomes
			// Success=1 and status 1 becomes Success=0, as PROPERTIES_FILE_TEXT spells out.
			if (status == SUCCESS_STATUS) {
				propertyValue = "1"; 
			} else {
				propertyValue = "0";				
			}
			
			properties.setProperty(propertyName, propertyValue);

			// The Warning key is added only when some code has called the static setWarnings(true)
			// during this process.
			if (hasWarnings()) {
				propertyName = "Warning";
				propertyValue = "Refer to SeedLoader-<timestamp>.log file for more details.";
				properties.setProperty(propertyName, propertyValue);				
			}			
						
			properties.store(fStream, PROPERTIES_FILE_TEXT);							
		} catch (FileNotFoundException fne) {
			Log.println(fne.getMessage());
		} catch (IOException ie) {
			Log.println(ie.getMessage());
		}			
	}

	/**
	 * Updates the seed data
	 */
	public boolean updateSeedData()
	{
		// btName is declared outside the try so the catch blocks can name the business type that
		// was being processed.
		String btName = null;

		// signal for SystemParameterBusinessType, if not found
		// it will initialize SysParam.
		boolean initPending = true;

		try {
			Setup setup = Setup.getInstance();
			// fileName comes from parseArgs, so parseArgs must have run; the setup XML is resolved
			// against homeDir.
			setup.setSetupURI(homeDir, fileName);

			String uri = setup.getSetupURI();

			Log.println("Reading business type names from: " + uri + " ...");
			VArray bizTypeNames = setup.getBusinessTypeNames();
			Log.println("Reading business type names from: " + uri + " successful");

			for (int i = 0; i < bizTypeNames.size(); i++) {
				btName = (String)bizTypeNames.elementAt(i);
				// Company entries are skipped because createCompany has already set up the
				// company, so the CompanyBusinessType branch of createBusinessType is never
				// reached from this loop.
				if (btName.equals("Company")) {
					Log.println("Error: found company data.  Ignoring...");
				} else {
					AbstractBusinessType bizType = createBusinessType(btName);
					Log.println("Updating seed for business type " + btName + " ...");
					bizType.updateSeedData();
					Log.println("Updating seed for business type " + btName + " successful");
					Log.println("");
					// Config is initialised right after System Parameter seeding, so every later
					// type in the list runs with it initialised. If the list has no System
					// Parameter entry, initPending makes the call after the loop instead.
					if (btName.equals("System Parameter")) {
						Config.init();
						initPending = false;
					}
				}
			}

			if (initPending) {
				Config.init();
			}

			// The old seed data needs to run once business type seed data is populated.
			SeedDB oldSeed  = new SeedDB();
			// The old seed data gets the company and the superuser flag from parseArgs.
			oldSeed.execute(company,doNotAddSuperuserFunctionToAdministratorProfile);

		} catch (ValidationException ve) {
			// btName is null only when the failure came before the first business type, for
			// example while reading the setup XML. A failure in Config.init or SeedDB is logged
			// under the last type that was processed, because btName still holds it.
			if (btName != null && btName.trim().length() > 0) {
				Log.println("Updating seed for business type " + btName + " failed");
				Log.println("");
			}
			ve.printStackTrace();
			return false;
		} catch (LoadDataException lde) {
			if (btName != null && btName.trim().length() > 0) {
				Log.println("Updating seed for business type " + btName + " failed");
				Log.println("");
			}
			lde.printStackTrace();
			return false;
		} catch (UpdateDBException ude) {
			if (btName != null && btName.trim().length() > 0) {
				Log.println("Updating seed for business type " + btName + " failed");
				Log.println("");
			}
			ude.printStackTrace();
			return false;
		} catch (Throwable th) {
			if (btName != null && btName.trim().length() > 0) {
				Log.println("Updating seed for business type " + btName + " failed");
				Log.println("");
			}
			th.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Matching is exact and case-sensitive, and every business type is built with the current
	 * company. An unknown name is logged and thrown, which makes updateSeedData skip all the
	 * remaining types and SeedDB.
	 */
	private AbstractBusinessType createBusinessType(String bizTypeName) throws ValidationException
	{
		if (bizTypeName.equals("Company"))
		{
			return new CompanyBusinessType(company);
		}

		if (bizTypeName.equals("User"))
		{
			return new UserBusinessType(company);
		}

		if (bizTypeName.equals("System Parameter"))
		{
			return new SystemParameterBusinessType(company);
		}

		if (bizTypeName.equals("System Report"))
		{
			return new SystemReportBusinessType(company);
		}
		
		if (bizTypeName.equals("Error"))
		{
			return new ErrorBusinessType(company);
		}

		if (bizTypeName.equals("Code"))
		{
			return new CodeBusinessType(company);
		}

		if (bizTypeName.equals("Attributes"))
		{
			return new AttributeBusinessType(company);
		}

		if (bizTypeName.equals("Email Client"))
		{
			return new EmailClientBusinessType(company);
		}

		if (bizTypeName.equals("Department"))
		{
			return new DepartmentBusinessType(company);
		}

		if (bizTypeName.equals("Domain"))
		{
			return new DomainBusinessType(company);
		}

		if (bizTypeName.equals("SmppTLV"))
		{
			return new SmppTLVBusinessType(company);
		}
		
		if (bizTypeName.equals("JasperReport"))
		{
			return new JasperReportBusinessType(company);
		}

		ValidationException ve = new ValidationException("Business Type name = " + bizTypeName + " specified in the XML file is invalid");
		ve.writeToLog();
		throw ve;
	}

	/**
	 * Parses the arguments
	 */
	public String parseArgs(String[] args)
	{
		// args[0] is always taken as the setup file, so at least one argument is required, which
		// main checks. Each later argument starting with -- is matched case-insensitively by
		// prefix, and unrecognised options are ignored. Any other non-blank argument becomes the
		// company name, and the last one wins. For example, "SeedSetup.xml Acme
		// --updatecustomeridsequence" gives file SeedSetup.xml, company Acme and
		// updateCustomerIdSequence true.
		int argnum = 0;

		fileName = args[argnum++];

		// Set default company name.
		companyName = "Default";

		// Loop over remaining commandline parameters.
		while (argnum < args.length) {
			String arg = args[argnum];

			if (arg != null && arg.startsWith("--")) {
				// This is a command line parameter.
				if (arg.toLowerCase().startsWith("--updateCustomerIdSequence".toLowerCase())) {
					updateCustomerIdSequence = true;
				} else if (arg.toLowerCase().startsWith(superuserFlag.toLowerCase())) {
					doNotAddSuperuserFunctionToAdministratorProfile = true;
				}
			}
			else {
				if (arg != null && arg.trim().length() > 0) {
					companyName = arg.trim();
				}
			}

			argnum++;
		}

		return null;
	}

	/**
	 * Updates the systemuser of all the deployments which
	 * have unencrypted systemuser.
	 */
	public static void encryptDeploymentSystemUser() {
		
		// A system user is re-encrypted when Password.decrypt of its stored value contains a
		// slash; the stored value is then replaced by Password.encrypt of itself. Every returned
		// row is updated whether or not it changed.
		VArray deployments = DeploymentTable.getInstance().getRowsWithSystemuser();
		for (int i = 0; i < deployments.size(); i++) {
			DeploymentRow depl = (DeploymentRow) deployments.elementAt(i);
			String systemuser = depl.getSystemUser();
			if(systemuser != null && systemuser.length() > 0 && (Password.decrypt(systemuser).contains("/"))){
				depl.setSystemUser(Password.encrypt(depl.getSystemUser()));
			}
			depl.update();
		}		
	}
	
	/**
	 * Sets whether warnings occurred
	 */
	public static void setWarnings(boolean enabled) {
		// hasWarnings is static, so a call from any code in the process affects the status file
		// that handleStatus writes.
		hasWarnings = enabled;
	}	
	
	private boolean hasWarnings() {
		return hasWarnings;
	}
	
	//
	// MEMBER VARIABLES
	//

	private String homeDir = null;
	/**
	 * This holds the setup XML name set by parseArgs; it is relative to homeDir.
	 */
	private String fileName = null;
	/**
	 * Set by parseArgs or setUpdateCustomerIdSequence; main reads it only after updateSeedData
	 * succeeds.
	 */
	boolean updateCustomerIdSequence = false;
	/**
	 * Set by parseArgs and passed to SeedDB.execute.
	 */
	boolean doNotAddSuperuserFunctionToAdministratorProfile = false;
	private String companyName = "Default";
	/**
	 * This must be non-null before updateSeedData, because every business type and SeedDB receive
	 * it; it is filled by createCompany or setCompany.
	 */
	private CompanyRow company = null;
	public static final int SUCCESS_STATUS = 0;
	public static final int FAILURE_STATUS = 1;
	/**
	 * This header text is written into SeedLoader.properties to explain the inverted meaning of
	 * the Success values.
	 */
	public static final String PROPERTIES_FILE_TEXT = "Seed update status, Success=0 implies failure, Success=1 implies successful";
	private static boolean hasWarnings = false;
	
	//
	// ACCESSOR METHODS
	//

	public boolean isUpdateCustomerIdSequence()
	{
		return updateCustomerIdSequence;
	}

	public void setUpdateCustomerIdSequence(boolean val)
	{
		updateCustomerIdSequence = val;
	}

	public String getCompanyName()
	{
		return companyName;
	}

	public void setCompanyName(String val)
	{
		companyName = val;
	}

	public CompanyRow getCompany()
	{
		return company;
	}

	/**
	 * A caller can use this instead of createCompany; updateSeedData uses whatever row is set
	 * here.
	 */
	public void setCompany(CompanyRow val)
	{
		company = val;
	}

}
