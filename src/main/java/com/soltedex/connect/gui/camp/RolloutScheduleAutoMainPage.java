package com.soltedex.connect.gui.camp;

import com.soltedex.connect.common.bl.BadValueException;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.Interaction;
import com.soltedex.connect.common.bl.conversation.InteractionList;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.NewJspPage;
import com.soltedex.connect.gui.lib.UIEvent;

import java.util.Calendar;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

/**
 * Page for choosing how a campaign's scheduled list rolls out. It supports either SCHEDULED (an
 * effective date, or roll out now) or THRESHOLD (subject and content thresholds plus a threshold
 * date, or never). The checkbox states live on the navigator so they survive between requests.
 */
public class RolloutScheduleAutoMainPage extends NewJspPage
{
    public static final String MONTH = "month1";
    public static final String THR_MONTH = "monthUntil";
    public static final String DAY = "day1";
    public static final String THR_DAY = "dayUntil";
    public static final String YEAR = "year1";
    public static final String THR_YEAR = "yearUntil";
    public static final String HOUR = "hour1";
    public static final String THR_HOUR = "hour2";
    public static final String MINUTE = "minute1";
    public static final String THR_MINUTE = "minute2";
    public static final String AM_PM = "ampm1";
    public static final String THR_AM_PM = "ampm2";
    public static final String MESSAGE = "";
    /**
     * Event codes for the two checkboxes. They must stay distinct from SCHEDULED (1) and THRESHOLD
     * (2), because processEvent tells all four apart by the same event parameter.
     */
    public static final int ROLL_OUT_NOW = 999;
    public static final int NEVER_THR_EFF = 888;
    public static final String TO_ROLL_OUT_NOW = "rollOutNow";
    public static final String TO_NEVER_EFF = "NeverEff";
    public static final int SCHEDULED = 1;
    public static final int THRESHOLD = 2;
    public static final String SCHEDULE_CRITERIA = "criteria";
    public static final String SUBJECT_THRESHOLD = "sthreshold";
    public static final String CONTENT_THRESHOLD = "cthreshold";
    public static final String INVALID_SUBJECT_THRESHOLD = "INVALID_SUBJECT_THRESHOLD";
    public static final String INVALID_CONTENT_THRESHOLD = "INVALID_CONTENT_THRESHOLD";
        

    private Campaign camp = null;
    private CampNavigator nav = null;
    private boolean neIsProcessed = false;
    private boolean ronIsProcessed = false;
    private InteractionList persistantList = null;
    private boolean ronEventFlag = false;
    private boolean neEventFlag = false;
    private Interaction inter = null;
    private Date effectiveDate = null;
    private Date tEffectiveDate = null;
    
    /**
     * Constructor.
     * @param request
     */
    public RolloutScheduleAutoMainPage(CampNavigator nav, HttpServletRequest request)
    {
        // The scheduled list becomes the page object. retrieveScheduleListDate then derives its
        // type and dates from it, so the list must be set first.
        super(nav, request);
        this.nav = nav;
        camp = nav.getCampaign();
        setObject(nav.getScheduledInteractionList());

        // get list effective date & list threshold date from the scheduled list
        retrieveScheduleListDate();
    }


