/*
 * Edits the domain selected in the navigator: setValues copies the posted form into it, and the
 * getHtml methods write its current values back into the form fields. For a new domain, the posted
 * name must not match any other domain of the user's company, trimmed and ignoring case.
 * Connection and message limits are range-checked. A failed check throws BusinessObjectException
 * with a localized text.
 */
package com.soltedex.connect.gui.admin2;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.admin.Domain;
import com.soltedex.connect.common.db.DomainRow;
import com.soltedex.connect.common.db.DomainTable;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.NewJspPage;
import com.soltedex.connect.gui.lib.OKCancelPage;

import javax.servlet.http.HttpServletRequest;

public class DomainDefinePage extends NewJspPage
	implements OKCancelPage
{
    Domain domain = null;

	public final static String P_DISPLAY_IND = "displayind";

	public final static String P_TRACK_STATS = "track_stats";

	public final static String P_MAX_CONNECTIONS = "max_connections";

	public final static String P_MAX_MSGS_PER_CONN = "max_msgs_per_conn";

	/**
	 * Inclusive upper bound for max_connections; 0 is also allowed, so the valid range is 0 to
	 * 500.
	 */
	public final static int MAX_CONNECTIONS_PER_DOMAIN = 500;

	/**
	 * Inclusive upper bound for max_msgs_per_conn, which accepts 0 to 50000.
	 */
	public final static int MAX_MESSAGES_PER_CONNECTION = 50000;

	public DomainDefinePage(AdminNavigator nav, HttpServletRequest request)
	{
		super(nav, request);
		domain = (Domain) nav.getSelectedObject();
		setObject(domain);
	}

	protected void setValues()
	 throws BusinessObjectException
	{
		// Display flag for the domain.
		domain.setDisplay( getBoolParam( P_DISPLAY_IND ) );
		// The two flags are set before any check below. When a limit check throws, the domain
		// object already holds the new flags, and a new domain also holds its new name.
		domain.setTrackStatistics( getBoolParam( P_TRACK_STATS ) );

	    // The name is checked and written only for a new domain; an existing domain keeps its name
	    // whatever is posted.
	    if (domain.isNewDomain()) {
	    	String  name     = getStringParam( "name" );
	    	DomainRow vdomainRow = null;

	    	if (name != null) {

	    		// Each domain of the company is compared except the row with this domain's own ID.
	    		// For example, posting "sales" while a row holds "Sales " throws, because both are
	    		// trimmed and compared ignoring case.
	    		VArray vDomain = DomainTable.getInstance().getRows(nav.getUser().getCompany());
	    		for( int i = 0; i < vDomain.size(); i++)
	    		{
	    			vdomainRow = (DomainRow)vDomain.elementAt(i);
     	    		if (vdomainRow.getID() != domain.getID()) {
     	    			String vName = vdomainRow.getName();
     	    			if (vName != null) {
				    		if (name.trim().equalsIgnoreCase( vName.trim())) {
		    		    	    throw new BusinessObjectException( I18n.get("admin.domain.define.constraint.already.exists", loc, new Object[] {name}));
				    		}
	     	    		 }
	        		}
       	  	    }
 	    }
	       // A null name, when the parameter is absent, skips the check and is still stored.
	       domain.setName( name );
	    }


        // 20 is passed as the fallback for an absent value. For example, 500 is stored, while 501
        // or -1 throws with 500 in the message.
        int maxConnections = getIntParam("max_connections", 20);

		if ((0 <= maxConnections) && (maxConnections <= MAX_CONNECTIONS_PER_DOMAIN)) {
			domain.setMaxConnections( maxConnections);
		}
		else {
			throw new BusinessObjectException( I18n.get("admin.domain.define.constraint.max.conn.bad", loc, new Object[] {Integer.toString(MAX_CONNECTIONS_PER_DOMAIN)}));}


        // 1000 is the fallback here; values from 0 to 50000 are stored and anything else throws.
        int maxMsgsPerConnection = getIntParam("max_msgs_per_conn", 1000);

		if ((0 <= maxMsgsPerConnection)
				&& (maxMsgsPerConnection <= MAX_MESSAGES_PER_CONNECTION)) {
			domain.setMaxMessagesPerConnection( maxMsgsPerConnection);
		}
		else {
			throw new BusinessObjectException( I18n.get("admin.domain.define.constraint.max.msg.bad", loc, new Object[] {Integer.toString(MAX_MESSAGES_PER_CONNECTION)}));}
	}

	public String getHtmlDomainName()
	{
		return getHtmlNameValue( "name", domain.getName() );
	}
	public String getHtmlMaxConnectionsName()
	{
		return getHtmlNameValue( "max_connections", new Integer(domain.maxConnections()).toString());
	}

	public String getHtmlMaxMessagesPerConnectionName()
	{
		return getHtmlNameValue( "max_msgs_per_conn", new Integer(domain.getMaxMessagesPerConnection()).toString());
	}

	public String getHtmlTrackStatsChecked( boolean defaultB, boolean defaultChecked)
	{
		return getHtmlCheckedInternal(P_TRACK_STATS, defaultB, defaultChecked );
	}

	public String getHtmlChecked( boolean defaultB, boolean defaultChecked )
	{
		return getHtmlCheckedInternal(P_DISPLAY_IND, defaultB, defaultChecked );
	}

	/**
	 * The value written is 2 or 1 depending on the defaults and the stored flag; when defaultB is
	 * false, the stored flag of the box (display or track_stats) decides the checked state.
	 */
	private String getHtmlCheckedInternal(String name, boolean defaultB, boolean defaultChecked )
	{
	    boolean     checked;
	    boolean     disabled = false;


	    // With defaultB set, the stored flag is ignored: defaultChecked true writes value 2
	    // checked, and false writes value 1 unchecked.
	    if (defaultB)
		    if (defaultChecked == true) {
			  checked = defaultChecked;

				return getHtmlNameValue( name, ( 2L), checked, disabled );
	        }
		    else {
			  checked = defaultChecked;

				return getHtmlNameValue( name, ( 1L), checked, disabled );
			}
		else  {
			// Any name other than track_stats reads the display flag.
			checked = P_TRACK_STATS.equals(name) ? domain.trackStatistics() : domain.isDisplay();


	        // Traced cases: stored true with defaultChecked true gives value 1 checked; stored
	        // true with false gives 2 unchecked; stored false with true gives 1 unchecked; stored
	        // false with false gives 2 checked.
	        if (checked == true) {
		        if (defaultChecked) {
		   	      return getHtmlNameValue( name, ( 1L), true, disabled );
		        }
		        else {
				      return getHtmlNameValue( name, ( 2L), false, disabled );
		}
		        }
			    else {
			        if (defaultChecked) {
					      return getHtmlNameValue( name, ( 1L), false, disabled );
			        }
				    else   {
						return getHtmlNameValue( name, ( 2L), true, disabled );
			}
			    }
		}
	}
}
