package com.soltedex.connect.gui.camp;

import com.soltedex.connect.common.bl.BusinessObjectNotCreatedException;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.quiet.QuietPeriod;
import com.soltedex.connect.common.bl.quiet.QuietPeriodList;
import com.soltedex.connect.common.db.QuietPeriodRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.ListCloneEvent;
import com.soltedex.connect.gui.lib.ListCreateObjectEvent;
import com.soltedex.connect.gui.lib.ListPage;
import com.soltedex.connect.gui.lib.UIEvent;

import java.text.DateFormat;
import java.util.Calendar;

import javax.servlet.http.HttpServletRequest;

/**
 * This class represents the page listing the quiet periods
 */

public class QuietPeriodPage extends ListPage {
    
    private Campaign camp = null;
    private QuietPeriodList _mPeriods = null;
    private CampNavigator _mNav= null;
    
    // This parameter signifies the quiet level of the selected campaign
    public static final String P_QUIET_LEVEL = "quiet_level";
    

    /**
     * Standard constructor.  Lists the quiet periods of the
     * navigator's campaign.
     */
    public QuietPeriodPage(CampNavigator nav, HttpServletRequest request){
        // The list is the campaign's own quiet period list, so edits here change the campaign's
        // periods.
        super(nav, request);        
        camp = nav.getCampaign();           
        _mPeriods = camp.getQuietPeriods();        
        _mNav = nav;                
        setList(_mPeriods);
    }
    
       
    /**
     * ListCreateObjectEvents create a new quiet period and select it.
     */
    public void processEvent(ListCreateObjectEvent ev) {
        try {
            QuietPeriod period = camp.createQuietPeriod();  
            _mNav.setSelectedObject(period);     
            // This to add the "new" object
            period.setListToAddAfterFirstSaveToDB(getList());
        } catch(BusinessObjectNotCreatedException e) { 
        	// A failed create is only asserted; no period is selected and the list stays
        	// unchanged.
        	Debug.kcassert(false, "couldn't create message");
        }
    }
    
    /**
    * ListCloneEvents duplicate a quiet period after confirmation.
    */
    public void processEvent(ListCloneEvent ev){
        QuietPeriod qp = (QuietPeriod)getList().elementAt(ev.getIndex());
        String msg = I18n.get("quietPeriod.duplicate.confirm", loc, new Object[]{""});          
        if ( ev.confirm(msg) ) {        
            // The copy gets a new row but keeps the same campaign, and it is added to the list
            // without being saved.
            QuietPeriodRow newRow= qp.copyQuietPeriodRow();
            QuietPeriod newQp = new QuietPeriod(newRow,camp);
            // note this is a clone, so no need to call qp.update()
            getList().addObjectToList(newQp);            
        }
    }        
    /**
     * get the time as String from the DateFormat object
     */
    public String getHtmlTime(DateFormat df, int hour, int minute) {
        // create a Date Object with the correct hour and minute
        // this because there isn't a more elegant way to get a DateFormat Object to
        // print a hour and minute value on the JSP
        Calendar cal = Calendar.getInstance();
        // Only the hour and minute matter here; the year, month and date are placeholders for
        // formatting, for example 13 and 5 format as the time 13:05.
        cal.set(0, 0, 0, hour, minute, 0);
        return df.format(cal.getTime());
    }
    
    
    /**
     * This Method is needed because in this JSP: both a text and a select element are be present.
     * When a use selects another select element then, the text element should change too (send the
     * value (in the select element) to the server
     * 
     * get the html for a Checkbox (to determine why this method exists see: quietPeriod.jsp)
     */
    public String getHtmlType(String quietConstant){
        boolean checked = false;
        boolean disabled = false;
        
        // The match ignores case, so a stored level in different case still checks its option.
        if (quietConstant.equalsIgnoreCase(camp.getCampaignRow().getQuietLevel())){
            checked = true;    
        }
    	return getHtmlNameValue(P_QUIET_LEVEL, quietConstant, checked, disabled);
    }
    
   
    /**
     * Retrieve a list of the QuietPeriods and return it
     * 
     * @return QuietPeriodList
     */
    public QuietPeriodList getSystemList(){
        // This returns a fresh list on every call.
        return(new QuietPeriodList());        
    }
    
    
    /**
     * Retrieve a list of the QuietPeriods for this company
     * 
     * @return QuietPeriodList
     */
    public QuietPeriodList getCompanyList(){
        return(new QuietPeriodList(camp.getCampaignRow().getCompanyID()));        
    }    
    

    /**
     * Set the QuietLevel for this campaign
     * 
     * @param : ev - UIevent
     */
    public void processEvent(UIEvent ev){
        // A level is stored and the campaign is updated on every plain UIEvent.
        String quietLevel = getStringParam(P_QUIET_LEVEL);
        
        camp.getCampaignRow().setQuietLevel(quietLevel);
        camp.update();                    
    }
    
    
}
