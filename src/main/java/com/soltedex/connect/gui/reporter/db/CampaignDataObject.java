/*
 * Adds a campaign status to a conversation row. getStatus derives a code from the expiry date and
 * the campaign's interactions, addCalcFields stores that code as STATUS_CODE together with its
 * decoded text, and the ResultSet constructor parses STATUS_CODE back into a field.
 */
package com.soltedex.connect.gui.reporter.db;

import com.soltedex.connect.common.db.CodeTable;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.InteractionRow;
import com.soltedex.connect.common.db.InteractionTable;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class CampaignDataObject extends ConversationDataObject
{
    private int statusCode;

	public CampaignDataObject()
	{
	}

	public CampaignDataObject(ResultSet i_rs) throws SQLException
	{
		super(i_rs);
		// Parses the STATUS_CODE field as text, so that field must already hold a numeric string
		// at this point.
		setStatusCode();
	}

    public int getStatus()
    {
        Date exp = getDate("exp_date");
        int ret = 1;
        int st = ((BigDecimal)getObject("status_code")).intValue();
        // An expiry date that is not after now, including one exactly at now, gives 3 before any
        // interaction is checked.
        if( exp != null && !exp.after( new Date() ) ){
            return 3;
        }

        //the campaign gets status 2 as soon as one of its interactions has status 3, 1, 5 or 6
        DataRowArray rows = (DataRowArray)InteractionTable.getInstance().getRowsByCampaignId(getLong("campaign_id"));
        for(int i=0;i<rows.size();i++)
        {
            InteractionRow interaction = (InteractionRow)rows.elementAt(i);
            if(interaction.getStatus() == 3 ||
               interaction.getStatus() == 1 ||
               interaction.getStatus() == 5 ||
               interaction.getStatus() == 6)
                return 2;
        }
        return 1;
    }

	@Override
	public void addCalcFields()
	{
		super.addCalcFields();
        int statusCode = getStatus();
        addField("STATUS_CODE",Integer.toString(statusCode));
        // The status text is decoded from the CAMPAIGN_MASTER status_code code table.
        String status = CodeTable.getInstance().decode("CAMPAIGN_MASTER","status_code",statusCode) ;
        addField("campaign_status",status);
	}

    public void setStatusCode()
    {
        statusCode = Integer.parseInt(getString("STATUS_CODE"));
    }

    public int getStatusCode()
    {
        return statusCode;
    }

}
