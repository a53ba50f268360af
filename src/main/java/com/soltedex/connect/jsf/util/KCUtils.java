package com.soltedex.connect.jsf.util;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.Interaction;
import com.soltedex.connect.common.bl.conversation.InteractionList;
import com.soltedex.connect.common.db.GroupRow;
import com.soltedex.connect.common.db.GroupTable;
import com.soltedex.connect.jsf.LockingBean;
import com.soltedex.connect.survey.util.KCFacesUtils;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.List;
import java.util.Locale;

/**
 * Helpers shared by the backing beans of the JSF pages.
 */
public class KCUtils
{
	/** The icon of an object that the user may only read. */
	public static final String LOCKED_ICON = "/images/lock.gif";

	/** The icon of a read-only object whose lock the user has overridden. */
	public static final String UNLOCKED_ICON = "/images/unlock.gif";

	/**
	 * @param bean the backing bean of a lockable object
	 * @return the lock icon to show, "" when the object is not read-only
	 */
	public static String getLockIcon(LockingBean bean)
	{
		// An object that isn't read-only shows no icon, whatever the override.
		if (!bean.isObjectReadOnly())
		{
			return "";
		}
		// isReadOnly stays true while the lock stands. False here means the user has overridden
		// it.
		return bean.isReadOnly() ? LOCKED_ICON : UNLOCKED_ICON;
	}

	/**
	 * @param bean the backing bean of a lockable object
	 * @return the tool tip of the lock icon, "" when the object is not read-only
	 */
	public static String getLockTitle(LockingBean bean)
	{
		if (!bean.isObjectReadOnly())
		{
			return "";
		}
		return KCFacesUtils.i18n(bean.isReadOnly() ? "lock.title.locked" : "lock.title.unlocked");
	}

	/**
	 * Unlocks a read-only object for the user, or locks it again when it was unlocked. Without
	 * the permission to override locks, an error message is shown and nothing changes.
	 *
	 * @param bean the backing bean of a lockable object
	 */
	public static void overrideLocking(LockingBean bean)
	{
		if (!bean.canOverrideLock())
		{
			KCFacesUtils.addFacesErrorMessage(KCFacesUtils.i18n("lock.error.noPermission"));
			return;
		}
		// Toggles the override, so calling this twice restores the lock.
		bean.setOverrideReadOnly(!bean.isOverrideReadOnly());
	}

	/**
	 * Parses a number written in the given locale, rounded to the given number of decimals.
	 * For example "12,345" in the French locale with 2 decimals gives 12.35.
	 *
	 * @param value the text entered
	 * @param rightDigits the number of decimals kept
	 * @param locale the locale the number is written in
	 * @return the number
	 * @throws ParseException if the text does not start with a number
	 */
	public static double getDoubleValueBrowserLocale(String value, double rightDigits, Locale locale) throws ParseException
	{
		// With 2 decimals p is 100: 12.346 becomes 1234.6, rounds to 1235, and gives 12.35. A
		// negative count rounds to tens, hundreds and so on.
		double p = Math.pow(10, rightDigits);
		// parse reads only the leading number and ignores the rest, e.g. "12abc" gives 12. Text
		// that doesn't start with a number throws ParseException.
		Number n = NumberFormat.getInstance(locale).parse(value);
		return Math.round(n.doubleValue() * p) / p;
	}

	/**
	 * @return the user groups of the company of the session user, ordered by name
	 */
	public static List<GroupRow> getGroupList()
	{
		return GroupTable.getInstance().getRows(KCFacesUtils.getSessionUserRow()).toList();
	}

	/**
	 * @param campaign the campaign the interactions belong to
	 * @param interactions the interactions
	 * @return a list of the interactions, of that campaign
	 */
	public static InteractionList createInteractionList(Campaign campaign, List<Interaction> interactions)
	{
		// toArray takes the interactions as they stand now, so later changes to the list are not
		// seen here.
		return new InteractionList(campaign, new VArray(interactions.toArray()));
	}
}
