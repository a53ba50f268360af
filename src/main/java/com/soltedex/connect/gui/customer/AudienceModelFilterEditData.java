/*
 * Session-scoped filter edit data for audience models. Its targeting query is the model held in
 * AudienceModelEditData, read on each call, so it follows whichever model is currently being
 * edited.
 */
package com.soltedex.connect.gui.customer;

import com.soltedex.connect.common.bl.tq.AudienceModel;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

@Name("AudienceModelFilterEditData")
@Scope(ScopeType.SESSION)
public class AudienceModelFilterEditData extends BaseFilterEditData {
	
	@In(value="AudienceModelEditData", required=false)
	private AudienceModelEditData audienceModelEditData;

	protected AudienceModel getTargetingQuery() {
		return audienceModelEditData.getAudienceModel();
	}

}