    /**
     * @see com.soltedex.connect.gui.lib.NewJspPage#setValues()
     */
    protected void setValues() throws BusinessObjectException
    {
        InteractionList list = (InteractionList)getObject();
       
        //Check roll out now
        if (nav.isRonChecked() && list.getScheduledType() == SCHEDULED)
            list.setRollOutNow(true);
        else
            list.setRollOutNow(false);
            
        //Save rollout criteria
        if(list.getScheduledType() == SCHEDULED)
        {
            // A SCHEDULED rollout keeps no thresholds, so both are stored as 0.
            list.setSubjectThreshold(0);
            list.setContentThreshold(0);
        }
        else if(list.getScheduledType() == THRESHOLD)
        {
            int subThreshold = getIntParam(SUBJECT_THRESHOLD);
            int conThreshold = getIntParam(CONTENT_THRESHOLD);
            // The values go on the list before the range check, so a rejected value is still held
            // and redisplayed when the page stays.
            list.setSubjectThreshold(subThreshold);
            list.setContentThreshold(conThreshold);
            
            // Both thresholds must lie in 1..100 inclusive. The exception message is the key that
            // alertMessage turns into a localized alert.
            if (subThreshold < 1 || subThreshold > 100)
            {            	
            	throw new BusinessObjectException(INVALID_SUBJECT_THRESHOLD);
            }
            if (conThreshold < 1 || conThreshold > 100)
            {
            	throw new BusinessObjectException(INVALID_CONTENT_THRESHOLD);
            }
        }        
                
        /** 
         * If a Check/Uncheck event occured, move the temporary effective
         * date time settings into the persistant data list (i.e. scheduled
         * rollout date time) and reset the event flags.
         */
        if (getRonEventFlag() || getNeEventFlag())
        {
            // The persistent list is the same object as the page list, not a copy.
            setPersistantList(list);
            this.setEffectiveDate(getPersistantList());
            this.setTEffectiveDate(getPersistantList());
            getPersistantList().isScheduledCorrectly(nav.getOrigionalRollOutList());
            getPersistantList().setScheduleChosed(true);
            // Both flags are cleared here, so a checkbox toggle affects only the next save after
            // it.
            if (this.getRonEventFlag())
                this.setRonEventFlag(false);
            if (this.getNeEventFlag())
                this.setNeEventFlag(false);
        }
        else
        {
            /**
             * If a Check/Uncheck event not occured, modify the 
             * list effective date time and threshold date time.
             */
            if (getRonEventFlag() == false && getNeEventFlag() == false)
            {
                this.setEffectiveDate(list);
                this.setTEffectiveDate(list);
                list.isScheduledCorrectly(nav.getOrigionalRollOutList());
                list.setScheduleChosed(true);
            }
        }
    }

    /**
     * Sets the Effective Date data information from this JSP file.
     * @throws BadValueException - thrown if illegel datetime
     */
    private void setEffectiveDate(InteractionList list) throws BadValueException
    {
        if(list.getScheduledType() == THRESHOLD)
        {
            list.setEffectiveDate(null);
            nav.setListEffectiveDate(null);
        	return;
        }    	
    	
        Date date = null;
        // Roll out now stamps the current time and ignores the date fields.
        if (nav.isRonChecked())
            date = new Date();
        else if (!nav.isRonChecked())
        {
	        // The month is passed straight to Calendar.set, which counts months from zero (0 =
	        // January).
	        int month  = getIntParam(MONTH, 0);
	        int day    = getIntParam(DAY, 0);
	        int year   = getIntParam(YEAR, 0);
	        int hour   = getIntParam(HOUR, 0);
	        int minute = getIntParam(MINUTE, 0);
	        int ampm   = getIntParam(AM_PM);
	        // The hour is converted to 24-hour form only when the AM/PM field is 1 and reads as
	        // true. For example, 3 with PM gives 15.
	        if (ampm == 1 && getBoolParam(AM_PM) == true)
	        	hour += 12;
	        
	        Calendar newCalendar = Calendar.getInstance();
	        // With no effective date on the navigator, no roll-out-now toggle and no date posted,
	        // the current time is used.
	        if (nav.getListEffectiveDate() == null && getRonEventFlag() == false && !isQueryParamExist(MONTH))
	            newCalendar.setTime(new Date());
             else
                newCalendar.set(year, month, day, hour, minute);
	        date = newCalendar.getTime();
        }
        
        // The asserted message comes through Debug.kcassert rather than an exception, so a null
        // date is not reported as BadValueException here.
        Debug.kcassert(date != null, "Please enter a date.");
        list.setEffectiveDate(date);
        nav.setListEffectiveDate(date);
    }

