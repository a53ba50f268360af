package com.soltedex.connect.gui.camp;

import com.soltedex.connect.common.bl.BadValueException;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.Interaction;
import com.soltedex.connect.common.bl.conversation.InteractionList;
import com.soltedex.connect.common.db.Periodicity;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.NewJspPage;
import com.soltedex.connect.gui.lib.UIEvent;

import java.util.Calendar;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

/**
 * The rollout page lets the user select whether to schedule a
 * interaction immediately or choose a schedule date and time.
 */

public class RolloutScheduleMainPage extends NewJspPage {

    // request parameter names used by the page.
    public static final String MONTH = "month1";
    /**
     * Parameter names ending in "Until" or "2" carry the expiration date and time; those ending in
     * "1" carry the effective date and time.
     */
    public static final String EXP_MONTH = "monthUntil";
    public static final String DAY = "day1";
    public static final String EXP_DAY = "dayUntil";
    public static final String YEAR = "year1";
    public static final String EXP_YEAR = "yearUntil";
    public static final String HOUR = "hour1";
    public static final String EXP_HOUR = "hour2";
    public static final String MINUTE = "minute1";
    public static final String EXP_MINUTE = "minute2";
    public static final String AM_PM = "ampm1";
    public static final String EXP_AM_PM = "ampm2";
    public static final String MESSAGE = "";

    /**
     * Compared against the event's first parameter in processEvent to tell a "roll out now" toggle
     * apart from a "never expire" toggle.
     */
    public static final int ROLL_OUT_NOW = 999;
    public static final int NEVER_EXPIRE = 888;

    public static final String TO_ROLL_OUT_NOW = "rollOutNow";
    public static final String TO_NEVER_EXPIRE = "NeverExpire";


    private Campaign camp = null;
    private CampNavigator nav = null;

    // let us know if it has been processed
    private boolean neIsProcessed = false;
    private boolean ronIsProcessed = false;
    private InteractionList persistantList = null;
    private boolean ronEventFlag = false;
    private boolean neEventFlag = false;


    private Interaction inter = null;
    private Date effectiveDate = null;
    private Date expirationDate = null;

    /**
     * The scheduled list becomes the edited object, and the dates and check boxes are loaded from
     * it before any request is processed.
     */
    public RolloutScheduleMainPage(CampNavigator nav, HttpServletRequest request) {
        super(nav, request);
        this.nav = nav;
        this.camp = nav.getCampaign();
        this.setObject(nav.getScheduledInteractionList());
        retrieveScheduleListDate();
    }


    /**
    * Sets values on object.
    * Throws exception if cannot set values.
    */
    protected void setValues() throws BusinessObjectException {
        // first make sure it is updated.
        InteractionList list = (InteractionList) getObject();

        // check for validity of number in the repeat every field
        // name = "repeat_every"
        if (getStringParam("frequency_type").equals("every_x_days") && (!isParamInt("repeat_every"))) {
            // These checks repeat the ones in processEvent, so a submit that skips that event
            // still cannot store a non-numeric or out-of-range interval.
            throw new BadValueException(I18n.get("message.rollout.error.number.days.numeric", loc));
        }

        if (getStringParam("frequency_type").equals("every_x_days") && (getIntParam("repeat_every") <= 0) ) {
            throw new BadValueException(I18n.get("message.rollout.error.number.days.greater", loc));
        }

        if (getStringParam("frequency_type").equals("day_of_the_month") && (!isParamInt("repeat_on_day_of_the_month"))) {
            throw new BadValueException(I18n.get("message.rollout.error.number.days.numeric.month", loc));
        }

        // The day of the month must lie in 1..31; for example 0 and 32 are rejected, and 31 is
        // accepted even for shorter months.
        if (getStringParam("frequency_type").equals("day_of_the_month") && ((getIntParam("repeat_on_day_of_the_month") < 1) ||
                     (getIntParam("repeat_on_day_of_the_month") > 31))) {
            throw new BadValueException(I18n.get("message.rollout.error.number.days.greater.month", loc));
        }

        // never expire is rejected when the campaign has an expiration date, unless the campaign type is 1
        if (this.ifShowExpiration() && nav.isNeChecked() && camp.getExpirationDate() != null
            && (camp.getType() != Campaign.STANDARD_CAMPAIGN)) {
            throw new BadValueException(I18n.get("message.rollout.error.expires.never", loc));
        }

        // set roll out now
        if (nav.isRonChecked()) {
            list.setRollOutNow(true);
        } else {
            list.setRollOutNow(false);
        }

        // set scheduled effective date and expiration date if "roll out now" and "never expire" both
        // are false.
        if (!getRonEventFlag() && !getNeEventFlag()) {
            // set the effective date
            setEffectiveDate(list);

            if (this.ifShowExpiration()) {                      // set expiration flag here
                setExpirationDate(list);
            }

            // set the periodicity
            setPeriodicity(list);

            // confirm that the user chose a schedule
            list.isScheduledCorrectly(nav.getOrigionalRollOutList());
            list.setScheduleChosed(true);

        } // outer if "roll out now" and "never expire" both are false
        else {
            if (!getRonEventFlag() && !getNeEventFlag()) {

                // before update the date and time
                setEffectiveDate(list);

                if (this.ifShowExpiration()) {
                    setExpirationDate(list);
                }

                // set the periodicity
                setPeriodicity(list);

                // confirm that the user chose a schedule
                list.isScheduledCorrectly(nav.getOrigionalRollOutList());
                list.setScheduleChosed(true);
            }

            // a "roll out now" or "never expire" event was processed.
            else {

                // set the persistant list for the user

                setPersistantList(list);
                // set the periodicity for the persistant list that
                // the user used for the persistant list.
                setPeriodicity(getPersistantList());


                setEffectiveDate(getPersistantList());

                if (this.ifShowExpiration()) {                      // set expiration flag here
                    setExpirationDate(getPersistantList());
                }


                // first check for errors and then confirm list.
                getPersistantList().isScheduledCorrectly(
                    nav.getOrigionalRollOutList());
                getPersistantList().setScheduleChosed(true);

                if (this.getRonEventFlag()) {
                    this.setRonEventFlag(false);
                }
                if (this.getNeEventFlag()) {
                    this.setNeEventFlag(false);
                }

            }
        }

    }

