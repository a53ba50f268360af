/*
 * Looks up rule actions, either one by id or all of them, as a Seam component that lives in
 * application scope and is created at startup. Both methods run their query inside
 * TransRunner.doit and rethrow a LocalizedException as the unchecked DataAccessException.
 */
package com.soltedex.connect.survey.dao;

import com.solritra.persistence.LocalizedException;
import com.solritra.persistence.metadata.MetadataRegistry;
import com.solritra.persistence.metadata.ServerClassManager;
import com.solritra.persistence.metadata.api.IFieldDesc;
import com.solritra.persistence.metadata.api.IServerClassDesc;
import com.solritra.persistence.transaction.TransObjectBody;
import com.solritra.persistence.transaction.TransRunner;
import com.solritra.rulesurveys.ruleaction.RuleAction;

import java.util.Vector;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;
import org.jboss.seam.annotations.Startup;

@Name("ruleActionDAO")
@Scope(ScopeType.APPLICATION)
@Startup
public class RuleActionDAO {
	
	public RuleAction load(final String ruleActionID) {
		try {
			return (RuleAction) TransRunner.doit("", new TransObjectBody() {
				
				@Override
				public Object run() throws Exception {
					return RuleAction.Fetch(ruleActionID);
				}
			});
		} catch (LocalizedException e) {
			throw new DataAccessException(e);
		}
	}

	public Vector loadRuleActions() {
		try {
			return (Vector)TransRunner.doit("", new TransObjectBody() {
				
				@Override
				public Object run() throws Exception {
					// Resolves RuleAction's server class metadata through the registry's class id
					// and takes its field descriptor at index 1. That descriptor is passed as the
					// second argument of selectObjects, while the condition is left null, so no
					// filter is applied.
					IServerClassDesc ruleActionDesc = ServerClassManager.get().getServerClassDesc(MetadataRegistry.getClassId(RuleAction.class));
					IFieldDesc nameFD = ruleActionDesc.getFieldDesc(1);
					return RuleAction.selectObjects(null, new IFieldDesc[]{nameFD});
				}
			});
		} catch (LocalizedException e) {
			throw new DataAccessException(e);
		}
    }	
    

}
