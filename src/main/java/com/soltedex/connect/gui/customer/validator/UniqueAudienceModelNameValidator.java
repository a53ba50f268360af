/*
 * Checks that an audience model name is not already used by another targeting query row, comparing
 * upper-cased names so case is ignored. The model being edited comes from the
 * AudienceModelEditData component. For a saved model, its own row is excluded, so keeping the same
 * name passes. A clash raises a localized error, with a soft-deleted note added when the first
 * matching row is deleted.
 */
package com.soltedex.connect.gui.customer.validator;

import com.soltedex.connect.common.bl.tq.AudienceModel;
import com.soltedex.connect.common.db.DataSelect;
import com.soltedex.connect.common.db.TargetingQueryRow;
import com.soltedex.connect.common.db.TargetingQueryTable;
import com.soltedex.connect.common.db.MasterDataRow;
import com.soltedex.connect.gui.customer.AudienceModelEditData;
import com.soltedex.connect.survey.util.KCFacesUtils;

import ecruiser.util.FacesUtils;

import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.validator.ValidatorException;

import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.faces.Validator;
import org.jboss.seam.annotations.intercept.BypassInterceptors;

@Name("UniqueAudienceModelNameValidator")
@BypassInterceptors
@Validator
public class UniqueAudienceModelNameValidator implements javax.faces.validator.Validator
{
	public void validate(FacesContext context, UIComponent component, Object value)
		throws ValidatorException
	{
		AudienceModel model = ((AudienceModelEditData) FacesUtils.resolveVariable("AudienceModelEditData")).getAudienceModel();
		String audienceModelName = "" + value;
		String where = "upper(NAME) = ?";
		// The placeholder order is fixed as name first, then ID, so the addParam calls below must
		// follow the same order.
		if(!model.isNewObject())
		{
			where += " AND TARGETING_QUERY_ID <> ?";
		}
        // perform AudienceModel lookup to make sure name is unique
        DataSelect ds = new DataSelect(where);
        // Deleted rows are included, so a name held by a soft-deleted model still counts as taken.
        ds.setExcludeDeletedRows(false);
        ds.addParam(audienceModelName.toUpperCase());
    	if(!model.isNewObject())
    	{
            ds.addParam(model.getID());
    	}
        List<TargetingQueryRow> rows
        	= TargetingQueryTable.getInstance().getRows(ds).toList();

        if(null != rows && rows.size() > 0)
        {
        	// Only the first matching row's status decides whether the note is added. Otherwise an
        	// empty string fills that slot.
        	int nStatusCode = rows.iterator().next().getStatus();
        	String softDeletedMsg = ((nStatusCode == MasterDataRow.STATUS_DELETED)? KCFacesUtils.i18n("audienceModel.error.softDeleted"):"");
    		String error = KCFacesUtils.i18n("audienceModel.error.nameExists", audienceModelName, softDeletedMsg);
			throw new ValidatorException(new FacesMessage(FacesMessage.SEVERITY_ERROR, error, null));

        }
	}
}
