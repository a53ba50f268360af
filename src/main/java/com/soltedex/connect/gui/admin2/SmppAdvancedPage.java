/*
 * Admin page that edits an SMPP server's advanced settings and renders the select lists for them.
 * The constructor takes the server from the navigator. A GoNoUpdateEvent runs setValues, which
 * copies request parameters into that server through its setters. Each validation failure is
 * thrown as a BadValueException whose message is a key string, and alertMessage turns that key
 * into a localized alert. The getHtml methods read the same server to fill the message-mode,
 * data-coding and split-type selects.
 */
package com.soltedex.connect.gui.admin2;

import com.soltedex.connect.common.bl.BadValueException;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.admin.SmppServer;
import com.soltedex.connect.common.db.SmppServerRow;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.html.HtmlSelect;
import com.soltedex.connect.gui.lib.GoNoUpdateEvent;
import com.soltedex.connect.gui.lib.ListPage;
import com.soltedex.connect.gui.lib.UIEvent;
import ie.omk.smpp.util.AlphabetEncoding;
import ie.omk.smpp.util.EncodingFactory;
import ie.omk.smpp.util.MessageEncoding;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

public class SmppAdvancedPage extends ListPage
{
	private SmppServer smppServer = null;
	/**
	 * Request parameter names that setValues reads and the getHtml widgets are expected to post
	 * under.
	 */
	public static String BIND_TON = "bind_ton";
	public static String BIND_NPI = "bind_npi";
	public static String DEST_TON = "dest_ton";
	public static String DEST_NPI = "dest_npi";
	public static String ENQUIRE_INTERVAL = "enq_int";
	public static String ADDRESS_RANGE = "address_range";
	public static String SYSTEM_TYPE = "system_type";
	public static String SMPPDATACODING = "smppDataCoding";
	public static String SMPP_SPLIT_TYPE = "smpp_split_type";
	
	// Maps the SMS split type codes used in the database to their display names
	private static Map splitTypeCodesToNames = new HashMap();
	
	/**
	 * Split-type codes stored for the server; the static block maps each to the label shown by
	 * getHtmlSmppSplitType.
	 */
	public static Integer SMPP_SPLIT_TYPE_UDH = 0;
	public static Integer SMPP_SPLIT_TYPE_TLV = 1;
	public static Integer SMPP_SPLIT_TYPE_SIMPLE = 2;
	
	static{
		splitTypeCodesToNames.put(SMPP_SPLIT_TYPE_UDH, "UDH");
		splitTypeCodesToNames.put(SMPP_SPLIT_TYPE_TLV, "TLV");
		splitTypeCodesToNames.put(SMPP_SPLIT_TYPE_SIMPLE, "Simple split");
	}
	
	public static final String P_MSG_MODE = "msgMode";
	public static final String P_MSG_MODE_LEFT = "msgModeLeft";
	public static final String P_MSG_MODE_RIGHT = "msgModeRight";
	/**
	 * Inclusive limit on address_range length: 41 characters pass, 42 are rejected.
	 */
	public static int MAX_ADDR_RANGE_LEN = 41;
	/**
	 * Localized text used as the exception message itself, so alertMessage can recognise it by
	 * comparing strings.
	 */
	public final String INVALID_ADDR_RANGE_LEN =
		I18n.get("admin.configuration.smpp.advn.error.invalid.addr.range.len", 
			loc);

	//
	// private vars
	//
	
	private static final String TON_NPI_MUST_BE_NUMBER = "TON_NPI_MUST_BE_NUMBER";
	/**
	 * Untranslated keys carried by BadValueException from setValues and matched again in
	 * alertMessage.
	 */
	private static final String ENQ_INT_MUST_BE_NUMBER = "ENQ_INT_MUST_BE_NUMBER";
	
	
	/**
	 * Binds the page to the navigator's current server and passes it to setObject, so the setters
	 * below change that instance.
	 */
	public SmppAdvancedPage(AdminNavigator navigator, 
								HttpServletRequest request)
	{
		super(navigator, request);		
		smppServer = navigator.getSmppServer();
		setObject(smppServer);

	}//ctor
	