    /**
     * Sets the T Effective Date data information from this JSP file.
     * @throws BadValueException - thrown if illegel datetime
     */
    private void setTEffectiveDate(InteractionList list) throws BadValueException
    {
        // A SCHEDULED rollout has no threshold date, so it is cleared on both the list and the
        // navigator.
        if(list.getScheduledType() == SCHEDULED)
        {
            list.setTEffectiveDate(null);
            nav.setListTEffectiveDate(null);
        	return;
        }        	
    	
        // With "never" checked, the threshold date is always stored as null.
        if (nav.isNeChecked() == false)
        {
            int month  = getIntParam(THR_MONTH, 0);
            int day    = getIntParam(THR_DAY, 0);
            int year   = getIntParam(THR_YEAR, 0);
            int hour   = getIntParam(THR_HOUR, 0);
            int minute = getIntParam(THR_MINUTE, 0);
            int ampm   = getIntParam(THR_AM_PM);
            if (ampm == 1 && getBoolParam(THR_AM_PM) == true)
            	hour += 12;
            
            Calendar tEffectiveCalendar = Calendar.getInstance();
            // This mirrors setEffectiveDate. The current time is used when the navigator holds no
            // threshold date, "never" was not just toggled and no date was posted.
            if (nav.getListTEffectiveDate() == null && getNeEventFlag() == false && !isQueryParamExist(THR_MONTH))
                tEffectiveCalendar.setTime(new Date());
            else
        	    tEffectiveCalendar.set(year, month, day, hour, minute);
            Date tEffectiveDate = tEffectiveCalendar.getTime();
            list.setTEffectiveDate(tEffectiveDate);
            nav.setListTEffectiveDate(tEffectiveDate);
        }
        else 
        {
            list.setTEffectiveDate(null);
            nav.setListTEffectiveDate(null);
        }
    }


    /**
     * @see com.soltedex.connect.gui.lib.JspPage#processEvent(com.soltedex.connect.gui.lib.UIEvent)
     */
    public void processEvent(UIEvent ev)
    {
       	if (ev instanceof UIEvent)
        {	
            InteractionList list = (InteractionList)getObject();
            
            // A missing threshold field counts as 0, so switching criteria keeps whatever the user
            // has typed so far.
            int subjectThreshold = 0;
            if (isQueryParamExist(SUBJECT_THRESHOLD))
            	subjectThreshold = getIntParam(SUBJECT_THRESHOLD);
            int contentThreshold = 0;
            if (isQueryParamExist(CONTENT_THRESHOLD))
            	contentThreshold = getIntParam(CONTENT_THRESHOLD);
            list.setSubjectThreshold(subjectThreshold);
            list.setContentThreshold(contentThreshold);
            
            String action = getStringParam("roll_out_action");
        	// Choosing a criterion switches the type, drops the other criterion's date from the
        	// list and returns before any checkbox handling.
        	if (ev.getParam1AsInt() == SCHEDULED)
            {
                list.setScheduledType(SCHEDULED);
                list.setTEffectiveDate(null);
                return;
            }
            else if (ev.getParam1AsInt() == THRESHOLD)
            {
                list.setEffectiveDate(null);
                list.setScheduledType(THRESHOLD);
                return;
            }
            
            /** Check/Uncheck roll out checkbox */
            if (ev.getParam1AsInt() == ROLL_OUT_NOW)
            {
                // Toggling roll out now implies SCHEDULED. The event flag makes the next setValues
                // copy the dates through the persistent list.
                list.setScheduledType(SCHEDULED);
                setRonEventFlag(true);
                ronIsProcessed = true;  
                setRonSetting();
                // effectiveDate is the value loaded when the page was built. When one existed, the
                // navigator's date is cleared after the toggle.
                if (effectiveDate != null)
                    nav.setListEffectiveDate(null);
               
                // The typed threshold date is kept on the navigator so the form still shows it
                // after the toggle, unless "never" is checked.
                if (!nav.isNeChecked())
                    this.setTempTEffectiveDate(list, action);
            }
            
            /** Check/Uncheck never effective checkbox */
            if (ev.getParam1AsInt() == NEVER_THR_EFF)
            {
                // Toggling "never" implies THRESHOLD. It keeps the typed effective date the same
                // way, unless roll out now is checked.
                list.setScheduledType(THRESHOLD);
                setNeEventFlag(true);
                neIsProcessed = true;   
                setNeSetting();
                if (tEffectiveDate != null)
                    nav.setListTEffectiveDate(null);
                
                if (!nav.isRonChecked())
                    this.setTempEffectiveDate(list, action);
            }
        }
         else
            super.updateObject(ev);
    }

