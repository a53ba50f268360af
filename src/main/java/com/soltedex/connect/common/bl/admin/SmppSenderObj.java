/*
 * Wraps one SMPP sender row as a business object tied to its owning SmppServer, exposing the row's
 * address, description and source TON/NPI values as strings for form use. Deletion is allowed only
 * while no interaction refers to the sender.
 */
package com.soltedex.connect.common.bl.admin;

import com.soltedex.connect.common.bl.BusinessObjectNotCreatedException;
import com.soltedex.connect.common.bl.MasterBusinessObject;
import com.soltedex.connect.common.db.InteractionTable;
import com.soltedex.connect.common.db.SmppSenderRow;
import com.soltedex.connect.common.db.SmppSenderTable;

public class SmppSenderObj extends MasterBusinessObject {

	public static final int NONE = 1; 
	public static final int MIN_NORMAL_ID = 2;	
	public static final String listSep = ";";
	public static final String DEFAULT_SmppSenderObj_STRING = "Default";
	private SmppServer _mSmppServer = null;


	public SmppSenderObj() {
		super(SmppSenderTable.getInstance());
	}


	/**
	 * Builds a new sender under the given server and writes that server's ID into the new row, so
	 * the row carries its parent link before any save.
	 */
	public SmppSenderObj(SmppServer smppServer) throws BusinessObjectNotCreatedException {
		super(SmppSenderTable.getInstance(), smppServer);
		_mSmppServer = smppServer;
		getSmppSenderRow().setSmppServerID(smppServer.getID() );
	}


	public SmppSenderObj(SmppSenderRow dataRow,SmppServer smppServer) {
		super(dataRow, smppServer);
		_mSmppServer = smppServer;
	}


	/**
	 * Loads by ID only; no server is attached, so getSmppServer returns null for objects made this
	 * way.
	 */
	public SmppSenderObj(long senderID) {
		super(senderID, SmppSenderTable.getInstance() );
	}

	public boolean canDelete() {
		// Asks the interaction table whether any interaction uses this sender's row; a sender that
		// is in use cannot be deleted.
		if(InteractionTable.getInstance().isSmppSenderUsed( (SmppSenderRow)getDataRow()) )
		{
			 return false;
		}
		return true;		
	}
	public SmppSenderRow getSmppSenderRow() {
		return (SmppSenderRow) getDataRow();
	}


	public String getSenderAddress() {
		return ((SmppSenderRow) getDataRow() ).getSenderAddress();
	}


	public void setSenderAddress(String address) {
		((SmppSenderRow) getDataRow()).setSenderAddress(address);
	}


	public String getDescription() {
		return ((SmppSenderRow) getDataRow()).getDescription();
	}


	public void setDescription(String desc) {
		((SmppSenderRow) getDataRow()).setDescription(desc);
	}


	public SmppServer getSmppServer() {
	
		return _mSmppServer;
	}


	public String getSrcTON() {
		// -1 in the row means unset and is shown as an empty string; setSrcTON uses
		// Integer.parseInt, so passing that empty string back throws NumberFormatException.
		// getSrcNPI works the same way.
		int num = ((SmppSenderRow) getDataRow()).getSrcTON();
		if (num == -1)
			return "";
		return String.valueOf(num);
	}


	public void setSrcTON(String num) {
		((SmppSenderRow) getDataRow()).setSrcTON( Integer.parseInt(num));
	}


	public String getSrcNPI() {
		int num = ((SmppSenderRow) getDataRow()).getSrcNPI();
		if (num == -1)
			return "";
		return String.valueOf(num);
	}


	public void setSrcNPI(String num) {
		((SmppSenderRow) getDataRow()).setSrcNPI( Integer.parseInt(num));
	}
}
