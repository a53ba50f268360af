/*
 * Checks that a JSF input value is not already used as a campaign name by another campaign of the
 * current user's company. It reads the edited campaign from the "CampaignEditData" variable, loads
 * the company's name rows and compares trimmed names, skipping the row whose ID equals the edited
 * campaign, so saving a campaign under its own name passes. On a match it throws a
 * ValidatorException carrying a localized error, with an extra soft-deleted note when the matching
 * row has the deleted status.
 */
package com.soltedex.connect.gui.campaign.validator;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.CampaignTable;
import com.soltedex.connect.common.db.MasterDataRow;
import com.soltedex.connect.common.lib.CRMRuntime;
import com.soltedex.connect.gui.campaign.CampaignEditData;
import com.soltedex.connect.survey.util.KCFacesUtils;

import ecruiser.util.FacesUtils;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.validator.ValidatorException;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;
import org.jboss.seam.annotations.faces.Validator;
import org.jboss.seam.annotations.intercept.BypassInterceptors;

@Name("UniqueCampaignNameValidator")
@Validator
@Scope(ScopeType.APPLICATION)
@BypassInterceptors
public class UniqueCampaignNameValidator implements javax.faces.validator.Validator {

	public UniqueCampaignNameValidator() {
	}

	/**
	 * @see javax.faces.validator.Validator#validate(javax.faces.context.FacesContext,
	 *      javax.faces.component.UIComponent, java.lang.Object)
	 */	
	public void validate(FacesContext context, UIComponent component, Object value) throws ValidatorException {	
		// The edited campaign's ID is used only to leave that campaign out of the comparison.
		CampaignEditData data = (CampaignEditData)FacesUtils.resolveVariable("CampaignEditData");

		long campaignId = data.getCampaign().getID();
		// String concatenation turns a null value into the text "null" instead of throwing.
		String sCampaignName = value+"";

		long companyId = CRMRuntime.getInstance().getUser().getCompanyID();
		CampaignTable campaignTable = CampaignTable.getInstance();

		VArray vCampaignNames = campaignTable.getNameRows(companyId);
		// The loop starts at index 0, so every row returned by getNameRows is compared
		// against the entered name.
		for (int i = 0; i < vCampaignNames.size(); i++) {
			CampaignRow campRow = (CampaignRow) vCampaignNames.elementAt(i);
			if (campRow.getID() != campaignId) {
				String sName = campRow.getName();
				// Comparison is case-sensitive after trimming both sides: "Spring " matches
				// "Spring", but "spring" does not; rows with a null name never match.
				if (sName != null && sCampaignName.trim().equals(sName.trim())) {					
					int nStatusCode = ((CampaignRow)vCampaignNames.elementAt(i)).getStatus();
					// status 9999 marks a soft-deleted campaign
					String softDeletedMsg  = nStatusCode == MasterDataRow.STATUS_DELETED ? KCFacesUtils.i18n("campaign.error.softDeleted") : "" ;					
					// The entered name goes into the message untrimmed.
					String error = KCFacesUtils.i18n("campaign.error.nameExists", sCampaignName, softDeletedMsg);
					throw new ValidatorException(new FacesMessage(FacesMessage.SEVERITY_ERROR, error, null));	
				}
			}
		}		

	}
}