	/**
	 * Steps run in order, so an earlier failure leaves the later fields unchanged.
	 */
	protected void setValues() throws com.soltedex.connect.common.bl.BusinessObjectException
	{
		// A NumberFormatException from any of the four TON/NPI setters becomes the single
		// TON_NPI_MUST_BE_NUMBER error.
		try
		{
			// bind ton (-1 when not given)
			String ton = getStringParam(BIND_TON);
			if (ton != null && ton.length() > 0)
			{
				smppServer.setBindTON(ton);
			}
			else
			{
				// A blank or absent value is stored as "-1" rather than skipped, which clears any
				// earlier setting.
				smppServer.setBindTON(String.valueOf(-1));
			}
	
			// bind npi (-1 when not given)
			String npi = getStringParam(BIND_NPI);
			if (npi != null && npi.length() > 0)
			{
				smppServer.setBindNPI(npi);
			}
			else
			{
				smppServer.setBindNPI(String.valueOf(-1));
			}
	
			// dest ton (-1 when not given)
			ton = getStringParam(DEST_TON);
			if (ton != null && ton.length() > 0)
			{
				smppServer.setDestTON(ton);
			}
			else
			{
				smppServer.setDestTON(String.valueOf(-1));
			}
	
			// dest npi (-1 when not given)
			npi = getStringParam(DEST_NPI);
			if (npi != null && npi.length() > 0)
			{
				smppServer.setDestNPI(npi);
			}
			else
			{
				smppServer.setDestNPI(String.valueOf(-1));
			}
	 	}
	 	catch (NumberFormatException e)
	 	{
			throw new BadValueException(TON_NPI_MUST_BE_NUMBER);	
	 	}
	
		try
		{
			// enquire interval - check whether value is a number
			String enqInt = getStringParam(ENQUIRE_INTERVAL);
			// Unlike TON/NPI, a blank interval is not reset, so the server keeps its previous
			// value.
			if (enqInt != null && enqInt.length() > 0)
			{
				smppServer.setEnqInterval(enqInt);
			}
		}
		catch (NumberFormatException e)
	 	{
			throw new BadValueException(ENQ_INT_MUST_BE_NUMBER);	
	 	}
		
		// address ranges
		String addressRange = getStringParam(ADDRESS_RANGE);
		
		// The length check runs before setAddressRange, so an over-long range is never stored.
		if(addressRange.length() > MAX_ADDR_RANGE_LEN){
			throw new BadValueException(INVALID_ADDR_RANGE_LEN);
		}
		
		smppServer.setAddressRange(addressRange);

		// system type
		String systemType = getStringParam (SYSTEM_TYPE);
		smppServer.setSystemType(systemType);
		
		// smpp default data coding
		smppServer.setDefaultDataCoding(getStringParam(SMPPDATACODING));

		// save message modes
		String msgModeNames =  getStringParam(P_MSG_MODE);

		// Posts the names rendered by getHtmlMsgMode, while the selects below read ids from
		// getMsgModes.
		smppServer.setMsgModes(msgModeNames);
		
		//set the default SPLIT Type
		smppServer.setDefaultSplitType(getStringParam(SMPP_SPLIT_TYPE));
		
	}
	
	/**
	 * Returns false after showing an alert for any of the three known messages and true for every
	 * other exception. The address-range check comes first because its message is already
	 * localized.
	 */
	protected boolean alertMessage(UIEvent ev, Exception ex)
	{
		if(ex.getMessage().equals(INVALID_ADDR_RANGE_LEN)){
			String msg = I18n.get("admin.configuration.smpp.advn.error.invalid.addr.range.len", loc);
			ev.alertAndStay(msg);
			return false;
		}
		
		if(ex.getMessage().equals(TON_NPI_MUST_BE_NUMBER))
		{
			String sAlertStr = I18n.get("admin.configuration.smpp.advn.error.ton.npi.not.number", loc);
			ev.alertAndStay(sAlertStr);
			return false;
		}
		else if(ex.getMessage().equals(ENQ_INT_MUST_BE_NUMBER))
		{
			String sAlertStr = I18n.get("admin.configuration.smpp.advn.error.enq.not.number", loc);
			ev.alertAndStay(sAlertStr);
			return false;
		}
		return true;
	}
	
	public void processEvent(GoNoUpdateEvent ev)
	{
		// Any BusinessObjectException from validation propagates to the caller, where alertMessage
		// can map it.
		setValues();
		
	}

	// left and right select elements are only for GUI
	public String getHtmlMsgMode()
	{
		// Renders the server's current mode names under msgMode, the parameter setValues reads
		// back.
		return getHtmlNameValue(P_MSG_MODE,
				smppServer.getMsgModeNames() );
	}

