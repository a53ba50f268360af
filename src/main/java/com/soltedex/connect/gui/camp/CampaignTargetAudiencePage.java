/*
 * Lets the user choose the campaign's audience model, or none, from a radio list that can be
 * filtered by name. setValues writes the posted choice back to the campaign when the campaign
 * allows the change, and getHtmlRadio marks the current choice and disables every radio otherwise.
 * Any UIEvent stores the trimmed search text in filterOnName, which each getList call applies. An
 * audience created through the go-and-return event is remembered, so once saved it shows as
 * selected.
 */
package com.soltedex.connect.gui.camp;

import com.solritra.common.lib.Compare;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.bl.CompareByName;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.tq.AudienceModel;
import com.soltedex.connect.common.bl.tq.AudienceModelList;
import com.soltedex.connect.gui.lib.GoAndReturnToCampaignNoUpdateEvent;
import com.soltedex.connect.gui.lib.ListPage;
import com.soltedex.connect.gui.lib.NewNavigator;
import com.soltedex.connect.gui.lib.OKCancelPage;
import com.soltedex.connect.gui.lib.UIEvent;

import javax.servlet.http.HttpServletRequest;

public class CampaignTargetAudiencePage extends ListPage implements OKCancelPage {
	/**
	 * Index of the "no audience" radio; setValues treats this and any lower index as clearing the
	 * audience.
	 */
	public static final int NO_AUDIENCE = -1;
	public static final String P_SEARCH_VALUE="campaudiencesearchvalue";
	private Campaign camp = null;
	private AudienceModel newAudience = null;
	private String filterOnName = "";

	public CampaignTargetAudiencePage(NewNavigator nav, HttpServletRequest request) {
		super(nav, request);
		camp = ((CampNavigator) nav).getCampaign();
		AudienceModelList list = new AudienceModelList(camp);
		setList(list);
		setObject(camp);
	}

	/**
	 * Get the comparator object for list
	 * @param column, int
	 */

	protected Compare getCompareObject(int column) {
		// Only the name column can be sorted; any other column gets no comparator.
		switch (column) {
			case 0:
				return new CompareByName();
			default:
				return null;
		}
	}

	/**
	 * Set the selected AudienceModel on the Campaign
	 * @throws BusinessObjectException
	 */

	protected void setValues() throws BusinessObjectException {

		// When the campaign cannot change its audience model, the posted index is ignored
		// entirely.
		if (camp.canChangeAudienceModel()) {
			AudienceModel audience = null;
			int index = getIntParam("index");

			if (index > NO_AUDIENCE) {
				audience = (AudienceModel) getList().elementAt(index);
			}

			camp.setAudienceModel(audience);
		}
	}

	/**
	 * Get html for radio button for an AudienceModel (Campaign)
	 * @param index int
	 * @return String HTML value of radio button of this index
	 */

	public String getHtmlRadio(int index) {
		boolean checked = false;
		AudienceModel selectedAudience = null;

		// A newly created audience takes precedence only after it has been saved; until then the
		// campaign's own audience decides which radio is checked.
		if (newAudience != null && !newAudience.isNewObject()) {
			selectedAudience = newAudience;
		} else {
			selectedAudience = camp.getAudienceModel();
		}

		if (index == NO_AUDIENCE) {
			if (selectedAudience == null) {
				checked = true;
			}
		} else {
			AudienceModel audience = (AudienceModel) getList().elementAt(index);

			// Matching by ID checks the row even when the list holds a different instance of the
			// same model.
			if (selectedAudience != null && audience.getID() == selectedAudience.getID()) {
				checked = true;
			}
		}

		return getHtmlNameValue("index", index, checked, !camp.canChangeAudienceModel());
	}

	/**
	 * Listening for go to new audience event
	 * @param ev GoAndReturnToCampaignNoUpdateEvent
	 */

	public void processEvent(GoAndReturnToCampaignNoUpdateEvent ev) {
		// The new audience becomes the next page's target and is remembered for getHtmlRadio.
		AudienceModel audi = new AudienceModel();
		ev.setTargetNavigator(audi, camp);
		audi.setListToAddAfterFirstSaveToDB(getList());
		newAudience = audi;
		super.processEvent(ev);
	}

	public BusinessObjectList getList() {
		// Filtering is reapplied on each call: first the no-argument filter, then the name filter
		// when search text is set.
		BusinessObjectList bList = super.getList();
		bList.filter();	
		
		if (!filterOnName.equals("")) {
			bList.filter(new AudienceNameFilter());
		}

	return super.getList();
	
	}
	
	public void processEvent(UIEvent ev) {	
		// Every UIEvent only records the search text; trimming means a blank search shows the
		// unfiltered list.
		filterOnName = getStringParam(P_SEARCH_VALUE).trim();		
	} 
	
	private class AudienceNameFilter{
		/**
		 * The list filter compares each audience against this object through equals; the name
		 * match is case-sensitive.
		 */
		public boolean equals(Object obj) {
			AudienceModel audience = (AudienceModel) obj;
			
			if(filterOnName.equals("")) {
				return true;
			}
			if (audience != null && audience.getName() != null) {
				if(audience.getID() == 1){
					return true; //audience with ID 1 is always displayed
				}
				return audience.getName().contains(filterOnName);
			}
			return false;			
		}
	}
	
}