    /**
     * Reads the navigator's current list, which can differ from the page object if the navigator
     * has been given a new list since construction.
     */
    public InteractionList getScheduledInteractionList() {
        return nav.getScheduledInteractionList();
    }

    public String getHtmlSelect(int index) {
        boolean disable = false;
        return getHtmlNameValue("index", index, false, disable);
    }

    /**
     * The check box stays unchecked unless the periodicity has days of the week and the given day
     * is set.
     */
    public String isDayOfWeekChecked(Periodicity per, int dow) {
        String res = "";
        if (per.hasDaysOfWeek()) {
            res = per.isDayOfWeekSet(dow) ? "checked" : "";
        }
        return res;
    }

    /**
    * sets the effective date based on request parameters
    * @param list the scheduled main interaction list
    */
    private void setEffectiveDate(InteractionList list)
        throws BadValueException {
        Date date = null;

        if (nav.isRonChecked()) {
            date = new Date();

            // otherwise build the date from the form fields.
        } else if (!nav.isRonChecked()) {
            int month = getIntParam(this.MONTH, 0);
            int day = getIntParam(this.DAY, 0);
            int year = getIntParam(this.YEAR, 0);

            int hour = getIntParam(this.HOUR, 0);
            int minute = getIntParam(this.MINUTE, 0);
            int ampm = getIntParam(this.AM_PM);

            // PM is applied only when the AM_PM parameter is 1 and also reads as true; for example
            // 3 PM becomes hour 15.
            if (ampm == 1 && getBoolParam(this.AM_PM)) {
                hour = hour + 12;
            }

            Calendar newCalendar = Calendar.getInstance();

            // With no stored date, no toggle pending and no date posted, the current time is
            // used.
            if ((nav.getListEffectiveDate() == null) && !getRonEventFlag()
                && !isQueryParamExist(this.MONTH)) {
                newCalendar.setTime(new Date());
            } else {
                // Calendar months count from 0, so the month value goes in as posted and must
                // already be 0-based; seconds and milliseconds keep their values from the current
                // time.
                newCalendar.set(year, month, day, hour, minute);
            }

            date = newCalendar.getTime();
        }

        Debug.kcassert(date != null, "Please enter a date.");

        // set the effective date here.
        list.setEffectiveDate(date);
        // The navigator keeps the same date so that a redisplayed page shows it.
        nav.setListEffectiveDate(date);
    }

