package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Table access for CUSTOMER_QUEUE, shared through one eagerly built instance; the private
 * constructor keeps callers on getInstance().
 */
public class CustomerQueueTable extends DataTable
{
	private static CustomerQueueTable table = new CustomerQueueTable();

	public static CustomerQueueTable getInstance()
	{
		return table;
	}

	private CustomerQueueTable()
	{
		super("CUSTOMER_QUEUE");
	}

	public CustomerQueueRow getRowByCustInstEvent (long customerId, long instanceId, long eventQueueId)
	{
		// Parameters are bound in the same order as the placeholders: customer, instance, event
		// queue.
		String where = "CUSTOMER_ID = ? " + " and INSTANCE_ID = ? " + " and EVENT_QUEUE_ID = ? ";
		DataSelect ds = new DataSelect(where);
		ds.addParam(customerId);
		ds.addParam(instanceId);
		ds.addParam(eventQueueId);
		return (CustomerQueueRow) getRow(ds);
	}

	public long getCountByStatus(InstanceQueueRow instance, int status)
	{
		String where = "INSTANCE_ID = ? "
			+ " and STATUS_CODE = ?";
		DataSelect ds = new DataSelect(where);
		ds.addParam(instance.getID());
		ds.addParam(status);

		return getCount(ds);
	}

	public long getCountByStatus(int status)
	{
		DataSelect ds = new DataSelect("STATUS_CODE = ?");
		ds.addParam(status);

		return getCount(ds);
	}

	public boolean isCustomerLeftToSend(InstanceQueueRow instance)
	{
		// The instance ID is bound twice, once for the outer filter and once for the correlated
		// exists check; dropping either addParam shifts the bindings. Status codes 0 and 2 are
		// treated as not yet sent here and in getCustomerUnsent.
		String where =
			"INSTANCE_ID = ? "
				+ "and exists (select 'x' from CUSTOMER_QUEUE "
				+ "            where INSTANCE_ID = ? " + "               and STATUS_CODE in (0, 2))";
		DataSelect ds = new DataSelect(where);
		ds.addParam(instance.getID());
		ds.addParam(instance.getID());
		return exists(ds);
	}

	public VArray getAllCustomers(InstanceQueueRow instance)
	{
		DataSelect ds = new DataSelect("INSTANCE_ID = ?");
		ds.addParam(instance.getID());
		return getRows(ds);
	}

	public VArray getCustomerUnsent(CustomerRow cr)
	{
		String where = "CUSTOMER_ID = ? and STATUS_CODE in (0, 2)";
		DataSelect ds = new DataSelect(where);
		ds.addParam(cr.getID());
		return getRows(ds);
	}

	public long getCustomerCountByInstance(InstanceQueueRow instance)
	{
		DataSelect ds = new DataSelect("INSTANCE_ID = ?");
		ds.addParam(instance.getID());
		return getCount(ds);
	}

	public CustomerQueueRow getCustomerByInstance(InstanceQueueRow instance, long customerId)
	{
		String where = "INSTANCE_ID = ? and CUSTOMER_ID = ?";
		DataSelect ds = new DataSelect(where);
		ds.addParam(instance.getID());
		ds.addParam(customerId);
		return (CustomerQueueRow) getRow(ds);
	}

	/**
	 * Updates only records with current_send_attempt < new send attempt (passed in by iqr)
	 * @return the number of affected rows by customer in that particular instance
	 */
	public int adjustSendAttempt(TransactionManager tm, InstanceQueueRow iqr)
	{
		// The send attempt is bound twice so rows only ever move forward: with an instance attempt
		// of 3, a row at 2 becomes 3 and a row at 4 is left alone.
		String query = "update CUSTOMER_QUEUE "
			+ "   set CURRENT_SEND_ATTEMPT = ? "
			+ "where INSTANCE_ID = ? "
			+ "   and CURRENT_SEND_ATTEMPT < ?";
		PreparedStatement pstmt = null;
		try
		{
			pstmt = tm.prepareStatement(query);
			pstmt.setInt(1, iqr.getSendAttempt());
			pstmt.setLong(2, iqr.getID());
			pstmt.setInt(3, iqr.getSendAttempt());
			return pstmt.executeUpdate();
		}
		catch (SQLException ex)
		{
			// On failure the statement is released before the finally block yields it, and -1
			// tells the caller no count is available.
			tm.handleException(ex);
			tm.releaseStatement(pstmt);
			return -1;
		}
		finally
		{
			tm.yieldStatement(pstmt);
		}
	}

	public GroupingResult getInstanceBreakdown(InstanceQueueRow iqr)
	{
		// Groups this instance's queue rows by STATUS_CODE, giving one count per status.
		DataGrouping dg = new DataGrouping("STATUS_CODE");
		dg.setWhere("INSTANCE_ID = ?");
		dg.addParam(iqr.getID());
		return getGrouping(dg);
	}

