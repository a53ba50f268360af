/*
 * Runs against a licensed server and its database, setting up rows with fixed ids by SQL and
 * through the row classes. It checks three things the target queue prep produces: the targeting
 * SQL, the subtraction SQL and the seedlist flag update. Each test that uses the database first
 * calls removeRows, which is also the @After hook, so rows left by an earlier failed run don't
 * change the counts. The last test only compares segment filters that are created as rows but
 * never stored.
 */
package com.soltedex.connect.common.tq;

import static com.soltedex.connect.server.test.Sql.count;
import static com.soltedex.connect.server.test.Sql.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.CustomerQueueTable;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.InstanceQueueRow;
import com.soltedex.connect.common.db.InteractionRow;
import com.soltedex.connect.common.db.InteractionTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.db.TQFilterRow;
import com.soltedex.connect.common.db.TQFilterTable;
import com.soltedex.connect.server.test.ServerBehindLicence;

import java.sql.Types;
import java.util.ArrayList;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The targeting of a curriculum campaign's second message: the subscribers of its conversation who
 * got the first message one to two message intervals (7 days) ago, less those already queued for
 * the second. Rows of the test: conversation 980141, campaign 980142 with interactions 980143
 * (message 1) and 980144 (message 2), customers 980145 (got message 1 ten days ago) and 980146
 * (got it too, and is queued for message 2).
 */
public class CurriculumTargetingTest
{
	private static final long CONVERSATION = 980141;
	private static final long CAMPAIGN = 980142;
	private static final long FIRST = 980143;
	private static final long SECOND = 980144;
	private static final long CUSTOMER = 980145;
	private static final long QUEUED = 980146;
	/**
	 * SEED and MESSAGE share 980147. The seedlist test uses it as both user id and group id, and
	 * the follow-up test uses it as the message id; no test uses both.
	 */
	private static final long SEED = 980147;
	private static final long MESSAGE = 980147;

	@BeforeClass
	public static void startServer() throws Exception
	{
		// Starts the server once for the class, before any test touches the tables.
		ServerBehindLicence.start();
	}

	@Test
	public void nextMessageTargetsTheSubscribersOfThePreviousOne() throws Exception
	{
		removeRows();
		// CURRICULUM_INTERVAL 7 sets the window: message 2 targets customers who got message 1
		// between 7 and 14 days ago.
		sql("insert into CAMPAIGN_MASTER (CAMPAIGN_ID, CAMPAIGN_TYPE_CODE, CONVERSATION_ID, CURRICULUM_INTERVAL, COMPANY_ID, NAME, STATUS_CODE)"
			+ " values (?, 4, ?, 7, ?, 'Curriculum', 1)", CAMPAIGN, CONVERSATION, CompanyRow.DEFAULT_COMPANY);
		// Both interactions belong to the same campaign, with curriculum message numbers 1 and 2.
		// Only the second one's instance is prepped.
		sql("insert into INTERACTION_MASTER (INTERACTION_ID, INTERACTION_TYPE_CODE, CAMPAIGN_ID, SEGMENT_ID, CURRICULUM_MSG_NUM, STAGE_NOW_IND, STATUS_CODE)"
			+ " values (?, 2, ?, 0, 1, 'N', 1), (?, 2, ?, 0, 2, 'N', 1)", FIRST, CAMPAIGN, SECOND, CAMPAIGN);
		InstanceQueueRow first = ((InteractionRow) InteractionTable.getInstance().getRow(FIRST)).createInstanceQueueRow();
		// Message 1's instance ran 10 days ago (10 * 24 * 60 minutes back), which is inside the 7
		// to 14 day window.
		first.setLastExecuteDate(CRMTime.addMinutesToDate(CRMTime.getCurrentDate(), -10 * 24 * 60));
		first.update();
		InstanceQueueRow second = ((InteractionRow) InteractionTable.getInstance().getRow(SECOND)).createInstanceQueueRow();
		second.update();
		sql("insert into CUST_SUBSCRIPTION (CUSTOMER_ID, CONVERSATION_ID, STATUS_CODE) values (?, ?, 5), (?, ?, 5)",
			CUSTOMER, CONVERSATION, QUEUED, CONVERSATION);
		// Both customers are queued for the first instance. Only QUEUED also has a row for the
		// second instance, and that row is what must exclude it.
		sql("insert into CUSTOMER_QUEUE (CUSTOMER_ID, INSTANCE_ID, EVENT_QUEUE_ID, STATUS_CODE) values (?, ?, 0, 1), (?, ?, 0, 1), (?, ?, 0, 0)",
			CUSTOMER, first.getID(), QUEUED, first.getID(), QUEUED, second.getID());

		VArray instances = new VArray();
		instances.addElement(second);
		// The prep setup holds only the second instance, and getSQL returns the targeting query as
		// text, so it can be wrapped as a derived table.
		String targeted = TQAssembly.getSQL(new TQPrepSetup(instances, 0));
		// Exactly one customer remains, and it is CUSTOMER, so 980146 was left out because it is
		// already queued for message 2.
		assertEquals(1, count("select count(*) from (" + targeted + ") T"));
		assertEquals(CUSTOMER, count(targeted));
	}