	/**
	 * Lists the modes not yet assigned, so it and getHtmlMsgModeRight together cover the four ids
	 * 0 to 3. For stored modes "0;2", only ids 1 and 3 remain.
	 */
	public String getHtmlMsgModeLeft()
	{
		HtmlSelect select = new HtmlSelect();

		// all known modes; those already assigned to the server are removed below
		HashMap msgModesMap = new HashMap();
		msgModesMap.put(new Integer(0),
				SmppServerRow.MODE_SMSC_DEFAULT_NAME);
		msgModesMap.put(new Integer(1),
				SmppServerRow.MODE_DATAGRAM_NAME);
		msgModesMap.put(new Integer(3),
				SmppServerRow.MODE_STORE_AND_FORWARD_NAME);
		msgModesMap.put(new Integer(2),
				SmppServerRow.MODE_TRANSACTION_NAME);

		// remove the assigned modes
		String msgModes = smppServer.getMsgModes();
		if (msgModes != null && msgModes.length() > 0)
		{
			// Stored modes are numeric ids separated by ';'. Removing an id that is not in the map
			// changes nothing.
			StringTokenizer st = new StringTokenizer(msgModes, ";");

			while (st.hasMoreTokens())
			{
				msgModesMap.remove(new Integer(st.nextToken()));
			}
		}

		Set set = msgModesMap.keySet();
		Iterator i = set.iterator();
		while (i.hasNext())
		{
			Integer key = (Integer)i.next();
			String name = (String)msgModesMap.get(key);
			// Options follow the HashMap's key iteration order, not the order of the put calls.
			select.addElement(name, key.intValue());
		}
		// default unselected
		select.setSelectedIndex(-1);
		return select.getHTML();
	}


	/**
	 * Lists the assigned modes in stored order. Ids with no known name are dropped, and an empty
	 * value shows the SMSC default mode (id 0).
	 */
	public String getHtmlMsgModeRight()
	{
		HtmlSelect select = new HtmlSelect();

		HashMap msgModesMap = new HashMap();
		msgModesMap.put(new Integer(0),
				SmppServerRow.MODE_SMSC_DEFAULT_NAME);
		msgModesMap.put(new Integer(1),
				SmppServerRow.MODE_DATAGRAM_NAME);
		msgModesMap.put(new Integer(3),
				SmppServerRow.MODE_STORE_AND_FORWARD_NAME);
		msgModesMap.put(new Integer(2),
				SmppServerRow.MODE_TRANSACTION_NAME);

		// add only those modes found in the DB to the list
		// add the SMSC default mode if none
		String msgModes = smppServer.getMsgModes();
		if (msgModes != null && msgModes.length() > 0)
		{
			StringTokenizer st = new StringTokenizer(msgModes, ";");
			while (st.hasMoreTokens())
			{
				String token =  st.nextToken();
				// A token that is not an integer throws NumberFormatException from here.
				Integer id  = new Integer(token);
				String name =  (String)msgModesMap.get(id);
				if (name != null)
				{
					select.addElement(name, id.intValue());
				}
			}
		}
		else
		{
			// default
			select.addElement(SmppServerRow.MODE_SMSC_DEFAULT_NAME,
							  0);

		}

		// default unselected
		select.setSelectedIndex(-1);
		return select.getHTML();
	}

	/**
	 * Offers only the AlphabetEncoding instances from the factory, labelled by class simple name
	 * and valued by data coding. The server's stored default is preselected.
	 */
	public String getHtmlSmppDefaultDataCoding()
	{
		HtmlSelect select = new HtmlSelect();

        EncodingFactory encodingFactory = EncodingFactory.getInstance();
        Iterator iterator = encodingFactory.getAllEncodings();

        while (iterator.hasNext())
        {
            MessageEncoding encoding = (MessageEncoding)iterator.next();

            if(encoding instanceof AlphabetEncoding){ 
	            select.addElement(encoding.getClass().getSimpleName(), encoding.getDataCoding());
           	}
        }
        select.setSelectedValue(smppServer.getDefaultDataCoding());

		return select.getHTML();
	}
	
	/**
	 * Builds options from the static code-to-name map and preselects the server's stored split
	 * type.
	 */
	public String getHtmlSmppSplitType(){
		HtmlSelect select = new HtmlSelect();
		Iterator iterator = splitTypeCodesToNames.keySet().iterator();
		while(iterator.hasNext()){
			Integer key = (Integer)iterator.next();
			select.addElement((String)splitTypeCodesToNames.get(key), key.intValue());
		}
		select.setSelectedValue(smppServer.getDefaultSplitType());
		return select.getHTML();
	}
	
}//class