	public VArray getRowsByCustInstCamp_TE(long customer_id, long instance_id, long campaign_id)
	{
		String where = "CUSTOMER_ID = ? and INSTANCE_ID = ? and CAMPAIGN_ID = ?";
		DataSelect ds = new DataSelect(where);
		ds.addParam(customer_id);
		ds.addParam(instance_id);
		ds.addParam(campaign_id);
		return getRows(ds);
	}

	public long getCountByCampaignId_TE(long campaign_id)
	{
		String where = "CAMPAIGN_ID = ?";
		DataSelect ds = new DataSelect(where);
		ds.addParam(campaign_id);
		return getCount(ds);
	}
	
	public long getCountByInstanceId_TE(long instance_id)
	{
		String where = "INSTANCE_ID = ?";
		DataSelect ds = new DataSelect(where);
		ds.addParam(instance_id);
		return getCount(ds);
	}

	public VArray getRowsByInstanceId_TE(long instance_id)
	{
		String where = "INSTANCE_ID = ?";
		DataSelect ds = new DataSelect(where);
		ds.addParam(instance_id);
		return getRows(ds);
	}
	
	/**
	 * checks if the customer has been queued in CUSTOMER_QUEUE for the particular instanceID and campaignID
	 * @param instanceID
	 * @param campaignID
	 * @param customerID
	 * @return  true if the customer has already been queued
	 *  		false otherwise
	 */
	public boolean checkCustomerExistence_TE(long instanceID, long campaignID, long customerID)
	{
		String where = "CUSTOMER_ID = ? and INSTANCE_ID = ? and CAMPAIGN_ID = ?";
		DataSelect ds = new DataSelect(where);
		ds.addParam(customerID);
		ds.addParam(instanceID);
		ds.addParam(campaignID);
		// Any count above zero means the customer is already queued, including duplicates for the
		// same triple.
		if(getCount(ds) > 0)
		{
			return true;
		}
		return false;
	}
	
	/*
	 * Count the number of customers belonging to a campaign
	 */
	public long countCustomersPerCampaign_TE(long campaignID)
	{
		String where = " CAMPAIGN_ID = ?";
		DataSelect ds = new DataSelect(where);
		ds.addParam(campaignID);
		return getCount(ds);
	}

	public CustomerQueueRow getRowByCustCamp (long customerId, long campaignID)
	{
		String where = "CUSTOMER_ID = ? " + " and CAMPAIGN_ID = ? ";
		DataSelect ds = new DataSelect(where);
		ds.addParam(customerId);
		ds.addParam(campaignID);
		return (CustomerQueueRow) getRow(ds);
	}
	
	/*
	 * Gets the customer record associated to a given SMS message ID
	 * @param smppMsgId The SMPP message ID of which the returned customer record is associated to
	 */
	public CustomerQueueRow getCustomerBySmppMsgId(String smppMsgId) {		
		// Several customer IDs can match one SMPP message ID; only one row comes back through
		// getRow.
		String where = "CUSTOMER_ID IN (SELECT CUSTOMER_ID FROM SMPP_MSG_ID WHERE SMPP_MSGID=?)";
		
		DataSelect ds = new DataSelect(where);		
		ds.addParam(smppMsgId);
		
		return (CustomerQueueRow) getRow(ds);
	}
	
	/**
	 * Gets list of customer IDs who are part of the seedlist for a given instance
	 * @param ir The instance to get list for
	 * @return List of customer IDs who are part of the seedlist
	*/
	
	public List<Long> getSeedlistCustomersForInstance(InstanceQueueRow ir) {
		// Opens its own transaction manager instead of taking one from the caller, so it is closed
		// in the finally block after the result set and statement.
		TransactionManager tmQuery = Database.getDB().getTransactionManager();
		Statement sQuery = null;
		ResultSet rQuery = null;
		List<Long> list=new ArrayList<Long>();
		
		try {
			// The campaign ID is a numeric value concatenated into the SQL, so a plain Statement
			// is used; the NVL wrapper makes a null DISABLED_IND count as 'N', so users with no
			// flag are included.
			String sql = "select CUSTOMER_MASTER.CUSTOMER_ID from CUSTOMER_MASTER,CAMPAIGN_GROUP_DETAIL,USER_MASTER,GROUP_DETAIL" +
				" \n" +
				"where CAMPAIGN_GROUP_DETAIL.CAMPAIGN_ID = " + ir.getInteraction().getCampaignID() + " \n" +
				"and CAMPAIGN_GROUP_DETAIL.GROUP_ID = GROUP_DETAIL.GROUP_ID \n" +
				"and USER_MASTER.USER_ID = GROUP_DETAIL.USER_ID \n" +
				"and " + Database.getSQLFunction().getNVL("USER_MASTER.DISABLED_IND", "'N'") + " = 'N' \n" +
				"and CUSTOMER_MASTER.CUSTOMER_ID = USER_MASTER.CUSTOMER_ID \n";
			
			// With sending mode 1 and no send handler (ID 0), only seedlist customers with an SMS
			// number are kept; the same filter appears in the count and the update and must stay
			// in step with them.
			if(ir.getInteraction().getMsgSendingMode() == 1 &&
				ir.getInteraction().getSendHandlerId() == 0) {
				sql+=" and CUSTOMER_MASTER.SMS_NUMBER IS NOT NULL \n";
			}
			
			sQuery = tmQuery.createStatement();
			rQuery = sQuery.executeQuery(sql);
			while(rQuery.next()) {
				list.add(rQuery.getLong(1));
			}
		} catch (SQLException e) {
			return list;
		} finally {
			Database.close(rQuery);
			Database.close(sQuery);
			if (tmQuery != null) {
				tmQuery.close();
			}
		}
		
		return list;	
	}
	
