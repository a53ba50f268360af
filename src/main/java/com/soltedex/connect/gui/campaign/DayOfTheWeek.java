package com.soltedex.connect.gui.campaign;

import com.soltedex.connect.survey.util.KCFacesUtils;

/**
 * An enumeration of the possible values for the scheduler day of the week field.
 */ 
enum DayOfTheWeek {
	/**
	 * Ids run from 1 for Sunday to 7 for Saturday; 8 stands for every day.
	 */
	SUNDAY(1),
	MONDAY(2),
	TUESDAY(3),
	WEDNESDAY(4),
	THURSDAY(5),
	FRIDAY(6),
	SATURDAY(7),
	ALL(8);

	int id;

	DayOfTheWeek(int id) {
		this.id = id;
	}

	public int getId() {		
		return id;
	}

	// Returns the localized radio button label corresponding to this enum entry.
	public String getLabel() {
		// The message key is built from the id, for example "dayOfTheWeek.3" for TUESDAY.
		return KCFacesUtils.i18n("dayOfTheWeek." + id);
	}

	public static DayOfTheWeek fromId(int id) {
		for (DayOfTheWeek d : DayOfTheWeek.values()) {
			if (id == d.getId()) {
				return d;
			}
		}
		// Any id outside 1 to 8 throws an exception rather than returning null.
		throw new IllegalArgumentException("invalid DayOfTheWeek id: " + id);
	}
}