    /**
    * sets the expiration date based on request parameters
    * @param list the scheduled main interaction list
    */
    private void setExpirationDate(InteractionList list)
        throws BadValueException {

        if (!nav.isNeChecked()) {
            int month = getIntParam(this.EXP_MONTH, 0);
            int day = getIntParam(this.EXP_DAY, 0);
            int year = getIntParam(this.EXP_YEAR, 0);

            int hour = getIntParam(this.EXP_HOUR, 0);
            int minute = getIntParam(this.EXP_MINUTE, 0);
            int ampm = getIntParam(this.EXP_AM_PM);

            if (ampm == 1 && getBoolParam(this.EXP_AM_PM)) {
                hour = hour + 12;
            }

            Calendar expirationCalendar = Calendar.getInstance();

            // Same fallback as for the effective date: with no stored expiration, no "never
            // expire" event and no date posted, the current time is used.
            if ((nav.getListExpirationDate() == null) && !getNeEventFlag()
                && !isQueryParamExist(this.EXP_MONTH)) {
                expirationCalendar.setTime(new Date());
            } else {
                expirationCalendar.set(year, month, day, hour, minute);
            }


            Date expirationDate = expirationCalendar.getTime();

            // set the expirationDate here
            list.setExpirationDate(expirationDate);
            nav.setListExpirationDate(expirationDate);

        } else {                                        // set never expire here
            list.setExpirationDate(null);
            nav.setListExpirationDate(null);
        }

    }

    /**
    * sets the Periodicity details of each interaction based on the form contents
    * @param list the scheduled main interaction list
    */
    private void setPeriodicity(InteractionList list) {
        Interaction _mInter;
        Campaign _mCamp;
        Periodicity periodicity;

        for (int i = 0; i < list.size(); i++) {
            _mInter = (Interaction) list.elementAt(i);
            _mCamp = _mInter.getCampaign();

            if (_mCamp.isEventBased() && (_mInter.getType() == Interaction.MAIN_MESSAGE)) {
                periodicity = new Periodicity(200);
                periodicity.setDays(7);
                _mInter.setPeriodicity(periodicity);
                // The navigator ends up holding the periodicity of the last interaction in the
                // list.
                nav.setListPeriodicity(periodicity);
            } else {
                if (isQueryParamExist("frequency_type")) {
                    periodicity = getPeriodicity();
                    _mInter.setPeriodicity(periodicity);
                    nav.setListPeriodicity(periodicity);
                }
            }
        }
    }

    /**
     * Triggers actions on page according to some POST or URL GET event.
     * @param ev the event to process.
     */
    public void processEvent(UIEvent ev) {
        // If validation fails the event stays on the page with an alert and nothing else happens.
        if (getStringParam("frequency_type").equals("every_x_days") && (!isParamInt("repeat_every"))) {
            ev.alertAndStay(I18n.get("message.rollout.error.number.days.numeric", loc));
            return;
        }

        if (getStringParam("frequency_type").equals("every_x_days") && (getIntParam("repeat_every") <= 0) ) {
            ev.alertAndStay(I18n.get("message.rollout.error.number.days.greater", loc));
            return;
        }

        if (getStringParam("frequency_type").equals("day_of_the_month") && (!isParamInt("repeat_on_day_of_the_month"))) {
            ev.alertAndStay(I18n.get("message.rollout.error.number.days.numeric.month", loc));
            return;
        }

        if (getStringParam("frequency_type").equals("day_of_the_month") && ((getIntParam("repeat_on_day_of_the_month") < 1) ||
                     (getIntParam("repeat_on_day_of_the_month") > 31))) {
            ev.alertAndStay(I18n.get("message.rollout.error.number.days.greater.month", loc));
            return;
        }

        if (ev instanceof UIEvent) {
            String action;
            InteractionList list = (InteractionList) getObject();

            action = getStringParam("roll_out_action");

            // check if it is now event
            if (ev.getParam1AsInt() == ROLL_OUT_NOW) {
                setRonEventFlag(true);
                ronIsProcessed = true;

                // toggle the roll out now check box.
                setRonSetting();

                nav.setListPeriodicity(getPeriodicity());

                // the effective date is disabled.
                if (effectiveDate != null) {
                    nav.setListEffectiveDate(null);
                }

                // Set expiration date temporarily.
                if (!nav.isNeChecked()) {
                    setTempExpirationDate(list, action);
                }
            }

            // check if it is never expire event
            if (ev.getParam1AsInt() == NEVER_EXPIRE) {
                setNeEventFlag(true);
                neIsProcessed = true;

                setNeSetting();

                nav.setListPeriodicity(getPeriodicity());

                // the expiration date is disabled.
                if (expirationDate != null) {
                    nav.setListExpirationDate(null);
                }

                // Set effective date temporarily.
                if (!nav.isRonChecked()) {
                    setTempEffectiveDate(list, action);
                }
            }
        } // outer if
        else {
            // Not reached, because ev is already declared as a UIEvent.
            super.updateObject(ev);
        }
    }

