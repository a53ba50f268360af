/*
 * Wraps one SMPP server row as an admin business object: string getters and setters convert the
 * row's integer settings, and the sender and TLV lists are built lazily and registered as
 * dependents. canDelete and canDeActivate decide whether the server may be removed or deactivated,
 * leaving a localized reason in a message field, so callers run a check first and then read
 * getNoDeleteMsg. The server list string is validated as host:port-connections entries before it
 * is stored. update and delete bump a shared data version row inside the caller's transaction when
 * an active server, or one that was active, changes.
 */
package com.soltedex.connect.common.bl.admin;

import com.solritra.common.lib.Numbers;
import com.solritra.common.lib.Parser;
import com.solritra.common.lib.Util;
import com.solritra.common.lib.VArray;
import com.solritra.common.net.connection.HostPort;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.MasterBusinessObject;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.DataUpdateVerRow;
import com.soltedex.connect.common.db.DataUpdateVerTable;
import com.soltedex.connect.common.db.InteractionRow;
import com.soltedex.connect.common.db.InteractionTable;
import com.soltedex.connect.common.db.SmppServerRow;
import com.soltedex.connect.common.db.SmppServerTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.Localizer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class SmppServer extends MasterBusinessObject {

	public static final int NONE = 1; 
	public static final int MIN_NORMAL_ID = 2;	
	public static final String listSep = ";";
	public static final String DEFAULT_SMPPSERVER_STRING = "Default";

	/**
	 * Starts as the generic cannot-delete text; canDelete and canDeActivate replace it with a
	 * specific reason when they refuse, and it keeps whichever reason was set last.
	 */
	private String _mNoDeleteMsg = I18n.get("message.error.object.cannot.delete",
		Localizer.getBrowserLocale(), new Object[0]);
	/**
	 * Built on first request by getSenders or getServerTLVList and then cached for the object's
	 * life.
	 */
	private SmppSenderList  senders = null;
	private SmppServerTLVList tlvList = null;
	private HashMap  tempValues = new HashMap();
	/**
	 * Gates the data version bump in update; setVersionUpdateFlag changes it.
	 */
	private boolean doUpdateDataVer = true;

	public SmppServer() {
		super(SmppServerTable.getInstance());
	}


	public SmppServer(long SmppServerID) {
		super(SmppServerID, SmppServerTable.getInstance() );
	}


	public SmppServer(SmppServerRow SmppServerRow) {
		super(SmppServerRow);
	}

	public SmppServerRow getSmppServerRow() {
		return (SmppServerRow) getDataRow();
	}
	
	public boolean canDelete() {
		// The server with ID NONE can never be deleted; this branch returns without changing the
		// message, so the generic text remains.
		if (this.getID() == NONE)
			return false;
		
		// The default-server check runs before the usage check, so a default server that is also
		// in use reports the default-server reason.
		if( ((SmppServerRow)getDataRow()).isDefaultSmppServer() )
		{
			_mNoDeleteMsg = I18n.get("admin.configuration.smpp.server.list.error.default.cannot.delete"
						,Localizer.getBrowserLocale(), new Object[0]);	
			return false;
		}
		else if(InteractionTable.getInstance().isSmppServerUsed( (SmppServerRow)getDataRow()) )
		{
			_mNoDeleteMsg = I18n.get("admin.configuration.smpp.server.list.error.used.cannot.delete"
									,Localizer.getBrowserLocale(), new Object[0]);
			return false;
		}
		else if(((SmppServerRow)getDataRow()).isDefaultSmppServer() && InteractionTable.getInstance().isDefaultSmppServerUsed())
		{
			_mNoDeleteMsg = I18n.get("admin.configuration.smpp.server.list.error.default.cannot.delete.used"
									,Localizer.getBrowserLocale(), new Object[0]);	
			return false;
		}
		return true;
	}

	public boolean canDeActivate() {
	
		// The server with ID NONE can never be deactivated.
		if (this.getID() == NONE)
		{
			_mNoDeleteMsg = I18n.get("admin.configuration.smpp.server.list.error.default.cannot.deactivate"
									,Localizer.getBrowserLocale(), new Object[0]);
			return false;
		}
		
		boolean checkForDefaultServer = false;
		if(((SmppServerRow)getDataRow()).isDefaultSmppServer())
		{
			checkForDefaultServer = true;
		}
		// The lookup receives whether this is the default server as well as its ID; only the rows
		// it returns are examined below.
		VArray interRows=InteractionTable.getInstance().getRows((
			(SmppServerRow)getDataRow()).getID(), checkForDefaultServer);
		if(interRows.size()>0)
		{
			boolean isUsed = false;
			ArrayList camps = new ArrayList();
			for(int i=0;i<interRows.size();i++)
			{
				InteractionRow interRow = (InteractionRow)interRows.elementAt(i);
				// Only interactions that are executable and not paused block deactivation; each
				// blocking campaign ID is recorded once.
				if(interRow.isExecutable() && !interRow.isPaused())
				{
					isUsed = true;
					CampaignRow campRow = interRow.getCampaign();
					if(!camps.contains(new Long(campRow.getID())))
					{
						camps.add(new Long(campRow.getID()));
					}
				}
			}
			if(isUsed)
			{
				// Joins the distinct campaign IDs with commas for the message argument;
				// interactions from campaigns 7, 7 and 9 give "7,9".
				String campList="";
				for(int i=0;i<camps.size();i++)
				{
					if(campList.length() == 0)
					{
						campList += String.valueOf(camps.get(i));	
					}
					else
					{
						campList += "," + String.valueOf(camps.get(i));	
					}
				}
				_mNoDeleteMsg = I18n.get("admin.configuration.smpp.server.list.error.used.cannot.deactivate"	
					 ,Localizer.getBrowserLocale(),new Object[]{campList});	 
				return false;			
			}
		}
	
		return true;	
	
	}

	public String getNoDeleteMsg() {
		return _mNoDeleteMsg;
	}

	public String getHostName() {
		// A null field comes back as "", so callers can use the value without a null check;
		// getName does the same.
		String hostName = ((SmppServerRow) getDataRow()).getHostName();
		if (hostName == null)
			return "";
		return hostName;
	}

	public void setHostName(String hostname) {
		((SmppServerRow) getDataRow()).setHostName(hostname);
	}


	public  String getName() {
		String name = ((SmppServerRow) getDataRow()).getName();
		if (name == null)
			return "";
		return name;
	}


	public  void setName(String name) {
		((SmppServerRow) getDataRow()).setName(name);
	}


	public String getServerPort() {
		// -1 marks an unset value and becomes ""; the matching setter parses with
		// Integer.parseInt, so an empty or non-numeric string throws NumberFormatException. The
		// other integer getters and setters follow this pattern.
		int port = ((SmppServerRow) getDataRow()).getServerPort();
		if (port == -1)
			return "";
		return String.valueOf(port);
	}


	public void setServerPort(String port) {
		((SmppServerRow) getDataRow()).setServerPort( Integer.parseInt(port));
	}


	public String getLoginName() {
		return ((SmppServerRow) getDataRow()).getLoginName();
	}


	public void setLoginName(String loginName) {
		((SmppServerRow) getDataRow()).setLoginName(loginName);
	}


	public String getPassword() {
		return ((SmppServerRow) getDataRow()).getPassword();
	}


	public void setPassword(String password) {
		((SmppServerRow) getDataRow()).setPassword(password);
	}


	public String getNumMsgsPerSec() {
		int num = ((SmppServerRow) getDataRow()).getNumMsgsPerSec();
		if (num == -1)
			return "";
		return String.valueOf(num);
	}


	public void setNumMsgsPerSec(String num) {
		((SmppServerRow) getDataRow()).setNumMsgsPerSec( Integer.parseInt(num));
	}


	public String getMaxConnAllowed() {
		int num = ((SmppServerRow) getDataRow()).getMaxConnAllowed();
		if (num == -1)
			return "";
		return String.valueOf(num);
	}


	public void setMaxConnAllowed(String num) {
		((SmppServerRow) getDataRow()).setMaxConnAllowed( Integer.parseInt(num));
	}


	public int getSmppVersion() {
		return ((SmppServerRow) getDataRow()).getSMPPVersion();
	}


	public void setSmppVersion(int version) {
		((SmppServerRow) getDataRow()).setSMPPVersion (version);
	}

	/**
	 * Builds the sender list on the first call and registers each sender as a dependent of this
	 * server; later calls return the cached list without reloading, so senders stored since then
	 * do not appear.
	 */
	public SmppSenderList getSenders() {
		if(senders == null)
		{
			senders = new SmppSenderList(this );
			
			if(senders != null && senders.size()>0 )
			{
			    for(int i=0; i < senders.size(); i++) 
				{
					SmppSenderObj obj = (SmppSenderObj)senders.elementAt(i);
					addSenderAsDependent(obj );
				}
			}
		}
		return senders;
	}

	public SmppServerTLVList getServerTLVList() {
        // Same lazy pattern as getSenders: each TLV is added to the dependent list once, when the
        // list is first built.
        if(tlvList == null)
		{
			tlvList = new SmppServerTLVList(this );
			
			if(tlvList != null && tlvList.size()>0 )
			{
			    for(int i=0; i < tlvList.size(); i++) 
				{
					SmppServerTLV obj = (SmppServerTLV)tlvList.elementAt(i);
					addToDependentList (obj);
				}
			}
		}
		return tlvList;
	}

	public void addSenderAsDependent(SmppSenderObj obj) {
		addToDependentList(obj);
	}

	public String getBindTON() {
		int num = ((SmppServerRow) getDataRow()).getBindTON();
		if (num == -1)
			return "";
		return String.valueOf(num);
	}


	public void setBindTON(String num) {
		((SmppServerRow) getDataRow()).setBindTON (Integer.parseInt(num));
	}


	public String getBindNPI() {
		int num = ((SmppServerRow) getDataRow()).getBindNPI();
		if (num == -1)
			return "";
		return String.valueOf(num);
	}


	public void setBindNPI(String num) {
		((SmppServerRow) getDataRow()).setBindNPI (Integer.parseInt(num));
	}


	public String getDestTON() {
		int num = ((SmppServerRow) getDataRow()).getDestTON();
		if (num == -1)
			return "";
		return String.valueOf(num);
	}


	public void setDestTON(String num) {
		((SmppServerRow) getDataRow()).setDestTON (Integer.parseInt(num));
	}


	public String getDestNPI() {
		int num = ((SmppServerRow) getDataRow()).getDestNPI();
		if (num == -1)
			return "";
		return String.valueOf(num);
	}

	public void setDestNPI(String num) {
		((SmppServerRow) getDataRow()).setDestNPI (Integer.parseInt(num));
	}


	public String getEnqInterval() {
		int num = ((SmppServerRow) getDataRow()).getEnqInterval();
		if (num == -1)
			return "";
		return String.valueOf(num);
	}

	public void setEnqInterval(String interval) {
		((SmppServerRow) getDataRow()).setEnqInterval ( Integer.parseInt(interval));
	}

	public String getDefaultDataCoding() {
		int num = ((SmppServerRow) getDataRow()).getDefaultDataCoding();

		if (num == -1)
		{
			// Unlike the other integer getters, an unset value falls back to the row's SMSC
			// default data coding constant instead of "".
			num = SmppServerRow.SMSC_DEFAULT_DATA_CODE_VALUE;
		}
		return String.valueOf(num);
	}

	public void setDefaultDataCoding(String dataCoding) {
        ((SmppServerRow) getDataRow()).setDefaultDataCoding ( Integer.parseInt(dataCoding));
    }

	public String getDefaultSplitType() {
		int num = ((SmppServerRow) getDataRow()).getDefaultSplitType();

		if (num == -1)
		{
			// Same fallback as getDefaultDataCoding, using the row's default split constant.
			num = SmppServerRow.SMSC_DEFAULT_SPLIT_CODE_VALUE;
		}
		return String.valueOf(num);
	}

	public void setDefaultSplitType(String splitType) {
        ((SmppServerRow) getDataRow()).setDefaultSplitType ( Integer.parseInt(splitType));
    }
	
	public void setStatus(int status) {
		((SmppServerRow) getDataRow()).setStatus( status);
	}


	public int getStatus() {
		return ((SmppServerRow) getDataRow()).getStatus();
	}

	public boolean isSmppVersion3_3()
	{
		return ((SmppServerRow) getDataRow()).getSmppVersion()==SmppServerRow.SMPP_VERSION_3_3? true : false;
	}

	public String getStatusName() {
		// Status codes 1, 2 and 3 map to the names below; any other value yields "".
		String statusName = "";
		int status = ((SmppServerRow) getDataRow()).getStatus();
		if(status == 1)
		{
			statusName = "active";
		}
		else if(status == 2)
		{
			statusName = "inactive";
		}
		else if(status == 3)
		{
			statusName = "incomplete";
		}
		return statusName;
	}

	public String getMsgModes() {
		return ((SmppServerRow) getDataRow()).getMsgModes();
	}

	public String getMsgModeNames() {
		return ((SmppServerRow) getDataRow()).getMsgModes();
	}

	public void setMsgModes(String msgModes) {
		((SmppServerRow) getDataRow()).setMsgModes(msgModes);
	}

	/**
	 * Maps ';'-separated mode names to IDs; unknown names are dropped. Datagram maps to 1 and
	 * transaction to 2, so "StoreAndForward;Datagram" gives "3;1".
	 */
	public String convertModeNamesToID(String names) 
	{
		String strIds = "";		
		String msgMode = ((SmppServerRow) getDataRow()).getMsgModes();

		/* loop thru to parse out ';' */
		java.util.StringTokenizer st = new java.util.StringTokenizer(names, ";");

		// loop thru to delimit the list to individual messageModeName
		while ( st.hasMoreTokens() ) 
		{
			String modeName = st.nextToken();
			int id = 0;

			if(modeName.equals(SmppServerRow.MODE_STORE_AND_FORWARD_NAME))
			{
				id = 3;
			}
			else if(modeName.equals(SmppServerRow.MODE_DATAGRAM_NAME))
			{
				id = 1;
			}
			else if(modeName.equals(SmppServerRow.MODE_TRANSACTION_NAME))
			{
				id = 2;				
			}

			if(id > 0 )
			{
				// A separator is written only before the second and later IDs, so the result has
				// no leading or trailing ';'; an empty input gives "".
				if(strIds.length()>0)
					strIds +=  ";"; 
				strIds +=  String.valueOf(id);
			}
		}
		return strIds;
	}

	public String getDisplayServerList(boolean includeMainHost){
		ArrayList<HostPort> array = getSmppServerRow().getServerList(includeMainHost);
		return arrayToString(array, Util.newLine);
	}

	/**
	 * Joins each element's toString with the separator between entries, so two entries with a
	 * newline separator give "a" newline "b"; an empty list gives "", and a null list throws
	 * NullPointerException at size().
	 */
	static public final String arrayToString(java.util.ArrayList<HostPort> arrayInput, String separator)
	{
		if(arrayInput.size() == 0){
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for (int i=0; i<arrayInput.size(); i++)
		{
			Object obj = arrayInput.get(i);
			String ss = obj.toString();
			if (i==0)
				sb.append(ss);
			else
			{
				sb.append(separator); // separator
				sb.append(ss);
			}
		}
		return sb.toString();
	}

	public void setServerDefaultFlag(boolean flag)
	{
		((SmppServerRow) getDataRow()).setAsDefaultServer(flag);
	}

	public boolean isDefaultServer()
	{
		return ((SmppServerRow) getDataRow()).isDefaultSmppServer();
	}

	public boolean isActiveServer()
	{
		return ((SmppServerRow) getDataRow()).getStatus() == SmppServerRow.STATUS_ACTIVE;
	}

	public boolean isStatusIncomplete()
	{
		return ((SmppServerRow) getDataRow()).getStatus() == SmppServerRow.STATUS_INCOMPLETE;
	}

	/** controls whether to update to data_update_version table or not.
	 *  default is always true. change it as needed (if there are needs)
	 */
	public void setVersionUpdateFlag(boolean flag)
	{
		doUpdateDataVer = flag;
	}
	

	public void setAddressRange(String addrRange) {
		((SmppServerRow) getDataRow()).setAddressRange (addrRange);
	}

	public String getAddressRange() {
		return ((SmppServerRow) getDataRow()).getAddressRange();
	}

	public void setSystemType(String sysType) {
		((SmppServerRow) getDataRow()).setSystemType (sysType);
	}

	public String getSystemType() {
		return ((SmppServerRow) getDataRow()).getSystemType();
	}


	protected void delete(TransactionManager tm)
	{
		SmppServerRow smppServerRow = (SmppServerRow) getDataRow();
		// The version row is bumped when the server is or was active, before super.delete, so both
		// writes go through the same transaction manager.
		if(smppServerRow.getStatus()==SmppServerRow.STATUS_ACTIVE || smppServerRow.getPrevStatus()==SmppServerRow.STATUS_ACTIVE) 
		{
			updateDataVersion(tm);
		}
		super.delete(tm);

	}

	public void update(TransactionManager tm) {
		boolean increaseVersion = false;

		// The modified check is taken before super.update runs, and that earlier answer decides
		// the bump afterwards.
		if(isModified(true)) 
		{
			//it means last update need to increase counter
			increaseVersion = true;
		}
		super.update(tm);
		// Bumps only when something changed, the server is active or was active before, and the
		// flag was not cleared by setVersionUpdateFlag(false).
		if (increaseVersion && (((SmppServerRow) getDataRow()).getStatus() ==SmppServerRow.STATUS_ACTIVE ||
			( ((SmppServerRow) getDataRow()).getPrevStatus() ==SmppServerRow.STATUS_ACTIVE)) && doUpdateDataVer) {

			updateDataVersion(tm);
		}
		// Restores the default, so a cleared flag skips the bump for this one update only.
		doUpdateDataVer = true;
	}

	private void updateDataVersion(TransactionManager tm) {

		DataUpdateVerTable dataUpdateVerTable = DataUpdateVerTable.getInstance();
		// Reads the data version row with key 1, increments its version by one (41 becomes 42),
		// clears its updated flag and writes it through the caller's transaction manager.
		DataUpdateVerRow dataUpdateVerRow = dataUpdateVerTable.getRow(1);
		Debug.QA.println("get the row of data_update_version" + dataUpdateVerRow.getDataVersion());
		dataUpdateVerRow.setDataVersion(dataUpdateVerRow.getDataVersion() + 1);
		dataUpdateVerRow.setUpdated(false);
		Debug.QA.println("set the row of data_update_version " + dataUpdateVerRow.getDataVersion());
		dataUpdateVerRow.update(tm);
		Debug.QA.println("Commit finished");
	}
	
	public void setServerList(String list) throws com.soltedex.connect.common.bl.BusinessObjectException
	{
		// Validation runs first, so an invalid list throws and leaves the row's stored list
		// unchanged.
		validateServerList(list);
		((SmppServerRow) getDataRow()).setServerList(list);
	}
	
	public void validateServerList(String list) throws com.soltedex.connect.common.bl.BusinessObjectException
	{
		// Accepts ';'-separated entries such as "smsc1:2775-4;smsc2:2776-2"; an entry missing ':'
		// or '-', or whose port or connection count Numbers.getInt returns as -1, throws
		// INVALID_SERVERLIST.
		VArray ips = Parser.getTokenList(list, ';');
		int smppPort = -1;
		int maxConnects = -1;
		for(int i=0; i<ips.size(); i++)
		{
			String token = (String)ips.elementAt(i);
			int index = token.indexOf(":");
			if (index==-1)
			{
				throw new BusinessObjectException("INVALID_SERVERLIST");
			}
			String hostname = token.substring(0, index);
			String portAndConn = token.substring(index+1);
			// The '-' is searched for only after the first ':', so "h:2775-4" splits into port
			// "2775" and connection count "4".
			index = portAndConn.indexOf("-");
			if (index==-1)
			{
				throw new BusinessObjectException("INVALID_SERVERLIST");
			}
			smppPort = Numbers.getInt(portAndConn.substring(0, index), -1);
			maxConnects = Numbers.getInt(portAndConn.substring(index+1), -1);
			
			if (smppPort==-1 || maxConnects==-1)
			{
				throw new BusinessObjectException("INVALID_SERVERLIST");
			}
		}
	}
	
	/**
	 * Same joining as getDisplayServerList, but always with "\n" instead of Util.newLine as the
	 * separator.
	 */
	public String getSenderList(boolean includeMainHost)
	{
		ArrayList list = ((SmppServerRow) getDataRow()).getServerList(includeMainHost);
		StringBuffer sb = new StringBuffer("");
		for(int i=0; i<list.size(); i++)
		{
			Object obj = list.get(i);
			String ss = obj.toString();
			if (i==0)
				sb.append(ss);
			else
			{
				sb.append("\n");
				sb.append(ss);
			}
		}
		return sb.toString();
	}
}