    /**
     * Returns the HTML code of roll out now date time fields:
     * 1) empty string "" if they are enabled
     * 2) "disabled" if they are disabled
     * @return String, empty string "" or "disabled"
     */
    public String getHtmlRonDisabledString()
    {        
        // The date fields are disabled when roll out now is checked or the THRESHOLD criterion is
        // chosen.
        if (nav.isRonChecked() || ((InteractionList)getObject()).getScheduledType() == THRESHOLD)
            return "disabled";
        else
            return "";
    }
    
    /**
     * Returns the HTML code of never thr effecitve date time fileds:
     * 1) empty string "" if they are enabled
     * 2) "disabled" if they are disabled
     * @return String, empty string "" or "disabled"
     */
    public String getHtmlNeDisabledString()
    {    	   	
        // The threshold date fields are disabled when "never" is checked or the SCHEDULED
        // criterion is chosen.
        if (nav.isNeChecked() || ((InteractionList)getObject()).getScheduledType() == SCHEDULED)
            return "disabled";
        else
            return "";
    }

    /**
     * Returns the HTML code of the roll out now checkbox.
     * @param aDate - list effective date or list threshold date
     * @return String, HTML of the checkbox
     */
    public String getRonHtmlType(Date aDate)
    {
    	// The checkbox value is always 0. Only the checked and disabled states vary.
    	long value = 0;
		boolean disabled = false;

		if(((InteractionList)getObject()).getScheduledType() == THRESHOLD)
		    disabled = true;			

		return getHtmlNameValue(TO_ROLL_OUT_NOW, value, nav.isRonChecked(), disabled);    	    	
    }

    /**
     * Returns the HTML code of the never thr effective checkbox.
     * @param aDate - list effective date or list threshold date
     * @return String, HTML of the checkbox
     */
    public String getNeHtmlType(Date aDate)
    {
    	long value = 0;
		boolean disabled = false;

		if(((InteractionList)getObject()).getScheduledType() == SCHEDULED)
		    disabled = true;			

        // Until a "never" toggle has been handled on this page, a known date forces the checkbox
        // unchecked.
        if (neIsProcessed == false && aDate != null)
            nav.setNeChecked(false);
            
		return getHtmlNameValue(TO_NEVER_EFF, value, nav.isNeChecked(), disabled);    	    	
    }
        
    /**
     * Toggles the RonChecked flag after each check/uncheck event.
     */
    private void setRonSetting()
    {
    	// These are plain toggles: each event flips the navigator flag once, so a duplicate event
    	// undoes the first.
    	if (nav.isRonChecked())
            nav.setRonChecked(false);
    	else
            nav.setRonChecked(true);
    }
    
    /**
     * Toggles the NeChecked flag after each check/uncheck event.
     */
    private void setNeSetting()
    {
    	if (nav.isNeChecked())
            nav.setNeChecked(false);
    	else
            nav.setNeChecked(true);
    }    
    
    /**
     * Sets the backup of the list object.
     * @param list
     */
    private void setPersistantList(InteractionList list)
    {
        persistantList = list;
    }

    /**
     * Gets the backup of the list object.
     * @return InteractionList, persistantList
     */
    private InteractionList getPersistantList()
    {
        return persistantList;
    }
    
    /**
     * Sets the roll out now event flag of the list object.
     * @param i - true or false
     */
    private void setRonEventFlag(boolean i)
    {
        ronEventFlag = i;
    }

    /**
     * Gets the roll out now event flag of the list object.
     * @return boolean, true or false
     */    
    private boolean getRonEventFlag()
    {
        return ronEventFlag;
    }