    public String getHtmlRonDisabledString() {
        if (nav.isRonChecked()) {
            return "disabled";
        }

        return "";
    }

    public String getHtmlNeDisabledString() {
        if (nav.isNeChecked()) {
            return "disabled";
        }

        return "";
    }

    public String getRonHtmlType(Date aDate) {
        long value = 0;
        boolean disabled = false;

        return getHtmlNameValue(TO_ROLL_OUT_NOW, value, nav.isRonChecked(),
            disabled);
    }

    /**
     * Before a "never expire" event is processed, a stored expiration date forces the box
     * unchecked when the page is drawn.
     */
    public String getNeHtmlType(Date aDate) {
        long value = 0;
        boolean disabled = false;

        // an existing date unchecks never expire unless the event was processed.
        if ((!neIsProcessed) && (aDate != null)) {
            nav.setNeChecked(false);
        }

        return getHtmlNameValue(TO_NEVER_EXPIRE, value, nav.isNeChecked(),
            disabled);
    }

    /**
     * Flips the navigator's roll-out-now state.
     */
    private void setRonSetting() {
        // only disables the dates.
        if (nav.isRonChecked()) {
            nav.setRonChecked(false);
        } else {
            nav.setRonChecked(true);
        }
    }

    private void setNeSetting() {
        if (nav.isNeChecked()) {
            nav.setNeChecked(false);
        } else {
            nav.setNeChecked(true);
        }
    }

    private void setPersistantList(InteractionList list) {
        persistantList = list;
    }

    private InteractionList getPersistantList() {
        return persistantList;
    }

    private void setRonEventFlag(boolean i) {
        ronEventFlag = i;
    }

    private boolean getRonEventFlag() {
        return ronEventFlag;
    }

    private void setNeEventFlag(boolean i) {
        neEventFlag = i;
    }

    private boolean getNeEventFlag() {
        return neEventFlag;
    }

    private void retrieveScheduleListDate() {
        // get the interationList list.
        InteractionList scheduleList = nav.getScheduledInteractionList();

        // checking one main message
        if (scheduleList.size() == 1) {
            inter = (Interaction) scheduleList.elementAt(0);

            initialEffectiveDate(); // effective date and ron
            initialExpirationDate(); // expiration and never expire.
        } else {
            nav.setListEffectiveDate(null); // set effective date to null.
            nav.setListExpirationDate(null); // set edate to null.
        }
    }

    /**
     * Roll out now stays checked only if the stored effective date, plus 15 minutes, is already in
     * the past; for example a date 10 minutes old unchecks it.
     */
    private void initialEffectiveDate() {
        effectiveDate = inter.getEffectiveDate();

        // set effective date in the navigator class.
        nav.setListEffectiveDate(effectiveDate);

        if (effectiveDate != null) {
            Calendar rightNow = Calendar.getInstance();
            rightNow.setTime(new Date());

            // now check the effective date
            Calendar effective = Calendar.getInstance();
            effective.setTime(effectiveDate);

            // we need 15 min window.
            effective.add(Calendar.MINUTE, 15);

            if (!effective.before(rightNow)) {
                nav.setRonChecked(false);
            }
        }

        // With roll out now checked the date fields are disabled, so the stored date is dropped.
        if (nav.isRonChecked()) {
            nav.setListEffectiveDate(null);
        }
    }

    /**
     * Same 15-minute rule for "never expire": a stored expiration date 15 minutes or more in the
     * past leaves the box as it was.
     */
    private void initialExpirationDate() {
        expirationDate = inter.getExpirationDate();

        // set expiration date in the navigator class.
        nav.setListExpirationDate(expirationDate);

        if (expirationDate != null) {
            // set ne as false
            Calendar rightNow = Calendar.getInstance();
            rightNow.setTime(new Date());

            // now check the expiration date
            Calendar expiration = Calendar.getInstance();
            expiration.setTime(expirationDate);

            // we need 15 min window.
            expiration.add(Calendar.MINUTE, 15);

            if (!expiration.before(rightNow)) {
                nav.setNeChecked(false);
            }
        }

        if (nav.isNeChecked()) {
            nav.setListExpirationDate(null);
        }
    }

    /**
     * Unlike setEffectiveDate, this always reads the form fields, and it adds 12 hours whenever
     * ampm equals 1.
     */
    private void setTempEffectiveDate(InteractionList list, String action)
        throws BadValueException {
        Date date;
        int month = getIntParam(this.MONTH, 0);
        int day = getIntParam(this.DAY, 0);
        int year = getIntParam(this.YEAR, 0);

        int hour = getIntParam(this.HOUR, 0);
        int minute = getIntParam(this.MINUTE, 0);
        int ampm = getIntParam(this.AM_PM);

        if (ampm == 1) {
            hour = hour + 12;
        }

        Calendar newCalendar = Calendar.getInstance();
        newCalendar.set(year, month, day, hour, minute);

        date = newCalendar.getTime();

        nav.setListEffectiveDate(date);
    }

