/*
 * Holds, for the whole session, the expiration setting of an SMS message while its window is being
 * edited. Callers load it with setDateRef, edit the period, the starting point, the absolute date
 * or the day, hour, minute and second fields, then call updateDateRef and read getDate and getRef.
 * There are three modes: never expire (date and ref both null), expire at an absolute date (ref
 * null), and expire after a relative span. The relative span is stored as a date offset from 1
 * January 2000 in the default time zone, and its ref holds the chosen starting point ("create" or
 * "delivery").
 */
package com.soltedex.connect.gui.campaign;

import com.soltedex.connect.survey.util.KCFacesUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;

import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;
import javax.faces.validator.ValidatorException;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

@Name("SMSValidityPeriodData")
@Scope(ScopeType.SESSION)
public class SMSValidityPeriodData {

  /**
   * These strings are the values the period field holds and the window's radio buttons compare
   * against.
   */
  public static final String NEVER_EXPIRE = "1";
  public static final String EXPIRE_AT = "2";
  public static final String EXPIRE_IN = "3";

  private Date date;
  private String ref;
  private String saveMethodBinding;

  private Collection<SelectItem> fromItems;
  private String period = NEVER_EXPIRE;
  private String from;

  private SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
  private ParsePosition pos = new ParsePosition(0);

  private Calendar calExpirationAt;
  private Calendar calExpirationIn; // Use relative time, year 2000 time is absolute 0

  /**
   * Whether a ref is present decides the mode for a non-null date. Both calendars are rebuilt on
   * every call, so nothing from the previous message carries over. calExpirationIn restarts at the
   * base instant, so an absolute date reads back as a zero span. For example, a relative date of 2
   * January 2000 01:30 gives day 1, hour 1 and minute 30.
   */
  public void setDateRef(Date date, String ref) {
    this.date = date;
    this.ref = ref;
    calExpirationAt = Calendar.getInstance();
    calExpirationIn = Calendar.getInstance();
    calExpirationIn.clear();
    calExpirationIn.set(2000, 0, 1, 0, 0, 0);
    if (date != null) {
      if (ref == null) {
        calExpirationAt.setTime(date);
        period = EXPIRE_AT;
      } else {
        calExpirationIn.setTime(date);
        period = EXPIRE_IN;
      }
    } else {
      period = NEVER_EXPIRE;
    }
    from = this.ref;
  }

  public Date getDate() {
    return date;
  }

  public String getRef() {
    return ref;
  }

  /**
   * Writes the edited values back into date and ref; a period matching none of the three constants
   * leaves them unchanged. setDateRef must have run first, since the calendars are created there.
   */
  public void updateDateRef() {
    if (NEVER_EXPIRE.equals(period)) {
      date = null;
      ref = null;
    } else if (EXPIRE_AT.equals(period)) {
      date = calExpirationAt.getTime();
      ref = null;
    } else if (EXPIRE_IN.equals(period)) {
      date = calExpirationIn.getTime();
      ref = from;
    }
  }

  public Date getExpireAtDate() {
    return calExpirationAt.getTime();
  }

  public void setExpireAtDate(Date date) {
    calExpirationAt.setTime(date);
  }

  public String getSaveMethodBinding() {
    return saveMethodBinding;
  }

  public void setSaveMethodBinding(String saveMethodBinding) {
    this.saveMethodBinding = saveMethodBinding;
  }

  public String getPeriod() {
    return period;
  }

  public void setPeriod(String period) {
    this.period = period;
  }

  public Collection<SelectItem> getFromItems() {
    if (fromItems != null) {
      return fromItems;
    }
    fromItems = new LinkedList<SelectItem>();
    fromItems.add(new SelectItem("create", KCFacesUtils.i18n("message.externalExpire.from.messageCreate")));
    fromItems.add(new SelectItem("delivery", KCFacesUtils.i18n("message.externalExpire.from.messageDelivery")));
    return fromItems;
  }

  public String getFrom() {
    return from;
  }

  public void setFrom(String from) {
    this.from = from;
  }

  /**
   * DAY_OF_YEAR minus 1 gives the whole days since the base, so day counts read back as entered
   * only from 0 to 365 before rolling into the next year. Each getter returns 0 while the calendar
   * is still null.
   */
  public int getDay() {
    int value = 0;
    if (calExpirationIn != null) {
      value = calExpirationIn.get(Calendar.DAY_OF_YEAR) - 1;
    }
    return value;
  }

  /**
   * Each setter rebuilds the span from the other three current fields plus the new value.
   */
  public void setDay(int day) {
    updateExpireInCalendar(day, getHour(), getMin(), getSec());
  }

  public int getHour() {
    int value = 0;
    if (calExpirationIn != null) {
      value = calExpirationIn.get(Calendar.HOUR_OF_DAY);
    }
    return value;
  }

  public void setHour(int hour) {
    updateExpireInCalendar(getDay(), hour, getMin(), getSec());
  }

  public int getMin() {
    int value = 0;
    if (calExpirationIn != null) {
      value = calExpirationIn.get(Calendar.MINUTE);
    }
    return value;
  }

  public void setMin(int min) {
    updateExpireInCalendar(getDay(), getHour(), min, getSec());
  }

  public int getSec() {
    int value = 0;
    if (calExpirationIn != null) {
      value = calExpirationIn.get(Calendar.SECOND);
    }
    return value;
  }

  public void setSec(int sec) {
    updateExpireInCalendar(getDay(), getHour(), getMin(), sec);
  }

  /**
   * Builds a new calendar from the base by adding each unit, so values that overflow carry over.
   * For example, hour 25 with day 0 reads back as day 1, hour 1.
   */
  private void updateExpireInCalendar(int day, int hour, int minute, int sec) {
    Calendar newCalendar = Calendar.getInstance();
    newCalendar.clear();
    newCalendar.set(2000, 0, 1, 0, 0, 0);
    newCalendar.add(Calendar.DAY_OF_YEAR, day);
    newCalendar.add(Calendar.HOUR_OF_DAY, hour);
    newCalendar.add(Calendar.MINUTE, minute);
    newCalendar.add(Calendar.SECOND, sec);
    calExpirationIn = newCalendar;
  }

  /**
   * Only a relative span of zero length is rejected; the never and absolute modes always pass.
   */
  public void validate() throws ValidatorException {
    if (EXPIRE_IN.equals(period) && getDay() == 0 && getHour() == 0 && getMin() == 0 && getSec() == 0) {
      FacesMessage message = new FacesMessage();
      message.setDetail(KCFacesUtils.i18n("message.edit.externalExpiration.error"));
      message.setSummary(KCFacesUtils.i18n("message.edit.externalExpiration.error"));
      message.setSeverity(FacesMessage.SEVERITY_ERROR);
      throw new ValidatorException(message);
    }
  }
}
