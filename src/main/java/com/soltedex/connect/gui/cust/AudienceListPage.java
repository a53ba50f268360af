/*
 * List page for all audience models, with name search, column sorting, delete messages, creation
 * and cloning. processEvent(UIEvent) stores the trimmed search text, and every call to getList
 * reapplies AudienceNameFilter when that text is not empty. Create and clone events put the new
 * model into the navigator as both the audience and the selected object.
 */
package com.soltedex.connect.gui.cust;

import com.solritra.common.lib.Compare;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.bl.CompareByDescription;
import com.soltedex.connect.common.bl.CompareByName;
import com.soltedex.connect.common.bl.CompareByUpdateDate;
import com.soltedex.connect.common.bl.tq.AudienceModel;
import com.soltedex.connect.common.bl.tq.AudienceModelList;
import com.soltedex.connect.common.db.TargetingQueryRow;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.ListCloneEvent;
import com.soltedex.connect.gui.lib.ListCreateObjectEvent;
import com.soltedex.connect.gui.lib.ListDeleteEvent;
import com.soltedex.connect.gui.lib.ListPage;
import com.soltedex.connect.gui.lib.UIEvent;

import javax.servlet.http.HttpServletRequest;

/********************************************************************
 * ListPage for a list of audience model objects
 ********************************************************************/
public class AudienceListPage extends ListPage {

    /**
     * Request parameter holding the Audience Search text.
     */
    public final static String P_SEARCH_VALUE = "audiencesearchvalue";
    
    /**
     * String with the value of the Audience Search field.
     */
    private String filterOnName = "";

    public AudienceListPage(CustNavigator nav, HttpServletRequest request) {
        super(nav, request);
        // The page starts from the full audience model list; filtering happens later in getList.
        AudienceModelList  list = new AudienceModelList();
        setList (list);
    }

    /***************************************
     * Return the list of audience models to be displayed on the screen,
     * filtered by the search name if one is set.
     */
    public BusinessObjectList getList() {
           BusinessObjectList bList = super.getList();
           // Filtering is redone on each call, so the result follows the latest search text.
           bList.filter();   
           if (!filterOnName.equals("")) {
              bList.filter(new AudienceNameFilter());
           }
           return super.getList();
    }

    /**
     * Any column index outside 0 to 3 returns null.
     */
    protected Compare getCompareObject(int column) {
        switch (column) {
              case 0:
               return new CompareByName(); 
              case 1:
               return new CompareByDescription();
              case 2:
               // CompareByDepartmentName is an inner class of AudienceModelList, so it is created
               // through the list instance.
               return ((AudienceModelList) getList()).new CompareByDepartmentName();
              case 3:
               return new CompareByUpdateDate();
              default:
               return null;
        }
    }

    /***************************************
     * Override UIEvent 	 
     */
    public void processEvent (UIEvent ev) {
        // Surrounding spaces are removed, so "  promo " searches for "promo".
        filterOnName = getStringParam (P_SEARCH_VALUE).trim();
    }

    /***************************************
     * Override ListDeleteEvent to specify own messages.
     */
    public void processEvent(ListDeleteEvent ev) {
        // The row is read before super.processEvent runs, so its name is available for the
        // message.
        AudienceModel audi = (AudienceModel) getList().elementAt (ev.getIndex());
        String msg = null;

        super.processEvent(ev);

        // Only confirm and alert messages get custom text; any other type keeps the text set by
        // super.
        if (ev.getMsgType() == UIEvent.E_MSG_TYPE_CONFIRM) {
            msg =I18n.get("audienceModel.deleteAudienceModel.confirm", loc, new Object[] {audi.getName()});
        } else if (ev.getMsgType() == UIEvent.E_MSG_TYPE_ALERT) {
            msg =I18n.get("audienceModel.deleteAudienceModel.cannotDelete", loc, new Object[] {audi.getName()});
        }

        if (msg != null) {
            ev.setMsgText (msg);
        }
    }

    /***************************************
    * Create a new audience model and select it
    **************************************/
    public void processEvent (ListCreateObjectEvent ev) {
        // The new model is not saved yet; the list is handed over so the model can be added to it
        // after its first save.
        AudienceModel audi = new AudienceModel();
        ((CustNavigator)nav).setAudience (audi);
        nav.setSelectedObject (audi);
        audi.setListToAddAfterFirstSaveToDB(getList());
    }

	//Asks for confirmation before duplicating, naming the department too.
	//A user without access to all departments gets the copy in their own department.
    public void  processEvent(ListCloneEvent ev){
        AudienceModel audi = (AudienceModel) getList().elementAt(ev.getIndex());
        // Restriction applies when the user lacks access to all departments and the audience spans
        // departments.
        boolean cloneAccessRestrict = !audi.getUser().hasAccessToAllDepartments() && audi.isCrossDepartment();
        String msg = null;

        msg = I18n.get("audienceModel.duplicateAudienceModel.confirm", loc, new Object[] {audi.getName()});
        if (cloneAccessRestrict) {
        msg =I18n.get("audienceModel.duplicateAudienceModel.restricted.confirm", loc, new Object[] {audi.getUser().getDepartmentRow().getName(), audi.getName()});
        }
        
        // On cancel nothing is copied and the selection is unchanged.
        if ( !ev.confirm( msg ) ) {
        	return; 
        }
       	
        TargetingQueryRow newTQRow  = audi.copyTargetingQueryRow();
        
        // Under the restriction the copy is moved to the user's own department and saved again.
        if (cloneAccessRestrict) { //restrict
            newTQRow.setDepartmentID (audi.getUser().getDepartmentID());
        	newTQRow.update();
        }
        
        AudienceModel newAudi = new AudienceModel(newTQRow);
        getList().addObjectToList(newAudi);
        
        ((CustNavigator)nav).setAudience(newAudi);
        nav.setSelectedObject( newAudi );
    }


	/*****************************************************************************
	 * Custom Filter Class to filter the audience list based on audience name  
	 *****************************************************************************/
	private class AudienceNameFilter {
		/**
		 * Used by the list filter through equals; the match is a case-sensitive substring test, so
		 * "Spring Sale" matches "Sale" but not "sale".
		 */
		public boolean equals(Object obj) {
		       AudienceModel audience = (AudienceModel)obj;
		       if (filterOnName.equals("")) {
		          return true;
		       }
		       if (audience != null && audience.getName() != null) {
		         // Models with a null name are excluded whenever the search text is not empty.
		         return audience.getName().contains(filterOnName);
		       }  
		       return false;
		}
	}

 
}
