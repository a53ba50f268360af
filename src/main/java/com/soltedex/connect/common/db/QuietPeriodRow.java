/*
 * Company-scoped quiet period row with a time window (start and end hour and minute and a day
 * code), a quiet level of CAMPAIGN, COMPANY or SYSTEM, and an owning campaign ID. The campaign row
 * is loaded lazily from CampaignTable and cached in a field. setCampaignID and setCampaign keep
 * that field in step with the campaign_id column.
 */
package com.soltedex.connect.common.db;

public class QuietPeriodRow extends CompanyDataRow {
	
	public final static int DAY_SUNDAY = 1;
	public final static int DAY_MONDAY = 2;
	public final static int DAY_TUESDAY = 3;
	public final static int DAY_WEDNESDAY = 4;
	public final static int DAY_THURSDAY = 5;
	public final static int DAY_FRIDAY = 6;
	public final static int DAY_SATURDAY = 7;
	public final static int DAY_ALL = 8;

	private final static String COL_START_HOUR = "start_hour";
	private final static String COL_START_MINUTE = "start_minute";
	private final static String COL_END_HOUR = "end_hour";
	private final static String COL_END_MINUTE = "end_minute";
	private final static String COL_DAY = "day";

	/**
	 * Values of the quiet_level column; QuietPeriodTable compares a campaign's level against them
	 * without regard to case.
	 */
	public final static String QUIET_LEVEL_CAMPAIGN = "CAMPAIGN";
	public final static String QUIET_LEVEL_COMPANY  = "COMPANY";
	public final static String QUIET_LEVEL_SYSTEM   = "SYSTEM";
	
	/**
	 * Cache for getCampaign; null means the campaign has not been loaded yet or was cleared.
	 */
	private CampaignRow campaignRow = null;

	/**
	 * A new quiet period defaults to 16:00 to 23:59 on every day, with status 0.
	 */
	protected void setRowDefaults() {
		setStartHour(16);
		setStartMinute(0);
		setEndHour(23);
		setEndMinute(59);
		setDay(DAY_ALL);
		setStatus(0);
	}

	public long getCampaignID() {
		return getLong("campaign_id");
	}
	public void setCampaignID(long id) {
		setLong("campaign_id", id);
		// The cache is dropped only when it holds a different campaign, so setting the same ID
		// again keeps the loaded row.
		if ((campaignRow != null) && (campaignRow.getID() != id)) {
			campaignRow = null; // reset the campaign, causes a fresh one to be retrieved when needed
		}
	}

	public CampaignRow getCampaign() {
		if (campaignRow == null) {
			// If the lookup returns null, the cache stays null and the next call queries again. A
			// campaign that is found is given this row's user.
			campaignRow = (CampaignRow) CampaignTable.getInstance().getRow(getCampaignID());
			if (campaignRow != null) campaignRow.setUser(getUser());
		}
		return campaignRow;
	}

	public void setCampaign(CampaignRow campaign) {
		// campaign must not be null. The cache is set first, and because the IDs then match,
		// setCampaignID keeps it.
		campaignRow = campaign;
		setCampaignID(campaignRow.getID());
	}

	public int getStartHour() {
		return getInt(COL_START_HOUR);
	}
	public void setStartHour(int startHour) {
		setInt(COL_START_HOUR, startHour);
	}

	public int getStartMinute() {
		return getInt(COL_START_MINUTE);
	}
	public void setStartMinute(int startMinute) {
		setInt(COL_START_MINUTE, startMinute);
	}

	public int getEndHour() {
		return getInt(COL_END_HOUR);
	}
	public void setEndHour(int endHour) {
		 setInt(COL_END_HOUR, endHour);
	}

	public int getEndMinute() {
		return getInt(COL_END_MINUTE);
	}
	public void setEndMinute(int endMinute) {
		setInt(COL_END_MINUTE, endMinute);
	}

	public int getDay() {
		return getInt(COL_DAY);
	}
	public void setDay(int day) {
		setInt(COL_DAY, day);
	}

	public String getQuietLevel() {
		return getString("quiet_level");
	}
	public void setQuietLevel(String quietLevel) {
		setString("quiet_level", quietLevel);
	}
}