	/**
	 * A seedlist customer (user 980147 of group 980147 of the campaign) queued in both instances:
	 * the seedlist flag of the second instance's prep leaves the first instance's row alone.
	 */
	@Test
	public void seedlistFlagMarksOnlyTheRowsOfThePreppedInstance() throws Exception
	{
		removeRows();
		// This campaign has no type and no conversation. The seedlist link runs through
		// USER_MASTER, GROUP_DETAIL and CAMPAIGN_GROUP_DETAIL instead.
		sql("insert into CAMPAIGN_MASTER (CAMPAIGN_ID, COMPANY_ID, NAME, STATUS_CODE) values (?, ?, 'Seedlist', 1)",
			CAMPAIGN, CompanyRow.DEFAULT_COMPANY);
		sql("insert into INTERACTION_MASTER (INTERACTION_ID, CAMPAIGN_ID, STATUS_CODE) values (?, ?, 1), (?, ?, 1)",
			FIRST, CAMPAIGN, SECOND, CAMPAIGN);
		InstanceQueueRow first = ((InteractionRow) InteractionTable.getInstance().getRow(FIRST)).createInstanceQueueRow();
		first.update();
		InstanceQueueRow second = ((InteractionRow) InteractionTable.getInstance().getRow(SECOND)).createInstanceQueueRow();
		second.update();
		sql("insert into CUSTOMER_MASTER (CUSTOMER_ID) values (?)", CUSTOMER);
		sql("insert into USER_MASTER (USER_ID, CUSTOMER_ID) values (?, ?)", SEED, CUSTOMER);
		sql("insert into GROUP_DETAIL (GROUP_ID, USER_ID) values (?, ?)", SEED, SEED);
		sql("insert into CAMPAIGN_GROUP_DETAIL (CAMPAIGN_ID, GROUP_ID) values (?, ?)", CAMPAIGN, SEED);
		// The same seedlist customer is queued in both instances, so a flag update that isn't
		// limited to one instance would mark both rows.
		sql("insert into CUSTOMER_QUEUE (CUSTOMER_ID, INSTANCE_ID, EVENT_QUEUE_ID, STATUS_CODE) values (?, ?, 0, 1), (?, ?, 0, 0)",
			CUSTOMER, first.getID(), CUSTOMER, second.getID());

		// The update runs in its own transaction, which is committed before the check query reads
		// CUSTOMER_QUEUE.
		TransactionManager tm = Database.getDB().getTransactionManager();
		int flagged = CustomerQueueTable.getInstance().updateSeedlistCustomerFlag(tm, second);
		tm.commit();
		tm.close();
		// Only the second instance's row is flagged, and the first instance's row must have no
		// 'Y'.
		assertEquals(1, flagged);
		assertEquals(0, count("select count(*) from CUSTOMER_QUEUE where INSTANCE_ID = ? and SEEDLIST_CUSTOMER_IND = 'Y'", first.getID()));
	}

