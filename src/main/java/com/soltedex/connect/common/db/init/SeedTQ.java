/*
 * Seeds a fixed set of targeting queries with their filters, and a fixed set of rules that pair a
 * campaign type with an interaction type, on behalf of one user. create stores the user and reruns
 * the whole pass until a pass reports success. Each pass opens a new transaction manager in tm,
 * and every helper writes and commits through it in small steps. A failed commit checked during
 * query setup sets commitFailed, which makes the pass count as failed. Queries are found by fixed
 * ID and rules by name, so a rerun overwrites existing rows instead of adding duplicates.
 */
package com.soltedex.connect.common.db.init;

import com.solritra.common.lib.VArray;
import com.solritra.common.logging.Log;
import com.soltedex.connect.common.bl.conversation.Interaction;
import com.soltedex.connect.common.db.AttributeRow;
import com.soltedex.connect.common.db.AttributeTable;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.CustSubscriptionRow;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.TQFilterRow;
import com.soltedex.connect.common.db.TQRulesRow;
import com.soltedex.connect.common.db.TQRulesTable;
import com.soltedex.connect.common.db.TargetingQueryRow;
import com.soltedex.connect.common.db.TargetingQueryTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.db.UserRow;

import java.sql.Types;
import java.util.Calendar;

public class SeedTQ
{
	/**
	 * Set by create before any helper runs; it owns new rows and is used to look up attribute
	 * rows.
	 */
	UserRow user;
	/**
	 * Replaced at the start of every pass, so the helpers must only run from inside createTQ.
	 */
	TransactionManager tm;
	/**
	 * Cleared at the start of each pass, so a failure from an earlier attempt does not carry over.
	 */
	private boolean commitFailed;

	/**
	 * Keeps calling createTQ until a pass returns true, so a pass with any failed checked commit
	 * is redone from the start against the rows it already wrote.
	 */
	public void create(UserRow user)
	{
		this.user = user;
		Log.println("Create default TQ and rules");
		while(!createTQ());
	}

	private boolean createTQ()
	{
		// Each attempt gets its own transaction manager, and the finally block below closes it
		// whether commit returns or throws.
		tm = Database.getDB().getTransactionManager();
		commitFailed = false;

		createDefaultTQ();
		createDefaultTQRules();

		try
		{
			// A pass succeeds only if this final commit and every commit checked in
			// createDefaultTQ succeeded; the results of the commits inside createTQRule and
			// createTQRow are not checked.
			return tm.commit() && !commitFailed;
		}
		finally
		{
			tm.close();
		}
	}

	/**
	 * Every rule is stored with targeting query ID 0 and is keyed by the name given here, so
	 * renaming one adds a new rule on the next run.
	 */
	private void createDefaultTQRules()
	{
		createTQRule("Standard Campaign - Standard Main", CampaignRow.STANDARD_CAMPAIGN, Interaction.MAIN_MESSAGE, 0L);
		createTQRule("Standard Campaign - Automated Main", CampaignRow.STANDARD_CAMPAIGN, Interaction.AUTOMATED_MAIN_MESSAGE, 0L);
		createTQRule("Standard Campaign - Trial", CampaignRow.STANDARD_CAMPAIGN, Interaction.TRIAL_MESSAGE, 0L);
		createTQRule("Standard Campaign - Followup", CampaignRow.STANDARD_CAMPAIGN, Interaction.FOLLOWUP_MESSAGE, 0L);
		createTQRule("Periodic Campaign - Main", CampaignRow.PERIODIC_CAMPAIGN, Interaction.MAIN_MESSAGE, 0L);
		createTQRule("Periodic Campaign - Followup", CampaignRow.PERIODIC_CAMPAIGN, Interaction.FOLLOWUP_MESSAGE, 0L);
		createTQRule("Event Campaign - Main", CampaignRow.EVENT_CAMPAIGN, Interaction.MAIN_MESSAGE, 0L);
		createTQRule("Event Campaign - Followup", CampaignRow.EVENT_CAMPAIGN, Interaction.FOLLOWUP_MESSAGE, 0L);
		createTQRule("Curriculum Campaign - Main", CampaignRow.CURRICULUM_CAMPAIGN, Interaction.MAIN_MESSAGE, 0L);
		createTQRule("Curriculum Campaign - Followup", CampaignRow.CURRICULUM_CAMPAIGN, Interaction.FOLLOWUP_MESSAGE, 0L);
		createTQRule("Welcome Campaign - Main", CampaignRow.SUBSCRIBE_CAMPAIGN, Interaction.MAIN_MESSAGE, 0L);
		createTQRule("Welcome Campaign - Followup", CampaignRow.SUBSCRIBE_CAMPAIGN, Interaction.FOLLOWUP_MESSAGE, 0L);
		createTQRule("Unsubscribe Campaign - Main", CampaignRow.UNSUBSCRIBE_CAMPAIGN, Interaction.MAIN_MESSAGE, 0L);
	}

