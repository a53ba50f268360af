/*
 * Checks that a conversation name is not held by another conversation row, ignoring case by
 * comparing upper-cased names. The conversation comes from the ConversationEditData component.
 * Once it is saved, its own ID is excluded, so saving under the same name passes. Deleted rows are
 * searched as well, and a clash raises a localized error that mentions soft deletion when the
 * first match is deleted.
 */
package com.soltedex.connect.gui.customer.validator;

import com.soltedex.connect.common.bl.conversation.Conversation;
import com.soltedex.connect.common.db.ConversationRow;
import com.soltedex.connect.common.db.ConversationTable;
import com.soltedex.connect.common.db.DataSelect;
import com.soltedex.connect.common.db.MasterDataRow;
import com.soltedex.connect.gui.customer.ConversationEditData;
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

@Name("UniqueConversationNameValidator")
@BypassInterceptors
@Validator
public class UniqueConversationNameValidator implements javax.faces.validator.Validator
{
	public void validate(FacesContext context, UIComponent component, Object value)
		throws ValidatorException
	{
		ConversationEditData convEditData =
			(ConversationEditData) FacesUtils.resolveVariable("ConversationEditData");
		Conversation conv = convEditData.getConversation();
		String sConversationName = "" + value;
		// Read up front, but added as the second parameter only for saved conversations.
		long conversationId = conv.getID();
		String where = "upper(NAME) = ?";
		if(!conv.isNewObject())
		{
			where += " AND CONVERSATION_ID <> ?";
		}
        // perform Conversation lookup to make sure name is unique
        DataSelect ds = new DataSelect(where);
        ds.setExcludeDeletedRows(false);
        // Upper-casing the value matches upper(NAME) in the clause, so "Spring" and "SPRING"
        // clash.
        ds.addParam(sConversationName.toUpperCase());
    	if(!conv.isNewObject())
    	{
            ds.addParam(conversationId);
    	}
        List<ConversationRow> rows
        	= ConversationTable.getInstance().getRows(ds).toList();

        if(rows != null && rows.size() > 0)
       	{
        	ConversationRow aRow = rows.iterator().next();
        	int nStatusCode = aRow.getStatus();
        	// When the first match is not deleted, an empty string fills the note slot in the
        	// message.
        	String softDeletedMsg = ((nStatusCode == MasterDataRow.STATUS_DELETED)? KCFacesUtils.i18n("conversation.error.softDeleted"):"");
    		String error = KCFacesUtils.i18n("conversation.error.nameExists",
    				sConversationName,
    				softDeletedMsg);
			throw new ValidatorException(new FacesMessage(FacesMessage.SEVERITY_ERROR, error, null));
        }
	}
}
