/*
 * Edits one SMPP TLV definition taken from the navigator's selected object. Any UI event copies
 * the posted fields into the TLV through saveInfo without validation, so the form keeps its input
 * when it is redrawn. setValues validates and commits them. A clash with an existing TLV ID throws
 * one of two marker messages, which alertMessage turns into a localized alert. Other errors ask
 * the user to confirm.
 */
package com.soltedex.connect.gui.admin2;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.admin.SmppTLV;
import com.soltedex.connect.common.db.SmppTLVRow;
import com.soltedex.connect.common.db.SmppTLVTable;
import com.soltedex.connect.common.db.MasterDataRow;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.html.HtmlSelect;
import com.soltedex.connect.gui.lib.ListPage;
import com.soltedex.connect.gui.lib.OKCancelPage;
import com.soltedex.connect.gui.lib.UIEvent;

import javax.servlet.http.HttpServletRequest;

public class SmppTLVDefinePage extends ListPage implements OKCancelPage
{
	SmppTLV smppTLV = null;

	/**
	 * Holds the last positive ID typed into the form; it stays -1 until one is submitted.
	 */
	long tlvId = -1;

	public static final String TLV_ID = "tlvId";
	public static final String TLV_NAME = "tlvName";
	public static final String TLV_TYPE = "tlvType";
	public static final String TLV_MAX_LEN = "tlvMaxLen";
	public static final String TLV_MIN_LEN = "tlvMinLen";
	public static final String TLV_DESC = "tlvDesc";
	
	private static final String TLV_SAME_ID = "TLV_SAME_ID";
	private static final String TLV_SAME_ID_DELETED = "TLV_SAME_ID_DELETED";
	

	public SmppTLVDefinePage(AdminNavigator nav, HttpServletRequest request)
	{
		super(nav, request);
		smppTLV = (SmppTLV) nav.getSelectedObject();
		setObject(smppTLV);
	}

	public String getTLVID()
	{
		// A new TLV with no typed ID shows an empty field. A typed positive ID wins over the
		// stored ID.
		if (smppTLV.isNewObject() && tlvId == -1)
			return "";
		else if (tlvId > 0)
			return String.valueOf(tlvId);
		else
			return smppTLV.getTLVID();
	}

	public void processEvent(UIEvent ev)
	{
		saveInfo(ev);
		((AdminNavigator) nav).setSelectedObject(smppTLV);
	}

	private void saveInfo(UIEvent ev)
	{
		long id = getIntParam(TLV_ID);
		// The ID is kept only when positive and the name only when non-empty. Type, lengths and
		// description are always overwritten.
		if (id > 0)
		{
			tlvId = id;
			smppTLV.setTLVID(id);	
		}

		String name = getStringParam(TLV_NAME);
		if (name.length() > 0)
			smppTLV.setTLVName(name);

		int type = getIntParam(TLV_TYPE);
		smppTLV.setTLVType(type);

		int minLen = getIntParam(TLV_MIN_LEN);
		smppTLV.setTLVMinLen(minLen);

		int maxLen = getIntParam(TLV_MAX_LEN);
		smppTLV.setTLVMaxLen(maxLen);

		String desc = getStringParam(TLV_DESC);
		smppTLV.setTLVDescription(desc);

	}

	public void setValues() throws BusinessObjectException
	{
		long id = getIntParam(TLV_ID);
		String name = getStringParam(TLV_NAME);

		int type = getIntParam(TLV_TYPE);

		int minLen = getIntParam(TLV_MIN_LEN);
		int maxLen = getIntParam(TLV_MAX_LEN);
		String desc = getStringParam(TLV_DESC);

		if(id != 0) {
			SmppTLVRow row = (SmppTLVRow)(SmppTLVTable.getInstance().getRow(id));
			if(row!=null){
				// An existing row with this TLV ID is a clash when this TLV is new or the row
				// belongs to a different object. Deleted rows get their own marker, so the alert
				// can say the ID is taken by a deleted TLV.
				if(smppTLV.isNewObject()||(row.getID()!=smppTLV.getID())){
					if(row.getStatus()==MasterDataRow.STATUS_DELETED){
							throw new BusinessObjectException(TLV_SAME_ID_DELETED);
					}else{
							throw new BusinessObjectException(TLV_SAME_ID);
					}
				}
			}
		}
				
		// types 1 and 5 need an explicit length
		if (id == 0 || name.equals("") || (((type == 1) || (type == 5)) 
            && minLen == 0 && maxLen == 0))
            throw new BusinessObjectException(I18n.get("admin.configuration.smpp.tlv.define.param.not.provided", loc));
		
		smppTLV.setTLVID(id);
		smppTLV.setTLVName(name);
		smppTLV.setTLVType(type);

		// fixed-size types get their length from the type
		if (type == 0)
		{
			minLen = 0;
			maxLen = 0;
		}
		else if (type == 7 || type == 6)
		{
			minLen = 1;
			maxLen = 1;
		}
		else if (type == 3)
		{
			minLen = 4;
			maxLen = 4;
		}
		else if (type == 2)
		{
			minLen = 2;
			maxLen = 2;
		}
		else if (type == 4)
		{
			maxLen = minLen = 8;
		}
		// Types 1 and 5, and any type not listed above, keep the submitted lengths.
		smppTLV.setTLVMinLen(minLen);
		smppTLV.setTLVMaxLen(maxLen);

		smppTLV.setTLVDescription(desc);

		smppTLV.setEditableFlag();

        // Default to SUBMIT PDUs for TLVs specified using the GUI
		smppTLV.setTLVUsedForSubmitPDU();
	}
	
	protected boolean alertMessage(UIEvent ev, Exception ex) {
		// The two marker strings are compared with the exception message; these errors keep the
		// user on the page and stop further handling.
		if (ex.getMessage().equals(TLV_SAME_ID) || ex.getMessage().equals(TLV_SAME_ID_DELETED)){
			String sAlertStr=I18n.get("admin.configuration.smpp.tlv.define.same.prefix", loc);
			if(ex.getMessage().equals(TLV_SAME_ID_DELETED)){
				sAlertStr+=I18n.get("admin.configuration.smpp.tlv.define.same.exists.deleted", loc);
			} else {
				sAlertStr+=I18n.get("admin.configuration.smpp.tlv.define.same.exists", loc);
			}
			ev.alertAndStay(sAlertStr);
			return false;
		}else{
			String msg = "";
			msg  = I18n.get("admin.configuration.smpp.tlv.define.empty", loc);
			// Any other error shows a confirmation; only a cancel response stops here, and every
			// other case goes to the superclass handler.
			if(!ev.confirm(msg,UIEvent.STAY_IF_OK)){
		  	  if (ev.getMsgResponse() == UIEvent.E_MSG_RESPONSE_CANCEL)
		   		return false;
			}	
		}
		return super.alertMessage(ev,ex);		
	}

	public String getHtmlTLVTypes()
	{
		VArray typesArray = smppTLV.getTLVTypeNamesArray();
		HtmlSelect select = new HtmlSelect(typesArray);
		// The current type is preselected by its numeric value as a string.
		select.setSelectedValue(String.valueOf(smppTLV.getTLVType()));
		return select.getHTML();
	}

	public boolean showMinMaxLen()
	{
		int type = smppTLV.getTLVType();
		// Matches the types whose lengths setValues requires, and which it leaves as submitted.
		return ((type == 1) || (type == 5));
	}

}