	private TQRulesRow createTQRule(String name, int campaignType, int interactionType, long tqID)
	{
		Log.println("Create TQ Rule: " + name);

		// Looking the rule up by name first makes reruns update the same rule; campaign type,
		// interaction type and query ID are overwritten each time.
		TQRulesRow row = (TQRulesRow)TQRulesTable.getInstance().getRowByName(name);

		if(row == null)
		{
			row = (TQRulesRow)TQRulesTable.getInstance().createRow(user);
			row.setName(name);
		}

		row.setCampaignType(campaignType);
		row.setInteractionType(interactionType);
		row.setTargetingQueryID(tqID);
		row.update(tm);
		// The commit result is ignored here, so a failure at this step does not mark the pass as
		// failed.
		tm.commit();

		return row;
	}

	private void createDefaultTQ()
	{
		// The first four queries go through createTQRow, which deletes their old filters before
		// new ones are added; the last uses createOrUpdateTQRow, which keeps existing filters.
		Log.println("Create Default TQ");

		TargetingQueryRow tqRow = null;
		TQFilterRow filter = null;
		CustSubscriptionRow subRow = null;
		AttributeRow attRow = null, attRow2 = null;
		Calendar cal = null;

		// Each subscription query gets two filters on CUST_SUBSCRIPTION: conversation ID equal to
		// the literal "?", and status code equal to one subscription status.
		tqRow = createTQRow(TargetingQueryRow.ALL_SUBSCRIBERS, "All Active Subscribers");
		filter = tqRow.createFilter();
		filter.setTableName("CUST_SUBSCRIPTION");
		filter.setColumnName("CONVERSATION_ID");
		filter.setOperator("=");
		filter.setDataType(Types.DECIMAL);
		filter.update(tm);
		filter.addValue("?", 10).update(tm);
		// A failed commit is recorded rather than thrown, so the pass carries on and createTQ
		// reports it once the pass ends.
		if(!tm.commit()) commitFailed = true;
		filter = tqRow.createFilter();
		filter.setTableName("CUST_SUBSCRIPTION");
		filter.setColumnName("STATUS_CODE");
		filter.setOperator("=");
		filter.setDataType(Types.DECIMAL);
		filter.update(tm);
		filter.addValue(CustSubscriptionRow.ACTIVE, 10).update(tm);
		if(!tm.commit()) commitFailed = true;
		tqRow = createTQRow(TargetingQueryRow.ALL_OPTING_IN, "Subscribe: Opt In");
		filter = tqRow.createFilter();
		filter.setTableName("CUST_SUBSCRIPTION");
		filter.setColumnName("CONVERSATION_ID");
		filter.setOperator("=");
		filter.setDataType(Types.DECIMAL);
		filter.update(tm);
		filter.addValue("?", 10).update(tm);
		filter = tqRow.createFilter();
		filter.setTableName("CUST_SUBSCRIPTION");
		filter.setColumnName("STATUS_CODE");
		filter.setOperator("=");
		filter.setDataType(Types.DECIMAL);
		filter.update(tm);
		filter.addValue(CustSubscriptionRow.OPTING_IN, 10).update(tm);
		// For the opt-in and opt-out queries, one commit covers both filters.
		if(!tm.commit()) commitFailed = true;
		tqRow = createTQRow(TargetingQueryRow.ALL_OPTING_OUT, "Unsubscribe: Opt Out");
		filter = tqRow.createFilter();
		filter.setTableName("CUST_SUBSCRIPTION");
		filter.setColumnName("CONVERSATION_ID");
		filter.setOperator("=");
		filter.setDataType(Types.DECIMAL);
		filter.update(tm);
		filter.addValue("?", 10).update(tm);
		filter = tqRow.createFilter();
		filter.setTableName("CUST_SUBSCRIPTION");
		filter.setColumnName("STATUS_CODE");
		filter.setOperator("=");
		filter.setDataType(Types.DECIMAL);
		filter.update(tm);
		filter.addValue(CustSubscriptionRow.OPTING_OUT, 10).update(tm);
		if(!tm.commit()) commitFailed = true;

		tqRow = createTQRow(TargetingQueryRow.ALL_VALID_CUSTOMERS, "All Valid Customers");
		filter = tqRow.createFilter();
		// These two filters are bound to attribute rows looked up by column name for this user,
		// instead of being given a table, column and data type directly.
		attRow = AttributeTable.getInstance().getRowByColumn(user, "EFFECTIVE_DATE");
		filter.setAttribute(attRow);
		filter.setOperator("<=");
		filter.update(tm);
		cal = Calendar.getInstance();
		// Calendar months are zero-based, so (1999, 11, 31) is 31 December 1999; the time of day
		// stays whatever getInstance returned.
		cal.set(1999, 11, 31);
		filter.addValue(cal, 10).update(tm);
		filter = tqRow.createFilter();
		attRow2 = AttributeTable.getInstance().getRowByColumn(user, "TERMINATION_DATE");
		filter.setAttribute(attRow2);
		filter.setOperator(">");
		filter.update(tm);
		// Month 0 is January, so the termination date bound is 1 January 1999.
		cal.set(1999, 0, 1);
		filter.addValue(cal, 10).update(tm);
		if(!tm.commit()) commitFailed = true;
		// The filter is added only when the query has none, so rerunning does not stack duplicate
		// copies of it.
		tqRow = createOrUpdateTQRow(TargetingQueryRow.ONLY_SMS_CUSTOMERS, "Only SMS Customers");
		VArray filters = tqRow.getFilters();
		if (filters.size() == 0)
		{			
		  filter = tqRow.createFilter();
		  filter.setTableName("CUSTOMER_MASTER");
		  filter.setColumnName("sms_number");
		  // IS NOT NULL takes no operand, so no value is added to this filter.
		  filter.setOperator("IS NOT NULL");
		  filter.setDataType(0);
		  filter.update(tm);
		}
		if(!tm.commit()) commitFailed = true;
	}

