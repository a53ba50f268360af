/*
 * Adapts a quiet period's 24-hour start and end hours to 12-hour values with an AM/PM flag for a
 * form, and writes minutes and day of week straight to the underlying row. Editing starts with
 * editQuietPeriod, which loads an existing row by ID, or createQuietPeriod, which asks the
 * campaign for a new period. With no period loaded, every getter returns 0 or false and every
 * setter does nothing. reset clears the period and campaign.
 */
package com.soltedex.connect.gui.campaign;

import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.quiet.QuietPeriod;
import com.soltedex.connect.common.db.QuietPeriodRow;
import com.soltedex.connect.common.db.QuietPeriodTable;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

///CLOVER:OFF
/**
 * Holds the quiet period being edited and its campaign.
 */
@Name("QuietPeriodEditData")
@Scope(ScopeType.SESSION)
public class QuietPeriodEditData {

	/**
	 * Last 12-hour values and AM/PM flags received from the form. Each hour write combines the
	 * cached hour with the cached flag, so once both setters for one end have run, the row holds
	 * their combination whichever ran first.
	 */
	private int startTimeHours, endTimeHours;
	private boolean startTimeAmPm, endTimeAmPm;
	private Campaign campaign;
   private QuietPeriod quietPeriod;

	/* edit quite period */
	public void editQuietPeriod(Campaign campaign, Long quietPeriodId) {
      // Loads the row with that ID from the table singleton and wraps it; the campaign is stored
      // alongside but not passed to the wrapper.
      this.quietPeriod = new QuietPeriod((QuietPeriodRow) QuietPeriodTable.getInstance().getRow(quietPeriodId), null);
		this.campaign = campaign;
	}

	/* create quiet period */
	public void createQuietPeriod(Campaign campaign) {
		this.quietPeriod = campaign.createQuietPeriod();
		this.campaign = campaign;
	}

	/* getters and setters */
	public int getStartTimeHours() {
		if (null == this.quietPeriod) {
			return 0;
		}
		else {
			return calculateAmPmHour(quietPeriod.getStartHourOfDay());
		}
	}

	public void setStartTimeHours(int startTimeHours) {
		if (null != this.quietPeriod) {
			this.startTimeHours = startTimeHours;
			updateStartTimeHour(startTimeHours, this.startTimeAmPm);
		}
	}

	public int getStartTimeMinutes() {
		if (null == this.quietPeriod) {
			return 0;
		}
		else {
			return quietPeriod.getQuietPeriodRow().getStartMinute();
		}
	}

	public void setStartTimeMinutes(int startTimeMinutes) {
		if (null != this.quietPeriod) {
			quietPeriod.getQuietPeriodRow().setStartMinute(startTimeMinutes);
		}
	}

	public int getEndTimeHours() {
		if (null == this.quietPeriod) {
			return 0;
		}
		else {
			return calculateAmPmHour(quietPeriod.getEndHourOfDay());
		}
	}

	public void setEndTimeHours(int endTimeHours) {
		if (null != this.quietPeriod) {
			this.endTimeHours = endTimeHours;
			updateEndTimeHour(endTimeHours, this.endTimeAmPm);
		}
	}

	public int getEndTimeMinutes() {
		if (null == this.quietPeriod) {
			return 0;
		}
		else {
			return quietPeriod.getQuietPeriodRow().getEndMinute();
		}
	}

	public void setEndTimeMinutes(int endTimeMinutes) {
		if (null != this.quietPeriod) {
			quietPeriod.getQuietPeriodRow().setEndMinute(endTimeMinutes);
		}
	}

	public boolean isStartTimeAmPm() {
		if (null == this.quietPeriod) {
			return false;
		}
		else {
			return isAmOrPm(quietPeriod.getStartHourOfDay());
		}
	}

	public void setStartTimeAmPm(boolean startTimeAmPm) {
		if (null != this.quietPeriod) {
			this.startTimeAmPm = startTimeAmPm;
			updateStartTimeHour(this.startTimeHours, startTimeAmPm);
		}
	}

	public boolean isEndTimeAmPm() {
		if (null == this.quietPeriod) {
			return false;
		}
		else {
			return isAmOrPm(quietPeriod.getEndHourOfDay());
		}
	}

	public void setEndTimeAmPm(boolean endTimeAmPm) {
		if (null != this.quietPeriod) {
			this.endTimeAmPm = endTimeAmPm;
			updateEndTimeHour(this.endTimeHours, endTimeAmPm);
		}
	}

	private void updateStartTimeHour(int startTimeHours, boolean startTimeAmPm) {
		quietPeriod.getQuietPeriodRow().setStartHour(calculateAbsHour(startTimeHours, startTimeAmPm));
	}

	private void updateEndTimeHour(int endTimeHours, boolean startTimeAmPm) {
		quietPeriod.getQuietPeriodRow().setEndHour(calculateAbsHour(endTimeHours, startTimeAmPm));
	}

	public int getDayOfTheWeekId() {
		if (null == this.quietPeriod) {
			return 0;
		}
		else {
			return this.quietPeriod.getQuietPeriodRow().getDay();
		}
	}

	public void setDayOfTheWeekId(int id) {
		if (null != this.quietPeriod) {
			this.quietPeriod.getQuietPeriodRow().setDay(id);
		}
	}

	/* internal helpers */
	private static int calculateAbsHour(int hour, boolean amOrPm) {
		// true means AM. PM adds 12 except at 12, and AM adds 12 only at 12, before the modulo: 3
		// PM gives 15, 12 PM gives 12, and 12 AM gives 24 % 24 = 0.
		final boolean am = amOrPm;
		final boolean pm = !am;
		return (hour + ((((pm) && (hour != 12)) || ((am) && (hour == 12))) ? 12 : 0)) % 24;
	}

	private static int calculateAmPmHour(int hourOfDay24) {
		// Midnight and noon both show as 12, other hours as hourOfDay24 % 12, so 15 shows as 3.
		return ((hourOfDay24 == 0) || (hourOfDay24 == 12)) ? 12 : (hourOfDay24 % 12);
	}

	private static boolean isAmOrPm(int hourOfDay24) {
		// true means AM: 0 to 11 give true and 12 to 23 give false, since hourOfDay24 / 12 is 0
		// only below 12.
		return (hourOfDay24 == 0) ? true : ((hourOfDay24 == 12) ? false : (((hourOfDay24 / 12) == 0) ? true : false));
	}

	/* just for debuging purposes */
	public static void main(String[] args) {
		// Prints each hour 0 to 23 with its 12-hour form and suffix, for example 0=12am and
		// 13=1pm.
		for (int i = 0; i <= 23; i++) {
			System.out.println("" + i + "=" + calculateAmPmHour(i) + (isAmOrPm(i) ? "am" : "pm"));
		}
	}

   public QuietPeriod getQuietPeriod() {
      return quietPeriod;
   }

   public Campaign getCampaign() {
      return campaign;
   }

   public void reset() {
      quietPeriod = null;
      campaign = null;
   }

}
