/*
 * Creates two bounded definitions owned by the current user: an attribute "VCDirective" holding
 * sixteen directive values, and a preference "LinkClicked" holding the values "0" through "10".
 * loadData runs the attribute step, then the preference step. Each step builds its rows on a new
 * transaction manager, retries the whole batch until commit succeeds, and then closes that
 * manager. The fields tm, attributeRow and preferenceRow are scratch state that each step
 * overwrites. Both test phases report Success.
 */
package com.soltedex.connect.server.test.testcase;

import com.soltedex.connect.common.db.AttributeRow;
import com.soltedex.connect.common.db.AttributeTable;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.PreferenceRow;
import com.soltedex.connect.common.db.PreferenceTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.test.CRMTest;
import com.soltedex.connect.server.test.TestResult;

public class TestLoadVCDirectives extends CRMTest
{
	private TransactionManager tm = null;
	private AttributeRow attributeRow = null;
	private PreferenceRow preferenceRow = null;

	public TestLoadVCDirectives()
	{
		super("TestLoadVCDirectives");
	}

	/**
	 *---------------------------------------------------------------------------
	 * createVCDirectivesAttributes
	 *---------------------------------------------------------------------------
	 */
	private void createVCDirectivesAttributes()
	{
		Debug.TE.println("Create VC_Directives Attributes");
		do
		{
			// Each retry takes a new transaction manager and creates a new row, so a failed commit
			// is redone from scratch. Only the manager of the committed pass is closed after the
			// loop.
			tm = Database.getDB().getTransactionManager();
			attributeRow = createExtAttribute("VCDirective", true, 12);
			attributeRow.update(tm);
			// Every value is saved in the same transaction as its attribute row.
			attributeRow.addValue("PERSISTENT_BOUNCE").update(tm);
			attributeRow.addValue("PERSISTENT_BOUNCE2").update(tm);
			attributeRow.addValue("TEMPORARY_BOUNCE").update(tm);
			attributeRow.addValue("UNSUBSCRIBE_REPLY").update(tm);
			attributeRow.addValue("UNSUBSCRIBE_CUSTOMER_REPLY").update(tm);
			attributeRow.addValue("AUTO_REPLY").update(tm);
			attributeRow.addValue("NO_CONTEXT_REPLY").update(tm);
			attributeRow.addValue("CHANGE_TOTEXT_REPLY").update(tm);
			attributeRow.addValue("UNEXPECTED_REPLY").update(tm);
			attributeRow.addValue("SUBSCRIBE").update(tm);
			attributeRow.addValue("HTML_READ_DETECTOR").update(tm);
			attributeRow.addValue("CLICK_DETECTOR").update(tm);
			attributeRow.addValue("CLICK_LINK").update(tm);
			attributeRow.addValue("CONVERSION_WITH_COOKIE").update(tm);
			attributeRow.addValue("CONVERSION_WITH_NO_COOKIE").update(tm);
			attributeRow.addValue("X_MAILER").update(tm);
		}
		while (!tm.commit());
		tm.close();
	}

	/**
	 *---------------------------------------------------------------------------
	 * createVCDirectivesParams
	 *---------------------------------------------------------------------------
	 */
	private void createVCDirectivesParams()
	{
		Debug.TE.println("Create VCDirectives Paramenter");
		do
		{
			tm = Database.getDB().getTransactionManager();
			preferenceRow = createExtPreference("LinkClicked", true, 12);
			preferenceRow.update(tm);
			// Values are the strings "0" to "10", eleven in all.
			preferenceRow.addValue("0").update(tm);
			preferenceRow.addValue("1").update(tm);
			preferenceRow.addValue("2").update(tm);
			preferenceRow.addValue("3").update(tm);
			preferenceRow.addValue("4").update(tm);
			preferenceRow.addValue("5").update(tm);
			preferenceRow.addValue("6").update(tm);
			preferenceRow.addValue("7").update(tm);
			preferenceRow.addValue("8").update(tm);
			preferenceRow.addValue("9").update(tm);
			preferenceRow.addValue("10").update(tm);
		}
		while (!tm.commit());
		tm.close();
	}

	/**
	 * Builds an unsaved row owned by user. The caller must call update to store it.
	 */
	private PreferenceRow createExtPreference(String name, boolean bounded, int dataType)
	{
		PreferenceRow preferenceRow = (PreferenceRow)
				PreferenceTable.getInstance().createRow(user);
		preferenceRow.setName(name);
		preferenceRow.setBounded(bounded);
		preferenceRow.setDataType(dataType);
		return preferenceRow;
	}

	private AttributeRow createExtAttribute(String name, boolean bounded, int dataType)
	{
		AttributeRow attributeRow = (AttributeRow)
				AttributeTable.getInstance().createRow(user);
		attributeRow.setName(name);
		attributeRow.setBounded(bounded);
		attributeRow.setDataType(dataType);
		return attributeRow;
	}


	/**
	 * The attribute step runs before the preference step, and neither step's outcome affects the
	 * returned Success.
	 */
	public TestResult loadData()
	{
		Debug.TE.println("Create test attributes");
		updateProgress("Create attributes");
		createVCDirectivesAttributes();
		createVCDirectivesParams();
		return TestResult.Success;
	}

	public TestResult checkResult()
	{
		return TestResult.Success;
	}
}
