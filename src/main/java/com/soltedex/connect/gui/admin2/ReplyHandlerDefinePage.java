/*
 * Edits the forwarding and archiving settings of the ReplyHandler selected in the navigator.
 * setValues reads the "checked" and "archInd" flags. When a flag is set it stores the
 * whitespace-split address list or the trimmed archive directory; when it is not set it resets
 * that setting. getHtmlChecked and getHtmlChecked2 render the paired inputs, with values 1 and 2,
 * for the two flags.
 */
package com.soltedex.connect.gui.admin2;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.admin.ReplyHandler;
import com.soltedex.connect.gui.lib.NewJspPage;
import com.soltedex.connect.gui.lib.OKCancelPage;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

public class ReplyHandlerDefinePage extends NewJspPage implements OKCancelPage
{
    protected ReplyHandler replyHandler = null;

    public static final String P_VALUE = "email";
	public static final String P_ARCHIVE_DIR = "archDir";
	public static final String P_ARCHIVE_IND = "archInd";
    public static final String P_CHECK = "checked";

	private final String ADDRESS_SEPERATOR=",";

    public ReplyHandlerDefinePage(AdminNavigator nav, HttpServletRequest request)
    {
        super(nav, request);
        replyHandler = (ReplyHandler)nav.getSelectedObject();
        setObject(replyHandler);
    }

    protected void setValues() throws BusinessObjectException
    {
        // With forwarding off, the address list in the request is not read at all.
        if(this.getBoolParam(P_CHECK)){
			replyHandler.setForwardAddressesValues(this.getEmailListValue());
		}else {
			replyHandler.setNonForwardedValues();
		}

		if (this.getBoolParam(P_ARCHIVE_IND)){
			// The directory is trimmed before it is stored; with archiving off it is ignored and
			// the archive values are reset.
			String archive = this.getStringParam(P_ARCHIVE_DIR).trim();
			replyHandler.setArchiveDir(archive);
		}else{
			replyHandler.setNonArchiveValues();
		}
    }

    public boolean isForwardedCheck(){
        return replyHandler.isForwarded();
    }

	public boolean isArchivedCheck(){
		return replyHandler.isArchived();
	}

    public String getHtmlReplyHandlerName()
    {
        return getHtmlNameValue("name", replyHandler.getName());
    }

    /**
     * With defaultB the checked state comes from defaultChecked alone. Otherwise the value-1 input
     * is checked when the handler forwards and the value-2 input when it does not: for example,
     * forwarding true with defaultChecked false gives value 2 unchecked.
     */
    public String getHtmlChecked(boolean defaultB, boolean defaultChecked){
        boolean disabled = false;

        if(defaultB){
			boolean checked = defaultChecked;
			if(defaultChecked) return getHtmlNameValue(P_CHECK, 1L, checked, disabled);
			else return getHtmlNameValue(P_CHECK, 2L, checked, disabled);
        }

        boolean checked = replyHandler.isForwarded();
		if(checked){
			if(defaultChecked) return getHtmlNameValue(P_CHECK, 1L, true, disabled);
			else return getHtmlNameValue(P_CHECK, 2L, false, disabled);
		}
		else{
			if(defaultChecked) return getHtmlNameValue(P_CHECK, 1L, false, disabled);
			else return getHtmlNameValue(P_CHECK, 2L, true, disabled);
		}
    }

	/**
	 * Same pairing as getHtmlChecked, driven by the archived flag and named archInd.
	 */
	public String getHtmlChecked2(boolean defaultB, boolean defaultChecked){
        boolean disabled = false;

        if(defaultB){
			boolean checked = defaultChecked;
			if(defaultChecked) return getHtmlNameValue(P_ARCHIVE_IND, 1L, checked, disabled);
			else return getHtmlNameValue(P_ARCHIVE_IND, 2L, checked, disabled);
        }

        boolean checked = replyHandler.isArchived();
		if(checked){
			if(defaultChecked) return getHtmlNameValue(P_ARCHIVE_IND, 1L, true, disabled);
			else return getHtmlNameValue(P_ARCHIVE_IND, 2L, false, disabled);
		}
		else{
			if(defaultChecked) return getHtmlNameValue(P_ARCHIVE_IND, 1L, false, disabled);
			else return getHtmlNameValue(P_ARCHIVE_IND, 2L, true, disabled);
		}
    }

    public String getHtmlEmailList(){
        return replyHandler.getForwardAddressesValues();
    }

	public VArray getEmailListValue(){
		String stringVal="";
		VArray arrayValues = new VArray();
		if(this.getStringParam(P_VALUE) != ""){
			stringVal=this.getStringParam(P_VALUE).trim();
			StringTokenizer values = new StringTokenizer(stringVal);
			while(values.hasMoreTokens()){
				arrayValues.addElement(values.nextToken());
			}
		}
		return arrayValues;
	}

	public String getHtmlArchiveList(){
        return replyHandler.getArchiveDir();
    }
}