	/**
	 * Loads the query by its fixed ID, or creates it with that ID when absent. For an existing
	 * query, every current filter is deleted so the caller can rebuild them. The name and status 1
	 * are set on every run, and the row is committed immediately.
	 */
	private TargetingQueryRow createTQRow(long id, String name)
	{
		Log.println("Create TQ Row: " + name);

		TargetingQueryRow tqRow = (TargetingQueryRow)TargetingQueryTable.getInstance().getRow(id);

		if(tqRow == null)
		{
			tqRow = (TargetingQueryRow)TargetingQueryTable.getInstance().createRow(user);
			tqRow.setID(id);
		}
		else // delete existing filters
		{
			VArray vFilters = tqRow.getFilters();

			for(int i = 0; i < vFilters.size(); i++)
			{
				TQFilterRow filter = (TQFilterRow)vFilters.elementAt(i);
				filter.delete();
			}
		}

		tqRow.setName(name);
		tqRow.setStatus(1);
		tqRow.update(tm);
		tm.commit();

		return tqRow;
	}
	
	// Function to create or update the TQ
	private TargetingQueryRow createOrUpdateTQRow(long id, String name)
	{
		// Same lookup or create as createTQRow, but existing filters are left in place, so the
		// caller must check for them before adding any.
		Log.println("Create or Update TQ Row: " + name);

		TargetingQueryRow tqRow = (TargetingQueryRow)TargetingQueryTable.getInstance().getRow(id);

		if(tqRow == null)
		{
			tqRow = (TargetingQueryRow)TargetingQueryTable.getInstance().createRow(user);
			tqRow.setID(id);
		}		

		tqRow.setName(name);
		tqRow.setStatus(1);
		tqRow.update(tm);
		tm.commit();

		return tqRow;
	}
}
