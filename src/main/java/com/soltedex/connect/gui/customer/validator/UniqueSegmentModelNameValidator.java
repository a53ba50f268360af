/*
 * Checks that a segment model name is unused among other segment model rows, ignoring case. The
 * model being edited comes from the SegmentModelEditData component. Its own row is excluded once
 * it is saved, so saving without renaming passes. Deleted rows count too, and a clash raises a
 * localized error naming the value, with a soft-deleted note when the first match is deleted. The
 * class has no fields, so sharing one instance across the application carries no state between
 * calls.
 */
package com.soltedex.connect.gui.customer.validator;

import com.soltedex.connect.common.bl.tq.SegmentModel;
import com.soltedex.connect.common.db.DataSelect;
import com.soltedex.connect.common.db.SegmentModelRow;
import com.soltedex.connect.common.db.SegmentModelTable;
import com.soltedex.connect.common.db.MasterDataRow;
import com.soltedex.connect.gui.customer.SegmentModelEditData;
import com.soltedex.connect.survey.util.KCFacesUtils;

import ecruiser.util.FacesUtils;

import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.validator.ValidatorException;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;
import org.jboss.seam.annotations.faces.Validator;
import org.jboss.seam.annotations.intercept.BypassInterceptors;

@Name("UniqueSegmentModelNameValidator")
@Validator
@BypassInterceptors
@Scope(ScopeType.APPLICATION)
public class UniqueSegmentModelNameValidator implements javax.faces.validator.Validator
{
	public void validate(FacesContext context, UIComponent component, Object value)
		throws ValidatorException
	{
		SegmentModel model = ((SegmentModelEditData) FacesUtils.resolveVariable("SegmentModelEditData")).getSegmentModel();
		String segmentModelName = "" + value;
		String where = "upper(NAME) = ?";
		// The clause and the parameters are built under the same test, which keeps the
		// placeholders and addParam calls in step: name first, then SEGMENT_MODEL_ID.
		if(!model.isNewObject())
		{
			where += " AND SEGMENT_MODEL_ID <> ?";
		}
        // perform SegmentModel lookup to make sure name is unique
        DataSelect ds = new DataSelect(where);
        // Deleted rows are searched too, so a soft-deleted model's name still blocks reuse.
        ds.setExcludeDeletedRows(false);
        ds.addParam(segmentModelName.toUpperCase());
    	if(!model.isNewObject())
    	{
            ds.addParam(model.getID());
    	}
        List<SegmentModelRow> rows
        	= SegmentModelTable.getInstance().getRows(ds).toList();

        if(null != rows && rows.size() > 0)
        {
        	// Only the first match's status is checked. An empty string fills the note slot when
        	// that match is not deleted.
        	int nStatusCode = rows.iterator().next().getStatus();
        	String softDeletedMsg = ((nStatusCode == MasterDataRow.STATUS_DELETED)? KCFacesUtils.i18n("segmentModel.error.softDeleted"):"");
    		String error = KCFacesUtils.i18n("segmentModel.error.nameExists", segmentModelName, softDeletedMsg);
			throw new ValidatorException(new FacesMessage(FacesMessage.SEVERITY_ERROR, error, null));

        }
	}
}
