package com.soltedex.connect.common.bl.tq;

import com.solritra.common.lib.Compare;
import com.soltedex.connect.common.bl.BusinessObjectNotCreatedException;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.DepartmentRow;
import com.soltedex.connect.common.db.DepartmentTable;
import com.soltedex.connect.common.db.TargetingQueryTable;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.gui.lib.Localizer;

import java.text.Collator;
import java.util.Locale;

/**
 * A list of the audience models available to the user, or to the
 * department of a campaign.
 */
public class AudienceModelList extends TargetingQueryList {

	private Locale 				locale 		= Localizer.getBrowserLocale();
	private DepartmentRow 		deptrow		= null;
	public AudienceModelList() {
	}
	
	/**
	 * If it is associated to a campaign, only use departments associated to the campaign.
	 * Campaign types 5 and 6, and type 3 campaigns with a single customer event,
	 * get an empty list.
	 */

	public AudienceModelList(Campaign camp) {
		super(false);
		
		int cType = camp.getType();
		// Campaign types 5 and 6, and a type 3 campaign with a single-customer event, return
		// before anything is added, so the list stays empty.
		if (cType != 5 && cType != 6) {
			if (cType == 3 && camp.getEvent() != null && camp.getEvent().isSingleCustomer()) {
				return;
			}
			try {
				// The audience model with ID 1 is always placed first in the list. If it cannot be
				// loaded, the assertion reports it and loading continues.
				AudienceModel audience = new AudienceModel(1L);
				addObjectToList(audience);	
			} catch (BusinessObjectNotCreatedException ex) {			
				Debug.kcassert(false, ex);
			}
			
			// Setting the department makes loadList filter by the campaign's department instead of
			// by the user.
			deptrow = (DepartmentRow)DepartmentTable.getInstance().getRow(camp.getDepartmentID());
			
			loadList();
		}
	}

	protected void loadList() {
		DataRowArray rows = null;
		// When no department is set, as with the no-argument constructor, the list holds every
		// model available to the user.
		if ( deptrow != null ) {
			rows = TargetingQueryTable.getInstance().getRowsByDepartment(deptrow, getUser());		
		} else {
			rows = TargetingQueryTable.getInstance().getRowsByUser(getUser());
		}
		
		addTQs(rows);
		
	}
		
	
	public class CompareByDepartmentName implements Compare {

		
		public int compare(Object obj1, Object obj2) {
			Debug.kcassert(obj1 != null);
			Debug.kcassert(obj2!= null);
			
			String deptName1 = ((AudienceModel)obj1).getDepartmentName();
			String deptName2 = ((AudienceModel)obj2).getDepartmentName();
			// Names are compared in upper case with a collator for the browser locale. A null
			// department name fails here.
			Collator jpCollator = Collator.getInstance(AudienceModelList.this.locale);
			return jpCollator.compare(deptName1.toUpperCase(), deptName2.toUpperCase());
		}
	}
	

}
