package com.soltedex.connect.gui.camp;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.NameIDCouple;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.Interaction;
import com.soltedex.connect.common.bl.conversation.Link;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.html.HtmlSelect;
import com.soltedex.connect.gui.lib.GoNoUpdateEvent;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.lib.NewJspPage;
import com.soltedex.connect.gui.lib.NewNavigator;
import com.soltedex.connect.gui.lib.OKCancelPage;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * This is the jsp version of message edit link page
 *
 * ===========================================================================
 *
 */
public class MessageEditLinkPage extends NewJspPage implements OKCancelPage
{
	// -o Strings.......................................................[public]
	public static final String INTEREST1 = "interest1";
	public static final String INTEREST2 = "interest2";
	public static final String INTEREST3 = "interest3";
	public static final String INTEREST4 = "interest4";
	public static final String NAME  = "name";
	public static final String VALUE = "value";
	public static final String CONVERSION_VALUE = "conversion_value";
	public static final String URL   = "url";

	// -o Private members...........................................[private]
	private Campaign camp = null;
	private Interaction inter = null;
	private Link _mLink = null;
	private NewNavigator _mNav = null;
	private HtmlSelect interestSelect = null;
    private Locale locale                       = Localizer.getBrowserLocale();

	public MessageEditLinkPage(NewNavigator nav, HttpServletRequest request)
	{
		super(nav, request);
	    _mNav = nav;
	}

	/**
	 * The function constructs Edit Link Page.
	 * * =======================================================================
	 *
	 */
	public MessageEditLinkPage(CampNavigator nav, HttpServletRequest request)
	{
		super(nav, request);
		this.camp = nav.getCampaign();
		this.inter = nav.getInteraction();
		_mNav = nav;

		// by getting the link out of the nav object, we can manipulate the link
		// without worrying about current link/inititlization magic.  The obj
		// will be set when we return.

		_mLink = (Link) nav.getSelectedObject();

		// Create Interest Select for the pane
		VArray list = _mLink.getAvailableInterests();
		// Prepends a "NONE" entry with ID 0 so each interest drop-down can show no interest;
		// getInterestHtmlSelect selects 0 when nothing is stored.
		list.insertElementAt(new NameIDCouple("NONE", 0L), 0);
		interestSelect = new HtmlSelect(list);
	}

	protected void setValues()
			throws BusinessObjectException
	{
		String link_name = getStringParam(NAME);
		String url = getStringParam(URL);

		// Values are parsed with the browser locale, so a decimal comma is read the same way it is
		// displayed by the getters below.
		double value = getDoubleParamBrowserLocale(VALUE, 2.0, locale);
		double conversion_value =
				getDoubleParamBrowserLocale(CONVERSION_VALUE, 2.0, locale);
		// Exactly four interest slots are sent, one per drop-down, each holding an interest ID or
		// 0 for none.
		long[] interest_ids = new long[4];
		interest_ids[0] = getLongParam(INTEREST1);
		interest_ids[1] = getLongParam(INTEREST2);
		interest_ids[2] = getLongParam(INTEREST3);
		interest_ids[3] = getLongParam(INTEREST4);

		// By trying to match by URL, we will force all manually entered links
		// to match by URL.

		Link exist_link = Link.getExistingLinkGivenUrl( url, this.camp.getUser().getCompanyID());
		if (exist_link != null)
		{
			_mLink = exist_link;
			_mLink.setToBeManualLink();
			setObject(_mLink);
		}

		// Name and values are written even for non-manual links; only the URL is guarded by the
		// manual check.
		_mLink.setName(link_name);
		_mLink.setClickValue(value);
		_mLink.setConversionValue(conversion_value);

		// Only manual links take their URL from the form, and for them an empty URL is rejected
		// before anything is stored.
		if (isManualLink())
		{
			if (url.length() == 0)
				throw new BusinessObjectException(
						I18n.get("message.link.error.url", locale));

			_mLink.setUrl(url);
		}
		// Interests are set last, after a possible URL error has already aborted the save.
		_mLink.setInterests(interest_ids);

	}

	/**
	 * The function returns the Interests select box.
	 * * =======================================================================
	 *
	 */
	public HtmlSelect getInterestHtmlSelect(int index)
	{
		// Handle no object during deletions.
		if (_mLink == null)
		{
			// With no link present the shared select is reset to NONE so a previous selection does
			// not show through.
			interestSelect.setSelectedValue(0L);
		}
		else
		{
			long[] interest_ids = _mLink.getInterestIDs();

			// The stored array may hold fewer than four IDs; slots past its end show NONE.
			if (interest_ids.length > index)
			{
				interestSelect.setSelectedValue(interest_ids[index]);
			}
			else
			{
				interestSelect.setSelectedValue(0L);
			}
		}
		return interestSelect;
	}

	/**
	 * The function gets the link name.
	 * * =======================================================================
	 *
	 */
	public String getLinkName()
	{
		// Handle no object during deletions.
		if (_mLink == null)
			return "";

		String name = _mLink.getName();

		if (name == null) name = "";

		return name;
	}

	/**
	 * The function gets the click-through value.
	 * * =======================================================================
	 *
	 * @return String
	 */
	public String getClickThroughValue()
	{
		// Handle no object during deletions.
		double val = 0.0;
		if (_mLink != null)
			val = _mLink.getClickValue();

        // Formatted with the browser locale so it parses back through setValues unchanged.
        return Localizer.getDoubleAsLocalizedString(val, locale);
	}

	/**
	 * The function gets the conversion value.
	 * * =======================================================================
	 *
	 * @return String
	 */
	public String getConversionValue()
	{
		// Handle no object during deletions.
		double val = 0.0;
		if (_mLink != null)
			val= _mLink.getConversionValue();

	    return Localizer.getDoubleAsLocalizedString(val, locale);
	}
    /**
	* The function checkes if the link is an manual link.
	* =======================================================================
	*
	*/
    public boolean isManualLink()
    {
        // Handle no object during deletions.
        if (_mLink == null)
            return true;

        return _mLink.isManualLink();
    }
	/**
	 * The function gets link URL.
	 * ========================================================================
	 *
	 */
	public String getLinkUrl()
	{
		// Handle no object during deletions.
		if (_mLink == null)
			return "";

		String url = _mLink.getURL();

		if (url == null)
			url = "";

		return url;
	}

	/**
	 * Process Go No Update Events
	 * =======================================================================
	 *
	 */
	public void processEvent(GoNoUpdateEvent ev)
	{
        //Clean the selectedObect.
        _mNav.setSelectedObject(null);
	}

}