	/**
	 * Gets the count of customers who are part of the seedlist for a given instance
	 * @param ir The instance to get count for
	 * @return Count of list of customer IDs who are part of the seedlist
	*/
	public int getSeedlistCustomersCount(InstanceQueueRow ir){
		TransactionManager tmQuery = Database.getDB().getTransactionManager();
		Statement sQuery = null;
		ResultSet rQuery = null;
		int result = 0;
		try {
			String sql = "select count(CUSTOMER_MASTER.CUSTOMER_ID) from CUSTOMER_MASTER,CAMPAIGN_GROUP_DETAIL,USER_MASTER,GROUP_DETAIL" +
				" \n" +
				"where CAMPAIGN_GROUP_DETAIL.CAMPAIGN_ID = " + ir.getInteraction().getCampaignID() + " \n" +
				"and CAMPAIGN_GROUP_DETAIL.GROUP_ID = GROUP_DETAIL.GROUP_ID \n" +
				"and USER_MASTER.USER_ID = GROUP_DETAIL.USER_ID \n" +
				"and " + Database.getSQLFunction().getNVL("USER_MASTER.DISABLED_IND", "'N'") + " = 'N' \n" +
				"and CUSTOMER_MASTER.CUSTOMER_ID = USER_MASTER.CUSTOMER_ID \n";
			
			if(ir.getInteraction().getMsgSendingMode() == 1 &&
				ir.getInteraction().getSendHandlerId() == 0) {
				sql+=" and CUSTOMER_MASTER.SMS_NUMBER IS NOT NULL \n";
			}
			
			sQuery = tmQuery.createStatement();
			rQuery = sQuery.executeQuery(sql);
			// count() yields exactly one row; result stays 0 if nothing comes back or the query
			// fails.
			if(rQuery.next()) {
				result=rQuery.getInt(1);
			}
		} catch (SQLException e) {
			return result;
		} finally {
			Database.close(rQuery);
			Database.close(sQuery);
			if (tmQuery != null) {
				tmQuery.close();
			}
		}
		
		return result;		
	}
	/**
	 * Updates the SEEDLIST_CUSTOMER_IND for a set of customers for a given instance
	 * @param ir The instance to update customers without seedlist affiliations
	 * @return The number of records updated in DB
	*/
	public int updateSeedlistCustomerFlag(TransactionManager tm, InstanceQueueRow ir){
		// This subquery repeats the seedlist join of getSeedlistCustomersForInstance so the
		// flagged rows match that list.
		String subQuery="select CUSTOMER_MASTER.CUSTOMER_ID from CUSTOMER_MASTER,CAMPAIGN_GROUP_DETAIL,USER_MASTER,GROUP_DETAIL" +
			" \n" +
			"where CAMPAIGN_GROUP_DETAIL.CAMPAIGN_ID = " + ir.getInteraction().getCampaignID() + " \n" +
			"and CAMPAIGN_GROUP_DETAIL.GROUP_ID = GROUP_DETAIL.GROUP_ID \n" +
			"and USER_MASTER.USER_ID = GROUP_DETAIL.USER_ID \n" +
			"and " + Database.getSQLFunction().getNVL("USER_MASTER.DISABLED_IND", "'N'") + " = 'N' \n" +
			"and CUSTOMER_MASTER.CUSTOMER_ID = USER_MASTER.CUSTOMER_ID \n";
			
		if(ir.getInteraction().getMsgSendingMode() == 1 &&
			ir.getInteraction().getSendHandlerId() == 0) {
			subQuery+=" and CUSTOMER_MASTER.SMS_NUMBER IS NOT NULL \n";
		}

		// The update matches on CUSTOMER_ID and the given instance, so only this instance's queue
		// rows for these customers get the flag.
		String query =
			"update CUSTOMER_QUEUE "
				+ "set SEEDLIST_CUSTOMER_IND = 'Y' "
				+ "where INSTANCE_ID = ? "
				+ "and CUSTOMER_ID IN(" + subQuery + ")";
		
		PreparedStatement pstmt = null;
		try
		{
			// The instance is bound; the other values are already in the query text.
			pstmt = tm.prepareStatement(query);
			pstmt.setLong(1, ir.getID());
			return pstmt.executeUpdate();
		}
		catch (SQLException ex)
		{
			tm.handleException(ex);
			tm.releaseStatement(pstmt);
			return -1;
		}
		finally
		{
			tm.yieldStatement(pstmt);
		}		
	}
}