    /**
     * Sets the never threshold event flag of the list object.
     * @param i - true or false
     */
    private void setNeEventFlag(boolean i)
    {
        neEventFlag = i;
    }
    
	/**
     * Gets the never threshold event flag of the list object.
     * @return boolean, true or false
     */    
    private boolean getNeEventFlag()
    {
        return neEventFlag;
    }    
    
    private void retrieveScheduleListDate()
    {
        InteractionList scheduleList = nav.getScheduledInteractionList();
        
        // The type is derived only when the list holds exactly one interaction. Otherwise both
        // navigator dates are cleared.
        if (scheduleList.size() == 1)
        {
            inter = (Interaction)scheduleList.elementAt(0);  
            
            // An effective date means SCHEDULED. Without one, THRESHOLD is set only if both
            // thresholds are above 0; if neither holds, the type is left as it was.
            if (inter.getEffectiveDate() != null)
                scheduleList.setScheduledType(SCHEDULED);
            else if ((inter.getSubjectThreshold() > 0) && (inter.getContentThreshold() > 0))
                scheduleList.setScheduledType(THRESHOLD);
            
            initialEffectiveDate();
            initialTEffectiveDate();
        }
        else
        {
            nav.setListEffectiveDate(null);
            nav.setListTEffectiveDate(null);
        }
    }

    /** 
     * Initialize all necessary instance variables. 
     */
    private void initialEffectiveDate()
    {
        /** Initialize effectiveDate */
        effectiveDate = inter.getEffectiveDate();
        nav.setListEffectiveDate(effectiveDate);
        if (effectiveDate != null)
        {
            /** Sets the current date time */
            Calendar rightNow = Calendar.getInstance();
            rightNow.setTime(new Date());
            /** Sets the rollout provided effective date time */
            Calendar effective = Calendar.getInstance();
            effective.setTime(effectiveDate);
            // There is a 15-minute grace window. Roll out now is unchecked unless the stored date
            // is more than 15 minutes in the past. For example, with a date of 10:00 and now at
            // 10:10, 10:15 is not before 10:10, so it is unchecked. At 10:20 the navigator's flag
            // stays as it was.
            effective.add(Calendar.MINUTE, 15);
            /** Judge if it is set to roll out now. */
            if (effective.before(rightNow) == false)
                nav.setRonChecked(false);
        }
        // When roll out now is still checked, the navigator holds no date, so the form fields show
        // empty.
        if (nav.isRonChecked())
            nav.setListEffectiveDate(null);
    }

    /** 
     * Initialize all necessary instance variables. 
     */
    private void initialTEffectiveDate()
    {
        /** Initialize tEffective */
        tEffectiveDate = inter.getThresholdDate();
        nav.setListTEffectiveDate(tEffectiveDate);
        if (tEffectiveDate != null)
        {
            /** Sets the current date time */
            Calendar rightNow = Calendar.getInstance();
            rightNow.setTime(new Date());
            /** Sets the rollout provided thr effective date time */
            Calendar tEffective = Calendar.getInstance();
            tEffective.setTime(tEffectiveDate);
            // This uses the same 15-minute window as initialEffectiveDate, but for the "never"
            // checkbox and the threshold date.
            tEffective.add(Calendar.MINUTE, 15);
            /** Judge if it is set to roll out now. */
            if (tEffective.before(rightNow) == false)
                nav.setNeChecked(false);
        }
        // When "never" is still checked, the navigator holds no threshold date.
        if (nav.isNeChecked())
            nav.setListTEffectiveDate(null);
    }

    private void setTempEffectiveDate(InteractionList list, String action) throws BadValueException
    {
        int month  = getIntParam(MONTH, 0);
        int day    = getIntParam(DAY, 0);
        int year   = getIntParam(YEAR, 0);
        int hour   = getIntParam(HOUR, 0);
        int minute = getIntParam(MINUTE, 0);
        int ampm   = getIntParam(AM_PM);
        // Unlike setEffectiveDate, this adds 12 whenever the AM/PM field is 1, without the boolean
        // check.
        if (ampm == 1)
            hour += 12;
            
        Calendar newCalendar = Calendar.getInstance();
        // The form fields are always used here, even when they are 0, and the result goes to the
        // navigator only, not the list.
        newCalendar.set(year, month, day, hour, minute);
        Date date = newCalendar.getTime();
        nav.setListEffectiveDate(date);
    }