    private void setTempExpirationDate(InteractionList list, String action)
        throws BadValueException {

        int month = getIntParam(this.EXP_MONTH, 0);
        int day = getIntParam(this.EXP_DAY, 0);
        int year = getIntParam(this.EXP_YEAR, 0);

        int hour = getIntParam(this.EXP_HOUR, 0);
        int minute = getIntParam(this.EXP_MINUTE, 0);
        int ampm = getIntParam(this.EXP_AM_PM);

        if (ampm == 1) {
            hour = hour + 12;
        }

        Calendar expirationCalendar = Calendar.getInstance();
        expirationCalendar.set(year, month, day, hour, minute);

        Date expirationDate = expirationCalendar.getTime();

        // set the expirationDate here
        nav.setListExpirationDate(expirationDate);
    }


    /**
    * Extracts the Periodicity details from the request parameters to create a new Periodicity
    * @return Periodicity details as extracted from the form parameters
    */
    private Periodicity getPeriodicity() {
        Periodicity periodicity = null;

        if (isQueryParamExist("frequency_type")) {
            String sType = "";

            // check if "once" was selected
            String action = getStringParam("frequency_type");

            if (action.equals("once")) {
                periodicity = new Periodicity(0);
            } // check if "every x days" was selected
            else if (action.equals("every_x_days")) {
                // get the number from the repeat every field
                int interval = getIntParam("repeat_every");

                // find out the units -- minutes, hours or days
                sType = getStringParam("repeat_every_what");

                if (sType.equals("minutes")) {
                    periodicity = new Periodicity(100);
                    periodicity.setMinutes(interval);
                } else if (sType.equals("hours")) {
                    periodicity = new Periodicity(100);
                    periodicity.setMinutes(interval * 60);
                } else if (sType.equals("days")) {
                    periodicity = new Periodicity(200);
                    periodicity.setDays(interval);
                } else {
                    Debug.kcassert(false, "sType = " + sType);
                }
            } // end else if - every x days
            else if (action.equals("days_of_the_week")) {

                // by the days of the week
                int type;
                type = getIntParam("every_day_of_week");
                periodicity = new Periodicity(type);

                long[] days = getArryLongParam("day_of_week");
                for (int s = 0; s < days.length; s++) {
                    periodicity.setDayOfWeek((int) days[s], true);
                }
            }
            else if (action.equals("day_of_the_month")) {   // by the day of month
                periodicity = new Periodicity(400);
                int dom = getIntParam("repeat_on_day_of_the_month");
                periodicity.setDayOfMonth(dom);
            }
            else {
                Debug.kcassert(false, "action = " + action);
            }

        }

        return periodicity;
    }

    /** get the periodicity of the main scheduled interactions - based on the
        periodicity of the message selected and saved by the user
        @return Periodicity of the selected interaction
    */
    public Periodicity getSavedPeriodicity() {
        InteractionList perList = (InteractionList) getObject();
        Periodicity periodicity = null;

        if (perList.size() > 1) {
            // if ron or ne events not processed till now

            if (!getRonEventFlag() && !getNeEventFlag()) {
                // set the periodicity to be ONCE
                periodicity = new Periodicity(0); // assign this to the navigator class.
                nav.setListPeriodicity(periodicity);

                // pick up the periodicity from the navigator
                periodicity = nav.getListPeriodicity();
            } else { //else pick up the periodicity from the navigator class.
                periodicity = nav.getListPeriodicity();
            }
        } else if ((perList.size() == 1) &&
                (getRonEventFlag() || getNeEventFlag())) {
            periodicity = nav.getListPeriodicity();
        } else {
            // Throws if the list is empty.
            Interaction inter = (Interaction) perList.elementAt(0);
            periodicity = inter.getPeriodicity();
        }

        return periodicity;
    }


    /**
     * check whether the expiration section is suppose to show in rollout page / rollout main page
     */
    public boolean ifShowExpiration() {
        if ((camp.getType() == Campaign.PERIODIC_CAMPAIGN) || ((InteractionList) this.getObject()).haveFollowUp()
            || (camp.getType() == Campaign.EVENT_CAMPAIGN))
                return true;
        else
            return    false;
    }


}