	/**
	 * An inclusive follow-up (interactions 980143 and 980144 as two segments of message 980147),
	 * prepped for both segments at once, subtracts the customers already queued for its message.
	 */
	@Test
	public void followupOfTwoSegmentsSubtractsTheQueuedCustomers() throws Exception
	{
		removeRows();
		sql("insert into CAMPAIGN_MASTER (CAMPAIGN_ID, CAMPAIGN_TYPE_CODE, CONVERSATION_ID, COMPANY_ID, NAME, STATUS_CODE)"
			+ " values (?, 1, ?, ?, 'Follow-up', 1)", CAMPAIGN, CONVERSATION, CompanyRow.DEFAULT_COMPANY);
		// Interactions 980143 and 980144 are segments 1 and 2 of message 980147, and both
		// instances go into one prep setup.
		sql("insert into INTERACTION_MASTER (INTERACTION_ID, INTERACTION_TYPE_CODE, CAMPAIGN_ID, SEGMENT_ID, MESSAGE_ID, STAGE_NOW_IND, STATUS_CODE)"
			+ " values (?, 3, ?, 1, ?, 'N', 1), (?, 3, ?, 2, ?, 'N', 1)", FIRST, CAMPAIGN, MESSAGE, SECOND, CAMPAIGN, MESSAGE);
		VArray instances = new VArray();
		for (long interaction : new long[] { FIRST, SECOND }) {
			InstanceQueueRow instance = ((InteractionRow) InteractionTable.getInstance().getRow(interaction)).createInstanceQueueRow();
			instance.update();
			instances.addElement(instance);
		}
		// CUSTOMER is queued only in the first segment's instance. The subtraction query must
		// still list it exactly once, because that query covers the message both segments share.
		sql("insert into CUSTOMER_QUEUE (CUSTOMER_ID, INSTANCE_ID, EVENT_QUEUE_ID, STATUS_CODE) values (?, ?, 0, 1)",
			CUSTOMER, ((InstanceQueueRow) instances.elementAt(0)).getID());

		String subtracted = TQSubtraction.getSQL(new TQPrepSetup(instances, 0), "cqd", new ArrayList<String>());
		assertEquals(1, count("select count(*) from (" + subtracted + ") T where CUSTOMER_ID = ?", CUSTOMER));
	}

	/**
	 * Segment filters "> 30" and "in (30, 40)" on one column overlap at 40, so the segments are not
	 * mutually exclusive and the prep must subtract one from the other.
	 */
	@Test
	public void overlappingSegmentFiltersAreNotMutuallyExclusive() throws Exception
	{
		// The values above 30 and the set {30, 40} share 40 (30 itself isn't above 30), so the
		// analyzer must find the two segments not mutually exclusive.
		TQComponents greater = new TQComponents();
		greater.addFilter(filter(">", "30"));
		TQComponents in = new TQComponents();
		in.addFilter(filter("in", "30", "40"));
		TQMutualExclusionAnalyzer analyzer = new TQMutualExclusionAnalyzer(greater);
		analyzer.setCompareElement(in);
		assertFalse(analyzer.isMutuallyExclusive());
	}

	private static TQFilterRow filter(String operator, String... values)
	{
		TQFilterRow filter = (TQFilterRow) TQFilterTable.getInstance().createRow();
		filter.setTableName("CUST_ATTRIBUTES");
		filter.setColumnName("NUMBER_VALUE");
		filter.setDataType(Types.DECIMAL);
		filter.setOperator(operator);
		filter.getValues(); // loads the empty value list, so that addValue adds to it
		for (int i = 0; i < values.length; i++)
			filter.addValue(values[i], i);
		return filter;
	}

	@After
	public void removeRows() throws Exception
	{
		// Rows are deleted children first: the queue rows of the two interactions' instances, then
		// the instances, subscriptions, the seedlist chain and the customer, and the interactions
		// and campaign last.
		sql("delete from CUSTOMER_QUEUE where INSTANCE_ID in (select INSTANCE_ID from INSTANCE_QUEUE where INTERACTION_ID in (?, ?))", FIRST, SECOND);
		sql("delete from INSTANCE_QUEUE where INTERACTION_ID in (?, ?)", FIRST, SECOND);
		sql("delete from CUST_SUBSCRIPTION where CONVERSATION_ID = ?", CONVERSATION);
		sql("delete from CAMPAIGN_GROUP_DETAIL where CAMPAIGN_ID = ?", CAMPAIGN);
		sql("delete from GROUP_DETAIL where GROUP_ID = ?", SEED);
		sql("delete from USER_MASTER where USER_ID = ?", SEED);
		sql("delete from CUSTOMER_MASTER where CUSTOMER_ID = ?", CUSTOMER);
		sql("delete from INTERACTION_MASTER where CAMPAIGN_ID = ?", CAMPAIGN);
		sql("delete from CAMPAIGN_MASTER where CAMPAIGN_ID = ?", CAMPAIGN);
	}
}