    private void setTempTEffectiveDate(InteractionList list, String action) throws BadValueException
    {
        int month  = getIntParam(THR_MONTH, 0);
        int day    = getIntParam(THR_DAY, 0);
        int year   = getIntParam(THR_YEAR, 0);
        int hour   = getIntParam(THR_HOUR, 0);
        int minute = getIntParam(THR_MINUTE, 0);
        int ampm   = getIntParam(THR_AM_PM);
        if (ampm == 1)
            hour += 12;
            
        Calendar tEffectiveCalendar = Calendar.getInstance();
        // Only the navigator receives the threshold date. The list is left unchanged.
        tEffectiveCalendar.set(year, month, day, hour, minute);
        Date tEffectiveDate = tEffectiveCalendar.getTime();
        nav.setListTEffectiveDate(tEffectiveDate);
    }
    
    public String getHtmlScheduledType(int criteria)
    {
        boolean ifChecked = false;
        
        /** Checks which checkbox is checked */
        if (criteria == ((InteractionList)getObject()).getScheduledType())
            ifChecked = true;
        
        return getHtmlNameValue(SCHEDULE_CRITERIA, criteria, ifChecked, false);
    }
    
    public int getScheduledCriteria()
    {
    	return ((InteractionList)getObject()).getScheduledType();
    }

    /**
     * Gets the HTML definition of the subject threshold input field
     * @return html value
     */
    public String getHtmlSubjectThreshold()
    {
        InteractionList interList = (InteractionList)getObject();
        
        boolean disabled = false;
        if (interList.getScheduledType() == SCHEDULED)
            disabled = true;
                       
        String subjectThresholdStr = "";
        int subjectThreshold = interList.getSubjectThreshold();
        // A threshold of 0 means unset and is rendered as an empty field rather than "0".
        if (subjectThreshold > 0)
            subjectThresholdStr += subjectThreshold;
        return getHtmlNameValue(SUBJECT_THRESHOLD, subjectThresholdStr, disabled);
    }

    /**
     * Gets the HTML definition of the content threshold input field
     * @return html value
     */
    public String getHtmlContentThreshold()
    {
    	InteractionList interList = (InteractionList)getObject();
        
        boolean disabled = false;
        if (interList.getScheduledType() == SCHEDULED)
            disabled = true;
                       
        String contentThresholdStr = "";
        int contentThreshold = interList.getContentThreshold();
        // 0 is shown as empty here too, so SCHEDULED lists, which store 0, display blank fields.
        if (contentThreshold > 0)
        	contentThresholdStr += contentThreshold;
        return getHtmlNameValue(CONTENT_THRESHOLD, contentThresholdStr, disabled);
    }
    
    /**
     *  Shows an alert for invalid threshold values, otherwise defers to the superclass.
     *  @return boolean - false if an invalid threshold alert was shown
     */
     protected boolean alertMessage(UIEvent ev, Exception ex) 
     {     
    	/** Invalid threshold */
         if (INVALID_SUBJECT_THRESHOLD.equals(ex.getMessage())) 
         {  
             // Returning false after alertAndStay keeps the user on the page with the
             // invalid-threshold alert shown. Any other exception goes to the superclass.
             ev.alertAndStay(I18n.get("message.rollout.label.subjectInterval", loc, new Object[0]));
             return false;
         }	
         else if (INVALID_CONTENT_THRESHOLD.equals(ex.getMessage()))
        {
             ev.alertAndStay(I18n.get("message.rollout.label.contentInterval", loc, new Object[0]));
             return false;
        }
        else
        	return super.alertMessage(ev, ex);
    }
 
}
