/*
 * Collects the options for a customer list export and builds its query string: encoding, CSV
 * separator and quote character, or XML. The constructor takes the ExportCLopts holder set on the
 * navigator by the target page's export event and records whether the user came from the campaign
 * summary page. It also marks the page read-only. getHtmlQueryString reads the same request
 * parameters as setValues, appends them to the hidden base query, and escapes markup characters.
 * processEvent and alertMessage do nothing beyond returning.
 */
package com.soltedex.connect.gui.camp;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.conversation.ExportCLopts;
import com.soltedex.connect.gui.html.HtmlSelect;
import com.soltedex.connect.gui.lib.NewJspPage;
import com.soltedex.connect.gui.lib.UIEvent;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

public class ExportDefinePage extends NewJspPage {

    /**
     * Hidden form field that carries the base query string.
     */
    public static final String P_HIDDEN = "memfld";
    public static final String P_ENCODE = "encode";
    public static final String P_SEPCHAR = "sep";
    public static final String P_QUOTECHAR = "qchar";
    public static final String P_CSV = "csv";
    public static final String P_XML = "xml";

	
    private String encode = "";
	private String queryString = "";
	private String sepChar = "";
	private String quoteChar = "";
	private String csv = "";
	private String xml = "";
	/**
	 * True when the previous page was campaignSummary.jsp, compared without case; isFromSummary
	 * returns it.
	 */
	private boolean isCampSumryPage = false;
	/**
	 * getHtmlDisabledString looks entries up here and returns an empty string on a miss.
	 */
	private Hashtable _mDisableHashtable = new Hashtable();


	public ExportDefinePage(CampNavigator nav, HttpServletRequest request) {
		super(nav, request);
		
        ExportCLopts gui = (ExportCLopts) nav.getSelectedObject();
		isCampSumryPage = (nav.getPrevPage().equalsIgnoreCase("campaignSummary.jsp")); 
		queryString = gui.getQueryString();
		setPageReadOnly(true);
		
	}
	
	protected void setValues() throws BusinessObjectException
	{
		encode = getStringParam(P_ENCODE);
		queryString = getStringParam(P_HIDDEN);
		sepChar = getStringParam(P_SEPCHAR);
		quoteChar = getStringParam(P_QUOTECHAR);
		csv = getStringParam(P_CSV);
		xml = getStringParam(P_XML);
        
	}
	
	public String getHtmlQueryString() {
		// The fields are re-read from the current request here, so the result does not depend on
		// setValues having run.
		encode = getStringParam(P_ENCODE);
		queryString = getStringParam(P_HIDDEN);
		sepChar = getStringParam(P_SEPCHAR);
		quoteChar = getStringParam(P_QUOTECHAR);
		csv = getStringParam(P_CSV);
		xml = getStringParam(P_XML);
		
		String ret = queryString ;

		if(encode.length() > 0)
			ret+="&encode=" + encode;

		// Example: base "a=1", encode "UTF-8", no xml, sep "%2C", qchar "%22" gives
		// "a=1&encode=UTF-8&format=csv&sep=%2C&qchar=%22"; when xml is set, the separator and
		// quote are left out.
		if(xml.length() > 0)
			ret+="&format="+xml;
		else
			ret+="&format=csv&sep="+sepChar+"&"+P_QUOTECHAR+"="+quoteChar;
		
		// Only &lt; &gt; and quotes are escaped; '&' is left as is, so the query separators stay
		// intact.
		return escapeMarkup(ret) ;
	}

	/**
	 * Replaces < > " and ' with entities and copies every other character; an empty input gives an
	 * empty result.
	 */
	private static String escapeMarkup(String value) {
		StringBuffer buf = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '<': buf.append("&lt;"); break;
				case '>': buf.append("&gt;"); break;
				case '"': buf.append("&quot;"); break;
				case '\'': buf.append("&#39;"); break;
				default: buf.append(c); break;
			}
		}
		return buf.toString();
	}
	
	public String getHtmlSeparators() {
		HtmlSelect select = new HtmlSelect();
		
		// Option values are percent-encoded so they can go straight into the sep parameter of the
		// query string; Comma is preselected.
		select.addElement("Comma", "%2C" );
		select.addElement("Semicolon", "%3B" );
		select.addElement("Space", "%20" );
		select.addElement("Pipe (|)", "%7C" );
		select.addElement("Tab", "%09" );
		
		select.setSelectedItem("Comma");
		return select.getHTML();
	}


	public String getHtmlType (long value) {
        boolean disabled = false;
        boolean checked = false;
		// The "type" input for the value is never checked or disabled.
		return getHtmlNameValue( "type", value, checked, false );
	}
	
	public String getHtmlDisabledString (int type) {
        String cached_disable_string = (String) 
                                            _mDisableHashtable.get (new Integer(type));
        if (cached_disable_string != null) {
            return cached_disable_string;
        }
		return "";
	} 
	public void processEvent(UIEvent ev) {
    }
	
	/**
	 * Shows no message and returns false.
	 */
	protected boolean alertMessage (UIEvent ev, Exception ex)
	{
		ev.getNextPage();
		return false;
	}
    public boolean isFromSummary() { return isCampSumryPage; }
}
