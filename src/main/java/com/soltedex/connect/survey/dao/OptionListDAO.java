/*
 * Loads all option lists for the survey screens as a Seam component that lives in application
 * scope and is created at startup. selectObjects is called with a null condition and a null second
 * argument inside TransRunner.doit, and a LocalizedException is rethrown as DataAccessException.
 */
package com.soltedex.connect.survey.dao;

import com.solritra.persistence.LocalizedException;
import com.solritra.persistence.optionlist.OptionList;
import com.solritra.persistence.transaction.TransObjectBody;
import com.solritra.persistence.transaction.TransRunner;

import java.util.Vector;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;
import org.jboss.seam.annotations.Startup;

@Name("optionListDAO")
@Scope(ScopeType.APPLICATION)
@Startup
public class OptionListDAO {

	public Vector loadOptionLists() {
		try {
			return (Vector)TransRunner.doit("", new TransObjectBody() {
				
				@Override
				public Object run() throws Exception {
					return OptionList.selectObjects(null, null);
				}
			});
		} catch (LocalizedException e) {
			throw new DataAccessException(e);
		}
	}

}
